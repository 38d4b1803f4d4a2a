/*
 * Holds style entries parsed from style.json, a JSON array of objects with id, type and value,
 * keyed by id. The single instance is built on the first getImpl call. It registers with
 * ResourceManager, loads the file, initialises StringResourceManager, and reloads the file on a
 * style notification. Lookups turn an Android resource into its entry name and return the matching
 * entry or a placeholder.
 */
package com.qihoo360.accounts.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.config.model.ResourceItem;
import com.qihoo360.accounts.config.uitls.io.Charsets;
import com.qihoo360.accounts.config.uitls.io.IOUtils;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class StyleResourceManager implements Observer {

    public static final String TYPE_COLOR = "color";

    public static final String TYPE_DRAWABLE = "drawable";

    public static final String TYPE_TINT_DRAWABLE = "tint_drawable";

    public static final String TYPE_SELECTOR = "selector";

    /**
     * Only decides whether parse errors are printed.
     */
    public static boolean IS_DEBUG = false;

    private static class StyleManagerHolder {

        private static final StyleResourceManager instance = new StyleResourceManager();
    }

    private Map<String, ResourceItem> resourceItems = new HashMap<>();

    private StyleResourceManager() {
        ResourceManager.getImpl().addObserver(this);
        loadStyleFile();
        // Creating this manager also loads locale strings, so ResourceManager must be initialised
        // before the first getImpl.
        StringResourceManager.getInstance().init();
    }


    private void loadStyleFile() {

        String styleJsonStr;
        InputStream inputStream = null;

        try {
            inputStream = ResourceManager.getImpl().getInputStream("style.json");
            // A missing file gives a null stream, which makes reading throw and clears all
            // entries.
            styleJsonStr = IOUtils.toString(inputStream, Charsets.toCharset(Charset.defaultCharset()));

            if (!TextUtils.isEmpty(styleJsonStr)) {
                parseStyleJson(styleJsonStr);
            } else {
                resourceItems.clear();
            }

        } catch (Exception e) {
            resourceItems.clear();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void parseStyleJson(String styleJsonStr) {

        // Entries are cleared first. If parsing fails partway, the objects read before the failure
        // stay; for example, an error at index 3 keeps items 0 to 2.
        resourceItems.clear();

        try {
            JSONArray jsonArray = new JSONArray(styleJsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ResourceItem model = ResourceItem.createItem(object);
                // A repeated id replaces the earlier entry.
                resourceItems.put(model.getId(), model);
            }
        } catch (Exception e) {
            if (IS_DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public static void setIsDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    public static StyleResourceManager getImpl() {
        return StyleManagerHolder.instance;
    }

    @Override
    public void update(Observable o, Object arg) {

        if (ResourceManager.TAG_NOTIFY_STYLE.equals(arg)) {
            loadStyleFile();
        }
    }


    public ResourceItem getResourceItem(Context context, int id) {
        // getResourceName gives package:type/entry, such as pkg:color/title, which readName
        // reduces to title.
        String sr = context.getResources().getResourceName(id);
        return getResourceItem(sr);
    }

    public ResourceItem getResourceItem(String sr) {

        if (TextUtils.isEmpty(sr)) {
            return null;
        }

        String name = readName(sr);
        ResourceItem resourceItem = resourceItems.get(name);
        if (resourceItem == null) {
            // Unknown names get a placeholder that carries the full name as id and has no type or
            // value. Callers therefore never receive null for a non-empty name and can test
            // isEmpty.
            resourceItem = new ResourceItem();
            resourceItem.setId(sr);

        }
        return resourceItem;
    }

    public static String readName(String sr) {

        if (TextUtils.isEmpty(sr)) {
            return null;
        }
        String[] split = sr.split("/");

        String last = sr;

        // Only the part after the first slash is kept: a/b/c gives b, and a name with no slash is
        // returned whole.
        if (split.length > 1) {
            last = split[1];
        }
        return last;
    }
}
