package net.renrira.secmail.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.CertVerifyException;
import net.renrira.secmail.store.MailSession;
import net.renrira.secmail.store.SmtpTransport;

/**
 * Headless fragment that checks the servers of the account being set up (AccountCheckTask) and
 * tells the host activity, an IntPairListener, how it ended: onValuesChanged(0, flags) passed,
 * (1, stage) check again after a certificate was accepted, (2, stage) the server failed; bit 0 of
 * the stage is set when the outgoing server was being checked.
 */
public class AccountCheckSettingsFragment extends Fragment {
    public static final String TAG = "AccountCheckStgFrag";
    private static final String ARG_DIRECTIONS = "directions";
    private static final String CHECKING_DIALOG_TAG = "CheckingDialog";
    private static final String ERROR_DIALOG_TAG = "ErrorDialog";
    private static final String ACCEPT_KEY_DIALOG_TAG = "AcceptKeyDialog";

    boolean singleCheck;
    ServerType serverType;
    int checkedFlags;

    private AccountCheckTask checkTask;
    private Account account;

    /**
     * directions: bit 0 the incoming server, bit 1 the outgoing one.
     */
    public static AccountCheckSettingsFragment newInstance(int directions) {
        AccountCheckSettingsFragment f = new AccountCheckSettingsFragment();
        Bundle args = new Bundle(1);
        args.putInt(ARG_DIRECTIONS, directions);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (checkTask == null) {
            String uuid = ((SetupDataHolder) getActivity()).getSetupData().getAccountUuid();
            account = AccountManager.getInstance(getActivity()).getAccount(uuid);
            checkTask = new AccountCheckTask(this, getArguments().getInt(ARG_DIRECTIONS), account);
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkTask != null) {
            checkTask.cancel(true);
        }
    }

    /**
     * The check's progress and end: 2 and 3 the incoming and outgoing step started, 4 passed, 11
     * authentication, 12 untrusted certificate, 13 other server error, 14 network, 6 anything else.
     */
    void reportProgress(int code, Throwable error) {
        if (getActivity() == null || isRemoving()) {
            return;
        }
        switch (code) {
            case 2:
                showCheckingDialog(R.string.account_setup_check_settings_check_incoming_msg);
                break;
            case 3:
                showCheckingDialog(R.string.account_setup_check_settings_check_outgoing_msg);
                break;
            case 4:
                dismissDialog(CHECKING_DIALOG_TAG);
                reportToHost(0, checkedFlags);
                break;
            case 12:
                dismissDialog(CHECKING_DIALOG_TAG);
                AcceptKeyDialog.newInstance(this, (CertVerifyException) error)
                        .show(getFragmentManager(), ACCEPT_KEY_DIALOG_TAG);
                break;
            default:
                dismissDialog(CHECKING_DIALOG_TAG);
                ErrorDialog.newInstance(this, code, errorMessage(code, error))
                        .show(getFragmentManager(), ERROR_DIALOG_TAG);
                break;
        }
    }

    private String errorMessage(int code, Throwable error) {
        String detail = error == null || error.getMessage() == null ? "" : error.getMessage();
        switch (code) {
            case 11:
                return getString(R.string.account_setup_failed_dlg_auth_message_fmt, detail);
            case 14:
                return getString(R.string.account_setup_failed_dlg_server_network_error_short);
            default:
                return getString(R.string.account_setup_failed_dlg_server_message_fmt_short, detail);
        }
    }

    private void showCheckingDialog(int messageId) {
        FragmentManager fm = getFragmentManager();
        CheckingDialog dialog = (CheckingDialog) fm.findFragmentByTag(CHECKING_DIALOG_TAG);
        if (dialog == null) {
            dialog = CheckingDialog.newInstance(this, getString(messageId));
            dialog.show(fm, CHECKING_DIALOG_TAG);
        } else {
            dialog.setMessage(getString(messageId));
        }
    }

    private void dismissDialog(String tag) {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private int stage() {
        return serverType == ServerType.OUTGOING ? 1 : 0;
    }

    private void reportToHost(int type, int stage) {
        IntPairListener host = (IntPairListener) getActivity();
        if (host != null) {
            host.onValuesChanged(type, stage);
        }
    }

    /**
     * The user cancelled the running check: the form stays as it is.
     */
    void cancelCheck() {
        if (checkTask != null) {
            checkTask.cancel(true);
        }
        getFragmentManager().popBackStack();
    }

    /**
     * A server error (editSettings) lets the host try other server settings; a wrong password or
     * a missing network leaves the user on the form.
     */
    void onErrorDialogClosed(boolean editSettings) {
        if (editSettings) {
            reportToHost(2, stage());
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * An accepted certificate is trusted for that server from now on and the check runs again.
     */
    static void onAcceptKeyResult(AccountCheckSettingsFragment fragment, boolean accepted,
            CertVerifyException certificateError) {
        if (!accepted || certificateError == null) {
            fragment.getFragmentManager().popBackStack();
            return;
        }
        try {
            AccountInfo info = fragment.serverType == ServerType.OUTGOING
                    ? SmtpTransport.decodeUri(fragment.account.getTransportUri())
                    : AccountInfoLoader.parseStoreUri(fragment.account.getStoreUri());
            X509Certificate[] chain = certificateError.getCertChain();
            MailSession.acceptCertificate(info.host, info.port, chain[0]);
            fragment.reportToHost(1, fragment.stage());
        } catch (Exception e) {
            Logger.e("secmail", "Unable to accept the certificate", e);
            fragment.reportToHost(2, fragment.stage());
        }
    }

    /**
     * Progress of the check; its cancel button stops the check.
     */
    public static class CheckingDialog extends DialogFragment {
        private static final String ARG_MESSAGE = "message";

        static CheckingDialog newInstance(AccountCheckSettingsFragment target, String message) {
            CheckingDialog dialog = new CheckingDialog();
            Bundle args = new Bundle(1);
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            dialog.setTargetFragment(target, 0);
            return dialog;
        }

        void setMessage(String message) {
            getArguments().putString(ARG_MESSAGE, message);
            ProgressDialog dialog = (ProgressDialog) getDialog();
            if (dialog != null) {
                dialog.setMessage(message);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(getArguments().getString(ARG_MESSAGE));
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel_action),
                    new CheckingDialogClickListener(this));
            return dialog;
        }
    }

    /**
     * The check failed; types 12 and 13 (the server) lead to other settings.
     */
    public static class ErrorDialog extends DialogFragment {
        private static final String ARG_TYPE = "type";
        private static final String ARG_MESSAGE = "message";

        static ErrorDialog newInstance(AccountCheckSettingsFragment target, int type, String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle(2);
            args.putInt(ARG_TYPE, type);
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            dialog.setTargetFragment(target, 0);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            int type = getArguments().getInt(ARG_TYPE);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.account_setup_failed_dlg_title)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.okay_action, new ErrorDialogClickListener(this, type,
                            (AccountCheckSettingsFragment) getTargetFragment()))
                    .create();
        }
    }

    /**
     * The server's certificate is not trusted: the user may accept it.
     */
    public static class AcceptKeyDialog extends DialogFragment {
        CertVerifyException certificateError;

        static AcceptKeyDialog newInstance(AccountCheckSettingsFragment target, CertVerifyException error) {
            AcceptKeyDialog dialog = new AcceptKeyDialog();
            dialog.certificateError = error;
            dialog.setTargetFragment(target, 0);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            AccountCheckSettingsFragment target = (AccountCheckSettingsFragment) getTargetFragment();
            StringBuilder detail = new StringBuilder();
            // Each certificate of the chain: subject, host names, issuer and SHA-1 fingerprint.
            for (X509Certificate certificate : certificateError == null
                    ? new X509Certificate[0] : certificateError.getCertChain()) {
                detail.append('\n').append(getString(R.string.account_setup_certificate_subject))
                        .append(certificate.getSubjectX500Principal().getName());
                try {
                    Collection<List<?>> names = certificate.getSubjectAlternativeNames();
                    if (names != null) {
                        for (List<?> name : names) {
                            detail.append('\n').append(getString(R.string.account_setup_certificate_name))
                                    .append(name.get(1));
                        }
                    }
                    detail.append('\n').append(getString(R.string.account_setup_certificate_issuer))
                            .append(certificate.getIssuerX500Principal().getName())
                            .append("\nSHA-1: ");
                    for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())) {
                        detail.append(String.format("%02X ", b));
                    }
                } catch (Exception e) {
                    Logger.e("secmail", "Unable to read the certificate", e);
                }
                detail.append('\n');
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.account_setup_failed_dlg_invalid_certificate_title)
                    .setMessage(getString(R.string.account_setup_failed_dlg_certificate_message_fmt, detail))
                    .setPositiveButton(R.string.account_setup_failed_dlg_invalid_certificate_accept,
                            new AcceptKeyClickListener(this, target))
                    .setNegativeButton(R.string.account_setup_failed_dlg_invalid_certificate_reject,
                            new RejectKeyClickListener(this, target))
                    .create();
        }
    }
}
