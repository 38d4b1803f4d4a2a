/*
 * Wraps the JCA "AES" cipher for one-shot decryption and encryption of whole byte arrays with a
 * caller-supplied raw key; both methods return null when either argument is null.
 */
package com.drarivio.sdk.crypto.box;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Any failure, such as a bad key length or a padding error from doFinal, is printed and
     * rethrown as IllegalStateException, so null comes back only for null input.
     */
    public static byte[] decrypt(byte[] ekey, byte[] token) {
        if (ekey == null || token == null)
            return null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(ekey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(token);
            return result;
        }catch(Exception e){
            e.printStackTrace();
            throw new IllegalStateException("AES decryption failed", e);
        }
    }

    /**
     * A missing algorithm or padding provider yields null here instead of an exception; other
     * failures, such as an invalid key, are rethrown as IllegalStateException.
     */
    public static byte[] encrypt(byte[] ekey, byte[] token){
        if (ekey == null || token == null)
            return null;
        SecretKeySpec secretKey = new SecretKeySpec(ekey, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(token);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        }catch (Exception e){
            e.printStackTrace();
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}
