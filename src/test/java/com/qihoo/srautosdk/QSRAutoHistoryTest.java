package com.qihoo.srautosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QSRAutoHistoryTest {

    @Test
    public void historyAnswersTheServiceQueries() {
        QSRAutoHistory history = QSRAutoHistory.getInstance(RuntimeEnvironment.getApplication());
        // the history is the process's: start from an empty one
        history.getWritableDatabase().delete("records", null, null);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        long t = noon.getTimeInMillis();
        long hour = 3600000L;
        history.addRecord(new QMotionActivity(QMotionActivity.kActivityAwake, 80, t - 24 * hour));
        history.addRecord(new QMotionActivity(QMotionActivity.kActivityStill, 80, t - 4 * hour));
        history.addRecord(new QMotionActivity(QMotionActivity.kActivityWalking, 75, t - 3 * hour));
        history.addRecord(new QMotionActivity(QMotionActivity.kActivityStill, 80, t - hour / 6));
        Location home = new Location("test");
        home.setLatitude(39.9);
        home.setLongitude(116.4);
        QUserPlace place = new QUserPlace(QUserPlace.kPlaceHome, 85, t - hour / 12, home);
        place.setStatus(QUserPlace.kStatusEnter);
        history.addRecord(place);

        // the newest activity, and the newest one in which the user moved
        assertEquals(QMotionActivity.kActivityStill, history.getLastActivity().getType());
        assertEquals(t - hour / 6, history.getLastActivity().getTime());
        assertEquals(QMotionActivity.kActivityWalking, history.getLastActivity(true).getType());

        QUserPlace last = history.getLastPlace();
        assertEquals(QUserPlace.kPlaceHome, last.getType());
        assertEquals(QUserPlace.kStatusEnter, last.getStatus());
        assertEquals(39.9, last.getLocation().getLatitude(), 1e-9);

        // both ends count, oldest first
        List<QDetectedResult> between = history.queryRecordsBetween(t - 3 * hour, t - hour / 12);
        assertEquals(3, between.size());
        assertEquals(QMotionActivity.kActivityWalking, between.get(0).getType());
        assertEquals(1, between.get(2).getCategory());

        // yesterday's awake record does not count for today
        assertFalse(history.isUserAwakeToday());
        history.addRecord(new QMotionActivity(QMotionActivity.kActivityAwake, 80, t - hour));
        assertTrue(history.isUserAwakeToday());
    }
}
