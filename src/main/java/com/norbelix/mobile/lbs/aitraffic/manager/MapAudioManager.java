/*
 * Wraps the system AudioManager to route audio between speaker and Bluetooth, change music-stream
 * volume, and request or abandon audio focus. create must run first, because every other method
 * uses mAudioManager and the maxVolume and oldVolume captured there. oldVolume is the remembered
 * level used by restoreVolume and the low-volume checks. Each volume step calls onVolumeChanged,
 * which notifies OnVolumeChangeListener observers registered through ObserverManager. Routing
 * changes run on new threads that lock the instance and record their outcome in lastfunccall.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.norbelix.mobile.lbs.manager.ObserverManager;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.Map;

public class MapAudioManager extends ObserverManager {

    public interface OnVolumeChangeListener {
        void onVolumeChanged(boolean raised);
    }

    // 语音输出方式
    public static enum VoiceSelect {
        PHONEVOICE, BLUETOOTHVOICE, MUTEVOICE, MAXVOICE
    }

    final String TAG = "MapAudioManager";
    private int maxVolume;
    private int oldVolume;
    private boolean hasJustVolume;
    private VoiceSelect mVoiceSelect;
    /**
     * Stays -1 until a routing thread finishes without an exception. It is then 1 after
     * changeToSpeaker and 2 after changeToHeadset. The field is volatile so callers on other
     * threads see the latest write.
     */
    private volatile int lastfunccall = -1;
    int lastbluetoothMode = -1;

    private volatile AudioManager mAudioManager;

    private static volatile MapAudioManager instance;

    public static MapAudioManager getInstance() {
        if(instance == null) {
            instance = new MapAudioManager();
        }
        return instance;
    }

    public MapAudioManager(){

    }

    public void create(final Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Starts as BLUETOOTHVOICE and changes only through setVoiceSelect.
        mVoiceSelect = VoiceSelect.BLUETOOTHVOICE;
    }

    public void release(){
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public VoiceSelect getCuVoiceSelect() {
        return mVoiceSelect;
    }

    public void setVoiceSelect(VoiceSelect voiceSelect) {
        this.mVoiceSelect = voiceSelect;
    }

    // 将播放音乐切换到扬声器
    public void changeToSpeaker(final int mode) {
        // The call returns before the routing is applied. The worker thread takes the instance
        // lock, so it runs one at a time with changeToHeadset, and any exception is swallowed
        // without updating lastfunccall.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MapAudioManager.this) {
                try {
                    // 修改AudioManager的参数，切换音频资源到扬声器
                    mAudioManager.setMode(mode);
                    mAudioManager.setBluetoothScoOn(false);
                    mAudioManager.setBluetoothA2dpOn(false);

                    // The speakerphone is switched on only after both SCO and A2DP have been
                    // turned off.
                    mAudioManager.setSpeakerphoneOn(true);
                    lastfunccall = 1;
                } catch(Exception e) {
                }
                }

            }
        });
        t.start();
    }

    // 将播放音乐切换到蓝牙播放音乐
    public void changeToHeadset(final int mode) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MapAudioManager.this) {
                try {
                    // Unlike the speaker path, this path leaves the SCO setting as it is.
                    mAudioManager.setMode(mode);
                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioManager.setBluetoothA2dpOn(true);
                    // The instance lock is already held here, and Java locks are re-entrant, so
                    // this inner block simply re-acquires it.
                    synchronized (MapAudioManager.this) {
                        lastfunccall = 2;
                    }

                } catch(Exception e) {
                }
                }
            }
        });
        t.start();

    }

    public boolean isSilent() {
        // Any ringer mode other than normal, such as silent or vibrate, counts as silent.
        return mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public void adjust2MaxVolume() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }

    public void adjust2DefaultBluetoothVolume() {
        IOUtils.log("bluetoothSound", " maxVolume ==  "+maxVolume);
        // Both branches give maxVolume, so the stream is set to full volume with no UI or sound
        // flags.
        int volume =maxVolume >= 10 ? maxVolume :  maxVolume ;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public void restoreVolume() {
        // oldVolume is the level read at create, or after the last raise, or before the last
        // lower.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
    }

    public void silent() {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void notSilent() {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    // 声音是否是小音量
    public boolean isVolumeLow() {
        // The threshold is 20% of the maximum, truncated. With a maximum of 15 the threshold is 3,
        // so an oldVolume of 3 returns true and 4 returns false.
        int current = (int) (maxVolume * 0.2f);
        if (oldVolume <= current) {
            return true;
        } else {
            return false;
        }
    }

    // 音量条是否是小音量
    public boolean isBarVolumeLow() {
        // With a maximum of 15, 10% is 1.5, which truncates to 1. Only an oldVolume of 0 or 1
        // counts as low.
        int current = (int) (maxVolume * 0.1f);
        if (oldVolume <= current) {
            return true;
        } else {
            return false;
        }
    }

    // 调大音量
    public void raiseVolume() {
        try {
            // The flag is set before the adjustment and stays true until a caller clears it with
            // setHasJustVolume(false).
            setHasJustVolume(true);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                    | AudioManager.FLAG_PLAY_SOUND);
            // The level is read after the raise, so oldVolume holds the new level.
            oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }
        // Listeners are notified even when the adjustment threw an exception.
        onVolumeChanged(true);
    }

    public void raiseVolumeVibrate() {
        try{
        setHasJustVolume(true);
        // No sound is played for this raise. FLAG_SHOW_UI is not set either, so no volume UI is
        // shown.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        IOUtils.log("bluetoothstatus", "mode:" + getMode() + "  ScoON:"
                + mAudioManager.isBluetoothScoOn() + "  A2dpON: "
                + mAudioManager.isBluetoothA2dpOn() + "  call:"
                + mAudioManager.isBluetoothScoAvailableOffCall() + "   phone:" + mAudioManager.isSpeakerphoneOn());
        }catch (Exception e){}
        onVolumeChanged(true);
    }

    // 调小音量
    public void lowerVolume() {
        try {
            setHasJustVolume(true);
            // The level is read before the lowering, so oldVolume keeps the previous level. For
            // example, at 8 the stream drops to 7 while oldVolume stays 8, and restoreVolume then
            // goes back to 8.
            oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                    | AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
        }
        onVolumeChanged(false);
    }

    public void lowerVolumeVibrate() {
        try {
            setHasJustVolume(true);
            oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
        }
        onVolumeChanged(false);
    }
    private void onVolumeChanged(boolean raised) {
        // Only values that implement OnVolumeChangeListener are called. Every other entry under
        // this key is skipped.
        Map<?, ?> obs = (Map<?, ?>) mAttachedObservers.get(OnVolumeChangeListener.class.getName());
        if (obs == null || obs.size() == 0) return;
        for (Map.Entry<?, ?> entry : obs.entrySet()) {
            if (OnVolumeChangeListener.class.isInstance(entry.getValue())) {
                OnVolumeChangeListener listener = (OnVolumeChangeListener) entry.getValue();
                if(listener != null) {
                    listener.onVolumeChanged(raised);
                }
            }
        }
    }

    // 获取音频焦点
    public boolean requestAudioFocus(final AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) {
        // If an exception occurs, result stays 0, which is not AUDIOFOCUS_REQUEST_GRANTED, so the
        // method returns false.
        int result = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later, the stream type is carried as a legacy stream type inside
                // AudioAttributes of an AudioFocusRequest. Older versions pass it directly to
                // requestAudioFocus.
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(durationHint)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setLegacyStreamType(streamType)
                                .build())
                        .setOnAudioFocusChangeListener(listener)
                        .build();
                result = mAudioManager.requestAudioFocus(focusRequest);
            } else {
                result = mAudioManager.requestAudioFocus(listener, streamType, durationHint);
            }
        } catch (Exception e) {
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    // 归还音频焦点
    public void abandonAudioFocus(final AudioManager.OnAudioFocusChangeListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A new request is built here from AUDIOFOCUS_GAIN and the listener, rather than
                // from the durationHint and attributes used when focus was requested.
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(listener)
                        .build();
                mAudioManager.abandonAudioFocusRequest(focusRequest);
            } else {
                mAudioManager.abandonAudioFocus(listener);
            }
        } catch (Exception e) {
        }
    }

    public boolean hasJustVolume() {
        return hasJustVolume;
    }

    public void setHasJustVolume(boolean justVolume) {
        this.hasJustVolume = justVolume;
    }

    public int getMode() {
        return mAudioManager.getMode();
    }

    /**
     * This value is only stored and returned here, and starts at -1.
     */
    public void setLastBluetoothMode(int lastbluetoothMode) {
        this.lastbluetoothMode = lastbluetoothMode;
    }

    public int getLastBluetoothMode() {
        return this.lastbluetoothMode;
    }

    public int getLastfunccall() {
        return lastfunccall;
    }

}
