/*
 * Confirmation dialog warning that the attachments exceed 20MB, or will once encrypted, and that
 * sending may fail. newInstance writes the flag, size text and callback into static fields that
 * onCreateDialog reads later, so the most recent newInstance call decides what any instance shows.
 * Confirming dismisses and then calls refresh on the callback; cancelling only dismisses.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.renrira.secmail.R;

public class AttachmentSizeWarningFragment extends DialogFragment implements View.OnClickListener{
	 	/**
	 	 * Static, so shared by every instance and written only by newInstance.
	 	 */
	 	private static boolean encryptedOverLimit;
	    private static String sizeText;
	    private static Refreshable listener ;

	
		private Button finishButton;
		private Button cancelButton;
		private TextView infoText;
		public static AttachmentSizeWarningFragment newInstance(boolean overLimit,String size, Refreshable callback) {

			sizeText = size;
			listener = callback;
			encryptedOverLimit = overLimit;
	        AttachmentSizeWarningFragment fragment = new AttachmentSizeWarningFragment();
	        return fragment;
	    }
	    
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.cancle:
				dismiss();
				break;
			case R.id.finish:
				dismiss();
				// Null when newInstance got no callback or after onDestroy has cleared it.
				if (listener != null) {
					listener.refresh();
				}
				break;
			}
		}

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Clearing the static reference keeps the callback, and whatever it points to, from
	        // outliving this dialog.
	        listener = null;
	    }

	    
	    
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.attachment_size_warning,  null);
			finishButton = (Button) view.findViewById(R.id.finish);
			cancelButton = (Button) view.findViewById(R.id.cancle);
			infoText = (TextView) view.findViewById(R.id.register_info);
			// Picks the wording: over the limit after encryption, or over it already; both embed
			// sizeText as given.
			if (encryptedOverLimit) {
				infoText.setText("附件总大小为:"+sizeText+",加密后超过20MB,选择继续可能会发送失败,是否继续？");
			} else {
				infoText.setText("附件总大小为:"+sizeText+",已超过20MB,选择继续可能会发送失败,是否继续？");
			}
			finishButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			Dialog dialog = new AlertDialog.Builder(getActivity())
			.setView(view)
			.create();
			// An outside tap dismisses it without calling refresh, the same as the cancel button.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
	    }
}
