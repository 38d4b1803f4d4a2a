package com.cyvabex.cloud.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class ZpandDevice
{
  private static final String prefsName = "com.cyvabex.cloud.avatar.ZpandDevice";

  /**
   * Needs ZpandTimer.init to have run first, because appContext is read here and a null context
   * throws.
   */
  public static String getId()
  {
    Context localContext = ZpandTimer.appContext;
    SharedPreferences localSharedPreferences = localContext.getSharedPreferences(prefsName, 0);
    String str1 = localSharedPreferences.getString("id", null);
    // A stored id wins, so the value stays the same across calls even if the device sources later
    // change.
    if (TextUtils.isEmpty(str1))
    {
      // Sources are tried in a fixed order: device id, product plus serial, Wi-Fi MAC, Android ID,
      // then a random UUID.
      str1 = readImei(localContext);
      if (TextUtils.isEmpty(str1))
      {
        str1 = readProductSerial();
        if (TextUtils.isEmpty(str1))
        {
          str1 = readMacAddress(localContext);
          if (TextUtils.isEmpty(str1))
          {
            str1 = readAndroidId(localContext);
            if (TextUtils.isEmpty(str1))
              str1 = UUID.randomUUID().toString();
          }
        }
      }
      // The UUID fallback is never empty, so this check always passes once the fallback chain has
      // run.
      if (!TextUtils.isEmpty(str1))
      {
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("id", str1);
        // apply writes asynchronously, so a crash right after may lose the id and a new one is
        // chosen next time.
        localEditor.apply();
      }
    }
    return str1;
  }

  /**
   * A random id kept separately from getId and created once per install.
   */
  public static String getUuid()
  {
    SharedPreferences localSharedPreferences = ZpandTimer.appContext.getSharedPreferences(prefsName, 0);
    String str1 = localSharedPreferences.getString("uuid", null);
    if (TextUtils.isEmpty(str1))
    {
      str1 = UUID.randomUUID().toString();
      if (!TextUtils.isEmpty(str1))
      {
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("uuid", str1);
        localEditor.apply();
      }
    }
    return str1;
  }

  @SuppressLint({"MissingPermission"})
  private static String readImei(Context paramContext)
  {
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      if (localTelephonyManager != null)
      {
        String str1 = localTelephonyManager.getDeviceId();
        if (!TextUtils.isEmpty(str1))
          return "IMEI" + str1;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  private static String readProductSerial()
  {
    String str1 = Build.PRODUCT;
    // A value of "unknown" is treated like a missing one, for example "PRODUCT" + product +
    // "SERIAL" + serial only when both are real.
    if ((!TextUtils.isEmpty(str1)) && (!"unknown".equals(str1)))
    {
      String str2 = Build.SERIAL;
      if ((!TextUtils.isEmpty(str2)) && (!"unknown".equals(str2)))
        return "PRODUCT" + str1 + "SERIAL" + str2;
    }
    return null;
  }

  @SuppressLint({"MissingPermission", "HardwareIds"})
  private static String readMacAddress(Context paramContext)
  {
    // Always skipped from API 23 on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return null;
    try
    {
      WifiManager localWifiManager = (WifiManager)paramContext.getSystemService("wifi");
      if (localWifiManager != null)
      {
        WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
        if (localWifiInfo != null)
        {
          String str1 = localWifiInfo.getMacAddress();
          if (!TextUtils.isEmpty(str1))
            return "MAC" + str1;
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  private static String readAndroidId(Context paramContext)
  {
    String str1 = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
    if (!TextUtils.isEmpty(str1))
      return "ANDROIDID" + str1;
    return null;
  }
}
