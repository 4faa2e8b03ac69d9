/*
 * Shows a map fragment that either displays a given location or lets the user pick and share one.
 * An optional "latlng" extra is parsed into mLocationInfo. When it is present, the fragment is
 * built with that location and the right button is hidden. Otherwise the right button asks the
 * fragment for a snapshot. The fragment reports back through MyMapListener, whose string callback
 * returns the image path and latlng as RESULT_OK and finishes.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.calmetix.R;
import com.calmetix.activity.fragment.BaseMapFragment;
import com.calmetix.activity.fragment.GoogleLocationShareFragment;
import com.calmetix.common.CommonUtils;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.widget.ActionBar;

/**
 * 单个地图Activity
 * 
 */
public class LocationShareActivity extends BaseActivity {
	private ActionBar location_share_actionbar;// 顶部返回和标题栏
	private MyMapListener mMyMapListener;
	private BaseMapFragment mMapFragment;
	private LocationInfo mLocationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_share);
		
		// The extra is expected as "lat,lng"; for example, "31.2,121.5" gives latitude 31.2 and
		// longitude 121.5.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("latlng"))){
			String[] location = getIntent().getStringExtra("latlng").split(",");
			mLocationInfo = new LocationInfo(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
		}
		initView();
		setEvent();

	}

	private void initView() {
		location_share_actionbar = (ActionBar) findViewById(R.id.location_share_actionbar);
		mMyMapListener = new MyMapListener();
		if(CommonUtils.locationMode(mContext)=="google"){
			if(mLocationInfo == null)
				mMapFragment = new GoogleLocationShareFragment(mMyMapListener);
			else{
				mMapFragment = new GoogleLocationShareFragment(mLocationInfo, mMyMapListener);
			}
		}else{
			if(mLocationInfo == null)
				mMapFragment = new GoogleLocationShareFragment(mMyMapListener);
			else{
				mMapFragment = new GoogleLocationShareFragment(mLocationInfo, mMyMapListener);
			}
		}
		// When viewing a given location the right button is hidden, so a snapshot can only be
		// taken when picking a place.
		if(mLocationInfo != null)
			location_share_actionbar.hideRight();
		// The fragment goes into the layout's map container after its listener is built.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.location_share_map_container, mMapFragment)
				.commit();
	}

	private void setEvent() {
		location_share_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		location_share_actionbar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment delivers the snapshot result through
				// MyMapListener.callback(String...).
				mMapFragment.snapshot();
			}
		});
	}

	private class MyMapListener implements BaseMapFragment.MapListener {

		/**
		 * Location updates from the fragment are ignored here.
		 */
		@Override
		public void callback(LocationInfo locationInfo) {
		}

		@Override
		public void callback(String... params) {
			// params[0] is the image path and params[1] is the latlng text; both go back to the
			// caller.
			Intent intent = new Intent();
			intent.putExtra("img_path", params[0]);
			intent.putExtra("latlng", params[1]);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
