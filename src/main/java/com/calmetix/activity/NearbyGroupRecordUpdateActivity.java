/*
 * Edits a nearby group record passed in through the intent: text fields go through one shared edit
 * dialog, start and end times through a date/time dialog, the location through a map picker, and
 * up to eight photos through a grid. The photo list ends with a placeholder Photo whose URL is
 * null, acting as an "add" cell while there is room. The upload, delete and initial display paths
 * restore it, and both exits strip it before returning. The shared dialogs learn which field they
 * serve from edit_item_code and activity_time_code, which are set when a row is tapped and read
 * when the dialog's button fires. Photo upload, delete and set-head run as tasks and change the
 * local list only on success.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.adapter.PhotoListAdapter;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.entity.Photo;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.task.DeleteCommunityPhotoTask;
import com.calmetix.task.ModifyNearbyGroupTask;
import com.calmetix.task.SetCommunityHeadTask;
import com.calmetix.task.UploadCommunityPhotoTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.DateAndTimeDialog;
import com.calmetix.widget.EditDialog;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.ListViewBottomDialog;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class NearbyGroupRecordUpdateActivity extends BaseActivity{

	/**
	 * Distinguishes the album result from the location result in onActivityResult.
	 */
	private final static int REQUEST_CODE_PHOTO = 1000;
	private final static int REQUEST_CODE_OPTION_LOCATION = 1001;
	
	private ActionBar nearby_group_record_up_actionbar;
	private GridView nearby_group_record_up_gv_photos;
	private TextView nearby_group_record_up_tv_name_value;
	private TextView nearby_group_record_up_tv_description_value;
	private TextView nearby_group_record_up_tv_loc_value;
	private TextView nearby_group_record_up_tv_activity_value;
	private TextView nearby_group_record_up_tv_start_value;
	private TextView nearby_group_record_up_tv_end_value;
	private TextView nearby_group_record_up_tv_act_desc_value;
	private RelativeLayout nearby_group_record_md_rl_nickname;
	private RelativeLayout nearby_group_record_md_rl_description;
	private RelativeLayout nearby_group_record_md_rl_loc;
	private RelativeLayout nearby_group_record_md_rl_activity;
	private RelativeLayout nearby_group_record_md_rl_start;
	private RelativeLayout nearby_group_record_md_rl_end;
	private RelativeLayout nearby_group_record_md_rl_act_desc;
	
	/**
	 * The record being edited; its photo list is changed in place and is the same list the grid
	 * adapter shows.
	 */
	private NearbyGroup mNearbyGroup;
	private PhotoListAdapter mPhotoListAdapter;
	
	private EditDialog mEditDialog;
	private ListViewBottomDialog mBottomDialog;
	private DateAndTimeDialog mTimeDialog;
	private ListDialog mPhotoDialog;
	private LoadingDialog mLoadingDialog;
	/**
	 * Tells the shared edit dialog's confirm handler which field to write: 1 name, 2 description,
	 * 3 activity description, 4 activity.
	 */
	private int edit_item_code;
	/**
	 * Tells the time dialog's handler which time to write: 1 start, 2 end.
	 */
	private int activity_time_code;
	
	private String tmpPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_group_record_update);
		
		// Every later step reads this parcel, so the launching screen must supply
		// "nearby_group_info".
		mNearbyGroup = getIntent().getParcelableExtra("nearby_group_info");
		
		// Order matters: views must be looked up before listeners attach to them and before data
		// is written into them.
		initViews();
		setEvents();
		viewData();
	}
	
	private void initViews(){
		nearby_group_record_up_actionbar = (ActionBar) findViewById(R.id.nearby_group_record_up_actionbar);
		nearby_group_record_up_gv_photos = (GridView) findViewById(R.id.nearby_group_record_up_gv_photos);
		
		nearby_group_record_up_tv_name_value = (TextView) findViewById(R.id.nearby_group_record_up_tv_name_value);
		nearby_group_record_up_tv_description_value = (TextView) findViewById(R.id.nearby_group_record_up_tv_description_value);
		nearby_group_record_up_tv_loc_value = (TextView) findViewById(R.id.nearby_group_record_up_tv_loc_value);
		nearby_group_record_up_tv_activity_value = (TextView) findViewById(R.id.nearby_group_record_up_tv_activity_value);
		nearby_group_record_up_tv_start_value = (TextView) findViewById(R.id.nearby_group_record_up_tv_start_value);
		nearby_group_record_up_tv_end_value = (TextView) findViewById(R.id.nearby_group_record_up_tv_end_value);
		nearby_group_record_up_tv_act_desc_value = (TextView) findViewById(R.id.nearby_group_record_up_tv_act_desc_value);
		
		nearby_group_record_md_rl_nickname = (RelativeLayout) findViewById(R.id.nearby_group_record_md_rl_nickname);
		nearby_group_record_md_rl_description = (RelativeLayout) findViewById(R.id.nearby_group_record_md_rl_description);
		nearby_group_record_md_rl_loc = (RelativeLayout) findViewById(R.id.nearby_group_record_md_rl_loc);
		nearby_group_record_md_rl_activity = (RelativeLayout) findViewById(R.id.nearby_group_record_md_rl_activity);
		nearby_group_record_md_rl_start = (RelativeLayout) findViewById(R.id.nearby_group_record_md_rl_start);
		nearby_group_record_md_rl_end = (RelativeLayout) findViewById(R.id.nearby_group_record_md_rl_end);
		nearby_group_record_md_rl_act_desc = (RelativeLayout) findViewById(R.id.nearby_group_record_md_rl_act_desc);
		
		mEditDialog = new EditDialog(this, new EditDialogBtnClickListener());
		mLoadingDialog = new LoadingDialog(this);
		// Built once, starting from the current time; the same dialog serves both the start and
		// end rows.
		mTimeDialog = new DateAndTimeDialog(this, new GregorianCalendar(), new TimeUseListener());
	}
	
	private void setEvents(){
		nearby_group_record_md_rl_nickname.setOnClickListener(this);
		nearby_group_record_md_rl_description.setOnClickListener(this);
		nearby_group_record_md_rl_loc.setOnClickListener(this);
		nearby_group_record_md_rl_activity.setOnClickListener(this);
		nearby_group_record_md_rl_start.setOnClickListener(this);
		nearby_group_record_md_rl_end.setOnClickListener(this);
		nearby_group_record_md_rl_act_desc.setOnClickListener(this);
		
		nearby_group_record_up_gv_photos.setOnItemClickListener(new PhotoItemClickLestener());
		
		nearby_group_record_up_actionbar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back does not save to the server; it drops a trailing placeholder so the caller
				// gets only real photos. This expects the list to hold at least one entry.
				if(mNearbyGroup.getPhotos().get(mNearbyGroup.getPhotos().size() - 1).getPhotoUrl() == null){
					mNearbyGroup.getPhotos().remove(mNearbyGroup.getPhotos().size() - 1);
				}
				intent.putExtra("nearby_group", mNearbyGroup);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		nearby_group_record_up_actionbar.setRightBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoadingDialog.show();
				// Sends the whole record; only success closes the screen with a result, while
				// failure just hides the loading dialog so the user can retry.
				new ModifyNearbyGroupTask(new ModifyNearbyGroupTask.TaskCallBack() {
					
					@Override
					public void success() {
						mLoadingDialog.dismiss();
						Intent intent = new Intent();
						// Same placeholder stripping as the back button, so both exits return the
						// same shape of list.
						if(mNearbyGroup.getPhotos().get(mNearbyGroup.getPhotos().size() - 1).getPhotoUrl() == null){
							mNearbyGroup.getPhotos().remove(mNearbyGroup.getPhotos().size() - 1);
						}
						intent.putExtra("nearby_group", mNearbyGroup);
						setResult(RESULT_OK, intent);
						finish();
					}
					
					@Override
					public void fail() {
						mLoadingDialog.dismiss();
					}
				}).execute(mNearbyGroup);
				
			}
		});
		
	}

	private void viewData(){
		nearby_group_record_up_tv_name_value.setText(mNearbyGroup.getName());
		nearby_group_record_up_tv_description_value.setText(mNearbyGroup.getDescription());
		// Expects the record to carry a location object.
		nearby_group_record_up_tv_loc_value.setText(mNearbyGroup.getLocationInfo().getAddress());
		nearby_group_record_up_tv_activity_value.setText(mNearbyGroup.getActivity());
		nearby_group_record_up_tv_start_value.setText(mNearbyGroup.getStrTime());
		nearby_group_record_up_tv_end_value.setText(mNearbyGroup.getEndTime());
		nearby_group_record_up_tv_act_desc_value.setText(mNearbyGroup.getActDesc());
		
		// Adds the "add" cell only when there is room and none is present yet. For example, 3 real
		// photos become 4 entries; 8 real photos get no placeholder.
		if(mNearbyGroup.getPhotos().size() < 8 && mNearbyGroup.getPhotos().get(mNearbyGroup.getPhotos().size() - 1).getPhotoUrl() != null){
			mNearbyGroup.getPhotos().add(new Photo());
		}
		
		viewPhotos(mNearbyGroup.getPhotos().size(), mNearbyGroup.getPhotos());
	}
	
	/**
	 * Length includes the placeholder. Up to 4 entries fit one 80dp row; more use two rows plus a
	 * 5dp gap, so 4 real photos plus a placeholder (5 entries) take two rows.
	 */
	private void viewPhotos(int length, List<Photo> imageItems){
		// 控制照片显示的Size
		int layout_height = CommonUtils.dip2px(this, 80);
		if(length > 4){
			layout_height = layout_height * 2 + CommonUtils.dip2px(this, 5);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, layout_height);
		nearby_group_record_up_gv_photos.setLayoutParams(layoutParams);
		
		// 显示照片
		if(mPhotoListAdapter == null){
			// The adapter is created on the first call and reused afterwards, with only its list
			// replaced and refreshed.
			mPhotoListAdapter = new PhotoListAdapter(this, imageItems);
			nearby_group_record_up_gv_photos.setAdapter(mPhotoListAdapter);
		}else{
			mPhotoListAdapter.setList(mNearbyGroup.getPhotos());
			mPhotoListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_group_record_md_rl_nickname:{
			mEditDialog.show();
			// Each text case configures and prefills the dialog, then records the field code that
			// EditDialogBtnClickListener reads on confirm.
			mEditDialog.configEditText(20, false);
			mEditDialog.setTitle(R.string.dialog_title_name);
			mEditDialog.setEditText(mNearbyGroup.getName());
			edit_item_code = 1;
		}
			break;
		case R.id.nearby_group_record_md_rl_description:{
			mEditDialog.show();
			mEditDialog.configEditText(100, false);
			mEditDialog.setTitle(R.string.dialog_title_desl);
			mEditDialog.setEditText(mNearbyGroup.getDescription());
			edit_item_code = 2;
		}
			break;
		case R.id.nearby_group_record_md_rl_loc:{
			Bundle bundle = new Bundle();
			bundle.putString("prev_activity", OptionLocationActivity.class.getSimpleName());
			// The picker is started for a result, which onActivityResult handles through its
			// location branch.
			redictToActivity(OptionMapLocationActivity.class, REQUEST_CODE_OPTION_LOCATION, bundle);
		}
			break;
		case R.id.nearby_group_record_md_rl_activity:{
			mEditDialog.show();
			mEditDialog.configEditText(20, true);
			mEditDialog.setTitle(R.string.dialog_title_desl);
			mEditDialog.setEditText(mNearbyGroup.getActivity());
			edit_item_code = 4;
		}
			break;
		case R.id.nearby_group_record_md_rl_start:{
			mTimeDialog.show();
			// The time code is set after the dialog opens, but it is read only when the user
			// confirms a choice.
			activity_time_code = 1;
		}
			break;
		case R.id.nearby_group_record_md_rl_end:{
			mTimeDialog.show();
			activity_time_code = 2;
		}
			break;
		case R.id.nearby_group_record_md_rl_act_desc:{
			mEditDialog.show();
			mEditDialog.configEditText(100, true);
			mEditDialog.setTitle(R.string.dialog_title_desl);
			mEditDialog.setEditText(mNearbyGroup.getActDesc());
			edit_item_code = 3;
		}
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK leaves the record untouched.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_PHOTO){
				mLoadingDialog.show();
				// The album screen returns the chosen file's path under "clip_path"; data is
				// assumed non-null on OK.
				String filePath = data.getExtras().getString("clip_path");
				new UploadCommunityPhotoTask(new UploadCommunityPhotoTask.UploadCommunityPhotoCallBack() {
					
					@Override
					public void success(final String fileUrl) {
						mLoadingDialog.dismiss();
						// 添加
						mNearbyGroup.getPhotos().add(mNearbyGroup.getPhotos().size() - 1, new Photo(fileUrl, false));
						
						// 删除
						if(mNearbyGroup.getPhotos().size() == 9){
							mNearbyGroup.getPhotos().remove(mNearbyGroup.getPhotos().size() - 1);
						}
						
						viewPhotos(mNearbyGroup.getPhotos().size(), mNearbyGroup.getPhotos());
					}
					
					@Override
					public void fail() {
						ToastUtil.getToast(NearbyGroupRecordUpdateActivity.this, R.string.toast_upload_photo_fail).show();
						mLoadingDialog.dismiss();
					}
				}).execute(mNearbyGroup.getId(), filePath);
			}else {
				// Any OK result that is not from the album is treated as the location picker's
				// result.
				LocationInfo locationInfo = data.getParcelableExtra("location_info");
				mNearbyGroup.setLocationInfo(locationInfo);
				nearby_group_record_up_tv_loc_value.setText(locationInfo.getAddress());
			}
		}
	}
	
	class EditDialogBtnClickListener implements EditDialog.OnDailogBtnClick{

		@Override
		public void onClick(int btnCode) {
			// Only button code 1 writes the text; any other code just closes the dialog.
			if(btnCode == 1){
				switch (edit_item_code) {
				case 1:{
					// Prefixing "A" before trim and removing it afterwards keeps leading
					// whitespace and strips only the trailing part. For example, "  ab  " becomes
					// "  ab". The same idiom is used in the cases below.
					String nickname = ("A" + mEditDialog.getEditText()).trim().substring(1);
					mNearbyGroup.setName(nickname);
					nearby_group_record_up_tv_name_value.setText(mNearbyGroup.getName());
				}
					break;
				case 2:{
					String description = ("A" + mEditDialog.getEditText()).trim().substring(1);
					mNearbyGroup.setDescription(description);
					nearby_group_record_up_tv_description_value.setText(mNearbyGroup.getDescription());
				}
					break;
				case 3:{
					String actDesc = ("A" + mEditDialog.getEditText()).trim().substring(1);
					mNearbyGroup.setActDesc(actDesc);
					nearby_group_record_up_tv_act_desc_value.setText(mNearbyGroup.getActDesc());
				}
					break;
				case 4:{
					String activity = ("A" + mEditDialog.getEditText()).trim().substring(1);
					mNearbyGroup.setActivity(activity);
					nearby_group_record_up_tv_activity_value.setText(mNearbyGroup.getActivity());
				}
					break;
				default:
					break;
				}
			}
			
			mEditDialog.dismiss();
		}
		
	}
	
	class TimeUseListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mTimeDialog.dismiss();
			switch (activity_time_code) {
			case 1:{
				String startTime = mTimeDialog.getChooseTime();
				// Choosing a new start time clears the end time, so the end must be picked again
				// after any start change.
				mNearbyGroup.setEndTime("");
				mNearbyGroup.setStrTime(startTime);
				nearby_group_record_up_tv_start_value.setText(startTime);
				nearby_group_record_up_tv_end_value.setText("");
			}
				break;
			case 2:{
				String endTime = mTimeDialog.getChooseTime();
				mNearbyGroup.setEndTime(endTime);
				nearby_group_record_up_tv_end_value.setText(endTime);
			}
				break;
			default:
				break;
			}
		}
		
	}
	
	class PhotoItemClickLestener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Tapping the placeholder opens the album in single-pick mode; the chosen file arrives
			// through REQUEST_CODE_PHOTO.
			if(mNearbyGroup.getPhotos().get(position).getPhotoUrl() == null){
				Bundle bundle = new Bundle();
				bundle.putInt("operate_code", AlbumActivity.OPERATE_SINGLE);
				redictToActivity(AlbumActivity.class, REQUEST_CODE_PHOTO, bundle);
				return;
			}

			List<Integer> ids = new ArrayList<Integer>();
			
			// The head picture offers only "view". Other photos offer view, delete and set head,
			// so the item indexes 0, 1 and 2 in itemClick map to those actions in this order.
			if(mNearbyGroup.getPhotos().get(position).isHeadpic()){
				ids.add(R.string.dialog_menu_view);
			}else {
				ids.add(R.string.dialog_menu_view);
				ids.add(R.string.dialog_menu_delete);
				ids.add(R.string.dialog_menu_set_head);
			}
			
			int[] items = new int[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				items[i] = ids.get(i);
			}
			
			// A fresh dialog is built on each tap and kept in the field so the item handlers can
			// dismiss it.
			mPhotoDialog = new ListDialog(
					NearbyGroupRecordUpdateActivity.this, 
					R.style.Theme_sheet_dialog, 
					items, new ListDialog.OnItemClickListener() {
				
				@Override
				public void itemClick(int item) {
					switch (item) {
					case 0:
						List<ImageItem> showImtes = new ArrayList<ImageItem>();
						// The preview count leaves out the placeholder. With 8 entries, the count
						// is 7 if the last one is the placeholder and 8 if all are real. Any
						// smaller list is assumed to end with the placeholder, so 5 entries give 4
						// previews.
						int count = mNearbyGroup.getPhotos().size();
						if(count == 8){
							if(mNearbyGroup.getPhotos().get(7).getPhotoUrl() == null){
								count -= 1;
							}else{
								count = 8;
							}
						}else {
							count -= 1;
						}
						for (int i = 0; i < count; i++) {
							ImageItem imageItem = new ImageItem();
							imageItem.setPhotoPath(mNearbyGroup.getPhotos().get(i).getPhotoUrl());
							showImtes.add(imageItem);
						}
						// The placeholder is last, so the tapped position indexes the same photo
						// in the preview list.
						cutoverPage(position, showImtes);
						mPhotoDialog.dismiss();
						break;
					case 1:{
						mPhotoDialog.dismiss();
						mLoadingDialog.show();
						// The server is given the photo's path with the HttpConfig.MSG_FILE_URL
						// prefix removed, along with the group id.
						new DeleteCommunityPhotoTask(new DeleteCommunityPhotoTask.DeleteCommunityPhotoCallback() {
							
							@Override
							public void success() {
								// The position captured at tap time is removed only after the
								// server confirms the delete.
								mNearbyGroup.getPhotos().remove(position);
								
								// If the list had been full with no placeholder, deleting one
								// photo leaves room, so the "add" cell is appended again. For
								// example, 8 real photos become 7 plus the placeholder.
								if(mNearbyGroup.getPhotos().get(mNearbyGroup.getPhotos().size() - 1).getPhotoUrl() != null){
									mNearbyGroup.getPhotos().add(new Photo());
								}
								
								viewPhotos(mNearbyGroup.getPhotos().size(), mNearbyGroup.getPhotos());
								mLoadingDialog.dismiss();
							}
							
							@Override
							public void faild() {
								mLoadingDialog.dismiss();
							}
						}).execute(mNearbyGroup.getId(), mNearbyGroup.getPhotos().get(position).getPhotoUrl().replace(com.calmetix.net.HttpConfig.MSG_FILE_URL, ""));
					}
						break;
					case 2:{
						mPhotoDialog.dismiss();
						mLoadingDialog.show();
						// Uses the same prefix-stripped path as the delete call.
						new SetCommunityHeadTask(new SetCommunityHeadTask.SetCommunityHeadCallback() {
							
							@Override
							public void success() {
								mLoadingDialog.dismiss();

								// Treats entry 0 as the current head and clears its flag. The
								// chosen photo is then moved to the front, so choosing position 3
								// shifts entries 0 to 2 down to 1 to 3.
								mNearbyGroup.getPhotos().get(0).setHeadpic(false);
								Photo photo = mNearbyGroup.getPhotos().get(position);
								photo.setHeadpic(true);
								
								mNearbyGroup.getPhotos().remove(position);
								mNearbyGroup.getPhotos().add(0, photo);
								
								viewPhotos(mNearbyGroup.getPhotos().size(), mNearbyGroup.getPhotos());
							}
							
							@Override
							public void faild() {
								mLoadingDialog.dismiss();
							}
						}).execute(mNearbyGroup.getId(), mNearbyGroup.getPhotos().get(position).getPhotoUrl().replace(com.calmetix.net.HttpConfig.MSG_FILE_URL, ""));
					}
						break;
					default:
						break;
					}
				}
			});
			mPhotoDialog.show();
		}
		
		/**
		 * Opens the preview screen at the tapped index without waiting for a result.
		 */
		private void cutoverPage(int position, List<ImageItem> showItems){
			Bundle bundle = new Bundle();
			bundle.putInt("show_index", position);
			bundle.putParcelableArrayList("show_images", (ArrayList) showItems);
			redictToActivity(PreviewActivity.class, bundle);
		}
		
	}
	
}
