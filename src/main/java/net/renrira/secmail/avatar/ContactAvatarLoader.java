/*
 * Draws square letter avatars for mail contacts and hands them to a ContactBitmapCallback. The
 * constructor fixes the pixel size, prepares a scaled placeholder and a grey default avatar, then
 * creates a cache bounded in bytes. load answers from that cache or, on a miss, draws a colored
 * tile with the contact's initial. The color comes from the address hash, so one address keeps one
 * color.
 */
package net.renrira.secmail.avatar;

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

public final class ContactAvatarLoader {

    public static final int CORNER_RADIUS = 10;

    public static final int BORDER_WIDTH = 10;

    private static final int DEFAULT_SIZE_DP = 45;

    private static final int DEFAULT_COLOR = 0xFFAAAAAA;

    /**
     * Palette indexed by pickColor; ContactPhotoLoader reads it too, so reordering or resizing it
     * changes tile colors in both loaders.
     */
    public static final int[] COLORS = {
            -1019284, -12202028, -15547493, -7882265, -18919,
            -3628402, -6516290, -9391134, -1602420, -9465163,
    };

    private final LruCache cache;

    private final int size;

    private final Bitmap placeholder;

    private final Bitmap defaultAvatar;

    private final Resources resources;

    public ContactAvatarLoader(Context context) {
        resources = context.getApplicationContext().getResources();
        // Converts dp to pixels: 45 dp at density 2.0 gives 90 px, used as both width and height
        // of every tile.
        size = (int) (DEFAULT_SIZE_DP *
            resources.getDisplayMetrics().density);
        Bitmap textPlaceholder = BitmapFactory.decodeResource(
                resources, R.drawable.newui_default_contact_photo);

        placeholder = Bitmap.createScaledBitmap(
                textPlaceholder,
                size,
                size,
                true);
        // createScaledBitmap may return its input unchanged, and recycling it then would destroy
        // placeholder itself.
        if (placeholder != textPlaceholder) {
            textPlaceholder.recycle();
        }

        // Must come after size and placeholder are set, since createAvatar reads both; a null
        // contact gets DEFAULT_COLOR.
        defaultAvatar = createAvatar(null);

        int max = (int) Runtime.getRuntime().maxMemory();
        // An eighth of the heap limit in bytes, e.g. 256 MiB gives 32 MiB of cached avatars.
        int cacheSize = max / 8;
        cache = new BitmapLruCache(this, cacheSize);
    }

    private Bitmap getCached(final Address contact) {
        return (Bitmap) cache.get(contact);
    }

    private void putCached(Address contact, Bitmap avatar) {
        if (cache.get(contact) == null) {
            cache.put(contact, avatar);
        }
    }

    private Bitmap createAvatar(Address contact) {
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        // Fills the whole tile with the contact's color before the letter or placeholder is drawn
        // over it.
        bitmap.eraseColor(pickColor(contact));

        String letter = ContactInitials.getInitial(contact);
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Integer half of the tile, e.g. 45 px text on a 90 px tile.
        paint.setTextSize(size / 2);
        if (letter == null) {
            canvas.drawBitmap(placeholder, 0, 0, paint);
        } else {
            Rect rect = new Rect();
            // Only the first character is measured and drawn; its bounds height feeds the vertical
            // placement below.
            paint.getTextBounds(letter, 0, 1, rect);
            float textWidth = paint.measureText(letter, 0, 1);
            // Centers horizontally: a 90 px tile and a 30 px glyph give x = 30.
            float x = (size - textWidth) / 2;
            float y;
            // drawText takes a baseline, so (size + height) / 2 centers the glyph bounds, e.g. 90
            // and 32 give 61; other initials are raised 8 px, giving 53.
            if (ContactInitials.isCenteredInitial(letter)) {
                y = (size + rect.height()) / 2.0F;
            } else {
                y = (size + rect.height() - 16) / 2.0F;
            }
            canvas.drawText(letter, 0, 1, x, y, paint);
        }

        return bitmap;
    }

    private static int pickColor(Address contact) {
        int color = DEFAULT_COLOR;
        if (contact != null) {
            // The same address string always maps to the same slot: a hash of -23 gives abs 23,
            // and 23 % 10 = 3.
            int colorIndex = Math.abs(contact.getAddress().hashCode()) % COLORS.length;
            color = COLORS[colorIndex];
        }
        return color;
    }

    private static Bitmap makeRounded(Bitmap photo) {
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
            // SRC_IN keeps photo pixels only where the rounded rectangle was painted, so the
            // corners stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(photo, rect, rect, paint);
            return scaledBitmapImage;
        } catch(Exception e){
            e.printStackTrace();
        }catch(Error e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delivers synchronously on the calling thread: the shared default avatar for a null contact,
     * the cached bitmap when one exists, otherwise a freshly drawn initial tile.
     */
    public final void load(Address contact, ContactBitmapCallback callback) {
        if (contact == null) {
            callback.onBitmapLoaded(contact, defaultAvatar);
            return;
        }

        Bitmap bitmap = null;
        if ((bitmap = (Bitmap) cache.get(contact)) != null) {
            callback.onBitmapLoaded(contact, bitmap);
        } else {
            callback.onBitmapLoaded(contact, createAvatar(contact));
        }
    }
}
