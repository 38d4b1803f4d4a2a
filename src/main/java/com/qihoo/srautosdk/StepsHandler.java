/*
 * Runs a self-rescheduling poll on message 100. Each pass reports a changed step count to the
 * counter's listener and posts the next pass after reportIntervalMs. Nothing happens until a first
 * message 100 is posted.
 */
package com.qihoo.srautosdk;

import android.os.Handler;
import android.os.Message;

final class StepsHandler extends Handler {
	private StepCounter2 counter;

	StepsHandler(StepCounter2 counter) {
		this.counter = counter;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			// Dropping any pending 100 first keeps a single poll running even if the message was
			// posted twice.
			this.counter.handler.removeMessages(100);
			if ((this.counter.stepsListener != null)
					&& (this.counter.lastReportedSteps != this.counter.currentSteps)) {
				StepCounter2 stepCounter = this.counter;
				stepCounter.lastReportedSteps = this.counter.currentSteps;
				stepCounter.stepsListener
						.onStepsChanged(this.counter.currentSteps);
			}
			// Rescheduling happens even without a listener, so polling never stops on its own.
			this.counter.handler.sendEmptyMessageDelayed(100,
					this.counter.reportIntervalMs);
			break;
		}
	}
}
