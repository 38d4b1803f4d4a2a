/*
 * Hashes a string with SHA-1 and renders the 20-byte digest as 40 lowercase hex characters through
 * convertToHex. A missing algorithm or encoding yields "" rather than null, while a null input
 * throws.
 */
package com.qihoo.mqtt.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA1加密算法类
 */
public class SHA1Util {

    /**
     * SHA1加密字符串
     */
    public static String SHA1(String strSRC) {
        MessageDigest md = null;
        String strDes = null;
        byte[] bt = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 gives one byte per character below 256 and replaces others with '?'. Two
            // strings that differ only in such characters therefore hash the same.
            bt = strSRC.getBytes("iso-8859-1");
            md.update(bt, 0, bt.length);
            bt = md.digest();
            strDes = convertToHex(bt); //to HexString
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strDes == null ? "" : strDes;
    }
    
    /**
     * byte[]转十六进制
     */
    private static String convertToHex(byte[] byteArray) {
        StringBuilder strBuilder = new StringBuilder();
        for (byte tmpByte : byteArray) {
            // The mask is needed because the byte is sign-extended before the shift. The first
            // pass emits the high nibble and the second the low one. For example, byte 0xA3 gives
            // 10 and then 3, which is "a3".
            int half = (tmpByte >>> 4) & 0x0f;
            int cnt = 0;
            do {
                char c = (char) ((0 <= half && half <= 9) ? ('0' + half) : ('a' + (half - 10)));
                strBuilder.append(c);
                half = tmpByte & 0x0f;
                cnt++;
            } while (cnt < 2);
        }
        return strBuilder.toString();
    }
    
}
