package com.syvodor.aitraffic.wallet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTaskWorkTest {

    @Test
    public void aTaskCountsOnceADayAndOnlyTasksTheAppDidItselfWaitInTheWallet() {
        WalletTaskWork.setTaskFinishNum(0);

        WalletTaskWork.doTask(WalletTaskWork.TASK_FRIST_SETTING_HOME, true);
        WalletTaskWork.doTask(WalletTaskWork.TASK_FRIST_SETTING_HOME, true);
        assertEquals("the same task twice in a day counts once", 1, WalletTaskWork.getTaskFinishNum());

        WalletTaskWork.doTask(WalletTaskWork.TASK_OPEN_APP, false);
        assertEquals("a task done from the wallet page waits for nothing", 1, WalletTaskWork.getTaskFinishNum());

        WalletTaskWork.doTask(WalletTaskWork.TASK_ONCE_DRIVING, true);
        assertEquals(2, WalletTaskWork.getTaskFinishNum());
    }
}
