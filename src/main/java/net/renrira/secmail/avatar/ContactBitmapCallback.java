/*
 * Receives an avatar bitmap together with the contact it was made for.
 */
package net.renrira.secmail.avatar;

import android.graphics.Bitmap;

import net.renrira.secmail.store.Address;

public interface ContactBitmapCallback {
    void onBitmapLoaded(Address contact, Bitmap avatar);
}
