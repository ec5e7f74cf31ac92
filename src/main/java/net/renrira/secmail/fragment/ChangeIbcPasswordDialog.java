/*
 * Dialog for changing the IBC password of one user id. It uses the default DialogFragment dialog
 * with a custom content view, shows the user id read from the arguments in onCreate, and validates
 * the three entries when confirm is tapped. Only when every check passes does it dismiss itself
 * and pass the user id, old password and new password to the activity's PhoneBindCallback.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.view.ToastHelper;

public class ChangeIbcPasswordDialog extends DialogFragment implements View.OnClickListener {
    private static final String KEY_USER_ID = "userId";
    /**
     * Inclusive bounds that apply to the two trimmed new entries; the old password only has to be
     * non-empty.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 14;
    private TextView userIdText;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText repeatPasswordEdit;
    private Button cancelButton, finishButton;
    private String userId;
    
    public static ChangeIbcPasswordDialog newInstance(String userId) {
    	ChangeIbcPasswordDialog fragment = new ChangeIbcPasswordDialog();
    	Bundle bundle = new Bundle();
    	bundle.putString(KEY_USER_ID, userId);
    	fragment.setArguments(bundle);
    	return fragment;
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_ibc_password_dialog, container, false);
		// Relies on getDialog being non-null, which holds when the fragment is shown as a dialog;
		// outside taps do not cancel it.
		getDialog().setTitle(R.string.ibc_change_password);
		getDialog().setCanceledOnTouchOutside(false);
		userIdText = (TextView) view.findViewById(R.id.ibc_userId);
		oldPasswordEdit = (EditText) view.findViewById(R.id.ibc_old_password);
		newPasswordEdit = (EditText) view.findViewById(R.id.ibc_new_password);
		repeatPasswordEdit = (EditText) view.findViewById(R.id.ibc_new_password_repeat);
		cancelButton = (Button) view.findViewById(R.id.cancle);
		finishButton = (Button) view.findViewById(R.id.finish);
		// userId is already set, because onCreate runs before onCreateView.
		userIdText.setText(userId);
		cancelButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		return view;
	}

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        userId = args.getString(KEY_USER_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancle:
        	dismiss();
        	break;
        case R.id.finish:
            Activity activity = getActivity();
            // A click arriving after detach is ignored.
            if(activity != null){
                // Trimmed, so leading or trailing spaces neither count toward the length nor reach
                // the callback.
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                String newPassword2 = repeatPasswordEdit.getText().toString().trim();

                // Checked first, so a blank field gets the empty-password message, not the length
                // one.
                if (StringUtils.isEmpty(oldPassword)
                        || StringUtils.isEmpty(newPassword)
                        || StringUtils.isEmpty(newPassword2)) {
                    ToastHelper.getInstance(activity).showShortResource(R.string.password_empty_error);
                    return;
                }

                // Example: "12345" (5 chars) and any 15-char entry are rejected; 6 to 14 chars
                // pass.
                int nPwdLen = newPassword.length();
                if(nPwdLen < MIN_PASSWORD_LENGTH || nPwdLen > MAX_PASSWORD_LENGTH){
                    ToastHelper.getInstance(activity).showShortResource(R.string.ibc_password_strict);
                    return;
                }

                // Checked on its own so a too-short or too-long repeat gets the length message
                // before the mismatch check runs.
                int nPwdLen2 = newPassword2.length();
                if(nPwdLen2 < MIN_PASSWORD_LENGTH || nPwdLen2 > MAX_PASSWORD_LENGTH){
                    ToastHelper.getInstance(activity).showShortResource(R.string.ibc_password_strict);
                    return;
                }


                // Exact, case-sensitive comparison of the trimmed strings.
                if(!newPassword.equals(newPassword2)){
                    ToastHelper.getInstance(activity).showShortResource(R.string.ibc_password_repeat_error);
                    return;
                }

                // Dismisses before calling the activity, which must implement PhoneBindCallback or
                // the cast throws; newPassword2 equals newPassword here.
                dismiss();

                ((PhoneBindCallback) activity).onChangePassword(userId, oldPassword, newPassword2);
            }
        	break;
        }
    }
}
