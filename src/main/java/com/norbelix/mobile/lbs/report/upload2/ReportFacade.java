/*
 * Static entry point that lazily creates a ReportSink from ReportEngines and forwards each kind of
 * report to it, adding the app key from Logger2. Every public method except resetReportPolicy
 * calls init while sink is still null, so no explicit setup call is needed before the first
 * report. Event and exception reports can then check the report policy, which may start an upload
 * at once.
 */
package com.norbelix.mobile.lbs.report.upload2;

import android.content.Context;

import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.config.ControlFlag;
import com.norbelix.mobile.lbs.report.support.Logger2;

import org.json.JSONObject;

/**
 *  上报入口，将数据转交给 ReportSink
 */
public final class ReportFacade {

    /**
     * Shared by all callers; set only by init.
     */
    public static ReportSink sink;

    public static void init(Context context) {
        //初始化    策略设置
        ReportEngines.init(context);
        //获取对应的上报引擎
        sink = ReportEngines.getSink();
    }

    public static boolean isInitialized() {
        return (sink != null);
    }

    public static void reportTimed(final Context context,
                                   final JSONObject date, final long timeForCalculate,
                                   final QHStatAgent.DataUploadLevel dataUploadLevel) {
        if (sink == null) {
            init(context);
        }
        // The app key is looked up again on each call rather than cached.
        String key = Logger2.getAppKey(context);
        sink.reportTimedData(context, key, date, timeForCalculate, dataUploadLevel);
    }

    /**
     *  上报event
     * @param isRestReport 上报后是否按上报策略处理
     */
    public static void reportEvent(Context context, JSONObject date,
                                   boolean isRestReport,
                                   QHStatAgent.DataUploadLevel dataUploadLevel) {
        if (sink == null) {
            init(context);
        }
        String appKey = Logger2.getAppKey(context); //appkey
        // Events use reportEventData under the name "event"; reportTerminate uses the same method
        // with "terminate".
        sink.reportEventData(context, appKey, "event", date, dataUploadLevel);
        if (isRestReport) {
            resetReportPolicy(context);
        }

    }

    /**
     *  异常上报
     */
    public static void reportException(Context context, String date, JSONObject jsonObject) {
        if (sink == null) {
            init(context);
        }
        String appKey = Logger2.getAppKey(context); //appkey
        // The string argument goes to the sink's classification slot under the type name
        // "exception", always at level L5, and the policy check follows without a condition.
        sink.reportTypedData(context, appKey,
                "exception", date, jsonObject, QHStatAgent.DataUploadLevel.L5);
        resetReportPolicy(context);
    }

    /**
     *  上报 terminate 数据
     */
    public static void reportTerminate(Context context, JSONObject data) {
        if (sink == null) {
            init(context);
        }
        String key = Logger2.getAppKey(context);
        // Unlike reportEvent, this never checks the report policy and always uses level L5.
        sink.reportEventData(context, key, "terminate", data, QHStatAgent.DataUploadLevel.L5);
    }

    public static boolean isEnabled(Context context) {
        if (sink == null) {
            init(context);
        }
        return sink.isEnabled(context);
    }

    public static boolean isReady(final Context context) {
        if (sink == null) {
            init(context);
        }
        return sink.isReady();
    }

    public static void trackEvent(final Context context,
                                  final String type, final String tagMsg) {
        if (sink == null) {
            init(context);
        }
        // The type argument is passed in the sink's appkey parameter, and tagMsg as data.
        sink.trackEvent(context, type, tagMsg);
    }

    /**
     *  更新控制器
     */
    public static void applyControlFlag(Context context, String data2, ControlFlag controlFlag) {
        if (ReportFacade.sink == null) {
            init(context);
        }
        // data2 is forwarded as given in the sink's second parameter.
        sink.applyControlFlag(context, data2, controlFlag);
    }


    /**
     *  读取上报策略模式，模式为 1 时触发上报
     */
    public static void resetReportPolicy(Context context) {
        // Failures are logged here rather than thrown, so a policy problem never stops the report
        // that called this. Only mode 1 starts an upload; any other value is just logged.
        try {
            int policyMode = Logger2.getReportPolicyMode(context);
            Logger2.debug("QHStore", ("getReportPolicyMode=" + policyMode));
            if (policyMode == 1) {
                Logger2.triggerReport(context, false);
            }
        } catch (Throwable throwable) {
            Logger2.error("QHStore", "", throwable);
        }
    }
}
