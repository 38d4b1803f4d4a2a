/*
 * Applies SR broadcasts to a QHLocationManager. It stores the latest activity name, place name and
 * step count in the manager's fields. It then passes each payload first to srListener and then to
 * the listener for that kind of update. Intents not addressed to the app's own package are
 * ignored, and so is every intent while srOption reports simulation. An exception in a branch is
 * printed and swallowed, so any listener later in that branch is not called.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;

final class IntentDispatcher implements AutoServiceClient.IntentListener {
	private QHLocationManager manager;

	IntentDispatcher(QHLocationManager mgr) {
		this.manager = mgr;
	}

	@Override
	public final synchronized void onIntentReceived(Intent intent) {
		try {
			// An intent with no package set gives null from getPackage, so it never matches and is
			// dropped.
			if (!TextUtils.equals(this.manager.context.getPackageName(), intent.getPackage())) {
				return;
			}

			if (this.manager.srOption != null && this.manager.srOption.isSRSimulate()) {
				return;
			}

			String action = intent.getAction();

			if (action.equals("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE_DEBUG")) {
				QMotionActivity[] acts = (QMotionActivity[]) intent.getParcelableArrayExtra("com.qihoo.srautosdk.activity_state.debug");
				if (this.manager.srListener != null) {
					this.manager.srListener.onReceiveUpdateDebug(acts);
				}
			} else if (action.equals("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE")) {
				// If this extra is missing, act is null and getActivityName throws, so neither
				// listener is notified.
				QMotionActivity act = (QMotionActivity) intent.getParcelableExtra("com.qihoo.srautosdk.activity_state");
				this.manager.srActivity = act.getActivityName();
				if (this.manager.srListener != null) {
					this.manager.srListener.onReceiveActivity(act);
				}
				if (this.manager.srActivityListener != null) {
					this.manager.srActivityListener.onReceive(act);
				}
			} else if (action.equals("com.qihoo.srautosdk.intent.USER_PLACE_UPDATE")) {
				QUserPlace place = (QUserPlace) intent.getParcelableExtra("com.qihoo.srautosdk.user_place");
				this.manager.srPlace = QUserPlace.getPlaceTypeName(place.getType());
				// Leaving a place clears srPlace to an empty string, overwriting the type name set
				// just above.
				if (place.getStatus() == QUserPlace.kStatusExit) {
					this.manager.srPlace = "";
				}
				if (this.manager.srListener != null) {
					this.manager.srListener.onReceiveUserPlace(place);
				}
				if (this.manager.srUserPlaceListener != null) {
					this.manager.srUserPlaceListener.onReceive(place);
				}
			} else if (action.equals("com.qihoo.srautosdk.intent.STEPS_UPDATE")) {
				// Defaults to 0 when the extra is absent.
				long steps = intent.getLongExtra("com.qihoo.srautosdk.steps", 0L);
				this.manager.srSteps = steps;
				if (this.manager.srListener != null) {
					this.manager.srListener.onReceiveSteps(steps);
				}
				if (this.manager.srUserStepsListener != null) {
					this.manager.srUserStepsListener.onReceive(steps);
				}
			} else if (action.equals("com.qihoo.srautosdk.intent.CURRENT_PLACE_TYPE_RESPONSE")) {
				int place = intent.getIntExtra("com.qihoo.srautosdk.current_place_type", 0);
				// An unknown type leaves the previous srPlace unchanged, but srListener still gets
				// the raw value; an absent extra reads as 0.
				if (place != QUserPlace.kPlaceUnknown) {
					this.manager.srPlace = QUserPlace.getPlaceTypeName(place);
				}
				if (this.manager.srListener != null) {
					this.manager.srListener.onReceiveCurrentPlaceType(place);
				}
			} else if (action.equals("com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT")) {
				boolean has = intent.getBooleanExtra("com.qihoo.srautosdk.has_car", false);
				Parcelable[] lists = intent.getParcelableArrayExtra("com.qihoo.srautosdk.favorite_place");
				QFavoritePlace[] favoritePlaceLists = null;
				int i = 0;
				// An empty array is passed on as a null favoritePlaceLists, not an empty one. A
				// missing extra makes lists null, so length throws and no listener is called.
				if (lists.length > 0) {
					favoritePlaceLists = new QFavoritePlace[lists.length];
					for (Parcelable item : lists) {
						favoritePlaceLists[i++] = (QFavoritePlace) item;
					}
				}

				if (this.manager.srListener != null) {
					this.manager.srListener.onReceiveFavaritePlace(favoritePlaceLists, has);
				}
				if (this.manager.srFavoritePlaceListener != null) {
					this.manager.srFavoritePlaceListener.onReceive(favoritePlaceLists, has);
				}
			} else if (action.equals("com.qihoo.srautosdk.intent.USER_PROFILE_RESPONSE")) {
				QUserProfile profile = (QUserProfile) intent.getParcelableExtra("com.qihoo.srautosdk.user_profile");
				if (this.manager.srListener != null) {
					this.manager.srListener.onReceiveUserProfile(profile);
				}
				if (this.manager.srUseProfileListener != null) {
					this.manager.srUseProfileListener.onReceive(profile);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
