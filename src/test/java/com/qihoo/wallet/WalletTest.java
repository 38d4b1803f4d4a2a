package com.qihoo.wallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.norbelix.mobile.lbs.QMapSuitePlugin;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.activity.MapActivity;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.fragment.SettingFragment;
import com.syvodor.aitraffic.settingActivity.DebugInfoSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private ActivityController<MapActivity.SingleTask> controller;

    @After
    public void tearDown() {
        QihooPayWalletPlugin.setPaidForTest(false);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MapActivity settings() {
        Intent intent = Host.getIntent(RuntimeEnvironment.getApplication(), MapActivity.SingleTask.class,
                QMapSuitePlugin.Map_PLUGIN, SettingFragment.class.getName(), new Bundle());
        controller = Robolectric.buildActivity(MapActivity.SingleTask.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String walletAnswer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the wallet page opened", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theWalletEntryOpensTheWalletWhichAnswersUnpaid() {
        MapActivity screen = settings();

        assertTrue(screen.findViewById(R.id.ll_paywallet).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(walletAnswer(), walletAnswer().contains("未支付"));
    }

    @Test
    public void theDebugPagesWalletSwitchSendsTheDailyTaskToTheTestWallet() {
        DebugInfoSettingActivity debug = Robolectric.buildActivity(DebugInfoSettingActivity.class).setup().get();
        debug.findViewById(R.id.cb_wallet_debug).performClick();
        MapActivity screen = settings();

        assertTrue(screen.findViewById(R.id.ll_daily_task).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(walletAnswer(), walletAnswer().contains("https://test.wallet.example/"));
    }
}
