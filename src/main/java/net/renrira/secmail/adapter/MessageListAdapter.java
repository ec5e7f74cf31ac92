/*
 * Turns a message cursor into SingleMessageView rows, keeps one selected uid, and caches
 * MailMessage objects by uid through weak references. newView inflates the item layout into a new
 * SingleMessageView. bindView then passes the row the cursor, this adapter as listener and cache,
 * the avatar loader, and whether the row is selected. Rows call back onMessageView and
 * onStatusUpdate to move or clear the selection. Unless restoreSelection runs first, the row bound
 * at position 0 becomes selected.
 */
package net.renrira.secmail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.renrira.secmail.Account;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.MessageListBySubject;
import net.renrira.secmail.avatar.ContactAvatarLoader;
import net.renrira.secmail.fragment.ViewEmailAddressDialogFragment;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.message.cache.MessageCache;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.view.OnAttachmentSelectedListener;
import net.renrira.secmail.view.OnMessageEventListener;
import net.renrira.secmail.view.SingleMessageView;

public final class MessageListAdapter extends CursorAdapter implements OnMessageEventListener,
        OnAttachmentSelectedListener, MessageCache {
    private Account account;
    private Context context;
    private String folderName;
    private LayoutInflater inflater;
    private ContactAvatarLoader messageHelper;
    private MessageListBySubject listActivity;
    /**
     * Maps a message uid to a WeakReference holding its MailMessage; an entry can outlive its
     * message, so lookups may yield null.
     */
    private HashMap messageRefs;
    private Set selectedUids;
    private SingleMessageView selectedView = null;
    /**
     * Uid of the highlighted row, compared ignoring case; null means nothing is selected.
     */
    private String selectedUid = null;
    private boolean autoSelectFirst = true;

    public MessageListAdapter(Context context2, MessageListBySubject activity,
            Cursor cursor, Account mAccount, String srcFolder) {
        // Flags 0 turn off auto-requery and the content observer, so the adapter does not refresh
        // by itself when the underlying data changes.
        super(context2, cursor,0);
        this.listActivity = activity;
        this.folderName = srcFolder;
        this.account = mAccount;
        this.context = context2;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messageHelper = new ContactAvatarLoader(this.context);
        this.selectedUids = new HashSet();
        this.messageRefs = new HashMap();
    }

    public SingleMessageView getSelectedView() {
        return this.selectedView;
    }

    @Override
    public void onStatusUpdate(String messageUid) {
        this.selectedUids.remove(messageUid);
        if (this.selectedUid != null && this.selectedUid.equalsIgnoreCase(messageUid)) {
            this.selectedUid = null;
            this.selectedView = null;
        }
    }

    @Override
    public void onMessageView(String messageUid, SingleMessageView smv) {
        this.selectedUids.add(messageUid);
        // The previous row is unhighlighted only when a different uid is chosen; re-selecting the
        // same uid leaves its highlight alone.
        if (this.selectedUid != null && !this.selectedUid.equalsIgnoreCase(messageUid)) {
            if (this.selectedView != null) {
                this.selectedView.setHighlighted(false);
            }
        }
        this.selectedUid = messageUid;
        this.selectedView = smv;
        this.listActivity.updateStarIcon(this.selectedView);
    }

    public void setMessageRefs(HashMap messageRefs2) {
        // A null map is ignored. Otherwise the given map itself becomes the cache, so its entries
        // are shared with whoever else holds it.
        if (messageRefs2 != null) {
            this.messageRefs = messageRefs2;
        }
    }

    public void restoreSelection(List messageUids) {
        Logger.d("TAGD", "uids :" + messageUids);
        if (messageUids != null) {
            // Only the first uid is kept, matching the one-element list from getSelectedUidList.
            this.selectedUid = (String) messageUids.get(0);
        }
        // Auto-selection is turned off even for a null list, so bindView will not pick row 0
        // afterwards.
        this.autoSelectFirst = false;
    }

    @Override
    public void onAttachmentSelected(Address contact) {
        android.app.DialogFragment demo = ViewEmailAddressDialogFragment.newInstance(this.context,
                this.account, contact);
        demo.show(listActivity.getFragmentManager(), "ViewEmailAddressDialogFragment");
    }

    @Override
    public void add(MailMessage message) {
        if (message != null) {
            // Any existing entry for the uid is dropped before the new weak reference is stored;
            // null messages are ignored.
            uncacheMessage(message);
            WeakReference weakRef = new WeakReference(message);
            this.messageRefs.put(message.getUid(), weakRef);
        }
    }

    public MailMessage getCachedMessage(String messageId) {
        MailMessage message = null;
        if (this.messageRefs.containsKey(messageId)) {
            WeakReference weakRef = (WeakReference) this.messageRefs.get(messageId);
            // Returns null when the uid is unknown or its message has already been garbage
            // collected.
            message = (MailMessage) weakRef.get();
        }
        return message;
    }

    public void clearCache() {
        this.messageRefs.clear();
    }

    public void uncacheMessage(MailMessage message) {
        if (this.messageRefs.containsKey(message.getUid())) {
            this.messageRefs.remove(message.getUid());
        }
    }

    @Override
    public void bindView(View view, Context mContext, Cursor cursor) {
        SingleMessageView messageView = (SingleMessageView) view;
        String uniqueId = cursor.getString(1);
        // Column 1 of the cursor holds the uid. The first bind at position 0 claims the selection
        // when nothing was restored.
        if (this.autoSelectFirst && cursor.getPosition() == 0) {
            this.selectedUid = uniqueId;
            this.autoSelectFirst = false;
        }
        // The boolean passed to showMessage tells the row whether it is the selected one, matched
        // ignoring case.
        if (this.selectedUid == null || !this.selectedUid.equalsIgnoreCase(uniqueId)) {
            messageView.showMessage(cursor, cursor.getPosition(), this, this.messageHelper, false, folderName);
        } else {
        	messageView.showMessage(cursor, cursor.getPosition(), this, this.messageHelper, true, folderName);
        }
    }

    public HashMap getMessageRefs() {
        return this.messageRefs;
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		SingleMessageView messageView = new SingleMessageView(this.context, this, listActivity);
		// The layout is attached into the SingleMessageView itself, so findViews can look up its
		// children.
		inflater.inflate(R.layout.secmail_message_list_item, messageView, true);
		messageView.findViews();
		return messageView;
	}
	
    public ArrayList getSelectedUidList() {
        // Returns null when nothing is selected; otherwise a one-element list in the form
        // restoreSelection accepts.
        if (this.selectedUid == null) {
            return null;
        }
        ArrayList listUids = new ArrayList();
        listUids.add(this.selectedUid);
        return listUids;
    }
}
