/*
 * Drives phone-number login. The screen is prefilled with a country code and the device's phone
 * number, and the user may pick another country through CountryActivity. The submit button runs a
 * LoginTask, but only when the network is available and both fields are filled. On success the
 * user goes to RegInfoActivity when no profile exists, or to MainActivity otherwise. On failure
 * the error code picks a toast. countryCodeStr is the state shared by the prefill, the country
 * picker and login.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.net.HttpConfig;
import com.calmetix.task.LoginTask;
import com.calmetix.utils.NetworkUtil;
import com.calmetix.utils.SipAccountManager;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

public class LoginActivity extends BaseActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/** 动作源码- 国家代码 */
	private static final int REQUEST_CODE_COUNTRY = 1000;

	private ActionBar mActionBar;
	private EditText login_et_account;
	private EditText login_et_password;
	private TextView login_tv_country;
	private Button login_btn_submit;

	/**
	 * Holds the country code chosen last. initView sets it and onActivityResult replaces it, and
	 * login reads it to build the account.
	 */
	private String countryCodeStr;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
		setEvent();
	}

	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.login_actionbar);
		login_btn_submit = (Button) findViewById(R.id.login_btn_submit);
		login_tv_country = (TextView) findViewById(R.id.login_tv_country);
		login_et_account = (EditText) findViewById(R.id.login_et_account);
		login_et_password = (EditText) findViewById(R.id.login_et_password);
		countryCodeStr = CommonUtils.getCountryCodeStr(mContext);
		login_tv_country.setText(CommonUtils.formatCountryCodeStr(countryCodeStr));
		// The prefilled phone number is derived from the current country code, so it must be
		// computed after countryCodeStr is set.
		login_et_account.setText(CommonUtils.getSysPhone(mContext, countryCodeStr));
		mLoadingDialog = new LoadingDialog(this);
	}

	private void setEvent() {
		login_btn_submit.setOnClickListener(this);
		login_tv_country.setOnClickListener(this);
		// The left action bar button returns to OptionLoginActivity and finishes this screen.
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redictToActivity(OptionLoginActivity.class, null);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_submit:
			// The network check comes first, so no task starts while offline; the user only sees a
			// toast.
			if (NetworkUtil.isAvailable(mContext)) {
				login();
			} else {
				ToastUtil.getToast(mContext, R.string.toast_not_network).show();
			}
			break;
		case R.id.login_tv_country:
			redictToActivity(CountryActivity.class, REQUEST_CODE_COUNTRY, null);
			break;
		}
	}

	private void login() {
		if (TextUtils.isEmpty(login_et_account.getText()) || TextUtils.isEmpty(login_et_password.getText())) {
			ToastUtil.getToast(mContext, R.string.toast_login_not_null).show();
		} else {
			// The account sent is the head code for countryCodeStr followed by the formatted typed
			// number, in that order.
			String account = new StringBuilder().append(CommonUtils.getPhoneHeadCode(countryCodeStr)).append(CommonUtils.formatInputPhoneNum(login_et_account.getText().toString())).toString();
			String password = login_et_password.getText().toString();
			// The loading dialog stays up until one of the two callbacks dismisses it.
			mLoadingDialog.show();
			new LoginTask(mContext, new LoginTask.SuccessCallback() {
				@Override
				public void success(boolean existInfo) {
					mLoadingDialog.dismiss();
					// first_install is cleared on every successful login, whichever screen comes
					// next.
					MyApplication.mApp.sprefsManager.saveBoolean("first_install", false);
					if (!existInfo) {
						// 不存在用户信息，请输入头像、昵称等信息
						redictToActivity(RegInfoActivity.class, null);
					} else {
						// 存在用户信息，正常进入
						SipAccountManager sipAccountManager = new SipAccountManager();
						sipAccountManager.saveAccount(LoginActivity.this, MyApplication.mUser.getUserid());
						Bundle bundle = new Bundle();
						bundle.putBoolean("is_regist", false);
						redictToActivity(MainActivity.class, bundle);
					}
					// Runs in both branches, after the next activity has been started.
					MyApplication.mApp.clearActivity();
				}
			}, new LoginTask.FailCallback() {
				@Override
				public void fail(int errorCode) {
					mLoadingDialog.dismiss();
					// Code 1000 and HttpConfig.ERROR_CODE_NOT_ACCOUNT each get their own message;
					// any other code falls back to the auth failure toast.
					if (errorCode == 1000) {
						ToastUtil.getToast(mContext, R.string.toast_login_error).show();
					} else if (errorCode == HttpConfig.ERROR_CODE_NOT_ACCOUNT) {
						ToastUtil.getToast(mContext, R.string.toast_login_not_account).show();
					} else {
						ToastUtil.getToast(mContext, R.string.toast_login_auth_fail).show();
					}
				}
			}).execute(new String[] { account, password, "0" });
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择国家
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_COUNTRY) {
			// Only a RESULT_OK reply to REQUEST_CODE_COUNTRY updates the code, so a cancelled
			// picker keeps the previous country.
			countryCodeStr = data.getExtras().getString("country_code");
			login_tv_country.setText(CommonUtils.formatCountryCodeStr(countryCodeStr));
		}
	}

}
