/*
 * Edits a group's name and head picture. onCreate reads the Group parcel, fills the name field and
 * image, and wires the buttons. Tapping the head opens AlbumActivity in single-pick mode, and
 * onActivityResult stores the returned clip path in filePath. The right action-bar button sends
 * the group id, the name and filePath to EditGroupTask. On success the updated Group goes back to
 * the caller as a RESULT_OK "group" extra and is also written locally through GroupOperate.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.db.GroupOperate;
import com.calmetix.entity.Group;
import com.calmetix.task.EditGroupTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

/**
 * 编辑群组信息
 * 
 */
public class GroupEditActivity extends BaseActivity {
	private ActionBar groupedit_actionbar;// 顶部返回和标题栏
	private ImageView activity_group_edit_iv_head;// 头像
	private EditText activity_group_edit_et_name;// 编辑群组名字
	/**
	 * Matched in onActivityResult so that only the album pick started below updates the head
	 * picture.
	 */
	private final static int REQUEST_CODE_HEAD = 100;
	/**
	 * Stays empty until a picture is picked, so an unchanged head sends an empty path as the
	 * task's third argument.
	 */
	private String filePath = "";
	private Group mGroup;
	private LoadingDialog mLoadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_edit);
		// The caller must put a Group parcel under "group"; viewData and the save button read
		// mGroup directly.
		mGroup = getIntent().getExtras().getParcelable("group");
		initViews();
		setEvents();
		viewData();
	}

	private void initViews() {
		groupedit_actionbar = (ActionBar) findViewById(R.id.groupedit_actionbar);
		activity_group_edit_iv_head = (ImageView) findViewById(R.id.activity_group_edit_iv_head);
		activity_group_edit_et_name = (EditText) findViewById(R.id.activity_group_edit_et_name);
		mLoadingDialog = new LoadingDialog(GroupEditActivity.this);
	}

	private void setEvents() {
		groupedit_actionbar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		groupedit_actionbar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = activity_group_edit_et_name.getText().toString();
				// A blank or whitespace-only name sends no request and gives no message; a valid
				// name is sent untrimmed.
				if(name.trim().length() != 0){
					mLoadingDialog.show();
					new EditGroupTask(new EditGroupTask.EditGroupCallBack() {
						
						@Override
						public void success(String fileUrl) {
							
							mLoadingDialog.dismiss();
							
							mGroup.setName(activity_group_edit_et_name.getText().toString());
							// An empty fileUrl means no new head was stored, so the old headpic is
							// kept in the returned Group.
							if(fileUrl.length() > 0)
								mGroup.setHeadpic(fileUrl);
							Intent intent = new Intent();
							intent.putExtra("group", mGroup);
							setResult(RESULT_OK, intent);
							finish();
							
							// finish() only schedules the close, so this local database update
							// still runs after the result is set.
							new GroupOperate().updateByGid(GroupEditActivity.this, mGroup, true);
						}
						
						@Override
						public void fail() {
							mLoadingDialog.dismiss();
							ToastUtil.getToast(GroupEditActivity.this, R.string.toast_modify_msg_fail).show();
						}
					}).execute(new String[]{
							mGroup.getId(),
							name,
							filePath
					});
				}
			}
		});

		activity_group_edit_iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// OPERATE_SINGLE tells the album to return a single image.
				bundle.putInt("operate_code", AlbumActivity.OPERATE_SINGLE);
				redictToActivity(AlbumActivity.class, REQUEST_CODE_HEAD, bundle);
			}
		});
	}

	private void viewData(){
		activity_group_edit_et_name.setText(mGroup.getName());
		ImageLoader.getInstance().displayImage(
				mGroup.getHeadpic(), activity_group_edit_iv_head, MyApplication.mApp.getOptions(R.drawable.default_headpic));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(RESULT_OK == resultCode   && REQUEST_CODE_HEAD == requestCode){
			// The album returns the cropped image's path under "clip_path"; it is kept for the
			// next save.
			filePath = data.getExtras().getString("clip_path");
			ImageLoader.getInstance().displayImage(
					"file:///" + filePath, activity_group_edit_iv_head,  MyApplication.mApp.getOptions(R.drawable.default_headpic));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
