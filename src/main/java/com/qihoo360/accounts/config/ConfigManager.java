/*
 * Reads config.properties through ResourceManager once, at construction, and then serves values by
 * key. A companion entry named key plus "_a" can name a decoder for the plain value.
 * ResourceManager must be initialised first, and if loading fails every lookup returns null.
 */
package com.qihoo360.accounts.config;

import android.text.TextUtils;

import com.qihoo360.accounts.config.encrypt.Base64Decoder;
import com.qihoo360.accounts.config.encrypt.IDecryption;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigManager {
    private final String fileName = "config.properties";
    private final String suffix = "_a";
    private ResourceManager resourceManager;
    private Properties properties;

    private Map<String, IDecryption> decryptors = new HashMap<String, IDecryption>() {{
        put("a", new Base64Decoder());
    }};

    public ConfigManager() {

        resourceManager = ResourceManager.getImpl();
        properties = new Properties();
        InputStream in = null;
        try {
            in = resourceManager.getInputStream(fileName);
            properties.load(in);
        } catch (Exception e) {
            // Any exception while opening or loading drops the whole table, so get returns null
            // for every key.
            properties = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public String get(String key) {

        if (properties != null) {

            // Example: get("host") reads "host_a". If that holds "a", the "host" value goes
            // through Base64Decoder; if it is missing or empty, the raw "host" value is returned.
            String realKey = key + suffix;
            String value = properties.getProperty(realKey);

            if (TextUtils.isEmpty(value)) {
                return properties.getProperty(key);
            }
            return decryptValue(value, properties.getProperty(key));
        }
        return null;
    }

    /**
     * Here key is the marker read from the "_a" entry and value is the raw entry. An unregistered
     * marker returns the raw value unchanged.
     */
    private String decryptValue(String key, String value) {
        IDecryption decryption = decryptors.get(key);
        if (decryption == null) {
            return value;
        }
        return decryption.decryption(key, value);
    }
}
