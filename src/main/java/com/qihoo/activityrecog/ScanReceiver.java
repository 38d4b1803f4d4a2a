/*
 * Handles the broadcasts that NetworkScanner.register subscribes to and writes results into that
 * scanner's fields. A discovery cycle runs started, then found once per device, then finished.
 * Start resets the found set and snapshots bonded headsets, found accumulates devices, and finish
 * computes counts, bonded matches and per-headset sighting history. ACL connect and disconnect
 * update connected devices, name, class, headsetConnected and listener callbacks, while an adapter
 * turning off or off clears headsetConnected. Any Throwable is caught and printed inside
 * onReceive.
 */
package com.qihoo.activityrecog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//=================================================================================//
//ScanReceiver : Scan capture receiver
//=================================================================================//
final class ScanReceiver extends BroadcastReceiver
{
    private NetworkScanner scanner;

    ScanReceiver(NetworkScanner scanner){
        this.scanner = scanner;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        try{
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

                // A set, so a device reported more than once in one scan is stored once.
                scanner.foundDevices.add(device);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
            {
                scanner.foundDevices.clear();

                // Snapshot taken at start, so the finish step compares against bonded headsets as
                // they were when the scan began.
                scanner.bondedDevices = scanner.getBondedHeadsetDevices();

            }
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                // This timestamp is both the freshness base for the query methods and the sighting
                // time recorded in the history.
                scanner.scanFinishTime = System.currentTimeMillis();

                scanner.foundCount = scanner.foundDevices.size();
                Log.d("QNetworkStatus", "Finished discovery bluetooth, count = " + scanner.foundCount);

                Iterator it;

                // Counters and match flag are reset so they describe only this scan.
                scanner.headsetCount = 0;
                scanner.phoneCount = 0;

                scanner.bondedMatched = false;

                it = scanner.foundDevices.iterator();
                while (it.hasNext())
                {
                    BluetoothDevice dev = (BluetoothDevice)it.next();
                    if (NetworkScanner.isHeadsetDevice(dev))
                        scanner.headsetCount++;

                    if (NetworkScanner.isPhoneDevice(dev))
                        scanner.phoneCount++;

                    // Only headsets are checked for a bonded match and recorded in the history;
                    // phones are just counted.
                    if (NetworkScanner.isHeadsetDevice(dev))
                    {
                        if (scanner.bondedDevices.contains(dev))
                            scanner.bondedMatched = true;

                        // Each scan that sees a headset appends one time, e.g. scans at t1 and t2
                        // give [t1, t2]; five within six minutes make frequentlyNearby true.
                        if (scanner.deviceHistory.containsKey(dev))
                        {
                            List Sessions = (List)scanner.deviceHistory.get(dev);
                            Sessions.add(scanner.scanFinishTime);
                        }
                        else
                        {
                            List newSessions = new ArrayList();

                            newSessions.add(scanner.scanFinishTime);
                            scanner.deviceHistory.put(dev, newSessions);
                        }
                    }
                }

                // Recomputed after every finished scan from the whole history.
                scanner.frequentlyNearby = NetworkScanner.hasFrequentDevice(scanner.deviceHistory);

                Log.d("QNetworkStatus", "PhoneBluetoothCount: " + scanner.phoneCount);
            }
            else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
            {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            }
            else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
            {
                Parcelable netInfo = intent.getParcelableExtra("networkInfo");
                if(netInfo != null)
                {
                    boolean connected = ((NetworkInfo)netInfo).getState() == NetworkInfo.State.CONNECTED;
                    // Connection info is read on the first broadcast or when connectivity flips,
                    // compared against the stored state before it is updated below.
                    if((scanner.wifiState == -1) || (scanner.wifiState != (connected?1:0)))
                    {
                        WifiInfo wifiInfo = scanner.wifiManager.getConnectionInfo();
                        if(wifiInfo != null)
                        {
                            String ssid = wifiInfo.getSSID();
                            String bssid = wifiInfo.getBSSID();
                        }
                    }
                    scanner.wifiState = connected?1:0;
                }
            }
            else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
            {
                BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // The listener fires before the fields change; headsetConnected is recomputed from
                // the whole set, so it reflects every connected device and not only this one.
                if((NetworkScanner.isHeadsetDevice(device)) && (scanner.listener != null))
                    scanner.listener.onHeadsetConnected();

                scanner.deviceName = device.getName();
                scanner.deviceClass = device.getBluetoothClass().getDeviceClass();
                scanner.connectedDevices.add(device);
                scanner.headsetConnected = NetworkScanner.hasConnectedHeadset(scanner.connectedDevices);
            }

            else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
            {
                BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if((NetworkScanner.isHeadsetDevice(device)))
                {
                    if(scanner.listener != null)
                        scanner.listener.onHeadsetDisconnected();

                    // Only a headset disconnect stamps disconnectTime, which
                    // wasRecentlyDisconnected reads.
                    scanner.disconnectTime = System.currentTimeMillis();
                }

                scanner.deviceName = "";
                scanner.deviceClass = 0;
                scanner.connectedDevices.remove(device);
                // With two headsets connected and one dropping, the remaining one keeps
                // headsetConnected true.
                scanner.headsetConnected = NetworkScanner.hasConnectedHeadset(scanner.connectedDevices);
            }
            else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state)
                {
                    // Turning off and off both clear the flag; turning on and on leave it
                    // unchanged.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        scanner.headsetConnected = false;
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        scanner.headsetConnected = false;
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
}
