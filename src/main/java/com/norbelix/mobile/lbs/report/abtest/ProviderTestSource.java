/*
 * Answers A/B test queries either from local storage under appKey or through a content provider
 * call at providerUri, as useProvider selects. getTestList returns the raw list string.
 * getTestByEventName fetches both the raw list and the cached tests JSON and passes them to
 * matchTest. matchTest finds the test that measures the given label and returns its planId and
 * testId as JSON. The fields are set from outside this class, not by a constructor.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.report.ABTestApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测试配置来源：本地存储或provider
 */
public final class ProviderTestSource implements ABTestApi {

	/**
	 * 为true时通过provider查询，否则读本地存储
	 */
	boolean useProvider;

	/**
	 * provider提供者的uri
	 */
	Uri providerUri; 

	/**
	 * 应用key
	 */
	String appKey;

	/**
     * 为true时在结果中附加isTest标记
     */
    boolean isTest;
    
    @Override
    public final String getTestList(Context context) {
        if (!useProvider) {
			return ABTestSpUtil.getString(context,appKey, "join_abtest_testList", "");
		} else {
			final Bundle bundle = new Bundle(getClass().getClassLoader());
			bundle.putString("key_appkey",appKey);
			
			final Bundle result = context.getContentResolver().call(providerUri,"getTestList", null, bundle);
			if (result == null) {
				// A null Bundle from the provider yields null, while the local path passes an
				// empty string as its default.
				return null;
			} else {
				return result.getString("testList");
			}
		}
    }

    @Override
    public final String getTestByEventName(Context context,String key) throws Exception {
		
		String raw;
	    String tests;

		if (!this.useProvider) {
            raw   = ABTestSpUtil.getString(context,appKey, "join_abtest_testList", "");
            tests = ABTestSpUtil.getString(context,appKey, "abtest_cachedTests", "");
		} else {
			final Bundle bundle = new Bundle(getClass().getClassLoader());
			bundle.putString("key_appkey",appKey);

			
			final Bundle result = context.getContentResolver().call(providerUri, "getTestByEVentName", null, bundle);
			if (result == null) {
				return null;
			} else {
				raw   =  result.getString("testList");
				tests =  result.getString("tests");
			}
		}
		
		return this.matchTest(key,raw,tests);
	}

	/**
	 * 查找指标包含customLabel的测试
	 *
	 * @param customLabel 指标名
	 * @param testList String
	 * @param tests String
	 * @return 含planId和testId的JSON，未找到时为null
	 */
	private String matchTest(final String customLabel, final String testList, final String tests) throws Exception {
		// 测试list空
		if (TextUtils.isEmpty(testList)) {
			return null;
		}

		// 测试列表空
		if (TextUtils.isEmpty(tests)) {
			return null;
		}

		// The tests string must be a JSON object holding a tests array, for example
		// {"tests":[{"testId":"t","planId":"p","metric":["click"]}]}. Malformed JSON throws
		// JSONException to the caller.
		final JSONArray array = new JSONObject(tests).optJSONArray("tests");

		// 测试列表空
		if (array == null) {
			return null;
		}

		// 本地合法列表
		final TestList list = new TestList(testList);

		for (int i = 0; i < array.length(); i++) {
			final JSONObject test = array.getJSONObject(i);

			// Tests whose flag is "1" are passed over; a missing flag counts as "0".
			if (test.optString("flag", "0").equals("1")) {
				continue;
			}

			final JSONArray metrics = test.optJSONArray("metric");

			// 没有指标
			if (metrics == null) {
				continue;
			}

			
			for (int j = 0; j < metrics.length(); j++) {
				final String metric = metrics.getString(j);

				if (!metric.equals(customLabel)) {
					continue;
				}

				String testId = test.optString("testId");
				String planId = test.optString("planId");


				// The first test whose metrics contain the label decides the result. If its testId
				// is not a name in the local list, null is returned without looking at later
				// tests. With the example above and the label click, a list holding x_t_y gives
				// planId p and testId t.
				if (!list.contains(testId)) {
                    return null;
                }

                final JSONObject newTest = new JSONObject();
                newTest.put("planId",planId);
                newTest.put("testId",testId);

                if (isTest) {
                    newTest.put("isTest",true);
                }

                return newTest.toString();
			}
		}
		
		return null;
    }
}
