/*
 * Parcelable creator that rebuilds QMotionActivity objects from a Parcel and allocates typed
 * arrays of them.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

final class MotionActivityCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return new QMotionActivity(parcel, (byte)0);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new QMotionActivity[size];
  }
}
