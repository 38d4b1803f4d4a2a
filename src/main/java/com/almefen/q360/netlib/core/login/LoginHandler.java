package com.almefen.q360.netlib.core.login;

import com.almefen.q360.netlib.core.ifaces.MessageListener;

/**
 * 登录逻辑
 */
public interface LoginHandler {
    /**
     * 执行登录流程
     *
     * @param callback 登录回调
     */
    void handle(MessageListener callback);
}
