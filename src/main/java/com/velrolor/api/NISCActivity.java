/*
 * Base activity that shows a reconnect dialog when told the network is weak. The resumed instance
 * is stored in the static g_Activity so that code without an activity reference can call
 * doShowMessage. That call posts a message to mHandler, and the dialog is built on the main thread
 * when the message is handled.
 */
package com.velrolor.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.velrolor.demo.TestActivity;

/**
 * 网络不给力处理类
 *
 */
public class NISCActivity extends Activity {
    public static NISCActivity g_Activity;
    public static final int DISPLAYERRORMSG = 1;

    protected void onResume() {
        // Set before super.onResume, so g_Activity names the most recently resumed instance.
        g_Activity = this;
        super.onResume();
    }

    public void doShowMessage(int i, int err) {
        Message msg = mHandler.obtainMessage(DISPLAYERRORMSG);
        mHandler.sendMessage(msg);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAYERRORMSG:
                    showAlertDialog();
                    break;
            }
        }
    };

    final void showAlertDialog() {
        AlertDialog dlg = new AlertDialog.Builder(g_Activity)
                .setTitle("网络不给力")
                .setMessage("网络不给力，您要重连吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("执行重连.............");
                        TestActivity.connectVpnAction();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Using the system alert window type lets the dialog appear over other windows, not only
        // over g_Activity.
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
    }
}
