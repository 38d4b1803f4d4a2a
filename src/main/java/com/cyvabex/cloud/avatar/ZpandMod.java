package com.cyvabex.cloud.avatar;

import android.os.Handler;
import android.os.Looper;

public class ZpandMod
{
  /**
   * Runnables posted here run on the main thread.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Each run makes a single call into native driveMsg.
   */
  private static final Runnable driveRunnable = new Runnable()
  {
    public void run()
    {
      ZpandMod.driveMsg();
    }
  };

  private static native void driveMsg();
}
