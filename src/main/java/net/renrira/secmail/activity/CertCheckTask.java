/*
 * Checks on a background thread that every recipient address has a certificate, then on the UI
 * thread either reports the missing ones or goes on with sending. doInBackground asks CertStore
 * which addresses have certificates. If any lack one, it writes a quoted list of them into the
 * compose screen's certErrorMessage and yields false. onPostExecute closes the "waitingForSmime"
 * progress dialog and shows the certificate error on false. Otherwise it sends at once, or marks
 * SEND as the pending action and waits when loads are still pending. Every result reaches the
 * screen through the task fragment's compose reference, which may be null.
 */
package net.renrira.secmail.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.renrira.secmail.R;
import net.renrira.secmail.crypto.CertStore;
import net.renrira.secmail.fragment.ProgressDialogFragment;

/**
 * 在子线程中检查收件人的证书是否存在
 */
final class CertCheckTask extends AsyncTask {
    final MessageCompose$TaskFragment fragment;
    private List addresses;
    private String certKey;
    /**
     * When false, no lookup is made and the check passes.
     */
    private boolean checkCerts;

    public CertCheckTask(MessageCompose$TaskFragment taskfragment, List list, String s, boolean flag) {
        fragment = taskfragment;
        addresses = list;
        certKey = s;
        checkCerts = flag;
    }

    private Boolean checkCertificates() {
        if (checkCerts) {
            List list = new ArrayList();
            // fetchCertificates maps each address to whether a certificate was found; the
            // addresses mapped to false are collected here.
            Iterator iterator = CertStore.fetchCertificates(addresses, certKey).entrySet().iterator();
            do {
                if (!iterator.hasNext())
                    break;
                Map.Entry entry = (java.util.Map.Entry) iterator.next();
                if (!((Boolean) entry.getValue()).booleanValue())
                    list.add(entry.getKey());
            } while (true);
            if (list.size() > 0) {
                StringBuilder stringbuilder = new StringBuilder();
                String s;
                // Each missing address is wrapped in curly quotes and followed by a full-width
                // comma, e.g. a and b give “a”，“b”， before the trim below.
                for (Iterator iterator1 = list.iterator(); iterator1.hasNext(); stringbuilder.append('\u201C').append(s).append('\u201D').append('\uFF0C'))
                    s = (String) iterator1.next();

                // Drops the final full-width comma; this runs only when the list holds at least
                // one address, so the builder is not empty here.
                stringbuilder.delete(-1 + stringbuilder.length(), stringbuilder.length());
                // The message is stored only while the compose screen is attached, but false is
                // returned either way so the send does not go ahead.
                if (fragment.compose != null)
                    fragment.compose.certErrorMessage = fragment.getString(R.string.message_compose_error_cert_notexist, new Object[]{stringbuilder});
                return Boolean.valueOf(false);
            }
        }
        // Reached when checking is turned off or every address has a certificate.
        return Boolean.valueOf(true);
    }

    private void handleResult(Boolean boolean1) {
        if (fragment.compose != null) {
            ProgressDialogFragment fragment1 = (ProgressDialogFragment) fragment.compose.getFragmentManager().findFragmentByTag("waitingForSmime");
            if (fragment1 != null)
                fragment1.dismiss();
            if (!boolean1.booleanValue()) {
                fragment.compose.showCertError();
                return;
            }
            if (fragment.compose.pendingAction == PendingAction.NONE)
                if (fragment.compose.pendingLoadCount > 0) {
                    fragment.compose.pendingAction = PendingAction.SEND;
                    fragment.compose.waitForPendingLoads();
                } else {
                    fragment.compose.performSend();
                    return;
                }
        }
    }

    private void publishUpdate(Void avoid[]) {
        super.onProgressUpdate(avoid);
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return checkCertificates();
    }

    /**
     * Runs on the UI thread with the Boolean from checkCertificates.
     */
    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        if (fragment.compose != null) {
            // The progress dialog is closed before either outcome so it does not stay on screen
            // after the check.
            ProgressDialogFragment fragment1 = (ProgressDialogFragment) fragment.compose.getFragmentManager().findFragmentByTag("waitingForSmime");
            if (fragment1 != null)
                fragment1.dismiss();
            if (!boolean1.booleanValue()) {
                fragment.compose.showCertError();
                return;
            }
            // When another action is already pending, nothing further happens here.
            if (fragment.compose.pendingAction == PendingAction.NONE)
                if (fragment.compose.pendingLoadCount > 0) {
                    fragment.compose.pendingAction = PendingAction.SEND;
                    fragment.compose.waitForPendingLoads();
                } else {
                    fragment.compose.performSend();
                    return;
                }
        }
    }
}
