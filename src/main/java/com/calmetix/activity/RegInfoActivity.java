/*
 * Collects the profile details that follow registration (nickname, email, age, gender and an
 * optional head picture), uploads them, and then moves on to BatchContactsActivity. Tapping the
 * picture opens a sheet: the camera branch writes to tempPhotoPath and sends that file through
 * ClipActivity, while the album branch returns an already clipped path, and both then go to
 * uploadHeadpic. The isUploadHeadpic flag links the two flows: without a head picture, submitting
 * first shows a reminder dialog that either submits anyway or reopens the picker. Results are
 * written into the shared MyApplication.mUser and preferences.
 */
package com.calmetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.net.HttpConfig;
import com.calmetix.task.UploadUserHeadTask;
import com.calmetix.task.UploadUserInfoTask;
import com.calmetix.utils.CustomInputFilter;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.NetworkUtil;
import com.calmetix.utils.SipAccountManager;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.LoadingDialog;

public class RegInfoActivity extends BaseActivity {

	private ActionBar					reginfo_actionbar;
	private ImageView					reginfo_iv_headpic;
	private EditText					reginfo_et_nickname, reginfo_et_email, reginfo_et_age;
	private Button						reginfo_btn_submit;
	private CustomDialog				customDialog;
	/**
	 * Decides whether submitting shows the reminder dialog. It is set to true when the user
	 * already has a head picture in initView or after a successful upload, and nothing here sets
	 * it back to false.
	 */
	private boolean						isUploadHeadpic							= false;
	private LoadingDialog				loadingDialog;
	private ListDialog					listDialog;
	/**
	 * Request codes that let onActivityResult tell the album, camera and clip results apart.
	 */
	private final static int			REQUEST_CODE_PHOTO					= 1000;
	private final static int			REQUEST_CODE_CAMERA					= 1001;
	private final static int			REQUEST_CODE_CLIP					= 1002;
	/**
	 * Target file for the camera. It is kept in a field because the camera result is not read from
	 * the returned intent, and it is saved in instance state so it survives the activity being
	 * recreated while the camera is in front.
	 */
	private String						tempPhotoPath						= "";
	private RadioGroup					reginfo_rg_gender;
	private RadioButton					reginfo_rb_man, reginfo_rb_woman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reginfo);
		// Views must be found before setEvent registers listeners on them, and the dialogs must
		// exist before any click can show them.
		initView();
		initDialog();
		setEvent();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// When the key is missing, tempPhotoPath keeps its empty default.
		if (savedInstanceState.containsKey("carema_image_path")) {
			tempPhotoPath = savedInstanceState.getString("carema_image_path");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("carema_image_path", tempPhotoPath);
		super.onSaveInstanceState(outState);
	}

	private void initDialog() {
		loadingDialog = new LoadingDialog(mContext);
		// Item codes follow the order of this array: 0 is the photograph entry and 1 is the photo
		// album entry.
		listDialog = new ListDialog(mContext, R.style.Theme_sheet_dialog, new int[] { R.string.photograph,
				R.string.photo_album }, new ListDialog.OnItemClickListener() {

			@Override
			public void itemClick(int code) {
				switch (code) {
				case 0:
					// Appending the current time in milliseconds gives each capture a new file
					// name in the temporary image directory.
					tempPhotoPath = new DirManager().getTmpImgDir() + System.currentTimeMillis() + ".jpg";
					CommonUtils.photograph(RegInfoActivity.this, tempPhotoPath, REQUEST_CODE_CAMERA);
					listDialog.dismiss();
					break;

				case 1:
					Bundle bundle = new Bundle();
					// The album result comes back under REQUEST_CODE_PHOTO with its file path in
					// the "clip_path" extra.
					bundle.putInt("operate_code", AlbumActivity.OPERATE_SINGLE);
					redictToActivity(AlbumActivity.class, REQUEST_CODE_PHOTO, bundle);
					listDialog.dismiss();
					break;
				}
			}
		});
		// Dialog id 0 submits without a head picture, and id 1 dismisses the reminder and opens
		// the picture sheet instead.
		customDialog = new CustomDialog(mContext, R.string.reminder, R.string.dialog_upload_headpic_content,
				new CustomDialog.OnDialogSelectId() {

					@Override
					public void onClick(int dialogId, Dialog dialog) {
						switch (dialogId) {
						case 0:
							dialog.dismiss();
							submit();
							break;

						case 1:
							listDialog.show();
							dialog.dismiss();
							break;
						}
					}
				});
	}

	private void initView() {
		reginfo_actionbar = (ActionBar) findViewById(R.id.reginfo_actionbar);
		reginfo_iv_headpic = (ImageView) findViewById(R.id.reginfo_iv_headpic);
		reginfo_et_nickname = (EditText) findViewById(R.id.reginfo_et_nickname);
		reginfo_et_email = (EditText) findViewById(R.id.reginfo_et_email);
		reginfo_et_age = (EditText) findViewById(R.id.reginfo_et_age);
		reginfo_btn_submit = (Button) findViewById(R.id.reginfo_btn_submit);
		reginfo_rg_gender = (RadioGroup) findViewById(R.id.reginfo_rg_gender);
		reginfo_rb_man = (RadioButton) findViewById(R.id.reginfo_rb_man);
		reginfo_rb_woman = (RadioButton) findViewById(R.id.reginfo_rb_woman);
		reginfo_et_nickname.setFilters(new InputFilter[] { new CustomInputFilter(20) });
		// An existing head picture is shown and counts as uploaded, so a later submit skips the
		// reminder dialog.
		if (null != MyApplication.mUser.getHeadpic() && MyApplication.mUser.getHeadpic().length() > 0) {
			ImageLoader.getInstance().displayImage(MyApplication.mUser.getHeadpic(), reginfo_iv_headpic,
					MyApplication.mApp.getOptions(R.drawable.default_headpic));
			isUploadHeadpic = true;
		}
	}

	private void setEvent() {
		reginfo_actionbar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				redictToActivity(OptionLoginActivity.class, null);
				finish();
			}
		});
		// Both views are routed to onClick below, which is the only place that tells them apart by
		// id.
		reginfo_btn_submit.setOnClickListener(this);
		reginfo_iv_headpic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reginfo_iv_headpic:
			listDialog.show();
			break;

		case R.id.reginfo_btn_submit:
			// checkForm validates the nickname and the email format first. Only a valid form
			// reaches either the reminder dialog or submit.
			if (checkForm()) {
				if (!isUploadHeadpic) {
					customDialog.show();
				} else {
					submit();
				}
			}
			break;
		}
	}

	private void submit() {
		final String nickname = reginfo_et_nickname.getText().toString();
		final String email = reginfo_et_email.getText().toString();
		final String age = reginfo_et_age.getText().toString();
		// submit can also be reached from the reminder dialog, so the fields are checked again
		// here. Age is required only at this point, because checkForm does not check it.
		if (TextUtils.isEmpty(nickname)) {
			ToastUtil.getToast(mContext, R.string.toast_register_name_not_null).show();
			return;
		} else if (TextUtils.isEmpty(email)) {
			ToastUtil.getToast(mContext, R.string.toast_register_email_not_null).show();
			return;
		} else if (TextUtils.isEmpty(age)) {
			ToastUtil.getToast(mContext, R.string.toast_register_age_not_null).show();
			return;
		}

		// Gender is sent as 0 unless the woman button is checked, so it is also 0 when no button
		// is selected.
		int gender = 0;
		if(reginfo_rg_gender.getCheckedRadioButtonId() == R.id.reginfo_rb_woman){
			gender = 1;
		}
		loadingDialog.show();
		new UploadUserInfoTask(new UploadUserInfoTask.SuccessCallback() {

			@Override
			public void success() {
				loadingDialog.dismiss();
				// The shared user object is updated only after the server accepts the data, so a
				// failure leaves it unchanged.
				MyApplication.mUser.setNickname(nickname);
				MyApplication.mUser.setAge(Integer.parseInt(age));
				MyApplication.mApp.sprefsManager.saveBoolean("finish_info", true);
				redictToActivity(BatchContactsActivity.class, null);
				finish();
				// The SIP account is saved for the current user id after navigation has been
				// requested and finish has been called.
				SipAccountManager sm = new SipAccountManager();
				sm.saveAccount(RegInfoActivity.this, MyApplication.mUser.getUserid());
			}
		}, new UploadUserInfoTask.FailCallback() {

			@Override
			public void fail(int errorCode) {
				// 1001: the e-mail address is already registered
				if (errorCode == HttpConfig.ERROR_CODE_ISEXIST_EMAIL) {
					ToastUtil.getToast(mContext, R.string.toast_register_email_exist).show();
				} else {
					ToastUtil.getToast(mContext, R.string.toast_system_error).show();
				}
				loadingDialog.dismiss();
			}
		}).execute(MyApplication.mUser.getUserid(), nickname, "" + gender, age, email);
	}

	private boolean checkForm() {
		// Checks run in order and only the first failing one shows its toast. For example, an
		// empty nickname hides a bad email, and the method returns true only when every check
		// passes.
		boolean status = false;
		if (TextUtils.isEmpty(reginfo_et_nickname.getText())) {
			ToastUtil.getToast(mContext, R.string.toast_register_name_not_null).show();
		} else if (TextUtils.isEmpty(reginfo_et_email.getText())) {
			ToastUtil.getToast(mContext, R.string.toast_register_email_not_null).show();
		} else if (!CommonUtils.isValidEmail(reginfo_et_email.getText().toString())) {
			ToastUtil.getToast(mContext, R.string.toast_register_email_error).show();
		} else {
			status = true;
		}
		return status;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves the current picture and
		// tempPhotoPath as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PHOTO) {
				ImageLoader.getInstance().displayImage("file:///" + data.getStringExtra("clip_path"),
						reginfo_iv_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic));
				uploadHeadpic(data.getStringExtra("clip_path"));
			} else if (requestCode == REQUEST_CODE_CAMERA) {
				// The camera photo is read from tempPhotoPath rather than from data. ClipActivity
				// receives it as a file URI and returns the clipped path under REQUEST_CODE_CLIP.
				Bundle bundle = new Bundle();
				bundle.putString("img_path", "file:///" + tempPhotoPath);
				redictToActivity(ClipActivity.class, REQUEST_CODE_CLIP, bundle);
			} else if (requestCode == REQUEST_CODE_CLIP) {
				ImageLoader.getInstance().displayImage("file:///" + data.getStringExtra("clip_path"),
						reginfo_iv_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic));
				uploadHeadpic(data.getStringExtra("clip_path"));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to OptionLoginActivity, the same target as the action bar's left
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			redictToActivity(OptionLoginActivity.class, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void uploadHeadpic(String headPic) {
		// Without a network only a toast is shown, and isUploadHeadpic stays as it was.
		if (NetworkUtil.isAvailable(mContext)) {
			loadingDialog.show();
			new UploadUserHeadTask(new UploadUserHeadTask.SuccessCallback() {

				@Override
				public void success(String url) {
					// The returned URL is kept in the shared user object and under the "headpic"
					// preference key. Setting the flag lets the next submit skip the reminder.
					MyApplication.mUser.setHeadpic(url);
					MyApplication.mApp.sprefsManager.saveString("headpic", url);
					isUploadHeadpic = true;
					ToastUtil.getToast(mContext, R.string.toast_upload_headpic_success).show();
					loadingDialog.dismiss();
				}
			}, new UploadUserHeadTask.FailCallback() {

				@Override
				public void fail() {
					ToastUtil.getToast(mContext, R.string.toast_upload_headpic_fail).show();
					loadingDialog.dismiss();
				}
			}).execute(headPic, MyApplication.mUser.getUserid());
		} else {
			ToastUtil.getToast(mContext, R.string.toast_not_network).show();
		}

	}
}
