/*
 * Chooses the Activity class for the add-account login page. Each mode first tries to load an Sso
 * variant by name and falls back to the built-in class when it cannot be loaded; the second method
 * always returns the built-in class.
 */
package com.qihoo360.accounts.ui.tools;

import android.app.Activity;

import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

public class LoginPageActivityTools {

	public static Class<? extends Activity> getLoginPageActivity(boolean isFullScreen) {
    	if (isFullScreen) {
    		Class<? extends Activity> pageCls = null;
    		try {
    			// If the class is not on the classpath, Class.forName throws, the error is
    			// printed, and pageCls stays null for the fallback below.
    			pageCls = (Class<? extends Activity>) Class.forName("com.qihoo360.accounts.sso.FullScreenSsoAddAccountActivity");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (pageCls == null) {
    			pageCls = FullScreenAddAccountActivity.class;
    		}
    		return pageCls;
    	} else {
    		Class<? extends Activity> pageCls = null;
    		try {
    			pageCls = (Class<? extends Activity>) Class.forName("com.qihoo360.accounts.sso.SsoAddAccountActivity");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (pageCls == null) {
    			pageCls = AddAccountActivity.class;
    		}
    		return pageCls;
    	}
    }
    
    public static Class<? extends Activity> getLoginPageActivityWithoutSso(boolean isFullScreen) {
    	if (isFullScreen) {
    		return FullScreenAddAccountActivity.class;
    	} else {
    		return AddAccountActivity.class;
    	}
    }

}
