/*
 * Turns each recognition result into a finished event for the monitor's listeners. A place result
 * (category 1) gets a location and a confidence, is dropped if the confidence is too low, then
 * gets address, indoor data and steps before onPlaceEntered is called. A motion result (category
 * 0) is always pushed to the recognizer, and it stops there if its type matches
 * monitor.lastActivity. Otherwise it gets a location and an adjusted confidence, listeners get
 * onRecognized, and it is recorded. State is shared with the monitor through stackBuilder,
 * lastActivity and listeners.
 */
package com.qihoo.srautosdk;

import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.Set;

final class DetectedResultListener implements SrAutoClient.ResultCallback {
	private SRAutoManager monitor;

	DetectedResultListener(SRAutoManager monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onResult(QDetectedResult detectedActivity,
			QHLocation location, int pedometerSteps, String indoorLocation,
			String indoorPOI, String indoorScene, String indoorApCategory) {
		// While no location arrives, each result is appended to stackBuilder as "time,type;". The
		// first result that carries a location clears the whole buffer, so it only holds results
		// since the last located one.
		if (location == null)
			this.monitor.stackBuilder.append(detectedActivity.getTime() + ","
					+ detectedActivity.getType() + ";");
		else
			this.monitor.stackBuilder.delete(0,
					this.monitor.stackBuilder.length());
		if (detectedActivity.getCategory() == 1) {
			QUserPlace userPlace = (QUserPlace) detectedActivity;
			// A place without a location starts at confidence 50. Each of the two fallbacks below
			// overwrites this if it supplies a location.
			if (userPlace.getLocation() == null)
				userPlace.setConfidence(50);
			Location tmpLoc;
			// The indoor string is tried before the QHLocation fix, so a place with both gets the
			// indoor location and confidence 76.
			if ((userPlace.getLocation() == null)
					&& (indoorLocation != null) && (!indoorLocation.isEmpty())) {
				tmpLoc = this.monitor.parseLocation(indoorLocation);
				userPlace.setLocation(tmpLoc);
				userPlace.setConfidence(76);
			}
			// Base confidence is 70, or 50 for a parked car, plus 10 when accuracy is strictly
			// between 0 and 60. For example, a parked car with accuracy 30 gets 60, and a home
			// with accuracy 80 gets 70. An accuracy of 0 counts as not accurate.
			if ((userPlace.getLocation() == null) && (location != null)) {
				tmpLoc = this.monitor.toLocation(location);
				userPlace.setLocation(tmpLoc);
				int tmp = 70;
				if (userPlace.getType() == QUserPlace.kPlaceParkedCar) {
					tmp = 50;
				}
				// an accurate fix raises the confidence by 10
				userPlace.setConfidence(tmpLoc.getAccuracy() > 0.0D
						&& tmpLoc.getAccuracy() < 60.0D ? tmp + 10 : tmp);
			}
			// A place that arrived with its own location keeps its own confidence for this test. A
			// dropped place reaches no listener and writes no log.
			if (userPlace.getConfidence() < this.monitor.sampleInterval) {
				return;
			}
			if ((location != null) && (location.getAddress() != null)) {
				userPlace.setAddress(location.getAddress().toJson().toString());
			}
			if ((indoorLocation != null) && (!indoorLocation.isEmpty())) {
				userPlace.setIndoorLocation(indoorLocation);
			}
			if ((indoorPOI != null) && (!indoorPOI.isEmpty())) {
				userPlace.setIndoorPOI(indoorPOI);
			}
			if ((indoorScene != null) && (!indoorScene.isEmpty())) {
				userPlace.setIndoorScene(indoorScene);
			}
			if ((indoorApCategory != null) && (!indoorApCategory.isEmpty())) {
				userPlace.setCategorizedAp(indoorApCategory);
			}
			// Steps are looked up for the place's own time, not taken from pedometerSteps.
			userPlace.setStepsNum(monitor.getSteps(userPlace.getTime()));
			for (SRAutoManager.SRAutoListener listener : this.monitor.listeners) {
				listener.onPlaceEntered(userPlace);
			}
			if ((this.monitor.recognizer.isDebug())
					&& (userPlace.getLocation() != null)) {
				Location loc = userPlace.getLocation();
				this.monitor.recognizer.logMessage("Place Changed, longitude: "
						+ loc.getLongitude() + ", latitude: "
						+ loc.getLatitude() + ", accuracy: "
						+ loc.getAccuracy());
			}

			return;
		}
		if (detectedActivity.getCategory() == 0) {
			// pushActivity runs before the repeat check below, so the recognizer sees every motion
			// result, repeats included.
			QMotionActivity userActivity = (QMotionActivity) detectedActivity;
			this.monitor.recognizer.pushActivity(userActivity);
			// Same type as the last recorded activity means no listener call, no record and no
			// debug log.
			if ((this.monitor.lastActivity != null)
					&& (this.monitor.lastActivity.getType() == userActivity
							.getType())) {
				return;
			}
			// An indoor location leaves the confidence as it is. Only the QHLocation branch below
			// changes it.
			if (userActivity.getLocation() == null) {
				if ((indoorLocation != null) && (!indoorLocation.isEmpty())) {
					Location localLocation1 = this.monitor.parseLocation(indoorLocation);
					userActivity.setLocation(localLocation1);
				}
			}
			// Coarse fixes lower the confidence, and the result never goes below 50. For example,
			// 85 with accuracy 150 becomes 75. 70 with accuracy 400 becomes 40 and is raised to
			// 50. An accuracy of exactly 100 gives no reduction.
			if ((userActivity.getLocation() == null) && (location != null)) {
				Location localLocation1 = this.monitor.toLocation(location);
				userActivity.setLocation(localLocation1);
				int localInt = userActivity.getConfidence();
				if (localLocation1.getAccuracy() > 300.0D) {
					localInt -= 30;
				} else if (localLocation1.getAccuracy() > 100.0D) {
					localInt -= 10;
				}
				userActivity.setConfidence(localInt >= 50 ? localInt : 50);
			}
			// Driving is always reported with a confidence of at least 60.
			if ((userActivity.getConfidence() < 60)
					&& (userActivity.getType() == QMotionActivity.kActivityDriving)) {
				userActivity.setConfidence(60);
			}
			if ((location != null) && (location.getAddress() != null)) {
				userActivity
						.setAddress(location.getAddress().toJson().toString());
			}
			if ((indoorLocation != null) && (!indoorLocation.isEmpty())) {
				userActivity.setIndoorLocation(indoorLocation);
			}
			if ((indoorPOI != null) && (!indoorPOI.isEmpty())) {
				userActivity.setIndoorPOI(indoorPOI);
			}
			if ((indoorScene != null) && (!indoorScene.isEmpty())) {
				userActivity.setIndoorScene(indoorScene);
			}
			if ((indoorApCategory != null) && (!indoorApCategory.isEmpty())) {
				userActivity.setCategorizedAp(indoorApCategory);
			}
			// Listeners are called before recordActivity, so they see the activity even if
			// recording then throws.
			for (SRAutoManager.SRAutoListener listener : this.monitor.listeners) {
				listener.onRecognized(
						userActivity, this.monitor.pitch, this.monitor.roll);
			}
			try {
				// lastActivity changes only when recording succeeds. After a failure, the next
				// result of the same type is not treated as a repeat. The stored value is the same
				// object reference as userActivity.
				monitor.recordActivity(userActivity, pedometerSteps);
				this.monitor.lastActivity = userActivity;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ((this.monitor.recognizer.isDebug())
					&& (userActivity.getLocation() != null)) {
				Location localLocation1 = userActivity.getLocation();
				this.monitor.recognizer.logMessage("Activity Changed, longitude: "
						+ localLocation1.getLongitude() + ", latitude: "
						+ localLocation1.getLatitude() + ", accuracy: "
						+ localLocation1.getAccuracy());
			}
		}
	}
}
