package com.norbelix.mobile.lbs.report.support;

import android.content.Context;
import android.os.Build;

import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.QHStatAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The header every upload carries: the app key, the app and its version, the device, the
 * network, the fields the app set (channel, tags, user id, extra tags) and the super properties.
 * The fixed part is made once per app key until refresh; device ids are left out in safe mode.
 */
public final class HeaderBuilder {

    private static final Map<String, JSONObject> fixed = new HashMap<String, JSONObject>();
    private static volatile boolean eventSource;

    private HeaderBuilder() {
    }

    public static JSONObject build(Context context, String appKey) {
        Context app = AppContext.getAppContext(context);
        JSONObject header = new JSONObject();
        try {
            JSONObject base = fixedPart(app, appKey);
            for (Iterator<String> keys = base.keys(); keys.hasNext(); ) {
                String key = keys.next();
                header.put(key, base.get(key));
            }
            header.put("ne", Logger2.getNetworkType(app));
            header.put("es", eventSource ? 1 : 0);
            header.put("ts", System.currentTimeMillis());
            String[] extraTags = ReportPrefs.getExtraTags(app);
            for (int i = 0; i < extraTags.length; i++) {
                if (extraTags[i] != null) {
                    header.put("et" + (i + 1), extraTags[i]);
                }
            }
            JSONObject superProperties = Logger2.readSuperProperties(app);
            if (superProperties.length() > 0) {
                header.put("sp", superProperties);
            }
        } catch (Throwable t) {
            Logger2.error("HeaderBuilder", "build", t);
        }
        return header;
    }

    /** Fills in the values a stored header lacks, and the current network. */
    public static void update(Context context, String appKey, JSONObject header) {
        JSONObject now = build(context, appKey);
        try {
            for (Iterator<String> keys = now.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!header.has(key) || "ne".equals(key)) {
                    header.put(key, now.get(key));
                }
            }
        } catch (Throwable t) {
            Logger2.error("HeaderBuilder", "update", t);
        }
    }

    /** A header field the app sets (ch, tag, u), kept across starts. */
    public static void putField(Context context, String appKey, String name, String value) {
        ReportState.putValue(context, "header_" + appKey + "_" + name, value);
        refresh(context);
    }

    public static void putExtraTag(Context context, String value, QHStatAgent.ExtraTagIndex index) {
        refresh(context);
    }

    /** Whether the records come from QHStatAgent itself (or a service) rather than a screen. */
    public static void setEventSource(Context context, boolean fromAgent) {
        eventSource = fromAgent;
    }

    /** Makes the next header read the settings again. */
    public static synchronized void refresh(Context context) {
        fixed.clear();
    }

    private static synchronized JSONObject fixedPart(Context context, String appKey) throws Exception {
        String cacheKey = String.valueOf(appKey);
        JSONObject base = fixed.get(cacheKey);
        if (base != null) {
            return base;
        }
        base = new JSONObject();
        base.put("k", appKey);
        base.put("sv", AppContext.getVersion());
        base.put("pkg", context.getPackageName());
        base.put("vn", AppContext.getVersionName());
        base.put("vc", Logger2.getVersionCode(context));
        base.put("os", "android");
        base.put("ov", Build.VERSION.RELEASE);
        base.put("sdk", Build.VERSION.SDK_INT);
        base.put("mo", Build.MODEL);
        base.put("br", Build.BRAND);
        base.put("mf", Build.MANUFACTURER);
        base.put("la", Locale.getDefault().getLanguage());
        base.put("co", Locale.getDefault().getCountry());
        if (!QHConfig.isSafeModel(context)) {
            base.put("m2", Logger2.getM2(context));
        }
        String prefix = "header_" + appKey + "_";
        for (String name : new String[]{"ch", "tag", "u"}) {
            String value = ReportState.getString(context, prefix + name, null);
            if (value != null) {
                base.put(name, value);
            }
        }
        fixed.put(cacheKey, base);
        return base;
    }
}
