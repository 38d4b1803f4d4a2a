/*
 * Handles motion results only (category 0). Any other category changes nothing except clearing
 * stackBuilder when a location is present. Each text field on the activity is set on every call,
 * to the given value or "" when it is missing. Location is overwritten whenever an indoor string
 * or a fix exists. There is no repeat check, no confidence change and no listener call. Activities
 * other than walking or other are recorded only while monitor.currentPlace exists and has not
 * exited.
 */
package com.qihoo.srautosdk;

import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.QHLocation;

final class MotionActivityListener implements SrAutoClient.ResultCallback {
	private SRAutoManager monitor;

	MotionActivityListener(SRAutoManager monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onResult(QDetectedResult detectedActivity,
			QHLocation location, int pedometerSteps, String indoorLocation,
			String indoorPOI, String indoorScene, String indoorApCategory) {
		// This listener only clears the buffer and never appends to it.
		if (location != null) {
			this.monitor.stackBuilder.delete(0,
					this.monitor.stackBuilder.length());
		}
		if (detectedActivity.getCategory() == 0) {
			QMotionActivity userActivity = (QMotionActivity) detectedActivity;
			this.monitor.recognizer.pushActivity(userActivity);
			// Indoor location wins over the fix. When both are absent, whatever location the
			// activity already had stays.
			if ((indoorLocation != null) && (!indoorLocation.isEmpty())) {
				Location tmpLoc = this.monitor.parseLocation(indoorLocation);
				userActivity.setLocation(tmpLoc);
			} else if (location != null) {
				Location tmpLoc = this.monitor.toLocation(location);
				userActivity.setLocation(tmpLoc);
			}
			userActivity
					.setAddress((location != null) && (location.getAddress() != null) ? location
							.getAddress().toJson().toString()
							: "");
			if ((indoorLocation != null) && (!indoorLocation.isEmpty()))
				userActivity.setIndoorLocation(indoorLocation);
			else
				userActivity.setIndoorLocation("");
			if ((indoorPOI != null) && (!indoorPOI.isEmpty()))
				userActivity.setIndoorPOI(indoorPOI);
			else
				userActivity.setIndoorPOI("");
			if ((indoorScene != null) && (!indoorScene.isEmpty()))
				userActivity.setIndoorScene(indoorScene);
			else
				userActivity.setIndoorScene("");
			if ((indoorApCategory != null) && (!indoorApCategory.isEmpty()))
				userActivity.setCategorizedAp(indoorApCategory);
			else
				userActivity.setCategorizedAp("");
			// For example, a driving result with currentPlace null or exited returns here. It is
			// then not recorded and not debug-logged, although pushActivity has already run.
			if ((userActivity.getType() != QMotionActivity.kActivityWalking)
					&& (userActivity.getType() != QMotionActivity.kActivityOther)) {
				if (this.monitor.currentPlace == null)
					return;
				if (this.monitor.currentPlace.getStatus() == QUserPlace.kStatusExit)
					return;
			}
			try {
				monitor.recordActivity(userActivity, pedometerSteps);
				// Stores a new object built from userActivity instead of the same reference.
				// lastActivity changes only if recordActivity did not throw.
				this.monitor.lastActivity = new QMotionActivity(userActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (this.monitor.recognizer.isDebug())
				if (userActivity.getLocation() != null) {
					Location tmpLoc = userActivity.getLocation();
					this.monitor.recognizer.logMessage("Moving, longitude: "
							+ tmpLoc.getLongitude() + ", latitude: "
							+ tmpLoc.getLatitude() + ", accuracy: "
							+ tmpLoc.getAccuracy());
				}
		}
	}
}
