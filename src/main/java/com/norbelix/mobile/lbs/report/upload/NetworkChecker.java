/*
 * When switch bit 5 is set, queues a reachability probe on EventReporter's shared executor. The
 * probe resolves the upload host and tries a TCP connect on port 80, falling back to a fixed probe
 * host when the host does not resolve or refuses. It reports the results as event
 * "__DC_Network_Status__" through ReportFacade at L5. HttpPoster calls it after failed sends.
 */
package com.norbelix.mobile.lbs.report.upload;

import android.content.Context;

import com.norbelix.mobile.lbs.report.BackgroundTask;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.event.EventReporter;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.PayloadBuilder;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class NetworkChecker {

    public static void checkNetwork(final Context context, final String urlString) {

        // With bit 5 cleared, no probe is queued and nothing is reported.
        if (!Logger2.isBitSet(AppContext.getSwitches(), 5)) {
            return;
        }

        BackgroundTask task = new BackgroundTask(true) {

            @Override
            public void runTask() {

                JSONObject header = buildNetworkStatus(context, urlString);

                // A null result means the payload could not be built, so nothing is queued.
                if (header == null) {
                    return;
                }

                ReportFacade.reportEvent(context, header, false, QHStatAgent.DataUploadLevel.L5);
            }
        };

        EventReporter.getExecutor(context).execute(task);
    }

    /**
     * The values are strings ("1" for reachable, "0" for not), or null for steps that never ran.
     * For example, if the host resolves and connects, ip is its address, port is "1" and port360
     * is null. If it resolves but refuses, port is "0" and port360 comes from the probe host. If
     * it does not resolve, ip and port stay null. If an exception is thrown, ip becomes "err".
     */
    static JSONObject buildNetworkStatus(final Context context, final String urlString) {

        String ip = null;
        String host = null;
        String port = null;
        String port360 = null;

        boolean enabled = false;

        try {

            // The logging flag travels in the payload's acc slot as 1 or 0.
            enabled = Logger2.isEnabled(context);

            URL url = new URL(urlString);
            host = url.getHost();

            InetSocketAddress socketAddress = new InetSocketAddress(url.getHost(), 80);
            if (socketAddress.getAddress() != null) {
                ip = socketAddress.getAddress().getHostAddress();

                if (checkPort(url.getHost())) {
                    port = "1";
                } else {
                    port = "0";
                }

                if (port.equals("0")) {
                    if (checkPort("www.probe.example")) {
                        port360 = "1";
                    } else {
                        port360 = "0";
                    }
                }

            } else {
                if (checkPort("www.probe.example")) {
                    port360 = "1";
                } else {
                    port360 = "0";
                }
            }

        } catch (Throwable t) {

            ip = "err";

            Logger2.error("NetworkCheck", "", t);

            if (checkPort("www.probe.example")) {
                port360 = "1";
            } else {
                port360 = "0";
            }
        }

        Logger2.debug("NetworkCheck", "检测完成");

        try {

            Map<String, Object> headerValues = new HashMap<String, Object>();

            headerValues.put("ip", ip);
            headerValues.put("host", host);
            headerValues.put("port", port);
            headerValues.put("port360", port360);

            return PayloadBuilder.buildEventPayload(context, "__DC_Network_Status__", null,
                    headerValues, enabled ? 1 : 0, null, null,
                    System.currentTimeMillis());

        } catch (Throwable tt) {
            Logger2.error("NetworkCheck", "", tt);
        }

        return null;
    }

    /**
     * Connect and read timeouts are each 30 seconds, so one call can hold the executor thread that
     * runs it for about that long, and a full check may make two such calls.
     */
    private static boolean checkPort(final String host) {

        Logger2.debug("NetworkCheck", "开始检测端口:" + "host=" + host + "," + "port=" + 80);

        Socket soc = new Socket();

        try {
            soc.setSoTimeout(30 * 1000);
            soc.connect(new InetSocketAddress(host, 80), 30 * 1000);
            return true;
        } catch (Throwable t) {
            Logger2.error("NetworkCheck", "portCheck error", t);
            return false;
        } finally {
            try {
                soc.close();
            } catch (Throwable t2) {
                Logger2.error("NetworkCheck", "portCheck error", t2);
            }
        }
    }

}
