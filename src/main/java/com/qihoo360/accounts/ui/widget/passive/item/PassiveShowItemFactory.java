/*
 * Maps platform-name strings to item classes and creates a new item per lookup by reflection. One
 * shared instance, built on the first getInstance call through the holder class, owns the map. add
 * extends or overrides entries, reset drops added entries and restores the six defaults, and
 * create instantiates whatever class is registered under a name.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import java.util.HashMap;
import java.util.Map;

public class PassiveShowItemFactory {

    private Map<String, Class<? extends PassiveShowItem>> itemClasses;

    private PassiveShowItemFactory() {
        registerDefaults();
    }

    private void registerDefaults() {
        // Only the constructor finds the map null; reset hands in the cleared map, which is
        // reused.
        if (itemClasses == null) {
            itemClasses = new HashMap<String, Class<? extends PassiveShowItem>>();
        }
        itemClasses.put("SMS", PhonePassiveShowItem.class);
        itemClasses.put("qq", QqPassiveShowItem.class);
        itemClasses.put("Sina", SinaWeiboPassiveShowItem.class);
        itemClasses.put("weixin", WeChatPassiveShowItem.class);
        itemClasses.put("PhonePwd", PhonePwdPassiveShowItem.class);
        itemClasses.put("default_360", QihooAccountPassiveShowItem.class);
    }

    private static class InstanceHolder {
        public static final PassiveShowItemFactory INSTANCE = new PassiveShowItemFactory();
    }

    public static PassiveShowItemFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void add(String name, Class<? extends PassiveShowItem> clazz) {
        // Putting an existing key replaces its class, so a default entry can be overridden.
        itemClasses.put(name, clazz);
    }

    public void reset() {
        itemClasses.clear();
        registerDefaults();
    }

    public PassiveShowItem create(String name) {
        try {
            Class<? extends PassiveShowItem> clazz = itemClasses.get(name);
            if (clazz == null) {
                return null;
            }
            // Needs an accessible no-argument constructor; any failure here is caught and gives
            // null, the same result as an unknown name.
            return clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

}
