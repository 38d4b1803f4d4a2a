/*
 * Presenter for an authorized login that acts only when the account needs more information: it
 * closes the dialog and opens the complete-user-info view. The view's arguments are built from the
 * ticket, qid, autoReg flag and arg, and the rebind and bind callbacks here are empty.
 */
package com.qihoo360.accounts.ui.base.p;

/**
 * 授权登录需要完善信息时，跳转到完善用户信息页面
 */
public class AuthLoginByAutoCompleteInfoPresenter extends AbsAuthLoginPresenter {

    public AuthLoginByAutoCompleteInfoPresenter() {
        super();
    }

    @Override
    public void onNeedReBind(String bindTicket, String qid, String macKey,
                             String authToken, String displayId) {

    }

    @Override
    public void onNeedCompleteInfo(String ticket, String qid, boolean autoReg, String arg) {
        closeDialog();
        showView("qihoo_account_complete_user_info",
                CompleteUserInfoPhonePresenter.generateArgs(ticket, qid, autoReg, arg));
    }

    @Override
    public void onBindError(int tag, int error, String jsonStr) {
    }

    @Override
    public void onBindSuccess(String bindInfo) {
    }
}
