/*
 * Keeps the view's token object collection in step with the TokenSpans attached to its text: each
 * added span's token is added and each removed span's token is removed, followed by the token
 * listener's callback if one is set.
 */
package net.renrira.secmail.view;

import android.text.SpanWatcher;
import android.text.Spannable;

class TokenSpanWatcher implements SpanWatcher {

    final TokenCompleteTextView tokenView;

    private TokenSpanWatcher(TokenCompleteTextView tokencompletetextview) {
        tokenView = tokencompletetextview;
    }

    TokenSpanWatcher(TokenCompleteTextView tokencompletetextview, byte b) {
        this(tokencompletetextview);
    }

    @Override
    public void onSpanAdded(Spannable spannable, Object obj, int i, int j) {
        // Nothing is recorded while ignoreSpanChanges is set, and spans of other types are
        // skipped, so changes made under that flag leave tokenObjects and the listener untouched.
        if ((obj instanceof TokenSpan) && !tokenView.ignoreSpanChanges) {
            TokenSpan tokenspan = (TokenSpan) obj;
            tokenView.tokenObjects.add(tokenspan.getToken());
            if (tokenView.tokenListener != null) {
                tokenView.tokenListener.onTokenAdded();
            }
        }
    }

    @Override
    public void onSpanChanged(Spannable spannable, Object obj, int i, int j, int k, int l) {
    }

    @Override
    public void onSpanRemoved(Spannable spannable, Object obj, int i, int j) {
        if ((obj instanceof TokenSpan) && !tokenView.ignoreSpanChanges) {
            TokenSpan tokenspan = (TokenSpan) obj;
            tokenView.tokenObjects.remove(tokenspan.getToken());
            if (tokenView.tokenListener != null) {
                tokenView.tokenListener.onTokenRemoved();
            }
        }
    }
}
