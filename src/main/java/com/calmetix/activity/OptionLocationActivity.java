/*
 * Collects the data for a new nearby group (a head picture, a location, a name and a description)
 * and submits it. The location comes either from the launching intent or from
 * OptionMapLocationActivity through onActivityResult. The picture comes from the camera, by way of
 * ClipActivity, or from AlbumActivity. All values are written into the single mNearbyGroup, which
 * survives recreation through the saved-state bundle. On submit the form is checked, the group is
 * sent through NearbyGroupCenter with the XMPP binder bound in onStart, and the outcome comes back
 * as a message to mHandler.
 */
package com.calmetix.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.service.IMService;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.LoadingDialog;

public class OptionLocationActivity extends BaseActivity{
	private ActionBar mActionBar;
	private RelativeLayout option_location_rl;
	private ImageView add_nearby_group_headpic;
	private TextView option_location_tv_title;
	private TextView option_location_tv_content;
	private Button option_location_btn_next;
	private EditText option_location_et_name;
	private EditText option_location_et_description;
	private NearbyGroupCenter mNearbyGroupCenter;
	private LocationInfo mLocationInfo;
	private IXmppManager mXmppManager;
	private LoadingDialog locationDialog;
	private ListDialog listDialog;

	/**
	 * Request codes let onActivityResult tell the child screens apart; any RESULT_OK code other
	 * than the first three is treated as a location result.
	 */
	private static final int REQUEST_CODE_PHOTO = 1000;
	private static final int REQUEST_CODE_CAMERA = 1001;
	private static final int REQUEST_CODE_CLIP = 1002;
	private static final int REQUEST_CODE_OPTION_LOCATION = 1003;
	/**
	 * File the camera is asked to write to: built when the camera item is chosen and read back
	 * when REQUEST_CODE_CAMERA returns, so it is also kept in the saved-state bundle.
	 */
	private String tempPhotoPath = "";
	
	/**
	 * Accumulates every form value; checkForm reads the head picture from here, and submit fills
	 * in name and description just before sending.
	 */
	private NearbyGroup mNearbyGroup = new NearbyGroup();
	
	/**
	 * Receives the outcome of createNearbyGroup: success closes the screen, while failure shows a
	 * toast and leaves the form filled in for another try. Other message codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// nearby group created
			case Constants.HANDLER_CREATE_NEARBY_GROUP_SUCC:
				finish();
				locationDialog.dismiss();
				break;
			// nearby group creation failed
			case Constants.HANDLER_CREATE_NEARBY_GROUP_FAIL:
				ToastUtil.getToast(mContext, R.string.toast_create_nearby_group_fail).show();
				locationDialog.dismiss();
				break;

			default:
				break;
			}
		}
		
	};
	
	private ServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
	
	/**
	 * Tracks the IMService binder; mXmppManager is null until the first connection and again after
	 * a disconnect, and submit passes whatever value it holds at that moment.
	 */
	private class XMPPServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option_location);
		// The restored group replaces the fresh one before logic() runs, so a location from the
		// launching intent is then written over the restored group's location.
		if(savedInstanceState != null){
			mNearbyGroup = savedInstanceState.getParcelable("nearby_group");
		}
		logic();
    	initView();
    	setEvent();
    	initData();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the camera target path so a photo taken while the activity was recreated can
		// still be passed to ClipActivity.
		if(savedInstanceState.containsKey("carema_image_path")){
			tempPhotoPath = savedInstanceState.getString("carema_image_path");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("nearby_group", mNearbyGroup);
		outState.putString("carema_image_path", tempPhotoPath);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Binding in onStart and unbinding in onStop pairs the connection with the visible
		// lifetime; BIND_AUTO_CREATE starts IMService if it is not running.
		bindService(new Intent(mContext, IMService.class), mXMPPServiceConnection,
				Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(mXMPPServiceConnection);
	}

	private void logic(){
		mNearbyGroupCenter = new NearbyGroupCenter(this);
		// May be absent; then the location text stays empty and checkForm refuses to submit until
		// a place is picked on the map.
		mLocationInfo = getIntent().getParcelableExtra("location_info");
		if(mLocationInfo != null){
			mNearbyGroup.setLocationInfo(mLocationInfo);
		}
		locationDialog = new LoadingDialog(mContext);
		// Item 0 takes a photo into a new timestamped file under the temp image dir; item 1 opens
		// AlbumActivity for a single picture. Both results meet in onActivityResult.
		listDialog = new ListDialog(mContext, R.style.Theme_sheet_dialog, new int[]{
				R.string.photograph, R.string.photo_album}, new ListDialog.OnItemClickListener() {
					
					@Override
					public void itemClick(int index) {
						switch (index) {
						case 0:
							tempPhotoPath = DirManager.getTmpImgDir() + System.currentTimeMillis() + ".jpg";
							CommonUtils.photograph(OptionLocationActivity.this, tempPhotoPath, REQUEST_CODE_CAMERA);
							listDialog.dismiss();
							break;
						case 1:
							Bundle bundle = new Bundle();
							bundle.putInt("operate_code", AlbumActivity.OPERATE_SINGLE);
							redictToActivity(AlbumActivity.class,REQUEST_CODE_PHOTO,bundle);
							listDialog.dismiss();
							break;
						}
					}
				});
	}
	
	private void initView(){
		mActionBar = (ActionBar) findViewById(R.id.add_nearby_group_actionbar);
		option_location_rl = (RelativeLayout) findViewById(R.id.option_location_rl);
		add_nearby_group_headpic = (ImageView) findViewById(R.id.add_nearby_group_headpic);
		option_location_tv_title = (TextView) findViewById(R.id.option_location_tv_title);
		option_location_tv_content = (TextView) findViewById(R.id.option_location_tv_content);
		option_location_btn_next = (Button) findViewById(R.id.option_location_btn_next);
		option_location_et_name = (EditText) findViewById(R.id.option_location_et_name);
		option_location_et_description = (EditText) findViewById(R.id.option_location_et_description);
		if(mLocationInfo != null){
			option_location_tv_content.setText(mLocationInfo.getAddress());
		}
	}
	
	private void setEvent(){
		option_location_btn_next.setOnClickListener(this);
		option_location_rl.setOnClickListener(this);
		add_nearby_group_headpic.setOnClickListener(this);
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData(){}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_nearby_group_headpic:
			listDialog.show();
			break;
		case R.id.option_location_rl:
			Bundle bundle = new Bundle();
			// Passing this class's simple name makes the map screen return its pick with setResult
			// instead of starting a new instance of this activity.
			bundle.putString("prev_activity", OptionLocationActivity.class.getSimpleName());
			redictToActivity(OptionMapLocationActivity.class, REQUEST_CODE_OPTION_LOCATION,bundle);
			break;

		case R.id.option_location_btn_next:
			submit();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	private void submit(){
		// Nothing is sent unless every field passes; the loading dialog stays up until mHandler
		// gets a success or failure message.
		if(checkForm()){
			locationDialog.show();
			mNearbyGroup.setName(option_location_et_name.getText().toString());
			mNearbyGroup.setDescription(option_location_et_description.getText().toString());
			mNearbyGroupCenter.createNearbyGroup(mNearbyGroup, mHandler,mXmppManager);
		}
	}
	
	/**
	 * 验证表单信息
	 * @return
	 */
	private boolean checkForm(){
		// Checks run in a fixed order and stop at the first empty item, so only one toast shows:
		// head picture, location, name, description. The location test reads the displayed address
		// text, not mLocationInfo.
		boolean flag = false;
		if(TextUtils.isEmpty(mNearbyGroup.getHeadpic())){
			ToastUtil.getToast(mContext, R.string.toast_not_headpic).show();
		} else if(TextUtils.isEmpty(option_location_tv_content.getText())){
			ToastUtil.getToast(mContext, R.string.toast_not_nearby_group_location).show();
		} else if(TextUtils.isEmpty(option_location_et_name.getText())){
			ToastUtil.getToast(mContext, R.string.toast_not_nearby_group_name).show();
		} else if(TextUtils.isEmpty(option_location_et_description.getText())){
			ToastUtil.getToast(mContext, R.string.toast_not_nearby_group_description).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens change nothing.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQUEST_CODE_PHOTO){
				// The album returns a clipped image under the same clip_path key as ClipActivity,
				// so both branches store the path and show it as a file URI.
				mNearbyGroup.setHeadpic(data.getStringExtra("clip_path"));
				ImageLoader.getInstance().displayImage("file:///" + data.getStringExtra("clip_path"), add_nearby_group_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic));
			} else if(requestCode == REQUEST_CODE_CAMERA){
				Bundle bundle = new Bundle();
				// The camera shot is not used directly; it goes through ClipActivity first, and
				// that result arrives as REQUEST_CODE_CLIP.
				bundle.putString("img_path", "file:///" + tempPhotoPath);
				redictToActivity(ClipActivity.class, REQUEST_CODE_CLIP, bundle);
			} else if(requestCode == REQUEST_CODE_CLIP){
				mNearbyGroup.setHeadpic(data.getStringExtra("clip_path"));
				ImageLoader.getInstance().displayImage("file:///" + data.getStringExtra("clip_path"), add_nearby_group_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic));
			} else {
				// Reached for REQUEST_CODE_OPTION_LOCATION: the picked location replaces the
				// group's location and the shown address.
				mLocationInfo = data.getParcelableExtra("location_info");
				mNearbyGroup.setLocationInfo(mLocationInfo);
				option_location_tv_content.setText(mLocationInfo.getAddress());
			}
		}
	}
	
}
