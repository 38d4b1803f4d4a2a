/*
 * Converts between ints and byte arrays and builds a sealed message for a peer public key.
 * sealMessage makes a fresh key pair on every call, seals msg through Curve25519.seal and appends
 * the new public key to the sealed bytes.
 */
package com.drarivio.sdk.crypto.box;

public class Sealer {

    /**
     * Splits a into high and low nibble and recombines them as high*16+low, which gives the
     * unsigned byte value: (byte)0xA5 gives 10*16+5 = 165.
     */
    public static int swapNibbles(byte a)
    {
        return (((a >> 4) & 0xF) * 16) + ((a & 0xf));
    }

    /**
     * With littleEndian true the last byte lands lowest, so {1,2} gives 0x0102; with false the
     * first byte lands lowest, giving 0x0201. From a fifth byte on, Java masks the shift to five
     * bits, so extra bytes OR into the low bytes.
     */
    public static int bytesToInt(byte[] a, boolean littleEndian)
    {
        if (a == null)
            return -1;

        int res = 0;
        if (littleEndian)
        {
            for (int i = 0; i < a.length; ++i)
            {
                int tmp = swapNibbles(a[a.length - 1 - i]);
                res |= tmp << (8 * i);
            }
        }
        else
        {
            for (int i = 0; i < a.length; ++i)
            {
                res |= ((a[i] & 0xFF) << (8 * i));
            }
        }
        return res;
    }

    /**
     * Puts the most significant byte first when littleEndian is true and the least first
     * otherwise, so a 4-byte result fed to bytesToInt with the same flag gives val back.
     */
    public static byte[] intToBytes(int val, boolean littleEndian)
    {
        byte[] res = new byte[4];
        if (littleEndian) {
            res[3] = (byte) (val & 0xFF);
            res[2] = (byte) ((val >> 8) & 0xFF);
            res[1] = (byte) ((val >> 16) & 0xFF);
            res[0] = (byte) ((val >> 24) & 0xFF);
        }
        else
        {
            res[0] = (byte) (val & 0xFF);
            res[1] = (byte) ((val >> 8) & 0xFF);
            res[2] = (byte) ((val >> 16) & 0xFF);
            res[3] = (byte) ((val >> 24) & 0xFF);
        }
        return res;
    }

    public static byte[] sealMessage(byte[] peerPublicKey, byte[] iv, byte[] msg){
        if (peerPublicKey == null || msg == null || iv == null)
            return null;
        byte[] public_k = new byte[32];
        byte[] private_k = new byte[32];
        if (!Curve25519.generateKeyPair(public_k, private_k)){
            return null;
        }
        try {
            // The constructor throws when peerPublicKey is shorter than 32 bytes, making the
            // method return null; on success the result is msg.length + 48 bytes long.
            byte[] sealed = new Curve25519(peerPublicKey, private_k).seal(msg, iv, peerPublicKey, private_k);
            // sealed box followed by the ephemeral public key
            byte[] final_message = new byte[sealed.length + public_k.length];
            System.arraycopy(sealed, 0, final_message, 0, sealed.length);
            System.arraycopy(public_k, 0, final_message, sealed.length, public_k.length);
            return final_message;
        } catch (Exception e) {
            return null;
        }
    }

}
