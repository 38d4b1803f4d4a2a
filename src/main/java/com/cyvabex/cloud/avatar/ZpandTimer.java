package com.cyvabex.cloud.avatar;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ZpandTimer
{
  private static AlarmManager alarmManager;
  private static BroadcastReceiver receiver;
  private static String action;
  /**
   * Package-visible so ZpandDevice can read it; it is null before init and after destroy.
   */
  static Context appContext;
  /**
   * 2 and 3 match AlarmManager's ELAPSED_REALTIME_WAKEUP and ELAPSED_REALTIME types.
   */
  private static int wakeupMode = 2;

  public static void init(Context paramContext, String paramString)
  {
    appContext = paramContext;
    // The suffix gives each caller its own broadcast action, so separate timers do not trigger
    // each other.
    action = "com.cyvabex.cloud.avatar.ACTION_TIMER." + paramString;
    receiver = new BroadcastReceiver()
    {
      public void onReceive(Context paramContext, Intent paramIntent)
      {
        // Every matching broadcast is forwarded to native code.
        ZpandTimer.active();
      }
    };
    paramContext.registerReceiver(receiver, new IntentFilter(action));
    alarmManager = (AlarmManager)paramContext.getSystemService("alarm");
    // Native init runs only after the receiver and AlarmManager are ready.
    doInit();
  }

  /**
   * Valid only after init. Unregistering a receiver that was never registered throws.
   */
  public static void destroy()
  {
    // Native teardown runs while the context and receiver are still set.
    doDestroy();
    alarmManager = null;
    appContext.unregisterReceiver(receiver);
    receiver = null;
    appContext = null;
  }

  public static void setWakeup(boolean paramBoolean)
  {
    wakeupMode = paramBoolean ? 2 : 3;
  }

  private static native void doInit();

  private static native void doDestroy();

  private static native void active();
}
