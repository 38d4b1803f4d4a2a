/*
 * Turns an abtest URL into a handler that, when handled, clears the cached test results and
 * refreshes them in the background. parse returns either a handler carrying the scheme and the
 * still-encoded callback, or a shared do-nothing handler. handle checks the manual and safe modes
 * and the allowUpdate setting before queuing the update on the event reporter's executor.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;

import com.norbelix.mobile.lbs.report.BackgroundTask;
import com.norbelix.mobile.lbs.report.QHConfig;
import com.norbelix.mobile.lbs.report.event.EventReporter;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * the sub class impl of UrlHandler
 */
final class AbTestUrlHandler extends UrlHandler {

    /**
     * Returned for null or non-matching input. Its handle does nothing, so callers can call handle
     * on the result of parse without a null check.
     */
    private static final UrlHandler NO_OP = new UrlHandler();

    /**
     * Group 1 is the scheme, made of word characters. Group 2 is everything after callback=, kept
     * URL-encoded until the task runs.
     */
    private static final Pattern CALLBACK_PATTERN =
        Pattern.compile("^qihoo\\.([\\w\\d]+)://abtest\\?callback=(.+)$");

    /**
     * URL编码的回调地址
     */
    final String callback;

    final String scheme;

    /**
     * 构造函数
     *
     * @param callback URI
     * @param scheme   协议名称
     */
    private AbTestUrlHandler(String callback, String scheme) {
        this.callback = callback;
        this.scheme = scheme;
    }

    /**
     * 获取拦截器
     *
     * @param uri URL
     * @return UrlHandler
     * @see #NO_OP
     */
    static UrlHandler parse(String uri) {
        if (uri == null) {
            return NO_OP;
        }

        Matcher matcher = CALLBACK_PATTERN.matcher(uri);
        if (matcher.matches()) {
            String scheme = matcher.group(1);
            String callback = matcher.group(2);
            return new AbTestUrlHandler(callback, scheme);
        } else {
            return NO_OP;
        }
    }

    @Override
    final void handle(final Context context, final ABTestContext abTestContext) {
        if (QHConfig.isManualMode(context)) {
            ABTestLog.debug("handle now is manualMode");
            return;
        }

        if (QHConfig.isSafeModel(context)) {
            ABTestLog.debug("handle now is safeMode");
            return;
        }

        if (!abTestContext.settings.allowUpdate) {
            return;
        }

        // 清除上次请求的结果
        ABTestSpUtil.put(context,this.scheme,"abtest_cachedTests", (Object) null);

        final BackgroundTask task = new BackgroundTask(false) {
            @Override
            public final void runTask() throws Throwable {
                try {
                    // A decode or update failure is only logged here, so it never reaches the
                    // executor.
                    final String decoded = URLDecoder.decode(callback, "UTF-8");
                    abTestContext.updater.update(decoded, abTestContext.settings);
                } catch (Throwable t) {
                    ABTestLog.error("unable update ");
                }
            }
        };

        EventReporter.getExecutor(context).execute(task);
    }

}
