/*
 * Registers a broadcast receiver for two account actions as soon as it is constructed. It forwards
 * their extras to the listener until `close` unregisters it. Missing extras arrive as 0, and any
 * exception while handling a broadcast is swallowed, so a bad intent never reaches the listener.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 提供监听管理账号状态的广播
 */
public class QihooAmMonitor {

	private class AccountsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if ("com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(action)) {
					int reason = intent.getIntExtra(
							"reason", 0);
					int account = intent.getIntExtra(
							"key_accounts_changed_account", 0);
					// The listener may be `null`. Broadcasts are then received but dropped.
					if (listener != null) {
						listener.onAccountsChanged(reason, account);
					}
				} else if ("com.qihoo360.accounts.action.OPERATION_CANCELED"
						.equals(action)) {
					// The serial number read from the cancel broadcast is passed on unchanged; a
					// broadcast with no `request_sn` gives 0.
					long requestSn = intent.getLongExtra(
							"request_sn", 0L);
					if (listener != null) {
						listener.onOperationCanceled(requestSn);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private final AccountsReceiver receiver;
	private final Context context;
	private final IQihooAmMonitorListener listener;

	/**
	 * @param context
	 * @param listen
	 */
	public QihooAmMonitor(Context context, IQihooAmMonitorListener listen) {
		this.context = context;
		this.listener = listen;

		receiver = new AccountsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
		filter.addAction("com.qihoo360.accounts.action.OPERATION_CANCELED");
		// Registration happens in the constructor, so every instance must be closed to stop
		// delivery.
		this.context.registerReceiver(receiver, filter);
	}

	/**
	 * 关闭监听
	 */
	public final void close() {
		try {
			// Android throws `IllegalArgumentException` for a receiver that is not registered, so
			// a second `close` is ignored here.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
