/*
 * Runs CertStore.validateAndImport with a user name, password and server off the UI thread, and
 * reports progress and the outcome to the list screen through its task fragment. Before the work
 * it publishes 0 as progress. The result is 1 when validation succeeds, 2 when it returns false
 * and 3 when it throws, with the exception kept for the UI thread. Each callback first checks for
 * cancellation and that the fragment still has an activity. It then passes the code to the
 * activity's handleFetchResult.
 */
package net.renrira.secmail.activity;

import android.os.AsyncTask;

import net.renrira.secmail.crypto.CertStore;

/**
 * 在子线程中执行校验，并把结果通知给界面
 */
final class FetchTask extends AsyncTask {
    final MessageListBySubject$TaskFragment fragment;
    String password;
    String server;
    String userName;
    /**
     * Written on the background thread when validation throws, and passed on with result 3.
     */
    Exception exception;

    public FetchTask(MessageListBySubject$TaskFragment messagelistbysubject$taskfragment, String s, String s1, String s2) {
        fragment = messagelistbysubject$taskfragment;
        userName = s;
        password = s1;
        server = s2;
    }

    /** 在子线程中执行 */
    private Integer fetchInBackground() {
        Integer integer;
        publishProgress(new Integer[]{Integer.valueOf(0)});
        // A task cancelled before the work returns null; AsyncTask calls onCancelled rather than
        // onPostExecute for a cancelled task, so the null is not unboxed there.
        if (isCancelled()) {
            integer = null;
        } else {
            try {
                // e.g. validation returning false gives 2, which onPostExecute forwards through
                // its last branch.
                integer = CertStore.validateAndImport(userName, password, server) ? Integer.valueOf(1) : Integer.valueOf(2);
                return integer;
            } catch (Exception exception1) {
                exception = exception1;
                return Integer.valueOf(3);
            }
        }
        return integer;
    }

    /**
     * 在UI线程中根据结果通知界面：1 成功，3 异常，其它为失败
     *
     * @param integer
     */
    private void handleFetchResult(Integer integer) {
        if (isCancelled()) {
            return;
        }
        if (integer.intValue() == 1) {
            if (fragment.activity != null) {
                fragment.activity.handleFetchResult(1, null);
            }
        } else if (integer.intValue() == 3) {
            if (fragment.activity != null) {
                fragment.activity.handleFetchResult(3, exception);
            }
        } else if (fragment.activity != null) {
            fragment.activity.handleFetchResult(2, null);
        }
    }

    private void publishFetchProgress(Integer aobj[]) {
        if (isCancelled()) {
            return;
        }
        if (fragment.activity != null) {
            fragment.activity.handleFetchResult(aobj[0].intValue(), null);
        }
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return fetchInBackground();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Integer integer = (Integer) obj;
        if (isCancelled()) {
            return;
        }
        // 1 and 3 are forwarded as is; any other value, such as 2, is reported as 2 with no
        // exception.
        if (integer.intValue() == 1) {
            if (fragment.activity != null) {
                fragment.activity.handleFetchResult(1, null);
            }
        } else if (integer.intValue() == 3) {
            if (fragment.activity != null) {
                fragment.activity.handleFetchResult(3, exception);
            }
        } else if (fragment.activity != null) {
            fragment.activity.handleFetchResult(2, null);
        }
    }

    @Override
    protected final void onProgressUpdate(Object aobj[]) {
        // Progress carries one value, the 0 published before validation, and it is forwarded as a
        // result code.
        Integer ainteger[] = (Integer[]) aobj;
        if (isCancelled()) {
            return;
        }
        if (fragment.activity != null) {
            fragment.activity.handleFetchResult(ainteger[0].intValue(), null);
        }
    }

}
