package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.renrira.secmail.R;

/**
 * Asks for the sender's nickname. The callback checks the input and closes the dialog; skipping
 * closes it through the callback too.
 */
public class NicknameFragmentDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "NicknameFragmentDialog";

    private NicknameDialogCallback callback;
    private EditText nicknameInput;
    private TextView tipText;

    public NicknameFragmentDialog() {
    }

    public static NicknameFragmentDialog newInstance(NicknameDialogCallback callback) {
        NicknameFragmentDialog fragment = new NicknameFragmentDialog();
        fragment.callback = callback;
        return fragment;
    }

    /**
     * A dialog that the system brings back after its screen was recreated has no callback: it
     * closes, and the next send asks again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.nickname_dialog, null);

        nicknameInput = (EditText) view.findViewById(R.id.et_nickname);
        tipText = (TextView) view.findViewById(R.id.tv_tips);
        view.findViewById(R.id.finish).setOnClickListener(this);
        view.findViewById(R.id.cancle).setOnClickListener(this);

        Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                callback.onNicknameSubmit(nicknameInput, tipText, this);
                break;
            case R.id.cancle:
                callback.onNicknameDismiss(this);
                break;
            default:
                break;
        }
    }
}
