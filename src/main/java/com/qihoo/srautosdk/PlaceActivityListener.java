/*
 * Receives SRAutoManager events and turns them into service effects: history records, broadcasts,
 * foreground notices, and log lines through recognitionManager when collectLogEnabled is set.
 * onRecognized also re-estimates the destination from the activity's location when placeEnabled is
 * set. The enter and exit handlers differ only in the flag passed to broadcastUserPlace.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.util.List;

final class PlaceActivityListener implements SRAutoManager.SRAutoListener {
	private QSRAutoService service;

	PlaceActivityListener(QSRAutoService service) {
		this.service = service;
	}

	@Override
	public final void onStepsChanged(long steps) {
		QSRAutoService.broadcastSteps(service, steps);
	}

	@Override
	public final void onRecognized(QMotionActivity motionActivity, int pitch,
			int roll) {
		// Order per activity: broadcast the state, add to history, broadcast with pitch and roll,
		// then replace the foreground notice.
		service.broadcastActivityState(motionActivity);
		service.history.addRecord(motionActivity);
		QSRAutoService.broadcastActivityWithAngles(service, motionActivity, pitch,
				roll);
		service.showForegroundNotice(8192, "ACTIVITY: " + motionActivity
				.getActivityName()
				+ "  Confidence: "
				+ motionActivity.getConfidence());
		if (service.collectLogEnabled) {
			// The log line has the form "Activity:<name>, t:<time>".
			String activityName = "Activity:"
					+ motionActivity.getActivityName();
			activityName = activityName + ", t:"
					+ motionActivity.getTime();
			service.recognitionManager.logMessage(activityName);
		}
		if (service.placeEnabled) {
			// Overwritten on every recognized activity. A null estimate clears the previous
			// destination and shows no notice.
			service.estimatedDestination = QSRAutoService
					.estimateDestination(service, motionActivity.getLocation());
			if (service.estimatedDestination != null) {
				String notice;
				// A home destination picks a different notice text. Both branches pass the same
				// first argument to showForegroundNotice.
				if (service.estimatedDestination.getPlace().getType() == QUserPlace.kPlaceHome) {
					notice = "回家前请关注到 "
							+ service.estimatedDestination.getName() + " 的路况";
					service.showForegroundNotice(12288, notice);
				} else {
					notice = "请提前关注到 "
							+ service.estimatedDestination.getName() + " 的路况";
					service.showForegroundNotice(12288, notice);
				}
			}
		}
	}

	@Override
	public final void onPlaceEntered(QUserPlace userPlace) {
		service.history.addRecord(userPlace);
		service.broadcastUserPlace(userPlace, false);
		if (service.collectLogEnabled) {
			String placeName = QUserPlace.getPlaceTypeName(userPlace.getType());
			// A status that is neither enter nor exit logs just the type name and the time, for
			// example "<name>, t:<time>".
			if (userPlace.getStatus() == QUserPlace.kStatusEnter) {
				placeName = placeName + ":Enter";
			}
			if (userPlace.getStatus() == QUserPlace.kStatusExit) {
				placeName = placeName + ":Exit";
			}
			placeName = placeName + ", t:" + userPlace.getTime();
			service.recognitionManager.logMessage(placeName);
		}
	}

	@Override
	public final void onFavoritesChanged(List activities) {
		QSRAutoService.broadcastDebugActivities(service, activities);
		// An empty list skips the log. Only element 0 is logged, and it must be a QMotionActivity
		// or the cast throws.
		if ((service.collectLogEnabled) && (activities.size() > 0)) {
			String log = "Activity:"
					+ ((QMotionActivity) activities.get(0)).getActivityName();
			log = log + ", t:" + ((QMotionActivity) activities.get(0)).getTime();
			service.recognitionManager.logMessage(log);
		}
	}

	@Override
	public final void onPlaceExited(QUserPlace userPlace) {
		service.history.addRecord(userPlace);
		// Passes true here, where onPlaceEntered passes false.
		service.broadcastUserPlace(userPlace, true);
		if (service.collectLogEnabled) {
			String placeName = QUserPlace.getPlaceTypeName(userPlace.getType());
			if (userPlace.getStatus() == QUserPlace.kStatusEnter) {
				placeName = placeName + ":Enter";
			}
			if (userPlace.getStatus() == QUserPlace.kStatusExit) {
				placeName = placeName + ":Exit";
			}
			placeName = placeName + ", t:" + userPlace.getTime();
			service.recognitionManager.logMessage(placeName);
		}
	}
}
