package net.renrira.secmail.update;

import android.os.Parcel;
import android.os.Parcelable;

final class RequestFileInfoCreator implements Parcelable.Creator<RequestFileInfo> {
	@Override
	public final RequestFileInfo createFromParcel(Parcel in) {
		RequestFileInfo requestfileinfo = new RequestFileInfo();
		boolean flag;
		if (in.readByte() != 0)
			flag = true;
		else
			flag = false;
		requestfileinfo.flag = Boolean.valueOf(flag);
		requestfileinfo.downloadUrl = in.readString();
		requestfileinfo.label = in.readString();
		requestfileinfo.savePath = in.readString();
		requestfileinfo.message = in.readString();
		requestfileinfo.checksum = in.readString();
		requestfileinfo.number = in.readInt();
		requestfileinfo.extra = in.readString();
		requestfileinfo.comment = in.readString();
		requestfileinfo.tag = in.readString();
		requestfileinfo.init();
		return requestfileinfo;
	}

	@Override
	public final RequestFileInfo[] newArray(int size) {
		return new RequestFileInfo[size];
	}
}
