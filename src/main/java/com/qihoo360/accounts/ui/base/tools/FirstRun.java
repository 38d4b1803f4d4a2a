/*
 * Runs a supplied action only on the first doFirst call of each instance.
 */
package com.qihoo360.accounts.ui.base.tools;

/**
 * 第一次运行
 */
public class FirstRun {

    /**
     * 是否开启该次动作
     */
    private boolean pending = true;

    public interface Action {

        void execute();

    }

    public void doFirst(Action action) {
        if (pending) {
            action.execute();
            // Cleared only after execute returns, so an action that throws runs again on the next
            // call.
            pending = false;
        }
    }

}
