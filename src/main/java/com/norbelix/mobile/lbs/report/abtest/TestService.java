/*
 * Contract for an A/B test service. It is initialised with a context and an ABTestConfig, then
 * exposes its tests and listeners, saves and restores state in a Bundle, and refreshes or loads
 * tests.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;
import android.os.Bundle;

/**
 * 外部调用接口
 */
interface TestService {

    void init(final Context context, final ABTestConfig configuration);

	TestInfo[] getTests();

    void addTest(final TestInfo test);

    void addListener(final ABTestListener listener);

    void saveState(final Bundle bundle);

    void restoreState(final Bundle bundle);

    void refresh();
    
    void loadTest(String type);

}
