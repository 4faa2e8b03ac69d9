/*
 * Shows the user's friends in a pull-to-refresh expandable list with a search bar as its header.
 * refreshData reads friends from the local FriendOperate store into parallel lists: groupList
 * holds group titles and childList holds one friend list per group. The adapter is built over
 * these lists. A ContentObserver on the friend list URI reloads both lists, hands the new
 * references to the adapter and ends any pull-to-refresh. A pull asks FriendCenter to refresh and
 * passes mHandler, which reports shield results and query failures. Tapping a friend opens a chat,
 * and a long press offers to shield or remove that friend.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.ChatActivity;
import com.calmetix.adapter.FriendExpandableListAdapter;
import com.calmetix.center.FriendCenter;
import com.calmetix.common.Constants;
import com.calmetix.db.FriendOperate;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Friend;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    protected static final String TAG = "FriendFragment";

    private View mView;
    private Activity mActivity;
    private FriendOperate mFriendOperate;
    private MessageOperate mMessageOperate;
    private FriendCenter mFriendCenter;
    private ContentObserver mRefreshObserver;

    /**
     * One friend list per group, kept in step with groupList by index. refreshData replaces it
     * with a new object rather than changing it in place.
     */
    private List<List<Friend>> childList;// 好友列表项
    /**
     * Holds the filtered copy of childList for the current search text. It is created on first use
     * and reused across keystrokes.
     */
    private List<List<Friend>> searchList;
    private List<String> groupList;// 好友列表组
    private ExpandableListView refreshableListView;
    private FriendExpandableListAdapter mFriendListAdapter;
    private PullToRefreshExpandableListView mListView;
    private View headerView;
    private EditText headerSearchView;

    /**
     * Static, so the last callback passed to newInstance is shared by every instance. An instance
     * the system recreates without newInstance still sees that callback.
     */
    private static MessageFragment.CallBack mCallBack;

    /**
     * Bound to the looper of the thread that constructs the fragment. It turns FriendCenter result
     * codes into toasts and list updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDLER_SHIELD_FRIEND_OPERATE_SUCC:
                    ToastUtil.getToast(mActivity, R.string.dialog_delete_friend_success).show();
                    // refreshData builds new list objects, so the adapter must be handed the new
                    // references before notifyDataSetChanged. Otherwise it keeps showing the old
                    // lists.
                    refreshData();
                    if (mFriendListAdapter != null) {
                        mFriendListAdapter.setGroupList(groupList);
                        mFriendListAdapter.setChildList(childList);
                        mFriendListAdapter.notifyDataSetChanged();
                    }
                    break;
                case Constants.HANDLER_SHIELD_FRIEND_OPERATE_FAIL:
                    ToastUtil.getToast(mActivity, R.string.dialog_delete_friend_fail).show();
                    break;
                case Constants.HANDLER_QUERY_FRIEND_FAIL:
                    ToastUtil.getToast(mActivity, R.string.toast_system_error).show();
                    // Ends the pull indicator only on failure. On the data-change path, the
                    // observer's onChange calls onRefreshComplete.
                    mListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * The callback is stored in a static field, not in fragment arguments.
     */
    public static final Fragment newInstance(MessageFragment.CallBack callBack) {
        mCallBack = callBack;
        return new FriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The order matters here. setEvent needs the views created by initView. initData needs
        // mFriendOperate from logic and refreshableListView from initView.
        mView = inflater.inflate(R.layout.fragment_friend, container, false);
        initView();
        logic();
        setEvent();
        initData();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in logic, which runs on every onCreateView. Unregistering
        // here keeps at most one observer per created view.
        mActivity.getContentResolver().unregisterContentObserver(mRefreshObserver);
        super.onDestroyView();
    }

    private void logic() {
        mFriendOperate = new FriendOperate();
        mMessageOperate = new MessageOperate();
        mFriendCenter = new FriendCenter(mActivity);
        // The Handler is created on the thread running onCreateView, and onChange is delivered
        // there. Passing true to the registration also reports changes to descendant URIs of
        // FRIEND_LIST_URI.
        mRefreshObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                refreshData();
                if (mFriendListAdapter != null) {
                    mFriendListAdapter.setGroupList(groupList);
                    mFriendListAdapter.setChildList(childList);
                    mFriendListAdapter.notifyDataSetChanged();
                }
                // Called on every change, whether or not a pull started it.
                mListView.onRefreshComplete();
            }
        };

        mActivity.getContentResolver().registerContentObserver(Constants.FRIEND_LIST_URI, true, mRefreshObserver);
    }

    private void initView() {
        mListView = (PullToRefreshExpandableListView) mView.findViewById(R.id.friend_listview);
        mListView.getRefreshableView().setSelector(android.R.color.transparent);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(this);

        refreshableListView = mListView.getRefreshableView();
        // The search bar is added as a list header, which shifts the list's flat positions by one.
        // This is why the long-click handler reads the group and child from view tags instead of
        // from the position.
        headerView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_search_bar, null);
        refreshableListView.addHeaderView(headerView);
        headerSearchView = (EditText) headerView.findViewById(R.id.search_et_input);
    }

    private void initData() {
        refreshData();

        // The adapter starts with the same list objects the fields hold.
        mFriendListAdapter = new FriendExpandableListAdapter(mActivity, groupList, childList);
        refreshableListView.setAdapter(mFriendListAdapter);
        // Group 0 (contacts) always exists, because refreshData always adds the contacts and
        // network groups.
        refreshableListView.expandGroup(0);
    }

    private void setEvent() {
        mListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                LogController.d(TAG, "onItemClick groupPosition:" + groupPosition + "----childPosition:"
                        + childPosition + "----id:" + id);
                // Index 2 is the adding group, which exists only when pending friends were found.
                // Tapping a pending friend opens no chat.
                if (groupPosition != 2) {
                    // The adapter's lists are the ones shown, filtered or not.
                    Friend friend = (Friend) mFriendListAdapter.getChild(groupPosition, childPosition);
                    startChat(friend);
                }
                return true;
            }

            private void startChat(Friend friend) {
                Intent intent = new Intent(mActivity, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_group", false);
                bundle.putString("other_side_id", friend.getUserid());
                bundle.putString("other_side_name", friend.getNickname());
                bundle.putString("other_side_headpic", friend.getHeadpic());
                // The session id is the current user's id followed directly by the friend's id.
                // For example, user 12 and friend "34" give "1234".
                bundle.putString("session_id",
                        new StringBuilder(String.valueOf(MyApplication.mUser.getUserid())).append(friend.getUserid())
                                .toString());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });

        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts only when the row carries a child-position tag other than -1. Other rows,
                // such as group headers or the search header, are ignored, but the long press is
                // still consumed by returning true.
                if (view.getTag(R.id.tag_item_child) != null && (Integer) view.getTag(R.id.tag_item_child) != -1) {
                    LogController.d(
                            TAG,
                            "onItemClick groupPosition:" + view.getTag(R.id.tag_item_group)
                                    + "----childPosition:" + view.getTag(R.id.tag_item_child) + "----id:"
                                    + id);
                    final int groupPosition = (Integer) view.getTag(R.id.tag_item_group);
                    final int childPosition = (Integer) view.getTag(R.id.tag_item_child);
                    // A long press on a pending friend (group 2) asks to remove them. In any other
                    // group it asks to delete, which is carried out by shielding.
                    CustomDialog mDialog = new CustomDialog(mActivity, R.string.reminder, groupPosition == 2 ? R.string.dialog_remove_friend
                            : R.string.dialog_delete_friend, new CustomDialog.OnDialogSelectId() {
                        @Override
                        public void onClick(int whichButton, Dialog mDialog) {
                            switch (whichButton) {
                                case 0:
                                    mDialog.dismiss();
                                    break;
                                case 1:// 确认
                                    // The friend is read through the adapter when the user
                                    // confirms, so during a search it comes from the filtered
                                    // list.
                                    Friend friend = (Friend) mFriendListAdapter.getChild(groupPosition, childPosition);
                                    if (groupPosition == 2) {
                                        mFriendCenter.removeFriend(mActivity, friend.getUserid());
                                    } else {
                                        // The outcome returns to mHandler as
                                        // HANDLER_SHIELD_FRIEND_OPERATE_SUCC or _FAIL.
                                        mFriendCenter.shieldFriend(friend, mHandler, 1);
                                    }
                                    mDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
                    mDialog.show();
                }
                return true;
            }
        });

        headerSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For non-empty text, every group's friends are matched on nickname with a
                // case-insensitive substring test. An empty result list is still added for each
                // group so that group indexes stay aligned. For example, "an" keeps "Anna" and
                // "Dan" but not "Bob". Empty text restores the full childList.
                if (searchList == null) {
                    searchList = new ArrayList<List<Friend>>();
                }
                searchList.clear();
                if (!TextUtils.isEmpty(s)) {

                    for (List<Friend> list : childList) {
                        List<Friend> searchResultList = new ArrayList<Friend>();
                        for (Friend friend : list) {
                            if (friend.getNickname().toLowerCase().contains(s.toString().toLowerCase())) {
                                searchResultList.add(friend);
                            }
                        }
                        searchList.add(searchResultList);
                    }

                    // Only the child lists are swapped, and groupList stays as it is. Groups with
                    // no matches therefore remain listed.
                    mFriendListAdapter.setChildList(searchList);
                    mFriendListAdapter.notifyDataSetChanged();
                } else {
                    mFriendListAdapter.setChildList(childList);
                    mFriendListAdapter.notifyDataSetChanged();
                }
            }
        });

        // Reports scrolling to the host through the static callback: true while moving, false once
        // idle.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 当不滚动时
                    mCallBack.onCallback(false);
                } else {
                    // 正在滚动
                    mCallBack.onCallback(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Builds the groups in a fixed order: contacts at 0, network at 1, and adding at 2 only when
     * at least one pending friend exists. The click handlers rely on this order. Whatever
     * queryByType returns for the first two groups is added as is.
     */
    private void refreshData() {
        childList = new ArrayList<List<Friend>>();
        childList.add(mFriendOperate.queryByType(mActivity, Constants.FRIEND_TYPE_CONTACTS));
        childList.add(mFriendOperate.queryByType(mActivity, Constants.FRIEND_TYPE_NETWORK));

        groupList = new ArrayList<String>();
        groupList.add(mActivity.getResources().getString(R.string.friend_group_contacts));
        groupList.add(mActivity.getResources().getString(R.string.friend_group_network));

        List<Friend> addingFriend = mFriendOperate.queryByType(mActivity, Constants.FRIEND_TYPE_ADDING);
        if (addingFriend != null && addingFriend.size() > 0) {
            groupList.add(mActivity.getResources().getString(R.string.friend_group_adding));
            childList.add(addingFriend);
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Results come back through mHandler. The list itself reloads when the observer sees
        // FRIEND_LIST_URI change.
        mFriendCenter.refreshFriendList(mHandler);
    }
}
