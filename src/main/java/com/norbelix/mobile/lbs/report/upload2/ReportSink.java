/*
 * Contract of a report engine: ReportFacade obtains one from ReportEngines and sends typed, event,
 * timed and control data through it, along with readiness and enable queries.
 */
package com.norbelix.mobile.lbs.report.upload2;

import android.content.Context;

import com.norbelix.mobile.lbs.report.QHStatAgent;
import com.norbelix.mobile.lbs.report.config.ControlFlag;

import org.json.JSONObject;

/**
 *
 *  上报引擎的公共接口
 *
 */
public interface ReportSink {
    /**
     * 发送带类型和分类的数据
     *
     * @param tpName  类型
     * @param tpPp    分类
     * @param data2Level 数据等级
     */
    void reportTypedData(Context context, String appkey, String tpName, String tpPp,
                         JSONObject data, QHStatAgent.DataUploadLevel data2Level);

    /**
     * 事件类型数据
     * @param logcatName 数据是 event 还是 terminate
     */
    void reportEventData(Context context, String appkey, String logcatName,
                         JSONObject data, QHStatAgent.DataUploadLevel dataUploadLevel);

    /**
     *  计时数据
     */
    void reportTimedData(Context context, String appkey,
                         JSONObject data, long timeForCalculate,
                         QHStatAgent.DataUploadLevel dataUploadLevel);

    /**
     *  控制器
     */
    void applyControlFlag(Context context, String appkey, ControlFlag controlFlag);

    /**
     * ReportFacade.trackEvent passes its type argument as appkey and its tag message as data.
     */
    void trackEvent(Context context, String appkey, String data);

    /**
     * ReportFacade queries this without a context, unlike isEnabled.
     */
    boolean isReady();

    byte[] readPersisted(Context context);

    void flush();

    boolean isEnabled(Context context);

    void release();
}
