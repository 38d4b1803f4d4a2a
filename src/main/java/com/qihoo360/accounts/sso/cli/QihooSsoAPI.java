/*
 * Process-wide singleton holding one long-lived service connection. The connection is created on a
 * short background thread, and its manager is given the looper of a dedicated `HandlerThread`.
 * Operations never wait: before the service binds they return `null` or `false`. After each
 * operation, a missing connection, or one that answered without binding, is reported, closed and
 * replaced by a new connection attempt. `close` drops the connection; `destory` also stops the
 * worker thread and clears the singleton so the next `getInstance` starts over.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.m.Report;
import com.qihoo360.sso.IQihooSsoListener;

import java.util.concurrent.atomic.AtomicInteger;

public class QihooSsoAPI {

	private final String logTag = "ACCOUNT.QihooSsoAPI";
	private Context context;
	private HandlerThread workerThread;
	private volatile ConnectionListener connection = null;
	private static QihooSsoAPI instance;
	/**
	 * Used only as a monitor, so racing connect threads create at most one `ConnectionListener`.
	 */
	private AtomicInteger syncLock = new AtomicInteger();

	private class ConnectionListener implements IQihooSsoListener {

		private final QihooAccountManager manager;
		/**
		 * Both flags are `volatile` because callbacks and `markDisconnected` write them while
		 * operation threads read them through `isConnected` and `needsReconnect`.
		 */
		private volatile boolean responded;
		private volatile boolean bound;

		ConnectionListener(Context context, Looper looper) {
			manager = new QihooAccountManager(context, this, looper);
		}

		public boolean isBound() {
			return bound;
		}

		/**
		 * Sets `responded` as well, so a closed connection counts as failed, not as still pending.
		 */
		public void markDisconnected() {
			bound = false;
			responded = true;
		}

		public boolean isResponded() {
			return responded;
		}

		QihooAccountManager getManager() {
			return this.manager;
		}

		@Override
		public void onServiceError(int errorCode) {
			responded = true;
			bound = false;
		}

		@Override
		public void onServiceDisconnected() {
			responded = true;
			bound = false;
		}

		@Override
		public void onServiceConnected() {
			responded = true;
			bound = true;
		}
	}

	/**
	 * Synchronized so concurrent first calls build one instance. Later calls ignore their
	 * `context` argument.
	 */
	public static synchronized QihooSsoAPI getInstance(final Context context) {
	    if (null == instance) {
            instance = new QihooSsoAPI(context);
            Log.d("TAG", "instance is null");
        } else {
        	Log.d("TAG", "instance is not null");
        }
		return instance;

	}
	
	@Deprecated
	public static QihooSsoAPI getInstance(final Context context , final String platform, final String key, final String secret) {
		// The key is re-initialized on every call, even when the instance already exists.
		ClientAuthKey.initialize(platform, key, secret);
		return QihooSsoAPI.getInstance(context);
	}

	private QihooSsoAPI(final Context context) {
		// Keeps the application context, so the singleton holds no reference to a caller's
		// activity.
		this.context = context.getApplicationContext();
		this.workerThread = new HandlerThread("sso_account_thread");
		this.workerThread.start();
		// Returns before any connection exists. Calls made right after `getInstance` usually
		// return `null` or `false`.
		connect(this.context);
	}

	private final void connect(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (syncLock) {
					// Rechecked under the lock. A thread that finds a connection already set does
					// nothing.
					if (connection == null) {
						try {
							connection = new ConnectionListener(context,
									workerThread.getLooper());
						} catch (Exception e) {
							// Leaves `connection` null, so the next operation's `needsReconnect`
							// starts another attempt.
							connection = null;
						}
					}
				}

			}
		}).start();
	}

	private final boolean isConnected() {
		return connection != null ? connection.isBound() : false;
	}

	/**
	 * A connection still awaiting its first callback (`responded` false) is left alone, so a
	 * pending bind is not restarted on every call.
	 */
	private final boolean needsReconnect() {
		return (connection == null)
				|| ((connection.isResponded()) && (!connection.isBound()));
	}

	public final void close() {
		if ((connection != null) && (connection.getManager() != null)) {
			connection.getManager().close();
			connection.markDisconnected();
			connection = null;
		}
	}

	public final void destory() {
		close();
		if (null != this.workerThread) {
			// After this, a later `getInstance` creates a new instance with its own worker thread.
			this.workerThread.getLooper().quit();
			this.workerThread.quit();
			this.workerThread = null;
		}
		if(null != instance){
			instance = null;
		}
	}

	public final QihooAccount[] getAccounts() {
		QihooAccount[] mAccounts = null;
		try {
			if (isConnected()) {
				mAccounts = connection.getManager().getAccounts();
			}
			// Runs even after a successful call. It only fires when the connection is absent or
			// the service answered unbound. For example, after `onServiceDisconnected` the call
			// returns `null`, reports, and starts a new connect thread.
			if (needsReconnect()) {
				AccountReportUtils.report(context, "getAccounts", new Report(
						null, "unconnected", "正在建立连接或连接失败"));
				close();
				connect(this.context);
			}
			return mAccounts;
		} catch (Exception localException) {
			// Any failure drops the connection, so the next call sees `null` and reconnects.
			close();
			mAccounts = null;
		}
		return mAccounts;
	}

	public final boolean removeAccount(QihooAccount mQihooAccount) {
		boolean isSuccess = false;
		try {
			if (isConnected()) {
				connection.getManager().removeAccount(mQihooAccount);
				// `true` only means the call was issued without throwing.
				isSuccess = true;
			}
			if (needsReconnect()) {
				AccountReportUtils.report(context, "removeAccount",
						new Report(null, "unconnected", "正在建立连接或连接失败"));
				close();
				connect(this.context);
			}
			return isSuccess;
		} catch (Exception localException) {
			close();
			isSuccess = false;
		}
		return isSuccess;
	}

	public final boolean attachAccount(QihooAccount mQihooAccount) {
		boolean isSuccess = false;
		try {
			if (isConnected()) {
				connection.getManager().attachAccount(mQihooAccount);
				isSuccess = true;
			}
			if (needsReconnect()) {
				AccountReportUtils.report(context, "attachAccount", new Report(
						null, "unconnected", "正在建立连接或连接失败"));
				close();
				connect(this.context);
			}
			return isSuccess;
		} catch (Exception localException) {
			close();
			isSuccess = false;
		}
		return isSuccess;
	}

	public final boolean detachAccount(QihooAccount mQihooAccount) {
		boolean isSuccess = false;
		try {
			if (isConnected()) {
				connection.getManager().detachAccount(mQihooAccount);
				isSuccess = true;
			}
			if (needsReconnect()) {
				AccountReportUtils.report(context, "detachAccount", new Report(
						null, "unconnected", "正在建立连接或连接失败"));
				close();
				connect(this.context);
			}
			return isSuccess;
		} catch (Exception localException) {
			close();
			isSuccess = false;
		}
		return isSuccess;
	}
}
