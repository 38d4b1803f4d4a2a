package com.drarivio.sdk.crypto.salsa;

public class XSalsa20 {
    public static final byte[] SIGMA = new byte[] {101, 120, 112, 97, 110, 100, 32, 51, 50, 45, 98, 121, 116, 101, 32, 107};

    public static int streamXor(byte[] out, byte[] in, long len, byte[] nonce, byte[] key){
        byte[] sk = new byte[32];
        HSalsa20.deriveSubkey(sk, nonce, key, SIGMA);
        // the last 8 nonce bytes feed the Salsa20 stream under the derived subkey
        return Salsa20.xorStream(out, in, (int) len, nonce, 16, sk);
    }
}
