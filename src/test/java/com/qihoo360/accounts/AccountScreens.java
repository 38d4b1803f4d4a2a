package com.qihoo360.accounts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.http.AccountServer;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support: starts the account screens the way the app does (AddAccountsUtils from a host
 * activity), drives their views and lets the stand-in account server answer.
 */
public abstract class AccountScreens {
    /** What the account screens reported to the app. */
    public static final class Listener implements IAccountListener {
        public static final List<UserTokenInfo> logins = new ArrayList<UserTokenInfo>();
        public static final List<UserTokenInfo> registrations = new ArrayList<UserTokenInfo>();

        @Override
        public boolean handleLoginError(int errorType, int errorCode, String errorMessage) {
            return false;
        }

        @Override
        public boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo info) {
            logins.add(info);
            return false;
        }

        @Override
        public boolean handleRegisterError(int errorType, int errorCode, String errorMessage) {
            return false;
        }

        @Override
        public boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo info) {
            registrations.add(info);
            return false;
        }
    }

    protected Activity host;
    protected Activity screen;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

    @Before
    public void resetServer() {
        AccountServer.reset();
        Listener.logins.clear();
        Listener.registrations.clear();
        ClientAuthKey.initialize("aitraffic", "YOUR_ACCOUNT_SIGN_KEY", "YOUR_ACCOUNT_CRYPT_KEY");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        idle();
    }

    /** Opens the activity the host was asked to start. */
    protected Activity openStarted() {
        return openStartedBy(host);
    }

    /** Opens the activity that starter was asked to start; it becomes the screen. */
    protected Activity openStartedBy(Activity starter) {
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        controllers.add(controller);
        screen = controller.setup().get();
        idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets posted work, server answers and page animations run. */
    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    protected View view(int id) {
        View v = screen.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + screen.getResources().getResourceEntryName(id));
        }
        return v;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void tap(int id) {
        view(id).performClick();
        idle();
    }

    /** Taps the button at index of the dialog shown last (error dialogs: 0 cancel, 1 ok). */
    protected static void tapDialogButton(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.add_accounts_dialog_btn_layout);
        buttons.getChildAt(index).performClick();
        idle();
    }

    /** Taps the link at index in a text with links. */
    protected void tapLink(int id, int index) {
        TextView textView = (TextView) view(id);
        ClickableSpan[] spans = ((Spanned) textView.getText()).getSpans(0, textView.getText().length(), ClickableSpan.class);
        spans[index].onClick(textView);
        idle();
    }

    /** Signs in through the app's login API and returns the user with its Q/T pair. */
    protected static UserTokenInfo signIn(String account, String password) {
        final UserTokenInfo[] result = new UserTokenInfo[1];
        new Login(RuntimeEnvironment.getApplication(), ClientAuthKey.getInstance(), new ILoginListener() {
            @Override
            public void onLoginSuccess(UserTokenInfo info) {
                result[0] = info;
            }

            @Override
            public void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorDetail) {
            }

            @Override
            public void onLoginNeedCaptcha() {
            }

            @Override
            public void onLoginWrongCaptcha() {
            }

            @Override
            public void onLoginNeedEmailActive(String loginEmail, String mailHostUrl) {
            }

            @Override
            public void onLoginNeedDynamicPwd(int errorCode, String errorMessage, JSONObject errorDetail) {
            }
        }).login(account, password);
        idle();
        assertNotNull("sign-in failed", result[0]);
        return result[0];
    }

    /** Lets the SSO client bind the app's own AccountService, the way Android would. */
    protected static void offerAccountService(Application app) {
        ComponentName name = new ComponentName(app, AccountService.class);
        AccountService service = Robolectric.setupService(AccountService.class);
        Intent intent = new Intent("com.qihoo360.accounts.action.START_SERVICE").setComponent(name)
                .putExtra("sdk_version", 2);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent));
    }

    /** Retries until the call returns true, running the main thread meanwhile (about ten seconds). */
    protected static boolean eventually(Callable<Boolean> call) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (call.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    protected static Bundle args() {
        return new Bundle();
    }
}
