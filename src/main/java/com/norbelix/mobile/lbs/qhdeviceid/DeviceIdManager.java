/*
 * Keeps one device id in several stores at once: system settings, a file on external storage and
 * an internal JSON cache file, each wrapped as a DeviceIdSource with a priority. Reads walk the
 * sources in list order, take the first non-empty id and memoize it in currentId. Saves push the
 * id to every source, and each source writes only when its own copy is missing or, with
 * verifyOnSave set, differs. sortSources must run after the sources are added for list order to
 * follow priority: cache 4, setting 3, sdcard 2.
 */
package com.norbelix.mobile.lbs.qhdeviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 设备id的统一管理
 **/
class DeviceIdManager {
    /**
     * Memoized id; once set, getBestDeviceId returns it without touching any source until
     * clearCurrentId resets it.
     */
    private String currentId = null;
    private List<DeviceIdSource> sources = new LinkedList<>();

    // 按优先级由大到小排序
    void sortSources() {
        Collections.sort(sources, new Comparator<DeviceIdSource>() {
            @Override
            public int compare(DeviceIdSource lhs, DeviceIdSource rhs) {
                // rhs minus lhs gives descending order. Example: lhs cache (4) and rhs setting (3)
                // give 3 - 4 = -1, so cache sorts first.
                return rhs.priority - lhs.priority;
            }
        });
    }

    synchronized void addSource(DeviceIdSource source) {
        sources.add(source);
    }

    synchronized void saveDeviceId(String deviceId) {
        // A null or empty id is ignored entirely, so currentId and the stores keep their old
        // values; a source that throws is logged and the loop goes on to the next one.
        if (null != deviceId && deviceId.length() != 0) {
            currentId = deviceId;
            for (DeviceIdSource source : sources) {
                try {
                    source.writeId(currentId);
                } catch (Exception e) {
                    Logger2.log("DeviceIdManager", "saveDeviceId failed: ", e);
                }
            }
        }
    }

    // 距上次记录的时间是否已超过4小时
    boolean isExpired(Context context, int type) {
        long lastTime = FileCache.getLong(context, "LastTime_" + type, 0);
        // The LastTime_<type> millis come from the internal cache file with default 0, so a
        // missing entry always counts as expired; 4*60*60*1000 = 14,400,000 ms, which fits in an
        // int.
        return System.currentTimeMillis() - lastTime >= 4 * 60 * 60 * 1000;
    }

    synchronized void clearCurrentId() {
        currentId = null;
        Logger2.log("DeviceIdManager", "set currentId =" + currentId, null);
    }

    /**
     * 优先级最高的那个
     */
    synchronized String getBestDeviceId() {
        if (null != currentId) {
            return currentId;
        }

        for (DeviceIdSource source : sources) {
            try {
                String id = source.readId();
                // An empty or null result moves on to the next lower-priority source; if every
                // source is empty the method returns an empty string and leaves currentId null, so
                // the next call reads the stores again.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                Logger2.log("DeviceIdManager", source.name + "=" + id, null);
                currentId = id;
                return currentId;
            } catch (Exception e) {
                Logger2.log("DeviceIdManager", "getBestDeviceId failed: ", e);
            }
        }
        return "";
    }

    /**
     * 读取所有存的id
     */
    synchronized Map<String, String> getAllDeviceIds() {
        Map<String, String> allIds = new HashMap<>();
        for (DeviceIdSource source : sources) {
            try {
                //如果对应数据没有，则加入空字符串
                String id = source.readId();
                if (TextUtils.isEmpty(id)) {
                    id = "";
                } else {
                    Logger2.log("DeviceIdManager", source.name + "=" + id, null);
                }
                // Keys are the source names, so two sources with the same name would overwrite
                // each other here; a source that throws is left out of the map.
                allIds.put(source.name, id);
            } catch (Exception e) {
                Logger2.log("DeviceIdManager", "getAllDeviceId failed: ", e);
            }
        }
        return allIds;
    }

    /**
     * 为每一个存储地保存一个唯一设备
     * 读取优先级由大到小
     */
    static abstract class DeviceIdSource implements Comparable {
        int priority = 0;
        Context context;
        public String name = null;
        String cachedId = null;
        /**
         * When true, writeId overwrites a stored id that differs from the new one; when false, an
         * existing non-empty id is kept.
         */
        boolean verifyOnSave;

        private DeviceIdSource() {
        }

        abstract public String readId();

        abstract public boolean writeId(String id);

        @Override
        public int compareTo(Object another) {
            if (another instanceof DeviceIdSource) {
                // Gives the same descending order as the comparator in sortSources.
                return ((DeviceIdSource) another).priority - this.priority;
            }
            return 0;
        }
    }

    /**
     * setting 存储
     */
    static class SettingIdSource extends DeviceIdSource {
        private final String key;

        SettingIdSource(Context context, boolean verifyOnSave, String key) {
            this.verifyOnSave = verifyOnSave;
            this.context = context;
            this.priority = 3;
            this.key = key;
            this.name = "setting";
        }

        @Override
        public String readId() {
            try {
                // Without the permission, or on Android M and later without the user grant
                // reported by canWrite, the last cachedId is returned instead of reading settings.
                if (!Logger2.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                    Logger2.log("DeviceIdManager", "not has permission android.permission.WRITE_SETTINGS", null);
                    return cachedId;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Logger2.log("DeviceIdManager", "not has permission android.permission.WRITE_SETTINGS", null);
                        return cachedId;
                    }
                }
                // For this key the id is kept under key_NEW, passed through Logger2.scramble. If
                // that entry is empty, the plain key is read and copied into key_NEW in scrambled
                // form, and the plain value is returned; if key_NEW is set, its stored value goes
                // through scramble again before it is returned.
                if (key.equals("360DC_DeviceId_NEWID")) {
                    cachedId = Settings.System.getString(context.getContentResolver(), key + "_NEW");
                    if (TextUtils.isEmpty(cachedId)) {
                        cachedId = Settings.System.getString(context.getContentResolver(), key);
                        if (!TextUtils.isEmpty(cachedId)) {
                            Settings.System.putString(context.getContentResolver(), key + "_NEW", Logger2.scramble(cachedId));
                        }
                    }else{
                        cachedId = Logger2.scramble(cachedId);
                    }
                } else {
                    cachedId = Settings.System.getString(context.getContentResolver(), key);
                }
                if (TextUtils.isEmpty(cachedId)) {
                    Logger2.log("DeviceIdManager", "id from setting is empty"+ Thread.getAllStackTraces(), null);
                }
            } catch (Exception e) {
                Logger2.log("DeviceIdManager", "get settings saved id failed: ", e);
            }
            return cachedId;
        }

        @Override
        public boolean writeId(String id) {
            if (!Logger2.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                Logger2.log("DeviceIdManager", "not has permission android.permission.WRITE_SETTINGS", null);
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(context)) {
                    Logger2.log("DeviceIdManager", "not has WRITE_SETTINGS permission", null);
                    return false;
                }
            }
            // Refreshes cachedId from settings so the check below compares against the value
            // stored now.
            readId();
            // Writes when nothing is stored or, with verifyOnSave, when the stored id differs;
            // returns false when the existing id is kept.
            if (null == cachedId || TextUtils.isEmpty(cachedId) || (verifyOnSave && !cachedId.equals(id))) {
                if (key.equals("360DC_DeviceId_NEWID")) {
                    Settings.System.putString(context.getContentResolver(), key + "_NEW", Logger2.scramble(id));
                } else {
                    Settings.System.putString(context.getContentResolver(), key, id);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * sdcard 存储
     */
    static class SdcardIdSource extends DeviceIdSource {
        private final String fileName;
        private final String key;

        SdcardIdSource(Context context, boolean verifyOnSave, String fileName, String key) {
            this.context = context;
            this.fileName = fileName;
            this.key = key;
            this.verifyOnSave = verifyOnSave;
            this.priority = 2;
            this.name = "sdcard";
        }

        @Override
        public String readId() {
            try {
                if (!Logger2.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Logger2.log("DeviceIdManager", "not has permission android.permission.WRITE_EXTERNAL_STORAGE", null);
                    // Unlike the settings source, a missing permission yields an empty string and
                    // leaves cachedId as it was.
                    return "";
                }
                // With an empty key the whole file holds the id; otherwise the file is a JSON
                // object and the id is the string under key, both in the external directory.
                cachedId = TextUtils.isEmpty(key) ? FileCache.readFile(context, null, fileName) : FileCache.getStringFromFile(context, fileName, key);
                return cachedId;
            } catch (Exception e) {
                Logger2.log("DeviceIdManager", "failed: getExternStoreId file", null);
            }
            return "";
        }

        @Override
        public boolean writeId(String id) {
            if (!Logger2.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Logger2.log("DeviceIdManager", "not has permission android.permission.WRITE_EXTERNAL_STORAGE", null);
                return false;
            }
            readId();
            if (null == cachedId || TextUtils.isEmpty(cachedId) || (verifyOnSave && !cachedId.equals(id))) {
                try {
                    if (TextUtils.isEmpty(key)) {
                        FileCache.writeFile(context, null, fileName, id);
                    } else {
                        FileCache.putStringToFile(context, fileName, key, id);
                    }
                    return true;
                } catch (Exception e) {
                    Logger2.log("DeviceIdManager", "failed: exter write id: " + id + " to file", null);
                }

            }
            return false;
        }
    }

    /**
     * 自有存储
     */
    static class CacheIdSource extends DeviceIdSource {
        private final String key;

        CacheIdSource(Context context, boolean verifyOnSave, String key) {
            this.verifyOnSave = verifyOnSave;
            this.context = context;
            priority = 4;
            this.key = key;
            this.name = "cache";
        }

        @Override
        public String readId() {
            cachedId = FileCache.getString(context, key, "");
            if (TextUtils.isEmpty(cachedId)) {
                Logger2.log("DeviceIdManager", "get settings saved id failed: ", null);

            }
            return cachedId;
        }

        @Override
        public boolean writeId(String id) {
            readId();
            if (null == cachedId || TextUtils.isEmpty(cachedId) || (verifyOnSave && !cachedId.equals(id))) {
                // Stored as a field of the JSON object in the internal dc_cache_file; the result
                // is whether the rewrite and rename succeeded.
                return FileCache.putValue(context, key, id);
            }
            return false;
        }
    }
}
