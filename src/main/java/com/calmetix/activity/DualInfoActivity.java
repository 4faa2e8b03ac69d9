/*
 * Shows and edits an anonymous profile on one screen: initData loads a NearbyFriendInfo for the
 * signed-in user into mInfo, and viewData copies its fields into the TextViews. The action bar's
 * right button toggles isEdited. While isEdited is true, taps on the row layouts open edit, list,
 * date or bottom dialogs whose listeners write straight into mInfo and the matching TextView. The
 * second tap sends all of mInfo to the server. Photos live in mInfo's photo list, which may end
 * with an empty Photo that serves as the add slot; the upload, delete and set-as-head tasks change
 * that list, and viewPhotos redraws the grid.
 */
package com.calmetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.PhotoListAdapter;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.NearbyFriendInfo;
import com.calmetix.entity.Photo;
import com.calmetix.task.DeleteAnonymityPhotoTask;
import com.calmetix.task.NearbyFriendInfoTask;
import com.calmetix.task.SetAnonymityHeadpic;
import com.calmetix.task.UpdateAnonymityInfo;
import com.calmetix.task.UploadAnonymityPhoto;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.DateAndTimeDialog;
import com.calmetix.widget.DateDialog;
import com.calmetix.widget.EditDialog;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.ListViewBottomDialog;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DualInfoActivity extends BaseActivity {
	/**
	 * 编辑昵称、生活状态、情感状态、工作状态、开始时间、结束时间、备注
	 */
	private ActionBar dualinfo_actionbar; 
	private GridView dualinfo_gv_photos; //照片展示区
	private RelativeLayout dualinfo_rl_nickname, dualinfo_rl_declaration , 
		dualinfo_rl_emotion, dualinfo_rl_engagement ,dualinfo_rl_gender , 
		dualinfo_rl_age, dualinfo_rl_constellation , dualinfo_rl_profession , dualinfo_rl_company , 
		dualinfo_rl_school , dualinfo_rl_homeland ,dualinfo_rl_lives_in,dualinfo_rl_start_time,dualinfo_rl_end_time, 
		dualinfo_rl_eng_description;
	private TextView dualinfo_tv_nickname_value,dualinfo_tv_declaration_value,
		dualinfo_tv_emotion_value,dualinfo_tv_engagement_value,dualinfo_tv_gender_value,dualinfo_tv_age_value, 
		dualinfo_tv_constellation_value,dualinfo_tv_profession_value, dualinfo_tv_company_value , 
		dualinfo_tv_school_value,dualinfo_tv_homeland_value,dualinfo_tv_lives_in_value,dualinfo_tv_start_time_value,
		dualinfo_tv_end_time_value,dualinfo_tv_eng_description_value;
	/**
	 * Shared by the start-time and end-time rows; eng_time_code tells TimeUseListener which field
	 * the chosen value goes to.
	 */
	private DateAndTimeDialog mTimeDialog;
	private EditDialog mEditDialog;
	/**
	 * mListDialog is built once with the two gender entries, while mPhotoDialog is rebuilt on
	 * every tap on a photo that has a URL, because its menu depends on whether that photo is the
	 * head picture.
	 */
	private ListDialog mListDialog, mPhotoDialog;
	private DateDialog mDateDialog;
	private PhotoListAdapter mPhotoListAdapter;
	/**
	 * Rebuilt on each tap of the emotion, engagement or profession row with that row's string
	 * array; EmotionItemClickListener dismisses it after a pick.
	 */
	private ListViewBottomDialog mBottomDialog;
	
	/**
	 * Every edit icon on the page, shown or hidden together by showEditIcon when edit mode is
	 * entered or left.
	 */
	private int[] editIconIds = {
			R.id.dualinfo_iv_edit_nickname,
			R.id.dualinfo_iv_edit_declaration,
			R.id.dualinfo_iv_edit_emotion,
			R.id.dualinfo_iv_edit_engagement,
			R.id.dualinfo_iv_edit_start_time,
			R.id.dualinfo_iv_edit_end_time,
			R.id.dualinfo_iv_edit_description, 
			R.id.dualinfo_iv_edit_gender,
			R.id.dualinfo_iv_edit_age,
			R.id.dualinfo_iv_edit_constellation,
			R.id.dualinfo_iv_edit_profession,
			R.id.dualinfo_iv_edit_company,
			R.id.dualinfo_iv_edit_school,
			R.id.dualinfo_iv_edit_homeland,
			R.id.dualinfo_iv_edit_lives_in
	};
	/**
	 * 标记当前修改的是哪个RelativeLayout
	 */
	private int edit_item_code;
	/**
	 * Holds 1 for the start time and 2 for the end time; it is set in onClick right after the
	 * dialog is shown and read when the dialog's button is pressed.
	 */
	private int eng_time_code;//时间选择器的调用（时间选择器用于开始时间与结束时间的选择）
	/**
	 * False means view mode and true means edit mode; it gates every row tap in onClick and
	 * decides whether leaving the page asks for confirmation.
	 */
	private boolean isEdited = false;	
	/**
	 * 网络加载进度条
	 */
	private LoadingDialog mLoadingDialog;
	/**
	 * 照片操作请求代码
	 */
	private static final int REQUEST_CODE_PHOTO = 100;
	/**
	 * 地理位置选择请求
	 */
	private static final int REQUEST_CODE_ADDRESS = 101;
	/**
	 * Both address codes open the same AdsCountryActivity; only the request code decides whether
	 * the returned "address" extra becomes the homeland or the place lived in.
	 */
	private static final int REQUEST_CODE_LIVES_IN = 102;
	/**
	 * 数据定义
	 */
	private NearbyFriendInfo mInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dual_info);
		// Views are looked up before setEvents attaches listeners to them, and initData comes last
		// because its success callback fills those views.
		initViews();
		setEvents();
		initData();
	}
	
	/**
	 *  <br> description : 执行redictToActivity后的回调
	 *  <br> param : requestCode 请求代码, resultCode 结果代码, data 数据
	 *  <br> return : void
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selected photo's path comes back in the "clip_path" extra and is uploaded under the
		// user's id; the grid is only changed in the success callback, so a failed upload leaves
		// the list as it was.
		if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {//照片的拍摄与选择
			mLoadingDialog.show();
			String filePath = data.getExtras().getString("clip_path");
			new UploadAnonymityPhoto(new UploadAnonymityPhoto.SuccessCallback() {
				
				@Override
				public void success(String fileUrl) {
					mLoadingDialog.dismiss();
					//添加到列表
					mInfo.getPhotos().add(mInfo.getPhotos().size()-1, new Photo(fileUrl, false));
					// The new photo is inserted just before the trailing empty add slot. When that
					// makes nine entries, eight photos plus the slot, the slot is removed so the
					// list never holds more than eight. Example: seven photos plus a slot gives
					// eight; inserting one gives nine, and dropping the slot leaves eight photos.
					if (mInfo.getPhotos().size() == 9) mInfo.getPhotos().remove(mInfo.getPhotos().size() - 1);
					viewPhotos(mInfo.getPhotos().size(), mInfo.getPhotos());
				}
			}, new UploadAnonymityPhoto.FailCallback() {
				
				@Override
				public void fail() {
					ToastUtil.getToast(DualInfoActivity.this, R.string.toast_upload_photo_fail).show();
					mLoadingDialog.dismiss();
				}
			}).execute(mInfo.getUserid(), filePath);
		} else if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK && data != null) {
			// Only the local model and the label change here; the value reaches the server when
			// the save button sends mInfo.
			mInfo.setHomeland(data.getExtras().getString("address"));
			dualinfo_tv_homeland_value.setText(mInfo.getHomeland());
		} else if (requestCode == REQUEST_CODE_LIVES_IN && resultCode == RESULT_OK && data != null) {
			mInfo.setLivesIn(data.getExtras().getString("address"));
			dualinfo_tv_lives_in_value.setText(mInfo.getLivesIn());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initViews() {
		dualinfo_actionbar = (ActionBar) findViewById(R.id.dualinfo_actionbar);
		//照片区域
		dualinfo_gv_photos = (GridView) findViewById(R.id.dualinfo_gv_photos);
		//昵称、心情、个性签名
		dualinfo_rl_nickname = (RelativeLayout) findViewById(R.id.dualinfo_rl_nickname);
		dualinfo_rl_declaration = (RelativeLayout) findViewById(R.id.dualinfo_rl_declaration);
		dualinfo_rl_emotion = (RelativeLayout) findViewById(R.id.dualinfo_rl_emotion);
		
		dualinfo_rl_engagement = (RelativeLayout) findViewById(R.id.dualinfo_rl_engagement);
		//性别、年龄、星座
		dualinfo_rl_gender = (RelativeLayout) findViewById(R.id.dualinfo_rl_gender);
		dualinfo_rl_age = (RelativeLayout) findViewById(R.id.dualinfo_rl_age);
		dualinfo_rl_constellation = (RelativeLayout) findViewById(R.id.dualinfo_rl_constellation);
		//行业、公司、学校
		dualinfo_rl_profession = (RelativeLayout) findViewById(R.id.dualinfo_rl_profession);
		dualinfo_rl_company = (RelativeLayout) findViewById(R.id.dualinfo_rl_company);
		dualinfo_rl_school = (RelativeLayout) findViewById(R.id.dualinfo_rl_school);
		//家乡、现居地
		dualinfo_rl_homeland = (RelativeLayout) findViewById(R.id.dualinfo_rl_homeland);
		dualinfo_rl_lives_in = (RelativeLayout) findViewById(R.id.dualinfo_rl_lives_in);
		//联结开始时间、结束时间、备注
		dualinfo_rl_start_time = (RelativeLayout) findViewById(R.id.dualinfo_rl_start_time);
		dualinfo_rl_end_time = (RelativeLayout) findViewById(R.id.dualinfo_rl_end_time);
		dualinfo_rl_eng_description = (RelativeLayout) findViewById(R.id.dualinfo_rl_eng_description);
		
		//昵称、个性签名、心情
		dualinfo_tv_nickname_value = (TextView) findViewById(R.id.dualinfo_tv_nickname_value);
		dualinfo_tv_declaration_value = (TextView) findViewById(R.id.dualinfo_tv_declaration_value);
		dualinfo_tv_emotion_value = (TextView) findViewById(R.id.dualinfo_tv_emotion_value);
		
		dualinfo_tv_engagement_value = (TextView) findViewById(R.id.dualinfo_tv_engagement_value);
		//性别、年龄、星座
		dualinfo_tv_gender_value = (TextView) findViewById(R.id.dualinfo_tv_gender_value);
		dualinfo_tv_age_value = (TextView) findViewById(R.id.dualinfo_tv_age_value);
		dualinfo_tv_constellation_value = (TextView) findViewById(R.id.dualinfo_tv_constellation_value);
		//行业、公司、学校
		dualinfo_tv_profession_value = (TextView) findViewById(R.id.dualinfo_tv_profession_value);
		dualinfo_tv_company_value = (TextView) findViewById(R.id.dualinfo_tv_company_value);
		dualinfo_tv_school_value = (TextView) findViewById(R.id.dualinfo_tv_school_value);
		//家乡、现居地
		dualinfo_tv_homeland_value = (TextView) findViewById(R.id.dualinfo_tv_homeland_value);
		dualinfo_tv_lives_in_value = (TextView) findViewById(R.id.dualinfo_tv_lives_in_value);
		//联结开始时间、结束时间、备注
		dualinfo_tv_start_time_value = (TextView) findViewById(R.id.dualinfo_tv_start_time_value);
		dualinfo_tv_end_time_value = (TextView) findViewById(R.id.dualinfo_tv_end_time_value);
		dualinfo_tv_eng_description_value = (TextView) findViewById(R.id.dualinfo_tv_eng_description_value);
		
		// These dialogs are created once and reused for every row; the date and time dialogs start
		// from the current moment held by a new GregorianCalendar.
		mEditDialog = new EditDialog(this, new EditDialogBtnClickListener()); 
		int[] gender = {R.string.man, R.string.woman};
		mListDialog = new ListDialog(this, R.style.Theme_sheet_dialog, gender, new ListDialogItemClickListener());
		
		mDateDialog = new DateDialog(this, new GregorianCalendar(), new DateUseListener());
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancel(true);
		
		mTimeDialog = new DateAndTimeDialog(this, new GregorianCalendar(), new TimeUseListener());
		
	}
	
	/**
	 *  <br> description : 显示或隐藏Icon
	 *  <br> param : isShow 显示或隐藏
	 *  <br> return : void
	 */
	private void showEditIcon(boolean isShow) {
		// Each id is looked up again on every call instead of being cached.
		for (int i=0; i<editIconIds.length; i++) findViewById(editIconIds[i]).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	private void setEvents(){
		dualinfo_rl_nickname.setOnClickListener(this);
		dualinfo_rl_declaration.setOnClickListener(this);
		dualinfo_rl_emotion.setOnClickListener(this);
		dualinfo_rl_engagement.setOnClickListener(this);
		dualinfo_rl_gender.setOnClickListener(this);
		dualinfo_rl_age.setOnClickListener(this);
		dualinfo_rl_constellation.setOnClickListener(this);
		dualinfo_rl_profession.setOnClickListener(this);
		dualinfo_rl_company.setOnClickListener(this);
		dualinfo_rl_school.setOnClickListener(this);
		dualinfo_rl_homeland.setOnClickListener(this);
		dualinfo_rl_lives_in.setOnClickListener(this);
		dualinfo_rl_start_time.setOnClickListener(this);
		dualinfo_rl_end_time.setOnClickListener(this);
		dualinfo_rl_eng_description.setOnClickListener(this);
		
		// Item taps either open the add-photo flow for the empty slot or open a per-photo menu;
		// see PhotoItemClickLestener.
		dualinfo_gv_photos.setOnItemClickListener(new PhotoItemClickLestener());
		
		
		dualinfo_actionbar.setLeftBtnListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		
		dualinfo_actionbar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until initData has loaded mInfo, so neither edit mode nor a save
				// can work on missing data.
				if (mInfo == null) return;
				// The first press enters edit mode and relabels the button as save. The next press
				// relabels it as edit, hides the icons and uploads the whole of mInfo. The icons
				// are hidden and isEdited is flipped before the request returns, whether it
				// succeeds or fails.
				if (!isEdited) {
					showEditIcon(true);
					dualinfo_actionbar.setRightText(R.string.btn_save);
				} else {
					dualinfo_actionbar.setRightText(R.string.btn_edit);
					showEditIcon(false);
					mLoadingDialog.show();
					new UpdateAnonymityInfo(new UpdateAnonymityInfo.SuccessCallback() {
						
						@Override
						public void success() {
							// On success the nickname is also kept in shared preferences under
							// "anonym_nickname", so other screens can read it without another
							// request.
							MyApplication.mApp.sprefsManager.saveString("anonym_nickname", mInfo.getNickname());
							mLoadingDialog.dismiss();
						}
					}, new UpdateAnonymityInfo.FailCallback() {
						
						@Override
						public void fail() {
							mLoadingDialog.dismiss();
						}
					}).execute(mInfo);
				}
				// Flips the mode for both branches above.
				isEdited = !isEdited ? true : false;
			}
		});
	}
	
	/**
	 *  <br> description : 退出该页面的操作处理
	 *  <br> param :
	 *  <br> return : void
	 */
	private void finishPage() {
		// In edit mode a confirmation dialog is shown, and only button 1 closes the page; any
		// other button just dismisses the dialog and stays in edit mode.
		if(isEdited) {
			final CustomDialog customDialog = new CustomDialog(DualInfoActivity.this, R.string.dialog_uinfo_exit, R.string.dialog_uinfo_exit_tip);
			customDialog.setOnDialogSelectId(new CustomDialog.OnDialogSelectId() {
				@Override
				public void onClick(int whichButton, Dialog dialog) {
					customDialog.dismiss();
					if (whichButton == 1) finish();
				}
			});
			customDialog.show();
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only in edit mode so it goes through the same confirmation; outside
		// edit mode the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEdited) {
			finishPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initData() {
		mLoadingDialog.show();
		// Requests the profile by the current user's id; on success mInfo is set before viewData
		// runs, because viewData reads every field from it.
		new NearbyFriendInfoTask(new NearbyFriendInfoTask.SuccessCallback() {
			
			@Override
			public void success(NearbyFriendInfo info) {
				mLoadingDialog.dismiss();
				mInfo = info;
				viewData();
			}
		}, new NearbyFriendInfoTask.FailCallback() {
			
			// On load failure the loading dialog is closed, a message is shown and the page is
			// closed, since mInfo stays null.
			@Override
			public void fail() {
				mLoadingDialog.dismiss();
				ToastUtil.getToast(DualInfoActivity.this, R.string.toast_data_get_fail).show();
				finish();
			}
		}).execute(MyApplication.mUser.getUserid());
	}
	
	private void viewData() {
		dualinfo_tv_nickname_value.setText(mInfo.getNickname()); //昵称
		dualinfo_tv_declaration_value.setText(mInfo.getSignature()); //个性签名


		// The emotion, engagement, constellation and profession values are stored as resource keys
		// and turned into display text by CommonUtils.getResouceString; an empty key leaves the
		// label as it is.
		if (mInfo.getEmotion().length() > 0) dualinfo_tv_emotion_value.setText(CommonUtils.getResouceString(this, mInfo.getEmotion())); //心情
		if (mInfo.getEngagement().length() > 0) dualinfo_tv_engagement_value.setText(CommonUtils.getResouceString(this, mInfo.getEngagement())); //联结状态
		// Gender 0 is shown as man and any other value as woman, the same order used by the gender
		// ListDialog.
		if (mInfo.getGender() == 0) dualinfo_tv_gender_value.setText(R.string.man); //性别
		else dualinfo_tv_gender_value.setText(R.string.woman);
		
		dualinfo_tv_age_value.setText("" + mInfo.getAge());
		if (mInfo.getConstellation().length() > 0) dualinfo_tv_constellation_value.setText(CommonUtils.getResouceString(this, mInfo.getConstellation())); //星座
		if (mInfo.getProfession().length() > 0) dualinfo_tv_profession_value.setText(CommonUtils.getResouceString(this, mInfo.getProfession())); //行业
		dualinfo_tv_company_value.setText(mInfo.getCompany());// 公司
		dualinfo_tv_school_value.setText(mInfo.getSchool()); //学校
		dualinfo_tv_homeland_value.setText(mInfo.getHomeland()); //家乡
		dualinfo_tv_lives_in_value.setText(mInfo.getLivesIn()); //现居地
		dualinfo_tv_start_time_value.setText(mInfo.getStrTime()); //联结开始时间
		dualinfo_tv_end_time_value.setText(mInfo.getEndTime()); //联结结束时间
		dualinfo_tv_eng_description_value.setText(mInfo.getEngDesc()); //联结备注
		
		// Adds an empty Photo as the add slot only when there are fewer than eight entries, so a
		// full album of eight shows no slot.
		if (mInfo.getPhotos().size() < 8) mInfo.getPhotos().add(new Photo());
		viewPhotos(mInfo.getPhotos().size(), mInfo.getPhotos());
	}
	
	private void viewPhotos(int count, List<Photo> imageItems) {
		int height = CommonUtils.dip2px(this, 80);
		// One row is 80dp high; more than four entries need two rows plus a 5dp gap. Example: five
		// entries give 2 × 80 + 5 = 165dp, converted to pixels.
		if (count > 4) height = height * 2 + CommonUtils.dip2px(this, 5);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
		dualinfo_gv_photos.setLayoutParams(layoutParams);
		// The adapter is created on the first call; later calls hand it mInfo's list and refresh
		// it, rather than creating a new adapter.
		if(mPhotoListAdapter == null){
			mPhotoListAdapter = new PhotoListAdapter(DualInfoActivity.this, imageItems);
			dualinfo_gv_photos.setAdapter(mPhotoListAdapter);
		} else {
			mPhotoListAdapter.setList(mInfo.getPhotos());
			mPhotoListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dualinfo_rl_nickname:
			// The text fields need mInfo loaded. The list and date items only check isEdited, which
			// is set only once mInfo is loaded.
			if (mInfo != null && isEdited) {
				mEditDialog.show();
				mEditDialog.configEditText(20, true);
				mEditDialog.setTitle(R.string.dialog_title_nickname);
				mEditDialog.setEditText(mInfo.getNickname());
				// Records which field the shared EditDialog is editing: 1 nickname, 2 signature, 3
				// company, 4 school, 5 engagement description. EditDialogBtnClickListener switches
				// on this value.
				edit_item_code = 1;
			}
			break;
		case R.id.dualinfo_rl_declaration: //个性签名
			if (mInfo != null && isEdited) {
				mEditDialog.show();
				mEditDialog.configEditText(50, true);
				mEditDialog.setTitle(R.string.dialog_title_declaration);
				mEditDialog.setEditText(mInfo.getSignature());
				edit_item_code = 2;
			}
			break;
		case R.id.dualinfo_rl_emotion: //心情
			if (isEdited) {
				// The array items are resource keys; the same key is stored in mInfo and used to
				// look up the visible text.
				String[] arrEmotion = getResources().getStringArray(R.array.dualinfo_emotion);
				mBottomDialog = new ListViewBottomDialog(this, arrEmotion, new EmotionItemClickListener(dualinfo_tv_emotion_value, arrEmotion));
				mBottomDialog.show();
			}
			break;
		case R.id.dualinfo_rl_engagement: //联结状态
			if (isEdited) {
				String[] arrEngagement = getResources().getStringArray(R.array.dualinfo_engagement);
				mBottomDialog = new ListViewBottomDialog(this, arrEngagement, new EmotionItemClickListener(dualinfo_tv_engagement_value, arrEngagement));
				mBottomDialog.show();
			}
			break;
			
		case R.id.dualinfo_rl_start_time:
			if (isEdited) {
				mTimeDialog.show();
				// The start-time and end-time rows share mTimeDialog and differ only in this code.
				eng_time_code = 1;
			}
			break;
			
		case R.id.dualinfo_rl_end_time:
			if (isEdited) {
				mTimeDialog.show();
				eng_time_code = 2;
			}
			break;
		case R.id.dualinfo_rl_eng_description: //联结备注
			if (mInfo != null && isEdited) {
				mEditDialog.show();
				mEditDialog.configEditText(100, true);
				mEditDialog.setTitle(R.string.dialog_title_desl);
				mEditDialog.setEditText(mInfo.getEngDesc());
				edit_item_code = 5;
			}
			break;
		case R.id.dualinfo_rl_gender: //性别
			if (isEdited) mListDialog.show();
			break;
		// Both the age row and the constellation row open the same date dialog, because
		// DateUseListener derives both values from the chosen birth date.
		case R.id.dualinfo_rl_age:
			if (isEdited) mDateDialog.show();
			break;
		case R.id.dualinfo_rl_constellation: //星座
			if (isEdited) mDateDialog.show();
			break;
		case R.id.dualinfo_rl_profession: //行业
			if (isEdited) {
				String[] arrProfession = getResources().getStringArray(R.array.dualinfo_profession);
				mBottomDialog = new ListViewBottomDialog(this, arrProfession, new EmotionItemClickListener(dualinfo_tv_profession_value, arrProfession));
				mBottomDialog.show();
			}
			break;
		case R.id.dualinfo_rl_company: //公司
			if (mInfo != null && isEdited) {
				mEditDialog.show();
				mEditDialog.configEditText(50, true);
				mEditDialog.setTitle(R.string.dialog_title_company);
				mEditDialog.setEditText(mInfo.getCompany());
				edit_item_code = 3;
			}
			break;
		case R.id.dualinfo_rl_school: //学校
			if (mInfo != null && isEdited) {
				mEditDialog.show();
				mEditDialog.configEditText(50, true);
				mEditDialog.setTitle(R.string.dialog_title_school);
				mEditDialog.setEditText(mInfo.getSchool());
				edit_item_code = 4;
			}
			break;
		case R.id.dualinfo_rl_homeland: //家乡
			// The result comes back in onActivityResult under REQUEST_CODE_ADDRESS.
			if (isEdited) redictToActivity(AdsCountryActivity.class, REQUEST_CODE_ADDRESS, null);
			break;
		case R.id.dualinfo_rl_lives_in: //现居地
			if (isEdited) redictToActivity(AdsCountryActivity.class, REQUEST_CODE_LIVES_IN, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the shared EditDialog's buttons. Only btnCode 1 applies the text, to the field
	 * chosen by edit_item_code; any other code just closes the dialog.
	 */
	class EditDialogBtnClickListener implements EditDialog.OnDailogBtnClick {

		@Override
		public void onClick(int btnCode) {
			if (btnCode == 1) {
				switch (edit_item_code) {
				case 1:
					// An empty nickname returns before dismiss, so the dialog stays open and the
					// nickname keeps its old value.
					if (mEditDialog.getEditText().length() == 0) return;
					// Prefixing "A" makes trim remove only trailing whitespace, and substring(1)
					// then drops the "A". Example: "  Tom  " becomes "A  Tom  ", then "A  Tom",
					// then "  Tom", so leading spaces are kept.
					mInfo.setNickname(("A" + mEditDialog.getEditText()).trim().substring(1));
					dualinfo_tv_nickname_value.setText(mInfo.getNickname());	
					break;
				case 2:
					mInfo.setSignature(("A" + mEditDialog.getEditText()).trim().substring(1));
					dualinfo_tv_declaration_value.setText(mInfo.getSignature());
					break;
				case 3:
					mInfo.setCompany(("A" + mEditDialog.getEditText()).trim().substring(1));
					dualinfo_tv_company_value.setText(mInfo.getCompany());
					break;
				case 4:
					mInfo.setSchool(("A" + mEditDialog.getEditText()).trim().substring(1));
					dualinfo_tv_school_value.setText(mInfo.getSchool());
					break;
				case 5:
					mInfo.setEngDesc(("A" + mEditDialog.getEditText()).trim().substring(1));
					dualinfo_tv_eng_description_value.setText(mInfo.getEngDesc());
					break;
				default:
					break;
				}
			}
			mEditDialog.dismiss();
		}
	}
	
	class ListDialogItemClickListener implements ListDialog.OnItemClickListener {

		@Override
		public void itemClick(int index) {
			// Index 0 and 1 follow the order of the gender array built in initViews, so 0 stores
			// gender 0 as man and 1 stores gender 1 as woman.
			switch (index) {
			case 0:
				mInfo.setGender(0);
				dualinfo_tv_gender_value.setText(R.string.man);
				break;
			case 1:
				mInfo.setGender(1);
				dualinfo_tv_gender_value.setText(R.string.woman);
				break;

			default:
				break;
			}
			mListDialog.dismiss();
		}
	}
	
	/**
	 * 照片列表中Item的点击监听
	 */
	class PhotoItemClickLestener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null URL marks the empty add slot, which opens AlbumActivity in single-pick mode
			// instead of a menu.
			if (mInfo.getPhotos().get(position).getPhotoUrl() != null) {
				List<Integer> ids = new ArrayList<Integer>();
				// The head picture only gets the view entry, so its menu has a single item and the
				// delete and set-as-head indexes below cannot be reached for it.
				if (mInfo.getPhotos().get(position).isHeadpic()) {
					ids.add(R.string.dialog_menu_view);
				} else {
					ids.add(R.string.dialog_menu_view);
					ids.add(R.string.dialog_menu_delete);
					ids.add(R.string.dialog_menu_set_head);
				}
				
				// ListDialog takes an int array, so the resource ids are copied out of the list.
				int[] items = new int[ids.size()];
				for (int i=0; i<ids.size(); i++) items[i] = ids.get(i);
				mPhotoDialog = new ListDialog(DualInfoActivity.this, R.style.Theme_sheet_dialog, items, new ListDialog.OnItemClickListener() {
					
					@Override
					public void itemClick(int index) {
						// The indexes follow the order in which ids were added above: 0 view, 1
						// delete, 2 set as head.
						switch (index) {
						case 0://大图预览
							List<ImageItem> showImtes = new ArrayList<ImageItem>();
							int count = mInfo.getPhotos().size();
							// Counts real photos for the preview by leaving out the empty slot.
							// With eight entries the last one is the slot only if its URL is null;
							// with fewer entries the last one is always the slot. Example: five
							// entries give four photos to preview.
							if (count == 8) {
								if (mInfo.getPhotos().get(7).getPhotoUrl() == null) count = 7;
								else count = 8;
							} else {
								count -= 1;
							}
							for (int i=0; i<count; i++) {
								ImageItem imageItem = new ImageItem();
								imageItem.setPhotoPath(mInfo.getPhotos().get(i).getPhotoUrl());
								showImtes.add(imageItem);
							}
							cutoverPage(position, showImtes);
							mPhotoDialog.dismiss();
							break;
						case 1: //删除
							mPhotoDialog.dismiss();
							mLoadingDialog.show();
							// The delete request is sent with the photo's path at the current
							// position; on success that entry is removed from the list.
							new DeleteAnonymityPhotoTask(new DeleteAnonymityPhotoTask.SuccessCallback() {
								
								@Override
								public void success() {
									mInfo.getPhotos().remove(position);
									// After a removal, an add slot is appended if the last entry
									// is now a real photo. Example: eight photos with no slot drop
									// to seven, so a slot returns and the list is eight entries
									// again.
									if (mInfo.getPhotos().get(mInfo.getPhotos().size() - 1).getPhotoUrl() != null) mInfo.getPhotos().add(new Photo());
									viewPhotos(mInfo.getPhotos().size(), mInfo.getPhotos());
									mLoadingDialog.dismiss();
								}
							}, new DeleteAnonymityPhotoTask.FailCallback() {
								
								@Override
								public void fail() {
									mLoadingDialog.dismiss();
								}
							}).execute(mInfo.getUserid(), mInfo.getPhotos().get(position).getPhotoUrl().replace(com.calmetix.net.HttpConfig.FILE_URL, ""));
							break;
						case 2: //设为头像
							mPhotoDialog.dismiss();
							mLoadingDialog.show();
							new SetAnonymityHeadpic(new SetAnonymityHeadpic.SuccessCallback() {
								
								@Override
								public void success() {
									mLoadingDialog.dismiss();
									// The head flag is cleared on the first photo, and the chosen
									// photo is moved to the front with the flag set. This keeps
									// the head picture at index 0, which the next call depends on.
									mInfo.getPhotos().get(0).setHeadpic(false);
									Photo tempPhoto = mInfo.getPhotos().get(position);
									tempPhoto.setHeadpic(true);
									mInfo.getPhotos().remove(position);
									mInfo.getPhotos().add(0, tempPhoto);
									viewPhotos(mInfo.getPhotos().size(), mInfo.getPhotos());
									// The new head picture's URL is kept in shared preferences
									// under "anonym_headpic".
									MyApplication.mApp.sprefsManager.saveString("anonym_headpic", tempPhoto.getPhotoUrl());
								}
							}, new SetAnonymityHeadpic.FailCallback() {
								
								@Override
								public void fail() {
									mLoadingDialog.dismiss();
								}
							}).execute(mInfo.getUserid(), mInfo.getPhotos().get(position).getPhotoUrl().replace(com.calmetix.net.HttpConfig.FILE_URL, ""));
							break;

						default:
							break;
						}
					}
				});
					mPhotoDialog.show();
			} else {
				// Asks AlbumActivity for a single image; the result is handled under
				// REQUEST_CODE_PHOTO.
				Bundle bundle = new Bundle();
				bundle.putInt("operate_code", AlbumActivity.OPERATE_SINGLE);
				redictToActivity(AlbumActivity.class, REQUEST_CODE_PHOTO, bundle);
			}
		}
		
		/**
		 * <br> description : 跳转到大图预览界面
		 * <br> param : @param index 当前显示的照片位置
		 * <br> param : @param showItems 需要显示的照片
		 * <br> return : void
		 */
		private void cutoverPage(int index, List<ImageItem> showItems) {
			// PreviewActivity receives the tapped position and the list of photos to show. The
			// position is valid in that list because the empty slot, when present, is always last.
			Bundle bundle = new Bundle();
			bundle.putInt("show_index", index);
			bundle.putParcelableArrayList("show_images", (ArrayList<ImageItem>) showItems);
			redictToActivity(PreviewActivity.class, bundle);
		}
		
	}
	
	/**
	 * Confirms the date dialog: it derives the constellation and the age from the chosen date and
	 * writes both into mInfo and their labels.
	 */
	class DateUseListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Calendar calendar = mDateDialog.getSetCalendar();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			
			String star;
			// dayArr[month - 1] is the first day of the month that belongs to the next sign. A day
			// before it uses starArr[month - 1], and any later day uses starArr[month]. Example:
			// month 3, day 25: dayArr[2] is 21 and 25 is not below it, so starArr[3],
			// "star_aries". The capricorn entry at both ends covers early January and late
			// December.
			if (day < dayArr[month - 1]) {
				star = starArr[month - 1];
			} else {
				star = starArr[month];
			}
			mInfo.setConstellation(star);
			dualinfo_tv_constellation_value.setText(CommonUtils.getResouceString(DualInfoActivity.this, mInfo.getConstellation())); //星座
			
			Calendar calendarNow = Calendar.getInstance();
			int yearNow = calendarNow.get(Calendar.YEAR);
			int monthNow = calendarNow.get(Calendar.MONTH) + 1;
			int dayNow = calendarNow.get(Calendar.DAY_OF_MONTH);
			int age = yearNow - year;
			// Subtracts one year when this year's birthday has not come yet: an earlier month now,
			// or the same month with an earlier day. Example: born month 6 day 15; on month 6 day
			// 10 with yearNow - year = 30, the age is 29.
			if (monthNow <= month) {
				if (monthNow == month) {
					if (dayNow < day) age--;
				} else {
					age -- ;
				}
			}
			// A chosen date in the future would give a negative age, so it is clamped to 0.
			mInfo.setAge(age < 0 ? 0 : age);
			dualinfo_tv_age_value.setText(mInfo.getAge() + "");
			
			mDateDialog.dismiss();
		}
		
	}
	
	/**
	 * One listener class serves the emotion, engagement and profession bottom lists. The target
	 * TextView's id decides which field of mInfo receives the picked key, and the label always
	 * shows the resolved text.
	 */
	class EmotionItemClickListener implements AdapterView.OnItemClickListener {
		private TextView mView;
		private String[] mItems;
		
		private EmotionItemClickListener(TextView view, String[] items) {
			this.mView = view;
			this.mItems = items;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mBottomDialog.dismiss();
			if (mView.getId() == R.id.dualinfo_tv_emotion_value) {
				mInfo.setEmotion(mItems[position]);
			} else if (mView.getId() == R.id.dualinfo_tv_profession_value) {
				mInfo.setProfession(mItems[position]);
			} else if (mView.getId() == R.id.dualinfo_tv_engagement_value) {
				mInfo.setEngagement(mItems[position]);
			}
			// The label shows the looked-up text, while mInfo keeps the raw key that viewData
			// resolves again after a reload.
			mView.setText(CommonUtils.getResouceString(mContext, mItems[position]));
		}
		
	}
	
	/**
	 * Thirteen resource keys indexed by the month number in DateUseListener, with capricorn
	 * repeated at both ends so that index 12 (late December) is valid.
	 */
	public static final String[] starArr = {"star_capricorn", "star_bottle", "star_pisces", "star_aries", "star_taurus", "star_gemini", "star_cancer",
		   "star_lion", "star_virgin", "star_scales", "star_scorpio", "star_archer", "star_capricorn"};
	/**
	 * One day boundary per month, indexed by month - 1. A day at or after the boundary belongs to
	 * the next sign in starArr.
	 */
	private static final int[] dayArr = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	
	class TimeUseListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			mTimeDialog.dismiss();
			// Choosing a new start time clears the end time in the model and on screen, so a start
			// is always picked before its end. Choosing an end time leaves the start as it is.
			switch (eng_time_code) {
			case 1:
				String startTime = mTimeDialog.getChooseTime();
				mInfo.setEndTime("");
				mInfo.setStrTime(startTime);
				dualinfo_tv_start_time_value.setText(startTime);
				dualinfo_tv_end_time_value.setText("");
				break;
			case 2:
				String endTime = mTimeDialog.getChooseTime();
				mInfo.setEndTime(endTime);
				dualinfo_tv_end_time_value.setText(endTime);
				break;
			default:
				break;
			}
		}

	}
}
