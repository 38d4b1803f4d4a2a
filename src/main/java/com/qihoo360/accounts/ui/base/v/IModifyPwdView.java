/*
 * Contract for a password-change screen: a driver pushes in the mobile number, a captcha image and
 * a 120-second SMS countdown, reads back the new password, SMS code and captcha, and registers the
 * callbacks for the screen's actions.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IModifyPwdView {

	public void setMobile(String mobile);
	
	public void showCaptcha(Bitmap bitmap, UserActionCallback refreshVCodeAction);
	
	public void showSendSmsCountDown120s();

    public String getNewPassword();

    public String getSmsCode();
    public void fillSmsCodeET(String text);
    
    public boolean isCaptchaVisiable();
    public String getCaptcha();

	public void setSendSmsListener(UserActionCallback listener);
	public void setResetPasswordListener(UserActionCallback listener);
    public void setOtherWaysAction(UserActionCallback action);
    public void setOnTitleBarBackClickListener(View.OnClickListener listener);
}
