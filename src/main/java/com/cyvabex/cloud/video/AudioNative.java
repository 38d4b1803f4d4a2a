/*
 * Audio backend that resolves a named output or input device to a numeric id through the
 * AudioBackend lookups and passes each start to a native method. A negative id stops the call
 * before native code is reached. Both stop overloads ignore the name and call the same native
 * stop.
 */
package com.cyvabex.cloud.video;

class AudioNative extends AudioBackend {

    static native int nvInit(String audioClass, int apiLevel);
    static native int nvOutputStart(int id, String args, int rate);
    static native int nvOutputStop();
    static native int nvInputStart(int id, String args, int rate);
    static native int nvInputStop();

    @Override
    int startOutput(String name, int rate, int flag) {
        // A negative id from the lookup means the name is unknown, so -1 is returned and
        // nvOutputStart is never called.
        int id = getOutputId(name);
        if (id < 0) {
            ZmfAudio.logError("invalid outputId");
            return -1;
        }

        // Only the id, the name and the rate reach native code; flag is not passed on.
        return nvOutputStart(id, name, rate);
    }

    @Override
    int stopOutput(String name) {
        return nvOutputStop();
    }

    @Override
    int stopOutput() {
        return nvOutputStop();
    }

    @Override
    int startInput(String name, int rate, int priority, int configture, int show) {
        int id = getInputId(name);
        if (id < 0) {
            ZmfAudio.logError("invalid inputId");
            return -1;
        }

        // Only the id, the name and the rate are forwarded; priority, configture and show are not
        // passed on.
        return nvInputStart(id, name, rate);
    }

    @Override
    int stopInput(String name) {
        return nvInputStop();
    }

    @Override
    int stopInput() {
        return nvInputStop();
    }
}
