/*
 * Repeats a callback on the shared executor at a fixed interval, with the retry limit and interval
 * read from SdkContext.config at construction.
 */
package com.almefen.q360.netlib.core;

/**
 * 为请求重试添加机会
 */
public class RetryScheduler {
	private int retryCount;
	private int maxRetries; // max < 0表示无重试限制，0表示不重试
	private long intervalMs;
	private RetryTask task;

	public RetryScheduler() {
		// 构造时获取config
		this.task = new RetryTask();
		this.maxRetries = SdkContext.config.getMaxRetryCount();
		this.intervalMs = SdkContext.config.getRetryInterval();
	}

	public synchronized void start(RetryCallback callback) {
		// 执行重试，并在执行完后尝试再次提交
		task.setCallback(callback);
		SdkContext.getExecutor().post(task);
	}

	public synchronized void stop(){
		retryCount = 0;
		task.setCallback(null);
		SdkContext.getExecutor().removeTask(task);
	}

	public class RetryTask implements Runnable {
		private RetryCallback callback;

		public void setCallback(RetryCallback callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			// A null callback, set by stop, ends the chain even if a run in progress has already
			// re-posted the task.
			if (callback == null) {
				return;
			}

			// With maxRetries 3, the callback runs at 0, 1 and 2 intervals, and the fourth run
			// sees retryCount 4 and calls onFinished; 0 finishes at once, and a negative value
			// never finishes.
			if (maxRetries != 0 && (++retryCount <= maxRetries || maxRetries <= 0)) {
				// 在max < 0情况下，永远重试
				callback.run();
				SdkContext.getExecutor().postDelayed(task, intervalMs);
			} else {
				callback.onFinished(); // 重试结束
			}
		}
	}

	public interface RetryCallback extends Runnable {
		void onFinished();
	}
}
