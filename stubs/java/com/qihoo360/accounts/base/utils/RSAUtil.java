package com.qihoo360.accounts.base.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Stand-in for the account SDK's RSA helper. PUBLIC_KEY_IN_BYTES is the key that account-service
 * signature files ("qihoo360account.sig") must be signed for. The maker's key can't be had, so a
 * key pair is made when this class loads and its private half is dropped: no signature file
 * verifies, and the signature check stays in force.
 */
public class RSAUtil {
    public static final byte[] PUBLIC_KEY_IN_BYTES = newVerificationKey();

    /** Encrypts text with an X.509 public key given in Base64; the result is Base64. */
    public static String encryptByPublic(String text, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The SHA-1 digest of the text's UTF-8 bytes. */
    public static byte[] MdigestSHA(String text) throws NoSuchAlgorithmException {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new NoSuchAlgorithmException(e);
        }
    }

    /** Whether sig is a SHA1withRSA signature of data under the X.509 public key keyBytes. */
    public static boolean decryptByPublicKey(byte[] keyBytes, byte[] data, byte[] sig)
            throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sig);
    }

    private static byte[] newVerificationKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair().getPublic().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
    }
}
