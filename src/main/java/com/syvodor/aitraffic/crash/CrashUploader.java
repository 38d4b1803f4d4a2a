/*
 * Sends recorded crash output to a feedback server. startUpload runs on a new background thread.
 * When crash.txt or any .dmp file is in the crash directory, it zips that directory to Crash.zip
 * in the parent directory and posts it as a multipart request with signed form fields. A zero
 * errno in the JSON reply clears the crash directory and deletes the zip. Any failure is logged
 * and leaves the files in place for a later attempt.
 */
package com.syvodor.aitraffic.crash;

import android.os.Build;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.util.FileUtil;
import com.syvodor.aitraffic.util.HttpUtil;
import com.syvodor.aitraffic.util.Log;
import com.syvodor.aitraffic.util.MD5;
import com.syvodor.aitraffic.util.PHPSerializer;
import com.syvodor.aitraffic.util.PostFile;
import com.syvodor.aitraffic.util.ZipUtil;
import com.norbelix.mobile.lbs.utils.AppDevUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashUploader {

	/**
	 * 打包崩溃日志文件
	 */
	public void createCrashZipFile() throws IOException {
		String path = getCrashZipFilePath();
		// The old archive is removed first, so the new zip holds only the current directory
		// contents.
		FileUtil.deleteFile(path);
		ZipUtil.zip(CrashHandler.DR_CRASHS_DIRECTORY, path);
	}

	/**
	 * 删除日志文件
	 */
	public void deleteCrashFile() {
		FileUtil.cleanDirectory(CrashHandler.DR_CRASHS_DIRECTORY);
		FileUtil.deleteFile(getCrashZipFilePath());
	}

	/**
	 * 获取打包的崩溃日志文件
     */
	public String getCrashZipFilePath() {
		// The zip sits outside the crash directory, so zipping never includes it and
		// cleanDirectory does not remove it. That is why deleteCrashFile deletes it separately.
		return CrashHandler.DR_DIRECTORY +"Crash.zip";
	}

	/**
	 * 检查是否有崩溃日志文件
     */
	public boolean hasCrashFile() {
		// Either the Java crash text or any regular file ending in .dmp counts. listFiles returns
		// null when the directory is missing or unreadable.
		File f = new File(CrashHandler.DR_CRASHS_DIRECTORY+ CrashHandler.CRASH_NAME);
		if(f.exists()) {
			return true;
		}
		f = new File(CrashHandler.DR_CRASHS_DIRECTORY);
		File[] fl = f.listFiles();
		if(fl == null) {
			return false;
		}
		for(File cf:fl) {
			if(cf.isFile() && cf.getName().endsWith(".dmp")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动上传
     */
	public void startUpload(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (hasCrashFile()){
					upload();
				}
			}
		}).start();
	}

	/**
	 * 上传崩溃日志到服务器
     */
	private boolean upload() {
		boolean ok = true;
		int ret1;
		Map<String, String> extra_params = buildUploadParams("", "crash");
		try {
			Map<String, String> params = new HashMap<String, String>();
			Map<String, PostFile> fileMap = new HashMap<String, PostFile>();
			boolean haveFile = false;
			// Checked again because files may be gone by now. Without a file, only the form fields
			// are posted.
			if(hasCrashFile()) {
				createCrashZipFile();
				PostFile file1 = new PostFile();
				file1.fileName = getCrashZipFileName();
				file1.file = new File(getCrashZipFilePath());
				fileMap.put("file1", file1);
				haveFile = true;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL("https://feedback.example/care/upload").openConnection();
			// Both connecting and reading give up after 5 seconds, and the resulting IOException
			// makes the method return false.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			String result = HttpUtil.postMultipartFile(conn, params, extra_params, fileMap);
			JSONObject dict = new JSONObject(result);
			// A reply without errno throws JSONException, which leads to false. A non-zero errno
			// returns false and keeps the files.
			ret1 = dict.getInt("errno");
			if(ret1 != 0) {
				return false;
			}
			// Without a file, success returns here and deletes nothing.
			if(!haveFile) {
				return true;
			}
			deleteCrashFile();
			Log.i("CrashUploader", "crash upload success");
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("CrashUploader", "doUpload", e);
			ok = false;
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("CrashUploader", "doUpload", e);
			ok = false;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("CrashUploader", "doUpload", e);
			ok = false;
		}
		return ok;
	}

	/**
	 * 构建上传参数
	 * @param contact 用户电话
	 * @param issue_text 上传信息
     */
	private Map<String, String> buildUploadParams(String contact, String issue_text) {
		// Null arguments become empty strings, so the map never holds null values.
		contact = (contact == null ? "" : contact);
		issue_text = (issue_text == null ? "" : issue_text);

		String strSysRelease = Build.VERSION.RELEASE;
		String strAppVersion = "";
		strAppVersion = AppDevUtils.getApkVersionName(AtApplication.getApp().getApplicationContext());
		String strModel = Build.MODEL;
		AtApplication.getApp().getUpdateMgr();

		Map<String, String> map = new HashMap<String, String>();
		map.put("content", issue_text);
		map.put("model", strModel);
		map.put("fwver", "");

		// Serialized in PHP format. This exact string is both sent as content and hashed below, so
		// the two must stay identical.
		String strContent = PHPSerializer.serialize(map);

		Map<String, String> extra_params = new HashMap<String, String>();
		extra_params.put("content", strContent);
		extra_params.put("umsg", "");
		extra_params.put("contact", contact);
		extra_params.put("project", "YOUR_PROJECT_ID");
		extra_params.put("tag", "crash");

		// verify is the MD5 of the project constant, then the serialized content, then the salt
		// constant. Any change to the content string changes the hash.
		String strVerify = "YOUR_PROJECT_ID" + strContent + "YOUR_FEEDBACK_SALT";
		extra_params.put("verify", MD5.getStringMd5(strVerify));
		extra_params.put("sys", strSysRelease);
		extra_params.put("ver", strAppVersion);
		return extra_params;
	}

	/**
	 * Must match the file name ending getCrashZipFilePath, since it is sent as the upload's file
	 * name.
	 */
	public  String getCrashZipFileName() {
		return "Crash.zip";
	}
}
