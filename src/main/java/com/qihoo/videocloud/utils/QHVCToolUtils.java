/*
 * Converts between String and JSONObject, returning null instead of throwing.
 */
package com.qihoo.videocloud.utils;

import org.json.JSONObject;

public class QHVCToolUtils {
    /**
     * @Description 将string转换成jsonObject。转换失败返回为null
     */
    public static JSONObject stringConvertToJSONObject(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (Exception e) {
            // Any exception from parsing, such as malformed text, is printed, and null is
            // returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * @Description 将jsonObject转换为string，如果传递的jsonObject为null返回null
     */
    public static String jsonObjectConvertToString(JSONObject jsonObject) {
        String str = null;
        if (jsonObject != null) {
            str = jsonObject.toString();
        }
        return str;
    }
}
