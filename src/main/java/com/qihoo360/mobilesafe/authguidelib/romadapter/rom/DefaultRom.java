package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;
import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;

import java.util.List;

/**
 * A ROM with the stock Android settings: runtime permissions open on the app's details screen,
 * the special grants on their own settings screens. Codes that name no permission and no settings
 * screen (a maker's own switches such as auto-start) do not apply here: their default status is 6.
 * The UI callback gets the name of the tip string (R.string) that tells the user what to switch on.
 */
public class DefaultRom extends Rom {

    private boolean adapted;

    @Override
    public void init(List<DefaultStatusEntity> status) {
        adapted = SdkEnv.context != null;
    }

    @Override
    public boolean isAdapted() {
        return adapted;
    }

    @Override
    public boolean isActivityJumpSupported(int code) {
        if (code == 24) {
            return usageAccessJumpSupported();
        }
        if (code == 27) {
            return noticationListenerJumpSupported();
        }
        Intent intent = guideIntent(code);
        return intent != null && SdkEnv.context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    @Override
    public boolean isAuthCodeRequestSupported(int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return code == 66 || code == 71
                || (!TextUtils.isEmpty(codePermMap.get(code)) && permGroupMap.containsKey(code));
    }

    @Override
    public boolean checkDefaultAuthStatus(int code) {
        return getDefaultAuthStatus(code) != 0;
    }

    /** 6 for a code this ROM has no switch for, else 0 (no default: the real status decides). */
    @Override
    public int getDefaultAuthStatus(int code) {
        if (code == 24 || code == 27 || code == 28) {
            return 0;
        }
        return TextUtils.isEmpty(codePermMap.get(code)) ? 6 : 0;
    }

    /** Stock Android has no way of switching grants on by itself. */
    @Override
    public Boolean autoOpenAuth() {
        return Boolean.FALSE;
    }

    /** The text of the code's tip, or "" when the host app has none. */
    @Override
    public String getAuthDetail(int actionType) {
        int id = SdkEnv.context.getResources().getIdentifier(tipName(actionType), "string", SdkEnv.PACKAGENAME);
        return id != 0 ? SdkEnv.context.getString(id) : "";
    }

    @Override
    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getName() {
        return "android";
    }

    @Override
    public int getReportHitCode() {
        return 1;
    }

    /**
     * The status checked on the device (1 granted, 2 not, 6 not applicable). Where the device
     * can't tell (3), the status stored last (such as the user's own word, 4 or 5) stands.
     */
    @Override
    public int queryAuthStatus(int authCode) {
        int status = getDefaultAuthStatus(authCode) == 6 ? 6 : querySpecialAuthStatus(authCode);
        if (status == 3) {
            int stored = AuthGuidePref.getAuthStatus(authCode);
            return stored != 0 ? stored : status;
        }
        AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, status);
        return status;
    }

    @Override
    public boolean startAuthGuide(int authCode) {
        if (authCode == 24 || authCode == 27) {
            return startGuideSpecialAuth(authCode, tipName(authCode));
        }
        Intent intent = guideIntent(authCode);
        if (intent == null || SdkEnv.context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(intent);
        SdkEnv.uiProxy.onUIJump(AuthGuider.UICallbackInterface.SUGGEST_TYPE_TOAST, authCode, tipName(authCode));
        return true;
    }

    /** Nothing to do: the app gives no root proxy, so no root is ever enabled. */
    @Override
    public void processAuthAsRoot() {
    }

    /** The settings screen where the code is switched on, or null when this ROM has none. */
    protected Intent guideIntent(int code) {
        Uri pkg = Uri.parse("package:" + SdkEnv.PACKAGENAME);
        if (code == 66) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
        }
        if (code == 71) {
            return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, pkg);
        }
        if (code == 28) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, SdkEnv.PACKAGENAME);
        }
        if (getDefaultAuthStatus(code) == 6) {
            return null;
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
    }

    /** Name of the host app's tip string for the code. */
    protected String tipName(int code) {
        switch (code) {
            case 24:
                return "authguide_tip_usage_access";
            case 27:
                return "authguide_tip_notification_listener";
            case 28:
                return "authguide_tip_notification";
            case 66:
                return "authguide_tip_float_window";
            case 71:
                return "authguide_tip_write_settings";
            default:
                return "authguide_tip_app_permission";
        }
    }
}
