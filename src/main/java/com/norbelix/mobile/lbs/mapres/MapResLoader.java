package com.norbelix.mobile.lbs.mapres;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 地图引擎资源的默认来源：本包下的类资源 bundleName/name.ext（没有 bundleName 时为 name.ext）
 */
public class MapResLoader {

	/**
	 * @return 资源内容，找不到或读取失败时为 null
	 */
	public byte[] load(String name, String ext, String bundleName) {
		String file = name + (ext == null || ext.length() == 0 ? "" : "." + ext);
		if (bundleName != null && bundleName.length() > 0)
			file = bundleName + "/" + file;
		InputStream in = MapResLoader.class.getResourceAsStream(file);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
	}
}
