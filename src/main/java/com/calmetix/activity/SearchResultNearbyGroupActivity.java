/*
 * Lists nearby groups under their location headers, fetched either by a search string or around
 * the device's current position, as chosen by the "mode" extra. onCreate shows a loading dialog
 * and reads the mode. onStart and each pull-to-refresh then run the same fetch. A successful fetch
 * hands two parallel lists to fillData, which swaps them into the adapter and expands the groups.
 * Round mode needs GPS: if it is off, a dialog offers the system settings, and when the user
 * returns, onStart closes that dialog once GPS is on and fetches again.
 */
package com.calmetix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.calmetix.R;
import com.calmetix.adapter.NearbyGroupExpandableListAdapter;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.common.Constants;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.map.LocationUtils;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.task.SearchNearbyGroupTask;
import com.calmetix.task.SearchRoundNearbyGroupTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchResultNearbyGroupActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ExpandableListView> {

	private ActionBar mActionBar;
	private PullToRefreshExpandableListView mListView;
	private ExpandableListView refreshableView;
	private NearbyGroupExpandableListAdapter mNearbyGroupExpandableListAdapter;
	/**
	 * Parallel lists: locationInfoList.get(i) is the header of group i, and
	 * nearbyGroupLists.get(i) holds its children. fillData replaces both references instead of
	 * changing their contents.
	 */
	private List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
	private List<List<NearbyGroup>> nearbyGroupLists = new ArrayList<List<NearbyGroup>>();
	/**
	 * Holds MODE_KEY_STR or MODE_ROUND; any other value makes netGetData fetch nothing.
	 */
	private int mode;
	private String keyStr;
	private NearbyGroupCenter mNearbyGroupCenter;
	private CustomDialog mCustomDialog;
	private LoadingDialog loadingDialog;

	/**
	 * Values callers place in the "mode" extra to choose between keyword search and position
	 * search.
	 */
	public static final int MODE_KEY_STR = 1000;
	public static final int MODE_ROUND = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result_nearby_group);

		logic();
		initView();
		setEvent();
	}

	private void logic() {
		loadingDialog=new LoadingDialog(mContext);
		loadingDialog.setCancel(true);
		loadingDialog.show();
		// Must be read here in onCreate, because onStart, which runs afterwards, calls netGetData
		// and switches on it.
		mode = getIntent().getExtras().getInt("mode");
		if (mode == MODE_KEY_STR) {
			keyStr = getIntent().getExtras().getString("key_str");
		}
		mNearbyGroupCenter = new NearbyGroupCenter(mContext);
	}

	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.search_result_nearby_group__actionbar);
		mListView = (PullToRefreshExpandableListView) findViewById(R.id.search_result_nearby_group_listview);
		// Allows pulling from the top only, so a refresh always reruns the same query.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);
		refreshableView = mListView.getRefreshableView();

		mNearbyGroupExpandableListAdapter = new NearbyGroupExpandableListAdapter(
				mContext, locationInfoList, nearbyGroupLists);
		refreshableView.setAdapter(mNearbyGroupExpandableListAdapter);
	}

	private void setEvent() {
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshableView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Bundle bundle = new Bundle();
				// Reads from the nearbyGroupLists field, which fillData replaces, so the indices
				// match what the adapter shows. Returning true marks the click as handled.
				bundle.putString("id", nearbyGroupLists.get(groupPosition).get(childPosition).getId());
				redictToActivity(NearbyGroupRecordActivity.class, bundle);
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		// When the user comes back from the GPS settings, the prompt is closed only if GPS is now
		// on. If GPS is still off, the fetch below shows the same prompt again.
		if (mCustomDialog!=null&&mCustomDialog.isShowing()) {
			if (LocationUtils.isGpsOpen(mContext)) {
				mCustomDialog.dismiss();
			}
		}
		// The fetch runs on every onStart, so returning to this screen reloads the list.
		initData();
		super.onStart();
	}

	private void initData() {
		netGetData();
	}

	private void netGetData() {
		switch (mode) {
		case MODE_KEY_STR:
			mNearbyGroupCenter.searchNearbyGroupByKeyStr(keyStr,
					new SearchNearbyGroupTask.SuccessCallback() {

						@Override
						public void success(List<LocationInfo> locationInfo,
								List<List<NearbyGroup>> nearbyGroupLists) {
							fillData(locationInfo, nearbyGroupLists);
							// The refresh indicator is ended only when a pull started this fetch;
							// loads started by onStart are not refreshing.
							if (mListView.isRefreshing()) {
								mListView.onRefreshComplete();
							}
						}
					}, new SearchNearbyGroupTask.FailCallback() {

						@Override
						public void fail() {
							if (mListView.isRefreshing()) {
								mListView.onRefreshComplete();
							}
						}
					});
			break;
		case MODE_ROUND:
			netSearchRoundNearbyGroup();
			break;
		}
	}

	/**
	 * searchRoundNearbyGroup is given this handler. On HANDLER_LOCATION_TIME_OUT it shows a toast
	 * and drops the loading dialog so the screen does not stay blocked.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_LOCATION_TIME_OUT:
				ToastUtil.getToast(mContext, R.string.toast_loaction_time_out).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}

		};
	};

	/**
	 * GPS is checked before each round search, including searches started by a pull.
	 */
	private void netSearchRoundNearbyGroup() {
		if (LocationUtils.isGpsOpen(mContext)) {
			mNearbyGroupCenter.searchRoundNearbyGroup(mHandler,
					new SearchRoundNearbyGroupTask.SuccessCallback() {

						@Override
						public void success(List<LocationInfo> locationInfo,
								List<List<NearbyGroup>> nearbyGroupLists) {
							fillData(locationInfo, nearbyGroupLists);
							if (mListView.isRefreshing()) {
								mListView.onRefreshComplete();
							}
						}
					}, new SearchRoundNearbyGroupTask.FailCallback() {

						@Override
						public void fail() {
							if (mListView.isRefreshing()) {
								mListView.onRefreshComplete();
							}
						};
					});
			// 如果用户没有打开gps，先去打开gps
		} else {
			// The dialog is built once and reused. Button 0 abandons the search: it closes both
			// dialogs and ends any refresh. Button 1 opens the system GPS settings and leaves the
			// prompt up, so onStart can dismiss it when the user returns.
			if (mCustomDialog == null) {
				mCustomDialog = new CustomDialog(mContext,
						R.string.reminder,
						R.string.dialog_content_gps_not_open,
						new CustomDialog.OnDialogSelectId() {

							@Override
							public void onClick(int whichButton, Dialog dialog) {
								switch (whichButton) {
								case 0:
									mCustomDialog.dismiss();
									loadingDialog.dismiss();
									if (mListView.isRefreshing()) {
										mListView.onRefreshComplete();
									}
									break;
								case 1:
									LocationUtils
											.openGpsSetting(mContext);
									break;
								}
							}
						});
				mCustomDialog.setConfirmText(R.string.gps_open);
			}
			mCustomDialog.show();
		}
	}

	private void fillData(List<LocationInfo> locationInfoList,
			List<List<NearbyGroup>> nearbyGroupLists) {
		loadingDialog.dismiss();
		// The fields are replaced so that the child-click listener reads the same lists the
		// adapter now shows.
		this.locationInfoList = locationInfoList;
		this.nearbyGroupLists = nearbyGroupLists;
		mNearbyGroupExpandableListAdapter.setGroupList(locationInfoList);
		mNearbyGroupExpandableListAdapter.setChildList(nearbyGroupLists);
		mNearbyGroupExpandableListAdapter.notifyDataSetChanged();

		// Expands every group; for example, three locations expand groups 0, 1 and 2, so all
		// children are visible without tapping.
		for (int i = 0; i < locationInfoList.size(); i++) {
			refreshableView.expandGroup(i);
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Reruns the fetch for the current mode, with the same callbacks as the first load.
		netGetData();
	}
}
