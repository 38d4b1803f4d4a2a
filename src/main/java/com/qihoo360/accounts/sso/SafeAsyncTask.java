package com.qihoo360.accounts.sso;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task whose result is handed to onPostExecute on the main thread. A failure in
 * either step is caught, so it can't take the caller's process down; a failed background step
 * skips onPostExecute.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (Throwable t) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onPostExecute(result);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        });
    }
}
