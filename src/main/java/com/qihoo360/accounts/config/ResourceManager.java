/*
 * Process-wide holder of a Context and an optional directory, opening named files either from that
 * directory or from the app's assets. As an Observable, updatePath and updateLanguage notify
 * observers with a tag string that tells them whether to reload style or strings. init must run
 * before getImpl.
 */
package com.qihoo360.accounts.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

public class ResourceManager extends Observable {

    public static final String TAG_NOTIFY_LANGUAGE = "notify_language";
    public static final String TAG_NOTIFY_STYLE = "notify_style";

    /**
     * Null or empty means files are opened from assets.
     */
    private String filePath = null;
    private Context context;


    private static ResourceManager instance;

    private ResourceManager(Context context) {
        this.context = context;
    }

    public ResourceManager(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public static void init(Context ctx) {
        // Double-checked, so only the first init creates the instance and later calls to either
        // overload are ignored.
        if (ResourceManager.instance == null) {
            synchronized (ResourceManager.class) {
                if (ResourceManager.instance == null) {
                    // The application context is stored here, unlike the two-argument overload,
                    // which keeps the context as given.
                    ResourceManager.instance = new ResourceManager(ctx.getApplicationContext());
                }
            }
        }
    }


    public static void init(Context context, String filePath) {
        if (ResourceManager.instance == null) {
            synchronized (ResourceManager.class) {
                if (ResourceManager.instance == null) {
                    ResourceManager.instance = new ResourceManager(context, filePath);
                }
            }
        }
    }


    public static ResourceManager getImpl() {
        if (ResourceManager.instance == null) {
            throw new IllegalArgumentException("You must init AssetsReader with Context");
        } else {
            return instance;
        }
    }

    public void updatePath(String filePath) {
        this.filePath = filePath;
        // setChanged is required, or notifyObservers sends nothing.
        setChanged();
        notifyObservers(TAG_NOTIFY_STYLE);
    }

    public void updateLanguage() {
        setChanged();
        notifyObservers(TAG_NOTIFY_LANGUAGE);
    }

    public String getFilePath() {
        return filePath;
    }

    public InputStream getInputStream(String fileName) {

        // Returns null when the file cannot be opened, so callers must cope with null. Example:
        // filePath "/data/skin" and "style.json" open /data/skin/style.json.
        if (TextUtils.isEmpty(filePath)) {
            try {
                return context.getAssets().open(fileName);
            } catch (IOException ignored) {

            }
        } else {
            File file = new File(filePath, fileName);
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
