/*
 * @Keep stops code shrinking from removing it. It receives status codes, chat text as ChatInfo,
 * directive results as strings, and exceptions with a code and a message.
 */
package com.almefen.q360.netlib.core.ifaces;

import android.support.annotation.Keep;

import com.almefen.q360.netlib.core.bean.ChatInfo;

@Keep
public interface IDirectiveCallback {
    public void onStatusChange(int what);
    public void onChatText(ChatInfo chat);

    public void onResultDirective(String obj);
    public void onException(int what, String error);
}
