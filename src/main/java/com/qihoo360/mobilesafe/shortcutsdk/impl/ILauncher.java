/*
 * Contract for badge setters: each lists the launcher packages it handles and applies an unread
 * count.
 */
package com.qihoo360.mobilesafe.shortcutsdk.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public interface ILauncher {
    List<String> getSupportLaunchers();

    int setBadge(Context context, String packageName, Intent intent, int number, Bundle bundle);
}
