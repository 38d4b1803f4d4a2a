package com.example.qpushsdk;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.utils.LogUtils;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;

public class QPushHandlerService extends PushIntentService {
    private static final String TAG = QPushHandlerService.class.getSimpleName();

    public QPushHandlerService() {
    }


    /**
     * Registers the alias from DeviceUtils.getVerifyId again on every connect. The result arrives
     * later in onSetAlias.
     */
    @Override
    public void onConnected() {
        sendMessage( "onConnected");
        LogUtils.d(TAG, "QPushHandlerService onConnected");
        String alias = DeviceUtils.getVerifyId(this);
        //desc 注册别名
        PushClientAgent.getInstance().setAlias(this, alias);

    }

    @Override
    public void onDisconnected() {
        sendMessage( "onDisconnected");
        LogUtils.d(TAG, "QPushHandlerService onDisconnected");
    }

    @Override
    public void onReceivePassThroughMessage(PushMessageModel model) {
        String message = "接收到透传消息，开发者可自定义格式" +
                "\nmessageId:" + model.messageId +
                "\ncontent:" + model.content +
                "\nsource:" + model.messageSource;

        LogUtils.d(TAG, message);
        Log.d(TAG, message);

        sendMessage( message);
    }

    @Override
    public void onNotificationMessageClicked(PushMessageModel model) {
        String message = "接收到通知栏消息被点击" +
                "\nmessageId:" + model.messageId +
                "\ntitle:" + model.title +
                "\ndescription:" + model.description +
                "\nsource:" + model.messageSource +
                "\njumpData:" + model.jumpData;

        LogUtils.d(TAG, message);

        sendMessage( message);
    }

    @Override
    @Deprecated
    public void onNotificationMessageArrived(PushMessageModel model) {
        String message = "接收到通知栏消息" +
                "\nmessageId:" + model.messageId +
                "\ntitle:" + model.title +
                "\ndescription:" + model.description +
                "\nsource:" + model.messageSource +
                "\njumpData:" + model.jumpData;

        LogUtils.d(TAG, message);
        // Each arrived notification raises the launcher badge by one. Clicks do not lower it here.
        BadgeControl.addBadge(getApplicationContext());

        sendMessage( message);
    }



    @Override
    public void onToken(PushMessageModel model) {
        Log.d("token"," token:  " + model.token);
        String message =  model.messageSource;
        if(!TextUtils.isEmpty(model.token))
            message += " \n 注册成功的Token:" + model.token + "\n";

        // Stores the whole display text under "token", not the bare token. An empty token leaves
        // only the source.
        new SharedPreferenceUtils(getApplicationContext()).putString("token", message);

        LogUtils.d(TAG, message);
        sendMessage( message);
    }

    @Override
    public void onSetAlias(PushMessageModel model) {
        // An empty alias is reported as unset. Success or failure is appended from aliasSuccess.
        String message =  model.messageSource;
        if(TextUtils.isEmpty(model.alias))
            message += "  unset-alias ";
        else
            message += "  set-alias :" + model.alias;

        if(model.aliasSuccess)
            message += "  Success";
        else
            message += "  Fail";

        LogUtils.d(TAG, message);
        sendMessage( message);

    }

    /**
     * The action is the package name plus ".action.updateUI", with the text under extra "msg".
     * setPackage limits delivery to this app's own receivers.
     */
    private void sendMessage(String message) {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.updateUI");
        intent.setPackage(getPackageName());
        intent.putExtra("msg", message);
        sendBroadcast(intent);
    }

}
