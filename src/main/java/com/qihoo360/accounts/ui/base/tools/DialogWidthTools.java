/*
 * Sizes dialogs relative to the screen width: 80 percent in portrait and 50 percent otherwise. For
 * example, a 1080 px portrait width gives 864.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DialogWidthTools {

    /**
     * 对话框的宽度
     *
     * @return Dialog的宽度
     */
    public static int getWidthOfDialog(Context context) {

        // 获得屏幕宽度
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return (int) (0.8 * width);
        } else {
            // Any orientation other than portrait, including undefined, takes this branch.
            return (int) (0.50 * width);
        }
    }

}
