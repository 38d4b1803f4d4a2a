package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;

/**
 * URL处理器，默认不做任何处理
 */
class UrlHandler {

    /**
     * 处理URL
     *
     * @param context          上下文
     * @param abTestContext ab实验测试
     */
    void handle(final Context context, final ABTestContext abTestContext) {
    }

}
