/*
 * Shows spoken navigation prompts in the top bar and offers a back button. It registers with
 * NaviManager as a navigation listener on attach and unregisters on detach. Of the callbacks, only
 * onPlayText acts: it posts the text to an internal Handler, which displays it and later restores
 * a default notice. The text view is looked up in onBeginLayout, so the handler's null checks drop
 * prompts that arrive before then.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class QuickOnlineTopController extends ViewController<RelativeLayout> implements IQNaviListener {

    /**
     * 顶部播报文字
     */
    TextView tv_guide_crossdist;
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    String Tag = getClass().getSimpleName();


    @Override
    protected void onAttachObj() {
        // The key must match the one passed on detach, or the observer stays registered.
        NaviManager.getInstance().registerObserver(IQNaviListener.class.getName(), this);
    }

    @Override
    protected void onDetachObj() {
        NaviManager.getInstance().unregisterObserver(IQNaviListener.class.getName(), this);
    }

    @Override
    protected void onBeginLayout() {
        IOUtils.log(Tag, "onBeginLayout");
        tv_guide_crossdist = (TextView) mainView.findViewById(R.id.tv_guide_crossdist);
        LinearLayout v_back = (LinearLayout) mainView.findViewById(R.id.ll_back);
        v_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Host.goback(mHostFragment);
            }
        });
    }

    @Override
    protected void onEndLayout() {

    }


    @Override
    public void onGuideInfoChanged(QHGuideInfo qhGuideInfo) {

    }

    @Override
    public void onOptionalRouteYawed(String routeId) {

    }

    /**
     * Message codes for the internal Handler: show a prompt, and restore the default notice.
     */
    final int MSG_SHOWBOBAO=10;
    final int MSG_RECOVERY=11;
    @Override
    /**
     * 在顶部栏显示播报文字
     */
    public boolean onPlayText(String voiceString,int level,int hitBitmapID) {
        // Only levels 0 to 4 are shown, yet the method returns true for every level. The third
        // argument travels in arg1 and becomes the extra display time in milliseconds.
        if(level>=0 && level <=4) {
            Message msg=Message.obtain();
            msg.what=MSG_SHOWBOBAO;
            msg.obj=voiceString;
            msg.arg1=hitBitmapID;
            mInnerHandler.sendMessage(msg);
        }
        return true;
    }


    /**
     * Created during construction, so it is bound to the Looper of the constructing thread, and
     * every text update runs there.
     */
    protected Handler mInnerHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what){
                    // Clearing the pending restore first gives each new prompt its own full
                    // timeout, so an older prompt's timer cannot cut it short.
                    case MSG_SHOWBOBAO:{
                        // 显示播报文字，arg1 毫秒再加 15 秒后恢复默认提示
                        removeMessages(MSG_RECOVERY);
                        String voiceString=(String)msg.obj;
                        int delayTime=msg.arg1;
                        if(tv_guide_crossdist!=null)tv_guide_crossdist.setText(voiceString);
                        // The compound assignment casts the long sum back to int; an arg1 of 2000
                        // gives 17000 ms.
                        delayTime+=15*1000L;
                        sendEmptyMessageDelayed(MSG_RECOVERY,delayTime);
                    }break;
                    case MSG_RECOVERY:{
                        removeMessages(MSG_RECOVERY);
                        if(tv_guide_crossdist!=null)tv_guide_crossdist.setText("前方路况播报中...");
                    }break;
                }
            }catch (Exception e){
                IOUtils.log(Tag,e.getMessage());
            }
        }
    };

    @Override
    public void onYawed() {

    }

    @Override
    public void onWayPoint(int i) {

    }

    @Override
    public void onSwitchOptionalRoute(String s) {

    }

    @Override
    public void onAvoidJamAuto(int i) {

    }

    @Override
    public void onArrivedDest(float v) {

    }


    @Override
    public void onRangeSpeedLimit(int range, int value, int speedLimit, int count, double lon, double lat) {

    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation location) {

    }
}
