/*
 * Uploads report packages through a list of Transport senders built by init from a digit string of
 * protocol codes. sendNow and uploadStoredPackages both go through sendToSenders. It first runs
 * CloudControl.update, completes the header with fillHeader, wraps the JSON into a form body and
 * tries each sender until one succeeds. A failed attempt's count and error are kept in ReportPrefs
 * and added to the next header built. init must run first, because it sets the appContext that
 * sendNow and uploadStoredPackages use.
 */
package com.norbelix.mobile.lbs.report.upload;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.qhdeviceid.QHDevice;
import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.config.CloudControl;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.DateStore;
import com.norbelix.mobile.lbs.report.support.DefaultHttpProvider;
import com.qihoo.sdk.report.internal.FileLocker;
import com.norbelix.mobile.lbs.report.support.HeaderBuilder;
import com.norbelix.mobile.lbs.report.support.JsonUtils2;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.OaidHelper;
import com.norbelix.mobile.lbs.report.support.ReportPrefs;
import com.norbelix.mobile.lbs.report.support.ReportState;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 各个协议统一管理的地方
 */
public final class Uploader {
    // 是否可以上传
    public static boolean enabled = true;
    // 各个协议的list
    private static List<Transport> senders = new ArrayList<Transport>();
    // 应用上下文
    private static Context appContext;

    /**
     * Falls back to 1 when reading the stored count throws.
     */
    private static long readTimes(Context context, String key) {
        long ttimes = 1;
        try {
            ttimes = AppContext.getSendTimes(context, key);
        } catch (Throwable e) {
            Logger2.logError("Network", "", e);
        }
        return ttimes;
    }

    /**
     * Synchronized on the class, the same monitor as sendToSenders, so this read-add-write does
     * not interleave with another such call from this class.
     */
    private static synchronized void increaseTimes(Context context, String key) {
        long times;
        times = AppContext.getSendTimes(context, key);
        times++;
        Logger2.log("Network", times + "--------------ttimes加了1");
        AppContext.setSendTimes(context, times, key);
    }

    /**
     * 初始化creatSender，并从配置文件中获取读取到的协议
     */
    public static void init(Context context) {
        // The concatenation turns the stored value into text; a null object becomes "null", whose
        // characters all fail parseInt, so no sender is added.
        String WAUP = AppContext.getUploadProtocols(context) + "";
        // Positions 0 to 9 are examined. Digits 1 and 2 both yield the one shared HttpPoster, so
        // "12" adds that same instance twice and leaves HttpPoster.attempts at 2.
        for (int i = 0; i < 10; i++) {
            Transport sender = createSender(WAUP, i);
            if (sender != null) {
                // 将不为空的协议添加到数组中
                senders.add(sender);
            }
        }
        Logger2.log("Network", "共有" + senders.size() + "个协议");
        appContext = context.getApplicationContext();
    }

    /**
     * 根据从服务器读取到的协议参数进行创建传输方式
     *
     * @param WAUP 协议
     * @param i    循环次数，当协议长度不一样时，防止循环的位数多于协议的位数
     */
    private static Transport createSender(String WAUP, int i) {
        Transport sender = null;
        if (WAUP == null) {
            return sender;
        }
        // Positions past the end yield null. When i is greater than the length it returns here;
        // when i equals the length, substring throws and the catch below returns null.
        if (WAUP.length() < i) {
            return sender;
        }
        // 每次截取一位，并转化为数字
        try {
            int j = Integer.parseInt(WAUP.substring(i, i + 1));
            // 根据不同的数字使用不同的sender
            switch (j) {
                // Codes 1 and 2 both choose HTTP, and the digit itself is written to the static
                // HttpPoster.attempts; any other digit or non-digit yields null.
                case 1:
                case 2:
                    // 使用http发送
                    HttpPoster.attempts = j;
                    if (HttpPoster.instance == null) {
                        HttpPoster.instance = new HttpPoster();
                        sender = HttpPoster.instance;
                    } else {
                        sender = HttpPoster.instance;
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable ignored) {
        }
        return sender;
    }

    public static boolean hasSenders() {
        return senders.size() != 0;
    }

    /**
     * 补全报文头信息
     */
    private static JSONObject fillHeader(Context context, JSONObject json) throws Exception {
        // Returns json unchanged when either argument is null. Otherwise it edits json in place
        // and returns the same object.
        if (context == null || json == null) {
            return json;
        }
        try {
            String key = Logger2.getAppKey(context);
            boolean isCrash = false;
            JSONObject head = null;
            // A top-level "exception" key marks a crash package, whose existing header is
            // refreshed through HeaderBuilder.update.
            if (json.has("exception")) {
                isCrash = true;
            }

            if (json.has("header")) {
                head = json.getJSONObject("header");
            }

            // An existing header's "k" overrides the app key for building or updating that header.
            if (head != null && head.has("k")) {
                key = head.getString("k");
            }

            JSONObject tempHead = null;
            // Without a header, a new one is built and tagged noH=1; existing non-crash headers
            // only receive the common fields below.
            if (head == null) { // 手动组装
                tempHead = HeaderBuilder.build(context, key);
                JsonUtils2.put(tempHead, "noH", "1");
                if (tempHead != null) { // 加头文件
                    json.put("header", tempHead);
                }
            } else if (isCrash) { // 更新异常头文件
                HeaderBuilder.update(context, key, head);
            }

            // If no header exists and none could be built, finalHead is null, and the getString
            // below throws into the inner catch.
            JSONObject finalHead = tempHead == null ? head : tempHead;
            if (appContext == null)
                appContext = context.getApplicationContext();
            try {
                // A header without "k" throws here, so none of the fields below are added; the
                // inner catch logs it.
                String appkey = finalHead.getString("k");

                String cpi = Logger2.getProcessName(Process.myPid()) + "_" + Thread.currentThread().getId(); // 进程标识+线程id

                //生成并添加事务唯一标识
                String transactionId = UUID.randomUUID().toString().toLowerCase();
                JsonUtils2.put(finalHead, "tti", transactionId);
                String deviceId = QHDevice.getDeviceId(appContext, 16 | 8);
                if (!TextUtils.isEmpty(deviceId)) {
                    JsonUtils2.put(finalHead, "dm1", deviceId);
                }
                String oaid = OaidHelper.getOaid(appContext);
                JsonUtils2.put(finalHead, "oaid", oaid);
                String gaid = OaidHelper.getAdvertisingId(appContext);
                JsonUtils2.put(finalHead, "gaid", gaid);
                boolean dnp = QHConfig.getNetworkProvider() instanceof DefaultHttpProvider;
                JsonUtils2.put(finalHead, "dnp", dnp ? 1 : 0);

                // tt is the count of successful sends for this key, read from settings;
                // increaseTimes raises it after each success.
                long ttimes = readTimes(appContext, appkey);
                // 读取该key的发送次数
                finalHead.put("tt", ttimes);
                // 当前进程id + 当前线程id
                JsonUtils2.put(finalHead, "cpi", cpi);

            } catch (Throwable ex) {
                // Bit 2 of the report flags gates error reporting, and bit 0 gates adding the last
                // IP as "LIP".
                if (Logger2.isBitSet(AppContext.getReportFlags(), 2)) {
                    // 记录行为数据异常
                    QHStatAgent.onError(appContext, Logger2.getStackTrace(ex), "dcsdk");
                }
                Logger2.logError("Network", "", ex);
            }

            if (Logger2.isBitSet(AppContext.getReportFlags(), 0)) {
                String lastIp = ReportPrefs.getString(appContext, "LastIP", null);
                JsonUtils2.put(finalHead, "LIP", lastIp);
            }
        } catch (Throwable ex) {
            if (Logger2.isBitSet(AppContext.getReportFlags(), 2)) {
                QHStatAgent.onError(appContext, Logger2.getStackTrace(ex), "dcsdk");
            }
        }
        return json;
    }

    /**
     * 单条实时上报
     *
     * @return 是否上传成功
     */
    public static boolean sendNow(Context context, JSONObject json) {
        // The lock is taken on appContext, not on the passed context, so init must have run. It
        // returns false when the lock is not acquired, and the lock is unlocked and closed in
        // finally on every path.
        Logger2.log("QHStatAgent", "sendNow 实时上报");
        // 读取本地库
        FileLocker sqlite = FileLocker.forContext(appContext, "report");
        try {
            // 本地库不可用直接返回
            if (!sqlite.tryLock()) {
                return false;
            }
            // 循环发送各个单条协议，并返回
            return sendToSenders(context, json);
        } catch (Throwable t) {
            Logger2.logError("Network", "", t);
            return false;
        } finally {
            sqlite.unlock();
            sqlite.close();
        }
    }

    /**
     * 事件包的json对象，调用各个协议上传
     *
     * @param json 数据json
     */
    private static synchronized boolean sendToSenders(final Context context, final JSONObject json) {
        boolean success = false;
        if (!Uploader.hasSenders()) {
            // 没有sender可用，直接退出
            Logger2.warn("Network", "网络接口尚未初始化！");
            return success;
        }
        try {
            // This runs before every send; update's own interval check makes most calls return
            // early.
            CloudControl.update(appContext);
        } catch (Throwable ex) {
            Logger2.logError("Network", "", ex);
        }

        try {
            final JSONObject json2 = Uploader.fillHeader(context, json);

            for (final Transport sender : senders) {
                if (sender != null) {
                    Logger2.log("Network", "NetworkId:" + sender.getAttempts());
                    try {
                        // Attempts and error stored by an earlier failure are added to the header
                        // as "pp" and "er". ASCII ":", the double quote, ",", "[" and "]" become
                        // full-width marks, so x:[1,2] becomes x：【1，2】.
                        long attempts = ReportPrefs.getLong(context, "Network_PP", 0L);
                        if (attempts > 0) {
                            JsonUtils2.putNested(json2, "header", "pp", attempts);
                            String er = ReportPrefs.getString(context, "Network_ER", null);
                            if (er != null) {
                                er = er.replace(":", "：").replace("\"", "“")
                                        .replace(",", "，").replace("[", "【").replace("]", "】");
                            }
                            JsonUtils2.putNested(json2, "header", "er", er);
                        }

                        String content = json2.toString();
                        Logger2.log("sendData", content);
                        // The k in the body comes from appContext, not from the header's "k".
                        content = "p=asdk&k=" + Logger2.getAppKey(appContext) + "&content=" + Logger2.encodeContent(content);
                        Logger2.log("sendData", content);
                        // An exception from here on is logged and recorded by the catch below;
                        // the loop moves to the next sender.
                        SendResult res = sender.send(context, content);

                        Logger2.log("Network", res.success + "-----------");
                        // success is overwritten per sender, so the value returned is that of the
                        // last sender tried.
                        success = res.success;

                        // A failure in this bookkeeping is only logged; success stays true, and
                        // the break skips the remaining senders.
                        if (success) {
                            // 更新最后上传时间
                            try {
                                DateStore.updateDate(context, DateStore.Key.LastSendDate.name());
                                JSONObject jsonObject = json2.getJSONObject("header");
                                String appkey = JsonUtils2.getString(jsonObject, "k", "");
                                Logger2.log("Network", "解析出来的header里的appkey----------" + appkey);
                                increaseTimes(context, appkey);
                                // 协议上报成功，删除PP和ER字段
                                ReportPrefs.remove(context, "Network_PP");
                                ReportPrefs.remove(context, "Network_ER");

                                ReportState.put(context, "LastVersion", AppContext.getVersion());

                            } catch (Throwable e) {
                                Logger2.log("Network", e.toString());
                            }
                            break;
                        } else {
                            // These values overwrite any earlier ones. The next sender in this
                            // same loop reads them at the top of its iteration, so its header
                            // carries this sender's failure.
                            ReportPrefs.putLong(context, "Network_PP", sender.getAttempts());
                            ReportPrefs.putString(context, "Network_ER", res.errorMessage);
                        }
                    } catch (Throwable ex) {
                        Logger2.logError("Network", "", ex);
                        ReportPrefs.putLong(context, "Network_PP", sender.getAttempts());
                        ReportPrefs.putString(context, "Network_ER", ex.toString());
                    }
                }
            }
        } catch (Throwable fe) {
            Logger2.logError("Network", "", fe);
        }
        return success;
    }

    /**
     * 批量上报本地数据，每次读取一个数据包并上报，发送失败则终止本次上报
     */
    public static void uploadStoredPackages() {
        // Loops over persisted packages until the sink returns an empty array, a send fails, or
        // removal fails a third time.
        Logger2.log("Network", "get next Package");
        int sendCount = 0;
        String content;
        JSONObject json;
        while (true) {
            // 遍历文件，获取事件数据包
            byte[] data;

            if (ReportFacade.sink == null) {
                ReportFacade.init(appContext);
            }
            data = ReportFacade.sink.readPersisted(appContext);

            // A zero-length array means nothing is left to send.
            if (data.length <= 0) {
                break;
            }

            // 将事件数据进行解压解密
            try {
                content = Logger2.decodePackage(data);
                // An empty object is dropped the same way a sent package is, and the loop moves
                // on; if it cannot be removed, the loop stops.
                if (content.equals("{}")) {
                    // 清空文件
                    if (!ReportFacade.isReady(appContext)) {
                        break;
                    }
                    continue;
                }
                json = new JSONObject(content);
                Logger2.log("QHStatAgent", "FileData: " + json.toString());
            } catch (Throwable ex) {
                // Data that cannot be decoded or parsed is logged and removed through isReady,
                // whose result is ignored here, and the loop moves to the next package.
                Logger2.log("QHStatAgent", Logger2.dumpBytes(data));
                Logger2.logError("Network", "", ex);
                // 清空文件
                ReportFacade.isReady(appContext);
                if (Logger2.isBitSet(AppContext.getReportFlags(), 2)) {
                    // 记录行为数据异常
                    QHStatAgent.onError(appContext, Logger2.getStackTrace(ex), "dcsdk");
                }
                continue;
            }

            // Report!
            try {
                boolean success = sendToSenders(appContext, json);
                QHStatAgent.setUploadFailed(!success);
                // When QHConfig.isPerformanceLevel(2) is true, a failed package is removed just as
                // a sent one is.
                if (success || QHConfig.isPerformanceLevel(2)) {
                    // sendCount counts removal failures over the whole call and is never reset, so
                    // the third one releases the sink and ends the loop even when the failures
                    // were not consecutive.
                    if (!ReportFacade.isReady(appContext)) {
                        // 上报成功，删除数据失败，这也叫失败
                        sendCount += 1;
                        Logger2.log("Network", "上报成功，删除数据失败，失败次数为：" + sendCount);
                        if (sendCount >= 3) {
                            Logger2.log("Network", "连续上报失败3次，删除文件");
                            if (ReportFacade.sink == null) {
                                ReportFacade.init(appContext);
                            }
                            ReportFacade.sink.release();
                            break;
                        }
                    }
                } else {
                    // A failed send without that override ends the loop without calling isReady
                    // for this package.
                    break;
                }
            } catch (Throwable ex) {
                Logger2.logError("Network", "Got exception while trying to submit event data: " + json.toString(), ex);
                // Any exception during the send marks the upload as failed and stops the loop.
                QHStatAgent.setUploadFailed(true);
                break;
            }
        }
    }
}
