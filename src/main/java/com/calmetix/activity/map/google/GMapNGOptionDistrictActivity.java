/*
 * Lets the user pick a named place near their current position and hands it back to the screen
 * that opened this one. Location starts only once the map is ready; the first fix is marked on the
 * map, its address is looked up for the header, and then refreshData fills the list. The list
 * holds the saved places from NearbyGroupCenter plus nearby Google search results whose address is
 * not already listed. Choosing an entry with source 0 returns it directly. Any other entry, or a
 * name typed in the footer dialog, is saved through addLocate first and returned with its new id;
 * the "prev_activity" extra decides whether OptionLocationActivity is started or a result is set.
 */
package com.calmetix.activity.map.google;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calmetix.R;
import com.calmetix.activity.AddNearbyGroupActivity;
import com.calmetix.activity.BaseActivity;
import com.calmetix.activity.OptionLocationActivity;
import com.calmetix.adapter.NearbyAddressListAdapter;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.map.LocationUtils;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.map.location.MLocationListener;
import com.calmetix.map.search.GoogleSearchProvider;
import com.calmetix.task.AddNearbyLocaleTask;
import com.calmetix.task.DeleteLocationInfoTask;
import com.calmetix.task.NearbyLocalesTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.EditDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址界面
 * 
 */
public class GMapNGOptionDistrictActivity extends BaseActivity implements OnMapReadyCallback {
	/**
	 * mGpsDialog is built once and reused; onStart checks whether it is still showing to resume
	 * location after the user comes back from the GPS settings.
	 */
	private CustomDialog mCustomDialog, mGpsDialog;
	private ActionBar mActionBar;
	private TextView tvAddress;
	private TextView footerTextView;
	private View footerView;
	private ListView lvLocales;
	private NearbyGroupCenter mNearbyGroupCenter;
	/**
	 * The adapter is built on this same list instance, which is changed in place and followed by
	 * notifyDataSetChanged, so it must never be reassigned.
	 */
	private List<LocationInfo> mLocationInfoList = new ArrayList<LocationInfo>();
	/**
	 * myLocationInfo holds the latest fix and stays null until one arrives;
	 * selectedDeleteLocationInfo holds the row waiting for delete confirmation.
	 */
	private LocationInfo myLocationInfo, selectedDeleteLocationInfo;
	private NearbyAddressListAdapter mNearbyAddressListAdapter;
	private EditDialog mEditDialog;
	private GoogleMap mMap;
	/**
	 * Simple class name of the calling screen, compared in onItemClick and addLocate to choose how
	 * a picked place is passed on.
	 */
	private String prevActivity;

	/**
	 * Created on the main thread, so a timeout reported by the location manager is turned into a
	 * toast on that thread.
	 */
	private Handler mHandler = new Handler() {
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
		setContentView(R.layout.activity_google_map_option_district);
		// logic runs first so mNearbyGroupCenter and prevActivity are set before any listener from
		// setEvent can use them.
		logic();
		initView();
		setEvent();
	}

	private void logic() {
		mNearbyGroupCenter = new NearbyGroupCenter(mContext);
		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		prevActivity = getIntent().getExtras().getString("prev_activity");
	}

	/**
	 * 初始化布局
	 * 
	 */
	private void initView() {
		// The map loads asynchronously; location starts only in onMapReady, so mMap is set
		// before a fix tries to add a marker.
		initMap();
		mActionBar = (ActionBar) findViewById(R.id.google_map_option_district_actionbar);
		tvAddress = (TextView) findViewById(R.id.google_map_option_district_address);
		lvLocales = (ListView) findViewById(R.id.google_map_option_district_lv);

		// The footer reuses the list row layout with centered "+" text; in setEvent, tapping it
		// opens the name dialog from showDialog.
		footerView = View.inflate(mContext, R.layout.item_nearby_address, null);
		footerTextView = (TextView) footerView.findViewById(R.id.item_nearby_address_tv);
		footerTextView.setText("+" + getResources().getString(R.string.create_new_district));
		footerTextView.setGravity(Gravity.CENTER);
		lvLocales.addFooterView(footerView);

		mNearbyAddressListAdapter = new NearbyAddressListAdapter(mContext, mLocationInfoList);
		lvLocales.setAdapter(mNearbyAddressListAdapter);
	}

	private void initMap() {
		GoogleMapOptions options = new GoogleMapOptions();
		// With zoom controls and zoom gestures off, the zoom level is set only by moveCamera in
		// the location listener.
		options.zoomControlsEnabled(false)
				.compassEnabled(false)
				.mapType(GoogleMap.MAP_TYPE_NORMAL)
				.zoomGesturesEnabled(false);

		SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);
		getSupportFragmentManager().beginTransaction().add(R.id.google_map_option_district_ll_container, mapFragment).commit();
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		Log.d(TAG, "onMapReady");
		mMap = map;
		startLocation();
	}

	@Override
	protected void onStart() {
		// Runs on the return from the GPS settings screen: if the prompt is still open and GPS is
		// now on, the prompt is closed and location starts again.
		if (mGpsDialog != null && mGpsDialog.isShowing() && LocationUtils.isGpsOpen(mContext)) {
			mGpsDialog.dismiss();
			startLocation();
		}
		super.onStart();
	}

	private void startLocation() {
		// Each call creates a new manager for the configured mode, and its listener stops it after
		// the first fix, so each call handles one location.
		if (LocationUtils.isGpsOpen(mContext)) {
			final String mode = CommonUtils.locationMode(mContext);
			final AbsLocationManager locationManager = LocationManagerFactory.create(mContext, mode);
			locationManager.setLocationListener(new MLocationListener() {
				public void onLocation(final LocationInfo locationInfo) {
					locationManager.stop();
					myLocationInfo = locationInfo;
					// Clearing first leaves only the marker for the newest fix on the map.
					mMap.clear();
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude()));
					mMap.addMarker(markerOptions);
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), 16));

					/** 设置当前位置 */
					setAddress(locationManager, locationInfo);

					// The list is loaded only after a fix because refreshData does nothing while
					// myLocationInfo is null.
					initData();
				}

				public void onLocationTimeout() {
					mHandler.sendEmptyMessage(Constants.HANDLER_LOCATION_TIME_OUT);
				}
			});
			locationManager.start();
		} else {
			// Button 0 only closes the prompt; button 1 opens the GPS settings and leaves the
			// prompt showing so onStart can detect the return.
			if (mGpsDialog == null) {
				mGpsDialog = new CustomDialog(mContext, R.string.reminder, R.string.dialog_content_gps_not_open,
						new CustomDialog.OnDialogSelectId() {
							public void onClick(int whichButton, Dialog dialog) {
								switch (whichButton) {
								case 0:
									mGpsDialog.dismiss();
									break;
								case 1:
									LocationUtils.openGpsSetting(mContext);
									break;
								default:
									break;
								}
							}
						});
				mGpsDialog.setConfirmText(R.string.gps_open);
			}
			mGpsDialog.show();
		}

	}

	private void setAddress(AbsLocationManager locationManager, LocationInfo locationInfo) {
		locationManager.getAddressInfo(locationInfo, new AbsLocationManager.AddressInfoCallback() {
			public void callback(String address) {
				// TextUtils.isEmpty is true for both null and "", so either case shows the
				// relocate hint, and tapping tvAddress starts location again.
				if (!TextUtils.isEmpty(address)) {
					tvAddress.setText(address);
				} else {
					tvAddress.setText(getResources().getString(R.string.location_fail_relocation));
				}
			}
		});
	}

	/**
	 * 绑定事件
	 */
	public void setEvent() {
		lvLocales.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mLocationInfoList directly, in the same order the adapter shows
				// it.
				LocationInfo addr = mLocationInfoList.get(position);
				// Source 0 entries are passed on as they are; any other source goes through
				// addLocate first, which stores the server id on the entry.
				if (addr.getSource() == 0) {
					Intent intent = new Intent();
					intent.putExtra("location_info", addr);
					// If prevActivity matches neither class, the screen just finishes without
					// starting anything or setting a result.
					if (prevActivity.equals(AddNearbyGroupActivity.class.getSimpleName())) {
						intent.setClass(mContext, OptionLocationActivity.class);
						startActivity(intent);
					} else if (prevActivity.equals(OptionLocationActivity.class.getSimpleName())) {
						setResult(RESULT_OK, intent);
					}
					finish();

				} else {
					addLocate(addr);
				}
			}
		});

		mNearbyAddressListAdapter.setDeleteBtnListener(new NearbyAddressListAdapter.DeleteBtnListener() {

			@Override
			public void delete(int position) {
				// Kept in a field because both the dialog callback and the success callback of
				// deleteInfo read it later.
				selectedDeleteLocationInfo = mLocationInfoList.get(position);
				mCustomDialog = new CustomDialog(mContext, R.string.reminder, R.string.dialog_remove_friend,
						new CustomDialog.OnDialogSelectId() {
							public void onClick(int whichButton, Dialog dialog) {
								switch (whichButton) {
								case 0:
									dialog.dismiss();
									break;
								case 1:
									deleteInfo(selectedDeleteLocationInfo);
									dialog.dismiss();
									break;
								default:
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
				// The waiting text stays until the address callback in setAddress replaces it.
				tvAddress.setText(getResources().getString(R.string.locating_wait));
				startLocation();
			}
		});
	}

	private void deleteInfo(final LocationInfo locationInfo) {
		mNearbyGroupCenter.deleteLocationInfo(locationInfo.getId(), new DeleteLocationInfoTask.SuccessCallback() {
			public void success() {
				// The row leaves the local list only after the server confirms the delete; on
				// failure the list is unchanged and a toast is shown.
				mLocationInfoList.remove(selectedDeleteLocationInfo);
				mNearbyAddressListAdapter.notifyDataSetChanged();
				ToastUtil.getToast(mContext, R.string.delete_success).show();
			}
		}, new DeleteLocationInfoTask.FailCallback() {
			public void fail() {
				ToastUtil.getToast(mContext, R.string.delete_fail).show();
			}
		});
	}

	public void initData() {
		refreshData();
	}

	/**
	 * With no fix this does nothing; the server fail callback is empty, so the list then keeps its
	 * previous contents.
	 */
	private void refreshData() {
		if (myLocationInfo != null) {
			mNearbyGroupCenter.getLocationInfoList(myLocationInfo, new NearbyLocalesTask.SuccessCallback() {
				public void success(List<LocationInfo> locationInfoList) {
					// The list is rebuilt from these results; server entries come
					// first.
					mLocationInfoList.clear();
					mLocationInfoList.addAll(locationInfoList);

					GoogleSearchProvider googleProvider = new GoogleSearchProvider(mContext);
					googleProvider.queryAddsByPoi(myLocationInfo, new GoogleSearchProvider.SearchResultListener() {

						@Override
						public void getData(List<LocationInfo> googleLocationInfoList) {
							// Each Google result is checked against every entry already in the
							// list, including Google results added earlier. For example, server
							// "A" and Google "A", "B", "B" give the list A, B.
							boolean isContain = false;
							for (LocationInfo googleLocationInfo : googleLocationInfoList) {
								isContain = false;
								for (LocationInfo mlocationInfo : mLocationInfoList) {
									if (mlocationInfo.getAddress().equals(googleLocationInfo.getAddress())) {
										isContain = true;
										break;
									}
								}
								if (!isContain) {
									mLocationInfoList.add(googleLocationInfo);
								}
							}

							// The adapter is notified only here, so after the server call the rows
							// appear only once the Google results have been merged.
							mNearbyAddressListAdapter.notifyDataSetChanged();
						}
					});
				}
			}, new NearbyLocalesTask.FailCallback() {
				public void fail() {
				}
			});
		}
	}

	/**
	 * 创建位置对话输入框
	 */
	private void showDialog() {
		mEditDialog = new EditDialog(mContext, new EditDialog.OnDailogBtnClick() {

			@Override
			public void onClick(int code) {
				switch (code) {
				case 0:
					mEditDialog.dismiss();
					break;
				case 1:
					// Empty input, or input before any location fix, is ignored and the dialog stays
					// open. A non-empty name overwrites the address of the current location and is
					// saved as a new entry.
					if (!TextUtils.isEmpty(mEditDialog.getEditText()) && myLocationInfo != null) {
						// This changes the shared myLocationInfo object itself, which is then
						// saved and handed on.
						myLocationInfo.setAddress(mEditDialog.getEditText());
						addLocate(myLocationInfo);
					}
					break;
				default:
					break;

				}
			}
		});
		mEditDialog.show();
		mEditDialog.configEditText(20, true);
		mEditDialog.setTitle(R.string.create_new_district);
	}

	private void addLocate(final LocationInfo locationInfo) {
		// The id from the server is stored on the same object before it goes into the intent; no
		// fail callback is given, so the screen finishes only on success.
		mNearbyGroupCenter.addLocateName(locationInfo, new AddNearbyLocaleTask.SuccessCallback() {
			public void success(int locationId) {
				locationInfo.setId(locationId);
				Intent intent = new Intent();
				intent.putExtra("location_info", locationInfo);
				if (prevActivity.equals(AddNearbyGroupActivity.class.getSimpleName())) {
					intent.setClass(mContext, OptionLocationActivity.class);
					startActivity(intent);
				} else if (prevActivity.equals(OptionLocationActivity.class.getSimpleName())) {
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		}, null);
	}

}
