package net.renrira.secmail.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import net.renrira.secmail.provider.ContactsProvider;

/**
 * Class used to asynchronously query the contacts and hand the
 * result to the contact list pages
 */

final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    private Uri uri;
    final ContactListCombinedActivity activity;

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // All columns come from CONTACT_PROJECTION with no selection or sort, so the cursor's
        // order is the provider's default.
        return new CursorLoader(activity, uri, ContactListCombinedActivity.CONTACT_PROJECTION,
                null, null, null);
    }

    private void deliverCursor(Loader loader, Cursor cursor) {
        // call the adapter to deliver the cursor to the listview
        activity.pagerAdapter.loadCursor(loader.getId(), cursor);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        deliverCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Type 0 queries CONTENT_URI and type 1 queries SECONDARY_CONTENT_URI. Any other type falls
     * back to CONTENT_URI.
     */
    public ContactLoaderCallbacks(ContactListCombinedActivity activity, int type) {
        this.activity = activity;
        uri = ContactsProvider.CONTENT_URI;
        if (type == 0) {
            uri = ContactsProvider.CONTENT_URI;
        } else if (type == 1) {
            uri = ContactListCombinedActivity.SECONDARY_CONTENT_URI;
        }
    }

}
