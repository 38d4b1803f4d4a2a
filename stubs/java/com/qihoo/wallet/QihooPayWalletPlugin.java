package com.qihoo.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the H5 wallet plug-in (a billing service, not rebuilt): no wallet is reached. Each
 * wallet page opens as a plain dialog that gives the account's payment state, which is unpaid;
 * only a test's own call to setPaidForTest changes that.
 */
public class QihooPayWalletPlugin {

    private static QPWalletDotaskCallBack sWalletDotaskCallBack;
    private static boolean sPaid;

    /** The sign-in (task) page at url. */
    public static void launchPage(Activity activity, int pageType, int from, String url, boolean showTitle) {
        showPage(activity, "钱包签到", url);
    }

    /** The consumption page (the user's wallet). */
    public static void consumePage(Context context) {
        showPage(context, "我的钱包", null);
    }

    public static void setDoTaskCallBack(QPWalletDotaskCallBack callBack) {
        sWalletDotaskCallBack = callBack;
    }

    public static QPWalletDotaskCallBack getsWalletDotaskCallBack() {
        return sWalletDotaskCallBack;
    }

    /** Test hook: the payment state the stand-in reports. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    private static void showPage(Context context, String title, String url) {
        String state = sPaid ? "已支付" : "未支付";
        String message = "支付状态：" + state + (url != null ? "\n" + url : "");
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setPositiveButton("关闭", null).show();
        } else if (context != null) {
            Toast.makeText(context.getApplicationContext(), title + " " + message, Toast.LENGTH_SHORT).show();
        }
    }
}
