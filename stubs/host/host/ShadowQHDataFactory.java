package host;

import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.norbelix.mobile.lbs.datafactory.RegionData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the offline map data engine (libqhappfactory's data part): a region table read from
 * stubs/host/data/map/regions.json, each region's task state, and downloads that go at a fixed
 * rate on the main looper, reporting progress, unpacking and completion the way the engine's
 * callbacks do. On creation the engine asks whether it may initialize and reports that its data
 * service is up to date.
 *
 * Callers read the callbacks and selectRegionData by position: selectRegionData(countryID,
 * regionID, operation, dataType) and onDataTaskProcess(countryID, regionID, name, dataType,
 * taskStatus, totalSize, doneSize, errorCode).
 */
@Implements(QHDataFactory.class)
public class ShadowQHDataFactory {
    /** Bytes a download moves per tick, and the tick, in ms of the main looper's clock. */
    static final int BYTES_PER_TICK = 2 * 1024 * 1024;
    static final long TICK_MS = 200;

    private static QHDataFactory factory;
    private static JSONObject config;
    private static final Map<Integer, RegionData> regions = new LinkedHashMap<>();
    /** Bytes done per "regionID/dataType" while a task runs or is paused. */
    private static final Map<String, Integer> progress = new LinkedHashMap<>();
    private static Handler handler;

    @Resetter
    public static void reset() {
        factory = null;
        config = null;
        regions.clear();
        progress.clear();
        handler = null;
    }

    @Implementation
    protected static void nativeCreateInstance(QHDataFactory dataFactory) {
        factory = dataFactory;
        load();
        boolean go = (Boolean) ReflectionHelpers.callInstanceMethod(factory, "OnDataEngineInitializingCallback");
        ReflectionHelpers.callInstanceMethod(factory, "onDataEngineVerified",
                ReflectionHelpers.ClassParameter.from(int.class,
                        go ? QHDataFactory.kEngineState_Latest : QHDataFactory.kEngineState_NoService));
    }

    @Implementation
    protected static void nativeReleaseInstance() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Implementation
    protected static void nativeSwitchService(boolean openOrClose) {
    }

    /** @param count count[0] gets the number of regions */
    @Implementation
    protected static RegionData[] nativeGetRegionStatus(int[] count) {
        load();
        RegionData[] out = new RegionData[regions.size()];
        int i = 0;
        for (RegionData r : regions.values()) {
            out[i++] = r.clone();
        }
        if (count != null && count.length > 0) {
            count[0] = out.length;
        }
        return out;
    }

    /**
     * Starts, pauses, stops or erases the data of one region (or of every region with -1).
     * @return 0 when done, -1 for an unknown region
     */
    @Implementation
    protected static int nativeSelectRegionData(int countryID, int regionID, int operation, int dataType) {
        load();
        if (regionID == -1) {
            for (RegionData r : regions.values()) {
                select(r, operation, dataType);
            }
            return 0;
        }
        RegionData r = regions.get(regionID);
        if (r == null) {
            return -1;
        }
        select(r, operation, dataType);
        return 0;
    }

    @Implementation
    protected static String nativeGetOnlineVer() {
        return text("onlineVer");
    }

    @Implementation
    protected static String nativeGetStyleVer() {
        return text("styleVer");
    }

    @Implementation
    protected static String nativeGetCensorCode() {
        return text("censorCode");
    }

    @Implementation
    protected static String nativeGetDataProvider() {
        return text("dataProvider");
    }

    @Implementation
    protected static String nativeGetImageProvider() {
        return text("imageProvider");
    }

    @Implementation
    protected static String nativeGetTrafficProvider() {
        return text("trafficProvider");
    }

    private static void select(RegionData r, int operation, int dataType) {
        String key = r.regionID + "/" + dataType;
        switch (operation) {
            case QHDataFactory.kDataOper_Play:
                if (status(r, dataType) == QHDataFactory.kDataTask_Done) {
                    return;
                }
                setStatus(r, dataType, QHDataFactory.kDataTask_Waiting);
                report(r, dataType, QHDataFactory.kDataTask_Waiting);
                if (!progress.containsKey(key)) {
                    progress.put(key, 0);
                }
                schedule(r, dataType);
                break;
            case QHDataFactory.kDataOper_Pause:
                if (progress.containsKey(key)) {
                    setStatus(r, dataType, QHDataFactory.kDataTask_Paused);
                    report(r, dataType, QHDataFactory.kDataTask_Paused);
                }
                break;
            case QHDataFactory.kDataOper_Stop:
                if (progress.remove(key) != null) {
                    setStatus(r, dataType, QHDataFactory.kDataTask_Stoped);
                    report(r, dataType, QHDataFactory.kDataTask_Stoped);
                }
                break;
            case QHDataFactory.kDataOper_Erase:
                progress.remove(key);
                setStatus(r, dataType, QHDataFactory.kDataTask_Erased);
                setRange(r, dataType, 0);
                report(r, dataType, QHDataFactory.kDataTask_Erased);
                break;
            default:
                break;
        }
    }

    /** One tick of a running download: more bytes, then unpacking, then done. */
    private static void schedule(final RegionData r, final int dataType) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String key = r.regionID + "/" + dataType;
                Integer done = progress.get(key);
                int state = status(r, dataType);
                if (done == null || (state != QHDataFactory.kDataTask_Waiting && state != QHDataFactory.kDataTask_Downloading)) {
                    return;
                }
                int total = size(r, dataType);
                done = Math.min(total, done + BYTES_PER_TICK);
                progress.put(key, done);
                setRange(r, dataType, done);
                if (done < total) {
                    setStatus(r, dataType, QHDataFactory.kDataTask_Downloading);
                    report(r, dataType, QHDataFactory.kDataTask_Downloading);
                    handler.postDelayed(this, TICK_MS);
                } else {
                    setStatus(r, dataType, QHDataFactory.kDataTask_Unpacking);
                    report(r, dataType, QHDataFactory.kDataTask_Unpacking);
                    progress.remove(key);
                    setStatus(r, dataType, QHDataFactory.kDataTask_Done);
                    setVersion(r, dataType);
                    report(r, dataType, QHDataFactory.kDataTask_Done);
                }
            }
        }, TICK_MS);
    }

    private static void report(RegionData r, int dataType, int taskStatus) {
        Integer done = progress.get(r.regionID + "/" + dataType);
        int doneSize = taskStatus == QHDataFactory.kDataTask_Done ? size(r, dataType) : done == null ? 0 : done;
        ReflectionHelpers.callInstanceMethod(factory, "onDataTaskProcess",
                ReflectionHelpers.ClassParameter.from(int.class, r.countryID),
                ReflectionHelpers.ClassParameter.from(int.class, r.regionID),
                ReflectionHelpers.ClassParameter.from(String.class, r.regionName),
                ReflectionHelpers.ClassParameter.from(int.class, dataType),
                ReflectionHelpers.ClassParameter.from(int.class, taskStatus),
                ReflectionHelpers.ClassParameter.from(int.class, size(r, dataType)),
                ReflectionHelpers.ClassParameter.from(int.class, doneSize),
                ReflectionHelpers.ClassParameter.from(int.class, 0));
    }

    private static int status(RegionData r, int dataType) {
        return dataType == QHDataFactory.kDataType_Navi ? r.naviTaskStatus
                : dataType == QHDataFactory.kDataType_Search ? r.searchTaskStatus : r.mapTaskStatus;
    }

    private static void setStatus(RegionData r, int dataType, int status) {
        if (dataType == QHDataFactory.kDataType_Navi) {
            r.naviTaskStatus = status;
        } else if (dataType == QHDataFactory.kDataType_Search) {
            r.searchTaskStatus = status;
        } else {
            r.mapTaskStatus = status;
        }
    }

    private static int size(RegionData r, int dataType) {
        return dataType == QHDataFactory.kDataType_Navi ? r.naviDataSize
                : dataType == QHDataFactory.kDataType_Search ? r.searchDataSize : r.mapDataSize;
    }

    private static void setRange(RegionData r, int dataType, int done) {
        if (dataType == QHDataFactory.kDataType_Navi) {
            r.naviDataRange = done;
        } else if (dataType == QHDataFactory.kDataType_Search) {
            r.searchDataRange = done;
        } else {
            r.mapDataRange = done;
        }
    }

    private static void setVersion(RegionData r, int dataType) {
        if (dataType == QHDataFactory.kDataType_Navi) {
            r.naviVerStatus = RegionData.kOffline_Latest;
        } else if (dataType == QHDataFactory.kDataType_Map) {
            r.mapVerStatus = RegionData.kOffline_Latest;
        }
    }

    private static String text(String name) {
        load();
        return config.optString(name, "");
    }

    private static synchronized void load() {
        if (config != null) {
            return;
        }
        try {
            config = new JSONObject(StandInServer.dataText("map/regions.json"));
            JSONArray list = config.getJSONArray("regions");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                RegionData r = new RegionData();
                r.countryID = o.getInt("countryID");
                r.regionID = o.getInt("regionID");
                r.regionName = o.getString("name");
                r.grade = o.getInt("grade");
                r.centerLon = o.getDouble("lon");
                r.centerLat = o.getDouble("lat");
                r.mapDataSize = o.getInt("map");
                r.naviDataSize = o.getInt("navi");
                r.searchDataSize = o.getInt("search");
                regions.put(r.regionID, r);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read map/regions.json", e);
        }
    }
}
