package com.syvodor.aitraffic.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.syvodor.aitraffic.util.Log;

import java.io.File;

public class ApkInstaller {
    private Context context;

    public ApkInstaller(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no context or no file. True only means the installer activity
     * was started, not that the package was installed.
     */
    public boolean installApp(String apkFilePath) {
        if (context == null) {
            return false;
        }

        File temp = new File(apkFilePath);
        boolean tempisexist = temp.exists();
        Log.d("UPDATE", apkFilePath + "exist="+ temp.exists());
        if (tempisexist == false) {
            return false;
        }

        // Mode 705 on the folder gives others read and execute so the installer can reach the
        // file, and 604 on the file gives others read. Both runCommand results are ignored.
        String command = "chmod 705 " + temp.getParent();
        runCommand(command);
        String command2 = "chmod 604 " + apkFilePath;
        runCommand(command2);

        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(temp),"application/vnd.android.package-archive");
        context.startActivity(i);
        return true;
    }

    /**
     * Any exception, such as FileProvider rejecting a path its configuration does not cover, is
     * printed here and not passed to the caller.
     */
    public void install_apk(String filePath){
        try {
            Log.d("path",filePath);
           Intent i=new Intent(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;// 定义URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.d("getPackageName",context.getPackageName());
                // The authority is the package name plus ".fileProvider", and it has to match a
                // provider declared for the app.
                data = FileProvider.getUriForFile(context,context.getPackageName() + ".fileProvider",new File(filePath));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(new File(filePath));
            }
            i.setDataAndType(data, "application/vnd.android.package-archive");

            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the command directly rather than through a shell, and blocks until it exits. The exit
     * code is not read, so true only means the process ran to the end.
     */
    private boolean runCommand(String command) {
        java.lang.Process process = null;

        try {
            process = Runtime.getRuntime().exec(command);
            Log.i("command", "The Command is : " + command);
            process.waitFor();
            return true;
        } catch (Exception e) {
            Log.w("Exception ", "Unexpected error - " + e.getMessage());
            return false;
        } finally {
            try {
                process.destroy();
            } catch (Exception e) {
                Log.w("Exception ", "Unexpected error - " + e.getMessage());
            }
        }
    }
}
