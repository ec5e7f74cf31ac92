/*
 * Token-entry field for recipients, built on TokenCompleteTextView. Suggestions and typed text
 * become Address objects, and each token is shown as an inflated contact_token view. Cursor
 * suggestions are read through the shared ContactsHelper, and typed text is split by
 * defaultObject. A token's background shows whether its address matches the email pattern.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.ContactsHelper;
import net.renrira.secmail.helper.EmailPatterns;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.store.Address;

public class ContactsCompletionView extends TokenCompleteTextView {

    private ContactsHelper contactHelper;

    public ContactsCompletionView(Context context) {
        super(context);
        initHelper(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context);
    }

    private Address contactFromCursor(Cursor cursor) {
        String email = contactHelper.getEmail(cursor);
        String name = contactHelper.getName(cursor);
        return new Address(email, name, false);
    }

    private void initHelper(Context context) {
        contactHelper = ContactsHelper.getInstance(context.getApplicationContext());
    }

    @Override
    protected final View getViewForObject(Object o) {
        Address item = ((Address)o);
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)l.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
        TextView nameView = (TextView)view.findViewById(R.id.contact_name);
        // The display name is preferred; an empty one falls back to the bare address.
        if (StringUtils.isEmpty(item.getPersonal())) {
            nameView.setText(item.getAddress());
        } else {

            nameView.setText(item.getPersonal());
        }
        // An invalid address still becomes a token, just with the invalid background.
        Matcher m = EmailPatterns.EMAIL_ADDRESS.matcher(item.getAddress());
        if (m.matches())
            nameView.setBackgroundResource(R.drawable.mail_address_item_bg);
        else
            nameView.setBackgroundResource(R.drawable.mail_address_invalid_item_bg);
        return view;
    }

    @Override
    protected final Object defaultObject(String s) {
        int index = s.indexOf('@');
        String name = null;
        String email = null;

        if (index == -1) {
            name = s.replace(" ", "");
            email = name;
        } else {
            email = s;
            name = email.substring(0, index);
        }

        return new Address(email, name, false);
    }

    /**
     * Cursor rows from the contacts query become Addresses; other suggestion objects pass through
     * unchanged.
     */
    @Override
    protected final Object objectForSuggestion(Object o) {
        if (o instanceof Cursor)
            return contactFromCursor((Cursor) o);
        else
            return o;
    }
}
