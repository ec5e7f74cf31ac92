/*
 * Dialog that, once its content view is set, posts a task on that view to run after a timeout:
 * 30000 ms by default, 3000 ms after shortenTimeout. The timeout is read only when setContentView
 * posts the task, so shortenTimeout must come first to take effect. cancelTimeout removes the
 * pending task.
 */
package net.renrira.secmail.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import net.renrira.secmail.R;

public final class ActionDialog extends Dialog {

	/**
	 * 默认超时时间
	 */
	private int timeout = 30000;

	/**
	 * 内容视图
	 */
	private View contentView = null;

	/**
	 * 对话框回调
	 */
	OnDialogListener onDialogListener = null;

	final Context context;

	public ActionDialog(Context context) {
		super(context, R.style.qihoo_accounts_dialog_style);
		this.context = context;
	}

	/**
	 * 将超时时间缩短为3秒
	 */
	public final void shortenTimeout() {
		this.timeout = 3000;
	}

	public final void setOnDialogListener(OnDialogListener listener) {
		this.onDialogListener = listener;
	}

	/**
	 * 手动取消掉自动消失计时
	 */
	public final void cancelTimeout() {
		// Needs setContentView to have run first, because contentView is null until then.
		contentView.removeCallbacks(dismissTask);
	}

	private final Runnable dismissTask = new DialogDismissRunnable(this);

	@Override
	public final void setContentView(View view) {
		super.setContentView(view);
		contentView = view;
		// 设置等待超时自动消失
		contentView.postDelayed(dismissTask, timeout);
	}
}
