/*
 * Shows a top-anchored text entry dialog with a title, an input box and cancel and confirm
 * buttons. The soft keyboard is raised in onStart and hidden before either button reports to
 * OnDailogBtnClick; the dialog does not dismiss itself on either button. The setters and
 * getEditText act on views found in onCreate, so calls made earlier are ignored or return an empty
 * string.
 */
package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.utils.CustomInputFilter;

public class EditDialog extends Dialog {
	private Context mContext;
	private EditText dialog_edit_et_content;
	private Button dialog_edit_cancel;
	private Button dialog_edit_confirm;
	private TextView dialog_edit_tv_title;
	private OnDailogBtnClick mDailogBtnClick;
	InputMethodManager mInputMethodManager;
	
	public EditDialog(Context context,
			OnDailogBtnClick onDailogBtnClick) {
		super(context, R.style.CustomDialog);
		this.setContentView(R.layout.dialog_edit);

		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.TOP;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);

		mContext = context;
		mDailogBtnClick = onDailogBtnClick;
		
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Outside touches do not close it, so a stray tap keeps the typed text.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog_edit_et_content = (EditText) findViewById(R.id.dialog_edit_et_content);
		dialog_edit_cancel = (Button) findViewById(R.id.dialog_edit_cancel);
		dialog_edit_confirm = (Button) findViewById(R.id.dialog_edit_confirm);
		dialog_edit_tv_title = (TextView) findViewById(R.id.dialog_edit_tv_title);

		dialog_edit_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard while the input view still has its window token, before the
				// callback can dismiss the dialog.
				changeInputMethodState(false);
				mDailogBtnClick.onClick(0);
			}
		});

		dialog_edit_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeInputMethodState(false);
				mDailogBtnClick.onClick(1);
			}
		});
	}
	
	@Override
	protected void onStart() {
		// Runs on each show, so the keyboard is requested every time the dialog appears, not only
		// the first.
		changeInputMethodState(true);
		super.onStart();
	}

	/**
	 * 获取编辑表达式
	 * 
	 * @return
	 */
	public String getEditText() {
		return dialog_edit_et_content != null ? dialog_edit_et_content.getText().toString() : "";
	}

	/**
	 * 设置编辑表达式
	 * 
	 * @param text
	 */
	public void setEditText(String text) {
		if(dialog_edit_et_content != null){
			dialog_edit_et_content.setText(text);
			// Puts the caret after the new text; text must not be null because its length is read
			// here.
			dialog_edit_et_content.setSelection(text.length());
		}
	}

	/**
	 * 设置dialog主题
	 * 
	 * @param resid
	 */
	@Override
	public void setTitle(int resid) {
		// Writes only the layout's title view, not the window title, and does nothing before
		// onCreate.
		if (dialog_edit_tv_title != null)
			dialog_edit_tv_title.setText(resid);
	}

	/**
	 * 配置编辑框
	 * 
	 * @param maxLength
	 * @param singleline
	 */
	public void configEditText(int maxLength, boolean singleline) {
		if (dialog_edit_et_content != null) {
			// Replaces any existing input filters with one CustomInputFilter built from maxLength.
			dialog_edit_et_content.setFilters(new InputFilter[] { new CustomInputFilter(maxLength) });
			dialog_edit_et_content.setSingleLine(singleline);// 设置单/多行编辑
			dialog_edit_et_content.setHorizontallyScrolling(singleline);
		}
	}
	/*
	 * 显示或隐藏软键盘
	 */
	public void changeInputMethodState(boolean isView) {
		if (mInputMethodManager != null) {
			if (isView) {
				// toggleSoftInput flips the keyboard's state, so this shows it only when it is
				// hidden at that moment.
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (!isView && dialog_edit_et_content != null) {
				mInputMethodManager.hideSoftInputFromWindow(dialog_edit_et_content
						.getWindowToken(), 0);
			}
		}
	}

	public interface OnDailogBtnClick {
		/*
		 * which =1,表示点击了确定按钮 =0,表示点击了取消按钮
		 */
		public void onClick(int which);
	}
}
