/*
 * Dialog that asks for a password twice and, when both entries are non-empty and equal, hands the
 * account id, email, password and validation code to the hosting activity through
 * OperationCallback. Email and code travel in the fragment arguments so they survive recreation;
 * onCreate copies them into fields before onCreateDialog builds the view. An empty or mismatched
 * pair shows a long toast and leaves the dialog open.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.renrira.secmail.R;
import net.renrira.secmail.view.ToastHelper;

public class CertificateWosignPasswordDialog extends DialogFragment implements View.OnClickListener {
    private static final String KEY_ID = "CertificatePasswordDialog.Id";
    private static final String KEY_EMAIL = "CertificatePasswordDialog.Email";
    private static final String KEY_VALIDATE_CODE = "CertificatePasswordDialog.ValidateCode";
    EditText passwordEdit;
    EditText rePasswordEdit;
    Button finishButton;
	int accountId;
	String email;
	String validateCode;
	public static CertificateWosignPasswordDialog newInstance(String email, String validateCode) {
        CertificateWosignPasswordDialog fragment = new CertificateWosignPasswordDialog();
        // 2 is only an initial capacity; the bundle still grows to hold all three entries.
        Bundle bundle = new Bundle(2);
        // The id is not a parameter: every instance carries 4.
        bundle.putInt(KEY_ID, 4);
        bundle.putString(KEY_EMAIL, email);
        bundle.putString(KEY_VALIDATE_CODE, validateCode);
        fragment.setArguments(bundle);
        return fragment;
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fetch_wosign_certificat, null, false);
    	passwordEdit = (EditText) view.findViewById(R.id.password);
    	rePasswordEdit = (EditText) view.findViewById(R.id.re_password);
    	finishButton = (Button) view.findViewById(R.id.finish);
    	finishButton.setOnClickListener(this);
		Dialog dialog = new AlertDialog.Builder(getActivity())
		.setView(view)
		.create();
		// An outside tap closes it without calling the activity.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
    }

    private boolean passwordsMatch() {
        // Exact comparison with no trimming. Example: "abc" and "abc" pass, two empty entries fail
        // the length check, "abc" and "abd" fail equals.
        return (passwordEdit.getText() != null &&
                passwordEdit.getText().length() != 0 &&
                rePasswordEdit.getText() != null &&
                rePasswordEdit.getText().length() != 0 &&
                passwordEdit.getText().toString().equals(rePasswordEdit.getText().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when built through newInstance; otherwise args is null and this
        // throws.
        Bundle args = getArguments();
        accountId = args.getInt(KEY_ID);
        email = args.getString(KEY_EMAIL);
        validateCode = args.getString(KEY_VALIDATE_CODE);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish: {

                if (passwordsMatch()) {
                	((OperationCallback) getActivity()).onOperationResult(accountId, email, passwordEdit.getText().toString(), validateCode);
                    // Dismissed only after the callback returns, so a throwing callback leaves the
                    // dialog up.
                    getDialog().dismiss();
                } else {
                	ToastHelper.getInstance(getActivity()).showLong("密码不能为空且两次密码必须相同");
                }
            }
            break;
        }
    }
    
    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
