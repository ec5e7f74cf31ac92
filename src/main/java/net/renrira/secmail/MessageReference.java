package net.renrira.secmail;

import android.os.Parcel;
import android.os.Parcelable;

import net.renrira.secmail.store.Flag;

/**
 * Points at one message: account, folder and uid, with an optional flag to set on it.
 */
public class MessageReference implements Parcelable {
    public static final Parcelable.Creator<MessageReference> CREATOR = new PasswordChangedReceiver();

    public String accountUuid;
    public String folderName;
    public String uid;
    public Flag flag;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as PasswordChangedReceiver reads: account uuid, folder name, uid, flag name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUuid);
        dest.writeString(folderName);
        dest.writeString(uid);
        dest.writeString(flag == null ? null : flag.name());
    }
}
