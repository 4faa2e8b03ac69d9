/*
 * Lets the user pick, create or delete a named locale near their current position. Once the map
 * fragment reports a location fix, refreshData loads the server's locales for that spot and
 * appends map point-of-interest results whose address is not yet listed. Choosing a locale the
 * server already knows hands it on at once; any other choice, or a new name typed in the footer
 * dialog, is first registered through addLocate. The pick leaves according to the prev_activity
 * extra: as a result for OptionLocationActivity, or by starting OptionLocationActivity when the
 * caller was AddNearbyGroupActivity.
 */
package com.calmetix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.activity.fragment.BaseMapFragment;
import com.calmetix.activity.fragment.MapFragmentFactory;
import com.calmetix.adapter.NearbyAddressListAdapter;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.task.AddNearbyLocaleTask;
import com.calmetix.task.DeleteLocationInfoTask;
import com.calmetix.task.NearbyLocalesTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.EditDialog;

import java.util.ArrayList;
import java.util.List;

public class OptionMapLocationActivity extends BaseActivity {
	private ActionBar mActionBar;
	
	private TextView tvAddress;
	private ListView lvLocales;
	private View footerView;
	private List<LocationInfo> mLocationInfoList = new ArrayList<LocationInfo>();
	private BaseMapFragment mMapFragment;
	private LocationInfo mLocationInfo;
	private NearbyAddressListAdapter mNearbyAddressListAdapter;
	private NearbyGroupCenter mNearbyGroupCenter;
	/**
	 * Simple class name of the caller, which decides how a pick leaves this screen. Any other
	 * value means the screen just finishes with no result set.
	 */
	private String prevActivity;
	private CustomDialog mCustomDialog;
	private EditDialog mEditDialog;
	private TextView footerTextView;
	/**
	 * Held in a field so the confirmation dialog and the delete success callback act on the same
	 * entry.
	 */
	private LocationInfo selectedDeleteLocationInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map_option_district);
		logic();
		initView();
		setEvent();
	}
	
	private void logic(){
		mNearbyGroupCenter = new NearbyGroupCenter(mContext);
		// The launching intent must carry extras with prev_activity, as both known callers' names
		// are compared against it later.
		prevActivity = getIntent().getExtras().getString("prev_activity");
		
	}
	
	
	private void initView(){
		mActionBar = (ActionBar) findViewById(R.id.google_map_option_district_actionbar);
		tvAddress = (TextView) findViewById(R.id.google_map_option_district_address);
		lvLocales = (ListView) findViewById(R.id.google_map_option_district_lv);
		// The footer reuses the address row layout, centred, as the entry that opens the
		// new-district dialog.
		footerView = View.inflate(mContext, R.layout.item_nearby_address, null);
		footerTextView = (TextView) footerView.findViewById(R.id.item_nearby_address_tv);
		footerTextView.setText("+" + getResources().getString(R.string.create_new_district));
		footerTextView.setGravity(Gravity.CENTER);
		lvLocales.addFooterView(footerView);
		mNearbyAddressListAdapter = new NearbyAddressListAdapter(mContext, mLocationInfoList);
		lvLocales.setAdapter(mNearbyAddressListAdapter);
		// The map implementation is chosen by the current location mode; its location callback
		// drives everything else on this screen.
		mMapFragment = MapFragmentFactory.getFragment(mContext, CommonUtils.locationMode(mContext), null);
		mMapFragment.setOperate(false);
		mMapFragment.setLocationCallback(new BaseMapFragment.LocationCallback(){

			@Override
			public void locationSuccess(LocationInfo locationInfo) {
				mLocationInfo = locationInfo;
				tvAddress.setText(mLocationInfo.getAddress());
				// Each located fix lists the places around it anew.
				refreshData();
			}
			
		});
		getSupportFragmentManager().beginTransaction().add(R.id.google_map_option_district_ll_container, mMapFragment).commit();
	}
	
	public void setEvent(){
		lvLocales.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocationInfo locationInfo = mLocationInfoList.get(position);
				// source 0: already known to the server, no need to add it first
				if(locationInfo.getSource() == 0){
					Intent intent = new Intent();
					intent.putExtra("location_info", locationInfo);
					// Coming from AddNearbyGroupActivity, the pick opens a new
					// OptionLocationActivity; coming from OptionLocationActivity, it goes back as
					// RESULT_OK. In both cases this screen finishes.
					if(prevActivity.equals(AddNearbyGroupActivity.class.getSimpleName())){
						intent.setClass(mContext, OptionLocationActivity.class);
						startActivity(intent);
					} else if(prevActivity.equals(OptionLocationActivity.class.getSimpleName())){
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
				} else {
					addLocate(locationInfo);
				}
			}
        });
		
		mNearbyAddressListAdapter.setDeleteBtnListener(new NearbyAddressListAdapter.DeleteBtnListener(){

			@Override
			public void delete(int position) {
				selectedDeleteLocationInfo = mLocationInfoList.get(position);
                mCustomDialog = new CustomDialog(mContext, R.string.reminder, R.string.dialog_remove_friend, new CustomDialog.OnDialogSelectId() {
                    @Override
                    public void onClick(int whichButton, Dialog dialog) {
                        switch (whichButton) {
                            case 0:
                                dialog.dismiss();
                                break;
                            case 1:
                            	// Button 1 confirms and button 0 cancels; only confirmation calls
                            	// the server.
                            	deleteInfo(selectedDeleteLocationInfo);
                            	dialog.dismiss();
                                break;
                        }
                    }
                });
                mCustomDialog.show();
			}
			
		});
		
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		tvAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the address locates again; the new fix arrives through the location
				// callback and reloads the list.
				tvAddress.setText(getResources().getString(R.string.locating_wait));
				mMapFragment.startLocation();
			}
		});
	}
	
	private void deleteInfo(LocationInfo locationInfo){
		mNearbyGroupCenter.deleteLocationInfo(
				locationInfo.getId(), 
				new DeleteLocationInfoTask.SuccessCallback(){

					@Override
					public void success() {
						// The entry leaves the local list only after the server reports success.
						mLocationInfoList.remove(selectedDeleteLocationInfo);
						mNearbyAddressListAdapter.notifyDataSetChanged();
						ToastUtil.getToast(mContext, R.string.delete_success).show();
					}
				
		}, 
				new DeleteLocationInfoTask.FailCallback(){

					@Override
					public void fail() {
						ToastUtil.getToast(mContext, R.string.delete_fail).show();
					}
				
		});
	}
	
	private void refreshData(){
		// Without a fix there is nothing to search around, so nothing is loaded; a failed server
		// load also leaves the old list unchanged.
		if(mLocationInfo != null){
			mNearbyGroupCenter.getLocationInfoList(
					mLocationInfo,
					new NearbyLocalesTask.SuccessCallback(){

						@Override
						public void success(List<LocationInfo> locationInfoList) {
							// Server entries come first; the point-of-interest search then appends
							// its results, compared by exact address. Example: server A, B and
							// search B, C, C give A, B, C, since each appended entry also counts
							// against later duplicates.
							mLocationInfoList.clear();
							mLocationInfoList.addAll(locationInfoList);
							AbsLocationManager locationManager = LocationManagerFactory.create(mContext, CommonUtils.locationMode(mContext));
							locationManager.setPoiSearchListener(new AbsLocationManager.PoiSearchListener(){

								@Override
								public void callback(List<LocationInfo> locationInfoList) {
									boolean flag;
									for(LocationInfo locationInfo : locationInfoList){
										flag = false;
										for(LocationInfo mlocationInfo : mLocationInfoList){
											if(mlocationInfo.getAddress().equals(locationInfo.getAddress())){
												flag = true;
												break;
											}
										}
										if(!flag){
											mLocationInfoList.add(locationInfo);
										}
									}
									mNearbyAddressListAdapter.notifyDataSetChanged();
								}
								
							});
							locationManager.queryAddsByPoi(mLocationInfo);
						}
						
					},
				    new NearbyLocalesTask.FailCallback(){

						@Override
						public void fail() {}
						
					}
			);
		}
	}
	
	private void showDialog(){
		mEditDialog = new EditDialog(mContext, new EditDialog.OnDailogBtnClick() {
            @Override
            public void onClick(int btnCode) {
                switch (btnCode) {
                    case 0:
                        mEditDialog.dismiss();
                        break;
                    case 1:
                        // An empty name or no location fix closes the dialog without doing
                        // anything. Otherwise the current fix object itself takes the typed name
                        // as its address and is registered.
                        if (!TextUtils.isEmpty(mEditDialog.getEditText()) && mLocationInfo != null) {
                        	mLocationInfo.setAddress(mEditDialog.getEditText());
                            addLocate(mLocationInfo);
                        }
                        mEditDialog.dismiss();
                        break;
                }
            }
        });
        mEditDialog.show();
        mEditDialog.configEditText(20, true);
        mEditDialog.setTitle(R.string.create_new_district);
	}
	
	private void addLocate(final LocationInfo locationInfo){
		mNearbyGroupCenter.addLocateName(
				locationInfo, 
				new AddNearbyLocaleTask.SuccessCallback(){

					@Override
					public void success(int addressId) {
						// The server-assigned id is stored on the locale before it is handed on,
						// so the receiver gets a locale with its id set.
						locationInfo.setId(addressId);
						Intent intent = new Intent();
						intent.putExtra("location_info", locationInfo);
						if(prevActivity.equals(AddNearbyGroupActivity.class.getSimpleName())){
							intent.setClass(mContext, OptionLocationActivity.class);
							startActivity(intent);
						} else if(prevActivity.equals(OptionLocationActivity.class.getSimpleName())){
							setResult(Activity.RESULT_OK, intent);
						}
						finish();
					}
					
				}, 
				null
		);
	}

}
