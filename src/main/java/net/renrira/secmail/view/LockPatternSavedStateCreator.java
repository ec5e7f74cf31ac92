/*
 * Parcelable creator that rebuilds LockPatternView.SavedState from a Parcel and allocates typed
 * arrays of it for the Android parcel framework.
 */
package net.renrira.secmail.view;

import android.os.Parcel;
import android.os.Parcelable;

final class LockPatternSavedStateCreator implements
		Parcelable.Creator<LockPatternView.SavedState> {
	@Override
	public LockPatternView.SavedState createFromParcel(Parcel in) {
		return new LockPatternView.SavedState(in);
	}

	@Override
	public LockPatternView.SavedState[] newArray(int size) {
		return new LockPatternView.SavedState[size];
	}
}
