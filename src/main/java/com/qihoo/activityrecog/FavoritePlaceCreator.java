package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds QFavoritePlace objects from a Parcel.
 */
final class FavoritePlaceCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new QFavoritePlace(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new QFavoritePlace[size];
    }
}
