/*
 * Takes activity lists from the recognizer and treats entry 0 as the latest activity. It feeds
 * that activity through the SRAutoManager in a fixed order: step counter check, activity change,
 * place recognition, then dwell or instability handling. Exceptions in that chain are caught, so
 * the full list still reaches onActivityListChanged.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.util.List;

final class ActivityResultListener implements com.qihoo.activityrecog.ActivityRecognizer.ActivityListener {
    private SRAutoManager owner;

    ActivityResultListener(SRAutoManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivitiesChanged(List activities) {
        // An empty list returns before onActivityListChanged, so the manager is not told about it.
        if (activities.isEmpty()) {
            return;
        }
        try {
            QMotionActivity last = (QMotionActivity) activities.get(0);

            // A driving result is retyped to 15 when the current place is valid and entered,
            // before any manager call sees it.
            if (last.getType() == QMotionActivity.kActivityDriving && owner.isValidPlace(owner.currentPlace) && owner.currentPlace.getStatus() == QUserPlace.kStatusEnter)
                last.setType(15);

            owner.checkToStartStepCounter();

            owner.onActivityChanged(last);

            owner.startUserPlaceReconition(last);

            if (owner.isInDwellStatus(last)) {
                owner.onDwellStatus(last);

                owner.resetInstableActivity(last.getTime());
            } else if (owner.isInstableTransition(last) && !owner.activityHistory.isEmpty()) {
                final QMotionActivity ac = owner.activityHistory.get(0);
                owner.removeInStableGrp(ac);
            }

            long now = System.currentTimeMillis();
            // more than five minutes since the last alive time
            if (now > owner.lastAliveTime + 300000L) {
                owner.resetInstableActivity(now);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.onActivityListChanged(activities);
    }
}
