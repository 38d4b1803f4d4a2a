/*
 * Packs files or directory trees into a zip, and unpacks a zip into a directory. zipFile and
 * zipFiles open one ZipOutputStream and pass each source to addToZip, which recurses through
 * directories. unzipFile walks the entries, maps each one into the destination and writes it,
 * skipping names that would land outside.
 */
package com.qihoo.wallet.plugin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Entry names are paths below the top-level source, joined with File.separator; for example,
     * zipping directory "docs" that holds "a.txt" on a '/' system gives "docs/a.txt". Directories
     * get no entry of their own, so an empty folder leaves nothing in the archive.
     */
    private static void addToZip(File file, ZipOutputStream out, String base) throws IOException {
        String entryName = base + (base.length() == 0 ? "" : File.separator) + file.getName();
        // unzipFile uses entry names as they are, without re-decoding.
        FileInputStream input = null;

        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                int count = files.length;

                for (int i = 0; i < count; ++i) {
                    addToZip(files[i], out, entryName);
                }
            } else {
                ZipEntry entry = new ZipEntry(entryName);
                out.putNextEntry(entry);
                input = new FileInputStream(file);
                StreamUtils.copy(input, out);
                input.close();
                out.flush();
                out.closeEntry();
            }
        } finally {
            CloseUtils.close(input);
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator is appended before the prefix
     * test, so "/out/data2/x" does not count as inside "/out/data".
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    /**
     * zipName is the destination directory path and is created if absent; existing files are
     * overwritten, because FileOutputStream truncates them.
     */
    public static void unzipFile(File zipFile, String zipName) throws IOException {
        ZipFile zip = null;
        InputStream input = null;
        FileOutputStream output = null;

        try {
            File dest = new File(zipName);
            if (!dest.exists()) {
                dest.mkdirs();
            }

            File destBase = new File(zipName);
            zip = new ZipFile(zipFile);
            Enumeration entries = zip.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                if (!name.contains("../")) {
                    // Converting separators to the platform's one makes the joined path form
                    // nested directories.
                    if (File.separator.equals("\\")) {
                        name = name.replace('/', '\\');
                    } else {
                        name = name.replace('\\', '/');
                    }

                    name = zipName + File.separator + name;
                    String destName = name;
                    File target = new File(destName);
                    // Entries that resolve outside the destination are skipped silently, not
                    // reported.
                    if (!isInside(destBase, target)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // Parents are created because a file entry may come before its directory
                        // entry, or without one.
                        target.getParentFile().mkdirs();
                        input = zip.getInputStream(entry);
                        output = new FileOutputStream(target);
                        StreamUtils.copy(input, output);
                        input.close();
                        output.close();
                    }
                }
            }
        } finally {
            CloseUtils.close(output);
            CloseUtils.close(input);
            CloseUtils.close(zip);
        }

    }

    public static void zipFile(File source, File zipFile) throws IOException {
        ZipOutputStream outZip = null;

        try {
            FileOutputStream outfile = new FileOutputStream(zipFile);
            outZip = new ZipOutputStream(outfile);
            addToZip(source, outZip, "");
        } finally {
            CloseUtils.close(outZip);
        }

    }

    /**
     * Every file is added at the top level with an empty base, so two sources with the same name
     * give a duplicate entry, which ZipOutputStream rejects with a ZipException.
     */
    public static void zipFiles(Collection fileArr, File file) throws IOException {
        ZipOutputStream out = null;

        try {
            out = new ZipOutputStream(new FileOutputStream(file));
            Iterator iterator = fileArr.iterator();

            while (iterator.hasNext()) {
                File f = (File) iterator.next();
                addToZip(f, out, "");
            }
        } finally {
            CloseUtils.close(out);
        }

    }
}
