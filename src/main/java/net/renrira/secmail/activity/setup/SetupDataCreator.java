/*
 * Parcelable creator that rebuilds SetupData through its Parcel constructor and makes typed arrays
 * for Parcel to fill.
 */
package net.renrira.secmail.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;

final class SetupDataCreator implements Parcelable.Creator {
    private static SetupData readFromParcel(Parcel parcel) {
        return new SetupData(parcel);
    }

    private static SetupData[] createArray(int size) {
        return new SetupData[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SetupData(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        // The elements start as null, and Parcel fills them in.
        return new SetupData[size];
    }
}
