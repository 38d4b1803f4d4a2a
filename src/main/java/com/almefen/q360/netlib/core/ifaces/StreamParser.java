/*
 * Parses an entire input stream; close asks an ongoing parse to stop. ResponseStreamParser
 * implements it.
 */
package com.almefen.q360.netlib.core.ifaces;

import java.io.IOException;
import java.io.InputStream;

public interface StreamParser {

    void close();

    void parse(InputStream inputStream) throws IOException;
}
