/*
 * Input filter for the token view. A typed comma or semicolon triggers completion instead of
 * entering the text. For a 3-character prefix, an edit from 1 to 3 returns the existing characters
 * 1 to 3, so that range stays as it was. Returning null accepts the input unchanged.
 */
package net.renrira.secmail.view;

import android.text.InputFilter;
import android.text.Spanned;

final class TokenFilter implements InputFilter {

    final TokenCompleteTextView view;

    TokenFilter(TokenCompleteTextView tctView) {
        view = tctView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // a single comma or semicolon completes the current token
        if (source.length() == 1) {
            if ((source.charAt(0) == ',') || (source.charAt(0) == ';')) {
                view.performCompletion();
                // The empty result drops the separator, so it is never inserted.
                return "";
            }
        }

        // keep the prefix from being edited
        if ((dstart < view.prefix.length()) && (dend == view.prefix.length()))
            return view.prefix.substring(dstart, dend);
        else
            return null;
    }
}
