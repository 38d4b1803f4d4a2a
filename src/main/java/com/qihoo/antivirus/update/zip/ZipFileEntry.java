package com.qihoo.antivirus.update.zip;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Inflater;

/**
 * One entry of a ZipFile2 central directory, as ZipEntryEnumeration fills it from the header's
 * fields at offsets 10, 20 and 42: flags holds the compression method, crc the compressed size and
 * externalAttributes the offset of the entry's local header. parseExtra reads the local header to
 * find where the entry's data starts.
 */
final class ZipFileEntry {
	private static final int METHOD_STORED = 0;
	private static final int METHOD_DEFLATED = 8;
	private static final int LFH_LENGTH = 30;

	final ZipFile2 owner;
	int flags;
	long crc;
	String name;
	long externalAttributes;
	private long dataOffset;

	ZipFileEntry(ZipFile2 owner) {
		this.owner = owner;
	}

	/** Moves the archive's file pointer: it reads the name and extra lengths of the local header. */
	final void parseExtra() throws IOException {
		synchronized (owner.archive) {
			owner.archive.seek(externalAttributes + 26);
			owner.archive.readFully(owner.shortBuffer);
			int nameLength = ZipShort.bytesToShort(owner.shortBuffer);
			owner.archive.readFully(owner.shortBuffer);
			int extraLength = ZipShort.bytesToShort(owner.shortBuffer);
			dataOffset = externalAttributes + LFH_LENGTH + nameLength + extraLength;
		}
	}

	final InputStream getInputStream() throws IOException {
		ZipEntryInputStream raw = new ZipEntryInputStream(this, dataOffset, crc);
		if (flags == METHOD_STORED) {
			return raw;
		}
		if (flags != METHOD_DEFLATED) {
			throw new IOException(name + ": compression method " + flags + " not supported");
		}
		// A raw (nowrap) inflater needs one byte past the data to finish.
		raw.setPendingZero();
		Inflater inflater = new Inflater(true);
		return new ZipInflaterInputStream(this, raw, inflater, inflater);
	}

	/**
	 * Extracts lib/ABI/lib{name}.so for the first of the device's ABIs that the archive (the app's
	 * own package when archivePath is empty) holds, into the app's private "libs" folder, and loads
	 * it. A failure's reason goes into error when it is given.
	 */
	static boolean extractAndLoad(Context context, String name, String archivePath, StringBuffer error) {
		String archive = TextUtils.isEmpty(archivePath) ? context.getApplicationInfo().sourceDir : archivePath;
		String fileName = System.mapLibraryName(name);
		try {
			ZipFile2 zip = new ZipFile2(archive);
			try {
				ZipFileEntry found = null;
				int foundRank = Integer.MAX_VALUE;
				while (zip.entries.hasMoreElements()) {
					ZipFileEntry entry = (ZipFileEntry) zip.entries.nextElement();
					for (int i = 0; i < Build.SUPPORTED_ABIS.length && i < foundRank; i++) {
						if (entry.name.equals("lib/" + Build.SUPPORTED_ABIS[i] + "/" + fileName)) {
							found = entry;
							foundRank = i;
						}
					}
				}
				if (found == null) {
					report(error, fileName + " not in " + archive);
					return false;
				}
				File target = new File(context.getDir("libs", Context.MODE_PRIVATE), fileName);
				InputStream in = found.getInputStream();
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
				System.load(target.getAbsolutePath());
				return true;
			} finally {
				zip.archive.close();
			}
		} catch (Throwable e) {
			report(error, fileName + ": " + e);
			return false;
		}
	}

	private static void report(StringBuffer error, String message) {
		if (error != null) {
			error.append(message);
		}
	}
}
