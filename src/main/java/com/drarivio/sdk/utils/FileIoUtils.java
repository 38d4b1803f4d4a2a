package com.drarivio.sdk.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件操作相关
 */
public class FileIoUtils {

    /**
     * The stream is closed in finally even when reading fails, and the IOException still reaches
     * the caller.
     */
    public static String readFile(File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return readStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Every line, the last included, gets "\r\n", so an empty stream gives "" and a one-line "abc"
     * gives "abc\r\n". Uses the default charset. Closing the reader also closes is.
     */
    public static String readStream(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        String line = null;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Overwrites the whole file with key in the default charset. Every failure, such as a missing
     * parent directory or a null key, is silently ignored.
     */
    public static void writeFile(String path, String key){
        File file = null;
        FileOutputStream out = null;
        try {
            file = new File(path);
            if(!file.exists()){
                file.createNewFile();
            }

            out = new FileOutputStream(file);
            out.write(key.getBytes());
        } catch (Exception e) {
        } finally {
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
