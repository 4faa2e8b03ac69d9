/*
 * Lets the signed-in user change their password. onCreate binds the views before wiring listeners,
 * so setEvent relies on initView having filled every field. The confirm button validates the new
 * password and its repeat with check, then runs UpdatePwdTask with the user id, old password and
 * new password while a loading dialog is shown. On success the new password is written to shared
 * preferences and to MyApplication.mUser before the screen closes. The checkbox switches the two
 * new-password fields between masked and plain text.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.net.HttpConfig;
import com.calmetix.task.UpdatePwdTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

public class UpdatePwdActivity extends BaseActivity {

	private ActionBar pwd_actionbar;
	private EditText pwd_et_old;
	private EditText pwd_et_new;
	private EditText pwd_et_sure;
	private CheckBox pwd_cb_view;
	private Button pwd_btn_sure;
	
	private LoadingDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update_pwd);
		initView();
		setEvent();
	}
	
	private void initView(){
		pwd_actionbar = (ActionBar)findViewById(R.id.pwd_actionbar);
		pwd_et_old = (EditText)findViewById(R.id.pwd_et_old);
		pwd_et_new = (EditText)findViewById(R.id.pwd_et_new);
		pwd_et_sure = (EditText)findViewById(R.id.pwd_et_sure);
		pwd_cb_view = (CheckBox)findViewById(R.id.pwd_cb_view);
		pwd_btn_sure = (Button)findViewById(R.id.pwd_btn_sure);
		
		mDialog = new LoadingDialog(this);
	}
	
	private void setEvent(){
		pwd_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pwd_btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// oldPwd and newPwd are final because the success callback still reads newPwd
				// after this handler returns; the old password is passed along without any local
				// check.
				final String oldPwd = pwd_et_old.getText().toString();
				final String newPwd = pwd_et_new.getText().toString();
				String surePwd = pwd_et_sure.getText().toString();
				
				if(check(newPwd,surePwd)){
					// Both callbacks dismiss this dialog, so it closes whether the task succeeds
					// or fails.
					mDialog.show();
					new UpdatePwdTask(new UpdatePwdTask.SuccessCallback() {
						@Override
						public void success() {
							mDialog.dismiss();
							ToastUtil.getToast(UpdatePwdActivity.this,R.string.toast_modify_password_success).show();
							// The preference and MyApplication.mUser are both updated, so code
							// reading either one sees the new password.
							MyApplication.mApp.sprefsManager.saveString("password", newPwd);
							MyApplication.mUser.setPassword(newPwd);
							finish();
						}
					}, new UpdatePwdTask.FailCallback() {
						@Override
						public void fail(int errorCode) {
							mDialog.dismiss();
							// Any other error code only closes the dialog and shows no message.
							if(errorCode==HttpConfig.ERROR_CODE_OLD_PWD){
								ToastUtil.getToast(UpdatePwdActivity.this,R.string.toast_old_pwd).show();
							}
						}
					}).execute(MyApplication.mUser.getUserid(),oldPwd,newPwd);
				}
			}
		});
		
		pwd_cb_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Only the new and repeat fields are toggled; the old-password field keeps
					// whatever masking the layout gives it.
					pwd_et_new.setTransformationMethod(HideReturnsTransformationMethod.getInstance());    
					pwd_et_sure.setTransformationMethod(HideReturnsTransformationMethod.getInstance());    
				}else{
					pwd_et_new.setTransformationMethod(PasswordTransformationMethod.getInstance());    
					pwd_et_sure.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				}
			}
		});
	}
	
	/**
	 * A mismatch is reported before length is checked, so "abcd" against "abce" shows
	 * toast_pwd_not. Matching input must be 4 to 12 characters inclusive: "abc" twice fails with
	 * toast_pwd_error, while "abcd" twice returns true. Two empty strings are equal and then fail
	 * the length test.
	 */
	private boolean check(String newPwd,String surePwd){
		boolean result = false;
		if(newPwd.equals(surePwd)){
			if(newPwd.length()>=4&&newPwd.length()<=12){
				result = true;
			}else{
				ToastUtil.getToast(this,R.string.toast_pwd_error).show();
			}
		}else{
			ToastUtil.getToast(this,R.string.toast_pwd_not).show();
		}
		return result;
	}

}
