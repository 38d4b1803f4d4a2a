/*
 * Converts the often-visited places delivered for a user into QFavoritePlace entries and appends
 * them to service.favoritePlaces. Entries already in the list stay. Afterwards the list is handed
 * to recognitionManager when one exists, and the user profile is saved for userId.
 */
package com.qihoo.srautosdk;

import android.location.Location;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QUserPlace;

import java.util.List;

final class FavoritePlacesListener implements OftenLocClient.Callback2 {
	private QSRAutoService service;

	FavoritePlacesListener(QSRAutoService service) {
		this.service = service;
	}

	@Override
	public final void onResult(List places, String userId) {
		QFavoritePlace favoritePlace;
		// The raw list is cast unchecked, so an element that is not an OftenLocModel.Place throws
		// ClassCastException.
		for (OftenLocModel.Place place : (List<OftenLocModel.Place>) places) {
			int placeType = QSRAutoService.toUserPlaceType(service, place.type);
			// A fractional confidence becomes a truncated percentage, for example 0.734 gives 73.
			int confidence = (int) (place.confidence * 100.0F);
			// Only longitude and latitude are set. Accuracy and the other fields keep their
			// defaults.
			Location location = new Location("");
			location.setLongitude(place.longitude);
			location.setLatitude(place.latitude);
			QUserPlace userPlace = new QUserPlace(placeType, confidence, place.updateTime,
					location);
			if (place.address != null) {
				userPlace.setAddress(place.address.toJson().toString());
			}
			favoritePlace = new QFavoritePlace(userPlace);
			favoritePlace.setName(place.placeName);
			this.service.favoritePlaces.add(favoritePlace);
		}
		// recognitionManager may still be null. the profile is saved either way.
		if (this.service.recognitionManager != null) {
			this.service.recognitionManager
					.setFavoritePlaces(this.service.favoritePlaces);
		}
		QSRAutoService.saveUserProfile(this.service, userId);
	}
}
