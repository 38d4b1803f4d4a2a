/*
 * Captures and plays 16-bit PCM through Android AudioRecord and AudioTrack, with at most one
 * capture stream and one playback stream at a time, each driven by its own worker thread.
 * startInput builds the recorder and may attach the OS gain control and echo canceller to its
 * session. Its thread then reads 10 ms frames into a direct buffer, hands them to
 * ZmfAudio.onInput, and watches frame timing and silence. startOutput builds a track, and its
 * thread repeatedly asks ZmfAudio.onOutput to fill a 10 ms buffer, then writes it out. The stop
 * methods clear volatile flags and wait briefly, while each worker thread stops and releases its
 * own recorder or track.
 */
package com.cyvabex.cloud.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class JavaAudioDevice extends AudioBackend {

    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    private Thread inputThread;
    private Thread outputThread;
    private AcousticEchoCanceler aec;
    private AutomaticGainControl agc;
    /**
     * Session of the current recorder, passed to the AudioTrack on API 16 and up; stopInput resets
     * it to 0, so a track created after that gets session 0.
     */
    private int audioSessionId;
    private AudioManager audioManager;

    private ByteBuffer inputBuffer;
    private ByteBuffer outputBuffer;
    /**
     * Scratch copy of the output buffer, used only when the buffer has no backing array; it is
     * kept and reused by later starts if it is large enough.
     */
    private byte[] outputArray;
    private int inputSampleRate;
    private int outputSampleRate;
    private int inputChannels;
    private int outputChannels;
    private String inputId;
    private String outputId;
    /**
     * Volatile so the worker threads see stopInput and stopOutput clear these flags and leave
     * their loops.
     */
    private volatile boolean recording;
    private volatile boolean playing;

    JavaAudioDevice(Context context) {
        super();
        ZmfAudio.logInfo("Use Java Audio");
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressLint("NewApi")
    @Override
    int startInput(String inputId, int samplingRate, int channels, int aecIndex, int agcIndex) {
        int input = getInputSource(inputId);
        if (input < 0) {
            ZmfAudio.logError("invalid inputId");
            return -1;
        }
        if (recording || this.audioRecord != null) {
            ZmfAudio.logError("audio input already start!");
            return -1;
        }
        // A non-positive rate falls back to 44100 Hz, and the channel count is clamped to 1..2, so
        // 0 becomes mono and 6 becomes stereo.
        final int kFreq = samplingRate > 0 ? samplingRate : 44100;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        if (channels <= 0) {
            channels = 1;
        } else if (channels > 2) {
            channels = 2;
        }
        if (channels == 2) {
            channelConfiguration = AudioFormat.CHANNEL_IN_STEREO;
        }
        // The platform minimum is doubled on releases before API 16 to give the recorder more
        // headroom.
        int bufferSize = AudioRecord.getMinBufferSize(kFreq, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bufferSize *= 2;
        }
        // At 48000 Hz the floor is 2*48000*80/1000 = 7680 bytes, which is 80 ms of mono 16-bit
        // audio; the same floor gives stereo input only 40 ms.
        if (Build.MODEL.startsWith("MG101")) {
            // MG101 gets a buffer of at least 80 ms.
            bufferSize = Math.max(bufferSize, 2 * kFreq * 80 / 1000);
        }
        ZmfAudio.logInfo(Build.MODEL + " Audio Record Buffer: " + bufferSize + ", freq: " + kFreq + ", channel:" + channels);
        try {
            this.audioRecord = new AudioRecord(input, kFreq,
                    channelConfiguration,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException e) {
            ZmfAudio.logError("Failed to create AudioRecord: " + e.getMessage());
            return -1;
        }
        if (this.audioRecord == null) {
            ZmfAudio.logError("Failed to create AudioRecord");
            return -1;
        }
        // The effects need the recorder's session id, which is read only on API 16 and up; any
        // exception here is logged and capture continues without the effects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                audioSessionId = audioRecord.getAudioSessionId();
                if (agcIndex >= 0) {
                    if (AutomaticGainControl.isAvailable()) {
                        agc = AutomaticGainControl.create(audioSessionId);
                        if (agc != null) {
                            ZmfAudio.logInfo("OS AGC default " + agc.getEnabled());
                            if (agcIndex != 0) {
                                agc.setEnabled(true);
                            } else {
                                agc.setEnabled(false);
                            }
                        }
                    }
                }
                if (aecIndex >= 0) {
                    if (AcousticEchoCanceler.isAvailable()) {
                        aec = AcousticEchoCanceler.create(audioSessionId);
                        if (aec != null) {
                            ZmfAudio.logInfo("OS AEC default " + aec.getEnabled());
                            if (aecIndex != 0) {
                                aec.setEnabled(true);
                                ZmfAudio.logInfo("OS AEC: " + aec.getEnabled());
                            } else {
                                aec.setEnabled(false);
                            }
                        } else {
                            ZmfAudio.logInfo("OS AEC failed to create: " + audioSessionId);
                        }
                    } else {
                        ZmfAudio.logInfo("OS AEC not available: " + audioSessionId);
                    }
                }
            } catch (final Exception e) {
                ZmfAudio.logError("Set AGC or AEC failed: " + e.getMessage());
            }
        }
        // On an uninitialized recorder, the recorder and any effects created just above are
        // released and the fields cleared, so a later startInput is not rejected as already
        // started.
        if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            this.audioRecord.release();
            this.audioRecord = null;
            if (aec != null) {
                aec.release();
                aec = null;
            }
            if (agc != null) {
                agc.release();
                agc = null;
            }
            ZmfAudio.logError("AudioRecord state !=  STATE_INITIALIZED");
            return -2;
        }
        // The rate is read back from the recorder rather than taken from kFreq, so frame sizes and
        // callbacks use what the device actually runs at.
        this.inputSampleRate = this.audioRecord.getSampleRate();
        inputChannels = channels;
        this.inputId = inputId;
        this.audioRecord.startRecording();
        // Holds 10 ms of samples using integer division. At 44100 Hz mono that is 441*2 = 882
        // bytes, and at 48000 Hz stereo it is 480*2*2 = 1920 bytes. At 22050 Hz it is 220 samples,
        // slightly under 10 ms.
        inputBuffer = ByteBuffer.allocateDirect(inputSampleRate / 100 * 2 * inputChannels);
        inputBuffer.order(ByteOrder.nativeOrder());
        recording = true;
        inputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread keeps its own reference and exits once the field no longer points to
                // it, which happens when stopInput nulls audioRecord.
                AudioRecord ar = audioRecord;
                ByteBuffer inputBuffer = JavaAudioDevice.this.inputBuffer;
                try {
                    int state;
                    // Polls up to 10 times at 200 ms intervals, about 2 s, for the recorder to
                    // report RECORDSTATE_RECORDING before raising the thread priority.
                    for (int i = 0; i < 10 && recording; ++i) {
                        state = ar.getRecordingState();
                        if (state != AudioRecord.RECORDSTATE_RECORDING) {
                            Thread.sleep(200);
                        } else {
                            break;
                        }
                    }
                    // Set the thread priority to high
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                } catch (Exception e) {
                    ZmfAudio.logError("Set record thread priority failed: " + e.getMessage());
                }
                int inputErrorCount = 0;
                long timePoint = SystemClock.elapsedRealtime();
                int muteTimes = 0;
                int frameCount = 0;
                while (recording && audioRecord == ar) {
                    int inputLength = 0;
                    int writeLength = 0;
                    // Fills the whole buffer before a frame is delivered, moving the position to
                    // inputLength for each read. A zero-length read just retries, and a negative
                    // result ends the fill with writeLength holding the error code.
                    while (recording && audioRecord == ar && inputLength < inputBuffer.capacity() && writeLength >= 0) {
                        writeLength = ar.read((ByteBuffer)inputBuffer.position(inputLength), inputBuffer.capacity() - inputLength);
                        if (writeLength > 0) {
                            inputLength += writeLength;
                        }
                    }
                    // A stop during the fill drops the partial frame instead of delivering it.
                    if (audioRecord != ar) {
                        break;
                    }
                    if (writeLength >= 0) {
                        if (inputErrorCount >= 0) {
                            // Every 100 frames, nominally 1 s of audio, the elapsed wall time is
                            // checked. An interval outside 400..1600 ms counts as bad, and one
                            // good interval resets the count. After 10 bad intervals in a row, one
                            // error is dispatched and the count is set to -2, which turns the
                            // check off for this thread.
                            if (++frameCount >= 100) {
                                long now = SystemClock.elapsedRealtime();
                                long diff = now - timePoint;
                                if (diff < 400 || diff > 1600) {
                                    if (++inputErrorCount >= 10) {
                                        inputErrorCount = -2;
                                        if (recording) {
                                            Zmf.dispatchAudioError("input " + JavaAudioDevice.this.inputId + ":invalid ms " + diff);
                                        }
                                    }
                                } else {
                                    inputErrorCount = 0;
                                }
                                frameCount = 0;
                                timePoint = now;
                            }
                        }

                        if (recording) {
                            ZmfAudio.onInput(JavaAudioDevice.this.inputId, inputSampleRate, inputChannels, inputBuffer, 0, 0, 0);
                        }

                        // Checks all bytes probe for zero (muted audio)
                        if (muteTimes >= 0 && inputLength >= 4) {
                            int i;
                            for (i = (inputLength / 4 - 1) * 4; i >= 0; i -= 4) {
                                if (!recording || inputBuffer.getInt(i) != 0) {
                                    break;
                                }
                            }
                            if (i < 0 && recording) {
                                // Adds one frame's worth of samples per silent frame. At 16000 Hz
                                // that is 160 per frame against a limit of 240000, so 1500 silent
                                // frames (15 s) trigger a single report. Any non-silent frame sets
                                // -1, which ends the check for the rest of this capture, and -2
                                // does the same after a report.
                                muteTimes += inputSampleRate / 100;
                                // 15 seconds of silence is reported.
                                if (muteTimes >= 15 * inputSampleRate) {
                                    muteTimes = -2;
                                    if (recording) {
                                        Zmf.dispatchAudioError("input " + JavaAudioDevice.this.inputId + ":mute audio ");
                                    }
                                }
                            } else {
                                muteTimes = -1;
                            }
                        }
                    } else {
                        // A negative read ends capture for good; the error goes out only if the
                        // stop was not requested.
                        if (recording) {
                            Zmf.dispatchAudioError("input " + JavaAudioDevice.this.inputId + ":read " + writeLength);
                        }
                        break;
                    }
                }
                // The worker, not stopInput, stops and releases the recorder, so release happens
                // after the last read on this thread.
                if (ar != null) {
                    int state = ar.getState();
                    if (state != AudioRecord.STATE_UNINITIALIZED) {
                        state = ar.getRecordingState();
                        if (state != AudioRecord.RECORDSTATE_STOPPED) {
                            try {
                                ar.stop();
                            } catch (IllegalStateException e) {
                                ZmfAudio.logError("AudioRecord stop failed: " + e.getMessage());
                            }
                        }
                    }
                    ar.release();
                }
            }
        });
        inputThread.start();
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    int stopInput(String inputID) {
        // Returns -1 when nothing is recording or the id does not match the running input.
        if (!recording || inputId == null || !inputId.equals(inputID)) {
            return -1;
        }

        recording = false;
        // Cleared so an output started later is not created on the closed capture session.
        audioSessionId = 0;
        // Wait briefly; the thread stops and releases the AudioRecord itself.
        try {
            // The join waits at most 100 ms. If the thread is still busy, it leaves its loop once
            // audioRecord is nulled below and then releases the recorder itself. The effects are
            // released here without waiting for it.
            inputThread.join(100L);
        } catch (InterruptedException e) {
            ZmfAudio.logError("AudioRecord Thread join failed: " + e.getMessage());
        }
        inputThread = null;
        audioRecord = null;
        if (aec != null) {
            aec.release();
            aec = null;
        }
        if (agc != null) {
            agc.release();
            agc = null;
        }
        ZmfAudio.onInputDidStop(inputID);
        return 0;
    }

    @Override
    int stopInput() {
        if (!recording || inputId == null) {
            return 0;
        } else {
            return stopInput(inputId);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    int startOutput(String outputID, int samplingRate, int channels) {
        int output = getOutputStreamType(outputID);
        if (output < 0) {
            ZmfAudio.logError("invalid outputId");
            return -1;
        }
        if (playing || audioTrack != null) {
            ZmfAudio.logError("audio output already start!");
            return -1;
        }
        final int kFreq = samplingRate > 0 ? samplingRate : 16000;
        int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
        if (channels <= 0) {
            channels = 1;
        } else if (channels > 2) {
            channels = 2;
        }
        if (channels == 2) {
            channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
        }

        int bufferSize = AudioTrack.getMinBufferSize(kFreq, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bufferSize *= 2;
        }
        ZmfAudio.logInfo(Build.MODEL + " AudioTrack Buffer: " + bufferSize + ", freq: " + kFreq + ", channel:" + channels);
        try {
            // On API 16 and up the track joins audioSessionId, which is the capture session while
            // input is running and 0 otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.audioTrack = new AudioTrack(output, kFreq,
                        channelConfiguration,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM, audioSessionId);
                ZmfAudio.logInfo("create audio track " + audioSessionId);
            } else {
                this.audioTrack = new AudioTrack(output, kFreq,
                        channelConfiguration,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            }
        } catch (IllegalArgumentException e) {
            ZmfAudio.logError("Failed to create AudioTrack: " + e.getMessage());
            return -1;
        }
        if (this.audioTrack == null) {
            ZmfAudio.logError("Failed to create AudioTrack");
            return -1;
        }
        // An uninitialized track is released and cleared so a later startOutput is not refused as
        // already started.
        if (this.audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            this.audioTrack.release();
            this.audioTrack = null;
            ZmfAudio.logError("AudioTrack state !=  STATE_INITIALIZED");
            return -2;
        }
        this.outputSampleRate = this.audioTrack.getSampleRate();
        outputChannels = channels;
        this.outputId = outputID;
        this.audioTrack.play();
        // Holds 10 ms: at 16000 Hz mono that is 160*2 = 320 bytes.
        outputBuffer = ByteBuffer.allocateDirect(outputSampleRate / 100 * 2 * outputChannels);
        outputBuffer.order(ByteOrder.nativeOrder());
        // Direct buffers may expose no backing array, so a byte array of at least the buffer's
        // capacity is prepared for copying.
        if (!outputBuffer.hasArray() && (outputArray == null || outputArray.length < outputBuffer.capacity())) {
            outputArray = new byte[outputBuffer.capacity()];
        }
        playing = true;
        outputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Captured locally because stopOutput nulls audioTrack while this thread may still
                // be writing to and releasing it.
                AudioTrack at = audioTrack;
                try {
                    // Set the thread priority to high
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                } catch (Exception e) {
                    ZmfAudio.logError("Set play thread priority failed: " + e.getMessage());
                }

                boolean continuePlaying = true;
                while (playing && continuePlaying) {
                    // Each pass asks the callback to refill the whole 10 ms buffer, then writes it
                    // until all capacity bytes have been accepted. A partial write resumes at
                    // offset.
                    ZmfAudio.onOutput(outputId, outputSampleRate, outputChannels, outputBuffer);
                    int offset = 0;
                    try {
                        while (continuePlaying && playing && offset < outputBuffer.capacity()) {
                            int writeLength;
                            if (outputBuffer.hasArray()) {
                                writeLength = at.write(outputBuffer.array(), outputBuffer.arrayOffset() + offset, outputBuffer.capacity() - offset);
                            } else {
                                // In the copy path the whole buffer is copied into outputArray
                                // again on each inner pass, and the write starts at offset within
                                // that copy.
                                outputBuffer.rewind();
                                outputBuffer.get(outputArray);
                                writeLength = at.write(outputArray, offset, outputBuffer.capacity() - offset);
                            }
                            // Invalid-operation and bad-value results end playback. Any other
                            // result, including 0, is added to offset, and the inner loop retries
                            // until the buffer is consumed.
                            switch (writeLength) {
                                case AudioTrack.ERROR_INVALID_OPERATION:
                                    ZmfAudio.logError("Invalid AudioTrack.write()");
                                    continuePlaying = false;
                                    break;
                                case AudioTrack.ERROR_BAD_VALUE:
                                    ZmfAudio.logError("Bad arguments to AudioTrack.write()");
                                    continuePlaying = false;
                                    break;
                                default:
                                    offset += writeLength;
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        ZmfAudio.logError("AudioTrack write failed: " + e.getMessage());
                        continuePlaying = false;
                    }
                }
                // The worker stops and releases its own track after its last write.
                int state = at.getState();
                if (state != AudioTrack.STATE_UNINITIALIZED) {
                    state = at.getPlayState();
                    if (state != AudioTrack.PLAYSTATE_STOPPED) {
                        try {
                            at.stop();
                        } catch (IllegalStateException e) {
                            ZmfAudio.logError("AudioTrack stop failed: " + e.getMessage());
                        }
                    }
                }
                at.release();
            }
        });
        outputThread.start();
        return 0;
    }

    @Override
    int stopOutput(String outputId) {
        // Returns -1 when nothing is playing or the id does not match the running output.
        if (!playing || this.outputId == null || !this.outputId.equals(outputId)) {
            return -1;
        }
        playing = false;
        try {
            // The join waits at most 100 ms. The worker sees playing cleared, finishes its current
            // buffer and releases the track without waiting for this method.
            outputThread.join(100L);
        } catch (InterruptedException e) {
            ZmfAudio.logError("AudioTrack Thread join failed: " + e.getMessage());
        }
        outputThread = null;
        ZmfAudio.onOutputDidStop(outputId);
        // Clearing the field lets startOutput create a new track even while the old thread is
        // still finishing with its own reference.
        audioTrack = null;
        return 0;
    }

    @Override
    int stopOutput() {
        if (!playing || outputId == null) {
            return 0;
        } else {
            return stopOutput(outputId);
        }
    }
}
