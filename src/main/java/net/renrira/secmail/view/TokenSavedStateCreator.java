/*
 * Parcelable creator that rebuilds TokenCompleteTextView.SavedState from a Parcel and makes typed
 * arrays of it for the parcel framework.
 */
package net.renrira.secmail.view;

import android.os.Parcel;
import android.os.Parcelable;

final class TokenSavedStateCreator implements
		Parcelable.Creator<TokenCompleteTextView.SavedState> {
	@Override
	public TokenCompleteTextView.SavedState createFromParcel(Parcel in) {
		return new TokenCompleteTextView.SavedState(in);
	}

	@Override
	public TokenCompleteTextView.SavedState[] newArray(int size) {
		return new TokenCompleteTextView.SavedState[size];
	}
}
