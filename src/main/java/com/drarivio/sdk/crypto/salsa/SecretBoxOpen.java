/*
 * Rejects d below 32, XORs c into out via XSalsa20, returns -1 if Salsa20Stream.authenticate
 * fails, else zeroes the first 16 bytes of out and returns 0.
 */
package com.drarivio.sdk.crypto.salsa;

public class SecretBoxOpen {

    public static int open(byte[] out, byte[] c, long d, byte[] n, byte[] k){
        if (d < 32)
            return -1;
        XSalsa20.streamXor(out, c, d, n, k);

        if (Salsa20Stream.authenticate(out, 16, out, 32, d - 32, out) != 0)
            return -1;

        for (int i = 0; i < 16; ++i)
            out[i] = 0;
        return 0;
    }
}
