package com.qihoo.antivirus.update.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] library(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + i / 7);
        }
        return bytes;
    }

    @Test
    public void aLibraryMissingFromThePathsIsExtractedFromTheArchive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] deflated = library(20000);
        byte[] stored = library(3000);
        File archive = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[100]);
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libdemo.so"));
            zip.write(deflated);
            ZipEntry plain = new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libplain.so");
            plain.setMethod(ZipEntry.STORED);
            plain.setSize(stored.length);
            CRC32 crc = new CRC32();
            crc.update(stored);
            plain.setCrc(crc.getValue());
            zip.putNextEntry(plain);
            zip.write(stored);
        }

        // The extracted files are no real libraries, so loading them fails after extraction
        assertFalse(LibraryLoader.loadLibrary(app, "demo", archive.getPath(), null));
        assertFalse(LibraryLoader.loadLibrary(app, "plain", archive.getPath(), null));

        File libs = app.getDir("libs", Context.MODE_PRIVATE);
        assertArrayEquals(deflated, Files.readAllBytes(new File(libs, "libdemo.so").toPath()));
        assertArrayEquals(stored, Files.readAllBytes(new File(libs, "libplain.so").toPath()));
    }
}
