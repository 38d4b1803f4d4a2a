/*
 * Inflates an entry's bytes. On close it also ends ownInflater to free its native memory, because
 * InflaterInputStream does not end an inflater that was passed in.
 */
package com.qihoo.antivirus.update.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

final class ZipInflaterInputStream extends InflaterInputStream {
	private Inflater ownInflater;

	ZipInflaterInputStream(ZipFileEntry file, InputStream in, Inflater inflater, Inflater ownInflater) {
		super(in, inflater);
		this.ownInflater = ownInflater;
	}

	@Override
	public final void close() throws IOException {
		super.close();
		this.ownInflater.end();
	}
}
