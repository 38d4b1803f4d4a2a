package com.syvodor.aitraffic.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private Thread.UncaughtExceptionHandler saved;

    @After
    public void restore() {
        if (saved != null) {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    @Test
    public void anUncaughtCrashIsWrittenToTheCrashFileAndHandedOn() throws Exception {
        // The app's start installed the handler (AtApplication.onCreate).
        saved = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), saved);
        final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        // What the handler hands on to is the handler that was the default before init.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.set(e);
            }
        });
        CrashHandler.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        IllegalStateException crash = new IllegalStateException("route planner lost", new ArithmeticException("divide by zero"));
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

        File file = new File(CrashHandler.DR_CRASHS_DIRECTORY + CrashHandler.CRASH_NAME);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("java.lang.IllegalStateException: route planner lost"));
        assertTrue("the cause is written too", text.contains("java.lang.ArithmeticException: divide by zero"));
        assertSame(crash, handedOn.get());
    }
}
