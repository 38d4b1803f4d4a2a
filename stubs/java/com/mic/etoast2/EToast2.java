package com.mic.etoast2;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the EToast2 toast library (not served by any registry): a toast that shows even
 * where the system's toasts are turned off. Here it wraps a plain Toast, with only the members the
 * app calls.
 */
public class EToast2 {

    private final Toast mToast;

    private EToast2(Toast toast) {
        mToast = toast;
    }

    /** Makes a toast of text for duration (0 short, 1 long), like Toast.makeText; show() shows it. */
    public static EToast2 makeText(Context context, String text, int duration) {
        return new EToast2(Toast.makeText(context.getApplicationContext(), text,
                duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG));
    }

    public void show() {
        mToast.show();
    }
}
