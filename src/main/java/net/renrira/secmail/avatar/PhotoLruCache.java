/*
 * LruCache sums sizeOf per entry, so the loader's maxSize is in bytes and each cached photo or
 * tile costs its getByteCount.
 */
package net.renrira.secmail.avatar;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 用于缓存显示联系人图片
 */
final class PhotoLruCache extends LruCache {

    final ContactPhotoLoader owner;

    PhotoLruCache(ContactPhotoLoader owner, int maxSize) {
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
