/*
 * Reads unsigned 16-bit little-endian values from byte arrays. Instances compare and hash by their
 * value field.
 */
package com.qihoo.antivirus.update.zip;

import java.io.Serializable;

public final class ZipShort implements Serializable, Cloneable {
	private int value;

	public static int bytesToShort(byte[] paramArrayOfByte) {
		return bytesToShort(paramArrayOfByte, 0);
	}

	/**
	 * For example, bytes 0x34 0x12 at offset give 0x1234, which is 4660. The result always lies
	 * between 0 and 65535.
	 */
	public static int bytesToShort(byte[] buffer, int offset) {
		int v1 = (buffer[(offset + 1)] << 8) & 0xFF00;
		int v2 = buffer[offset] & 0xFF;
		return v1 + v2;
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
				&& ((paramObject instanceof ZipShort))
				&& (this.value == ((ZipShort) paramObject).value)) {
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.value;
	}

	@Override
	public final String toString() {
		return "ZipShort value: " + this.value;
	}
}
