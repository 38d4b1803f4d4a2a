package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds QFavoritePlace.QTimeRange objects from a Parcel.
 */
final class TimeRangeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new QFavoritePlace.QTimeRange(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new QFavoritePlace.QTimeRange[size];
    }
}
