/*
 * Chooses a LoginHandler by type: 1 gives LoginManager, and every other value gives
 * SignedAuthHandler.
 */
package com.almefen.q360.netlib.core.auth;

import com.almefen.q360.netlib.core.login.LoginHandler;
import com.almefen.q360.netlib.core.login.LoginManager;
import com.almefen.q360.netlib.core.login.SignedAuthHandler;

public class AuthFactory {
    public static LoginHandler create(int type) {
        if (1 == type) {
            return new LoginManager();
        } else {
            return new SignedAuthHandler();
        }
    }
}
