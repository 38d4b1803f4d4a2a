/*
 * Forwards each step-count update from StepCounter2 unchanged to the owning SRAutoManager.
 */
package com.qihoo.srautosdk;

final class TickListener implements StepCounter2.StepsListener {
    private SRAutoManager owner;

    TickListener(SRAutoManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onStepsChanged(long steps) {
        this.owner.onStepsChanged(steps);
    }
}
