/*
 * RandomAccessFile that serves single-byte read() calls from a 512-byte buffer filled by bulk
 * reads, and reports a file pointer that allows for bytes still unread in that buffer. position
 * counts how far the underlying file has actually been read.
 */
package com.norbelix.mobile.lbs.report.support;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class CountingRandomAccessFile extends RandomAccessFile {
    private byte[] buffer;
    private int bufferLimit = 0;
    private int bufferPos = 0;
    private final int bufferSize;
    private long position = 0L;

    private CountingRandomAccessFile(String name, String mode, byte unused) throws IOException {
        super(name, mode);
        this.bufferLimit = 0;
        this.bufferPos = 0;
        // Counting starts from the underlying pointer, which is 0 for a freshly opened file.
        this.position = super.getFilePointer();
        this.bufferSize = 512;
        this.buffer = new byte[512];
    }

    public CountingRandomAccessFile(String name, String mode) throws IOException {
        this(name, mode, (byte) 0);
    }

    // Logical position: bytes read from the file minus those still waiting in the buffer.
    @Override
    public final long getFilePointer() throws IOException {
        return this.position - (long) this.bufferLimit + (long) this.bufferPos;
    }

    @Override
    public final int read() throws IOException {
        // Example: the first refill reads 512 bytes and three are consumed, so getFilePointer
        // gives 512 - 512 + 3 = 3.
        if (this.bufferPos >= this.bufferLimit) {
            // A short read near the end of the file lowers bufferLimit. A read of 0 bytes is
            // treated as end of stream by the check below.
            int read = super.read(this.buffer, 0, this.bufferSize);
            if (read >= 0) {
                this.position += read;
                this.bufferLimit = read;
                this.bufferPos = 0;
            }

            if (read < 0) {
                return -1;
            }
        }

        if (this.bufferLimit == 0) {
            return -1;
        } else {
            // The mask turns the signed byte into the 0..255 range, so -1 stays reserved for end
            // of stream.
            return this.buffer[this.bufferPos++] & 0xFF;
        }
    }
}
