package net.renrira.secmail.activity.misc;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An attachment of the message being composed. id is the loader id that also finds its tile.
 */
public class Attachment implements Parcelable {
    public AttachmentState state = AttachmentState.URI_ONLY;
    public Uri uri;
    public String contentType;
    public String name;
    public long size = -1;
    /** the file holding the content once state is COMPLETE */
    public String filename;
    public int id;

    public Attachment() {
    }

    public Attachment(Uri uri, String contentType, int id) {
        this.uri = uri;
        this.contentType = contentType;
        this.id = id;
    }

    private Attachment(Parcel in) {
        state = AttachmentState.valueOf(in.readString());
        uri = in.readParcelable(Uri.class.getClassLoader());
        contentType = in.readString();
        name = in.readString();
        size = in.readLong();
        filename = in.readString();
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state.name());
        dest.writeParcelable(uri, flags);
        dest.writeString(contentType);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(filename);
        dest.writeInt(id);
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
