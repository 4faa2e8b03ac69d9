/*
 * Takes the first registration step, reading a phone number, a password and a country code. The
 * full number is built from the code prefix plus the formatted input. When it matches the device's
 * own number, RegisterCheckTask registers straight away, stores the user id, phone and password in
 * MyApplication.mUser and opens RegInfoActivity. Otherwise CheckPhoneTask checks the number and
 * passes the phone and password to VerifyActivity. The country code starts from the device setting
 * and can be replaced by the result from CountryActivity.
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
import com.calmetix.task.CheckPhoneTask;
import com.calmetix.task.RegisterCheckTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

public class RegisterActivity extends BaseActivity {

	private ActionBar				register_actionbar;
	private TextView				register_tv_country_code;
	private EditText				register_et_phone, register_et_password;
	private Button					register_btn_next;
	private LoadingDialog			mLoadingDialog;
	private final static int		REQUEST_CODE_COUNTRY	= 1000;
	/**
	 * Holds the country code string: it starts with the device value and is replaced by the result
	 * from CountryActivity. getPhoneHeadCode turns it into the prefix that is placed in front of
	 * the number.
	 */
	private String					countryCodeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		setEvent();
	}

	private void initView() {
		register_actionbar = (ActionBar) findViewById(R.id.register_actionbar);
		register_tv_country_code = (TextView) findViewById(R.id.register_tv_country_code);
		register_et_phone = (EditText) findViewById(R.id.register_et_phone);
		register_btn_next = (Button) findViewById(R.id.register_btn_next);
		register_et_password = (EditText) findViewById(R.id.register_et_password);
		mLoadingDialog = new LoadingDialog(this);
		countryCodeStr = CommonUtils.getCountryCodeStr(mContext);
		register_tv_country_code.setText(CommonUtils.formatCountryCodeStr(countryCodeStr));
		// The phone field is prefilled with the device's own number for the current country code.
		register_et_phone.setText(CommonUtils.getSysPhone(mContext, countryCodeStr));
	}

	private void setEvent() {
		register_actionbar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redictToActivity(OptionLoginActivity.class, null);
				finish();
			}
		});
		register_tv_country_code.setOnClickListener(this);
		register_btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tv_country_code:
			redictToActivity(CountryActivity.class, REQUEST_CODE_COUNTRY, null);
			break;

		case R.id.register_btn_next:
			// The typed number is formatted first, and the empty check applies to that formatted
			// value.
			final String phone = CommonUtils.formatInputPhoneNum(register_et_phone.getText().toString());
			final String password = register_et_password.getText().toString();
			final String countryCode = CommonUtils.getPhoneHeadCode(countryCodeStr);
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.getToast(mContext, R.string.toast_register_phone_not_null).show();
			} else if (TextUtils.isEmpty(password)) {
				ToastUtil.getToast(mContext, R.string.toast_register_password_not_null).show();
			} else {
				mLoadingDialog.show();
				// The result is a plain concatenation. For example, a head code of "44" and the
				// phone "7700900123" give "447700900123".
				final String fullPhone = countryCode + phone;
				String nativePhoneNum = CommonUtils.getSysCountryPhone(mContext);
				// When the number matches the device number, either with or without the prefix,
				// VerifyActivity is skipped and registration is done directly.
				if (fullPhone.equals(nativePhoneNum) || phone.equals(nativePhoneNum)) {
					new RegisterCheckTask(new RegisterCheckTask.SuccessCallback() {

						@Override
						public void success(String userId) {
							// On success, first_install is cleared and the new user's id, full
							// phone number and password are stored before the profile screen
							// opens.
							MyApplication.mApp.sprefsManager.saveBoolean("first_install", false);
							MyApplication.mUser.setUserid(userId);
							MyApplication.mUser.setPhone(fullPhone);
							MyApplication.mUser.setPassword(password);
							redictToActivity(RegInfoActivity.class, null);
							finish();
						}
					}, new RegisterCheckTask.FailCallback() {

						@Override
						public void fail(int errorCode) {
							// 1002: the phone number is already registered
							if (errorCode == HttpConfig.ERROR_CODE_ISEXIST_PHONE) {
								ToastUtil.getToast(mContext, R.string.toast_register_phone_exist).show();
							} else {
								ToastUtil.getToast(mContext, R.string.toast_get_data_fial).show();
							}
						}
					}).execute(fullPhone, password);
				} else {
					new CheckPhoneTask(new CheckPhoneTask.SuccessCallback() {

						@Override
						public void success() {
							Bundle bundle = new Bundle();
							// VerifyActivity receives the full prefixed number, not the number as
							// typed.
							bundle.putString("phone", fullPhone);
							bundle.putString("password", password);
							redictToActivity(VerifyActivity.class, bundle);
							finish();
						}
					}, new CheckPhoneTask.FailCallback() {

						@Override
						public void fail(int errorCode) {
							// 1002: the phone number is already registered
							if (errorCode == HttpConfig.ERROR_CODE_ISEXIST_PHONE) {
								ToastUtil.getToast(mContext, R.string.toast_register_phone_exist).show();
							} else {
								ToastUtil.getToast(mContext, R.string.toast_system_error).show();
							}
						}
					}).execute(fullPhone);
				}

				mLoadingDialog.dismiss();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful country pick is handled, and it updates both the stored code and its
		// displayed form.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_COUNTRY) {
			countryCodeStr = data.getExtras().getString("country_code");
			register_tv_country_code.setText(CommonUtils.formatCountryCodeStr(countryCodeStr));
		}
	}
}
