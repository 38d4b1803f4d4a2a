package com.syvodor.aitraffic.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.syvodor.aitraffic.AtApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the app's connectivity and tells its observers when the kind of network changes:
 * 0 no network, 1 Wi-Fi, 2 mobile.
 */
public class NetworkListener {

    public interface OnNetworkListener {
        void onNetworkNofity(int networkType);
    }

    private static NetworkListener instance;

    private final Context context;
    private final List<OnNetworkListener> observers = new ArrayList<OnNetworkListener>();
    private int network;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int now = readNetwork();
            if (now == network) {
                return;
            }
            network = now;
            for (OnNetworkListener observer : new ArrayList<OnNetworkListener>(observers)) {
                observer.onNetworkNofity(now);
            }
        }
    };

    private NetworkListener(Context context) {
        this.context = context.getApplicationContext();
        network = readNetwork();
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetworkListener Instance() {
        if (instance == null) {
            instance = new NetworkListener(AtApplication.getApp());
        }
        return instance;
    }

    /** 0 no network, 1 Wi-Fi, 2 mobile, as the system says now. */
    public int getNetwork() {
        return readNetwork();
    }

    public void addObserver(OnNetworkListener observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(OnNetworkListener observer) {
        observers.remove(observer);
    }

    private int readNetwork() {
        switch (Network.getCurrentNetworkType(context, null)) {
            case NetworkType_None:
                return 0;
            case NetworkType_WiFi:
                return 1;
            default:
                return 2;
        }
    }
}
