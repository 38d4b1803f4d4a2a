/*
 * Runs account queries, additions and removals against a QihooSsoAPI instance on background
 * threads, retrying each up to retryCount times with retryDelayMillis pauses between attempts.
 * Results for getAccounts and addAccounts are posted back through a Handler bound to the thread
 * that built the manager, so it must be constructed on a thread with a Looper. The Context-based
 * entry points obtain their own API instance and call destory on it once the final result is
 * known.
 */
package com.qihoo360.accounts.sso;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.IAccountManager;

public class SsoAccountManager implements IAccountManager {
	/**
	 * Maximum attempts per operation; with 5 attempts and a 1000 ms delay, an operation that keeps
	 * failing spends about five seconds sleeping before it reports failure.
	 */
	private int retryCount = 5;
	private int retryDelayMillis = 1000;

	/**
	 * Bound to the Looper of the constructing thread, so posted results reach listeners on that
	 * thread.
	 */
	private Handler handler = new Handler();

	public SsoAccountManager() {
	}
	
	/**
	 * Starts a new thread per call; the listener gets either a non-empty account array or null
	 * after every attempt fails.
	 */
	public void getAccounts(final QihooSsoAPI api, final IAccountManagerListener<QihooAccount[]> listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				fetchAccountsWithRetry(api, 0, listener);
			}
		});
		thread.start();
	}
	
	/**
	 * Recursive retry where i counts attempts already made; an empty array counts as a failure
	 * just like null, and once i reaches retryCount null is posted instead.
	 */
	private void fetchAccountsWithRetry(final QihooSsoAPI api, int i, final IAccountManagerListener<QihooAccount[]> listener) {
		if (i < retryCount) {
			final int retries = i + 1;
			final QihooAccount[] accounts = api.getAccounts();
			if (accounts != null && accounts.length > 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(accounts);
					}
				});
			} else {
				try {
					Thread.sleep(retryDelayMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				fetchAccountsWithRetry(api, retries, listener);
			}
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(null);
				}
			});
		}
	}

	@Override
	public void getAccounts(Context ctx, final IAccountManagerListener<QihooAccount[]> listener) {
		// The wrapping listener runs on the handler thread, releases this API instance and then
		// forwards the result, so the caller's listener may be null.
		final QihooSsoAPI api = QihooSsoAPI.getInstance(ctx);
		getAccounts(api, new IAccountManagerListener<QihooAccount[]>() {
			@Override
			public void onResult(QihooAccount[] accounts) {
				api.destory();
				if (listener != null) {
					listener.onResult(accounts);
				}
			}
		});
	}

	@Override
	public void addAccounts(Context ctx, final QihooAccount account, final IAccountManagerListener<Boolean> listener) {
		final QihooSsoAPI api = QihooSsoAPI.getInstance(ctx);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				boolean ret = false;
				// A pause follows every failed attempt, including the last, before the loop
				// condition is checked again.
				while (i < retryCount && !ret) {
					i++;
					if (api.attachAccount(account)) {
						ret = true;

						if (listener != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onResult(true);
								}
							});
						}
						break; // 成功了，跳出循环
					}

					// 失败重试
					try {
						Thread.sleep(retryDelayMillis);
					} catch (InterruptedException e) {
						// 如果这里睡眠被外部中断错误，将立即重试
					}
				}

				// Released on the worker thread; on success the true result was already posted
				// inside the loop, so only failure is posted here.
				api.destory();
				if (!ret && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(false);
						}
					});
				}
			}
		});
		thread.start();
	}

	@Override
	public void deleteAccounts(Context ctx, final QihooAccount account, final IAccountManagerListener<Boolean> listener) {
		final QihooSsoAPI api = QihooSsoAPI.getInstance(ctx);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The retry helper calls this listener directly, so api.destory and the caller's
				// listener run on this worker thread rather than through the handler.
				detachAccountWithRetry(api, account, 0, new IAccountManagerListener<Boolean>() {
					@Override
					public void onResult(Boolean success) {
						api.destory();
						if (listener != null) {
							listener.onResult(success);
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Sleeps before every attempt, including the first, so even an immediate success waits one
	 * delay.
	 */
	private void detachAccountWithRetry(final QihooSsoAPI api, final QihooAccount account, int i, final IAccountManagerListener<Boolean> listener) {
		// 未达到重试次数
		if (i < retryCount) {
			try {
				Thread.sleep(retryDelayMillis);
			} catch (Exception e) {
			}
			
			if (api.detachAccount(account)) {
				listener.onResult(true);
			} else {
				detachAccountWithRetry(api, account, i + 1, listener);
			}

		} else {
			listener.onResult(false);
		}
	}
}
