package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the app may show notifications (and so toasts).
 */
public class NotificationUtils {
    public static boolean isNotificationEnable(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            return true;
        }
    }
}
