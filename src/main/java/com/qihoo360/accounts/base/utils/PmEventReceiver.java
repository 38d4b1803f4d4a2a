package com.qihoo360.accounts.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Reports package installs (1), updates (2) and removals (3) to its listener.
 */
public class PmEventReceiver extends BroadcastReceiver {

    public interface IPmEventListener {
        void onPackageEvent(int event, String packageName);
    }

    private final IPmEventListener listener;
    private boolean registered;

    public PmEventReceiver(IPmEventListener listener) {
        this.listener = listener;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregisterReceiver(Context context) {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || listener == null) {
            return;
        }
        String pkg = data.getSchemeSpecificPart();
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            listener.onPackageEvent(2, pkg);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            listener.onPackageEvent(1, pkg);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            listener.onPackageEvent(3, pkg);
        }
    }
}
