/*
 * Lets the user create a group, with a name, an optional head picture from the camera (then
 * cropped) or the album, and friends picked from a list loaded from the local database. onStart
 * binds IMService and the connection stores its IXmppManager in mXmppManager; onStop unbinds it.
 * Saving hands mGroup, that manager and mHandler to GroupCenter.createGroup and shows a loading
 * dialog. The handler then adds the checked friends through groupQuery and closes the screen on
 * success, or shows a toast and stays open on failure.
 */
package com.calmetix.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.CreateGroupFriendListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.GroupCenter;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.db.FriendOperate;
import com.calmetix.db.GroupOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Group;
import com.calmetix.service.IMService;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends BaseActivity {

	private ActionBar mActionbar;
	private ListDialog mlistDialog;
	private ImageView create_group_iv_headpic;
	private TextView create_group_et_name;
	private ListView mListView;
	/**
	 * Friends toggled on in the list; they are passed to groupQuery only after the group has been
	 * created, so picking members never blocks creation.
	 */
	private List<Friend> checkedFriendList = new ArrayList<Friend>();
	private FriendOperate mFriendOperate;
	private GroupOperate mGroupOperate;
	// 选择联系人列表
	private List<Friend> mFriendList;
	// 照相保存图片路径
	private String tempPhotoPath = "";
	// 回调码
	private static final int REQUEST_CODE_PHOTO = 1000;
	/**
	 * The camera result does not set the picture itself: it opens ClipActivity under
	 * REQUEST_CODE_CLIP, and both the album and clip results carry the final file in "clip_path".
	 */
	private static final int REQUEST_CODE_CAMERA = 1001;
	private static final int REQUEST_CODE_CLIP = 1002;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; the value at the moment of
	 * saving is what createGroup receives.
	 */
	private IXmppManager mXmppManager;
	private GroupCenter mGroupCenter;
	/**
	 * Collects the head picture path in onActivityResult and the name and owner on save, then is
	 * sent as one object.
	 */
	private Group mGroup = new Group();
	private CreateGroupFriendListAdapter mCreateGroupFriendListAdapter;
	private LoadingDialog mLoadingDialog;
	private ContentObserver mRefreshObserver;
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
	private MessageCenter mMessageCenter = new MessageCenter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		logic();
		initView();
		setEvent();
		// initData runs last because it attaches the adapter to mListView, which initView looks
		// up.
		initData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the camera file path after the activity is recreated, so a camera result that
		// arrives later still points at the file that was written; without the key, the path stays
		// an empty string.
		if (savedInstanceState.containsKey("carema_image_path")) {
			tempPhotoPath = savedInstanceState.getString("carema_image_path");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 横竖屏切换时保存照相时产生的图片路径
		outState.putString("carema_image_path", tempPhotoPath);
		super.onSaveInstanceState(outState);
	}

	private void logic() {
		// 初始化数据库操作对象
		mFriendOperate = new FriendOperate();
		mGroupOperate = new GroupOperate();
		// 初始化群中心
		mGroupCenter = new GroupCenter(mContext);
		// 初始化弹出框
		mLoadingDialog = new LoadingDialog(mContext);
		// Array order fixes the dialog positions: 0 takes a photo, 1 opens the album.
		int[] items = new int[] { R.string.photograph, R.string.photo_album };
		mlistDialog = new ListDialog(mContext, R.style.Theme_sheet_dialog,
				items, new ListDialog.OnItemClickListener() {
					@Override
					public void itemClick(int position) {
						switch (position) {
						case 0:
							// The millisecond timestamp gives each shot its own file name in the
							// temp image folder, and the path is kept so the camera result can
							// find the file.
							tempPhotoPath = new DirManager().getTmpImgDir() + System.currentTimeMillis() + ".jpg";
							CommonUtils.photograph(CreateGroupActivity.this,
									tempPhotoPath, REQUEST_CODE_CAMERA);
							mlistDialog.dismiss();
							break;
						case 1:
							Bundle bundle = new Bundle();
							bundle.putInt("operate_code", AlbumActivity.OPERATE_SINGLE);
							redictToActivity(AlbumActivity.class,
									REQUEST_CODE_PHOTO, bundle);
							mlistDialog.dismiss();
							break;
						}
					}
				});
	}

	private void initView() {
		mActionbar = (ActionBar) findViewById(R.id.create_group_actionbar);
		create_group_iv_headpic = (ImageView) findViewById(R.id.create_group_iv_headpic);
		create_group_et_name = (TextView) findViewById(R.id.create_group_et_name);
		mListView = (ListView) findViewById(R.id.create_group_listview);
		mActionbar.setRightText(R.string.group_save);
	}

	private void setEvent() {
		create_group_iv_headpic.setOnClickListener(this);
		mActionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mActionbar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With an empty name the tap does nothing: no dialog, no request and no message.
				if (!TextUtils.isEmpty(create_group_et_name.getText())) {
					mLoadingDialog.show();
					mGroup.setName(create_group_et_name.getText().toString());
					mGroup.setOwner(1);
					mGroupCenter.createGroup(mGroup, mXmppManager, mHandler);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag holds its selection state. 0 means unselected and turns the row to
				// the theme colour; any other value deselects it and turns it white.
				if ((Integer) view.getTag(R.id.tag_item_selected) == 0) {
					view.setTag(R.id.tag_item_selected, 1);
					checkedFriendList.add(mFriendList.get(position));
					view.setBackgroundResource(R.color.theme_color);
				} else {
					view.setTag(R.id.tag_item_selected, 0);
					// List.remove(Object) drops the first element equal to the friend at this
					// position.
					checkedFriendList.remove(mFriendList.get(position));
					view.setBackgroundResource(R.color.white);
				}
			}

		});
	}

	private void initData() {
		refreshData();
		mCreateGroupFriendListAdapter = new CreateGroupFriendListAdapter(mContext,
				mFriendList);
		mListView.setAdapter(mCreateGroupFriendListAdapter);
	}

	private void refreshData() {
		// Replaces the list reference; the adapter built in initData keeps whichever list it was
		// given.
		mFriendList = mFriendOperate.queryAll(mContext);
	}

	/**
	 * Created on the main thread during construction, so GroupCenter's result messages are handled
	 * on the UI thread, where dialogs and toasts may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_CREATE_GROUP_SUCC:
				mGroupCenter.groupQuery(mGroup, checkedFriendList, mXmppManager);
				mLoadingDialog.dismiss();
				ToastUtil.getToast(mContext, R.string.toast_create_group_succ)
						.show();
				finish();
				break;
			case Constants.HANDLER_CREATE_GROUP_FAIL:
				mLoadingDialog.dismiss();
				ToastUtil.getToast(mContext, R.string.toast_create_group_fail)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		// Binding in onStart and unbinding in onStop keeps the two calls paired on every visible
		// cycle.
		bindService(new Intent(mContext, IMService.class),
				mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unbindService(mXMPPServiceConnection);
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.create_group_iv_headpic:
			mlistDialog.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so a cancelled pick keeps the previous head
		// picture.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PHOTO) {
				ImageLoader.getInstance().displayImage(
						"file:///" + data.getStringExtra("clip_path"),
						create_group_iv_headpic,
						MyApplication.mApp
								.getOptions(R.drawable.default_headpic));
				mGroup.setHeadpic(data.getStringExtra("clip_path"));
			} else if (requestCode == REQUEST_CODE_CAMERA) {
				// The photo path is forwarded to the cropper as a file URI; the cropped image
				// returns through the REQUEST_CODE_CLIP branch below.
				Bundle bundle = new Bundle();
				bundle.putString("img_path",
						"file:///" + tempPhotoPath);
				redictToActivity(ClipActivity.class, REQUEST_CODE_CLIP, bundle);
			} else if (requestCode == REQUEST_CODE_CLIP) {
				ImageLoader.getInstance().displayImage(
						"file:///" + data.getStringExtra("clip_path"),
						create_group_iv_headpic,
						MyApplication.mApp
								.getOptions(R.drawable.default_headpic));
				mGroup.setHeadpic(data.getStringExtra("clip_path"));
			}
		}
	}

	// XMPP服务连接
	private class XMPPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the service's binder into an IXmppManager, either the local object
			// or a proxy to another process.
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
		}

	}

}
