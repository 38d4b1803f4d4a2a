/*
 * Routes each line from OkHttp's logging interceptor to the library's debug log through
 * LogPrinter.
 */
package com.almefen.q360.netlib.core.net;

import com.almefen.q360.netlib.toolbox.LogPrinter;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        LogPrinter.d(message);
    }
}
