/*
 * Three display hooks an image load calls: showLoading before the work starts, then showBitmap on
 * success or showPlaceholder on failure.
 */
package net.renrira.secmail.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {
	// 默认图片
   public abstract void showPlaceholder(ImageView imageview);

	// 成功
   public abstract void showBitmap(ImageView imageview, Bitmap bitmap);

	// 加载
   public abstract void showLoading(ImageView imageview);
}
