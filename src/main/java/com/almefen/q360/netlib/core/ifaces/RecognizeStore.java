/*
 * Holds recognition calls found by dialog id strings. Calls are added, looked up or cancelled by
 * dialog id, and named events are sent with an ok flag and a ResponseCallback.
 */
package com.almefen.q360.netlib.core.ifaces;

import com.almefen.q360.netlib.core.bean.CallRecognize;

public interface RecognizeStore {

    public void addRecognizeToReqList(CallRecognize call);

    public void sendEvent(String name, boolean ok, ResponseCallback success);

    public void cancelRecognizeByDialogId(String dialogId);

    public CallRecognize getRecognize(String dialogId);
}
