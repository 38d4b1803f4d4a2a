/*
 * Receives headset connect and disconnect events for ActivityRecognizer and only writes a debug
 * line for each. Recognition polls the headset state itself.
 */
package com.qihoo.activityrecog;

/* callback for bluetooth car device
*/
class CarBluetoothCallback implements NetworkScanner.ScanListener {
    private ActivityRecognizer owner;

    CarBluetoothCallback(ActivityRecognizer activityRecognizer) {
        owner = activityRecognizer;
    }

    @Override
    public final void onHeadsetConnected() {
        if (owner.debug)
            owner.logMessage("Car bluetooth connected.");

    }

    @Override
    public final void onHeadsetDisconnected() {
        if (owner.debug)
            owner.logMessage("Car bluetooth disconnected.");

    }
}
