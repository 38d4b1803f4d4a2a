/*
 * Streams a byte range of an entry's owner archive. Each read seeks to this stream's own position
 * while holding a lock on the shared RandomAccessFile, so several streams can read the same file
 * in turn. Once the range is used up, the stream can hand out one extra zero byte if
 * setPendingZero was called.
 */
package com.qihoo.antivirus.update.zip;

import java.io.IOException;
import java.io.InputStream;

final class ZipEntryInputStream extends InputStream {
	private ZipFileEntry zipFile;
	private long position;
	private long remaining;

	private boolean pendingZero = false;

	ZipEntryInputStream(ZipFileEntry file, long position, long length) {
		this.zipFile = file;
		this.remaining = length;
		this.position = position;
	}

	final void setPendingZero() {
		this.pendingZero = true;
	}

	@Override
	public final int read() throws IOException {
		// remaining keeps dropping below zero on repeated end-of-data calls; only its sign matters
		// here.
		if (this.remaining-- <= 0L) {
			if (this.pendingZero) {
				this.pendingZero = false;
				return 0;
			}
			return -1;
		}

		synchronized (this.zipFile.owner.archive) {
			this.zipFile.owner.archive.seek(this.position++);
			return this.zipFile.owner.archive.read();
		}
	}

	@Override
	public final int read(byte[] buffer, int off, int length) throws IOException {
		if (this.remaining <= 0L) {
			if (this.pendingZero) {
				this.pendingZero = false;
				buffer[off] = 0;
				return 1;
			}
			return -1;
		}
		if (length <= 0)
			return 0;
		// For example, with 10 bytes left, a 4096-byte request reads at most 10.
		if (length > this.remaining) {
			length = (int) this.remaining;
		}
		int result;
		synchronized (this.zipFile.owner.archive) {
			this.zipFile.owner.archive.seek(this.position);
			result = this.zipFile.owner.archive.read(buffer, off, length);
		}
		if (result > 0) {
			this.position += result;
			this.remaining -= result;
		}
		return result;
	}
}
