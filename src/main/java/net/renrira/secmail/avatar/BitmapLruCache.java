/*
 * LruCache sums sizeOf over its entries, so maxSize is a byte budget and each avatar costs its
 * getByteCount, e.g. a 90x90 ARGB_8888 tile costs 32400.
 */
package net.renrira.secmail.avatar;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 用于显示联系人图片的缓存
 */
final class BitmapLruCache extends LruCache {
    final ContactAvatarLoader owner;

    BitmapLruCache(ContactAvatarLoader owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return sizeOfBitmap((Bitmap) value);
    }

    private static int sizeOfBitmap(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
