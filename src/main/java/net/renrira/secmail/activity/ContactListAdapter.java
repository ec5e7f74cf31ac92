package net.renrira.secmail.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.ContactsManager;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.view.ContactImageView;

/**
 * Adapter for displays a list {@link net.renrira.secmail.helper.ContactsManager.Contact}s.
 */
final class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Holds ContactsManager.Contact items; replaced wholesale by setContacts, never copied.
     */
    private List contacts = new ArrayList();
    private LayoutInflater inflater;
    final ContactListActivity activity;

    public ContactListAdapter(ContactListActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    /********************************
     * Extends BaseAdapter
     ********************************/
    private View newView(ViewGroup parent) {
        View v = inflater.inflate(R.layout.contact_list_item, parent, false);
        final ContactViewHolder holder = new ContactViewHolder(activity);
        holder.nameView = (TextView) v.findViewById(R.id.contact_name);
        holder.emailView = (TextView) v.findViewById(R.id.contact_email);
        holder.phoneView = (TextView) v.findViewById(R.id.catalog);
        holder.photoView = (net.renrira.secmail.view.ContactImageView) v.findViewById(R.id.contact_image);
        holder.photoView.setOnContactDrawListener(holder);
        holder.rowLayout = (RelativeLayout) v.findViewById(R.id.contact_container);
        holder.checkBox= (CheckBox)v.findViewById(R.id.contact_checked);
        v.setTag(holder);
        return v;
    }

    /**
     * Binds one row exactly as getView does; getView does not call it.
     */
    private void bindView(View view, int position) {
        final ContactViewHolder holder = (ContactViewHolder) view.getTag();
        final ContactsManager.Contact contact = (ContactsManager.Contact) contacts.get(position);
        holder.nameView.setText(contact.name);
        holder.emailView.setText(contact.email);
        final Address address = new Address(contact.email, contact.name, true);
        activity.contactPhotoLoader.load(address, holder);
        // Section is the first character of the catalog, so only the earliest contact with that
        // character shows the header.
        final int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.phoneView.setVisibility(View.VISIBLE);
        } else {
            holder.phoneView.setVisibility(View.GONE);
        }
        holder.phoneView.setText(contact.getSection());

        // Checkbox state is set on every bind because recycled rows keep the previous row's state.
        if (activity.selectedContacts.contains(contact)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    /**
     * 设置联系人数据
     *
     * @param listContact 列表联系人
     */
    public void setContacts(List listContact) {
        // The caller's list is kept by reference, so later changes to it show up only after
        // another notifyDataSetChanged.
        contacts = listContact;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setContacts.
        return position;
    }

    /*******************************
     * implemented SectionIndexer
     *******************************/
    @Override
    public int getPositionForSection(int section) {
        // Linear scan on every call, so each row bind costs O(n). Returns -1 when no catalog
        // starts with the section.
        String nameCatalog;
        for (int i = 0; i < getCount(); i++) {
            // The catalog is upper-cased here as in getSectionForPosition, so a lower-case
            // catalog matches its own section.
            nameCatalog = ((ContactsManager.Contact) contacts.get(i)).getSection().toUpperCase(Locale.US);
            // An empty catalog throws StringIndexOutOfBoundsException.
            char firstChar = nameCatalog.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the upper-cased catalog's first character, for example 'A' gives 65.
        return ((ContactsManager.Contact) contacts.get(position)).getSection().toUpperCase(Locale.US).charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // Inflates only when there is no recycled view; recycled views already carry their holder
        // as a tag.
        if (convertView == null) {
            v = newView(parent);
        } else {
            v = convertView;
        }

        final ContactViewHolder holder = (ContactViewHolder) v.getTag();
        final ContactsManager.Contact contact = (ContactsManager.Contact) contacts.get(position);

        holder.nameView.setText(contact.name);
        holder.emailView.setText(contact.email);

        final Address address = new Address(contact.email, contact.name, true);
        activity.contactPhotoLoader.load(address, holder);

        // only the first contact of a catalog shows the catalog header
        final int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.phoneView.setVisibility(View.VISIBLE);
        } else {
            holder.phoneView.setVisibility(View.GONE);
        }
        holder.phoneView.setText(contact.getSection());

        if (activity.selectedContacts.contains(contact)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return v;
    }
}
