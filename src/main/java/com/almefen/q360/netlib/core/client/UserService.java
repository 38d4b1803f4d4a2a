/*
 * Relays directive callbacks onto the thread whose Looper was current when the UserService was
 * built, then forwards them to the callback set through setDirectiveCallback. Each on-method packs
 * its arguments into a Message tagged 500 for status, 501 for result JSON, 502 for an error or 600
 * for chat, and NotifyHandler unpacks by that tag. Because the no-argument Handler binds to the
 * constructing thread's Looper, construction on a thread without one fails.
 */
package com.almefen.q360.netlib.core.client;

import android.os.Handler;
import android.os.Message;

import com.almefen.q360.netlib.core.bean.ChatInfo;
import com.almefen.q360.netlib.core.bean.ErrorHandle;
import com.almefen.q360.netlib.core.ifaces.IDirectiveCallback;
import com.almefen.q360.netlib.toolbox.LogPrinter;

public class UserService implements IDirectiveCallback {
    private Handler mHandler = new NotifyHandler();
    private IDirectiveCallback mConnectObserver;
    /**
     * Read at delivery time on the handler thread, so whichever callback is set then receives the
     * message.
     */
    public void setDirectiveCallback(IDirectiveCallback callback) {
        mConnectObserver = callback;
    }

    class NotifyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving while no callback is set are dropped, not kept for later.
            if(mConnectObserver == null) {
                return;
            }
            switch (msg.what) {
                case 500:
                    // Status arrives boxed as an Integer in obj and is unboxed here.
                    int status = (int)msg.obj;
                    mConnectObserver.onStatusChange(status);
                    break;
                case 501:
                    String json = (String)msg.obj;
                    mConnectObserver.onResultDirective(json);
                    break;
                case 502:
                    ErrorHandle errorHandle = (ErrorHandle)msg.obj;
                    int error = errorHandle.code;
                    String errorMsg = errorHandle.msg;
                    mConnectObserver.onException(error, errorMsg);
                    break;
                case 600:
                    LogPrinter.d("RequestTime","[Rsp]发送Chat----->User Activity");
                    ChatInfo chat = (ChatInfo)msg.obj;
                    LogPrinter.d(String.format("connection handler chat %d text : %s",
                            chat.itemType, chat.text));
                    mConnectObserver.onChatText(chat);
                    break;
                default:break;
            }
        }
    }

    @Override
    public void onStatusChange(int status) {
        // Message.obtain reuses pooled messages; the status is boxed into obj.
        Message message = Message.obtain();
        message.what = 500;
        message.obj = status;
        mHandler.sendMessage(message);
    }

    @Override
    public void onResultDirective(String json) {
        Message message = Message.obtain();
        message.what = 501;
        message.obj = json;
        mHandler.sendMessage(message);
    }

    @Override
    public void onChatText(ChatInfo chatInfo) {
        LogPrinter.d(String.format("connection chat text : %s", chatInfo.text));
        Message message = Message.obtain();
        message.what = 600;
        message.obj = chatInfo;
        mHandler.sendMessage(message);
    }

    @Override
    public void onException(int error, String msg) {
        // Code and text travel together in an ErrorHandle because a Message carries a single obj.
        ErrorHandle errorHandle = new ErrorHandle();
        errorHandle.code = error;
        errorHandle.msg = msg;

        Message message = Message.obtain();
        message.what = 502;
        message.obj = errorHandle;
        mHandler.sendMessage(message);
    }

}
