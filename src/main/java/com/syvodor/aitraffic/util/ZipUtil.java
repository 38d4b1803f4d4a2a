/*
 * Packs a file or a directory tree into a zip archive. zip opens the output stream and hands each
 * top-level item to addToZip. addToZip recurses into directories and copies each file's bytes into
 * its own entry in 4 KB chunks. The single ZipOutputStream is shared through the recursion, and
 * zip closes it at the end.
 */
package com.syvodor.aitraffic.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * A file source becomes one entry named after the file. A directory source stores its children
     * at the archive root without the directory's own name; e.g. "/data/logs" holding "a/b.txt"
     * yields entry "a/b.txt". The stream is closed even if adding fails.
     */
    public static void zip(String sourcePath, String zipPath) throws IOException {
        ZipOutputStream zos = null;
        try {
            File zipFile = new File(zipPath);
            File sourceFile = new File(sourcePath);
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            if (sourceFile.isFile()) {
                addToZip(zos, sourceFile, "");
            } else {
                File[] files = sourceFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        addToZip(zos, file, "");
                    }
                }
            }
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
    }

    /**
     * Recurses into directories, extending parentPath with each directory name and "/", so empty
     * directories produce no entry. An IOException on one file is printed and that file skipped,
     * and the archive continues with the remaining files.
     */
    private static void addToZip(ZipOutputStream zos, File file, String parentPath) {
        FileInputStream fis = null;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File childFile : files) {
                        addToZip(zos, childFile, parentPath + file.getName() + "/");
                    }
                }
            } else {
                byte[] buffer = new byte[4096];
                int length;
                fis = new FileInputStream(file);
                // Entry names use "/" separators. A name already used in the archive makes
                // putNextEntry throw, and that file is then skipped by the catch below.
                ZipEntry zipEntry = new ZipEntry(parentPath + file.getName());
                zos.putNextEntry(zipEntry);
                while ((length = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
