/*
 * Receives the headset profile proxy that NetworkScanner.register requests and sets the scanner's
 * headsetConnected when any device connected through it has a headset class.
 */
package com.qihoo.activityrecog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.Iterator;
import java.util.List;

final class ProfileListener implements BluetoothProfile.ServiceListener
{
    private NetworkScanner scanner;

    ProfileListener(NetworkScanner scanner){
        this.scanner = scanner;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
        List devices = proxy.getConnectedDevices();
        Iterator it = devices.iterator();
        while(it.hasNext())
        {
            BluetoothDevice dev = (BluetoothDevice)it.next();
            if (NetworkScanner.isHeadsetDevice(dev))
                scanner.headsetConnected = true;
        }

        // The proxy is closed right after this one-time check; this class only sets the flag to
        // true.
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
    }

    @Override
    public final void onServiceDisconnected(int profile)
    {
    }
}
