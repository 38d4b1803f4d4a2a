/*
 * Collects device and platform details: build strings with spaces removed, telephony identifiers,
 * a local IP address, the status bar height, MIME types and MD5 hex digests. Identifiers are
 * combined in getDeviceM2, which hashes IMEI, Android ID and the serial property with md5.
 * getVerifyId stores that hash in default shared preferences under "verify_Id" and in a static
 * field. getOAID binds to a service inside the app's own package, waits up to three seconds on a
 * latch handed to OaidServiceConnection, and caches the result; setOAID can seed that cache only
 * until a fetch has finished.
 */
package com.norbelix.mobile.lbs.appfactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.norbelix.mobile.lbs.location.device.OaidServiceConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {

    /**
     * When false, getOAID returns "" without binding; it is package-private, so code in this
     * package can switch it.
     */
    static boolean oaidEnabled = true;
    
    public static final String emotion_ui = "ro.build.version.emui";
    public static final String MIUI_PROP = "ro.miui.ui.version.name";
    public static final String smartisan_ui = "ro.smartisan.version";
    /**
     * Process-wide cache filled by getVerifyId; empty means not yet resolved.
     */
    private static String cachedVerifyId = "";
    /**
     * A non-empty value makes getOAID return at once; setOAID may replace it only while
     * oaidFetched is false.
     */
    private static String cachedOaid = "";
    /**
     * Set after getOAID completes a binding attempt, which makes setOAID a no-op from then on.
     */
    private static boolean oaidFetched = false;
    
    /**
     * Reads ro.serialno by calling the hidden SystemProperties.get(key, default) through
     * reflection; any failure is logged and yields "".
     */
    private static String getSerialNo(){
        String result =null;
        try{
            Class<?> classSystemProperties= Class.forName("android.os.SystemProperties");
            if(classSystemProperties != null){
                Method methodGet = classSystemProperties.getMethod("get", new Class[] { String.class, String.class});
                if(methodGet !=null){
                    // get is static, so the receiver passed to invoke is ignored; "" is returned
                    // when the property is absent.
                    result = (String)methodGet.invoke(classSystemProperties,  new Object[]{"ro.serialno", ""});
                }
            }
        }catch(Exception e){
            Log.e("DeviceUtils1", e.getMessage());
        }
        return result == null ? "" : result;
    }
    
    /**
     * Any Throwable from the lookup leaves the result as "".
     */
    public static String getAndroidId(Context context) {
        String result = "";
        try {
            result = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        } catch (Throwable th) {
        }
        return result;
    }
    
    /**
     * Joins device id and subscriber id, each treated as "" when empty; e.g. id "123" with no
     * subscriber gives "123", and both empty gives "unknown". Null context or an exception from
     * getDeviceId gives "", but getSubscriberId is outside the try, so its exceptions propagate.
     */
    public static String getDeciceId(Context context) {
        if (context ==null){
            return "";
        }
        
        String deviceId = "";
        String subscriberId = "";
        
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try{
            deviceId = tm.getDeviceId();
        }catch(Exception e){
            Log.e("DeviceUtils", e.getMessage());
            return "";
        }
        
        subscriberId = tm.getSubscriberId();

        deviceId = TextUtils.isEmpty(deviceId) == true ? "" : deviceId;
        subscriberId = TextUtils.isEmpty(subscriberId) == true ? "" : subscriberId;
        String m1 = deviceId+subscriberId;
        return TextUtils.isEmpty(m1) == true ? "unknown" : m1;
    }
    
    /**
     * Each part is "" when unavailable, so the hash still has a fixed input order; changing the
     * parts or their order changes the value getVerifyId computes, though already stored values
     * keep being reused.
     */
    public static String getDeviceM2(Context context) {
        if (context ==null){
            return "";
        }
        
        String imei =getImei(context); 
        String androidId = getAndroidId(context);
        String serialNo = getSerialNo();
        String m2 = imei+androidId +serialNo;
        m2 = DeviceUtils.md5(m2);
        return m2; 
    }


    /**
     * Null or empty fingerprint gives ""; all spaces are stripped, the same pattern used by
     * getManufacturer, getModel, getProduct and getSDKVersion.
     */
    public static String getFingerPrint(){
        String fingerPrint = Build.FINGERPRINT;
        fingerPrint = TextUtils.isEmpty(fingerPrint) == true ? "" : fingerPrint;
        return fingerPrint.replaceAll(" ", "");
    }

    /**
     * Returns the device id only when non-empty; a null context, missing service or exception
     * gives "".
     */
    public final static String getImei( Context context) {
        if ( context != null ){
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if ( manager != null ) {
                try{
                    if (!TextUtils.isEmpty(manager.getDeviceId())) {
                        return manager.getDeviceId();
                    } 
                }catch(Exception e){
                    Log.e("DeviceUtils1", e.getMessage());
                }
            }
        }
        return "";
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv6 or
     * link-local; null when none is found or on error.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return  inetAddress.getHostAddress().toString();
                    }
                }
            } 
        } catch(SocketException e) { 
            Log.e("DeviceUtils", e.getMessage());
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null ;
    }

    public static String getManufacturer(){
        String manufacturer = Build.MANUFACTURER;
        manufacturer = TextUtils.isEmpty(manufacturer) == true ? "" : manufacturer;
        return manufacturer.replaceAll(" ", "");
    }

    /**
     * The text after the last dot is the extension, e.g. "a/b.png" gives "png" for the lookup;
     * "photo.jpg?x=1" gives "jpg?x=1", which has no mapping. No dot or an unknown extension gives
     * "application/octet-stream".
     */
    public static String getMimeType(String fileUrl) {
        String type = "application/octet-stream";
        int dotIndex = fileUrl.lastIndexOf(".");
        if (dotIndex != -1) {
            String end = fileUrl.substring(dotIndex + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mapped = mime.getMimeTypeFromExtension(end);
            if (mapped != null) {
                type = mapped;
            }
        } 
        return type;
    }

    public static String getModel(){
        String model = Build.MODEL;
        model = TextUtils.isEmpty(model) == true ? "" : model;
        return model.replaceAll(" ", "");
    }
    
    
    /**
     * Returns the TelephonyManager network-type constant as a decimal string.
     */
    public static String getNetworkType( Context context ){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);    
        return tm.getNetworkType()+"";
    }

    public static String getOAID(Context context) {
        if (cachedOaid != null && cachedOaid.length() > 0) {
            return cachedOaid;
        }
        
        if (context ==null){
            return "";
        }
        
        if(!oaidEnabled){
            return "";
        }
        
        String pkgName = context.getPackageName();
        // The one-element array and the latch are shared with the connection so its callback can
        // deliver the value and release the wait from another thread.
        final String[] oaid = {""};
        final CountDownLatch latch = new CountDownLatch(1);
        OaidServiceConnection connection = new OaidServiceConnection(pkgName, oaid, latch);
        try {
            // Restricting the intent to the app's own package means only a service declared by
            // this app can match.
            Intent intent = new Intent("com.qihoo360.qos.QosService");
            intent.setPackage(pkgName);

            Log.i("DeviceUtils0", "oaid bindService ** start ** " + pkgName);
            boolean bindServiceResult = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bindServiceResult) {
                // Waits at most 3000 ms; on timeout oaid[0] holds whatever the connection has
                // written by then, possibly "".
                latch.await(3000, TimeUnit.MILLISECONDS);
            }else{
                Log.i("DeviceUtils0", "oaid bindService ** error ** " + pkgName);
                return "";
            }
        } catch (InterruptedException e) {
            Log.e("DeviceUtils0", "oaid await error " + pkgName + ":" + e.getMessage());
        } finally {
            // The finally block runs on every exit from the try, including the early return after
            // a failed bind.
            context.unbindService(connection);
        }
        // An empty result is cached too and still sets oaidFetched, so setOAID can no longer
        // override it, while a later getOAID binds again because the empty cache doesn't
        // short-circuit.
        cachedOaid = oaid[0];
        oaidFetched = true;
        return cachedOaid;
    }

    /**
     * Lets other code supply an OAID before any fetch; a non-empty value then short-circuits later
     * getOAID calls.
     */
    public static void setOAID(String oaid){
        if(oaidFetched){
            return;
        }
        cachedOaid= oaid;
    }
    
    /**
     * Returns the line-1 number as the platform reports it, which may be null.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    public static String getProduct(){
        String pro = Build.PRODUCT;
        pro = TextUtils.isEmpty(pro) == true ? "" : pro;
        return pro.replaceAll(" ", "");
    }

    public static String getSDKVersion(){
        String sdks = Build.VERSION.RELEASE;
        sdks = TextUtils.isEmpty(sdks) == true ? "" : sdks;
        return sdks.replaceAll(" ", "");
    }
    /**
     * Looks up the resource id of the internal status_bar_height dimension by reflection and
     * converts it to pixels; any failure falls back to 100, so the initial -1 is never returned.
     */
    public static int  getStatusBarHeight( Context context ){
        int frameTop = -1 ;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object o = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(o).toString());  
            frameTop = context.getResources().getDimensionPixelSize(x); 
        } catch( Exception e ){
            e.printStackTrace(); 
            frameTop = 100; 
        }
        return frameTop;
    }
    
    /**
     * Runs the getprop command and returns the first output line; an IOException gives null, other
     * exceptions give what was read so far, and no output gives null from readLine.
     */
    public static String getSystemProperty(String propName) {
        String line = "";
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("DeviceUtils", "Unable to read sysprop " + ex.getMessage());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return line;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("DeviceUtils", "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
    @SuppressLint("NewApi") 
    public static String getVerifyId(Context context){
        if (!TextUtils.isEmpty(cachedVerifyId)) {
            return cachedVerifyId;
        }
        
        if (context ==null){
            return "";
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String verifyid = prefs.getString("verify_Id", "");
        if (!TextUtils.isEmpty(verifyid)) {
            cachedVerifyId = verifyid;
            return verifyid;
        }
        
        cachedVerifyId = DeviceUtils.getDeviceM2(context);
        // apply writes asynchronously and exists from API 9; older versions use the synchronous
        // commit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            prefs.edit().putString("verify_Id", cachedVerifyId).apply();
        } else { // no better way than this, only apply() on api9+
            prefs.edit().putString("verify_Id", cachedVerifyId).commit();
        }
        return cachedVerifyId;        
    }

    /**
     * Needs both the product and the model to match, each compared in lowercase.
     */
    public static boolean isMeizuM9() {
        return getProduct().toLowerCase().contains("meizu_m9") && getModel().toLowerCase().contains("m9");
    }

    public static boolean isMeizuMX() {
        return getProduct().toLowerCase().contains("meizu_mx");
    }
    
    /**
     * matches must cover the whole string, so this accepts optional leading whitespace followed by
     * exactly 11 digits: "12345678901" passes, "+12345678901" and a 10-digit string fail.
     */
    public final static boolean isPhoneNumberValid(String num) {
        if (!TextUtils.isEmpty(num)) {
            if (num.matches("\\s*[0-9]{11}")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Hashes the string's bytes in the platform default charset and renders them as lowercase hex,
     * two digits per byte; any exception, including a null input, gives null.
     */
    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                int b = messageDigest[i];
                // Java bytes are signed, so e.g. -1 becomes 255 before formatting, and values
                // below 16 get a leading zero such as "0a".
                if (b < 0)
                    b = 256 + b;
                if (b < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();

        } catch (Exception e) {
            return null;
        }

    }

}
