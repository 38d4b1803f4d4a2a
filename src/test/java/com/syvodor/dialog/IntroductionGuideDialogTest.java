package com.syvodor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syvodor.aitraffic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroductionGuideDialogTest {

    @Test
    public void theGuidePagesThroughItsThreePagesAndClosesFromTheLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntroductionGuideDialog dialog = new IntroductionGuideDialog(activity, null, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView message = (TextView) pager.getChildAt(i).findViewById(R.id.tv_message);
            if ("快速查看周边、到家、到公司的情况".equals(message.getText().toString())) {
                last = pager.getChildAt(i);
            }
        }
        assertTrue("the last page is shown", last != null);
        assertTrue(dialog.isShowing());
        last.findViewById(R.id.tv_enter_map).performClick();
        assertFalse(dialog.isShowing());
    }
}
