/*
 * Streams bundled .irf resources to a caller in chunks through one static stream shared across
 * calls. The first call for an allowed name opens the resource. Each later call fills the buffer
 * from it. Reaching the end closes the stream and resets the count, so that the next call can open
 * a new resource.
 */
package com.norbelix.mobile.lbs.navires;

import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class NaviResLoader {
	/**
	 * While this is open, Load ignores its resName argument, so one resource must be read to the
	 * end before another can start.
	 */
	private static InputStream resStream = null;
	private static long bytesRead;

	private static HashMap<String, String> resourceNames = new HashMap<String, String>() {

		private static final long serialVersionUID = 1L;

		{
			put("xiaoyan.irf", "xiaoyan.irf");
			put("xiaofeng.irf", "xiaofeng.irf");
			put("xiaomei.irf", "xiaomei.irf");
		}
	};

	public static int Load(String resName, int offset, int readSize, byte[] readBuf) {
		try {
			// The offset is used only to decide when to log the start.
			if (QHAppFactory.debug && offset == 0) {
				Log.d("QHNavi", "========== BEGIN load tts from package:" + resName + "------>");
			}
			if (resStream == null) {
				if (resName.contains(".irf") == false) {
					resName = resName + ".irf";
				}
				// Only the names in resourceNames are opened and any other name returns 0 at once.
				// A name whose resource turns out to be missing is removed from the map, so later
				// calls return 0 without looking it up again.
				if (resourceNames.containsKey(resName) == false) {
					return 0;
				}
				// A name without a leading slash is resolved relative to this class's package.
				resStream = NaviResLoader.class.getResourceAsStream(resName);
				if (resStream == null) {
					resourceNames.remove(resName);
				}
			}
			if (resStream != null) {
				 int bytesReaded = resStream.read(readBuf, 0, readSize);
				 if (bytesReaded == -1) {
					 if (QHAppFactory.debug) {
					 Log.d("QHNavi", "========== END load tts from package:" + resName + ",size:" + bytesRead);
					 }
					 resStream.close();
					 resStream = null;
					 bytesRead = 0;
				 } else {
					bytesRead += bytesReaded;
				 }
				 return bytesReaded;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (resStream != null) {
				try {
					resStream.close();
					resStream = null;
					bytesRead = 0;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return 0;
	}
}
