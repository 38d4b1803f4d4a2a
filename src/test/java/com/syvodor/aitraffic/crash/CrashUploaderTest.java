package com.syvodor.aitraffic.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import host.ShellEndpoints;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashUploaderTest {

    @Test
    public void theWrittenCrashIsUploadedZippedAndThenRemoved() throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashHandler.getInstance().saveCrashToFile("java.lang.IllegalStateException: route planner lost\n");
        int before = ShellEndpoints.crashUploads().size();

        new CrashUploader().startUpload();

        long end = System.currentTimeMillis() + 20000;
        while (new File(CrashHandler.DR_CRASHS_DIRECTORY + CrashHandler.CRASH_NAME).exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("the crash file goes once the server took it", new File(CrashHandler.DR_CRASHS_DIRECTORY + CrashHandler.CRASH_NAME).exists());
        Map<String, byte[]> upload = ShellEndpoints.crashUploads().get(before);
        assertEquals("crash", new String(upload.get("tag"), "UTF-8"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.get("file1")));
        ZipEntry entry = zip.getNextEntry();
        assertEquals(CrashHandler.CRASH_NAME, entry.getName());
        byte[] buffer = new byte[4096];
        String text = new String(buffer, 0, zip.read(buffer), "UTF-8");
        assertTrue(text.contains("route planner lost"));
    }
}
