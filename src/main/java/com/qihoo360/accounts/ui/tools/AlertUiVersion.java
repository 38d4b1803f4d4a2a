/*
 * Installs a params extension on the shared ClientAuthKey that adds a ui version entry and every
 * string value from a bundle to the request extras. Any extension already set is kept as a
 * delegate and its map is filled in first.
 */
package com.qihoo360.accounts.ui.tools;

import android.os.Bundle;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.IParamsExtension;

import java.util.HashMap;
import java.util.Map;

public class AlertUiVersion {

    public static void setAlertUiVersion(Bundle extras) {
        ClientAuthKey instance = ClientAuthKey.getInstance();
        IParamsExtension paramsExtension = instance.getParamsExtension();
        // An existing UiVersionExtension is left in place, so later calls do not stack wrappers
        // and the bundle from the first call stays in use.
        if (paramsExtension != null && paramsExtension instanceof UiVersionExtension) {
            return;
        }
        // Installed once, wrapping any extension that is already set.
        instance.setParamsExtension(new UiVersionExtension(paramsExtension, extras));
    }
    
    static class UiVersionExtension implements IParamsExtension {
        private IParamsExtension delegate;
        private Bundle bundle;
        
        public UiVersionExtension(IParamsExtension delegate, Bundle bundle) {
            this.delegate = delegate;
            this.bundle = bundle;
        }
        
        @Override
        public Map<String, String> getExtensions(String extra) {
            // Entries are put in this order: delegate values, then the ui version, then bundle
            // values, so a bundle key with the same name overrides the others.
            Map<String, String> map = null;
            if (delegate != null) {
                map = delegate.getExtensions(extra);
            }
            if (map == null) {
                map = new HashMap<String, String>();
            }
            Map<String, String> map2 = map;
            map2.put("ui_ver", "3.1.5-alert-ui");
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    try {
                        // A failure reading one key is ignored and the loop carries on with the
                        // rest.
                        map2.put(key, bundle.getString(key));
                    } catch (Exception e) {
                    }
                }
            }
            return map2;
        }
    }

}
