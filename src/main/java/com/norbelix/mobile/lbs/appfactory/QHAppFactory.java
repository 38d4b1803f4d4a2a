/*
 * Bridges an Android app to a native location library through one static singleton that owns a
 * native handle. The static initializer loads the native library and creates the singleton. init
 * resolves credentials from arguments, a bundled config resource, manifest meta-data, the signing
 * certificate and the package name, fills paths and device ids, then creates the native instance
 * and stores its handle. The other entry points check that handle, which is 0 until init succeeds
 * and is set back to 0 by done. Calls made before init or after done are skipped, return defaults,
 * or throw. Native work is posted back through notifyMainThread to the Handler made during init.
 */
package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.norbelix.mobile.lbs.datafactory.QHDataFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * All state lives in the single private instance; the public API is static and reads or writes
 * that instance's fields.
 */
public class QHAppFactory {

	/**
	 * View-state codes passed to setViewState; getViewState also returns kViewState_Foreground
	 * when no native handle exists.
	 */
	public static final int kViewState_Foreground = 0;

	public static final int kViewState_Background = 1;

	public static final int kViewState_OtherView = 2;

	public static final int kViewState_ForeLock = 3;

	private String dataPath = "";
	private String resPath = "/";
	private String custPath = "/";
	private String cachePath = "/";
	private String tempPath = "/";
	/**
	 * init overwrites these defaults only when it reaches the matching assignment, so an exception
	 * partway through init leaves the later fields at these values.
	 */
	private String userId = "qihoo_lbs";
	/**
	 * Starts empty, so nativeCreateInstance receives an empty OAID unless an earlier background
	 * lookup already filled it; the real value is pushed later through nativeSetOaid.
	 */
	String oaid = "";
	private String apiKey = "";
	private String appVersion = "3.0.0";
	private String signatureSha1 = "360lbs";
	private String registerPackage = "";
	private String quickAppId = "";
	/**
	 * Handle of the native object, where 0 means not initialized; the posted runnable and the OAID
	 * thread read it under the class lock, and synchronized done() clears it.
	 */
	long nativeInstance = 0;

	public static boolean debug = false;

	private static String logTag = "QHAppFactory";

	/**
	 * Created in the static initializer after the library load.
	 */
	static QHAppFactory instance;

	Context context;
	/**
	 * Created only when init passes its credential checks; until then notifyMainThread drops every
	 * post.
	 */
	private Handler handler;

	/**
	 * A new runnable is posted by each notifyMainThread call. It skips the native call if done() has
	 * cleared the handle since the post.
	 */
	private static class MyRunnable implements Runnable {

		long param;

		@Override
		public void run() {
			// done() is static synchronized and so holds this same monitor; the check and the
			// native call cannot interleave with the release of the handle.
			synchronized (QHAppFactory.class) {
				if (instance.nativeInstance != 0) {
					runOnMainThread(instance.nativeInstance, param);
				}
			}
		}
	}

	static {
		// The library loads before the singleton exists so that native methods can resolve;
		// loadLibrary swallows failures, so class loading still succeeds without it.
		loadLibrary("qhappfactory");
		instance = new QHAppFactory();
	}

	private QHAppFactory() {

	}

	/**
	 * Fingerprints the app's first signing certificate by parsing its bytes as X.509 and hashing
	 * the DER encoding with SHA-1, formatted by bytesToHex. Returns null when the digest or
	 * encoding step throws.
	 */
	private static String getSignatureSha1(Context context) {

		PackageManager pm = context.getPackageManager();
		String pkgName = context.getPackageName();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		byte cs[] = pi.signatures[0].toByteArray();
		InputStream is = new ByteArrayInputStream(cs);

		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		X509Certificate cert = null;
		try {
			cert = (X509Certificate) cf.generateCertificate(is);
		} catch (CertificateException e1) {
			e1.printStackTrace();
		}

		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			byte[] publicKey = sha1.digest(cert.getEncoded());
			return bytesToHex(publicKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Produces uppercase, colon-separated pairs. Integer.toHexString sign-extends negative bytes,
	 * so -1 gives ffffffff, which is cut to its last two digits, FF. The value 5 gives 5, which is
	 * padded to 05, so the bytes {5, -1} become 05:FF. An empty array yields an empty string.
	 */
	private static String bytesToHex(byte[] by) {
		StringBuilder hexStr = new StringBuilder(by.length << 1);
		int len;
		for (int i = 0; i < by.length; i++) {
			String hex = Integer.toHexString(by[i]);
			len = hex.length();
			if (len == 1) {
				hex = "0" + hex;
			}
			if (len > 2) {
				hex = hex.substring(len - 2, len);
			}
			hexStr.append(hex.toUpperCase());
			if (i < by.length - 1) {
				hexStr.append(':');
			}
		}
		return hexStr.toString();
	}

	public static Context getContext() {
		return instance.context;
	}

	public static String getDataPath() {
		return instance.dataPath;
	}

	public static String getResPath() {
		return instance.resPath;
	}

	public static String getCacheDataPath() {
		return instance.cachePath;
	}

	public static String getCustPath() {
		return instance.custPath;
	}

	public static String getTempPath() {
		return instance.tempPath;
	}

	public static String getUserId() {
		return instance.userId;
	}

	/**
	 * Asks DeviceUtils on every call instead of returning the cached oaid field.
	 */
	public static String getOAID() {
		return DeviceUtils.getOAID(instance.context);
	}

	public static void setOAID(String oaid) {
		DeviceUtils.setOAID(oaid);
	}

	/**
	 * Fixed SDK version, separate from appVersion, which init reads from the host package.
	 */
	public static String getSdkVersion() {
		return "3.3.0";
	}

	public static boolean init(Context context) {
		return init(context, null, null, null);
	}

	public static boolean init(Context context, final String apiKey) {
		return init(context, apiKey, null, null);
	}

	/**
	 * Prefers lib<name>.so in PathHelper's lib directory when that file exists, so qhappfactory
	 * resolves to <dir>/libqhappfactory.so. Otherwise it falls back to System.loadLibrary. Any
	 * Throwable, including link errors, is only printed.
	 */
	public static void loadLibrary(String lib) {
		try {
			String libPkg = null;
			if (PathHelper.getLibDir().length() > 0) {
				libPkg = PathHelper.getLibDir() + "/lib" + lib + ".so";
			}

			if (null != libPkg && new File(libPkg).exists()) {
				System.load(libPkg);
				if (debug) {
					Log.d(logTag, "=======>" + libPkg);
				}
			} else {
				System.loadLibrary(lib);
				if (debug) {
					Log.d(logTag, "=======>" + lib);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Reads the Base64-encoded developer configuration bundled as a class resource.
	private static String readDevConfig() {
		InputStream in = null;
		try {
			in = QHAppFactory.class.getResourceAsStream("dev.cer");
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4 * 1024];
				int len;
				while ((len = in.read(buf, 0, buf.length)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				// Flag 10 combines NO_WRAP (2) and URL_SAFE (8), so the text is read as URL-safe
				// Base64; the decoded bytes become a String in the platform default charset.
				byte[] data = Base64.decode(out.toString(), 10);
				out.close();
				return new String(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Resolves each credential in order: first the argument, then the bundled config (only when
	 * all three arguments are empty). After that come manifest meta-data for the key, the
	 * certificate SHA-1 for sha1, and the app's own package name. If any credential stays empty,
	 * it returns false without creating the Handler or the native instance. It returns true at
	 * once when a handle already exists.
	 */
	public static boolean init(Context context, String apiKey, String sha1,
			String packageName) {

		if (instance.nativeInstance != 0) {
			Log.d(logTag, "already init");
			return true;
		}

		try {
			// Without explicit credentials, fall back to the bundled
			// developer configuration "sha1;packageName;apiKey".
			if ((apiKey == null || apiKey.length() == 0)
					&& (sha1 == null || sha1.length() == 0)
					&& (packageName == null || packageName.length() == 0)) {
				String cer = readDevConfig();
				if (cer != null && cer.length() > 0) {
					String[] pp = cer.split(";");
					// Only an exact three-part split is used; any other count leaves all three
					// values empty, and the later fallbacks apply.
					if (pp != null && pp.length == 3) {
						sha1 = pp[0];
						packageName = pp[1];
						apiKey = pp[2];
						if (debug) {
							Log.d(logTag, "location init: [*dev*]\tpackageName-->" + packageName
									+ ",SHA1-->" + sha1 + ",apikey-->" + apiKey);
						}
					}
				}
			}

			// Keeps the application context, which outlives any Activity passed in; the lookups
			// below still use the passed context.
			instance.context = context.getApplicationContext();

			instance.userId = DeviceUtils.getVerifyId(context);
			if (debug) {
				Log.d(logTag, "appfactory init 1.1");
			}
			// resPath and custPath both come from PathHelper.getDataPath, and cache and temp reuse
			// resPath.
			instance.resPath = PathHelper.getDataPath(context);
			instance.custPath = PathHelper.getDataPath(context);
			instance.cachePath = instance.resPath;
			instance.tempPath = instance.resPath;
			if (debug) {
				Log.d(logTag, "appfactory init 2");
			}
			PackageManager pm = context.getPackageManager();
			String pkgName = context.getPackageName();
			if (debug) {
				Log.d(logTag, "appfactory init 2.0");
			}
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			instance.appVersion = pi.versionName;

			if (apiKey == null || apiKey.length() == 0) {
				ApplicationInfo appInfo = pm
						.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					// Meta-data supplies the key only when neither the argument nor the bundled
					// config did.
					apiKey = appInfo.metaData.getString("com.qihoo.lbs.KEY");
				}
			}

			instance.apiKey = apiKey;

			if (debug) {
				Log.d(logTag, "appfactory init 2.1");
			}

			if (sha1 == null || sha1.length() == 0) {
				sha1 = getSignatureSha1(context);
			}
			instance.signatureSha1 = sha1;

			if (packageName == null || packageName.length() == 0) {
				packageName = pkgName;
			}
			instance.registerPackage = packageName;

			if (debug) {
				Log.d(logTag, "appfactory init 2.2");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (debug) {
			Log.d(logTag, "appfactory init - path:" + ",datapath:" + instance.dataPath
					+ ",cachepath:" + instance.cachePath + ",mCustPath:"
					+ instance.custPath);

			Log.d(logTag, "appfactory init - dev:" + ",SHA1:" + instance.signatureSha1
					+ ",regpackage:" + instance.registerPackage + ",version:"
					+ instance.appVersion + ",userId:" + instance.userId + ",oaid:"
					+ instance.oaid);

		}

		if (apiKey == null || apiKey.length() == 0) {
			return false;
		}

		if (sha1 == null || sha1.length() == 0) {
			return false;
		}

		if (packageName == null || packageName.length() == 0) {
			return false;
		}

		// new Handler() binds to the calling thread's Looper, so runnables from notifyMainThread
		// run on the thread that called init.
		instance.handler = new Handler();

		if (debug) {
			Log.d(logTag, "appfactory init 3");
		}

		// Any failure in helper setup is ignored and does not stop initialization.
		try {
			QHSDKHelper.helperInit(context);
		} catch (Throwable e) {
		}

		QHDataFactory.getSingletonInstance().init();

		if (debug) {
			Log.d(logTag, "appfactory init 4");
		}

		// Once this handle is nonzero, later init calls return true at the first check.
		instance.nativeInstance = nativeCreateInstance(instance.context,
				instance.resPath, instance.custPath, instance.cachePath,
				instance.tempPath, instance.userId, instance.apiKey,
				instance.registerPackage, instance.signatureSha1,
				instance.quickAppId, instance.appVersion, instance.oaid);

		// The OAID lookup runs off the calling thread. Its result reaches native code only if the
		// handle is still live, which is checked under the same class lock that done() uses.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				instance.oaid = DeviceUtils.getOAID(instance.context);
				synchronized (QHAppFactory.class) {
					if (instance.nativeInstance != 0) {
						nativeSetOaid(instance.nativeInstance, instance.oaid);
					}
				}
			}
		});
		t.start();

		if (debug) {
			Log.d(logTag, "createInstance=" + instance.nativeInstance);
		}

		return true;
	}

	/**
	 * quickAppId is stored before init so that nativeCreateInstance receives it; an empty appid is
	 * rejected before any other work.
	 */
	public static boolean initQuickApp(Context context, String apiKey,
			String appid) {

		if (appid == null || appid.length() == 0) {
			return false;
		}

		instance.quickAppId = appid;

		return init(context, apiKey, null, null);
	}

	/**
	 * Shuts down the data factory, then zeroes the handle before releasing it, so the checks
	 * elsewhere see 0 instead of a freed handle. A second call, or a call before init, does
	 * nothing.
	 */
	public static synchronized void done() {
		if (instance.nativeInstance != 0) {
			QHDataFactory.getSingletonInstance().done();
			long id = instance.nativeInstance;

			instance.nativeInstance = 0;

			if (debug) {
				Log.d(logTag, "appfactory released:" + id);
			}

			nativeReleaseInstance(id);
		}
	}

	/**
	 * The Java flag is set first, so it takes effect even before init; getSingletonInstance then
	 * throws, the exception is printed, and the native side stays unchanged.
	 */
	public static void setDebugMode(boolean deb) {
		try {
			debug = deb;
			long instance = getSingletonInstance();
			if (instance != 0) {
				nativeSetDebugMode(instance, deb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the native flag, not the Java debug field. Returns false before init or after done,
	 * because getSingletonInstance throws and the exception is caught.
	 */
	public static boolean isDebugMode() {
		try {
			long instance = getSingletonInstance();
			if (instance != 0) {
				return nativeIsDebugMode(instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setLogger(String path) {
		try {
			long instance = getSingletonInstance();
			if (instance != 0) {
				nativeSetLogger(instance, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setViewState(int state) {
		try {
			long instance = getSingletonInstance();
			if (instance != 0) {
				nativeSetViewState(instance, state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getViewState() {
		try {
			long instance = getSingletonInstance();
			if (instance != 0) {
				return nativeGetViewState(instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kViewState_Foreground;
	}

	/**
	 * Forwards a response for requestID to native code; it is dropped silently when no handle
	 * exists.
	 */
	public static void onCallbackRequestDataToOtherPeer(String requestID,
			byte[] requestData, byte[] responseData) {
		if (instance.nativeInstance != 0) {
			nativeOnCallbaclRequestData(instance.nativeInstance, requestID,
					requestData, responseData);
		}
	}

	public static void requestDataFromThisPeer(String requestID,
			byte[] requestData) {
		if (instance.nativeInstance != 0) {
			nativeRequestData(instance.nativeInstance, requestID, requestData);
		}
	}

	/**
	 * Logs an error and returns null when not initialized.
	 */
	public static byte[] readEntireBinary(int[] version, String path,
			boolean forUpgrade) {
		if (instance.nativeInstance != 0) {
			return nativeReadEntireBinary(instance.nativeInstance, version, path,
					forUpgrade);
		} else {
			Log.e(logTag, "AppFactory not init");
		}
		return null;
	}

	/**
	 * Each call posts a fresh MyRunnable that carries its own param, so queued posts keep their
	 * own values. Does nothing until a successful init creates the Handler.
	 */
	protected static void notifyMainThread(long param) {

		if (instance.handler == null) {
			return;
		}

		MyRunnable r = new MyRunnable();
		r.param = param;
		instance.handler.post(r);
	}

	static native long nativeCreateInstance(Context context,
			String resPath, String custPath, String cachePath, String tempPath,
			String userId, String verifyKey, String registerPackage,
			String signatureSha1, String quickAppId, String appVersion,
			String oaid);

	static native void nativeReleaseInstance(long appFactory);

	static native void runOnMainThread(long appFactory, long param);

	static native void nativeSetDebugMode(long appFactory, boolean debug);

	static native boolean nativeIsDebugMode(long appFactory);

	static native void nativeSetLogger(long appFactory, String path);

	static native void nativeSetViewState(long appFactory, int state);

	static native int nativeGetViewState(long appFactory);

	static native void nativeSetOaid(long appFactory, String oaid);

	static native void nativeOnCallbaclRequestData(long appFactory,
			String requestID, byte[] requestData, byte[] responseData);

	/**
	 * Throws RuntimeException while the handle is 0; the setter and getter wrappers above rely on
	 * their catch blocks to turn that into a no-op or a default.
	 */
	public static long getSingletonInstance() {

		if (instance.nativeInstance == 0) {
			throw new RuntimeException("instance not init");
		}

		return instance.nativeInstance;
	}

	static native void nativeRequestData(long appFactory,
			String requestID, byte[] requestData);

	static native byte[] nativeReadEntireBinary(long appFactory,
			int[] version, String path, boolean forUpgrade);

	/**
	 * Copies the asset to target/path and recreates the asset's subdirectories, so data/a.bin with
	 * target /x is written to /x/data/a.bin. Errors are logged, not thrown. Both streams are
	 * closed again in finally, even after the try block closed them.
	 */
	public static void copyAssetFile(AssetManager asset, String path,
			String target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = asset.open(path);
			File res = new File(target, path);
			res.getParentFile().mkdirs();
			out = new FileOutputStream(res);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("AppFactory", e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
