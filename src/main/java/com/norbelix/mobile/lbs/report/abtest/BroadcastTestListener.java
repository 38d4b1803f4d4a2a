package com.norbelix.mobile.lbs.report.abtest;

import android.content.Context;
import android.content.Intent;

/**
 * 测试更新时发送一个更新广播
 */
final class BroadcastTestListener implements ABTestListener {

	private final Context context;
	private final String appKey;

	BroadcastTestListener(final Context context, final String appKey) {
        // Only the application context is kept, so this listener does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.appKey  = appKey;
    }

    @Override
    public final void onTestsUpdated() {
		final Intent intent = new Intent(ABTestManager2.buildAction(this.context,".TEST_UPDATED"));
		// The appKey extra tells receivers which key's tests changed.
		intent.putExtra("appKey", this.appKey);
		// Only this app's receivers get it. A receiver permission would shut out this app's own
		// receivers too, as the manifest declares no QDAS_MESSAGE permission for them to hold.
		intent.setPackage(this.context.getPackageName());
		ABTestLog.debug("sending intent:" + intent.toString());
		this.context.sendBroadcast(intent);
    }

}
