/*
 * Shows a pull-to-refresh list of nearby groups from NearbyGroupCenter, with a footer that opens a
 * nearby group search. A ContentObserver on the nearby group URI reloads the list, updates the
 * adapter, passes the list to initGroups with the XMPP manager and ends the refresh. The IMService
 * binding made in onStart and released in onStop supplies mXmppManager, which is null while
 * unbound. Long-pressing a group opens a sheet to chat, view records, or drop or leave it, and
 * mHandler closes the loading dialog and toasts the result.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.NearbyGroupRecordActivity;
import com.calmetix.activity.SearchResultNearbyGroupActivity;
import com.calmetix.adapter.NearbyGroupListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.common.Constants;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.service.IMService;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class NearbyGroupFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	
	private View mView;
	private Activity mActivity;
	private NearbyGroupCenter mNearbyGroupCenter;
	private PullToRefreshListView mListView;
	private NearbyGroupListAdapter mNearbyGroupListAdapter;
	/**
	 * Starts empty and is replaced by the center's list in initData and on each observed change;
	 * adapter items are indexes into it.
	 */
	private List<NearbyGroup> mNearbyGroupList = new ArrayList<NearbyGroup>();
	/**
	 * Clickable row under the groups that opens the round search.
	 */
	private View footerView;
	
	private LoadingDialog mLoadingDialog;
	
	private ContentObserver mRefreshObserver;
	
	private IXmppManager mXmppManager;
	
	private ListDialog mListDialog;
	
	/**
	 * Static, so every instance shares the callback set by the latest newInstance call.
	 */
	private static MessageFragment.CallBack mCallBack; 
	
	public static final Fragment newInstance(MessageFragment.CallBack callBack) {
		mCallBack = callBack;
		return new NearbyGroupFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_nearby_group, container, false);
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
	
	@Override
	public void onStart() {
		// Binds through the application object; onStop unbinds the same connection instance.
		MyApplication.mApp.bindService(new Intent(mActivity,
				IMService.class), mXMPPServiceConnection,
				Context.BIND_AUTO_CREATE);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		MyApplication.mApp.unbindService(mXMPPServiceConnection);
		super.onStop();
	}

	private void logic() {
		// Creates the loading dialog and center before initView and initData, which rely on them.
		mLoadingDialog = new LoadingDialog(mActivity);
		mNearbyGroupCenter = new NearbyGroupCenter(mActivity);
		
		// Fires on changes under the nearby group URI and its descendants; this is the only place
		// the refresh indicator is ended.
		mRefreshObserver = new ContentObserver(new Handler()) {
			
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				
				mNearbyGroupList = mNearbyGroupCenter.getNearbyGroupList();
				if (null != mNearbyGroupListAdapter) {
					mNearbyGroupListAdapter.setData(mNearbyGroupList);
					mNearbyGroupListAdapter.notifyDataSetChanged();
					// mXmppManager is null here if the service has not connected yet.
					mNearbyGroupCenter.initGroups(mNearbyGroupList,mXmppManager);
				}
					
				mListView.onRefreshComplete();
			}
		};
		mActivity.getContentResolver().registerContentObserver(Constants.NEARBY_GROUP_LIST_URI, true, mRefreshObserver);
		
	}
	
	private void initView() {
		mListView = (PullToRefreshListView)mView.findViewById(R.id.nearby_group_listview);
		// Only pulling down from the top refreshes.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);
		footerView = LayoutInflater.from(mActivity).inflate(R.layout.item_nearby_group_foot, null);
		// The footer is added here, before initData calls setAdapter, the order older ListView
		// versions require for footers.
		mListView.getRefreshableView().addFooterView(footerView);
		mListView.getRefreshableView().setFooterDividersEnabled(false); 
	}
	
	private void setEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// the adapter's items are indexes into mNearbyGroupList
				int index = (Integer)parent.getAdapter().getItem(position);
				NearbyGroup nearbyGroup = mNearbyGroupList.get(index);
				startChat(nearbyGroup);
			}
		});
		
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Same index lookup as a normal click.
				int index = (Integer)parent.getAdapter().getItem(position);
				final NearbyGroup nearbyGroup = mNearbyGroupList.get(index);
				int flagId;
				// status 1: the current user owns the group
				if (nearbyGroup.getStatus() == 1) {
					flagId = R.string.dialog_drop_nearby_group;
				} else {
					flagId = R.string.dialog_exit_nearby_group;
				}
				// A new sheet is built on each long press so the third label and the captured
				// group match the row pressed; indexes 0 to 3 follow the label order.
				mListDialog = new ListDialog(mActivity, R.style.Theme_sheet_dialog, 
						new int[]{
								R.string.btn_chat,
								R.string.dialog_record,
								flagId,
								R.string.cancel
								}, new ListDialog.OnItemClickListener() {
									
									@Override
									public void itemClick(int index) {
										switch (index) {
										case 0:
											startChat(nearbyGroup);
											break;
	
										case 1:
											Intent intent = new Intent(mActivity, NearbyGroupRecordActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("id", nearbyGroup.getId());
											intent.putExtras(bundle);
											startActivity(intent);
											break;
	
										case 2:
											// The loading dialog stays up until mHandler gets the
											// drop or exit result.
											mLoadingDialog.show();
											if (nearbyGroup.getStatus() == 1) {
												mNearbyGroupCenter.dropGroup(nearbyGroup,mHandler,mXmppManager);
											} else {
												mNearbyGroupCenter.exitGroup(nearbyGroup.getId(), mHandler, mXmppManager);
											}
											
											break;
	
										default:
											break;
										}
										// Runs after every choice, including cancel at index 3,
										// which falls to default.
										mListDialog.dismiss();
									}
								});
				
				mListDialog.show();
				// Returning true consumes the long press so the item click listener does not also
				// fire.
				return true;
			}
		});
		
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 Intent intent = new Intent(getActivity(),SearchResultNearbyGroupActivity.class);
			 Bundle bundle = new Bundle();
			 // Opens the search result screen in MODE_ROUND.
			 bundle.putInt("mode", SearchResultNearbyGroupActivity.MODE_ROUND);
			 intent.putExtras(bundle);
			 NearbyGroupFragment.this.getActivity().startActivity(intent);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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
		mNearbyGroupList = mNearbyGroupCenter.getNearbyGroupList();
		// The adapter exists only from here on, which is why the observer checks it for null.
		mNearbyGroupListAdapter = new NearbyGroupListAdapter(mActivity,mNearbyGroupList);
		mListView.setAdapter(mNearbyGroupListAdapter);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Passes mHandler, but the handler has no case for a list update; the refresh ends when
		// the observer sees the stored list change.
		mNearbyGroupCenter.updateNearbyGroupList(mHandler);
	}

	/**
	 * Each case closes the loading dialog shown for drop or exit and toasts success or failure;
	 * other messages are ignored.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_DROP_NEARBY_GROUP_SUCC:
				mLoadingDialog.dismiss();
				ToastUtil.getToast(mActivity, R.string.toast_operate_succ).show();
				break;
				
			case Constants.HANDLER_DROP_NEARBY_GROUP_FAIL:
				mLoadingDialog.dismiss();
				ToastUtil.getToast(mActivity, R.string.toast_operate_fail).show();
				break;
				
			case Constants.HANDLER_EXIT_NEARBY_GROUP_SUCC:
				mLoadingDialog.dismiss();
				ToastUtil.getToast(mActivity, R.string.toast_operate_succ).show();
				break;
				
			case Constants.HANDLER_EXIT_NEARBY_GROUP_FAIL:
				mLoadingDialog.dismiss();
				ToastUtil.getToast(mActivity, R.string.toast_operate_fail).show();
				break;

			default:
				break;
			}
		}


	};
	
	private void startChat(NearbyGroup nearbyGroup) {
		Intent intent = new Intent(mActivity, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_group", true);
		bundle.putString("other_side_id", nearbyGroup.getId());
		bundle.putString("other_side_name", nearbyGroup.getName());
		bundle.putString("other_side_headpic", nearbyGroup.getHeadpic());
		// The group id serves as both the chat peer id and the session id.
		bundle.putString("session_id", nearbyGroup.getId());
		bundle.putInt("module", Constants.MESSAGE_FOR_NEARBY_GROUP);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);	
	}
	
	@Override
	public void onDestroyView() {
		// Paired with the registration in logic(), which runs in onCreateView, so each view's
		// observer is removed with that view.
		if (null != mRefreshObserver) {
			mActivity.getContentResolver().unregisterContentObserver(mRefreshObserver);
		}
		
		super.onDestroyView();
	}
	
	private class XMPPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in an IXmppManager proxy for the group calls.
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the service drops, so later calls pass null until it reconnects.
			mXmppManager = null;
		}
		
	}
	
	/**
	 * One instance is kept so unbindService in onStop receives the same connection given to
	 * bindService.
	 */
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
}
