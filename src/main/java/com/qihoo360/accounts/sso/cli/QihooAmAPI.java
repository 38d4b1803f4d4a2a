/*
 * Each static call opens a fresh account-manager connection, blocks the calling thread until the
 * service answers or `waitTime` runs out, and then makes one account call. The call is made only
 * if the service reported a connection. An error, a disconnect or a timeout yields `null` or
 * `false`. The manager is closed in `finally` on every path, so no connection outlives the call,
 * even when the account call throws.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.sso.IQihooSsoListener;

public class QihooAmAPI {
	
	/**
	 * Listener given to the manager. Any callback sets `responded` and wakes the thread blocked in
	 * `waitForResponse`. Only `onServiceConnected` also sets `connected`.
	 */
	private static class AccountWaiter implements IQihooSsoListener {

		private final QihooAccountManager manager;
		private boolean responded;
		private boolean connected;

		AccountWaiter(Context context) {
			manager = new QihooAccountManager(context, this,
					context.getMainLooper());
		}

		void waitForResponse() {
			synchronized (this) {
				// The deadline is fixed once, so wakeups before a response do not stretch the
				// total wait. For example, with `waitTime` 30000 and a wakeup after 12000 ms, the
				// loop waits at most 18000 ms more.
				long deadline = System.currentTimeMillis() + QihooAmAPI.waitTime;
				while (!this.responded) {
					long remaining = deadline - System.currentTimeMillis();
					// This check must come before `wait`, because `wait(0)` would block with no
					// timeout.
					if (remaining <= 0) {
						break;
					}
					try {
						wait(remaining);
					} catch (InterruptedException localInterruptedException) {
						// Restores the interrupt flag for the caller and stops waiting.
						// `connected` stays false, so the operation is skipped and reported as
						// failed.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}

		boolean isConnected() {
			return this.connected;
		}

		QihooAccountManager getManager() {
			return this.manager;
		}

		@Override
		public void onServiceError(int errorCode) {
			this.responded = true;
			synchronized (this) {
				notifyAll();
				return;
			}
		}

		@Override
		public void onServiceDisconnected() {
			this.responded = true;
			synchronized (this) {
				notifyAll();
				return;
			}
		}

		@Override
		public void onServiceConnected() {
			this.responded = true;
			this.connected = true;
			synchronized (this) {
				notifyAll();
			}
			return;
		}
	}

	/**
	 * Timeout in milliseconds, shared by all later calls. A value of zero or less makes
	 * `waitForResponse` return at once, so calls fail unless the service has already connected.
	 */
	private static int waitTime = 30000;

	public static final void setWaitTime(int time) {
		waitTime = time;
	}

	/**
	 * 获取账号
	 * 
	 * @param context
	 * @return
	 */
	public static final QihooAccount[] getAccounts(Context context) {
		AccountWaiter waiter = new AccountWaiter(context);

		try {
			waiter.waitForResponse();
			QihooAccount[] mAccounts = null;
			// A timeout leaves `connected` false, so `null` is returned without querying.
			if (waiter.isConnected()) {
				mAccounts = waiter.getManager().getAccounts();
			}
			return mAccounts;
		} finally {
			waiter.getManager().close();
		}
	}

	/**
	 * 删除账号
	 * 
	 * @param context
	 * @param mQihooAccount
	 * @return
	 */
	public static final boolean removeAccount(Context context,
			QihooAccount mQihooAccount) {
		AccountWaiter waiter = new AccountWaiter(context);
		boolean isSuccess = false;
		try {
			waiter.waitForResponse();
			if (waiter.isConnected()) {
				waiter.getManager().removeAccount(mQihooAccount);
				// Success only means the manager call returned without throwing.
				isSuccess = true;
			}
			return isSuccess;
		} finally {
			waiter.getManager().close();
		}
	}

	/**
	 * 新增账号
	 * 
	 * @param context
	 * @param mQihooAccount
	 * @return 返回是否调用成功
	 */
	public static final boolean attachAccount(Context context,
			QihooAccount mQihooAccount) {
		AccountWaiter waiter = new AccountWaiter(context);
		boolean isSuccess = false;
		try {
			waiter.waitForResponse();
			if (waiter.isConnected()) {
				waiter.getManager().attachAccount(mQihooAccount);
				isSuccess = true;
			}
			return isSuccess;
		} finally {
			waiter.getManager().close();
		}
	}

	/**
	 * 解除账号
	 * 
	 * @param context
	 * @param mQihooAccount
	 * @return 返回是否调用成功
	 */
	public static final boolean detachAccount(Context context,
			QihooAccount mQihooAccount) {
		AccountWaiter waiter = new AccountWaiter(context);
		boolean isSuccess = false;
		try {
			waiter.waitForResponse();
			if (waiter.isConnected()) {
				waiter.getManager().detachAccount(mQihooAccount);
				isSuccess = true;
			}
			return isSuccess;
		} finally {
			waiter.getManager().close();
		}
	}
}
