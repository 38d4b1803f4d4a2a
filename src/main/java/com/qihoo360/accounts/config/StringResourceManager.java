/*
 * Looks up localized strings from string/<locale>.properties files opened through ResourceManager,
 * keeping a country table, a language table and a default table. getString searches them in that
 * order. The single instance registers as an observer when created and rebuilds the tables from
 * the current default Locale when a language notification arrives. init must be called before
 * lookups, after ResourceManager.init.
 */
package com.qihoo360.accounts.config;

import android.text.TextUtils;

import com.qihoo360.accounts.config.uitls.io.CloseableUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

public class StringResourceManager implements Observer {

    private String language;
    private String country;
    private Properties countryProperties = null;
    private Properties languageProperties = null;
    private Properties defaultProperties = null;

    private StringResourceManager() {
        // getImpl throws if ResourceManager has not been initialised, which makes the first
        // getInstance fail.
        ResourceManager.getImpl().addObserver(this);
    }

    private static abstract class StringManagerHolder {
        private static final StringResourceManager instance = new StringResourceManager();
    }

    public static StringResourceManager getInstance() {
        return StringManagerHolder.instance;
    }

    /**
     * init 之前，需要先调用 {@link com.qihoo360.accounts.config.ResourceManager#init(android.content.Context)}
     */
    public void init() {

        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();

        loadLocaleProperties();
    }

    private void loadLocaleProperties() {

        // Example: locale zh-CN loads string/zh-CN.properties, string/zh.properties and
        // string/default.properties; any that cannot be read stays null.
        countryProperties = loadProperties(language + "-" + country);
        languageProperties = loadProperties(language);
        defaultProperties = loadProperties("default");

        // A non-Chinese locale with neither file, such as fr-FR, falls back to
        // string/en.properties as its language table.
        if (!("zh".equals(language))) {
            if (countryProperties == null && languageProperties == null) {
                languageProperties = loadProperties("en");
            }
        }
    }

    private Properties loadProperties(String locale) {

        Properties properties = null;

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bfr = null;
        try {
            is = ResourceManager.getImpl().getInputStream("string/" + locale + ".properties");

            properties = new Properties();
            isr = new InputStreamReader(is);
            bfr = new BufferedReader(isr);
            properties.load(bfr);

        } catch (Exception e) {
            // A null stream or a read error yields null, which lookups treat as an absent table.
            properties = null;
        } finally {
            CloseableUtils.closeQuietly(bfr);
            CloseableUtils.closeQuietly(isr);
            CloseableUtils.closeQuietly(is);
        }

        return properties;
    }

    @Override
    public void update(Observable o, Object arg) {

        // Only the language tag triggers a reload; style notifications are ignored.
        if (ResourceManager.TAG_NOTIFY_LANGUAGE.equals(arg)) {
            init();
        }
    }


    public String getString(String key) {

        // Missing keys come back as "", so an empty value falls through to the next table. The
        // default table's result is returned as is, which may be "" or null.
        String string = getPropertyValue(countryProperties, key);
        if (!TextUtils.isEmpty(string)) {
            return string;
        }
        string = getPropertyValue(languageProperties, key);
        if (!TextUtils.isEmpty(string)) {
            return string;
        }

        string = getPropertyValue(defaultProperties, key);

        return string;
    }

    private String getPropertyValue(Properties properties, String key) {

        if (properties == null) {
            return null;
        }

        String value = null;
        try {
            value = properties.getProperty(key, "");
        } catch (Exception e) {
            value = null;
        }

        return value;
    }

}
