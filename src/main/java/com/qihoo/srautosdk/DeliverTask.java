/*
 * Runnable that FetchThread posts to the caller's handler, so Callback2.onResult runs on that
 * handler's thread; a Throwable from the callback is printed and swallowed.
 */
package com.qihoo.srautosdk;

import java.util.List;

final class DeliverTask implements Runnable {
    private FetchThread fetchThread;
    private List places;
    private String profile;

    DeliverTask(FetchThread fetchThread, List places, String profile) {
        this.fetchThread = fetchThread;
        this.places = places;
        this.profile = profile;
    }


    @Override
    public final void run() {
        try {
            this.fetchThread.callback.onResult(this.places, this.profile);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
