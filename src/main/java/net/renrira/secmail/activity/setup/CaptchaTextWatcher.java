/*
 * After each edit, shows the captcha screen's clear button while the captcha field holds text and
 * hides it when the field is empty.
 */
package net.renrira.secmail.activity.setup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 主线程
 */
final class CaptchaTextWatcher implements TextWatcher {
	
	final MailSecurityRegisterDownSmsCaptchaActivity activity;
    
	CaptchaTextWatcher(MailSecurityRegisterDownSmsCaptchaActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field itself rather than s. GONE, unlike INVISIBLE, also removes the button's
        // space from the layout.
        if (this.activity.captchaEdit.getText().toString().length() > 0)
            this.activity.clearButton.setVisibility(View.VISIBLE);
        else
        	this.activity.clearButton.setVisibility(View.GONE);
    }
}
