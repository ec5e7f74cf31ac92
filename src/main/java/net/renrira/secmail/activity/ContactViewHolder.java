/*
 * Holds the views of one contact row and draws that contact's avatar once it arrives through the
 * photo callback.
 */
package net.renrira.secmail.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renrira.secmail.avatar.PhotoCallback;
import net.renrira.secmail.view.CanvasDrawable;
import net.renrira.secmail.view.ContactImageView;

/**
 * 联系人列表条目的视图Holder，保存条目布局内的各个UI组件
 * 
 */
final class ContactViewHolder implements PhotoCallback, CanvasDrawable {
    
    public TextView nameView;
    public TextView emailView;
    public TextView phoneView;
    public ContactImageView photoView;
    public RelativeLayout rowLayout;
    public CheckBox checkBox;
    final ContactListActivity activity;
    private Bitmap photo;
    
    ContactViewHolder(ContactListActivity contactlistactivity) {
        activity = contactlistactivity;
    }
    
    @Override
    public final void onAvatarLoaded(Bitmap bitmap) {
        // The bitmap is stored first, then the image view is invalidated to request a redraw so
        // the new photo can be painted.
        photo = bitmap;
        photoView.invalidate();
    }
    
    @Override
    public final void draw(Canvas canvas) {
        // Until a photo has loaded nothing is drawn; the bitmap is placed at the top-left corner
        // with the activity's shared paint.
        if (photo != null) {
            canvas.drawBitmap(photo, 0.0F, 0.0F, activity.paint);
        }
    }
    
}
