/*
 * Handles a button on the fetching dialog by closing the dialog and then asking the list screen to
 * cancel its task fragment.
 */
package net.renrira.secmail.activity;

import android.content.DialogInterface;

/**
 * 获取中对话框按钮的点击处理：关闭对话框并取消任务
 */
final class FetchingDialogClickListener implements DialogInterface.OnClickListener {
    final MessageListBySubject$FetchingDialog dialog;

    FetchingDialogClickListener(MessageListBySubject$FetchingDialog messagelistbysubject$fetchingdialog) {
        dialog = messagelistbysubject$fetchingdialog;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialog.dismiss();
        // getActivity returns null once the dialog is detached from its activity; in that case
        // only the dismissal happens.
        MessageListBySubject messagelistbysubject = (MessageListBySubject) dialog.getActivity();
        if (messagelistbysubject != null) {
            messagelistbysubject.cancelTaskFragment();
        }
    }
    
}
