/*
 * Receives a finished avatar bitmap; unlike ContactBitmapCallback, no contact comes with it.
 */
package net.renrira.secmail.avatar;

import android.graphics.Bitmap;

public interface PhotoCallback {
    void onAvatarLoaded(Bitmap bitmap);
}
