package net.renrira.secmail.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;

/**
 * Applies for the mailbox's S/MIME certificate: after the user agrees, CertificateCheckTask asks
 * the certificate server, which sends the certificate's validation mail to the mailbox.
 */
public class AccountSetupApplyingCertificate extends AccountSetupActivity implements View.OnClickListener {
    private static final String TASK_TAG = "ApplyingTask";
    private static final String APPLYING_DIALOG_TAG = "ApplyingDialog";

    Account account;
    private Button nextButton;

    public static void actionApply(Context context, SetupData setupData) {
        Intent i = new Intent(context, AccountSetupApplyingCertificate.class);
        i.putExtra(EXTRA_SETUP_DATA, setupData);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secmail_account_setup_applying_certificate);
        setActionBarTitle(getString(R.string.title_activity_account_setup_applying_certificate));
        account = AccountManager.getInstance(this).getAccount(setupData.getAccountUuid());
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        CheckBox agree = (CheckBox) findViewById(R.id.agree_to_apply);
        nextButton.setEnabled(agree.isChecked());
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nextButton.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (getFragmentManager().findFragmentByTag(TASK_TAG) == null) {
            getFragmentManager().beginTransaction().add(new TaskFragment(), TASK_TAG).commit();
        }
    }

    /**
     * 0 the application started, 3 applied, 5 failed with the exception, 4 any other end.
     */
    void updateState(int state, Exception e) {
        if (state == 0) {
            new ApplyingDialog().show(getFragmentManager(), APPLYING_DIALOG_TAG);
            return;
        }
        DialogFragment applying = (DialogFragment) getFragmentManager().findFragmentByTag(APPLYING_DIALOG_TAG);
        if (applying != null) {
            applying.dismissAllowingStateLoss();
        }
        removeTask();
        if (state == 3) {
            new ApplyingOkDialog().show(getFragmentManager(), "ApplyingOkDialog");
        } else {
            ErrorDialog.newInstance(e == null || e.getMessage() == null
                    ? getString(R.string.account_setup_failed_dlg_title) : e.getMessage())
                    .show(getFragmentManager(), "ErrorDialog");
        }
    }

    void cancelApplying() {
        TaskFragment task = (TaskFragment) getFragmentManager().findFragmentByTag(TASK_TAG);
        if (task != null && task.task != null) {
            task.task.cancel(true);
        }
        removeTask();
    }

    private void removeTask() {
        Fragment task = getFragmentManager().findFragmentByTag(TASK_TAG);
        if (task != null) {
            getFragmentManager().beginTransaction().remove(task).commitAllowingStateLoss();
        }
    }

    /**
     * The application is sent: the account keeps waiting for the validation mail.
     */
    void finishSetup() {
        account.save(AccountManager.getInstance(this));
        new SaveDefaultAccountTask(this).execute(account.getUuid());
        finish();
    }

    /**
     * Runs CertificateCheckTask for the activity and outlives its recreation.
     */
    public static class TaskFragment extends Fragment {
        AccountSetupApplyingCertificate activity;
        CertificateCheckTask task;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onAttach(android.app.Activity activity) {
            super.onAttach(activity);
            this.activity = (AccountSetupApplyingCertificate) activity;
            if (task == null) {
                task = new CertificateCheckTask(this, this.activity.account);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public static class ApplyingDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(getString(R.string.account_setup_applying_certificate_start));
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel_action),
                    new ApplyingDialogClickListener(this));
            return dialog;
        }
    }

    public static class ErrorDialog extends DialogFragment {
        private static final String ARG_MESSAGE = "message";

        static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle(1);
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.account_setup_failed_dlg_title)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.okay_action, new ApplyingErrorDialogClickListener(this))
                    .create();
        }
    }

    public static class ApplyingOkDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.account_setup_applied_certificate_title)
                    .setMessage(R.string.account_setup_applied_certificate_message)
                    .setPositiveButton(R.string.okay_action, new ApplyingOkDialogClickListener(this,
                            (AccountSetupApplyingCertificate) getActivity()))
                    .create();
        }
    }
}
