/*
 * Rebuilds BinderHolder objects from a Parcel through the holder's package-level constructor, and
 * sizes typed arrays for them.
 */
package com.qihoo.antivirus.update.zip;

import android.os.Parcel;
import android.os.Parcelable;

final class BinderHolderCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new BinderHolder(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int paramInt) {
		return new BinderHolder[paramInt];
	}
}
