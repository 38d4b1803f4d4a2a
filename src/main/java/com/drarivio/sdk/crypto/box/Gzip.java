/*
 * Compresses and decompresses whole byte arrays in memory with GZIP streams; both methods print
 * any exception, including one from null input, and return null instead of throwing.
 */
package com.drarivio.sdk.crypto.box;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Gzip {

    public static byte[] compress(byte[] data){
        byte[] res = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(data);
            // finish and close must run before toByteArray so the deflate tail and GZIP trailer
            // are already in bos; reading earlier would give a truncated stream.
            gos.finish();
            gos.close();
            res = bos.toByteArray();
            bos.close();
            return res;
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public static byte[] decompress(byte[] data){
        byte[] res = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gis = new GZIPInputStream(bis);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int cur_read = 0;
            // Reads up to 1024 bytes per pass until read returns -1, so output of any size
            // accumulates in bos; corrupt or truncated input throws and the method returns null.
            while ((cur_read = gis.read(buffer, 0, buffer.length)) != -1)
            {
                bos.write(buffer, 0, cur_read);
            }
            res = bos.toByteArray();
            bos.flush();
            bos.close();
            gis.close();
            bis.close();
            return res;
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }
}
