/*
 * Records uncaught exceptions to a single text file on external storage, then hands them to the
 * handler that was installed before. The single instance is created when the class loads. Loading
 * also tries to load a native library and creates the crash directory. init saves the context and
 * installs this object as the default handler. On a crash, collectDeviceInfo gathers package and
 * Build values into a map, writeStackTrace formats the trace and its cause chain, and
 * saveCrashToFile writes a header line and the trace to crash.txt, replacing any earlier file.
 */
package com.syvodor.aitraffic.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @Description :调用 CrashHandler.getInstance().init(getApplication())接口可以启动监控.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    static {
        try {
            // Only logged on failure. UnsatisfiedLinkError is an Error, not an Exception, so it
            // needs its own catch.
            System.loadLibrary("crash");
        } catch (Exception e) {
            Log.e("CrashHandler", "load so error", e);
        } catch (UnsatisfiedLinkError e) {
            Log.e("CrashHandler", "load so error " + e);
        }
    }

    /**
     * Resolved once at class load from the external storage root, giving files such as
     * <root>/aitraffic/crash/crash.txt.
     */
    public static final String DR_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "aitraffic" + File.separator;
    public static final String DR_CRASHS_DIRECTORY = DR_DIRECTORY + "crash" + File.separator;
    public static final String CRASH_NAME = "crash.txt";

    /**
     * A failed mkdirs is only logged. saveCrashToFile tries to create the directory again before
     * writing.
     */
    private CrashHandler() {

        File file = new File(DR_CRASHS_DIRECTORY);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("CrashHandler", "create error " + DR_CRASHS_DIRECTORY);
            }
        }

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Created eagerly, so getInstance never returns null. It must stay below the path constants:
     * static fields initialize in text order, and the constructor reads DR_CRASHS_DIRECTORY.
     */
    private static CrashHandler instance = new CrashHandler();

    private Context context;	// android 环境上下文对象
    private Thread.UncaughtExceptionHandler defaultHandler;	//	系统默认的[未捕获异常]处理器
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * 初始化
     */
    public void init(Context context) {
        // Must run before any crash, because handleException passes this context on. The previous
        // handler is saved here so crashes can be forwarded to it.
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当[未捕获的异常]发生时，会调用该回调函数
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // After the crash is recorded, the exception goes to the handler saved in init, so the
        // platform's usual crash handling still follows.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 处理异常信息
     */
    private boolean handleException(Throwable ex) {
        // A null throwable is not recorded.
        if (ex == null) {
            return false;
        }

        collectDeviceInfo(context);
        writeStackTrace(ex);

        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A missing versionName is stored as the literal text "null".
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        // Reads every static field declared on Build by reflection. A field whose value is null
        // makes toString throw; that field is logged and skipped, and the loop goes on. Repeated
        // calls overwrite the same keys.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return	返回文件名称
     */
    private String writeStackTrace(Throwable ex) {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        try {
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            // Prints each cause in turn until getCause returns null.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            String result = info.toString();
            return saveCrashToFile(result);
        } finally {
            printWriter.close();
        }
    }

    public String saveCrashToFile(String result) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String timestamp = sdf.format(new Date(System.currentTimeMillis()));  //当前时间
        // Header fields are the timestamp, model, OS release, app version, process id and thread
        // id. The ids are right-aligned in five columns, so a pid of 812 prints as "  812".
        String head = String.format("%s %s %s %s %5d %5d\n", timestamp, Build.MODEL, Build.VERSION.RELEASE,
                getVersionName(), android.os.Process.myPid(), android.os.Process.myTid());
        StringBuilder builder = new StringBuilder();
        builder.append(head);
        builder.append(result);
        builder.append("\n\n");

        FileOutputStream fos = null;
        try {
            Log.i("CrashHandler", builder.toString());

            String state = Environment.getExternalStorageState();
            // The file is written only when external storage is mounted. CRASH_NAME is returned
            // even when nothing was written; null comes back only after an exception.
            if (state.equals(Environment.MEDIA_MOUNTED)) {

                String filePath = DR_CRASHS_DIRECTORY;
                File fileDir = new File(filePath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                File crashFile = new File(filePath + CRASH_NAME);
                if (crashFile.exists()) {
                    // Deleted and recreated, so only the latest crash is kept.
                    crashFile.delete();
                }
                crashFile.createNewFile();

                fos = new FileOutputStream(crashFile);
                // getBytes uses the platform default charset.
                fos.write(builder.toString().getBytes());
            }
            return CRASH_NAME;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("CrashHandler", "close", e);
                }
            }
        }
        return null;
    }

    /**
     * Static, so it is shared by all instances. An empty or null versionName is not cached, and
     * the lookup runs again on the next call.
     */
    private static String cachedVersionName = "";
    private String getVersionName() {
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }

        String versionname = "";
        try{
            PackageInfo pi = AtApplication.getApp().getPackageManager().getPackageInfo(AtApplication.getApp().getPackageName(), 0);
            versionname = pi.versionName;
            cachedVersionName = versionname;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionname;
    }
}
