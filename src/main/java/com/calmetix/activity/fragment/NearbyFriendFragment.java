/*
 * Shows a pull-to-refresh list of nearby friends. The list is loaded from the local store through
 * NearbyCenter, with a network query when the store is empty or the user pulls down. A query runs
 * only while GPS is on; otherwise a reminder dialog offers GPS settings, and onStart resumes
 * refreshing when the user returns with GPS enabled. A ContentObserver on the nearby friend URI
 * redraws the list and ends the refresh indicator, while mHandler only shows toasts. A broadcast
 * opens an options sheet for viewing one's own info or clearing one's location.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.DualInfoActivity;
import com.calmetix.activity.NearbyFriendInfoActivity;
import com.calmetix.adapter.NearbyFriendListAdapter;
import com.calmetix.center.NearbyCenter;
import com.calmetix.common.Constants;
import com.calmetix.entity.NearbyFriend;
import com.calmetix.map.LocationUtils;
import com.calmetix.task.ClearLocationTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.LoadingDialog;

import java.util.List;

public class NearbyFriendFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>{
	
	private static final String TAG = "NearbyFriendFragment";
	
	private View mView;
	private Activity mActivity;
	private PullToRefreshListView mListView;
	private NearbyFriendListAdapter mNearbyFriendListAdapter;
	
	private NearbyCenter mNearbyCenter;
	
	private List<NearbyFriend> mFriendList;
	
	private LoadingDialog mLoadingDialog;
	
	private CustomDialog mCustomDialog;
	
	private ContentObserver mRefreshObserver;
	
	private ListDialogReceiver mListDialogReceiver;
	private ListDialog mListDialog;
	
	/**
	 * Static, so every instance shares the callback stored by the latest newInstance call; the
	 * scroll listener reports to it.
	 */
	private static MessageFragment.CallBack mCallBack; 
	
	/**
	 * Receives the outcome of the NearbyCenter query started in refreshData. On success it does
	 * not end the refresh; the content observer does that after reloading the list.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// nearby friend list loaded
			case Constants.HANDLER_QUERY_FRIEND_SUCC:
				// Only an arg1 of 1 shows the near-location toast; other success values are
				// silent.
				if(msg.arg1 == 1) {
					ToastUtil.getToast(mActivity, R.string.toast_near_location).show();
				} 
				break;
				
			// nearby friend list failed
			case Constants.HANDLER_QUERY_FRIEND_FAIL:
				mListView.onRefreshComplete();
				ToastUtil.getToast(mActivity, R.string.toast_get_data_fial).show();
				break;
			// location report timed out
			case Constants.HANDLER_LOCATION_TIME_OUT:
				ToastUtil.getToast(mActivity, R.string.toast_loaction_time_out).show();
				// Unlike the failure case, this checks isRefreshing first, so the indicator is
				// only ended when one is showing.
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets the shared callback that the scroll listener calls, so instances should come from here
	 * rather than the constructor.
	 */
	public static final Fragment newInstance(MessageFragment.CallBack callBack) {
		mCallBack = callBack;
		return new NearbyFriendFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mView = inflater.inflate(R.layout.fragment_nearby_friend, container, false);
		// Order matters: logic() needs mActivity from onAttach and creates mNearbyCenter,
		// initView() builds the list view and adapter, and initData() needs both.
		logic();
		initView();
		setEvent();
		initData();
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	private void logic() {
		mNearbyCenter = new NearbyCenter(mActivity.getApplicationContext());
		
		// Option indexes 0, 1 and 2 follow the label array order: own info, clear location,
		// cancel.
		mListDialog = new ListDialog(mActivity, R.style.Theme_sheet_dialog,
				new int[]{
						R.string.my_info,
						R.string.clear_location,
						R.string.cancel
						},
				new ListDialog.OnItemClickListener() {

					@Override
					public void itemClick(int index) {
						switch (index) {
						case 0:
							mListDialog.dismiss();
							Intent intent = new Intent(mActivity, DualInfoActivity.class);
							mActivity.startActivity(intent);
							break;

						case 1:
							mListDialog.dismiss();
							CustomDialog clearDialog = new CustomDialog(mActivity,R.string.dialog_title_clear_location,R.string.dialog_content_clear_location);
							clearDialog.setConfirmText(R.string.dialog_btn_ok_clear_location);
							clearDialog.setOnDialogSelectId(new CustomDialog.OnDialogSelectId() {
								
								@Override
								public void onClick(int whichButton, Dialog dialog) {
									dialog.dismiss();
									switch (whichButton) {
									// confirm button
									case 1:
										// The loading dialog stays up until ClearLocationTask
										// reports success or fail, and either result just
										// dismisses it. mLoadingDialog comes from initView, which
										// has run before a user can tap here.
										mLoadingDialog.show();
										new ClearLocationTask(new ClearLocationTask.CallBack() {
											
											@Override
											public void success() {
												mLoadingDialog.dismiss();
											}
											
											@Override
											public void fail() {
												mLoadingDialog.dismiss();
											}
										}).execute(MyApplication.mUser.getUserid());
										break;

									default:
										break;
									}
								}
							});
							clearDialog.show();
							break;

						case 2:
							mListDialog.dismiss();
							break;

						default:
							break;
						}
					}
				});
		
		// Any broadcast with this action opens the options sheet; the receiver is unregistered in
		// onDestroy.
		mListDialogReceiver = new ListDialogReceiver();
		IntentFilter listDailogFilter = new IntentFilter();
		listDailogFilter.addAction(Constants.RECEIVER_TYPE_NEARBY_FRIEND_DIALOG);
		mActivity.registerReceiver(mListDialogReceiver,listDailogFilter);
		
		// Reloads the list from the local store whenever data under the nearby friend URI or a
		// descendant changes, then ends the pull-to-refresh state.
		mRefreshObserver = new ContentObserver(new Handler()) {
			
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				
				mFriendList = mNearbyCenter.dbNearbyFriends();
				if (null != mNearbyFriendListAdapter) {
					mNearbyFriendListAdapter.setData(mFriendList);
					mNearbyFriendListAdapter.notifyDataSetChanged();
				}
					
				mListView.onRefreshComplete();
			}
		};
		mActivity.getContentResolver().registerContentObserver(Constants.NEARBY_FRIEND_LIST_URI, true, mRefreshObserver);
	}
	
	private void initView() {
		mListView = (PullToRefreshListView)mView.findViewById(R.id.nearby_friend_listview);
		// Built with whatever mFriendList holds, which is null on a first view; initData supplies
		// the list afterwards through setData.
		mNearbyFriendListAdapter = new NearbyFriendListAdapter(mActivity,mFriendList);
		mListView.setAdapter(mNearbyFriendListAdapter);
		mListView.setOnRefreshListener(this);
		mLoadingDialog = new LoadingDialog(mActivity);
	}
	
	private void setEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Extras carry the friend's id, nickname, distance and last time under
				// nearby_friend_* keys for NearbyFriendInfoActivity.
				NearbyFriend nearbyFriend = (NearbyFriend)parent.getAdapter().getItem(position);
				Intent intent = new Intent(mActivity, NearbyFriendInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("nearby_friend_id", nearbyFriend.getUserid());
				bundle.putString("nearby_friend_name", nearbyFriend.getNickname());
				bundle.putInt("nearby_friend_distance", nearbyFriend.getDistance());
				bundle.putLong("nearby_friend_lasttime", nearbyFriend.getLastTime());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reports true to the shared callback while the list moves and false once it
				// settles.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mCallBack.onCallback(false);
				} else {
					mCallBack.onCallback(true);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	private void initData() {
		// A non-empty stored list is shown as is; a null or empty one triggers refreshData, which
		// needs GPS.
		mFriendList = mNearbyCenter.dbNearbyFriends();
		if (null != mFriendList && mFriendList.size() > 0) {
			mNearbyFriendListAdapter.setData(mFriendList);
			mNearbyFriendListAdapter.notifyDataSetChanged();
		} else {
			refreshData();
		}
	}
	
	@Override
	public void onStart() {
		// Handles the return from GPS settings. If the reminder is still up and GPS is now on, it
		// is closed and the list set refreshing. The dialog's confirm button does not dismiss it,
		// so it is still showing here.
		if(mCustomDialog != null && mCustomDialog.isShowing() && LocationUtils.isGpsOpen(mActivity)) {
			mCustomDialog.dismiss();
			mListView.setRefreshing();
		}
		
		super.onStart();
	}
	
	private void refreshData() {
		if(LocationUtils.isGpsOpen(mActivity)) {
			// If a pull already started the refresh, the indicator is left alone; otherwise it
			// turns on after 1000 ms while the query starts at once.
			if (!mListView.isRefreshing()) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mListView.setRefreshing();
					}
				}, 1000);
				
			}
			mNearbyCenter.netNearbyFriends(mHandler, 2, 0, 100);
			
		} else {
			// With GPS off no query runs, so any active refresh indicator is ended after 1000 ms.
			if(mListView.isRefreshing()) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 1000);
				
			}
			
			// The reminder dialog is built once and reused on later calls.
			if (mCustomDialog == null) {
				mCustomDialog = new CustomDialog(mActivity,R.string.reminder,R.string.dialog_content_gps_not_open,new CustomDialog.OnDialogSelectId() {
					
					@Override
					public void onClick(int whichButton, Dialog dialog) {
						switch (whichButton) {
						// cancel button
						case 0:
							mCustomDialog.dismiss();
							break;

						// confirm button
						case 1:
							// Leaves the dialog showing so onStart can close it when the user
							// comes back with GPS on.
							LocationUtils.openGpsSetting(mActivity);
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

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull-down gesture runs the same GPS check and query as an empty store at start.
		refreshData();
	}
	
	public class ListDialogReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reuses the single sheet built in logic().
			mListDialog.show();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and observer that logic() registered on the activity; the null
		// checks cover a fragment whose view was never created.
		if (null != mListDialogReceiver) {
			mActivity.unregisterReceiver(mListDialogReceiver);
		}
		if (null != mRefreshObserver) {
			mActivity.getContentResolver().unregisterContentObserver(mRefreshObserver);
		}
	}
}
