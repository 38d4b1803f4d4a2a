package com.example.qpushsdk;

import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageModel;

public class QPushUtils {

    public static final String MSG_CLICKED = "msg_clicked";
    public static final String MSG_ARRIVED = "msg_arrived";

    /**
     * Returns early on a null context or model. Fields are joined with commas, and a null field
     * becomes the text "null".
     */
    public static void sendMessage(Context context, String action, PushMessageModel model){
        if(context == null || model == null)
            return;
        try {
            String message = ""+model.messageId + "," + model.title + ","
                    + model.description + ","+model.jumpData;
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A null context returns early. The extra "key_message" holds action and message concatenated
     * with no separator.
     */
    public static void sendMessage(Context context, String action, String message){
        if(context == null)
            return;
        try {

            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".action.updateUI");
            intent.putExtra("key_message", action + message);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
