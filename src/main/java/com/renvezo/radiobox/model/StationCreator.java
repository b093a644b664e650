/*
 * Parcelable creator that rebuilds stations through Station.readFromParcel, which gives null
 * entries for ids not above zero.
 */
package com.renvezo.radiobox.model;

import android.os.Parcel;
import android.os.Parcelable;

final class StationCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        return Station.readFromParcel(in);
    }

    @Override
    public Object[] newArray(int size)
    {
        return new Station[size];
    }
}
