/*
 * Gives the playback callbacks empty default bodies so a subclass overrides only those it needs,
 * and maps State codes to readable names for logging.
 */
package com.almefen.q360.netlib.core.media;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class PlaybackInfoListener {

    /**
     * These callbacks have package access, so only subclasses in this package can override them.
     */
    void onPlaybackStarted(){
    };


    void onError(String error){
    };

    void onStateChanged(@State int state){
    };


    void onProgress(int progress){


    }



    void onSeek(int seekTo){
    }


    /**
     * Any code outside the five constants keeps "N/A": for example State.COMPLETED (3) gives
     * "COMPLETED", while 7 gives "N/A".
     */
    public static String stateName(@State int state){

        String typeName = "N/A";//未知状态

        switch (state){
            case State.PLAYING:
                typeName = "PLAYING";
                break;//播放
            case State.PAUSED:
                typeName = "PAUSED";
                break;//暂停
            case State.RESET:
                typeName = "RESET";
                break;//重置
            case State.COMPLETED:
                typeName = "COMPLETED";
                break;//完成
            case State.INVALID:
                typeName = "INVALID";
                break;//结束
        }
        return typeName;
    }

    @IntDef({State.PLAYING, State.PAUSED, State.RESET, State.COMPLETED, State.INVALID})
    @Retention(RetentionPolicy.SOURCE)
    @interface State{

        int PLAYING = 0;//播放
        int PAUSED = 1;//暂停
        int RESET = 2;//重置
        int COMPLETED = 3;//完成

        int INVALID = -1;//结束
    }

}
