/*
 * Serves cross-process requests for the test service through ContentProvider.call, keeping one
 * TestService per appKey in a static map. METHOD_INIT, under a class-wide lock, registers the
 * completion receiver, attaches a broadcast-based listener to the passed config, and creates and
 * initializes the service. Every other method looks the service up by the key_appkey extra and
 * forwards to it, or reads cached strings from that appKey's preferences. Any Throwable is
 * returned to the caller in the response under ex instead of being thrown, and the query, insert,
 * update, delete and getType overrides return null or zero.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norbelix.mobile.lbs.report.support.LazyValue;

public class ABTestProvider extends ContentProvider {

    /**
     * Static, so the context and the per-appKey services are shared by every instance of this
     * provider in the process.
     */
    static final LazyValue<Context> contextHolder = new LazyValue<Context>();
    static final KeyedValueMap<String, TestService> providers = new KeyedValueMap<String, TestService>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s,
                        @Nullable String[] strings1, @Nullable String s1) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues,
                      @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg,
                       @Nullable Bundle request) {
        ABTestLog.debug(String.format("call: pid:%d,tid:%d",
            android.os.Process.myPid(), Thread.currentThread().getId()));

        // The response is built before the null check, so even a missing request returns an empty
        // Bundle rather than null.
        Bundle response = new Bundle(this.getClass().getClassLoader());
        if (request == null) {
            return response;
        }
        try {
            Context context = contextHolder.get();
            // Set before reading extras so the Parcelable config and TestInfo objects can be
            // unmarshalled with this package's class loader.
            request.setClassLoader(ABTestConfig.class.getClassLoader());

            String appKey = request.getString("key_appkey");

            if (method.equals("METHOD_INIT")) {

                // The lock makes check-and-create atomic, so two concurrent METHOD_INIT calls for
                // the same appKey create only one service; a key whose holder already has a value
                // is treated as initialized and left unchanged.
                synchronized (ABTestProvider.class) {

                    LazyValue holder = providers.entries.get(appKey);
                    boolean hasInit = (holder != null && holder.value != null);
                    if (hasInit) {
                        ABTestLog.warn(String.format("appkey:%s already init.", appKey));
                        return response;
                    }

                    ABTestManager2.instance.registerCompletedReceiver(context);

                    // The config's testListener is replaced with a BroadcastTestListener built
                    // from this context and appKey before the service is initialized with it.
                    ABTestConfig config = request.getParcelable("key_config");
                    assert config != null;
                    //noinspection ConstantConditions
                    config.testListener = new BroadcastTestListener(context, appKey);

                    TestServiceImpl testService = new TestServiceImpl();
                    testService.init(context, config);
                    providers.put(appKey, testService);
                }
            } else {
                // The service comes from the map filled by METHOD_INIT; a method name that matches
                // no branch leaves the response empty apart from the log line.
                TestService testService = providers.get(appKey);
                /**
                 * update customLabels in abtestservice.
                 */
                if (method.equals("METHOD_SET_CUSTOMLABELS")) {
                    testService
                        .restoreState(request.getBundle("key_CustomLabels"));
                } else if (method.equals("METHOD_GET_CURRENTTESTS")) {

                    response.putParcelableArray("ret",
                        testService.getTests());
                } else if (method.equals("onActivityResumed")) {
                    testService.saveState(request);
                } else if (method.equals("onActivityPaused")) {

                    testService.refresh();
                } else if (method.equals("onActivityNewIntent")) {
                    testService.loadTest(request.getString("dataString"));
                } else if (method.equals("onJoinTest")) {
                    testService.addTest((TestInfo) request.getParcelable("joinTest"));
                } else if (method.equals("getTestByEVentName")) {

                    // Returns both the joined test list and the cached tests string, each
                    // defaulting to an empty string when nothing is stored.
                    String testListInABTest =
                        ABTestSpUtil
                            .getString(getContext(), appKey, "join_abtest_testList", "");

                    String eventNameTestStrings =
                        ABTestSpUtil
                            .getString(getContext(), appKey, "abtest_cachedTests", "");

                    response.putString("testList", testListInABTest);
                    response.putString("tests", eventNameTestStrings);
                } else if (method.equals("getTestList")) {

                    String newTestList = ABTestSpUtil
                        .getString(getContext(), appKey, "join_abtest_testList", "");

                    response.putString("testList", newTestList);
                }

                ABTestLog.debug("call method:" + method + ",extras= " + request);
            }
        } catch (Throwable t) {

            // Putting the Throwable in the response lets the calling process see the failure,
            // since Throwable is Serializable.
            response.putSerializable("ex", t);
            ABTestLog.error(String.format("execute call:%s error.", method), t);
        }

        return response;
    }

}
