/*
 * Derives a per-user key string from a fixed encoded prefix plus part of an MD5 hash of the user
 * id and the app's uid, caching the result per user id for the process.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.Base64;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SaverKeyTool {
    private static String keyPrefix = "dmRKe0FbcmpjLEZYSEEyeGRtUktlMEZiY21wakxFWllTRUV5ZUdOdmJuUmxiblE2THk5emJYTXZkRVUwWG05TGN6bEJXVE5XZVhFamF0RTReb0tzOUFZM1Z5cSNp";
    private static String fallbackKey = "ZjM0WFprUlZVd1dHMDVUR283VzR4VW82MXhWZFBMcHlHfXY2Ry9mQTM4";
    private static String defaultSeed = "ZjM0WFprUlZVd1dHMDVUR081ZmE0eGJPVW82MXhWZFBMcHlHfXY2Ry9mQTM4";
    private static Map<String, String> keyCache = new HashMap<String, String>();

    /**
     * Base64-decodes the data and drops 16 characters from each end; a decoded string shorter than
     * 32 characters makes substring throw, as only the encoding exception is caught.
     */
    public static String decodeKey(String data){
        if(TextUtils.isEmpty(data)){
            return "";
        }

        String dataStr = "";
        try {
            dataStr = new String(Base64.decode(data,2),"UTF-8");
            dataStr = dataStr.substring(16,dataStr.length()-16);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    public static final String buildKey(Context context){
        return buildKey(context,decodeKey(defaultSeed));
    }

    /**
     * Uses characters 2 to 13 of the hash, 12 in all, when it is long enough; an empty cached
     * value is recomputed.
     */
    public static final String buildKey(Context context,String userId){
        String key = keyCache.get(userId);
        if(!TextUtils.isEmpty(key)){
            return key;
        }
        String prefix = decodeKey(keyPrefix);
        String suffix = MD5Util.getMD5code(userId + context.getApplicationInfo().uid);
        if(suffix.length() >= 14){
            suffix = suffix.substring(2,14);
        }else{
            suffix = decodeKey(fallbackKey);
        }
        key = prefix + suffix;
        keyCache.put(userId,key);
        return key;
    }
}
