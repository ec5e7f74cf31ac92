/*
 * Parcelable creator that rebuilds MessageReference objects by reading, in order, the account
 * UUID, folder name, uid and an optional flag name.
 */
package net.renrira.secmail;

import android.os.Parcel;
import android.os.Parcelable;

import net.renrira.secmail.store.Flag;

final class PasswordChangedReceiver implements Parcelable.Creator {

    private static MessageReference readReference(Parcel in) {
        MessageReference reference = new MessageReference();
        reference.accountUuid = in.readString();
        reference.folderName = in.readString();
        reference.uid = in.readString();
        String flag = in.readString();
        // A null flag string leaves flag unset; a name that is not a Flag constant makes valueOf
        // throw IllegalArgumentException.
        if (flag != null) {
            reference.flag = Flag.valueOf(flag);
        }
        return reference;
    }

    private static MessageReference[] newReferenceArray(int size) {
        return new MessageReference[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // Parcel reads are positional, so this order must match the order the fields were written.
        MessageReference reference = new MessageReference();
        reference.accountUuid = in.readString();
        reference.folderName = in.readString();
        reference.uid = in.readString();
        String flag = in.readString();
        if (flag != null) {
            reference.flag = Flag.valueOf(flag);
        }
        return reference;
    }

    @Override
    public final Object[] newArray(int size) {
        return new MessageReference[size];
    }
}
