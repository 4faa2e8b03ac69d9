/*
 * Lists the user's groups from the local GroupOperate store in a pull-to-refresh list. A
 * ContentObserver on GROUP_LIST_URI reloads the list, updates the adapter, calls
 * GroupCenter.initGroups with the current XMPP manager and ends any pull-to-refresh. A pull runs
 * GroupListTask, which on success replaces the local group table. mXmppManager comes from binding
 * IMService between onStart and onStop, and GroupCenter uses it when exiting or dropping a group.
 * Tapping a row opens the group's info screen, and a long press offers to exit or drop the group.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import com.calmetix.activity.GroupInfoActivity;
import com.calmetix.adapter.GroupListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.GroupCenter;
import com.calmetix.common.Constants;
import com.calmetix.db.GroupOperate;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Group;
import com.calmetix.service.IMService;
import com.calmetix.task.GroupListTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.CustomDialog;

import java.util.List;

public class GroupFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private View mView;
    private Activity mActivity;
    private GroupOperate mGroupOperate;
    private MessageOperate mMessageOperate;
    private List<Group> mGroupList;
    private PullToRefreshListView mListView;
    private GroupListAdapter mGroupListAdapter;
    private GroupCenter mGroupCenter;
    private ContentObserver mRefreshObserver;

    /**
     * Null until the service connects and again after it disconnects. It is passed to GroupCenter
     * as is.
     */
    private IXmppManager mXmppManager;

    private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();

    /**
     * Static, so the last callback given to newInstance is shared by every instance.
     */
    private static MessageFragment.CallBack mCallBack;

    /**
     * Shows a toast for the result of an exit or drop. Both operations are started from the
     * long-press dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDLER_EXIT_GROUP_SUCC:
                    ToastUtil.getToast(mActivity, R.string.toast_exit_group_succ).show();
                    break;
                case Constants.HANDLER_EXIT_GROUP_FAIL:
                    ToastUtil.getToast(mActivity, R.string.toast_exit_group_fail).show();
                    break;
                default:
                    break;
            }
        };
    };

    public static final Fragment newInstance(MessageFragment.CallBack callBack) {
        mCallBack = callBack;
        return new GroupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_group, container, false);
        // Here logic runs before initView. This works because the observer reads mListView only
        // when a change arrives.
        logic();
        initView();
        setEvent();
        initData();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    private void logic() {
        mGroupOperate = new GroupOperate();
        mMessageOperate = new MessageOperate();
        mGroupCenter = new GroupCenter(mActivity);
        mRefreshObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                refreshData();
                if (mGroupListAdapter != null) {
                    mGroupListAdapter.setData(mGroupList);
                    mGroupListAdapter.notifyDataSetChanged();
                    // Runs only once the adapter exists, so a change arriving before initData does
                    // not reach initGroups.
                    mGroupCenter.initGroups(mGroupList, mXmppManager);
                }
                mListView.onRefreshComplete();
            }
        };

        mActivity.getContentResolver().registerContentObserver(Constants.GROUP_LIST_URI, true, mRefreshObserver);
    }

    private void initView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.group_listview);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(this);
    }

    private void setEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the clicked position is an Integer used as the index into
                // mGroupList.
                Integer groupPosition = (Integer) parent.getAdapter().getItem(position);
                Intent intent = new Intent(GroupFragment.this.getActivity(), GroupInfoActivity.class);
                intent.putExtra("group", mGroupList.get(groupPosition));
                GroupFragment.this.getActivity().startActivity(intent);
            }

            // Builds the extras for a group chat: the group id doubles as the session id, and the
            // module marks the chat as a group message.
            private void startChat(Group group) {
                Intent intent = new Intent(mActivity, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_group", true);
                bundle.putString("other_side_id", group.getId());
                bundle.putString("other_side_name", group.getName());
                bundle.putString("other_side_headpic", group.getHeadpic());
                bundle.putString("session_id", group.getId());
                bundle.putInt("module", Constants.MESSAGE_FOR_GROUP);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);

            }
        });
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Integer groupPosition = (Integer) parent.getAdapter().getItem(position);
                final Group group = mGroupList.get(groupPosition);
                // An owner value of 1 means the user owns the group and is offered to drop it. Any
                // other value offers to leave.
                CustomDialog mDialog = new CustomDialog(mActivity, R.string.reminder, group.getOwner() == 1 ? R.string.dialog_drop_group
                        : R.string.dialog_exit_group, new CustomDialog.OnDialogSelectId() {
                    @Override
                    public void onClick(int whichButton, Dialog dialog) {
                        switch (whichButton) {
                            case 0:
                                dialog.dismiss();
                                break;
                            case 1:// 确认
                                if (group.getOwner() == 1) {
                                    // mXmppManager is read when the user confirms, so it reflects
                                    // the current binding state.
                                    mGroupCenter.destoryGroup(mActivity, group, mGroupOperate, mHandler, mMessageOperate,
                                            mXmppManager);
                                } else {
                                    mGroupCenter.exitGroup(mActivity, group.getId(), mGroupOperate, mHandler,
                                            mMessageOperate, mXmppManager);
                                }
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                mDialog.show();
                return true;
            }
        });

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

    private void initData() {
        refreshData();
        mGroupListAdapter = new GroupListAdapter(mActivity, mGroupList);
        mListView.setAdapter(mGroupListAdapter);
    }

    private void refreshData() {
        // Replaces the list reference. Callers must pass the new list to the adapter, as the
        // observer does.
        mGroupList = mGroupOperate.queryAll(mActivity);
    }

    /**
     * Keeps mXmppManager in step with the IMService binding.
     */
    private class XMPPServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXmppManager = IXmppManager.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXmppManager = null;
        }
    };

    @Override
    public void onStart() {
        // Binds through the application object. BIND_AUTO_CREATE starts IMService if needed, and
        // onStop unbinds the same connection.
        MyApplication.mApp.bindService(new Intent(mActivity, IMService.class), mXMPPServiceConnection,
                Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    public void onStop() {
        MyApplication.mApp.unbindService(mXMPPServiceConnection);
        super.onStop();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        new GroupListTask(new GroupListTask.SuccessCallback() {
            @Override
            public void success(List<Group> groups) {
                // Clearing before inserting makes the local table hold exactly the fetched groups.
                mGroupOperate.clearTable(mActivity);
                mGroupOperate.batchInsert(mActivity, groups);
            }
        }, new GroupListTask.FailCallback() {
            @Override
            public void fail() {
                ToastUtil.getToast(mActivity, R.string.toast_system_error).show();
                // Ends the pull indicator on failure. On the success path, refresh completion is
                // left to the observer.
                mListView.onRefreshComplete();
            }
        }).execute();
    }

    @Override
    public void onDestroyView() {
        // Guards against onDestroyView running without logic having created the observer.
        if (mRefreshObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mRefreshObserver);
        }
        super.onDestroyView();
    }
}
