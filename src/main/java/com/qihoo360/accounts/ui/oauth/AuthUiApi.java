/*
 * Singleton registry that maps a login page name to the list of third-party login names it shows.
 * Registering a name with one argument adds it to each of five fixed page names, and removing does
 * the same; reset clears everything and restores three default names.
 */
package com.qihoo360.accounts.ui.oauth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * auth login ui show items, to build items list.
 */
public class AuthUiApi {

    /**
     * Lists are created lazily per page and kept; removing names never removes a page's list, even
     * when it becomes empty.
     */
    private Map<String, ArrayList<String>> items = new HashMap<String, ArrayList<String>>();
    
    /**
     * The nested holder class is only initialised on the first getInstance call, so the instance
     * is built lazily without locking.
     */
    private static class InstanceHolder {
        private final static AuthUiApi INSTANCE = new AuthUiApi();
    }
    
    private AuthUiApi(){
        registerDefaultItems();
    }
    
    private void registerDefaultItems() {
        registerItem("weixin");
        registerItem("qq");
        registerItem("Sina");
    }
    
    public static AuthUiApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Registering a name twice adds it twice to each page, since lists allow duplicates and there
     * is no contains check.
     */
    public void registerItem(String oauthName) {
        registerItem("qihoo_account_login_view", oauthName);
        registerItem("qihoo_account_sms_phone_login_view", oauthName);
        registerItem("qihoo_account_phone_pwd_login_view", oauthName);
        registerItem("qihoo_account_umc_cm_login_view", oauthName);
        registerItem("qihoo_account_umc_ct_login_view", oauthName);
    }
    
    public void registerItem(String pageName, String oauthName) {
        ArrayList<String> alist = items.get(pageName);
        if (alist == null) {
            alist = new ArrayList<String>();
            items.put(pageName, alist);
        }
        alist.add(oauthName);
    }

    public void removeItem(String oauthName) {
        removeItem("qihoo_account_login_view", oauthName);
        removeItem("qihoo_account_sms_phone_login_view", oauthName);
        removeItem("qihoo_account_phone_pwd_login_view", oauthName);
        removeItem("qihoo_account_umc_cm_login_view", oauthName);
        removeItem("qihoo_account_umc_ct_login_view", oauthName);
    }

    /**
     * ArrayList.remove(Object) removes only the first match, so a name registered twice needs two
     * removals.
     */
    public void removeItem(String pageName, String oauthName) {
        ArrayList<String> alist = items.get(pageName);
        if (alist != null) {
            alist.remove(oauthName);
        }
    }

    public void reset() {
        items.clear();
        registerDefaultItems();
    }

    /**
     * Returns the live list, so callers' changes affect the registry; a page never registered
     * gives null.
     */
    public ArrayList<String> getItems(String pageName) {
        return items.get(pageName);
    }

    /**
     * True if the name is registered on any page at all, not only a specific one.
     */
    public boolean hasAuthItem(String oauthName) {
        Set<Map.Entry<String, ArrayList<String>>> entrySet = items.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : entrySet) {
            ArrayList<String> aList = entry.getValue();
            if (aList.contains(oauthName)) {
                return true;
            }
        }
        return false;
    }
}
