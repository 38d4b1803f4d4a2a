/*
 * Opens a ZIP archive read-only and locates its central directory. It searches backwards from the
 * end for EOCD_SIG, reads the 4-byte value 16 bytes into that record and seeks there. The
 * constructor leaves the file pointer just after the first CFH_SIG, and the entries enumeration
 * starts from that pointer. Nothing may move the pointer before entries are read.
 */
package com.qihoo.antivirus.update.zip;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class ZipFile2 {
	private static final byte[] EOCD_SIG = ZipLong.longToBytes(101010256L);
	static final long CFH_SIG = ZipLong.bytesToLong(ZipLong.CFH_SIG.getBytes());

	final byte[] signatureBuffer = new byte[4];
	final byte[] cfhBuffer = new byte[42];
	final byte[] shortBuffer = new byte[2];
	final ZipEntryEnumeration entries = new ZipEntryEnumeration(this);
	final RandomAccessFile archive;

	public ZipFile2(String paramString) throws IOException {
		this.archive = new RandomAccessFile(paramString, "r");
		// Scans from 22 bytes before the end back to 65557 bytes before it, or to the start of a
		// shorter file. A file under 22 bytes fails at once.
		if (!positionAtSignature(22L, 65557L, EOCD_SIG))
			throw new IOException("archive is not a ZIP archive");
		skipFully(16);
		this.archive.readFully(this.signatureBuffer);
		this.archive.seek(ZipLong.bytesToLong(this.signatureBuffer));
		this.archive.readFully(this.signatureBuffer);
		// If no central header is found there, the file is rejected only when it starts with
		// LFH_SIG; otherwise construction still succeeds.
		if (ZipLong.bytesToLong(this.signatureBuffer) != CFH_SIG) {
			this.archive.seek(0L);
			this.archive.readFully(this.signatureBuffer);
			if (Arrays.equals(this.signatureBuffer, ZipLong.LFH_SIG.getBytes())) {
				throw new IOException(paramString + ": central directory is empty.");
			}
		}
	}

	final void skipFully(int paramInt) throws IOException {
		int j;
		// skipBytes may skip fewer bytes than asked, so this loops; a step with no progress means
		// end of file.
		for (int i = 0; i < paramInt; i += j) {
			j = this.archive.skipBytes(paramInt - i);
			if (j <= 0) {
				throw new EOFException();
			}
		}
	}

	// Scans backwards from the end of the file for the signature and leaves the file pointer on it.
	private boolean positionAtSignature(long paramLong1, long paramLong2, byte[] paramArrayOfByte) throws IOException {
		boolean result = false;
		long offset = this.archive.length() - paramLong1;
		long node = Math.max(0L, this.archive.length() - paramLong2);
		if (offset >= 0L) {
			for (; offset >= node; --offset) {
				this.archive.seek(offset);
				int b = this.archive.read();
				if (b == -1) {
					break;
				}
				if ((b == paramArrayOfByte[0]) && (this.archive.read() == paramArrayOfByte[1])
						&& (this.archive.read() == paramArrayOfByte[2])
						&& (this.archive.read() == paramArrayOfByte[3])) {
					result = true;
					break;
				}
			}
		}
		if (result) {
			this.archive.seek(offset);
		}
		return result;
	}
}
