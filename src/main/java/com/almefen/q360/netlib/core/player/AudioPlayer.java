/*
 * Streams 16 kHz mono 16-bit PCM into an AudioTrack in streaming mode. start() builds the track, a
 * HandlerThread and a Handler on it; setSource() puts the track into the playing state, feed()
 * writes samples only while playing, prepare() posts a stop-and-flush onto the play thread, and
 * pause() releases all three. resume, reset, stop, release and setPosition do nothing, and
 * duration and position report 0.
 */
package com.almefen.q360.netlib.core.player;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.almefen.q360.netlib.toolbox.LogPrinter;

public class AudioPlayer extends AudioPlayerBase {

    private AudioTrack audioTrack;
    private HandlerThread playThread;
    private Handler playHandler;

    private AudioTrack createAudioTrack() {
        // Buffer size is the platform minimum for this rate, channel mask and encoding, so little
        // audio is queued ahead.
        int bufferSize = AudioTrack.getMinBufferSize(16000, 4, 2);
        AudioTrack audioTrack;
        // Below API 23 the legacy constructor is used; from API 23 the Builder, with the music
        // stream type supplied as legacy attributes. The Builder passes 4 and 2 where the legacy
        // path names CHANNEL_OUT_MONO and ENCODING_PCM_16BIT, so both paths request the same
        // format.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STREAM);
        } else {
            audioTrack = new AudioTrack.Builder().setTransferMode(AudioTrack.MODE_STREAM)
                    .setAudioFormat(new AudioFormat.Builder().
                            setSampleRate(16000).setChannelMask(4).setEncoding(2).build())
                    .setAudioAttributes(
                            new AudioAttributes.Builder().
                                    setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                    .setBufferSizeInBytes(bufferSize).build();
        }

        return audioTrack;
    }

    /**
     * Synchronized with stopRunnable so the track cannot be released while the play thread is
     * stopping it. The track is stopped and freed first, then the thread quits, then pending
     * messages are dropped; a later start() rebuilds all three.
     */
    private synchronized void releaseResources() {
        if(audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        if(playThread != null) {
            playThread.quit();
            playThread = null;
        }

        if(playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
            playHandler = null;
        }
    }

    @Override
    public void start() {
        LogPrinter.d("AudioPlayer", "create----------");
        if(audioTrack == null) {
            audioTrack = createAudioTrack();
        }
        if(playThread == null) {
            playThread = new HandlerThread("PlayHandler");
            playThread.start();
        }

        if(playHandler == null) {
            // Writes a posted byte array, with its length in arg1, on the play thread, but only
            // while the track is playing.
            playHandler = new Handler(playThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    byte[] data = (byte[]) msg.obj;
                    int length = msg.arg1;
                    if(isPlaying()) {
                        audioTrack.write(data, 0, length);
                    }
                }
            };
        }
    }

    @Override
    public void setSource(String url) {
        LogPrinter.d("AudioPlayer", "prepare----------");
        if(audioTrack == null) {
            return;
        }
        audioTrack.play();
    }

    @Override
    public void prepare() {
        LogPrinter.d("AudioPlayer", "stop----------hashcode:"
                + (audioTrack == null ? 0 : audioTrack.hashCode()));
        // Posted only while playing; the runnable checks again because pause() may release the
        // track before it runs.
        if(isPlaying()) {
            playHandler.post(stopRunnable);
        }
    }

    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (AudioPlayer.this) {
                if(isPlaying()) {
                    // flush discards data written but not yet played, so the next play starts
                    // without stale audio.
                    audioTrack.stop();
                    audioTrack.flush();
                }
            }
        }
    };

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
        // Frees track, thread and handler; start() must run again before the player can make
        // sound.
        LogPrinter.d("AudioPlayer", "release----------");
        releaseResources();
    }

    @Override
    public void reset() {
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isPlaying() {
        // False when there is no track, as after pause().
        return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void setPosition(int timeMs) {

    }

    @Override
    public void feed(byte[] data, int length) {
        if(isPlaying()) {
            audioTrack.write(data, 0, length);
        }
    }
}
