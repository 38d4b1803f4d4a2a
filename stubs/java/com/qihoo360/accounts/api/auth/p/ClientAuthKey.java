package com.qihoo360.accounts.api.auth.p;

import android.text.TextUtils;

/**
 * Stand-in for the account SDK's client credentials: the app's "from" id and its signing and
 * encryption keys, the account server host, the UI language and an optional parameter extension.
 */
public class ClientAuthKey {
    public static final String DEFAULT_HOST = "passport.example";

    private static ClientAuthKey instance = new ClientAuthKey(DEFAULT_HOST, "", "", "");
    private static String qucLanguage = "zh_CN";

    private final String host;
    private final String from;
    private final String sigKey;
    private final String cryptKey;
    private IParamsExtension paramsExtension;

    private ClientAuthKey(String host, String from, String sigKey, String cryptKey) {
        this.host = host;
        this.from = from;
        this.sigKey = sigKey;
        this.cryptKey = cryptKey;
    }

    /** The same credentials, sent to another host. */
    public ClientAuthKey(String host, ClientAuthKey base) {
        this(host, base.from, base.sigKey, base.cryptKey);
        this.paramsExtension = base.paramsExtension;
    }

    public static synchronized void initialize(String from, String sigKey, String cryptKey) {
        ClientAuthKey key = new ClientAuthKey(DEFAULT_HOST, from, sigKey, cryptKey);
        key.paramsExtension = instance.paramsExtension;
        instance = key;
    }

    public static ClientAuthKey getInstance() {
        return instance;
    }

    public static void setQucLanguage(String language) {
        qucLanguage = language;
    }

    public static String getQucLanguage() {
        return qucLanguage;
    }

    public String getHost() {
        return host;
    }

    public String getFrom() {
        return from;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(from) || TextUtils.isEmpty(sigKey) || TextUtils.isEmpty(cryptKey);
    }

    public IParamsExtension getParamsExtension() {
        return paramsExtension;
    }

    public void setParamsExtension(IParamsExtension paramsExtension) {
        this.paramsExtension = paramsExtension;
    }
}
