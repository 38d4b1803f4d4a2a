/*
 * Runs the flow that ends with a bound mobile number on the signed-in account, driven by the host
 * screen's lifecycle. onCreate reads a callback and the Q and T tokens from the bundle built by
 * generateArgsBundle, and onResume then asks the server for the account's security ways through
 * FirstRun.doFirst. A security mobile leads to a user refresh that returns the account to the
 * caller. Only emails lead to the security-ways view, and anything else leads to the bind-mobile
 * view. One loading dialog is shared by every callback and closed on each ending path and in
 * onDestroy.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.FirstRun;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ILoadingEmptyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机流程
 */
public class FlowBindMobilePresenter extends AbsBasePresenter<ILoadingEmptyView> {



    private FirstRun firstRun = new FirstRun();

    private BindMobileActionCallback callback;

    /**
     * The raw tokens are kept so a later user refresh can pass them on without reading them back
     * from the map.
     */
    private String qToken;
    private String tToken;
    /**
     * Built only when both Q and T are non-empty; otherwise it stays null and loadSecWays treats
     * the user as not logged in.
     */
    private HashMap<String, String> tokenParams;

    /**
     * The creation bundle itself, so the callback and tokens travel on to whichever view is shown
     * next, with the security-ways arguments merged in when needed.
     */
    private Bundle args;

    private AccountCustomDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is required here: a null one throws on the next read.
        this.args = savedInstanceState;

        this.callback = (BindMobileActionCallback) savedInstanceState.getSerializable("qihoo_account_bind_mobile_callback");

        this.qToken = savedInstanceState.getString("qihoo_account_q");
        this.tToken = savedInstanceState.getString("qihoo_account_t");

        // With only one token present, say Q set and T empty, no map is built and the flow exits
        // at once.
        if (!TextUtils.isEmpty(qToken) && !TextUtils.isEmpty(tToken)) {
            tokenParams = new HashMap<String, String>();
            tokenParams.put("Q", qToken);
            tokenParams.put("T", tToken);
        }
    }

    /**
     * @param cb   回调对象
     * @param o    Q token
     * @param data T token
     */
    public static Bundle generateArgsBundle(BindMobileActionCallback cb, String o, String data) {
        // The keys must match the ones onCreate reads.
        Bundle args = new Bundle();
        args.putSerializable("qihoo_account_bind_mobile_callback", cb);
        args.putString("qihoo_account_q", o);
        args.putString("qihoo_account_t", data);

        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
        firstRun.doFirst(new FirstRun.Action() {
            @Override
            public void execute() {
                loadSecWays(tokenParams);
            }
        });
    }

    private void loadSecWays(HashMap<String, String> tokenParams) {
        // Leaves with result code 2835 after the not-logged-in toast, and no dialog is opened.
        if (tokenParams == null || tokenParams.isEmpty()) {
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_not_login));
            mActivity.exitForBack(2835, null);
            return;
        }
        loadingDialog = LoadingDialogManager.getInstance()
                .showDoingDialog(mActivity,
                        11,
                        new AccountCustomDialog.ITimeoutListener() {
                            @Override
                            public void onTimeout(Dialog dialog) {
                                // On timeout the dialog is only dismissed; the request itself
                                // keeps running.
                                dialog.dismiss();
                            }
                        });
        QucRpc qr = new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcSuccess(final RpcResponseInfo responseInfo) {
                // The cast holds because the parser given to request below always builds a
                // SecWaysRpcResponse.
                final SecWaysModel model = ((SecWaysRpcResponse) responseInfo).secWays;

                // The handler posts to the looper of the calling thread, and the branch is chosen
                // 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A security mobile wins over any email; zone "1" and number "5550100"
                        // give "15550100". The loading dialog stays open on this path and is
                        // closed by refreshToken's callbacks.
                        if (model != null && model.mSecMobile != null && !TextUtils.isEmpty(model.mSecMobile.mNumber)) {
                            String cellPhone = model.mSecMobile.mZone + model.mSecMobile.mNumber;

                            refreshToken(cellPhone, FlowBindMobilePresenter.this.qToken, FlowBindMobilePresenter.this.tToken);

                        } else if (model != null && (!TextUtils.isEmpty(model.mLoginEmail) || !TextUtils.isEmpty(model.mSecEmail))) {

                            // The model and the verify token are added to the shared args, so the
                            // security-ways view also gets the callback and tokens.
                            Bundle args = SecWaysPresenter.generateArgsBundle(model, ((SecWaysRpcResponse) responseInfo).verifyToken);
                            FlowBindMobilePresenter.this.args.putAll(args);

                            CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);

                            showView("qihoo_account_sec_ways", FlowBindMobilePresenter.this.args, true);
                        } else {
                            CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);

                            showView("qihoo_account_bind_mobile", FlowBindMobilePresenter.this.args, true);
                        }
                    }
                }, 300);

            }

            @Override
            public void onRpcError(int errno, int subErrNo, String message, RpcResponseInfo responseInfo) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);

                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errno, subErrNo, message));
                // A failed lookup exits with the same code as the not-logged-in case.
                mActivity.exitForBack(2835, null);

            }
        });

        qr.request("AccountToken.getSecWays", null, tokenParams, null,
                new QucRpc.RpcParserListener() {

                    @Override
                    public RpcResponseInfo parser(String data) {
                        SecWaysRpcResponse rep = new SecWaysRpcResponse();
                        rep.from(data);
                        return rep;
                    }
                });
    }


    /**
     * Returns null for a null object. optString yields an empty string for a missing email key,
     * while getString throws when zone or number is missing. A missing zone means number is never
     * read and mSecMobile is not assigned in this call.
     */
    private SecWaysModel parseSecWays(JSONObject obj) {
        SecWaysModel secWaysModel = null;
        if (obj != null) {
            secWaysModel = new SecWaysModel();
            try {
                secWaysModel.mSecEmail = obj.optString("secEmail");
                secWaysModel.mLoginEmail = obj.optString("loginEmail");

                SecWaysModel.SecMobile secMobile = new SecWaysModel.SecMobile();
                JSONObject secMobileObj = obj.optJSONObject("secMobile");
                if (secMobileObj != null) {
                    secMobile.mZone = secMobileObj.getString("zone");
                    secMobile.mNumber = secMobileObj.getString("number");
                    secWaysModel.mSecMobile = secMobile;
                } else {
                    secWaysModel.mSecMobile = null;
                }
            } catch (JSONException e) {
                // a malformed secMobile leaves the partly filled model
            }
        }

        return secWaysModel;
    }

    /**
     * Inner rather than static so that from can call the presenter's parseSecWays.
     */
    class SecWaysRpcResponse extends RpcResponseInfo {
        SecWaysModel secWays;
        String verifyToken;

        @Override
        public void from(JSONObject object) {
            super.from(object);

            // A missing "secways" object gives a null model, which sends the flow to the
            // bind-mobile view.
            JSONObject secWaysObj = object.optJSONObject("secways");
            this.secWays = parseSecWays(secWaysObj);

            // optString gives an empty string when "vt" is absent.
            this.verifyToken = object.optString("vt");
        }

    }

    /**
     * On success it closes the dialog, notifies the callback and exits with code 2834, adding the
     * account to the activity's own intent. Both error callbacks close the dialog and show a toast
     * but stay on the screen.
     */
    private void refreshToken(String cellPhone, String qToken, String tToken) {
        RefreshUser refreshUser = new RefreshUser(mActivity, ClientAuthKey.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshSuccess(UserTokenInfo tokenInfo) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);

                if (callback != null) {
                    callback.bindMobileSuccess(mActivity, tokenInfo);
                }
                Intent intent = mActivity.getIntent();

                Bundle data = new Bundle();
                // The account is built from the refreshed token, not from the tokens passed in.
                data.putParcelable("qihoo_account_user_info", tokenInfo.toQihooAccount());

                intent.putExtras(data);

                mActivity.exitForBack(2834, intent);
            }

            @Override
            public void onRefreshError(int errno, int subErrNo, String message) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);

                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errno, subErrNo, message));

            }

            @Override
            public void onInvalidQT(int errno, int subErrNo, String message) {
                CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);

                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errno, subErrNo, message));

            }

            @Override
            public void onInvalidQT(String message) {

            }
        });

        refreshUser.refresh(cellPhone, qToken, tToken);

    }

    @Override
    public void onDestroy() {

        // Closes a dialog that may still be open if the screen goes away mid-request.
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);

        super.onDestroy();
    }
}
