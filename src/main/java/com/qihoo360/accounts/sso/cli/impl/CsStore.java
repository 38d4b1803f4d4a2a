/*
 * Stores a list of service package names as a JSON array in a file under the service file path,
 * and reads it back into a caller-supplied map keyed by package name. Loading first moves a legacy
 * file to the current file name, then parses it. IO and JSON errors are swallowed, so the map may
 * be left partly filled. Saving derives each entry's id from the package name and overwrites the
 * whole file.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;

import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsStore {
	
	/**
	 * 从本地磁盘加载已保存的黑名单
	 * 
	 * @param context
	 * @param blackList
	 *            存放加载结果的黑名单
	 */
	public static final void loadBlackList(Context context,
			Map<String, SSOServerInfo> blackList) {
		File localfile = new File(ServiceFileUtils.getPath(context)
				+ "/qihoo360_accounts_cs_auth.dat");
		File cachefile = new File(ServiceFileUtils.getPath(context)
				+ "/E5236AA052F398D139F7A9BFE4457259.dat");
		// 如果历史缓存文件存在，并且当前cache不存在，则改名
		try {
			// The legacy file is renamed only if the current file is absent. It is then deleted in
			// any case, so when both files exist the legacy content is discarded.
			if (localfile.exists() && !cachefile.exists()) {
				localfile.renameTo(cachefile);
			}
			localfile.delete();
		} catch (Exception e) {
		}
		if (!cachefile.exists()) {
			return;
		}
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(cachefile);
			byte[] buffer = new byte[fin.available()];
			fin.read(buffer);
			fin.close();
			// Decoded with the platform default charset, the same charset `getBytes()` uses when
			// saving.
			String s = new String(buffer);
			JSONArray jsonArr = new JSONArray(s);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.optJSONObject(i);
				SSOServerInfo info = SSOServerInfo.fromJsonObject(obj);
				// Entries are added or replaced, never cleared. A duplicate package name keeps the
				// last entry read.
				blackList.put(info.packageName, info);
			}
		} catch (IOException e) {
			// ignore.
		} catch (JSONException e) {
			// ignore.
		}
	}
	
	/**
	 * 保存黑名单到本地磁盘
	 * 
	 * @param context
	 * @param list
	 *            待保存的黑名单
	 * 
	 */
	public static final void saveBlackList(
			Context context,
			ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> list) {
		// A `null` list leaves the existing file untouched, while an empty list writes `[]`.
		if (list == null) {
			return;
		}
		List<SSOServerInfo> infos = new ArrayList<SSOServerInfo>();
		for (int i = 0; i < list.size(); i++) {
			RegisteredServicesCache.ServiceInfo<QihooServiceDescription> serviceInfo = list.get(i);
			SSOServerInfo ssoinfo = new SSOServerInfo();
			ssoinfo.packageName = serviceInfo.type.packageName;
			// `String.hashCode` is deterministic, so a given package always gets the same id.
			ssoinfo.id = serviceInfo.type.packageName.hashCode();
			infos.add(ssoinfo);
		}
		JSONArray jsonArr = new JSONArray();
		for (SSOServerInfo info : infos) {
			jsonArr.put(info.toJsonObject());
		}
		FileOutputStream fos = null;
		File file = new File(ServiceFileUtils.getPath(context)
				+ "/E5236AA052F398D139F7A9BFE4457259.dat");
		try {
			// Opening the stream truncates the old file. `closeSilently` in `finally` releases it
			// even when the write fails.
			fos = new FileOutputStream(file);
			fos.write(jsonArr.toString().getBytes());
			fos.flush();
		} catch (IOException e) {
			// ignore.
		} finally {
			IoStreamUtils.closeSilently(fos);
		}
	}

}
