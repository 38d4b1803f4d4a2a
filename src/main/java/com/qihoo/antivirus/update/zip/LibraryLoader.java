/*
 * Loads a native library by name in three stages: the standard library path, then each directory
 * in a shared static list, and finally ZipFileEntry.extractAndLoad with an archive path.
 * Directories reach the list through addPath or through loadPathsFromConfig. loadPathsFromConfig
 * reads Item key/value pairs under an ExtProp tag in an XML asset and splits the value stored
 * under key "1" on colons. The list and the cached config value are both guarded by the class
 * lock. loadPathsFromConfig has to run before loadLibrary if the directories from the config are
 * to be tried.
 */
package com.qihoo.antivirus.update.zip;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LibraryLoader {
	/**
	 * Directories are tried in insertion order, and addPath keeps duplicates out.
	 */
	private static final List extraPaths = new ArrayList(1);
	/**
	 * Cached config value. It becomes "" when the XML could not be read, but stays null when the
	 * XML was read and has no "1" item, so the next call reads the XML again.
	 */
	private static String configPath;

	private LibraryLoader() {
	}

	/**
	 * Tries config.xml and then qihoo_config.xml, and returns null when neither opens. The caller
	 * must close the parser it gets back.
	 */
	public static XmlResourceParser openConfigParser(Context paramContext) {
		String cfgFilename = "res/xml/config.xml";
		try {
			return paramContext.getAssets().openXmlResourceParser(cfgFilename);
		} catch (IOException e) {
			cfgFilename = "res/xml/qihoo_config.xml";
			try {
				return paramContext.getAssets().openXmlResourceParser(cfgFilename);
			} catch (IOException e1) {
				Log.d("LoaderUtil", "default config xml not exists!");
			}
		}
		return null;
	}

	public static void loadPathsFromConfig(Context context, String configPath) {
		synchronized (LibraryLoader.class) {
			// Only the first successful read uses the configPath argument; later calls reuse the
			// cached value.
			if (LibraryLoader.configPath == null) {
				Map configMap = readConfigMap(context, configPath);
				LibraryLoader.configPath = (configMap != null ? (String) configMap.get("1") : "");
			}
			String path = LibraryLoader.configPath;
			if (!TextUtils.isEmpty(path)) {
				// For example, "/data/${pkg}/lib:/sdcard/lib" in package a.b gives "/data/a.b/lib"
				// and "/sdcard/lib". An empty middle segment, as in "x::y", makes addPath throw.
				path = path.replace("${pkg}", context.getPackageName());
				String[] arrayOfString = path.split(":");
				for (String s : arrayOfString)
					addPath(s);
			}
		}
	}

	public static void addPath(String path) {
		synchronized (LibraryLoader.class) {
			if (TextUtils.isEmpty(path)) {
				throw new IllegalArgumentException("path is null!");
			}
			Iterator iterator = extraPaths.iterator();
			int i = 1;
			while (iterator.hasNext()) {
				String s = ((String) iterator.next());
				if (s.equals(path)) {
					i = 0;
					break;
				}
			}
			if (i != 0) {
				extraPaths.add(path);
			}
		}
	}

	public static boolean loadLibrary(Context context, String name, String archivePath, StringBuffer buffer) {
		try {
			System.loadLibrary(name);
			return true;
		} catch (Throwable e) {
			Log.i("LoaderUtil", "try load:" + name + " from standard path failed!");
			List<String> paths;
			// The list is copied under the lock so that slow library loads run without holding it.
			synchronized (LibraryLoader.class) {
				paths = new ArrayList<String>(extraPaths);
			}
			for (String path : paths) {
				// mapLibraryName turns the bare name into the platform file name, for example
				// libfoo.so for foo on Android.
				File file = new File(path, System.mapLibraryName(name));
				if (file.exists()) {
					try {
						System.load(file.getAbsolutePath());
						Log.i("LoaderUtil", "load: " + file.getAbsolutePath() + " success!");
						return true;
					} catch (Throwable e1) {
						Log.e("LoaderUtil", "load: " + file.getAbsolutePath() + " failed!");
					}
				}
			}
			if (ZipFileEntry.extractAndLoad(context, name, archivePath, null)) {
				Log.i("LoaderUtil", "load: " + name + " success!");
				return true;
			}
			return false;
		}
	}

	private static Map readConfigMap(Context context, String configPath) {
		XmlResourceParser configParser;

		configParser = null;
		try {
			if (!TextUtils.isEmpty(configPath)) {
				configParser = context.getAssets().openXmlResourceParser(configPath);
			} else {
				configParser = openConfigParser(context);
			}

			if (configParser == null) {
				return null;
			}

			int i = 0;
			int eventType = configParser.getEventType();
			// The loop stops one event after the ExtProp start tag.
			for (; (i == 0) && (eventType != XmlPullParser.END_DOCUMENT); eventType = configParser.next()) {
				if ((eventType == XmlPullParser.START_TAG) && ("ExtProp".equals(configParser.getName()))) {
					i = 1;
				}
			}
			// The map stays empty when there is no ExtProp tag. That differs from the null
			// returned on parse or read errors.
			Map attrMap = new HashMap();
			if (i != 0) {
				for (; eventType != XmlPullParser.END_DOCUMENT; eventType = configParser.next()) {
					String name = configParser.getName();
					if ((eventType == XmlPullParser.START_TAG) && ("Item".equals(name))) {
						// If a key repeats, the last Item's value wins.
						attrMap.put(configParser.getAttributeValue(null, "key"), configParser.getAttributeValue(null, "value"));
					}
					if ((eventType == XmlPullParser.END_TAG) && ("ExtProp".equals(name))) {
						break;
					}
				}
			}
			return attrMap;
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (configParser != null)
				configParser.close();
		}
	}
}
