/*
 * Downloads, verifies and unpacks plugin packages, and works out where they are stored on disk. A
 * caller first fetches a signed JSON config with downloadUpdateConfig. parseUpdateConfig turns it
 * into an UpdatePluginConfig for the device ABI. The zip is then fetched through
 * downloadPluginZip, by a plain HTTP stream or a caller-supplied listener, checked with
 * checkFileMd5Same, and extracted by unzipPluginFile. Progress sent to the PluginRunningListener
 * runs 0–95 while downloading and 95–99 while extracting. Once the retry count reaches
 * PluginConfig.RETRY_COUNT_SWITCH_BACKUP, URLs on the primary host are rewritten to the backup
 * host.
 */
package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.base.network.HttpClient;
import com.qihoo.livecloud.plugin.base.network.HttpRequest;
import com.qihoo.livecloud.plugin.base.network.HttpResponse;
import com.qihoo.livecloud.plugin.base.network.HttpUtils;
import com.qihoo.livecloud.plugin.base.utils.ThreadUtils;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.SoErrorReport;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.qihoo.livecloud.tools.jsonSign.JsonSign;
import com.qihoo.livecloud.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginDownloadHelper {
	/**
	 * Chunk size for every stream copy, both in the HTTP download and in zip extraction.
	 */
	private static final int BUFFER_SIZE = 4096;
	/**
	 * The built-in download rejects a known content length above this limit, or at or below
	 * MIN_PLUGIN_SIZE, before any file is touched; an unknown length (-1) skips both checks.
	 */
	private static final int MAX_PLUGIN_SIZE = 50 * 1024 * 1024;
	private static final int MIN_PLUGIN_SIZE = 1024;
	/**
	 * Download progress is scaled into 0..95, so the last points stay free for extraction, which
	 * starts reporting at 95.
	 */
	private static final int PROGRESS_DOWNLOAD_MAX = 95;

	/**
	 * Key given to JsonSign.isJsonSigned, which checks the raw config text before it is parsed.
	 */
	private static String publicKey =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA9VkN9iUQgUAFR5lzoRx8FoWZotXwch8fnQ/xQzdCLnKjJvYJAVEyWQeYlCJNt5aSns3l9VpD3QCitaBIiOr"
					+
					"dR2520OrkudYmzLa+YjVpeqPLcROuf0Lk2fAelFTnA673GDiF7GhlffKmyPUmWI/dM6gJ0yKqhqSHuyEpJRortU0KZHjcqEKfAzlaolrbP/cmKTKUwgCIc8wm1DTDktNsM"
					+
					"7Z4qHPFzpb7mCcfMCLWHuf6DOKxFFb2iPtZSnI5PJkMDwZWnpDEEvMXcqANyGuuf9z6rzErAaSiC/CZLr8O5cC4eUwQ98Na9QfMATFHZahEq7I3WTXz6hYThfapfKpY"
					+
					"KwIDAQAB";

	/*
	 * 插件名称及版本相关路径
	 */
	public static String getDefaultPluginDir() {
		String sPkgName = PluginConfig.getAppContext().getPackageName();
		File pluginDir = PluginConfig.getAppContext().getFilesDir().getParentFile();
		// When the parent of the files dir contains "/Plugin/<pkg>/data/<pkg>", it climbs two more
		// levels, so "lib" is resolved in that outer directory rather than next to "files".
		if (pluginDir.getAbsolutePath().contains("/Plugin/" + sPkgName + "/data/" + sPkgName)) {
			pluginDir = pluginDir.getParentFile().getParentFile();
		}
		return new File(pluginDir, "lib").getAbsolutePath();
	}

	// 插件根路径
	public static String getPluginDir() {
		// Builds <installDir>/plugin/<abi>/ with a trailing separator, so callers can append names
		// directly; the directory is created on every call.
		String dir = PluginConfig.getInstallDir().getAbsolutePath() + File.separator + "plugin" + File.separator +
				PluginAbiHelper.getCurrentAbi(PluginConfig.getAppContext()) + File.separator;
		FileUtils.createDir(dir);
		return dir;
	}

	// 插件内部目录路径
	public static String getPluginDir(String pluginName) {
		String dir = getPluginDir() + pluginName + File.separator;
		FileUtils.createDir(dir);
		return dir;
	}

	// 插件内部目录路径
	static String getPluginDir(String pluginName, String version) {
		if (TextUtils.isEmpty(version)) {
			return getPluginDir(pluginName);
		} else {
			// A versioned directory is named <name>_<version>/, e.g. "player" and "1.2" give
			// .../player_1.2/. Unlike the unversioned branch, this one does not create the
			// directory.
			return getPluginDir() + pluginName + "_" + version + File.separator;
		}
	}

	// 插件临时压缩包路径
	static String getPluginTmpPath(String pluginName, String version) {
		// The temporary zip sits next to the versioned directory, e.g. .../player_1.2.zip.
		return getPluginDir() + pluginName + "_" + version + ".zip";
	}

	/*
	 * 插件网络相关路径
	 */

	// 插件配置信息路径
	static String getPluginConfig(String pluginName, String curVersion, int retryCount) {
		// The config file name, e.g. android_plugin_player_1.2.cfg, is URL-safe Base64 encoded and
		// appended to the config base URL.
		String base64 = String.format("android_plugin_%s_%s.cfg", pluginName, curVersion);
		String downloadUrl = PluginConfig.URL_PLUGIN_CONFIG + URLSafeBase64.encodeToString(base64);
		// From the switch threshold onward, every retry targets the backup host by replacing the
		// primary prefix.
		if (retryCount >= PluginConfig.RETRY_COUNT_SWITCH_BACKUP) {
			downloadUrl = downloadUrl.replace(PluginConfig.URL_PLUGIN_CONFIG, PluginConfig.URL_BACKUP_PLUGIN_CONFIG);
		}
		return downloadUrl;
	}

	// 插件下载路径
	static String getPluginDownloadUrl(String url, int retryCount) {
		if (retryCount >= PluginConfig.RETRY_COUNT_SWITCH_BACKUP) {
			// Only URLs that contain the primary config prefix are changed; URLs on any other host
			// pass through as they are.
			url = url.replace(PluginConfig.URL_PLUGIN_CONFIG, PluginConfig.URL_BACKUP_PLUGIN_CONFIG);
		}
		return url;
	}

	/**
	 * Holds the ABI-specific entry of the server config. version is the value the caller passes
	 * in, not one read from the JSON.
	 */
	static class UpdatePluginConfig {
		public String url; // 插件包下载地址
		public String md5; // 插件包下载校验MD5
		public long size; // 插件包下载大小
		public String version; // 插件变更之后更新的版本号
		public int rate; // 当前设备的升级概率
		public List<String> files; // 插件解压文件列表

		public UpdatePluginConfig(String url,
		                   String md5,
		                   long size,
		                   String version,
		                   int rate,
		                   List<String> files) {
			this.url = url;
			this.md5 = md5;
			this.size = size;
			this.version = version;
			this.rate = rate;
			this.files = files;
		}
	}

	/**
	 * 从服务器下载插件更新配置信息
	 *
	 * @param pluginName 插件名称
	 * @param pluginVersion 当前插件版本号
	 * @param pluginRetryCount 更新插件重试次数
	 * @return 服务器返回的插件更新配置，null表示请求下载配置信息失败
	 */
	static JSONObject downloadUpdateConfig(String pluginName,
	                                       String pluginVersion,
	                                       int pluginRetryCount) {
		// These parameters are added to the URL by formatUrlByMethod, so they travel as a GET
		// query.
		Map<String, String> params = new HashMap<String, String>();
		params.put("plugin", pluginName);
		params.put("plugin_version", pluginVersion);
		String url = getPluginConfig(pluginName, pluginVersion, pluginRetryCount);
		String getUrl = HttpUtils.formatUrlByMethod(url, params);
		Map<String, String> reportParams = new HashMap<String, String>();
		reportParams.put("retryCount", String.valueOf(pluginRetryCount));
		HttpRequest request = new HttpRequest(getUrl, null);
		HttpResponse response = HttpClient.addRequestSync(request);

		// Every failure returns null and reports a code: -3 for no response, the HTTP status for a
		// non-success, -4 for a failed signature, -1 for a JSON parse error and -2 for any other
		// throwable.
		if (response != null) {
			try {
				if (response.isSuccessful()) {
					String data = response.getString();
					// The signature is checked on the raw text first, so content that fails
					// verification is never turned into a JSONObject.
					if (!JsonSign.isJsonSigned(data, publicKey)) {
						Logger.e("LiveCloudPlugin", "plugin config check Json Sign failed");

						SoErrorReport.report("pluginDownloadConfig", -4, false, false, reportParams);
						return null;
					}
					return new JSONObject(data);
				} else {
					SoErrorReport.report("pluginDownloadConfig", response.getHttpStatusCode(), false, false, reportParams);
					return null;
				}
			} catch (JSONException e) {
				SoErrorReport.report("pluginDownloadConfig", -1, false, false, reportParams);
			} catch (Throwable e) {
				Logger.e("LiveCloudPlugin", "plugin config parse failed, e=" + e.getMessage());
				SoErrorReport.report("pluginDownloadConfig", -2, false, false, reportParams);
			}
			return null;
		}
		SoErrorReport.report("pluginDownloadConfig", -3, false, false, reportParams);
		return null;
	}

	/**
	 * Expects {"data":{"<abi>":{"url","md5","size","files":[...]}}}. If data, the ABI object, url,
	 * md5 or files is missing, the method throws inside and returns null. An absent size becomes
	 * 0.
	 */
	static UpdatePluginConfig parseUpdateConfig(JSONObject data, String pluginName, String version) {
		Context context = PluginConfig.getAppContext();
		String url;
		String md5;
		long size;
		int rate;
		String strVersion = version;
		List<String> files = new ArrayList<String>();
		try {
			JSONObject serverData = data.getJSONObject("data");
			JSONObject abiData = serverData.getJSONObject(PluginAbiHelper.getCurrentAbi(context));
			url = abiData.getString("url").trim();
			md5 = abiData.getString("md5");
			size = abiData.optLong("size");

			if (data.has("rate")) {
				rate = abiData.optInt("rate");
			} else {
				rate = 100;
			}

			JSONArray jsonFiles = abiData.getJSONArray("files");
			for (int i = 0; i < jsonFiles.length(); i++) {
				// Empty entries are dropped, so the list can be shorter than the JSON array.
				String file = jsonFiles.optString(i);
				if (!TextUtils.isEmpty(file)) {
					files.add(file);
				}
			}
			UpdatePluginConfig config = new UpdatePluginConfig(url, md5, size, strVersion, rate, files);
			return config;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Without a custom listener the built-in HTTP download runs, and size is not used; otherwise
	 * the custom path gets the expected size.
	 */
	static boolean downloadPluginZip(File file, String url, long size, int retryCount, final
	ILiveCloudPlugin.PluginDownloadListener downloadListener, final PluginRunningListener
			                                 runningListener) {
		if (downloadListener == null) {
			return downloadPluginZip(file, url, retryCount, runningListener);
		} else {
			return downloadPluginZipByCustom(file, url, size, retryCount, downloadListener, runningListener);
		}
	}

	/**
	 * 下载插件压缩包
	 *
	 * @param file 下载的插件文件存放路径
	 * @param url 下载插件地址
	 * @param retryCount 重试次数
	 * @return boolean，成功为true，失败为false
	 */
	private static boolean downloadPluginZip(File file, String url, int retryCount, PluginRunningListener
			listener) {
		// Returns false when there is no response or a failed one, the length is out of range, an
		// old file cannot be deleted, the run is cancelled, or any exception occurs.
		HttpResponse response = null;
		InputStream is = null;
		OutputStream os = null;
		boolean bRet = false;
		Map<String, String> reportParams = new HashMap<String, String>();
		reportParams.put("retryCount", String.valueOf(retryCount));

		try {
			HttpRequest request = new HttpRequest(url, null);
			response = HttpClient.addRequestSync(request);
			if (response == null) {
				SoErrorReport.report("pluginDownloadZip", -1, false, false, reportParams);
				return false;
			}
			if (!response.isSuccessful()) {
				SoErrorReport.report("pluginDownloadZip", response.getHttpStatusCode(), false, false, reportParams);
				return false;
			}

			// -1 means the server gave no content length.
			long showSize = response.getContentLength();
			if (showSize != -1 && (showSize <= MIN_PLUGIN_SIZE || showSize > MAX_PLUGIN_SIZE)) {
				return false;
			}

			// If an existing file survives delete(), the download stops instead of writing over
			// it.
			if (file.exists()) {
				file.delete();
				if (file.exists()) {
					return false;
				}
			} else if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();

			os = new FileOutputStream(file);
			is = response.getByteStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			long totalBytes = 0;
			long lastPercentTime = 0;
			while ((len = is.read(buffer)) != -1) {
				// Cancellation is checked after each read, before that chunk is written.
				if (listener.isCancelled()) {
					return false;
				}

				os.write(buffer, 0, len);

				// 计算下载进度(最高95%）
				totalBytes += len;
				long currentTime = System.currentTimeMillis();
				// Progress is sent at most every 250 ms, plus once when totalBytes reaches the
				// announced length. For example, 1,000,000 of 2,000,000 bytes gives
				// 1,000,000*95/2,000,000 = 47.
				if (Math.abs(currentTime - lastPercentTime) > 250 || showSize == totalBytes) {
					listener.onProgress(calcDownloadProcess(showSize, totalBytes));
					lastPercentTime = currentTime;
				}

			}
			// With an unknown length, calcDownloadProcess reported 1 throughout, so progress jumps
			// to 95 at the end.
			if (showSize == -1) {
				listener.onProgress(PROGRESS_DOWNLOAD_MAX);
			}
			os.flush();
			bRet = true;
		} catch (Exception e) {
			bRet = false;
		} finally {
			close(is);
			close(os);
		}

		return bRet;
	}

	/**
	 * Runs the custom listener on a new thread and blocks the calling thread until a callback sets
	 * a result or the running listener reports cancellation.
	 */
	private static boolean downloadPluginZipByCustom(final File file, final String url, final long size, final int retryCount, final
	ILiveCloudPlugin.PluginDownloadListener downloadListener, final PluginRunningListener
			                                                 runningListener) {
		// -1：初始状态
		// 0：成功
		// 1：失败
		// 2: 取消下载
		// 3: 取消下载，采用默认下载方式
		final int[] ret = {-1};
		// ret and lock are shared between the waiting thread and the callbacks; each callback
		// writes ret[0] under the lock and then notifies.
		final Object lock = new Object();

		Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom before call", ThreadUtils.getCurThreadName());

		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom start thread", ThreadUtils
						.getCurThreadName());
				// If the run is cancelled before the listener starts, the result is set to 2
				// (cancelled) without calling onDownload.
				if (runningListener.isCancelled()) {
					Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom cancel thread", ThreadUtils
							.getCurThreadName());
					synchronized (lock) {
						ret[0] = 2;
						lock.notify();
					}
					return;
				}

				downloadListener.onDownload(file, url, size, new ILiveCloudPlugin.PluginDownloadCallback() {
					@Override
					public boolean isCancelled() {
						return runningListener.isCancelled();
					}

					@Override
					public void onProgress(int progress) {
						Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom onProgress=%d", ThreadUtils
								.getCurThreadName(), progress);
						// Progress is clamped to 0..100 and then scaled into 0..95: 50 becomes
						// 50*95/100 = 47, and 150 is clamped to 100 and becomes 95.
						if (progress < 0) {
							progress = 0;
						} else if (progress > 100) {
							progress = 100;
						}
						runningListener.onProgress(progress * PROGRESS_DOWNLOAD_MAX / 100);
						// This notify leaves ret at -1. It only wakes the waiter so it can check
						// cancellation again; the loop then waits once more.
						synchronized (lock) {
							lock.notify();
						}
					}

					@Override
					public void onCancel(boolean byUser) {
						Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom cancel", ThreadUtils
								.getCurThreadName());
						synchronized (lock) {
							// byUser true gives 3, which makes the caller fall back to the
							// built-in download; false gives 2, a plain cancel.
							ret[0] = byUser ? 3 : 2;
							lock.notify();
						}
					}

					@Override
					public void onSuccess() {
						Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom success", ThreadUtils
								.getCurThreadName());
						synchronized (lock) {
							ret[0] = 0;
							lock.notify();
						}
					}

					@Override
					public void onFailed() {
						Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom failed", ThreadUtils
								.getCurThreadName());
						synchronized (lock) {
							ret[0] = 1;
							lock.notify();
						}
					}
				});
			}
		}).start();

		Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom after call", ThreadUtils.getCurThreadName());
		synchronized (lock) {
			// The loop re-checks after every wake-up and ends once a result is set or the run is
			// cancelled. An InterruptedException is printed and the loop goes on.
			while (ret[0] == -1 && !runningListener.isCancelled()) {
				Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom before wait", ThreadUtils
						.getCurThreadName());
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom after wait", ThreadUtils
						.getCurThreadName());
			}
		}

		Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom end ret=" + ret[0], ThreadUtils
				.getCurThreadName());
		// The fallback reuses the same file and URL, so on this path the result comes from the
		// built-in download.
		if (ret[0] == 3) { // 取消了，进行默认下载位置下载
			Logger.d("LiveCloudPlugin", "(%s) plugin downloadPluginZipByCustom cancel, download by system", ThreadUtils
					.getCurThreadName());
			ret[0] = downloadPluginZip(file, url, retryCount, runningListener) ? 0 : 1;
		}

		// Only 0 counts as success. Results 1 and 2, and -1 left when the wait ended on
		// cancellation, all return false.
		return ret[0] == 0;
	}

	/**
	 * 计算插件zip包下载进度
	 *
	 * @param showSize 文件总大小，单位：<b>Byte</b>
	 * @param len 已下载的数据大小，单位：<b>Byte</b>
	 * @return 百分比整数 0-95，异常返回1
	 */
	private static int calcDownloadProcess(long showSize, long len) {
		// An unknown or zero total gives 1 rather than dividing by zero.
		if (showSize <= 0) {
			return 1;
		} else {
			// Multiplying before dividing keeps integer precision, and the long arithmetic keeps
			// large byte counts from overflowing.
			return (int) ((len * PROGRESS_DOWNLOAD_MAX) / showSize);
		}
	}

	/**
	 * 关闭输入流
	 */
	private static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// do nothing
			}
		}
	}

	/**
	 * 关闭写入文件流
	 */
	private static void close(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				// do nothing
			}
		}
	}

	/**
	 * 检查文件的MD5是否和描述文件中的一致
	 *
	 * @param file 文件路径
	 * @param md5 md5描述
	 * @return boolean
	 */
	static boolean checkFileMd5Same(String file, String md5) {
		// Gives false when the hash cannot be computed or the value differs, including any
		// exception on the way; the comparison ignores case.
		boolean bRet = false;
		try {
			String fileMd5 = MD5.encryptMD5(new File(file));
			bRet = md5.equalsIgnoreCase(fileMd5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 删除目录及其中的内容
	 *
	 * @param delStr 路径
	 */
	static boolean deleteDir(String delStr) {
		boolean bRet = false;
		try {
			File directory = new File(delStr);
			// Returns true when the path does not exist. It returns false for a regular file or
			// when the recursive delete fails.
			if (directory.exists()) {
				if (directory.isDirectory()) {
					bRet = deleteRecursive(directory);
				}
			} else {
				bRet = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 递归删除文件或目录
	 *
	 * @param f 文件路径
	 * @return boolean
	 */
	private static boolean deleteRecursive(File f) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File subFile : files) {
					// The results for child entries are ignored; only the final delete of the top
					// directory decides the outcome, and that fails if any child is left.
					deleteRecursive(subFile);
				}
			}
		}
		return f.delete();
	}

	/**
	 * 删除文件
	 *
	 * @param file 文件路径
	 * @return boolean
	 */
	static boolean deleteFile(File file) {
		// A missing file counts as deleted. A directory gives false and is left untouched.
		if (!file.exists()) {
			return true;
		}
		if (file.isFile()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * 解压缩全部文件，并将解压出的文件相对路径加入文件列表
	 *
	 * @param listener 运行状态监听
	 * @param zipFileString 压缩文件包
	 * @param outPathString 解压缩路径
	 * @param files 解压出的文件列表
	 * @return boolean，成功为true，失败为false
	 */
	static boolean unzipPluginFile(PluginRunningListener listener, String zipFileString, String outPathString,
	                               List<String> files) {
		// count starts at 95 and goes up by one per extracted file, capped at 99, so 100 stays
		// free for the caller.
		int count = PROGRESS_DOWNLOAD_MAX;
		listener.onProgress(PROGRESS_DOWNLOAD_MAX);

		File newFile = new File(zipFileString);
		File f = new File(outPathString);
		if (!f.exists()) {
			f.mkdirs();
		}

		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		ZipEntry ze;
		FileInputStream fileStream = null;
		ZipInputStream zipStream = null;
		OutputStream out = null;
		File tmpFile = null;
		try {
			fileStream = new FileInputStream(newFile);
			zipStream = new ZipInputStream(fileStream);
			ze = zipStream.getNextEntry();
			while (ze != null) {
				String name = ze.getName();
				// 跳过含有上级目录的条目
				if (name != null && name.contains("../")) {
					ze = zipStream.getNextEntry();
					continue;
				}

				if (ze.isDirectory()) {
					// outPathString is joined directly to entry names, so it must end with a
					// separator, as the getPluginDir paths do.
					File subDir = new File(outPathString + ze.getName());
					if (!subDir.exists()) {
						Logger.d("LiveCloudPlugin", "unzip dir name is " + outPathString + ze.getName());
						subDir.mkdirs();
					}
					ze = zipStream.getNextEntry();
					continue;
				}

				// Each entry is written to a .tmp file and then renamed, so a half-written file
				// never appears under its final name.
				tmpFile = new File(outPathString + ze.getName() + ".tmp");
				if (tmpFile.getParentFile() != null && !tmpFile.getParentFile().exists()) {
					tmpFile.getParentFile().mkdirs();
				}
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				out = new FileOutputStream(tmpFile.getAbsolutePath());
				Logger.d("LiveCloudPlugin", "unzip file name is " + outPathString + ze.getName());

				while ((len = zipStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
				out.close();
				out = null;

				zipStream.closeEntry();

				File realFile = new File(outPathString + ze.getName());
				// Any existing target is deleted first so the renamed temp file can take its
				// place; if the rename fails, the whole extraction fails.
				if (realFile.exists()) {
					realFile.delete();
				}

				if (!tmpFile.renameTo(realFile)) {
					throw new IOException("rename failed");
				}
				// Records the path relative to the output directory, e.g. output "/x/player/" and
				// file "/x/player/lib/a.so" give "lib/a.so".
				files.add(realFile.getAbsolutePath().substring(outPathString.length()));

				// Each file bumps progress by one: the first file reports 96, and the fifth and
				// later files report 99.
				listener.onProgress(++count < 100 ? count : 99);
				ze = zipStream.getNextEntry();
			}
		} catch (Exception e) {
			// On failure, files already extracted stay on disk and remain in the files list.
			Logger.e("LiveCloudPlugin", "Unzip player plugin file, " + e.getMessage());
			return false;
		} finally {
			close(fileStream);
			close(zipStream);
			close(out);
		}
		return true;
	}

	/**
	 * 校验zip包文件列表是否相同
	 *
	 * @param zipFiles 已解压的文件列表
	 * @param curFiles 当前zip包文件列表
	 * @return boolean
	 */
	static boolean checkZipFilesSame(List<String> zipFiles, List<String> curFiles) {
		// Two null lists match, and exactly one null list does not.
		if (zipFiles == null && curFiles == null) {
			return true;
		} else if (zipFiles == null || curFiles == null) {
			return false;
		}

		// Checks only that every entry of curFiles appears in zipFiles, so extra entries in
		// zipFiles still pass. For example, ["a","b","c"] against ["a","b"] gives true.
		for (String file : curFiles) {
			if (zipFiles.indexOf(file) < 0) {
				return false;
			}
		}

		return true;
	}
}
