/*
 * Closes the error dialog it belongs to when any of its buttons is pressed; the button index is
 * ignored.
 */
package net.renrira.secmail.activity;

import android.content.DialogInterface;

/**
 * 错误对话框按钮的点击处理：关闭对话框
 */
final class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    final MessageListBySubject$ErrorDialog dialog;

    ErrorDialogClickListener(MessageListBySubject$ErrorDialog messagelistbysubject$errordialog) {
        dialog = messagelistbysubject$errordialog;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialog.dismiss();
    }

}
