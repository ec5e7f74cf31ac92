/*
 * Rebuilds a MessageInfoFromPartnerApp from a Parcel for Android's Parcelable mechanism. Fields
 * are read in a fixed order: the to, cc and bcc lists, the attachment list, the attachment name
 * list, then subject and body. The writing side must write them in the same order, or values land
 * in the wrong fields.
 */
package net.renrira.secmail.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class MessageInfoFromPartnerAppCreator implements Parcelable.Creator {
    private static MessageInfoFromPartnerApp readFromParcel(Parcel parcel) {
        MessageInfoFromPartnerApp ret = new MessageInfoFromPartnerApp();
        ret.setToList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setCcList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setBccList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setAttachmentList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setAttachmentNameList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setSubject(parcel.readString());
        ret.setBody(parcel.readString());
        return ret;
    }

    private static MessageInfoFromPartnerApp[] createArray(int size) {
        return new MessageInfoFromPartnerApp[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        MessageInfoFromPartnerApp ret = new MessageInfoFromPartnerApp();
        // The class loader of ArrayList resolves platform types such as String inside the lists.
        // Element classes defined by the app would not be found.
        ret.setToList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setCcList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setBccList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setAttachmentList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setAttachmentNameList(parcel.readArrayList(ArrayList.class.getClassLoader()));
        ret.setSubject(parcel.readString());
        ret.setBody(parcel.readString());
        return ret;
    }

    @Override
    public final Object[] newArray(int size) {
        // Parcel calls this when it reads typed arrays. The elements start as null until Parcel
        // fills them.
        return new MessageInfoFromPartnerApp[size];
    }
}
