package com.almefen.q360.netlib.core.command;

import android.support.annotation.Keep;

import com.almefen.q360.netlib.core.bean.CustomEvent;

@Keep
public interface TextCommand {
    /**
     * 发送文本查询
     *
     * @param query 查询文本
     */
    void requestQuery(String query);

    /**
     * 发送自定义事件
     *
     * @param event 事件
     */
    void sendSelfEvent(CustomEvent event);
}
