package com.qihoo360.accounts.ui.base.model;

import java.io.Serializable;

/**
 * The security verification ways an account has: its secure mobile, login e-mail and secure
 * e-mail.
 */
public class SecWaysModel implements Serializable {
    public SecMobile mSecMobile;
    public String mLoginEmail;
    public String mSecEmail;

    public static class SecMobile implements Serializable {
        public String mZone;
        public String mNumber;
    }
}
