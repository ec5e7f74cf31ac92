/*
 * Holds one contact row's subviews and acts as both the photo loader's callback and the drawer for
 * the row's image view. A loaded bitmap is stored and the image view invalidated. Drawing then
 * paints the bitmap at the top-left with the list's shared paint. Until a bitmap arrives, nothing
 * is drawn.
 */
package net.renrira.secmail.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renrira.secmail.avatar.PhotoCallback;

final class ContactViewHolder implements PhotoCallback, CanvasDrawable {

	public CheckBox checkBox;
	public TextView emailView;
	public ContactImageView photoView;
	public RelativeLayout containerView;
	public TextView nameView;
	public TextView catalogView;
	final ContactListView contactListView;
	private Bitmap photo;

	ContactViewHolder(ContactListView listView) {
		super();
		contactListView = listView;
	}

	/**
	 * 头像加载完成的回调
	 */
	@Override
	public final void onAvatarLoaded(Bitmap bitmap) {
		photo = bitmap;
		photoView.invalidate();
	}

	/**
	 * draw avatar bitmap with paint
	 */
	@Override
	public final void draw(Canvas canvas) {
		if (photo != null) {
			canvas.drawBitmap(photo, 0.0F, 0.0F, contactListView.paint);
		}
	}

}
