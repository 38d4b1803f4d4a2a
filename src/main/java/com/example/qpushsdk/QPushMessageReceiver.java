package com.example.qpushsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.cx.QPushReceiver;
import com.qihoo.pushsdk.utils.LogUtils;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;

public class QPushMessageReceiver extends QPushReceiver {
    private static final String TAG = "QPushMessageReceiver";


    /**
     * Registers the alias from DeviceUtils.getVerifyId again on each connect. The outcome comes
     * back through onSetAlias.
     */
    @Override
    public void onConnected(Context context) {
        sendMessage(context, "onConnected");
        LogUtils.d(TAG, "QPushMessageReceiver onConnected");
        String alias = DeviceUtils.getVerifyId(context);
        //desc 注册别名
        PushClientAgent.getInstance().setAlias(context, alias);
    }

    @Override
    public void onDisconnected(Context context) {
        sendMessage(context, "onDisconnected");
        LogUtils.d(TAG, "QPushMessageReceiver onDisconnected");
    }

    @Override
    public void onReceivePassThroughMessage(Context context, PushMessageModel model) {
        String message = "接收到透传消息，开发者可自定义格式" +
                "\nmessageId:" + model.messageId +
                "\ncontent:" + model.content +
                "\nsource:" + model.messageSource;

        LogUtils.d(TAG, message);

        sendMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, PushMessageModel model) {
        String message = "接收到通知栏消息被点击" +
                "\nmessageId:" + model.messageId +
                "\ntitle:" + model.title +
                "\ndescription:" + model.description +
                "\nsource:" + model.messageSource +
                "\njumpData:" + model.jumpData;

        LogUtils.d(TAG, message);

        sendMessage(context, message);
    }

    @Override
    @Deprecated
    public void onNotificationMessageArrived(Context context, PushMessageModel model) {
        String message = "接收到通知栏消息" +
                "\nmessageId:" + model.messageId +
                "\ntitle:" + model.title +
                "\ndescription:" + model.description +
                "\nsource:" + model.messageSource +
                "\njumpData:" + model.jumpData;

        LogUtils.d(TAG, message);

        // Here the UI broadcast goes out before the badge is raised by one.
        sendMessage(context, message);
        //收到消息后角标加一
        BadgeControl.addBadge(context.getApplicationContext());
    }



    @Override
    public void onToken(Context context, PushMessageModel model) {
        String message =  model.messageSource;
        if(!TextUtils.isEmpty(model.token))
            message += " \n 注册成功的Token:" + model.token + "\n";

        LogUtils.d(TAG, message);
        // Saves the composed text, source plus token line, under "token". With an empty token only
        // the source is stored.
        new SharedPreferenceUtils(context.getApplicationContext()).putString("token", message);
        sendMessage(context, message);
    }


    @Override
    public void onSetAlias(Context context, PushMessageModel model) {
        // An empty alias is shown as unset. The result word comes from aliasSuccess.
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
        sendMessage(context, message);

    }

    /**
     * Same action and "msg" extra as QPushHandlerService, and setPackage keeps the broadcast
     * inside this app.
     */
    private void sendMessage(Context context, String message) {
        LogUtils.d("test_new_receive", "send_message:" + message);
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.updateUI");
        intent.setPackage(context.getPackageName());
        intent.putExtra("msg", message);
        context.sendBroadcast(intent);
    }

}
