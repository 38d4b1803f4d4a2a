/*
 * Drives a navigation voice-output picker on a map screen: a collapsed control shows the current
 * choice, and tapping it opens a panel of phone, max-volume, mute and Bluetooth options that hides
 * itself after 5 seconds. Each option's change method repaints the icons, stores the choice in
 * MapAudioManager, turns navigation voice prompts on or off through NaviManager and shows a
 * short-lived info text. onBeginLayout binds the views and restores the stored choice, while
 * onAttachObj and onDetachObj register and release the volume and Bluetooth broadcast receivers
 * and the manager observers. Those receivers and the volume callbacks switch the selection as
 * Bluetooth links come and go or the volume drops, and a Handler times the hiding of the panel and
 * the info text.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.shadowviewhelper.ShadowProperty;
import com.norbelix.mobile.lbs.aitraffic.base.shadowviewhelper.ShadowViewHelper;
import com.norbelix.mobile.lbs.aitraffic.manager.MapAudioManager;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.lang.reflect.Method;

/**
 * Besides its own click handling, it receives volume callbacks from MapAudioManager and map taps
 * from the main map, and a map tap closes the option panel.
 */
public class NavigateVoiceSelectController extends ViewController<RelativeLayout> implements View.OnClickListener, MapAudioManager.OnVolumeChangeListener, MapCtrl.OnMapClickListener {

    private final String Tag = "NavigateVoiceSelectController";
    private LinearLayout ll_hind_voice;
    /**
     * Drawable tables indexed by the IMAGE_* constants below: the base and night tables hold each
     * option's plain icon for the light and dark theme, and imagearrchoose holds its highlighted
     * icon, so every table must keep the same four-entry order.
     */
    int[] imagearrbase = new int[]{R.drawable.base_phone_voice, R.drawable.base_max_voice, R.drawable.base_slient_voice, R.drawable.base_bluetooth_voice};
    int[] imagearrbaseNight = new int[]{R.drawable.base_phone_voice_night, R.drawable.base_max_voice_night, R.drawable.base_slient_voice_night, R.drawable.base_bluetooth_voice_night};
    int[] imagearrchoose = new int[]{R.drawable.choose_phone_voice, R.drawable.choose_max_voice, R.drawable.choose_slient_voice, R.drawable.choose_bluetooth_voice};
    int[] imagearrbase_choose = new int[]{R.drawable.base_phone_voice, R.drawable.base_max_voice, R.drawable.base_slient_voice, R.drawable.base_bluetooth_voice};
    /**
     * Labels shown in tv_choose_voice for the current choice, indexed by the same constants as the
     * drawable tables.
     */
    String[] textArrChoose = new String[]{"手机声道", "最大音量", "导航静音", "蓝牙声道"};
    /**
     * These indices are shared by the drawable tables, the label table and choose_index, and
     * onLightChanged uses them to pick one of the four option ImageViews.
     */
    final int IMAGE_PHONE_VOICE = 0;
    final int IMAGE_MAX_VOICE = 1;
    final int IMAGE_MUTE_VOICE = 2;
    final int IMAGE_BULETOOTH_VOICE = 3;
    private ImageView iv_phone_voice;
    private ImageView iv_max_voice;
    private LinearLayout ll_phone_voice;
    private LinearLayout ll_max_voice;
    private LinearLayout ll_mute_voice;
    private LinearLayout ll_bluetooth_voice;
    private ImageView iv_mute_voice;
    private ImageView iv_bluetooth_voice;
    private ImageView iv_choose_voice;
    private RelativeLayout rl_navigete_volume;
    private LinearLayout ll_voice_hint;
    private TextView tv_info_voice;
    private TextView tv_choose_voice;
    private TextView tv_phone_voice;
    private TextView tv_max_voice;
    private TextView tv_mute_voice;
    private TextView tv_bluetooth_voice;

    /**
     * Index of the highlighted option; every choose and change method writes it, and
     * onLightChanged reads it to highlight the same option again after a theme switch. It starts
     * at 0, the phone option.
     */
    int choose_index = 0;
    /**
     * getDefaultAdapter returns null on a device without Bluetooth; getBlueToothConnected then
     * fails inside its try block and reports not connected.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Both contexts are set in onBeginLayout: the volume receiver is registered on the application
     * context and the Bluetooth receiver on the activity, and each must be unregistered on the
     * same context it was registered on.
     */
    Activity mActivity;
    Context mContext;
    public static final String KEY_VOICE_SELECT = "KEY_VOICE_SELECT";
    public static final String KEY_LAST_VOICE_NUM = "KEY_LAST_VOICE_NUM";

    /**
     * Message codes for secondHandler: 10 hides the info text and 11 hides the option panel, each
     * posted 5000 ms ahead.
     */
    final int INFO_VOICE_MESSAGE = 10;
    final int MSG_LL_HIND_VOICE_MISS = 11;
    @SuppressLint("HandlerLeak")
    private Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == INFO_VOICE_MESSAGE) {
                    NavigateVoiceSelectController.this.secondHandler.removeMessages(INFO_VOICE_MESSAGE);
                    tv_info_voice.setVisibility(View.GONE);
                    // When the info text expires while the volume is still low, the low-volume
                    // warning is shown again in its place and stays until the volume rises.
                    if (isLowVolume) {
                        onVolumeLowerInside();
                    }
                } else if (msg.what == MSG_LL_HIND_VOICE_MISS) {
                    NavigateVoiceSelectController.this.secondHandler.removeMessages(MSG_LL_HIND_VOICE_MISS);
                    ll_hind_voice.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Set by the low-volume callbacks and cleared by onVolumeHigher and changeToMaxVoice;
     * secondHandler reads it when the info text expires.
     */
    boolean isLowVolume = false;
    /**
     * Optional; when set, it is told about every tap on the collapsed control, whether that tap
     * opens or closes the panel.
     */
    OnItemClickListener clickListener;
    /**
     * Last phone or Bluetooth routing picked through this controller, Bluetooth until one is
     * picked; backVoiceSelect reads it to restore that choice. Max and mute never write it.
     */
    MapAudioManager.VoiceSelect choosevoice = MapAudioManager.VoiceSelect.BLUETOOTHVOICE;
    private VolumeChangeReceiver mVolumeReceiver;
    private BluetoothStateBroadcastReceive mReceive;

    @Override
    protected void onBeginLayout() {
        // The contexts are captured before the mainView check, so they are set even when there is
        // no view to bind.
        mActivity = mHostFragment.getActivity();
        mContext = mActivity.getApplicationContext();
        if (mainView == null) {
            return;
        }
        ll_hind_voice = (LinearLayout) mainView.findViewById(R.id.ll_hind_voice);
        ll_hind_voice.setOnClickListener(this);
        ll_phone_voice = (LinearLayout) mainView.findViewById(R.id.ll_phone_voice);
        ll_phone_voice.setOnClickListener(this);
        ll_mute_voice = (LinearLayout) mainView.findViewById(R.id.ll_mute_voice);
        ll_mute_voice.setOnClickListener(this);
        ll_bluetooth_voice = (LinearLayout) mainView.findViewById(R.id.ll_bluetooth_voice);
        ll_bluetooth_voice.setOnClickListener(this);

        ll_max_voice = (LinearLayout) mainView.findViewById(R.id.ll_max_voice);
        ll_max_voice.setOnClickListener(this);

        iv_phone_voice = (ImageView) mainView.findViewById(R.id.iv_phone_voice);
        iv_max_voice = (ImageView) mainView.findViewById(R.id.iv_max_voice);
        iv_mute_voice = (ImageView) mainView.findViewById(R.id.iv_mute_voice);
        iv_bluetooth_voice = (ImageView) mainView.findViewById(R.id.iv_bluetooth_voice);
        iv_choose_voice = (ImageView) mainView.findViewById(R.id.iv_choose_voice);

        ll_voice_hint = (LinearLayout) mainView.findViewById(R.id.ll_voice_hint);
        ll_voice_hint.setOnClickListener(this);

        tv_info_voice = (TextView) mainView.findViewById(R.id.tv_info_voice);
        tv_info_voice.setVisibility(View.GONE);
        tv_choose_voice = (TextView) mainView.findViewById(R.id.tv_choose_voice);
        tv_phone_voice = (TextView) mainView.findViewById(R.id.tv_phone_voice);
        tv_max_voice = (TextView) mainView.findViewById(R.id.tv_max_voice);
        tv_mute_voice = (TextView) mainView.findViewById(R.id.tv_mute_voice);
        tv_bluetooth_voice = (TextView) mainView.findViewById(R.id.tv_bluetooth_voice);

        // Restores the selection stored in MapAudioManager, and setBlueToothVoice first applies
        // the audio route for that stored selection.
        MapAudioManager.VoiceSelect choosevoice = MapAudioManager.getInstance().getCuVoiceSelect();
        setBlueToothVoice();
        switch (choosevoice) {
            case PHONEVOICE:
                changeToPhoneVoice();
                // Calling setBlueToothVoice again after the change method matters because the
                // change method has just stored a new selection, so the route now follows it.
                setBlueToothVoice();
                break;
            case MAXVOICE:
                changeToMaxVoice();
                break;
            case MUTEVOICE:
                changeToMuteVoice();
                break;
            // A stored Bluetooth choice is kept only while the adapter reports a connection;
            // otherwise the phone option is shown and choosePhoneVoice also overwrites the stored
            // selection with PHONEVOICE.
            case BLUETOOTHVOICE:
                boolean isbluetoothconnect = getBlueToothConnected();
                if (isbluetoothconnect) {
                    changeToBlueToothVoice();
                    setBlueToothVoice();
                } else {
                    changeToPhoneVoice();
                    setBlueToothVoice();
                }
                break;
        }

        if (ll_hind_voice != null) {
            // A soft shadow offset 2 downward with radius 2 and corner radius 27, each passed
            // through DisplayUtils.toPixel, is bound to the option panel.
            ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x33000000).setShadowDx(DisplayUtils.toPixel(0)).setShadowDy(DisplayUtils.toPixel(2))
                            .setShadowRadius(DisplayUtils.toPixel((float) 2)).setCornerRadius(DisplayUtils.toPixel((float) 27))
                    , ll_hind_voice);
        }

    }

    @Override
    protected void onAttachObj() {
        // Each registration here is undone in onDetachObj, and the "qmapview_main" key used for
        // the map observer must match there.
        MapAudioManager.getInstance().registerObserver(MapAudioManager.OnVolumeChangeListener.class.getName(), this);
        BaseMapManger.getInstance().registerObserver("qmapview_main", MapCtrl.OnMapClickListener.class.getName(), this);
        registerVolumeReceiver();
        registerBluetoothReceiver();
    }

    @Override
    protected void onDetachObj() {
        unregisterVolumeReceiver();
        unregisterBluetoothReceiver();
        MapAudioManager.getInstance().unregisterObserver(MapAudioManager.OnVolumeChangeListener.class.getName(), this);
        BaseMapManger.getInstance().unregisterObserver("qmapview_main", MapCtrl.OnMapClickListener.class.getName(), this);

    }

    @Override
    protected void onEndLayout() {

    }


    @Override
    public void onClick(View view) {

        // The collapsed control toggles the option panel; each option row applies its choice and
        // then reports a stats event.
        int id = view.getId();
        if (id == R.id.ll_voice_hint) {
            if (clickListener != null)
                clickListener.onVoiceItemClick();
            // The pending auto-hide is cancelled first, so an older timer cannot close a panel
            // being reopened and closing the panel leaves no stale message.
            this.secondHandler.removeMessages(MSG_LL_HIND_VOICE_MISS);
            if (ll_hind_voice.getVisibility() == View.VISIBLE) {
                ll_hind_voice.setVisibility(View.GONE);
            } else {
                // The Bluetooth row is offered only while the adapter reports a connection,
                // checked again each time the panel opens.
                boolean isbluetoothconnect = getBlueToothConnected();
                if (isbluetoothconnect) {
                    ll_bluetooth_voice.setVisibility(View.VISIBLE);
                } else {
                    ll_bluetooth_voice.setVisibility(View.GONE);
                }
                ll_hind_voice.setVisibility(View.VISIBLE);
                // The panel closes itself after 5 s unless the control or the map is tapped first.
                this.secondHandler.sendEmptyMessageDelayed(MSG_LL_HIND_VOICE_MISS, 5000);
                // If a volume controller is registered with ViewControllerManager, its view is
                // hidden while this panel opens.
                NavigateVolumeController viewController = (NavigateVolumeController) ViewControllerManager.getInstance().getViewController(NavigateVolumeController.class.getName());
                if (viewController != null) {
                    viewController.setVolumeGone();
                }
            }
        } else if (id == R.id.ll_phone_voice) {
            changeToPhoneVoice();
            // After the phone choice is stored, setBlueToothVoice routes to the speaker in
            // MODE_IN_COMMUNICATION when Bluetooth is connected and in MODE_NORMAL when it is not.
            setBlueToothVoice();
            try {
                // The stats call sits in its own try so a failure there cannot undo or stop the
                // selection already applied above.
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),
                        "voice_select", "option", "phone");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.ll_max_voice) {
            changeToMaxVoice();
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),
                        "voice_select", "option", "max");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.ll_mute_voice) {
            changeToMuteVoice();
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),
                        "voice_select", "option", "mute");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.ll_bluetooth_voice) {
            changeToBlueToothVoice();
            setBlueToothVoice();
            try {
                QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),
                        "voice_select", "option", "bluetooth");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback for the host, fired before the panel is toggled.
     */
    public interface OnItemClickListener {
        void onVoiceItemClick();
    }

    /**
     * Resets all four option icons to their plain image for the current theme; every choose and
     * change method calls this first and then highlights a single option.
     */
    void resumeImage() {
        if (this.mThemeDark) {
            iv_phone_voice.setImageResource(imagearrbaseNight[IMAGE_PHONE_VOICE]);
            iv_max_voice.setImageResource(imagearrbaseNight[IMAGE_MAX_VOICE]);
            iv_mute_voice.setImageResource(imagearrbaseNight[IMAGE_MUTE_VOICE]);
            iv_bluetooth_voice.setImageResource(imagearrbaseNight[IMAGE_BULETOOTH_VOICE]);
        } else {
            iv_phone_voice.setImageResource(imagearrbase[IMAGE_PHONE_VOICE]);
            iv_max_voice.setImageResource(imagearrbase[IMAGE_MAX_VOICE]);
            iv_mute_voice.setImageResource(imagearrbase[IMAGE_MUTE_VOICE]);
            iv_bluetooth_voice.setImageResource(imagearrbase[IMAGE_BULETOOTH_VOICE]);
        }
    }

    /**
     * Each call restarts the 5 s timer: text set at 0 s and again at 3 s stays visible until 8 s.
     */
    void setVoiceText(String text) {
        tv_info_voice.setText(text);
        tv_info_voice.setVisibility(View.VISIBLE);
        this.secondHandler.removeMessages(INFO_VOICE_MESSAGE);
        this.secondHandler.sendEmptyMessageDelayed(INFO_VOICE_MESSAGE, 5000);
    }

    /**
     * Reads the adapter's connection state by reflection on getConnectionState; any failure, such
     * as a missing method or a null adapter, is caught and gives false, as does any state other
     * than STATE_CONNECTED.
     */
    private boolean getBlueToothConnected() {
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            // The invoke result is an Integer that the cast unboxes.
            int state = (int) method.invoke(mBluetoothAdapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                IOUtils.log("bluetoothSound", "BluetoothAdapter.STATE_CONNECTED");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onVolumeChanged(boolean isLow) {
        IOUtils.log(Tag, "---------------onVolumeChanged");
        if (MapAudioManager.getInstance().isVolumeLow()) {
            MapAudioManager.getInstance().setHasJustVolume(false);
            onVolumeLower();
        } else {
            onVolumeHigher();
            MapAudioManager.getInstance().setHasJustVolume(true);
        }
    }

    /**
     * Shows a low-volume warning with no timer, hides the panel, turns voice prompts back on and
     * restores the last phone or Bluetooth choice, so an active mute is left.
     */
    public void onVolumeLower() {

        ll_hind_voice.setVisibility(View.GONE);
        tv_info_voice.setText("音量很低");
        tv_info_voice.setVisibility(View.VISIBLE);
        isLowVolume = true;
        setVoiceEnable(true);
        backVoiceSelect();
    }

    /**
     * Redraws only the warning and the flag, without touching prompts or the selection;
     * secondHandler calls it when the info text expires during low volume.
     */
    public void onVolumeLowerInside() {
        ll_hind_voice.setVisibility(View.GONE);
        tv_info_voice.setText("音量很低");
        tv_info_voice.setVisibility(View.VISIBLE);
        isLowVolume = true;
    }

    /**
     * Hides the warning, clears the flag, turns prompts on and restores the last phone or
     * Bluetooth choice.
     */
    public void onVolumeHigher() {
        setVoiceEnable(true);
        tv_info_voice.setVisibility(View.GONE);
        isLowVolume = false;
        backVoiceSelect();


    }


    /**
     * Only repaints the icons and stores the selection; audio is not rerouted until
     * setBlueToothVoice runs afterward.
     */
    public void chooseBluetoothVoice() {
        resumeImage();
        ll_hind_voice.setVisibility(View.GONE);
        if (this.mThemeDark) {
            // The collapsed control shows the option's plain icon for the theme, while the panel
            // row gets the highlighted one.
            iv_choose_voice.setImageResource(imagearrbaseNight[IMAGE_BULETOOTH_VOICE]);
        } else {
            iv_choose_voice.setImageResource(imagearrbase[IMAGE_BULETOOTH_VOICE]);
        }
        iv_bluetooth_voice.setImageResource(imagearrchoose[IMAGE_BULETOOTH_VOICE]);
        tv_choose_voice.setText(textArrChoose[IMAGE_BULETOOTH_VOICE]);
        choose_index = IMAGE_BULETOOTH_VOICE;
        choosevoice = MapAudioManager.VoiceSelect.BLUETOOTHVOICE;
        MapAudioManager.getInstance().setVoiceSelect(MapAudioManager.VoiceSelect.BLUETOOTHVOICE);
    }

    public void choosePhoneVoice() {
        resumeImage();
        ll_hind_voice.setVisibility(View.GONE);
        if (this.mThemeDark) {
            iv_choose_voice.setImageResource(imagearrbaseNight[IMAGE_PHONE_VOICE]);
        } else {
            iv_choose_voice.setImageResource(imagearrbase[IMAGE_PHONE_VOICE]);
        }

        tv_choose_voice.setText(textArrChoose[IMAGE_PHONE_VOICE]);
        iv_phone_voice.setImageResource(imagearrchoose[IMAGE_PHONE_VOICE]);
        choose_index = IMAGE_PHONE_VOICE;
        choosevoice = MapAudioManager.VoiceSelect.PHONEVOICE;
        MapAudioManager.getInstance().setVoiceSelect(MapAudioManager.VoiceSelect.PHONEVOICE);
    }

    /**
     * Each change wrapper turns prompts on, applies the choice, then shows the info text, so the
     * text appears after the panel has been hidden.
     */
    public void changeToPhoneVoice() {
        setVoiceEnable(true);
        choosePhoneVoice();
        this.setVoiceText("手机声道");
    }

    void changeToBlueToothVoice() {
        setVoiceEnable(true);
        chooseBluetoothVoice();
        this.setVoiceText("蓝牙声道");
    }

    /**
     * Besides highlighting the option, raises STREAM_MUSIC to its maximum, e.g. a maximum of 15
     * gives setStreamVolume(STREAM_MUSIC, 15, 0), where flags 0 show no system volume UI. It
     * leaves choosevoice alone, so a later volume callback brings back the last phone or Bluetooth
     * choice.
     */
    void changeToMaxVoice() {
        resumeImage();
        ll_hind_voice.setVisibility(View.GONE);
        if (this.mThemeDark) {
            iv_choose_voice.setImageResource(imagearrbaseNight[IMAGE_MAX_VOICE]);
        } else {
            iv_choose_voice.setImageResource(imagearrbase[IMAGE_MAX_VOICE]);
        }
        tv_choose_voice.setText(textArrChoose[IMAGE_MAX_VOICE]);
        iv_max_voice.setImageResource(imagearrchoose[IMAGE_MAX_VOICE]);
        choose_index = IMAGE_MAX_VOICE;
        setVoiceEnable(true);
        isLowVolume=false;
        AudioManager audioManager = MapAudioManager.getInstance().getAudioManager();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        MapAudioManager.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        MapAudioManager.getInstance().setVoiceSelect(MapAudioManager.VoiceSelect.MAXVOICE);
        this.setVoiceText("最大音量");
    }

    /**
     * Turns voice prompts off and stores MUTEVOICE; the audio route and volume are left as they
     * are.
     */
    void changeToMuteVoice() {
        resumeImage();
        ll_hind_voice.setVisibility(View.GONE);
        if (this.mThemeDark) {
            iv_choose_voice.setImageResource(imagearrbaseNight[IMAGE_MUTE_VOICE]);
        } else {
            iv_choose_voice.setImageResource(imagearrbase[IMAGE_MUTE_VOICE]);
        }
        tv_choose_voice.setText(textArrChoose[IMAGE_MUTE_VOICE]);
        iv_mute_voice.setImageResource(imagearrchoose[IMAGE_MUTE_VOICE]);
        choose_index = IMAGE_MUTE_VOICE;
        setVoiceEnable(false);
        MapAudioManager.getInstance().setVoiceSelect(MapAudioManager.VoiceSelect.MUTEVOICE);
        this.setVoiceText("导航已静音");
    }

    /**
     * Keeps NaviManager's prompt switch and the "navivoicecontent" setting in step: 0 is written
     * when prompts are enabled and 2 when disabled.
     */
    private void setVoiceEnable(boolean isEnable) {
        NaviManager.getInstance().setVoicePromptEnable(isEnable);
        if (isEnable) {
            SettingManager.getInstance().putInt("navivoicecontent", 0);
        } else {
            SettingManager.getInstance().putInt("navivoicecontent", 2);
        }
    }

    /**
     * Restores the shown and stored choice only for phone or Bluetooth, so a volume callback after
     * max or mute switches back to the last of those two.
     */
    private void backVoiceSelect() {
        if (choosevoice == MapAudioManager.VoiceSelect.PHONEVOICE) {
            choosePhoneVoice();
        } else if (choosevoice == MapAudioManager.VoiceSelect.BLUETOOTHVOICE) {
            chooseBluetoothVoice();
        }
    }

    /**
     * Routing follows the stored selection and the live connection: connected with Bluetooth calls
     * changeToHeadset(0), connected with phone calls changeToSpeaker in MODE_IN_COMMUNICATION,
     * connected with max or mute changes nothing, and not connected always calls changeToSpeaker
     * in MODE_NORMAL. The volume read before and after is only logged.
     */
    public void setBlueToothVoice() {
        IOUtils.log("bluetoothSound", " setBlueToothVoice ");
        try {
            MapAudioManager.VoiceSelect voice = MapAudioManager.getInstance().getCuVoiceSelect();
            int beginvoicesize = MapAudioManager.getInstance().getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            IOUtils.log("bluetoothSound", " begin_voice_size = " + beginvoicesize);
            boolean isbluetoothconnect = getBlueToothConnected();
            if (isbluetoothconnect) {
                if (voice == MapAudioManager.VoiceSelect.BLUETOOTHVOICE) {
                    MapAudioManager.getInstance().changeToHeadset(0);
                    IOUtils.log("bluetoothSound", "voice_bluetooth==0 MODE_NORMAL0");
                } else if (voice == MapAudioManager.VoiceSelect.PHONEVOICE) {
                    IOUtils.log("bluetoothSound", " voice_bluetooth == 1");
                    MapAudioManager.getInstance().changeToSpeaker(AudioManager.MODE_IN_COMMUNICATION);
                }
            } else {
                MapAudioManager.getInstance().changeToSpeaker(AudioManager.MODE_NORMAL);
                IOUtils.log("bluetoothSound", " voice_bluetooth == 0 " + "STATE_DISCONNECTED");
            }
            int endvoicesize = MapAudioManager.getInstance().getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            IOUtils.log("bluetoothSound", " end_voice_size = " + endvoicesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onLightChanged(boolean isDark) {
        super.onLightChanged(isDark);
        // Nothing is repainted before a view exists; the theme itself is still passed to the
        // superclass.
        if (mainView != null) {
            resumeImage();
            // This array follows the IMAGE_* order, so choose_index picks the right view, e.g.
            // index 2 gives iv_mute_voice the highlighted mute icon.
            ImageView[] optionViews = new ImageView[]{iv_phone_voice, iv_max_voice, iv_mute_voice, iv_bluetooth_voice};
            optionViews[choose_index].setImageResource(imagearrchoose[choose_index]);
            if (isDark) {
                ll_voice_hint.setBackground(mainView.getResources().getDrawable(R.drawable.control_bg_night));
                ll_hind_voice.setBackground(mainView.getResources().getDrawable(R.drawable.voice_corner_choose_night));
                tv_info_voice.setBackground(mainView.getResources().getDrawable(R.drawable.voice_text_corner_night));
                tv_info_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color_night));
                tv_choose_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color_night));
                tv_phone_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color_night));
                tv_max_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color_night));
                tv_mute_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color_night));
                tv_bluetooth_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color_night));

                // The collapsed icon is redrawn for the new theme with the current choice's plain
                // image.
                iv_choose_voice.setImageResource(imagearrbaseNight[choose_index]);
            } else {
                ll_voice_hint.setBackground(mainView.getResources().getDrawable(R.drawable.traffic_control_bg));
                ll_hind_voice.setBackground(mainView.getResources().getDrawable(R.drawable.voice_corner_choose));
                tv_info_voice.setBackground(mainView.getResources().getDrawable(R.drawable.voice_text_corner));
                tv_info_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color));
                tv_choose_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color));
                tv_phone_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color));
                tv_max_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color));
                tv_mute_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color));
                tv_bluetooth_voice.setTextColor(mainView.getResources().getColor(R.color.electric_color));

                iv_choose_voice.setImageResource(imagearrbase[choose_index]);
            }
        }
    }

    /**
     * Registered on the application context; if registration throws, the exception is only printed
     * and no volume events arrive.
     */
    private void registerVolumeReceiver() {
        try {
            mVolumeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            this.mContext.registerReceiver(mVolumeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * which the try absorbs.
     */
    private void unregisterVolumeReceiver() {
        if (this.mVolumeReceiver != null) {
            try {
                this.mContext.unregisterReceiver(this.mVolumeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vibrates once with the pattern off 150 ms, on 100 ms, off 150 ms, on 100 ms; repeat index -1
     * means no repeat. Nothing happens without an activity.
     */
    private void showVoiceHintNew() {
        if (this.mActivity != null) {
            Vibrator vibrator = (Vibrator) this.mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = new long[]{150, 100, 150, 100};
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Runs on every system volume change; the second check below runs last, so MapAudioManager's
     * hasJustVolume flag ends up following the 20% rule, and both checks may vibrate on one event.
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (MapAudioManager.getInstance().isVolumeLow()) {
                    NavigateVoiceSelectController.this.showVoiceHintNew();
                    MapAudioManager.getInstance().setHasJustVolume(false);
                } else {
                    MapAudioManager.getInstance().setHasJustVolume(true);
                }
                // Vibrate when the music stream is at or below 20% of its maximum
                int streamType_music_max = MapAudioManager.getInstance().getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int streamType_music_cur = MapAudioManager.getInstance().getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                // With a maximum of 15 the limit is (int)(15 * 0.2f) = 3, so level 3 vibrates and
                // level 4 does not; with a maximum of 7 the limit truncates to 1.
                if (streamType_music_cur <= (int) (streamType_music_max * 0.2f)) {
                    NavigateVoiceSelectController.this.showVoiceHintNew();
                    MapAudioManager.getInstance().setHasJustVolume(false);
                } else {
                    MapAudioManager.getInstance().setHasJustVolume(true);
                }
            }


        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }

    @Override
    public boolean onDtiPointClick(double longitude, double latitude, int mapLevel, int type, int screenX, int screenY) {
        return false;
    }

    @Override
    public void onMapClick(LatLng point) {
        // Any tap on the map closes the panel and cancels its pending auto-hide.
        this.secondHandler.removeMessages(MSG_LL_HIND_VOICE_MISS);
        ll_hind_voice.setVisibility(View.GONE);
    }

    private void registerBluetoothReceiver() {
        // An existing receiver object is reused; it is registered on the activity and must be
        // released through unregisterBluetoothReceiver.
        if (mReceive == null)
            mReceive = new BluetoothStateBroadcastReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        mActivity.registerReceiver(mReceive, filter);
    }

    class BluetoothStateBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    IOUtils.log(Tag, "BluetoothDevice.ACTION_ACL_CONNECTED");
                    changeToBlueToothVoice();
                    setBlueToothVoice();
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    IOUtils.log(Tag, "BluetoothDevice.ACTION_ACL_DISCONNECTED");
                    changeToPhoneVoice();
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default 0 matches none of the adapter state cases, so a missing extra
                    // does nothing; only STATE_OFF acts.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            IOUtils.log(Tag, "BluetoothAdapter.ACTION_STATE_CHANGED STATE_OFF");
                            changeToPhoneVoice();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * mReceive is cleared so a repeated call does nothing and the next registration creates a
     * fresh receiver.
     */
    private void unregisterBluetoothReceiver() {
        if (mReceive != null) {
            mActivity.unregisterReceiver(mReceive);
            mReceive = null;
        }
    }
}
