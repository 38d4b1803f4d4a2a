/*
 * Tracks nearby and connected Bluetooth devices and Wi-Fi connection state. register hooks a
 * ScanReceiver to discovery, ACL, adapter-state and Wi-Fi broadcasts. That receiver writes
 * straight into this object's package-private fields, and ProfileListener sets headsetConnected
 * from the headset profile proxy. startDiscovery triggers a scan whose results land in
 * foundDevices; when it finishes, the receiver derives counts, bonded matches and sighting
 * history. The query methods read those fields, several treating scan results as expired a fixed
 * time after scanFinishTime.
 */
package com.qihoo.activityrecog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

//=================================================================================//
//NetworkScanner : Network scan helper class
//=================================================================================//
final class NetworkScanner
{
    private boolean discovering = false;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;

    /**
     * Name and class of the most recently ACL-connected device, cleared on any disconnect; toJson
     * reports them.
     */
    String deviceName = "";
    int deviceClass = 0;
    WifiManager wifiManager;

    /**
     * Devices seen in the current discovery; cleared when discovery starts.
     */
    Set foundDevices = new HashSet();
    /**
     * Devices currently ACL-connected; headsetConnected is recomputed from this set on each
     * connect or disconnect.
     */
    Set connectedDevices = new HashSet();
    /**
     * Bonded headsets snapshotted at discovery start, used to set bondedMatched when the scan
     * finishes.
     */
    Set bondedDevices = new HashSet();
    /**
     * Maps each headset device seen in a scan to the list of scan-finish times at which it was
     * seen.
     */
    HashMap deviceHistory = new HashMap();
    int foundCount = 0;
    int headsetCount = 0;
    int phoneCount = 0;
    boolean frequentlyNearby = false;
    boolean bondedMatched = false;
    boolean headsetConnected = false;
    long disconnectTime = 0;
    long scanFinishTime = 0;
    /**
     * -1 until the first network-state broadcast, then 1 for connected and 0 otherwise.
     */
    int wifiState = -1;

    private BluetoothProfile.ServiceListener profileListener = new ProfileListener(this);

    private final BroadcastReceiver receiver = new ScanReceiver(this);

    NetworkScanner(Context context) {
        this.context = context;
        try
        {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only for hands-free or car-audio device classes; a null device or a device without a
     * class gives false.
     */
    static boolean isHeadsetDevice(BluetoothDevice dev)
    {
        if (dev != null) {
            if (dev.getBluetoothClass() == null)
                return false;

            int btclass = dev.getBluetoothClass().getDeviceClass();
            if (btclass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                    btclass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)
                return true;
        }

        return false;
    }

    /**
     * True when the major device class is PHONE; null device or class gives false.
     */
    static boolean isPhoneDevice(BluetoothDevice dev)
    {
        if (dev != null)
        {
            if (dev.getBluetoothClass() == null)
                return false;

            if(dev.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE)
                return true;
        }

        return false;
    }

    /**
     * True when any device has at least five sightings in the last 360000 ms (six minutes).
     * Example: sightings 1, 2, 3, 4 and 5 minutes ago count five and return true. If the oldest
     * were 7 minutes ago, only four would count.
     */
    static boolean hasFrequentDevice(HashMap devices)
    {
        int deviceCount = 0;
        long current = System.currentTimeMillis();
        Iterator entries = devices.entrySet().iterator();

        while (entries.hasNext())
        {
            Map.Entry thisEntry = (Map.Entry) entries.next();
            List thisList = (List) thisEntry.getValue();

            // Lists with fewer than five entries cannot reach the threshold and are skipped.
            if (thisList.size() < 5)
                continue;

            int sessionCount = 0;
            Iterator it = thisList.iterator();
            while (it.hasNext())
            {
                Long session = (Long) it.next();

                if (current <= session + 360000L)
                    sessionCount++;
            }

            if (sessionCount >= 5) {
                deviceCount++;
            }
        }

        if (deviceCount > 0)
            return true;

        return false;
    }

    /**
     * True when at least one device in the set passes isHeadsetDevice.
     */
    static boolean hasConnectedHeadset(Set devices)
    {
        Iterator it = devices.iterator();
        while (it.hasNext())
        {
            BluetoothDevice dev = (BluetoothDevice)it.next();
            if (isHeadsetDevice(dev))
                return true;
        }
        return false;
    }

    /**
     * Builds a new set on each call; if the adapter is null or a call throws, the exception is
     * printed and the set gathered so far is returned.
     */
    final Set getBondedHeadsetDevices()
    {
        Set devices = new HashSet();
        try
        {
            Set bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {

                Iterator it = bondedDevices.iterator();
                while (it.hasNext()) {
                    BluetoothDevice dev = (BluetoothDevice) it.next();
                    if (isHeadsetDevice(dev)) {
                        devices.add(dev);
                        Log.d("QNetworkStatus", "Bluetooth: " + dev.getName() + ", " + dev.getAddress() + ", " + dev.getBluetoothClass().getDeviceClass());
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return devices;
    }

    /**
     * The single receiver instance was registered for every filter, and one unregister removes all
     * of those registrations.
     */
    public final void unregister()
    {
        context.unregisterReceiver(receiver);
    }

    ScanListener listener;

    public final void setListener(ScanListener inListener)
    {
        this.listener = inListener;
    }

    /**
     * Must be called before scan results or connection state are available; receivers are
     * registered before the adapter check, so Wi-Fi broadcasts are still handled without
     * Bluetooth.
     */
    public final void register()
    {
        IntentFilter receiverFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(receiver, receiverFilter);

        receiverFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, receiverFilter);

        receiverFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        context.registerReceiver(receiver, receiverFilter);

        receiverFilter = new IntentFilter();
        receiverFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        receiverFilter.addAction("android.net.wifi.STATE_CHANGE");
        context.registerReceiver(receiver, receiverFilter);

        receiverFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, receiverFilter);

        receiverFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(receiver, receiverFilter);

        receiverFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, receiverFilter);

        // No Bluetooth on this device
        if (bluetoothAdapter == null)
            return;

        // If a headset is already connected when registering, the proxy lets ProfileListener set
        // headsetConnected without waiting for an ACL broadcast.
        int profileConnectionState = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        if(profileConnectionState == BluetoothHeadset.STATE_CONNECTED){
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothHeadset.HEADSET);
        }
    }

    public final void startDiscovery()
    {
        try
        {
            if(this.bluetoothAdapter != null){
                this.bluetoothAdapter.startDiscovery();
                // The flag is set once startDiscovery returns without throwing, so stopDiscovery
                // only cancels a scan this object began.
                discovering = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final boolean isDiscovering()
    {
        return this.discovering;
    }

    public final void stopDiscovery()
    {
        if ((bluetoothAdapter != null) && discovering)
        {
            bluetoothAdapter.cancelDiscovery();
            discovering = false;
        }
    }

    public final boolean isBluetoothEnabled()
    {
        try
        {
            if (bluetoothAdapter != null){

                  // True only for STATE_ON; turning on, turning off, no adapter or an exception
                  // all give false.
                  int state = bluetoothAdapter.getState();
                  return state == BluetoothAdapter.STATE_ON;
            }

        }
        catch(SecurityException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public final boolean isFrequentlyNearby()
    {
        long now = System.currentTimeMillis();
        // Scan-derived values expire after a fixed age: 90 s here, 60 s for the phone count and 30
        // s for the bonded match. Example: a scan finished 45 s ago still reports here and for the
        // phone count, but hasRecentBondedMatch returns false. Before any scan, scanFinishTime is
        // 0, so all three report expired.
        if (now - scanFinishTime > 90 * 1000)
            return false;

        return frequentlyNearby;
    }

    public final int getRecentPhoneCount()
    {
        long now = System.currentTimeMillis();
        if (now - scanFinishTime > 60 * 1000)
            return 0;

        return phoneCount;
    }

    public final boolean hasRecentBondedMatch()
    {
        long now = System.currentTimeMillis();
        if (now - scanFinishTime > 30 * 1000)
            return false;

        return bondedMatched;
    }

    public final boolean isHeadsetConnected()
    {
        return headsetConnected;
    }

    public final boolean wasRecentlyDisconnected()
    {
        // True only while no headset is connected and a headset disconnected under 30 s ago; with
        // disconnectTime still 0 it is false.
        if (headsetConnected)
            return false;

        long now = System.currentTimeMillis();
        if (now - disconnectTime < 30 * 1000)
            return true;

        return false;
    }

    public final JSONObject toJson()
    {
        // Null when no device is connected; otherwise an object holding the device class and name.
        if (this.deviceName == null || this.deviceName.isEmpty())
            return null;

        JSONObject json = new JSONObject();

        try
        {
            json.put("class", this.deviceClass);
            json.put("name", this.deviceName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    public final boolean hasBondedHeadset()
    {
        Set heads = getBondedHeadsetDevices();
        if (heads.size() > 0)
            return true;

        return false;
    }

    /**
     * Joins bonded headset names with "|", e.g. "A|B"; order follows HashSet iteration, and an
     * empty string means none.
     */
    public final String getBondedDeviceNames()
    {
        Set heads = getBondedHeadsetDevices();
        if (heads.isEmpty())
            return "";

        Iterator it = heads.iterator();
        int count = 0;
        String names = "";
        while (it.hasNext())
        {
            BluetoothDevice dev = (BluetoothDevice) it.next();
            if (count != 0)
                names = names + "|";

            names = names + dev.getName();
            count++;
        }
        return names;
    }

    /**
     * Callbacks that ScanReceiver invokes on ACL events for headset-class devices, once a listener
     * is set through setListener.
     */
    public static abstract interface ScanListener{

        /** Called when the connection is made. */
        public abstract void onHeadsetConnected();

        /** Called when the connection is lost. */
        public abstract void onHeadsetDisconnected();
    }
}
