/*
 * Tells whether the process name, read once from /proc/self/cmdline, ends in ":update". The answer
 * is cached in processType, where -1 means unknown, 1 means yes and 0 means no. A failed read
 * gives "", which caches 0.
 */
package com.qihoo.antivirus.update.zip;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ProcessUtil {
	private static int processType = -1;

	public static boolean isUpdateProcess() {
		if (processType == -1) {
			processType = (getProcessName().endsWith(":update") ? 1 : 0);
		}
		return processType != 0;
	}

	private static String getProcessName() {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/proc/self/cmdline");
			byte[] buffer = new byte[4096];
			int length = fis.read(buffer);
			if (length > 0) {
				// trim() also strips the NUL bytes that end the cmdline contents, since NUL counts
				// as whitespace for trim.
				return new String(buffer, 0, length).trim();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
