package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user profile the often-location server returns with the favorite places, kept as its JSON
 * text.
 */
public class QUserProfile implements Parcelable {
    public static final Parcelable.Creator<QUserProfile> CREATOR = new Parcelable.Creator<QUserProfile>() {
        @Override
        public QUserProfile createFromParcel(Parcel parcel) {
            return new QUserProfile(parcel.readString());
        }

        @Override
        public QUserProfile[] newArray(int size) {
            return new QUserProfile[size];
        }
    };

    private final String json;

    private QUserProfile(String json) {
        this.json = json;
    }

    /**
     * A null text gives an empty profile.
     */
    public static QUserProfile fromJson(String json) {
        return new QUserProfile(json == null ? "" : json);
    }

    @Override
    public String toString() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(json);
    }
}
