/*
 * Decodes a resource or byte array at reduced size: a bounds-only pass, a power-of-two sample size
 * from computeSampleSize, then a real decode with that factor.
 */
package com.qihoo360.accounts.ui.base.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static Bitmap decodeFixedSizeForResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
        // Cleared so the second decode returns pixels instead of bounds only.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeFixedSizeForBytes(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Doubles the factor while both halved sides divided by it still meet the request. Example:
     * 1000x800 with a 360x90 request gives halves 500x400; at 1 both fit, so 2; at 2 the width 250
     * is below 360, so 2 is returned. Images no larger than the request get 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 图片实际缩放值
        int inSampleSize = 1;

        // 目标值小于本身
        if (reqWidth < width || reqHeight < height) {
            // 将高宽按2的指数级缩放
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
