/*
 * Converts between 4-byte little-endian arrays and unsigned 32-bit values held in a long. It also
 * wraps two such values as header signature constants that compare by value.
 */
package com.qihoo.antivirus.update.zip;

import java.io.Serializable;

public final class ZipLong implements Serializable, Cloneable {
	public static final ZipLong CFH_SIG = new ZipLong(33639248L);
	public static final ZipLong LFH_SIG = new ZipLong(67324752L);
	private final long value;

	static {
		new ZipLong(134695760L);
		new ZipLong(4294967295L);
		new ZipLong(808471376L);
		new ZipLong(134630224L);
	}

	private ZipLong(long value) {
		this.value = value;
	}

	public static long bytesToLong(byte[] paramArrayOfByte) {
		return bytesToLong(paramArrayOfByte, 0);
	}

	/**
	 * For example, bytes 01 02 03 04 give 0x04030201. The masks undo sign extension, so a byte
	 * 0xFF counts as 255, not as a negative.
	 */
	public static long bytesToLong(byte[] buffer, int offset) {
		long v1 = (buffer[(offset + 3)] << 24) & 0xFF000000L;
		long v2 = (buffer[(offset + 2)] << 16) & 0xFF0000;
		long v3 = (buffer[(offset + 1)] << 8) & 0xFF00;
		long v4 = buffer[offset] & 0xFF;
		return v1 + v2 + v3 + v4;
	}

	/**
	 * Inverse of bytesToLong for the low 32 bits; higher bits are dropped.
	 */
	public static byte[] longToBytes(long value) {
		byte[] result = new byte[4];
		result[0] = ((byte) (int) ((value & 0xFF) >> 0));
		result[1] = ((byte) (int) ((value & 0xFF00) >> 8));
		result[2] = ((byte) (int) ((value & 0xFF0000) >> 16));
		result[3] = ((byte) (int) ((value & 0xFF000000L) >> 24));
		return result;
	}

	public final byte[] getBytes() {
		return longToBytes(this.value);
	}

	@Override
	public final Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final boolean equals(Object paramObject) {
		if ((paramObject != null)
				&& ((paramObject instanceof ZipLong))
				&& (this.value == ((ZipLong) paramObject).value)) {
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Truncates to int, so values above 0x7FFFFFFF hash as negative numbers.
		return (int) this.value;
	}

	@Override
	public final String toString() {
		return "ZipLong value: " + this.value;
	}
}
