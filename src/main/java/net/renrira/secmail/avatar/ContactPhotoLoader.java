/*
 * Produces 35 dp contact avatars. load answers synchronously from the cache or by drawing an
 * initial tile. PhotoLoadTask uses this object's resolver, size and cache to decode a contact
 * photo in the background and store a rounded copy. Colors come from ContactAvatarLoader's
 * palette, so both loaders give an address the same tile color. The constructor must set size and
 * placeholder before drawing defaultAvatar.
 */
package net.renrira.secmail.avatar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;

import net.renrira.secmail.R;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.helper.ContactInitials;

public final class ContactPhotoLoader {

    public static final int CORNER_RADIUS = 10;

    public static final int BORDER_WIDTH = 10;

    private static final int DEFAULT_SIZE_DP = 35;

    private static final int DEFAULT_COLOR = 0xFFAAAAAA;

    /**
     * Package-visible and shared with PhotoLoadTask, which adds rounded photos here keyed by
     * contact.
     */
    LruCache cache;

    /**
     * Used by PhotoLoadTask to open contact photo URIs.
     */
    final ContentResolver resolver;

    final int size;

    private final Bitmap placeholder;

    private final Bitmap defaultAvatar;

    private final Resources resources;

    public ContactPhotoLoader(Context context) {
        final Context appContext = context.getApplicationContext();
        resolver = appContext.getContentResolver();

        resources = appContext.getResources();
        // 35 dp at density 3.0 gives 105 px; PhotoLoadTask scales decoded photos to this same
        // size.
        size = (int) (DEFAULT_SIZE_DP *
                resources.getDisplayMetrics().density);
        Bitmap textPlaceholder = BitmapFactory.decodeResource(
                resources, R.drawable.newui_default_contact_photo);

        placeholder = Bitmap.createScaledBitmap(
                textPlaceholder,
                size,
                size,
                true);
        // Recycle only a distinct source, since the scaler may hand back the same bitmap.
        if (placeholder != textPlaceholder) {
            textPlaceholder.recycle();
        }

        defaultAvatar = createAvatar(null);

        int max = (int) Runtime.getRuntime().maxMemory();
        // Byte budget of one eighth of the heap limit, measured per bitmap by PhotoLruCache.
        int cacheSize = max / 8;
        if (cache == null) {
            cache = new PhotoLruCache(this, cacheSize);
        }
    }

    private Bitmap getCached(final Address contact) {
        return (Bitmap) cache.get(contact);
    }

    private void putCached(Address contact, Bitmap avatar) {
        if (cache.get(contact) == null) {
            cache.put(contact, avatar);
        }
    }

    /**
     * Package-visible so PhotoLoadTask can fall back to an initial tile when no photo decodes.
     */
    final Bitmap createAvatar(Address contact) {
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        bitmap.eraseColor(pickColor(contact));

        String letter = ContactInitials.getInitial(contact);
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 2);
        if (letter == null) {
            canvas.drawBitmap(placeholder, 0, 0, paint);
        } else {
            Rect rect = new Rect();
            paint.getTextBounds(letter, 0, 1, rect);
            float textWidth = paint.measureText(letter, 0, 1);
            float x = (size - textWidth) / 2;
            float y;
            if (ContactInitials.isCenteredInitial(letter)) {
                y = (size + rect.height()) / 2.0F;
            } else {
                // Non-centered initials are raised 5 px here, e.g. size 70 and height 26 give (70
                // + 26 - 10) / 2 = 43 instead of 48.
                y = (size + rect.height() - 10) / 2.0F;
            }
            canvas.drawText(letter, 0, 1, x, y, paint);
        }

        return bitmap;
    }

    private static int pickColor(Address contact) {
        int color = DEFAULT_COLOR;
        if (contact != null) {
            // Same index rule as ContactAvatarLoader, so an address gets the same color from
            // either loader.
            int colorIndex = Math.abs(contact.getAddress().hashCode()) %
                    ContactAvatarLoader.COLORS.length;
            color = ContactAvatarLoader.COLORS[colorIndex];
        }
        return color;
    }

    /**
     * Public and static so PhotoLoadTask can round decoded photos; the corner radius is
     * CORNER_RADIUS pixels whatever the bitmap size, and any Exception or Error yields null.
     */
    public static Bitmap makeRounded(Bitmap photo) {
        try {
            Bitmap scaledBitmapImage = Bitmap.createBitmap(photo.getWidth(),
                    photo.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmapImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect rect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
            RectF rectF = new RectF(rect);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, CORNER_RADIUS, CORNER_RADIUS, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(photo, rect, rect, paint);
            return scaledBitmapImage;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs synchronously: the default avatar for a null contact, else the cached bitmap, else a
     * freshly drawn initial tile, each passed to the callback when one is given.
     */
    public final void load(final Address contact, PhotoCallback callback) {
        if (contact == null && callback != null) {
            callback.onAvatarLoaded(defaultAvatar);
            return;
        }

        Bitmap bitmap = (Bitmap) cache.get(contact);
        if (bitmap != null) {
            if (callback != null) {
                callback.onAvatarLoaded(bitmap);
            }
        } else {
            if (callback != null) {
                Bitmap result = createAvatar(contact);
                callback.onAvatarLoaded(result);
            }
        }
    }
}
