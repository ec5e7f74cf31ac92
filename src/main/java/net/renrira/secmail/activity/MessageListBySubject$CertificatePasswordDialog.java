/*
 * Asks for a certificate password, typed twice, and hands the email and validate code from its
 * arguments, together with that password, to the hosting MessageListBySubject so it can start the
 * certificate fetch. The email and validate code travel in the fragment arguments, so they survive
 * recreation. onCreate reads them back before onCreateView builds the form, and the finish button
 * is handled by this fragment's onClick.
 */
package net.renrira.secmail.activity;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import net.renrira.secmail.R;
import net.renrira.secmail.view.ToastHelper;

public class MessageListBySubject$CertificatePasswordDialog extends DialogFragment implements View.OnClickListener {
	public static final String TAG = "CertificatePasswordDialog";

	/**
	 * Both argument keys start with TAG, and newInstance and onCreate must use the same keys.
	 */
	private final static String EMAIL_KEY = TAG + ".Email";
	private final static String VALIDATE_CODE_KEY = TAG + ".ValidateCode";

	String email;
	String validateCode;
	EditText passwordField;
	EditText rePasswordField;
	Button finishButton;

	public MessageListBySubject$CertificatePasswordDialog() {
    }

     /**
      * Stores the two values as arguments rather than fields, so a fragment the framework rebuilds
      * still finds them in onCreate.
      */
     private static MessageListBySubject$CertificatePasswordDialog newInstance(String email, String validateCode) {
    	 MessageListBySubject$CertificatePasswordDialog dialog = new MessageListBySubject$CertificatePasswordDialog();

        Bundle b = new Bundle(2);
        b.putString(EMAIL_KEY, email);
        b.putString(VALIDATE_CODE_KEY, validateCode);
        
        dialog.setArguments(b);
        
        return dialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requires arguments set through newInstance; a dialog made with the bare constructor has
        // a null bundle here and the next line throws.
        Bundle b = getArguments();
        email = b.getString(EMAIL_KEY);
        validateCode = b.getString(VALIDATE_CODE_KEY);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(R.string.set_certificate_password);
        View v = inflater.inflate(R.layout.secmail_fetch_certificate_dialog, container, false); 

        passwordField = (EditText) v.findViewById(R.id.password);
        rePasswordField = (EditText) v.findViewById(R.id.re_password);
        finishButton  = (Button) v.findViewById(R.id.finish);
        // Clicks come back to this fragment, which dispatches on the view id in onClick.
        finishButton.setOnClickListener(this);
        
		return v;
	}

	@Override
    public void onDestroyView() {
        // keep a retained dialog from being dismissed when its view is destroyed
		if ((getDialog() != null) && getRetainInstance())
	        getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
	
    /**
     * True only when both fields hold text, neither is empty, and the two strings are equal; for
     * example "abc" and "abc" pass, while "abc" and "" fail on the length check before any
     * compare.
     */
    private boolean passwordsMatch() {
		return (passwordField.getText() != null &&
				passwordField.getText().length() != 0 &&
				rePasswordField.getText() != null &&
				rePasswordField.getText().length() != 0 &&
				passwordField.getText().toString().equals(rePasswordField.getText().toString()));        	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			// On a match the activity starts or reuses its fetch task fragment first, and the
			// dialog closes only after that; otherwise the dialog stays open and a long toast with
			// a fixed text is shown.
			if(passwordsMatch()) {
				((MessageListBySubject)getActivity()).startFetchTask(email, passwordField.getText().toString(), validateCode);
				getDialog().dismiss();
			} else {
				ToastHelper.getInstance(getActivity()).showLong("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\u4e14\u4e24\u6b21\u5bc6\u7801\u5fc5\u987b\u76f8\u540c");
			}
			break;
		}
	}


}
