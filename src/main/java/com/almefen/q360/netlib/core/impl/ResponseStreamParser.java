/*
 * Feeds a response stream into a NativeParser. The header bytes given at construction are written
 * once, then the stream is read in chunks of up to 512 bytes, and each chunk is offered to the
 * native body writer until it is accepted. The native parser is created in the constructor and
 * destroyed when parse ends, so after one parse the handle is 0. close may be called from another
 * thread to end the loops.
 */
package com.almefen.q360.netlib.core.impl;

import com.almefen.q360.netlib.core.ifaces.StreamParser;
import com.almefen.q360.netlib.toolbox.LogPrinter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseStreamParser implements StreamParser {
    private byte[] header;
    /**
     * Volatile so that a close call from another thread is seen by both loops in parse.
     */
    private volatile boolean closed;
    private NativeParser parser;

    public ResponseStreamParser(byte[] header){
            this.header = header;
            this.parser = new NativeParser();
            this.parser.init();

    }

    @Override
    public void close() {
        // Only sets the flag; the loops check it between steps, so a read that is already blocked
        // is not interrupted.
        closed = true;
        LogPrinter.d("RspParserImpl closeParser----");
    }

    @Override
    public void parse(InputStream inputStream) throws IOException {
        // With a null or empty header nothing is read, the native parser is not destroyed, and the
        // stream is left open.
        if (header != null && header.length > 0) {
            DataInputStream input = new DataInputStream(inputStream);
            try {
            byte[] bodyArray = new byte[512];
            // Only a header result of 0 starts body reading; any other result goes straight to
            // cleanup.
            int hState = parser.writeHeader(header, header.length);
            if (hState == 0) {
                while (!closed) {
                    // count can be less than 512, and only that many bytes are passed on; -1 means
                    // end of stream.
                    int count = input.read(bodyArray, 0, bodyArray.length);
                    if (count == -1) {
                        // eof
                        break;
                    }
                    while (!closed) {
                        // The same chunk is retried until the native side accepts it. For example,
                        // results of 0, 0 and then 512 send the chunk three times with 400 ms of
                        // waiting before the next read.
                        int bufState = parser.writeBody(bodyArray, count);
                        LogPrinter.d("RspParserImpl writeBody bufState " + bufState);
                        if (bufState > 0) {
                            break;
                        }

                        //参数无效或native异常，结束接收
                        if (bufState == -2 || bufState == -100) {
                            //关闭parser
                            closed = true;
                            break;
                        }

                        // Any other non-positive result is treated as not ready yet, so this waits
                        // 200 ms before the retry.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // Restores the interrupt status for the caller and ends parsing
                            // instead of retrying.
                            Thread.currentThread().interrupt();
                            closed = true;
                            break;
                        }
                    }
                }

            }
            } finally {
            // Runs on every exit path, including an IOException from read, freeing the native
            // parser and closing both the wrapper and the original stream.
            parser.destroy();

            input.close();
            inputStream.close();
            LogPrinter.d("RspParserImpl release----");
            }
        }
    }
}
