package com.mic.etoast2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the EToast2 library's one-call helper (not served by any registry): shows a short
 * toast from any thread, in the current application, with only the members the app calls.
 */
public class EToastUtils {

    public static void show(final String text) {
        final Application app = currentApplication();
        if (app == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The library takes no context, so it finds the running application itself. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
