/*
 * Clickable link text for IbcLoginServerDialogFragment. A click closes the dialog and tells the
 * host activity the login was cancelled. The link is drawn in link colour without an underline.
 */
package net.renrira.secmail.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class IbcLoginServerLinkSpan extends ClickableSpan {

    final IbcLoginServerDialogFragment fragment;
    
    IbcLoginServerLinkSpan(IbcLoginServerDialogFragment fragment) {
        this.fragment = fragment;
    }

    IbcLoginServerLinkSpan(IbcLoginServerDialogFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    public final void onClick(View widget) {
        // The host activity must implement IbcLoginCallback or this cast throws. With no activity
        // attached, nothing happens.
        IbcLoginCallback callback = (IbcLoginCallback) fragment.getActivity();
        if (callback != null) {
            fragment.dismiss();//先关闭弹出框
            String userName = fragment.userId;
            callback.onCancelled();
		}
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
