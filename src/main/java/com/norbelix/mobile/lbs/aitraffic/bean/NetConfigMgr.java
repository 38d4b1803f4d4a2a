/*
 * Loads the life-service banner configuration from a local JSON file and parses it into a
 * BannerTypeCard with Gson.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.FileSaver;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;

public class NetConfigMgr {
    private Context mContext;
    private final  static String ONEBOX = "onebox_waimai";
    private final  static String GOOUT = "出行";
    private final  static String SUBWAY = "subway";
    public NetConfigMgr(Context context){
        this.mContext = context;
    }

    /**
     * Only "banner_lifeservice" selects a file, and an empty or missing file returns early. For
     * any other command json stays null, Gson returns null for it, and the method ends without
     * effect.
     */
    public void LoadBannerConfig(String command) {
        String json = null;
        FileSaver fileSaver = new FileSaver(AppGlobal.getBaseApplication());

        if (command.equals("banner_lifeservice")) {
            json = fileSaver.LoadJsonFromFile("lifeservice_banner.json");
            if (TextUtils.isEmpty(json)) {
                return;
            }
        }

        BannerTypeCard card = null;
        Gson gson = new Gson();

        try {
            card = gson.fromJson(json, new TypeToken<BannerTypeCard>() {
            }.getType());
        } catch (Exception e) {
            // A parse failure is logged and leaves card null.
            LogUtils.e(e);
        }

        if (null != card) {
            if (command.equals("banner_lifeservice")) {

            }
        }
    }
}
