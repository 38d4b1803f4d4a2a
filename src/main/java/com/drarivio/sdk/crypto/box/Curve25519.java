/*
 * Generates Curve25519 key pairs from 32 random bytes and builds a sealed box by padding the
 * message, calling SecretBox and trimming the output. generateKeyPair multiplies the random scalar
 * by the shared basePoint through Curve25519Core and copies both results into caller arrays. seal
 * works on the instance's 32-byte privateKey array, passing it to SecretBox both for
 * computeSharedKey and as the encryption key.
 */
package com.drarivio.sdk.crypto.box;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import com.drarivio.sdk.crypto.salsa.Curve25519Core;
import com.drarivio.sdk.crypto.salsa.SecretBox;

public class Curve25519 {
    /**
     * The value 9 encoded as 32 little-endian bytes, set once in the static block; the array is
     * shared and mutable, so nothing may write to it.
     */
    static final byte[] basePoint = new byte[32];
    private byte[] privateKey;

    static {
        basePoint[0] = 9;
    }

    /**
     * Only checks that both arrays hold at least 32 bytes and allocates privateKey; the arguments
     * themselves are not stored.
     */
    public Curve25519(byte[] peerPub, byte[] peerSec) throws Exception{
        privateKey = new byte[32];

        if (peerPub.length < 32)
            throw new Exception("Private key too short");
        if (peerSec.length < 32)
            throw new Exception("Public key too short");
    }

    /**
     * Returns false and leaves both output arrays untouched when either is null or not exactly 32
     * bytes; the scalar multiplication runs before those checks.
     */
    public static boolean generateKeyPair(byte[] newPub, byte[] newPrv){
        byte[] rk = randomKey();
        if (rk == null)
            return false;

        if (rk.length != 32)
            return false;

        byte[] pub = new byte[32];
        Arrays.fill(pub, (byte)0);

        Curve25519Core.scalarMult(pub, rk, basePoint);

        if (newPub == null || newPrv == null || newPub.length != 32)
            return false;

        if (newPrv.length != 32)
            return false;


        System.arraycopy(rk, 0, newPrv, 0, 32);
        System.arraycopy(pub, 0, newPub, 0, 32);

        return true;
    }

    public static byte[] randomKey(){
        byte[] randomBytes = null;
        try {
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            randomBytes = new byte[32];
            secureRandom.nextBytes(randomBytes);
        } catch (NoSuchAlgorithmException e) {
            SecureRandom random = new SecureRandom();
            randomBytes = new byte[32];
            random.nextBytes(randomBytes);
        }
        return randomBytes;
    }

    public byte[] seal(byte[] msg, byte[] iv, byte[] peerPub, byte[] peerSec){
        // The message sits after 32 zero bytes in paddedMsg, and sealed is 16 bytes longer than
        // msg: a 10-byte message gives 42-byte buffers, and copying 42 - 16 bytes gives a 26-byte
        // result.
        byte[] paddedMsg = new byte[msg.length+32];
        byte[] encryptMsg = new byte[msg.length+32];
        byte[] sealed = new byte[msg.length+16];
        Arrays.fill(sealed, (byte)0);

        System.arraycopy(msg, 0, paddedMsg, 32, msg.length);
        SecretBox.computeSharedKey(privateKey, peerPub, peerSec);
        SecretBox.encrypt(encryptMsg, paddedMsg, paddedMsg.length, iv, privateKey);

        // drop the 16 leading zero bytes of the boxed output
        System.arraycopy(encryptMsg, 16, sealed, 0, encryptMsg.length - 16);
        return sealed;
    }
}
