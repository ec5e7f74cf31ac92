/*
 * Shows a contact's photo. loadContact clears the current bitmap and asks a ContactAvatarLoader
 * for a new one, passing this view as the callback. onBitmapLoaded keeps a bitmap only if its
 * address equals the current contact, so a late result for an earlier contact is dropped, and then
 * it redraws. onDraw paints the bitmap unscaled at the view's origin.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import net.renrira.secmail.avatar.ContactAvatarLoader;
import net.renrira.secmail.avatar.ContactBitmapCallback;
import net.renrira.secmail.store.Address;

public class ContactPhotoCommonView extends View implements ContactBitmapCallback {

    Address contact;
    Bitmap photo;

    public ContactPhotoCommonView(Context context) {
        super(context);
    }

    public ContactPhotoCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBitmapLoaded(Address address, Bitmap bitmap) {
        // A null contact accepts a bitmap for any address.
        if (contact == null || contact.equals(address)) {
            photo = bitmap;
            invalidate();
        }
    }

    public final void loadContact(Address contact, ContactAvatarLoader loader) {
        this.contact = contact;
        photo = null;
        loader.load(this.contact, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo != null) {
            TextPaint mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            Matrix m = new Matrix();
            m.reset();
            m.postScale(1f, 1f);
            canvas.translate(0f, 0f);
            canvas.drawBitmap(photo, m, mTextPaint);
        }
    }
}
