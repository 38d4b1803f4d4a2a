/*
 * Shows a short-lived volume bar during navigation, either for Bluetooth output or for the phone
 * speaker. MapAudioManager calls onVolumeChanged, which turns the music stream level into a
 * percentage and hands it to volumeChanged. That method picks the Bluetooth bar only when the
 * adapter reports a connection and the selected voice output is Bluetooth; otherwise it uses the
 * phone bar. A handler hides both bars five seconds after the last change. The listener is added
 * in onBeginLayout and removed in onEndLayout, and the link text opens the Bluetooth voice screen.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.fragment.BluetoothVoiceFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.MapAudioManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.lang.reflect.Method;

/**
 * 导航控制音量
 */
public class NavigateVolumeController extends
        ViewController<RelativeLayout> implements View.OnClickListener,
        MapAudioManager.OnVolumeChangeListener {

    String Tag = NavigateVolumeController.class.getSimpleName();

    private ProgressBar pb_bluetooth_volume;
    private ProgressBar pb_phone_volume;
    private RelativeLayout rl_bluetooth_volume;
    private RelativeLayout ll_phone_voice_volume;
    private TextView tv_find_slient;

    /**
     * getDefaultAdapter returns null on devices without Bluetooth. The reflective call then fails
     * and is treated as not connected.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    final int MSG_PB_MISS = 11;
    public static final String KEY_NAVI_VOICE_BLUETOOTH = "navi_voice_bluetooth";

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * controller, so the hide message runs on that thread.
     */
    @SuppressLint(
            "HandlerLeak")
    private Handler secondHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {
                if (msg.what == MSG_PB_MISS) {
                    rl_bluetooth_volume.setVisibility(View.GONE);
                    ll_phone_voice_volume.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onBeginLayout() {

        // Without a main view, the listener is not registered and the bar views are never looked
        // up.
        if (mainView == null) {
            return;
        }

        MapAudioManager.getInstance().registerObserver(
                MapAudioManager.OnVolumeChangeListener.class.getName(),
                this);
        rl_bluetooth_volume = (RelativeLayout) mainView.findViewById(R.id.rl_bluetooth_voice_volume);
        mainView.setVisibility(View.VISIBLE);
        // Both bars start INVISIBLE, so they keep their layout space until the first volume change
        // shows one of them.
        rl_bluetooth_volume.setVisibility(View.INVISIBLE);
        tv_find_slient = (TextView) mainView.findViewById(R.id.tv_find_slient);
        tv_find_slient.setOnClickListener(this);
        ll_phone_voice_volume = (RelativeLayout) mainView.findViewById(R.id.rl_phone_voice_volume);
        ll_phone_voice_volume.setVisibility(View.INVISIBLE);
        pb_bluetooth_volume = (ProgressBar) mainView.findViewById(R.id.pb_bluetooth_volume);
        pb_phone_volume = (ProgressBar) mainView.findViewById(R.id.pb_phone_volume);
    }

    @Override
    protected void onEndLayout() {

        MapAudioManager.getInstance().unregisterObserver(
                MapAudioManager.OnVolumeChangeListener.class.getName(),
                this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_find_slient:
                BluetoothVoiceFragment.jump(mHostFragment);
                break;

            default:
                break;
        }
    }

    /**
     * 获取蓝牙连接状态
     *
     * @return 蓝牙已连接时返回true
     */
    private boolean getBlueToothConnected() {

        try {
            // getConnectionState is looked up by reflection. Any failure in the lookup or the call
            // falls through to false, which selects the phone bar.
            Method getConnectionStateMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",
                    (Class[]) null);
            getConnectionStateMethod.setAccessible(true);
            int state = (Integer) getConnectionStateMethod.invoke(mBluetoothAdapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                IOUtils.log("bluetoothSound", "BluetoothAdapter.STATE_CONNECTED");
                // 表示蓝牙是连接状态
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void volumeChanged(int volume) {
        if (mHostFragment == null) {
            return;
        }
        MapAudioManager.VoiceSelect voiceSelect = MapAudioManager.getInstance().getCuVoiceSelect();
        // 是否是蓝牙声音
        if (getBlueToothConnected() && MapAudioManager.VoiceSelect.BLUETOOTHVOICE == voiceSelect) {
            pb_bluetooth_volume.setProgress(volume);
            rl_bluetooth_volume.setVisibility(View.VISIBLE);
            ll_phone_voice_volume.setVisibility(View.GONE);
        } else {
            pb_phone_volume.setProgress(volume);
            ll_phone_voice_volume.setVisibility(View.VISIBLE);
            rl_bluetooth_volume.setVisibility(View.GONE);
        }
        // Removing the pending hide before queueing a new one restarts the timer: changes at 0 s
        // and at 3 s hide the bar at 8 s, not at 5 s.
        secondHandler.removeMessages(MSG_PB_MISS);
        secondHandler.sendEmptyMessageDelayed(MSG_PB_MISS, 5000);
    }

    public void setVolumeGone() {
        rl_bluetooth_volume.setVisibility(View.GONE);
        ll_phone_voice_volume.setVisibility(View.GONE);
    }

    @Override
    public void onVolumeChanged(boolean i_volume) {
        IOUtils.log(Tag, "onVolumeChanged  ---");
        // The flag is not used; the level is read again from the music stream. Example: a max of
        // 15 and a current level of 9 give 9 * 100 / 15 = 60, and integer division rounds any
        // remainder down.
        int maxVolume = MapAudioManager.getInstance().getAudioManager()
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = MapAudioManager.getInstance().getAudioManager()
                .getStreamVolume(AudioManager.STREAM_MUSIC)
                * 100 / maxVolume;
        if (volume > 100) {
            volume = 100;
        }
        volumeChanged(volume);
    }
}
