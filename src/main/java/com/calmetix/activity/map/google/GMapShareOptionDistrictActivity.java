/*
 * Map screen that picks a point to share, or shows a point passed in. In the default share mode it
 * takes a location fix and lets a map tap move the point. The right action-bar button snapshots
 * the map, and onSnapshotReady returns the image path and the point as "lat,lng". In look mode the
 * point comes from the "latlng" extra, the title changes and the right button is hidden.
 * mLocationInfo holds the current point and is shared by the location listener, map taps, the
 * marker and the result.
 */
package com.calmetix.activity.map.google;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calmetix.R;
import com.calmetix.activity.BaseActivity;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.map.LocationUtils;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.map.location.MLocationListener;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;

public class GMapShareOptionDistrictActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.SnapshotReadyCallback {
    
    private CustomDialog mCustomDialog;

    private ActionBar actionBar;
    private GoogleMap mMap;
    private AbsLocationManager mLocationManager;
    private LocationInfo mLocationInfo;
    
    /**
     * Values of the "show_mode" extra; any value other than SHOW_MODE_LOOK behaves as share mode,
     * because only LOOK is checked.
     */
    public static final int SHOW_MODE_SHARE = 10000, SHOW_MODE_LOOK = 10001;
    private int showMode = SHOW_MODE_SHARE;
    
    private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case Constants.HANDLER_LOCATION_TIME_OUT:
				ToastUtil.getToast(mContext, R.string.toast_loaction_time_out).show();
				break;
			}
    	}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_share_option_district);
        showMode = getIntent().getIntExtra("show_mode", SHOW_MODE_SHARE);
        if(showMode == SHOW_MODE_LOOK){
        	// The "latlng" extra must be "lat,lng"; for example "31.2,121.5" gives latitude 31.2
        	// and longitude 121.5. A missing or malformed value throws here.
        	String[] latlng = getIntent().getStringExtra("latlng").split(",");
        	mLocationInfo = new LocationInfo(Double.parseDouble(latlng[0]),Double.parseDouble(latlng[1]));
        }
        initView();
        setEvent();
    }

    private void initView() {
    	actionBar = (ActionBar) findViewById(R.id.gmsod_actionbar);
    	if(showMode == SHOW_MODE_LOOK){
    		actionBar.setTitle(R.string.top_title_look_district);
    		actionBar.hideRight();
    	}
    	
    	initMap();
    }
    
    private void initMap(){
    	SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.gmsod_ll_contanier, mapFragment).commit();
        mapFragment.getMapAsync(this);
        
        // One manager is created and reused, so each startLocation call replaces its listener.
        mLocationManager = LocationManagerFactory.create(mContext, CommonUtils.locationMode(mContext));
        // Starts before the map is ready, in both modes; with isRefresh false a fix only sets
        // mLocationInfo, and onMapReady draws whatever point is stored by then.
        startLocation(false);
    }

    private void setEvent() {
    	actionBar.setLeftBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	
    	actionBar.setRightBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Snapshots need the map and a point, so a tap before onMapReady or before any fix or tap
				// does nothing.
				if(mMap != null && mLocationInfo != null)
				mMap.snapshot(GMapShareOptionDistrictActivity.this);
			}
		});
	}
    
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setOnMapClickListener(this);
        // With no point yet, a new fix is requested with isRefresh true so it gets drawn;
        // otherwise the stored point is drawn at zoom 16.
        if(mLocationInfo == null){
        	startLocation(true);
        }else{
        	LatLng latLng = new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude());
        	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        	showMarker(latLng);
        }
    }
    
	@Override
	protected void onStart() {
		// On return from the GPS settings with GPS now on, the prompt is closed and a fix is
		// requested that also moves the camera and marker.
		if(mCustomDialog != null && mCustomDialog.isShowing() && LocationUtils.isGpsOpen(mContext)){
			mCustomDialog.dismiss();
			startLocation(true);
		}
		super.onStart();
	}

    public void startLocation(final boolean isRefresh) {
    	if(LocationUtils.isGpsOpen(mContext)){
    		mLocationManager.setLocationListener(new MLocationListener() {
	            public void onLocation(final LocationInfo locationInfo) {
	                mLocationManager.stop();
	                mLocationInfo = locationInfo;
	                // Only isRefresh calls move the camera, which relies on mMap already being
	                // set.
	                if(isRefresh){
	                	LatLng latLng = new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude());
		                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		                showMarker(latLng);
	                }
	            }
	
	            public void onLocationTimeout() {
	                mHandler.sendEmptyMessage(Constants.HANDLER_LOCATION_TIME_OUT);
	            }
	        });
	        mLocationManager.start();
    	}else{
    		if (mCustomDialog == null) {
            	mCustomDialog = new CustomDialog(mContext, R.string.reminder, R.string.dialog_content_gps_not_open,
            			new CustomDialog.OnDialogSelectId() {
            				public void onClick(int whichButton, Dialog dialog) {
            					switch (whichButton) {
            					case 0:
            	            		mCustomDialog.dismiss();
            						break;
            					case 1:
            						LocationUtils.openGpsSetting(mContext);
            						break;
            					default:
            						break;
            					}
            				}
            			});
            	mCustomDialog.setConfirmText(R.string.gps_open);
            }
            mCustomDialog.show();
    	}
    }
    
    private void showMarker(final LatLng latLng){
    	// The marker is drawn only when the address callback returns, with the address as its
    	// snippet; clear() keeps a single marker. Callers set mLocationInfo and latLng to the same
    	// point first.
    	mLocationManager.getAddressInfo(mLocationInfo, new AbsLocationManager.AddressInfoCallback() {
            public void callback(String address) {
            	mMap.clear();
                MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                        .title(mContext.getResources().getString(R.string.location_info))
                        .snippet(address).draggable(true);
                Marker marker = mMap.addMarker(markerOptions);
                marker.showInfoWindow();
            }
        });
    }
    
	@Override
	public void onMapClick(LatLng latlng) {
		// A tap replaces the point, so a later snapshot returns the tapped coordinates.
		mLocationInfo = new LocationInfo(latlng.latitude, latlng.longitude);
		showMarker(latlng);
	}
	
	@Override
	public void onSnapshotReady(Bitmap bitmap) {
		// The snapshot is written to a file, and the result carries its path plus the point in the
		// same "lat,lng" form that look mode parses.
		String filePath = CommonUtils.bitmapToFile(bitmap);
		LogController.d(TAG, "filePath:" + filePath);
		Intent intent = new Intent();
    	intent.putExtra("img_path", filePath);
    	intent.putExtra("latlng", mLocationInfo.getLatitude()+"," + mLocationInfo.getLongitude());
		setResult(RESULT_OK, intent);
		finish();
	}
}
