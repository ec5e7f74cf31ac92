/*
 * Email input that suggests provider domains as the user types. Filtering runs only on the text
 * from '@' onward. Choosing a suggestion keeps what was typed before '@' and appends the
 * suggestion text.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.renrira.secmail.activity.setup.ProviderLookup;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private String[] addresses;

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        addresses = ProviderLookup.getProviderDomains(context);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, context, addresses);
        this.setAdapter(adapter);
        // A threshold of 1 starts suggestions after a single character.
        this.setThreshold(1);
        this.setOnFocusChangeListener(new AutoCompleteFocusListener(this));
    }

    /**
     * A null or empty array leaves the current domain list in place.
     */
    private void setAddresses(String[] addresses) {
        if (addresses != null && addresses.length > 0)
            this.addresses = addresses;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        int index = filterText.indexOf("@");
        if (index == -1) {
            Pattern p = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}");
            Matcher m = p.matcher(filterText);
            if (m.matches())
                super.performFiltering("@", keyCode);
            else
                this.dismissDropDown();
        } else {
            super.performFiltering(filterText.substring(index), keyCode);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        String filterText = this.getText().toString();
        int index = filterText.indexOf("@");
        String str = index != -1 ? filterText.substring(0, index) : filterText;
        super.replaceText(str + text);
    }
}
