/*
 * Walks the central headers of a ZipFile2 one by one, using that file's RandomAccessFile and
 * scratch buffers. After each entry it reads the next four bytes and stops once they are not
 * CFH_SIG.
 */
package com.qihoo.antivirus.update.zip;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class ZipEntryEnumeration implements Enumeration {
	private ZipFile2 zipFile;
	private boolean hasMore;
	private long nextOffset;
	
	public ZipEntryEnumeration(ZipFile2 file) {
		this.zipFile = file;
		this.hasMore = true;
		this.nextOffset = -1L;
	}

	private ZipFileEntry nextEntry() {
		ZipFileEntry result;
		if (this.hasMore) {
			try {
				// nextOffset is -1 only before the first entry. That entry is read from wherever
				// the ZipFile2 constructor left the pointer, just past the first header signature.
				if (this.nextOffset > 0L) {
					this.zipFile.archive.seek(this.nextOffset);
				}
				result = new ZipFileEntry(this.zipFile);

				// Fills the 42 bytes that follow the signature; all the offsets below count from
				// there.
				this.zipFile.archive.readFully(this.zipFile.cfhBuffer);

				byte[] cfhBuffer = this.zipFile.cfhBuffer;
				result.flags = ZipShort.bytesToShort(this.zipFile.cfhBuffer, 6);
				result.crc = ZipLong.bytesToLong(this.zipFile.cfhBuffer, 16);

				int length = ZipShort.bytesToShort(this.zipFile.cfhBuffer, 24);

				int extraLength = ZipShort.bytesToShort(this.zipFile.cfhBuffer, 26);

				int commentLength = ZipShort.bytesToShort(this.zipFile.cfhBuffer, 28);

				byte[] nameBuffer = new byte[length];
				this.zipFile.archive.readFully(nameBuffer);
				char[] chars = new char[nameBuffer.length];
				// Each byte becomes one char by sign extension, so bytes 0x80 and above turn into
				// chars U+FF80 to U+FFFF.
				for (int i = 0; i < nameBuffer.length; ++i)
					chars[i] = (char) nameBuffer[i];
				result.name = new String(chars);

				result.externalAttributes = ZipLong.bytesToLong(
						this.zipFile.cfhBuffer, 38);

				this.zipFile.skipFully(extraLength);
				this.zipFile.skipFully(commentLength);
				this.nextOffset = this.zipFile.archive.getFilePointer();
				result.parseExtra();
				// Puts the pointer back at the end of this header, whatever parseExtra did with
				// it, before peeking at the next signature.
				this.zipFile.archive.seek(this.nextOffset);
				this.zipFile.archive.readFully(this.zipFile.signatureBuffer);
				this.hasMore = (ZipLong.bytesToLong(this.zipFile.signatureBuffer) == ZipFile2.CFH_SIG);
				this.nextOffset = this.zipFile.archive.getFilePointer();
				return result;
			} catch (Exception e) {
			}
		}
		throw new NoSuchElementException();
	}

	@Override
	public final boolean hasMoreElements() {
		return hasMore;
	}

	@Override
	public final Object nextElement() {
		return nextEntry();
	}
}
