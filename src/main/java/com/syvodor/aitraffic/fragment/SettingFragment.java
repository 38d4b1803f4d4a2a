/*
 * Builds the main settings page: an account row, home and office address rows, work start and end
 * time rows, and entries to other settings, wallet, daily task and about pages. initView binds the
 * views once. onResume then refreshes the addresses, work times, account info and task red dot
 * from the managers each time the page is shown. One onClick handles every click by view id,
 * including the buttons of a reused bottom address dialog, whose target is held in
 * selectedAddrType (1 home, 2 office). The avatar is downloaded over HTTP on a background thread
 * and passed to the main thread through avatarHandler.
 */
package com.syvodor.aitraffic.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.authguide.activity.AuthGuideSettingActivity;
import com.syvodor.aitraffic.manager.TrafficManager;
import com.syvodor.aitraffic.settingActivity.AboutTrafiicAppActivity;
import com.syvodor.aitraffic.settingActivity.DebugInfoSettingActivity;
import com.syvodor.aitraffic.settingActivity.KuozhanSettingActivity;
import com.syvodor.aitraffic.wallet.WalletTaskWork;
import com.syvodor.qdas.QHStatAgentHelper;
import com.syvodor.quc.ManageLogin;
import com.qihoo.wallet.QihooPayWalletPlugin;
import com.qihoo360.accounts.QihooAccount;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.fragment.SettingNavigateFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.view.CircleImageView;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    View tintView;
    LinearLayout homeSetLayout;
    LinearLayout officeSetLayout;
    LinearLayout workBeginSetLayout;
    LinearLayout workEndSetLayout;

    LinearLayout aboutAppLayout;
    LinearLayout kuozhanSettingLayout;
    LinearLayout perGuideLayout;

    TextView homeAddrText;
    TextView officeAddrText;
    TextView workBeginText;
    TextView workEndText;

    /**
     * A single dialog created in initView and reused; showAddrDialog replaces its content view
     * each time it opens.
     */
    Dialog addrDialog;

    LinearLayout userLoginLayout;
    TextView userInfoText;
    CircleImageView avatarView;

    LinearLayout payWalletLayout;
    LinearLayout dailyTaskLayout;
    ImageView redPointView;
    /**
     * Written by the avatar download thread and read on the main thread once avatarHandler
     * receives avatarLoadedWhat.
     */
    Bitmap avatarBitmap;

    String logTag = "settingFragment";
    /**
     * Stays -1 until a set home (1) or office (2) row opens the dialog. The change and delete
     * buttons act on this value, and with -1 deleteAddr clears nothing.
     */
    int selectedAddrType = -1;

    public static void jump(BaseFragment caller) {
        // An empty Bundle is passed; the page reads no arguments.
        Bundle bundle = new Bundle();
        Host.launch(caller, "MapPlugin", SettingFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login finished on another screen shows up when the user
        // returns here.
        updateUserInfo();
        QHStatAgentHelper.onResume(this.getContext());

        // The views are null if initView never assigned them, for example when it threw inside
        // onCreateView's try block.
        if (homeAddrText != null && officeAddrText != null) {
            // A name is written only when an address exists. A cleared address keeps whatever text
            // is showing, which deleteAddr has already blanked.
            if (QLockScreenTrafficManager.getInstance().getHome() != null)
                homeAddrText.setText(QLockScreenTrafficManager.getInstance().getHome().name);
            if (QLockScreenTrafficManager.getInstance().getCompany() != null) {
                officeAddrText.setText(QLockScreenTrafficManager.getInstance().getCompany().name);
            }
        }
        if (workEndText != null && workBeginText != null) {
            workBeginText.setText(QLockScreenTrafficManager.getInstance().getWorkBegin());
            workEndText.setText(QLockScreenTrafficManager.getInstance().getWorkEnd());
        }
        if (redPointView != null) {
            // The red dot is shown only when the finished-task count is positive; INVISIBLE keeps
            // its layout space.
            if (WalletTaskWork.getTaskFinishNum() > 0)
                redPointView.setVisibility(View.VISIBLE);
            else
                redPointView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        QHStatAgentHelper.onPause(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_qsetting, null);
        tintView = v.findViewById(R.id.tint_view);
        // Same status bar setup as the other settings pages, but it is bound to the host activity
        // and the bar is drawn at half alpha.
        ImmersionBar.with(getActivity()).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color).statusBarDarkFont(true).titleBarMarginTop(tintView).barAlpha(0.5f).init();
        QHStatAgentHelper.onEvent(this.getContext(), "seting_view_enter", "进入设置页面", "设置页");
        // Any exception while binding is only printed, and the inflated view is still returned, so
        // later code may find some fields null.
        try {
            initView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    protected void initView(View v) {
        ImageView back = (ImageView) v.findViewById(R.id.back);
        back.setOnClickListener(this);
        homeSetLayout = (LinearLayout) v.findViewById(R.id.ll_home_set);
        officeSetLayout = (LinearLayout) v.findViewById(R.id.ll_office_set);
        workEndSetLayout = (LinearLayout) v.findViewById(R.id.ll_work_end_set);
        workBeginSetLayout = (LinearLayout) v.findViewById(R.id.ll_work_begin_set);
        homeSetLayout.setOnClickListener(this);
        officeSetLayout.setOnClickListener(this);
        workBeginSetLayout.setOnClickListener(this);
        workEndSetLayout.setOnClickListener(this);

        homeAddrText = (TextView) v.findViewById(R.id.tv_home_addr);
        officeAddrText = (TextView) v.findViewById(R.id.tv_office_addr);

        workBeginText = (TextView) v.findViewById(R.id.tv_work_begin_time);
        workEndText = (TextView) v.findViewById(R.id.tv_work_end_time);

        aboutAppLayout = (LinearLayout) v.findViewById(R.id.ll_about_app);
        aboutAppLayout.setOnClickListener(this);

        kuozhanSettingLayout = (LinearLayout) v.findViewById(R.id.ll_kuozhan_setting);
        kuozhanSettingLayout.setOnClickListener(this);
        LinearLayout ll_navi_setting = (LinearLayout) v.findViewById(R.id.ll_navi_setting);
        ll_navi_setting.setOnClickListener(this);

        perGuideLayout = (LinearLayout) v.findViewById(R.id.ll_per_guide);
        perGuideLayout.setOnClickListener(this);

        // Created here with the bottom-sheet style but shown only through showAddrDialog.
        addrDialog = new Dialog(this.getContext(), R.style.BottomDialogStyle);

        userLoginLayout = (LinearLayout) v.findViewById(R.id.ll_user_login);
        userInfoText = (TextView) v.findViewById(R.id.tv_user_info);
        avatarView = (CircleImageView) v.findViewById(R.id.iv_user_touxiang);
        payWalletLayout = (LinearLayout) v.findViewById(R.id.ll_paywallet);
        payWalletLayout.setOnClickListener(this);
        dailyTaskLayout = (LinearLayout) v.findViewById(R.id.ll_daily_task);
        dailyTaskLayout.setOnClickListener(this);
        redPointView = (ImageView) v.findViewById(R.id.iv_redpoint);

        TextView title = (TextView) v.findViewById(R.id.tv_title);
        // The title is clickable so that onClick can count taps for the debug page.
        title.setOnClickListener(this);

        View tv_setting_download = v.findViewById(R.id.add_setting_download);
        tv_setting_download.setOnClickListener(this);

        // Must stay after userInfoText, avatarView and userLoginLayout are assigned, because
        // updateUserInfo uses all three.
        updateUserInfo();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IOUtils.log(logTag, "^^^^^^^^^^^ onAttach ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * With no signed-in account, it shows the login prompt and the default icon, and makes the row
     * clickable to start login. Otherwise it shows the user name and makes the row unclickable. If
     * the avatar URL is non-empty, it starts a thread to download the image, because getBitmap
     * blocks on the network. The result goes through avatarHandler, since views may only be
     * touched on the main thread.
     */
    void updateUserInfo() {
        QihooAccount qihooAccount = ManageLogin.get(this.getContext());
        if (qihooAccount == null) {
            userInfoText.setText("登录/注册");
            avatarView.setImageResource(R.drawable.ic_people);
            userLoginLayout.setOnClickListener(this);
            userLoginLayout.setClickable(true);
        } else {
            String url = qihooAccount.getAvatorUrl();
            Log.d(logTag, "url----------:  " + url);
            if (url != null && url.length() > 0) {
                final String avatarUrl = url;
                Thread avatarLoadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            avatarBitmap = getBitmap(avatarUrl);
                            // The message is sent even when getBitmap returned null, in which case
                            // setImageBitmap(null) clears the avatar view.
                            avatarHandler.sendEmptyMessage(avatarLoadedWhat);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                avatarLoadThread.start();
            }
            String userName = qihooAccount.getUserName();
            userInfoText.setText(userName);

            userLoginLayout.setClickable(false);
        }
    }

    final int avatarLoadedWhat = 1;
    /**
     * A Handler built without a Looper uses the looper of the thread that constructs the fragment.
     * Its callback sets the downloaded bitmap on the avatar view.
     */
    Handler avatarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == avatarLoadedWhat) {
                avatarView.setImageBitmap(avatarBitmap);
            }
            return false;
        }
    });

    @Override
    public void onClick(View view) {
        // Ids from the page layout and from the address dialog share this one dispatcher, so they
        // must stay distinct.
        int i = view.getId();
        if (i == R.id.back) {
            Log.d(logTag, "finish");
            Host.goback(this);

        } else if (i == R.id.tv_change_addr) {
            // Opens map selection for the type that showAddrDialog stored, then closes the dialog.
            TrafficManager.getInstance().mapSelectFragment(selectedAddrType);
            addrDialog.dismiss();

        } else if (i == R.id.ll_home_set) {
            // With no home saved, there is nothing to change or delete, so the dialog is skipped
            // and map selection opens directly for type 1.
            if (QLockScreenTrafficManager.getInstance().getHome() == null) {
                selectedAddrType = 1;
                TrafficManager.getInstance().mapSelectFragment(selectedAddrType);
            } else {
                showAddrDialog(1);
            }

        } else if (i == R.id.ll_office_set) {
            // Same as the home row, for the company address with type 2.
            if (QLockScreenTrafficManager.getInstance().getCompany() == null) {
                selectedAddrType = 2;
                TrafficManager.getInstance().mapSelectFragment(selectedAddrType);
            } else {
                showAddrDialog(2);
            }

        } else if (i == R.id.ll_work_begin_set) {
            if (workBeginText != null) {
                QHStatAgentHelper.onEvent(this.getContext(), "setting_view_mod_workstart", "修改上班时间", "设置页");
                // The current value from the manager seeds the picker, so it must be in H:MM form
                // (see showTimePicker).
                showTimePicker(workBeginText, QLockScreenTrafficManager.getInstance().getWorkBegin());
            }

        } else if (i == R.id.ll_work_end_set) {
            if (workEndText != null) {
                QHStatAgentHelper.onEvent(this.getContext(), "setting_view_mod_workend", "修改下班时间", "设置页");
                showTimePicker(workEndText, QLockScreenTrafficManager.getInstance().getWorkEnd());
            }

        } else if (i == R.id.ll_about_app) {
            QHStatAgentHelper.onEvent(this.getContext(), "setting_view_about_clk", "点击关于", "设置页");
            startActivity(new Intent(getActivity(), AboutTrafiicAppActivity.class));

        } else if (i == R.id.ll_kuozhan_setting) {
            QHStatAgentHelper.onEvent(this.getContext(), "setting_view_extand_clk", "点击扩展能力设置", "设置页");
            startActivity(new Intent(getActivity(), KuozhanSettingActivity.class));

        } else if (i == R.id.ll_per_guide) {
            QHStatAgentHelper.onEvent(this.getContext(), "setting_view_authguide", "点击权限引导", "设置页");
            startActivity(new Intent(getActivity(), AuthGuideSettingActivity.class));

        } else if (i == R.id.tv_delete_addr) {
            deleteAddr();

        } else if (i == R.id.tv_cancel) {
            addrDialog.dismiss();

        } else if (i == R.id.ll_user_login) {
            QHStatAgentHelper.onEvent(this.getContext(), "setting_view_enter_login", "设置页点击登录", "设置页");
            ManageLogin.login(getActivity());

        } else if (i == R.id.ll_paywallet) {
            QHStatAgentHelper.onEvent(this.getContext(), "setting_view_enter_mywallet", "设置页进入我的钱包", "设置页");
            QihooPayWalletPlugin.consumePage(this.getContext());
        } else if (i == R.id.ll_daily_task) {
            QHStatAgentHelper.onEvent(this.getContext(), "setting_view_enter_dailytask", "设置页进入每日任务", "设置页");
            TrafficManager.getInstance().gotoTaskWork(getActivity());
        } else if (i == R.id.tv_title) {
            // tapping the title ten times opens the debug info page
            titleClickCount++;
            // Taps add up in a field that resets only when the debug page opens, so ten taps
            // spread across visits to this page also count.
            if (titleClickCount >= 10) {
                startActivity(new Intent(getActivity(), DebugInfoSettingActivity.class));
                titleClickCount = 0;
            }
        } else if (i == R.id.ll_navi_setting) {
            SettingNavigateFragment.jump(this);

        } else if (i == R.id.add_setting_download) {
            SettingDownloadFragment.jump(this);
        }
    }

    int titleClickCount = 0;

    // 打开http连接，
    public Bitmap getBitmap(String imgUrl) throws IOException {
        // Returns null when the response code is not 200, when the connection fails, or when
        // BitmapFactory cannot decode the stream. IOExceptions are caught and printed here, so
        // callers get null instead of an exception. It blocks on the network and is called from
        // the avatar thread.
        Bitmap bitmap = null;
        URL url = null;
        HttpURLConnection conn = null;
        InputStream ips = null;
        try {
            url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 设置超时时间
            conn.setConnectTimeout(5 * 1000);
            // 指定使用Get
            conn.setRequestMethod("GET");
            // 当response返回的内容码为200时，说明HTTP请求被正常被处理了
            if (conn.getResponseCode() == 200) {
                ips = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(ips);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection dropped in both the success and the failure
            // path.
            if (ips != null) {
                try {
                    ips.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;

    }

    /**
     * Clears the address chosen by selectedAddrType in both the label and
     * QLockScreenTrafficManager, and records a stats event. The dialog is always dismissed, even
     * when the type is -1 and nothing was cleared.
     */
    void deleteAddr() {
        if (selectedAddrType == 1) {
            homeAddrText.setText("");
            QHStatAgentHelper.onEvent(this.getContext(), "setting_view_del_home", "删除家的地址", "设置页");
            QLockScreenTrafficManager.getInstance().clearHome();
        } else if (selectedAddrType == 2) {
            officeAddrText.setText("");
            QHStatAgentHelper.onEvent(this.getContext(), "setting_view_del_office", "删除公司地址", "设置页");
            QLockScreenTrafficManager.getInstance().clearCompany();
        }

        addrDialog.dismiss();
    }

    void showTimePicker(final TextView textView, String time) {
        // time must look like "H:MM"; for example "9:05" gives hour 9 and minute 5. A string with
        // no colon throws at index [1], and non-numeric parts make parseInt throw.
        int hourOfDay = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);

        // The final true selects a 24-hour picker, so hourOfDay ranges from 0 to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this.getContext(), TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Formats the picked time, so hour 8 and minute 5 become "8:05", the same form
                // parsed above.
                String timeStr = String.format("%d:%02d", hourOfDay, minute);
                textView.setText(timeStr);
                // The field to save is chosen by comparing the passed TextView with the two
                // work-time labels. Any other view is only relabelled.
                if (textView.equals(workBeginText)) {
                    QLockScreenTrafficManager.getInstance().setWorkBegin(timeStr);

                } else if (textView.equals(workEndText)) {
                    QLockScreenTrafficManager.getInstance().setWorkEnd(timeStr);
                }
            }
        }, hourOfDay, minute, true);
        timePickerDialog.show();
    }

    void showAddrDialog(int addrType) {
        // Stored before the dialog opens so that the change and delete handlers in onClick know
        // which address to act on.
        selectedAddrType = addrType;

        // A fresh view is inflated on each call, and its three buttons send their clicks to this
        // fragment's onClick.
        View addrSettingView = View.inflate(this.getContext(), R.layout.dialog_change_addr, null);
        TextView changeAddress = (TextView) addrSettingView.findViewById(R.id.tv_change_addr);
        TextView deleteAddress = (TextView) addrSettingView.findViewById(R.id.tv_delete_addr);
        deleteAddress.setOnClickListener(this);
        changeAddress.setOnClickListener(this);
        TextView cancelView = (TextView) addrSettingView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        // Any type other than 1 or 2 keeps the layout's default button texts.
        if (addrType == 1) {
            changeAddress.setText("修改家庭地址");
            deleteAddress.setText("删除家庭地址");
        } else if (addrType == 2) {
            changeAddress.setText("修改公司地址");
            deleteAddress.setText("删除公司地址");
        }

        addrDialog.setContentView(addrSettingView);
        Window window = addrDialog.getWindow();
        // Resizes the dialog window to full width and docks it at the bottom of the screen;
        // tapping outside cancels it.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        addrDialog.setCanceledOnTouchOutside(true);

        addrDialog.show();
    }

    @Override
    public String getPageTag() {
        return "setting";
    }
}
