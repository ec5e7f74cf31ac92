/*
 * Shows account items as rows of the main security screen, each with a device description and a
 * phone number. The items field stays null until setItems is called, and getCount reads its size
 * directly, so setItems must come before the adapter is attached. getView reuses row views by
 * storing a holder in each view's tag.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.renrira.secmail.R;
import net.renrira.secmail.api.model.AccountItem;

final class AccountListAdapter
extends BaseAdapter {
    final MailSecurityMainActivity activity;
    /**
     * Holder of the row most recently bound; getView replaces it on every call.
     */
    private AccountViewHolder holder;
    /**
     * Raw list of AccountItem entries; setItems stores the given list itself.
     */
    private List items;

    AccountListAdapter(MailSecurityMainActivity mailSecurityMainActivity) {
        this.activity = mailSecurityMainActivity;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // A row's position doubles as its id.
        return position;
    }

    private List getItems() {
        return this.items;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // A null view means there is no recycled row. The row is inflated, both text views are
        // looked up once, and the holder is stored in the tag so recycled rows skip findViewById.
        if (view == null) {
            this.holder = new AccountViewHolder(this);
            view = View.inflate(this.activity, R.layout.mail_security_main_item, null);
            this.holder.deviceInfoView = (TextView)view.findViewById(R.id.tv_device_info);
            this.holder.phoneView = (TextView)view.findViewById(R.id.tv_phone_number);
            view.setTag(this.holder);
        } else {
            this.holder = (AccountViewHolder)view.getTag();
        }
        // A position past the end of the current list binds nothing and leaves the recycled text
        // as it was.
        if (this.items != null && position < this.items.size()) {
            this.holder.deviceInfoView.setText(((AccountItem)this.items.get(position)).deviceInfo);
            this.holder.phoneView.setText(((AccountItem)this.items.get(position)).phoneNumber);
        }
        return view;
    }

    public final void setItems(List list) {
        this.items = list;
    }
}
