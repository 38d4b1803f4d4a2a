/*
 * Watches the path given to the constructor and tells QHDevice that the cached data changed,
 * passing the stored Context, when dc_cache_file is moved in; any error while handling an event is
 * logged and swallowed.
 */
package com.norbelix.mobile.lbs.qhdeviceid;

import android.content.Context;
import android.os.FileObserver;
import android.support.annotation.Nullable;

/**
 *  监听缓存
 */

public class CacheFileObserver extends FileObserver {
    private Context context;
    CacheFileObserver(Context context, String file){
        super(file);
        this.context=context;
    }
    @Override
    public void onEvent(int event, @Nullable String path) {
        try {
            Logger2.log("QHFileObserver","onEvent: event: "+event+" path: "+path,null);
            if("dc_cache_file".equals(path))
            {
                // Only MOVED_TO counts, because FileCache.writeFile writes a temp file and renames
                // it into place, so a finished write arrives as a move.
                if (FileObserver.MOVED_TO==event)
                {
                    QHDevice.onCacheFileChanged(context);
                }
            }
        }catch (Throwable throwable){
            Logger2.log("QHFileObserver","onEvent",throwable);
        }
    }
}
