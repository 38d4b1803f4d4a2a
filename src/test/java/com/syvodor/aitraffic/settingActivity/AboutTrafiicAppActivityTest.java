package com.syvodor.aitraffic.settingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.LiveUpdateDialog;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.update.UpateState;
import com.syvodor.aitraffic.update.UpdateCheckStyle;
import com.syvodor.aitraffic.update.UpdateMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTrafiicAppActivityTest {

    @Test
    public void aManualCheckFindsTheNewerVersionAndOffersIt() throws Exception {
        StandInServer.start();
        AboutTrafiicAppActivity activity = Robolectric.buildActivity(AboutTrafiicAppActivity.class).setup().get();
        // On a mobile network the new version is offered rather than downloaded at once.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        assertEquals("版本号 v1.0.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());

        activity.findViewById(R.id.rl_map_upgrade).performClick();

        LiveUpdateDialog dialog = null;
        long end = System.currentTimeMillis() + 20000;
        while (dialog == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof LiveUpdateDialog && latest.findViewById(R.id.hasnew_layout) != null
                    && latest.findViewById(R.id.hasnew_layout).getVisibility() == View.VISIBLE) {
                dialog = (LiveUpdateDialog) latest;
            }
            Thread.sleep(20);
        }
        assertNotNull("the update dialog offers the new version", dialog);
        assertTrue(dialog.isShowing());
        assertEquals("新版本：1.1.0", ((TextView) dialog.findViewById(R.id.ID_LiveUpdate_Version)).getText().toString());
    }

    @Test
    public void joiningTheExperiencePlanIsKeptWhenThePageOpensAgain() {
        AboutTrafiicAppActivity about = Robolectric.buildActivity(AboutTrafiicAppActivity.class).setup().get();
        about.findViewById(R.id.ll_tiyanjihua).performClick();
        Intent plan = shadowOf(about).getNextStartedActivity();
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, plan).setup().get();
        page.findViewById(R.id.ll_user_experience).performClick();
        page.finish();

        ProtocolActivity again = Robolectric.buildActivity(ProtocolActivity.class, plan).setup().get();
        assertTrue(again.userJoinedExperience);
    }

    @Test
    public void theDailyCheckWithNoScreenInFrontFetchesTheNewVersionOnWifi() throws Exception {
        StandInServer.start();
        AtApplication app = (AtApplication) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // As TrafficManager.startUpdate does it when no activity is in front: no screen to show on.
        int before = StandInServer.received("update.example", "/update/download/").size();
        UpdateMgr updateMgr = app.getUpdateMgr();
        updateMgr.setContext(null);
        updateMgr.setCurrentState(UpateState.AppUpdateChecking);
        updateMgr.setUpdateCheckStyle(UpdateCheckStyle.AutoCheck);
        updateMgr.startUpdate(app, 3);

        long end = System.currentTimeMillis() + 20000;
        while (StandInServer.received("update.example", "/update/download/").size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(before + 1, StandInServer.received("update.example", "/update/download/").size());
    }
}
