package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmetix.R;

/**
 * Two-button question dialog: a title, a message, cancel on the left (button 0) and confirm on the
 * right (button 1). A press goes to the OnDialogSelectId listener, then the dialog closes.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	/**
	 * Gets the dialog itself, so the listener decides whether to dismiss it.
	 */
	public interface OnDialogSelectId {
		/**
		 * whichButton is 0 for cancel and 1 for confirm.
		 */
		public void onClick(int whichButton, Dialog dialog);
	}

	private Button mCancelBtn;
	private Button mConfirmBtn;
	private OnDialogSelectId mOnDialogSelectId;

	/**
	 * Without a listener yet: set one with setOnDialogSelectId, or the buttons only close it.
	 */
	public CustomDialog(Context context, int titleId, int messageId) {
		// titleId and messageId must be string resource ids.
		this(context, context.getString(titleId), context.getString(messageId), null);
	}

	public CustomDialog(Context context, int titleId, int messageId, OnDialogSelectId onDialogSelectId) {
		this(context, context.getString(titleId), context.getString(messageId), onDialogSelectId);
	}

	public CustomDialog(Context context, String title, String message, OnDialogSelectId onDialogSelectId) {
		super(context, R.style.CustomDialog);
		// Set here, so the button texts can be changed before show().
		setContentView(R.layout.dialog_custom);
		((TextView) findViewById(R.id.dialog_custom_tv_title)).setText(title);
		((TextView) findViewById(R.id.dialog_custom_tv_message)).setText(message);
		mCancelBtn = (Button) findViewById(R.id.dialog_custom_btn_cancel);
		mConfirmBtn = (Button) findViewById(R.id.dialog_custom_btn_confirm);
		mCancelBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		// A null listener makes either button only dismiss.
		mOnDialogSelectId = onDialogSelectId;
	}

	public void setOnDialogSelectId(OnDialogSelectId onDialogSelectId) {
		mOnDialogSelectId = onDialogSelectId;
	}

	public void setConfirmText(int resId) {
		mConfirmBtn.setText(resId);
	}

	public void setCancelText(int resId) {
		mCancelBtn.setText(resId);
	}

	@Override
	public void onClick(View v) {
		// With a listener, closing is the listener's choice (the GPS prompts stay open on "turn on").
		if (mOnDialogSelectId != null) {
			// Any view other than the confirm button counts as cancel (0).
			mOnDialogSelectId.onClick(v == mConfirmBtn ? 1 : 0, this);
		} else {
			dismiss();
		}
	}
}
