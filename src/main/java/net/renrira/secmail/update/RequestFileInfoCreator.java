/*
 * Rebuilds a RequestFileInfo from a Parcel, reading the fields in a fixed order that must match
 * the order in which they were written, then derives its version ranges.
 */
package net.renrira.secmail.update;

import android.os.Parcel;
import android.os.Parcelable;

final class RequestFileInfoCreator implements Parcelable.Creator<RequestFileInfo> {
	@Override
	public final RequestFileInfo createFromParcel(Parcel in) {
		RequestFileInfo requestfileinfo = new RequestFileInfo();
		boolean flag;
		// The valid flag travels as one byte, and any nonzero value reads as true.
		if (in.readByte() != 0)
			flag = true;
		else
			flag = false;
		requestfileinfo.valid = flag;
		requestfileinfo.url = in.readString();
		requestfileinfo.storageDir = in.readString();
		requestfileinfo.localFilePath = in.readString();
		requestfileinfo.description = in.readString();
		requestfileinfo.checksum = in.readString();
		requestfileinfo.versionCode = in.readInt();
		requestfileinfo.versionName = in.readString();
		requestfileinfo.size = in.readString();
		requestfileinfo.forceUpdate = in.readString();
		// This runs last, so the ranges are computed from the fields just restored.
		requestfileinfo.parseVersionRanges();
		return requestfileinfo;
	}

	@Override
	public final RequestFileInfo[] newArray(int size) {
		return new RequestFileInfo[size];
	}
}
