/*
 * Wraps one IBinder so it can travel inside a Parcel. writeToParcel writes it as a strong binder,
 * and CREATOR reads it back through BinderHolderCreator into a new holder.
 */
package com.qihoo.antivirus.update.zip;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class BinderHolder implements Parcelable {
	private final IBinder binder;

	/**
	 * Android finds this field by name when it unparcels a BinderHolder, so it has to stay public
	 * and static.
	 */
	public static final Parcelable.Creator CREATOR;

	static {
		CREATOR = new BinderHolderCreator();
	}

	public BinderHolder(IBinder paramIBinder) {
		this.binder = paramIBinder;
	}
	
	private BinderHolder(Parcel p) {
		this.binder = p.readStrongBinder();
	}

	// Package-level entry point for BinderHolderCreator; the byte only tells this apart from the private constructor.
	BinderHolder(Parcel p, byte ignored) {
		this(p);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final IBinder getBinder() {
		return this.binder;
	}

	@Override
	public final void writeToParcel(Parcel p, int paramInt) {
		p.writeStrongBinder(this.binder);
	}
}
