package com.qihoo360.accounts.api.auth.p.model;

import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One answer of the account server: errno (0 on success), errmsg, the error details, and the
 * data the caller asked for, read from the key set by setReponseInfoKeyName in the shape the data
 * type names. The cookies the server set are kept alongside.
 */
public class RpcResponseInfo {
    public int errno = -1;
    public String errmsg = "";
    public JSONObject errDetail;

    private CoreConstant.ResponseDataType dataType = CoreConstant.ResponseDataType.RESPONSE_JSONOBJECT;
    private String keyName;
    private String originalData;
    private JSONObject jsonObject;
    private String stringData;
    /**
     * Always the same map, so a user parsed from this answer (UserJsonInfo.updateUserCookie)
     * sees cookies that arrive after the parse.
     */
    private final Map<String, String> cookies = new HashMap<String, String>();

    public RpcResponseInfo() {
    }

    public RpcResponseInfo(CoreConstant.ResponseDataType dataType) {
        if (dataType != null) {
            this.dataType = dataType;
        }
    }

    public void setReponseInfoKeyName(String keyName) {
        this.keyName = keyName;
    }

    /**
     * Parses the server's text. False when it is empty or no JSON object.
     */
    public boolean from(String data) {
        originalData = data;
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        JSONObject object;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            return false;
        }
        from(object);
        return true;
    }

    public void from(JSONObject object) {
        if (object == null) {
            return;
        }
        errno = object.optInt("errno", -1);
        errmsg = object.optString("errmsg", "");
        errDetail = object.optJSONObject("errdetail");
        String key = keyName != null ? keyName : "data";
        switch (dataType) {
            case RESPONSE_STRING:
                stringData = object.optString(key, "");
                break;
            case RESPONSE_BOOL:
                break;
            default:
                jsonObject = keyName == null ? object : object.optJSONObject(keyName);
                break;
        }
    }

    public String getOriginalData() {
        return originalData;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getString() {
        return stringData;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies.clear();
        if (cookies != null) {
            this.cookies.putAll(cookies);
        }
    }
}
