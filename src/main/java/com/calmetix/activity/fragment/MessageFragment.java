/*
 * Shows the list of conversations and requests that MessageCenter.queryMessageList returns, in a
 * pull-to-refresh list with a search bar as its header, and sends taps and long presses to chat
 * screens, module screens or accept/refuse dialogs. The list is re-read into mMessageList and
 * pushed to the adapter from four triggers: onStart, the new-message broadcast, the content
 * observer on Constants.MESSAGE_LIST_URI, and a successful pull refresh. Requests go out through
 * the friend, group and nearby-group centers with mXmppManager, which the service binding in
 * onStart fills, and their results come back to mHandler, which reads selectedMessage.
 * onCreateView fixes the order: receivers, then views, then data and adapter, then listeners.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.BlogMessageActivity;
import com.calmetix.activity.CallLogActivity;
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.NearbyGroupMessageActivity;
import com.calmetix.activity.NearbyMessageActivity;
import com.calmetix.adapter.MessageListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.FriendCenter;
import com.calmetix.center.GroupCenter;
import com.calmetix.center.MessageCenter;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.common.Constants;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Friend;
import com.calmetix.service.IMService;
import com.calmetix.task.ClearFriendMsgTask;
import com.calmetix.task.UnreadMessageTask;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.ScrollLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 *
 * @类名：MessageFragment
 */
public class MessageFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * A new observer is created each time logic() runs. It is kept in a field so that onDestroy,
     * or the next logic() call, unregisters the same instance that was registered.
     */
    private ContentObserver mRefreshObserver;// 监听消息列表数据变化，变化时刷新列表

    /**
     * 滚动状态回调：列表滚动时传 true，停止滚动时传 false。
     *
     */
    public interface CallBack {
        /**
         * The scroll listener calls this on every scroll state change. It passes true for the
         * touch-scroll and fling states and false for idle, so a move from touch scroll to fling
         * reports true twice in a row.
         */
        public void onCallback(boolean start);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the toasts and row updates run there. It is passed to the centers and to
     * UnreadMessageTask-independent requests, and only the Constants result codes below have any
     * effect.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any other what value falls through the switch and is ignored.
            switch (msg.what) {
                case Constants.HANDLER_ADD_FRIEND_SUCCESS:
                    // On a success result the row is found by selectedMessage's mark as it stands
                    // when the reply is handled, not when the request was sent. A row picked after
                    // the request was sent is therefore the one passed to updateMsgNotShow(...,
                    // false).
                    mMessageOperate.updateMsgNotShow(mActivity,
                            selectedMessage.getMark(), false);
                    ToastUtil
                            .getToast(mActivity,
                                    R.string.toast_add_friend_success).show();
                    break;
                // The failure cases only show a toast. No row is changed here, so any deletion the
                // dialog already made stays in effect.
                case Constants.HANDLER_ADD_FRIEND_FAIL:
                    ToastUtil.getToast(mActivity,
                            R.string.toast_add_friend_fail).show();
                    break;
                // This has the same shape as the add-friend success case. It is reached after
                // GroupCenter.joinGroup, which the dialog for type 1005 calls.
                case Constants.HANDLER_JOIN_GROUP_SUCC:
                    mMessageOperate.updateMsgNotShow(mActivity,
                            selectedMessage.getMark(), false);
                    ToastUtil.getToast(mActivity,
                            R.string.toast_join_group_succ).show();
                    break;
                case Constants.HANDLER_JOIN_GROUP_FAIL:
                    ToastUtil.getToast(mActivity,
                            R.string.toast_join_group_fail).show();
                    break;
                // Shield results come from shieldFriend in the long-press menus. They only toast,
                // because those menu items do not set selectedMessage.
                case Constants.HANDLER_SHIELD_FRIEND_OPERATE_SUCC:
                    ToastUtil.getToast(mActivity,
                            R.string.toast_shield_friend_succ).show();
                    break;
                case Constants.HANDLER_SHIELD_FRIEND_OPERATE_FAIL:
                    ToastUtil.getToast(mActivity,
                            R.string.toast_shield_friend_fail).show();
                    break;
                // This has the same shape as the group case above. It is reached after
                // NearbyGroupCenter.joinGroup, which the dialog for type 1012 calls.
                case Constants.HANDLER_JOIN_NEARBY_GROUP_SUCC:
                    mMessageOperate.updateMsgNotShow(mActivity,
                            selectedMessage.getMark(), false);
                    ToastUtil.getToast(mActivity,
                            R.string.toast_join_nearby_group_succ).show();
                    break;
                case Constants.HANDLER_JOIN_NEARBY_GROUP_FAIL:
                    ToastUtil.getToast(mActivity,
                            R.string.toast_join_nearby_group_fail).show();
                    break;
            }
        }
    };
    /**
     * This is the log tag for the search watcher's LogController output.
     */
    protected static final String TAG = "MessageFragment";
    /**
     * onAttach sets this field, and onAttach runs before onCreateView. So logic(), initView and
     * every listener below can rely on it being non-null.
     */
    private Activity mActivity;
    private FriendCenter mFriendCenter;
    private View mView;
    private ScrollLinearLayout mScrollLinearLayout;

    private PullToRefreshListView mListView;

    /**
     * This holds the request dialog that the last click built. The button callbacks dismiss it
     * through this field, so a dialog built later replaces the reference they use.
     */
    private CustomDialog customDialog;

    /**
     * Created with the fragment and kept for its lifetime. It serves the list query in refreshData
     * and the deleteMsgForMark calls in the dialogs.
     */
    private MessageCenter mMessageCenter = new MessageCenter();

    private MessageListAdapter mMessageListAdapter;
    /**
     * This is null until onServiceConnected and again after onServiceDisconnected. Request dialogs
     * pass whatever value it holds at the moment the button is pressed.
     */
    private IXmppManager mXmppManager;
    private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
    /**
     * refreshData replaces this list with a fresh query result each time; it is never cleared in
     * place. The search filter scans it.
     */
    private List<com.calmetix.entity.Message> mMessageList;
    /**
     * Created on the first keystroke and then cleared and refilled on each text change. It is
     * handed to the adapter while a filter is active.
     */
    private List<com.calmetix.entity.Message> mSearchList;
    private MessageReceiver mMessageReceiver;
    private MessageOperate mMessageOperate;
    private ListDialog mListDialog;
    /**
     * Set by a row click and by the chat, peep and add-friend menu items. The dialog callbacks and
     * mHandler's success cases read it, so it must point at the message a pending request belongs
     * to.
     */
    private com.calmetix.entity.Message selectedMessage;
    private View headerView;
    private EditText headerSearchInput;
    private int currentScrollState;
    /**
     * This field is static, so every MessageFragment shares it. Each newInstance call replaces it,
     * and the scroll listener of any instance calls whichever callback was set last.
     */
    private static CallBack mCallBack;

    /**
     * The callback goes into the static field rather than an arguments Bundle. The fragment itself
     * carries no arguments.
     */
    public static final Fragment newInstance(CallBack callBack) {
        MessageFragment fragment = new MessageFragment();
        mCallBack = callBack;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_message, container, false);
        // The order is required. logic() creates mMessageOperate and mFriendCenter, which the
        // listeners use. initView needs mView. initData needs mListView. setEvent needs mListView,
        // headerSearchInput and, inside its callbacks, the adapter.
        logic();
        initView();
        initData();
        setEvent();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Registers the new-message receiver and the list content observer before any view or adapter
     * exists. Both refresh paths therefore check the adapter for null. Both are unregistered in
     * onDestroy, and the previous pair here when the view is built again, so register and
     * unregister stay paired.
     */
    private void logic() {
        // A new MessageOperate is created on each view build. Every row update and deletion in
        // this fragment goes through it.
        mMessageOperate = new MessageOperate();
        if (mMessageReceiver != null) {
            mActivity.unregisterReceiver(mMessageReceiver);
            mActivity.getContentResolver().unregisterContentObserver(
                    mRefreshObserver);
        }
        mMessageReceiver = new MessageReceiver();
        mFriendCenter = new FriendCenter(mActivity);
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction(Constants.RECEIVER_TYPE_NEW_MESSAGE);
        mActivity.registerReceiver(mMessageReceiver, messageFilter);

        // The no-argument Handler binds to the main thread's Looper, because onCreateView runs
        // there. onChange therefore runs on the main thread, where it may touch the adapter.
        mRefreshObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                // The whole list is re-queried on every change notification, and any active search
                // filter is replaced with the full list.
                refreshData();
                if (mMessageListAdapter != null) {
                    mMessageListAdapter.setData(mMessageList);
                    mMessageListAdapter.notifyDataSetChanged();
                }
                super.onChange(selfChange);
            }

        };
        // notifyForDescendants is true, so a change to any URI under MESSAGE_LIST_URI also
        // triggers onChange. This includes the deletions and hide updates made from the dialogs.
        mActivity.getContentResolver().registerContentObserver(
                Constants.MESSAGE_LIST_URI, true, mRefreshObserver);
    }

    private void initView() {
        mListView = (PullToRefreshListView) mView
                .findViewById(R.id.message_listview);
        // PULL_FROM_START allows only the pull-down gesture, and that gesture is what calls
        // onRefresh below.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A transparent selector hides the default highlight for a pressed row.
        mListView.getRefreshableView().setSelector(android.R.color.transparent);
        mListView.setOnRefreshListener(this);
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with a null parent, so its root layout_ attributes are ignored.
        // It is added before initData calls setAdapter, which older ListView versions require for
        // header views. It shifts every message row's list position past the header rows.
        headerView = inflater.inflate(R.layout.view_search_bar, null);
        mListView.getRefreshableView().addHeaderView(headerView);
        headerSearchInput = (EditText) headerView
                .findViewById(R.id.search_et_input);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is bound through the application object rather than the activity, and it is
        // bound again on each onStart. onStop unbinds the same connection object, keeping bind and
        // unbind paired.
        MyApplication.mApp.bindService(new Intent(mActivity, IMService.class),
                mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
        // The data is re-read on every start, for example when returning from a chat screen.
        // Because the full list is set, an active search filter is dropped while the search text
        // stays in the field.
        refreshData();
        if (mMessageListAdapter != null) {
            mMessageListAdapter.setData(mMessageList);
            mMessageListAdapter.notifyDataSetChanged();
        }
    }

    private void setEvent() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The parent's adapter accounts for the header rows, so its item id for this
                // position is used as the index into the list shown (filtered or not).
                if (id < 0) {
                    return;
                }
                // For header rows, the HeaderViewListAdapter wrapper returns -1 from getItemId,
                // and the id < 0 check above drops those taps. With h header rows, position h maps
                // to MessageListAdapter.getItemId(0). That id indexes getData(), which is
                // mSearchList while a filter is active.
                selectedMessage = mMessageListAdapter.getData()
                        .get((int) parent.getAdapter()
                                .getItemId(position));
                // The message type chooses the action. For default chat messages, the module
                // decides further.
                switch (selectedMessage.getMessageType()) {
                    case Constants.MESSAGE_TYPE_DEFAULT_CHAT:
                        // The four module screens open without extras. Only a default-module
                        // message opens a chat with its own other-side and session data.
                        switch (selectedMessage.getModule()) {
                            case Constants.MESSAGE_FOR_NEARBY:
                                Intent intentNearby = new Intent(mActivity,
                                        NearbyMessageActivity.class);
                                mActivity.startActivity(intentNearby);
                                break;
                            case Constants.MESSAGE_FOR_BLOG:
                                Intent intentBlogMessage = new Intent(mActivity,
                                        BlogMessageActivity.class);
                                mActivity.startActivity(intentBlogMessage);
                                break;
                            case Constants.MESSAGE_FOR_NEARBY_GROUP:
                                Intent intentNearbyGroup = new Intent(mActivity,
                                        NearbyGroupMessageActivity.class);
                                mActivity.startActivity(intentNearbyGroup);
                                break;
                            case Constants.MESSAGE_FOR_CALL:
                                Intent intentCall = new Intent(mActivity,
                                        CallLogActivity.class);
                                mActivity.startActivity(intentCall);
                                break;
                            default:
                                startChat(selectedMessage, false);
                        }
                        break;
                    case Constants.MESSAGE_TYPE_GROUP_CHAT:
                        startChat(selectedMessage, false);
                        break;
                    // A friend request opens a refuse/agree dialog. In its callback, case 0 is the
                    // refusal and case 1 the agreement, matching the cancel and confirm labels set
                    // below.
                    case Constants.MESSAGE_TYPE_FIREND_REQUEST:

                        customDialog = new CustomDialog(mActivity,
                                R.string.reminder,
                                R.string.dialog_whether_agree_friend_request,
                                new CustomDialog.OnDialogSelectId() {
                                    @Override
                                    public void onClick(int whichButton,
                                                        Dialog mDialog) {

                                        switch (whichButton) {
                                            case 0:

                                                // '拒绝'发送好友申请反馈包
                                                mMessageCenter
                                                        .friendQueryReceiptMsg(
                                                                mActivity,
                                                                mHandler,
                                                                mXmppManager,
                                                                false,
                                                                selectedMessage
                                                                        .getOtherSideId(),
                                                                selectedMessage
                                                                        .getOtherSideName(),
                                                                selectedMessage
                                                                        .getOtherSideHeadpic());

                                                // On refusal the row is hidden through
                                                // updateMsgNotShow and then deleted by mark, right
                                                // after the refusal receipt is sent.
                                                mMessageOperate
                                                        .updateMsgNotShow(
                                                                mActivity,
                                                                selectedMessage
                                                                        .getMark(),
                                                                false);

                                                mMessageCenter
                                                        .deleteMsgForMark(selectedMessage
                                                                .getMark());
                                                break;
                                            case 1:
                                                // 通过好友申请
                                                mFriendCenter
                                                        .addFriend(selectedMessage
                                                                .getOtherSideId(), mHandler, true);

                                                // '同意'发送好友申请反馈包
                                                mMessageCenter
                                                        .friendQueryReceiptMsg(
                                                                mActivity,
                                                                mHandler,
                                                                mXmppManager,
                                                                true,
                                                                selectedMessage
                                                                        .getOtherSideId(),
                                                                selectedMessage
                                                                        .getOtherSideName(),
                                                                selectedMessage
                                                                        .getOtherSideHeadpic());

                                                // The request row is deleted as soon as addFriend
                                                // and the receipt are issued, without waiting for
                                                // mHandler's result. The ADD_FRIEND_SUCC case still
                                                // updates by selectedMessage's mark afterwards.
                                                mMessageCenter
                                                        .deleteMsgForMark(selectedMessage
                                                                .getMark());
                                                break;

                                        }
                                        // The dismissal sits after the switch, so any whichButton
                                        // value closes this dialog.
                                        customDialog.dismiss();

                                    }
                                });
                        customDialog
                                .setCancelText(R.string.btn_refuse);
                        customDialog
                                .setConfirmText(R.string.btn_agree);
                        customDialog.show();
                        break;
                    // For type 1005, refuse only hides and deletes the row and agree calls
                    // GroupCenter.joinGroup with the expand parameter and mark. Here each case
                    // dismisses itself, so a whichButton value other than 0 or 1 leaves the dialog
                    // open.
                    case 1005:
                        customDialog = new CustomDialog(mActivity,
                                R.string.reminder,
                                R.string.dialog_whether_agree_group_request,
                                new CustomDialog.OnDialogSelectId() {
                                    @Override
                                    public void onClick(int whichButton,
                                                        Dialog mDialog) {
                                        switch (whichButton) {
                                            case 0:
                                                mMessageOperate
                                                        .updateMsgNotShow(
                                                                mActivity,
                                                                selectedMessage
                                                                        .getMark(),
                                                                false);
                                                customDialog.dismiss();

                                                mMessageCenter
                                                        .deleteMsgForMark(selectedMessage
                                                                .getMark());
                                                break;
                                            case 1:// 加入群

                                                // A new GroupCenter is created for each agreement.
                                                // The join result reaches mHandler as
                                                // JOIN_GROUP_SUCC or JOIN_GROUP_FAIL only if
                                                // GroupCenter posts those codes.
                                                GroupCenter mGroupCenter = new GroupCenter(
                                                        mActivity);
                                                mGroupCenter
                                                        .joinGroup(
                                                                mActivity,
                                                                selectedMessage
                                                                        .getExpandPar(),
                                                                selectedMessage
                                                                        .getMark(),
                                                                mHandler,
                                                                mXmppManager);

                                                customDialog.dismiss();

                                                // As in the friend case, the row is deleted before
                                                // the join result arrives.
                                                mMessageCenter
                                                        .deleteMsgForMark(selectedMessage
                                                                .getMark());
                                                break;
                                        }
                                    }
                                });
                        customDialog
                                .setCancelText(R.string.btn_refuse);
                        customDialog
                                .setConfirmText(R.string.btn_agree);
                        customDialog.show();
                        break;
                    // A group request receipt opens a chat and its row is deleted, whatever the
                    // receipt's content.
                    case Constants.MESSAGE_TYPE_GROUP_REQUEST_RECEIPT:
                        startChat(selectedMessage, false);
                        mMessageCenter.deleteMsgForMark(selectedMessage
                                .getMark());
                        break;
                    case Constants.MESSAGE_TYPE_TRUN_TO_MSG:
                        startChat(selectedMessage, false);
                        break;
                    case Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT:
                        // Calling equals on the constant makes a null content give false instead
                        // of an exception. Only an agreed receipt opens a chat, but the receipt
                        // row is deleted in both cases.
                        if (Constants.MESSAGE_REQUEST_AGREE.equals(selectedMessage.getContent())) {
                            // 是好友(互删)
                            startChat(selectedMessage, false);
                        }
                        mMessageCenter.deleteMsgForMark(selectedMessage
                                .getMark());
                        break;
                    // For type 1015, both buttons send nearbyGroupQueryReceiptMsg with the other
                    // side's data and expand parameter, passing false for refuse and true for
                    // agree. Both then hide and delete the row, and the dialog is dismissed after
                    // the switch for any button.
                    case 1015:

                        customDialog = new CustomDialog(mActivity,
                                R.string.reminder,
                                R.string.dialog_whether_agree_group_request,
                                new CustomDialog.OnDialogSelectId() {


                                    @Override
                                    public void onClick(int whichButton,
                                                        Dialog dialog) {

                                        switch (whichButton) {
                                            case 0:
                                                // '拒绝'发送申请反馈包
                                                NearbyGroupCenter mNearbyGroupCenter = new NearbyGroupCenter(mActivity);

                                                mNearbyGroupCenter.nearbyGroupQueryReceiptMsg(
                                                        mHandler,
                                                        mXmppManager,
                                                        false,
                                                        selectedMessage
                                                                .getOtherSideId(),
                                                        selectedMessage
                                                                .getOtherSideName(),
                                                        selectedMessage
                                                                .getOtherSideHeadpic(),
                                                        selectedMessage
                                                                .getExpandPar()

                                                );

                                                mMessageOperate.updateMsgNotShow(mActivity, selectedMessage.getMark(), false);

                                                mMessageCenter.deleteMsgForMark(selectedMessage.getMark());
                                                break;
                                            case 1:
                                                // '同意'
                                                NearbyGroupCenter nearbyGroupCenter = new NearbyGroupCenter(mActivity);

                                                nearbyGroupCenter.nearbyGroupQueryReceiptMsg(
                                                        mHandler,
                                                        mXmppManager,
                                                        true,
                                                        selectedMessage
                                                                .getOtherSideId(),
                                                        selectedMessage
                                                                .getOtherSideName(),
                                                        selectedMessage
                                                                .getOtherSideHeadpic(),
                                                        selectedMessage
                                                                .getExpandPar()

                                                );

                                                mMessageOperate.updateMsgNotShow(mActivity, selectedMessage.getMark(), false);

                                                mMessageCenter.deleteMsgForMark(selectedMessage.getMark());
                                                break;

                                        }


                                        customDialog.dismiss();
                                    }
                                });

                        customDialog
                                .setCancelText(R.string.btn_refuse);
                        customDialog
                                .setConfirmText(R.string.btn_agree);
                        customDialog.show();


                        break;
                    // For type 1012, refuse only hides and deletes the row, while agree calls
                    // NearbyGroupCenter.joinGroup with the expand parameter. As with type 1005,
                    // each case dismisses on its own.
                    case 1012:

                        customDialog = new CustomDialog(mActivity,
                                R.string.reminder,
                                R.string.dialog_whether_agree_group_request,
                                new CustomDialog.OnDialogSelectId() {


                                    @Override
                                    public void onClick(int whichButton,
                                                        Dialog dialog) {


                                        switch (whichButton) {
                                            case 0:

                                                mMessageOperate.updateMsgNotShow(mActivity, selectedMessage.getMark(), false);

                                                customDialog.dismiss();

                                                mMessageCenter.deleteMsgForMark(selectedMessage.getMark());
                                                break;
                                            case 1:// 加入群

                                                NearbyGroupCenter nearbyGroupCenter = new NearbyGroupCenter(mActivity);

                                                nearbyGroupCenter.joinGroup(selectedMessage.getExpandPar(), mHandler, mXmppManager);


                                                customDialog.dismiss();

                                                mMessageCenter.deleteMsgForMark(selectedMessage.getMark());
                                                break;

                                        }


                                    }
                                });

                        customDialog
                                .setCancelText(R.string.btn_refuse);
                        customDialog
                                .setConfirmText(R.string.btn_agree);
                        customDialog.show();
                        break;
                    // A nearby-group request receipt behaves like a group receipt: it opens a chat
                    // and deletes the receipt row.
                    case Constants.MESSAGE_TYPE_NEARBY_GROUP_REQUEST_RECEIPT:
                        // 好友聊天
                        startChat(selectedMessage, false);

                        mMessageCenter.deleteMsgForMark(selectedMessage.getMark());

                        break;
                    // Any other message type does nothing on tap.
                    default:
                        break;
                }
            }
        });
        // This listener is set on the inner ListView from getRefreshableView, while the click
        // listener goes through mListView.
        mListView.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Unlike the click path, this resolves the index from getItem, so the
                        // adapter's items must be Integer indexes into the list it shows.
                        final Object item = parent.getAdapter()
                                .getItem(position);
                        // HeaderViewListAdapter returns the header's data object for header rows,
                        // and addHeaderView(view) leaves that null. A long press on the search bar
                        // therefore returns false and is not consumed.
                        if (item == null) {
                            return false;
                        }
                        final com.calmetix.entity.Message message = mMessageListAdapter.getData()
                                .get((Integer) item);
                        // Rows for the nearby, nearby-group, blog and call modules have no
                        // long-press action. The empty branch leads to return false.
                        if (message.getModule() == Constants.MESSAGE_FOR_NEARBY || message.getModule() == Constants.MESSAGE_FOR_NEARBY_GROUP || message.getModule() == Constants.MESSAGE_FOR_BLOG || message.getModule() == Constants.MESSAGE_FOR_CALL) {
                        } else {
                            // Default chat, agreed friend receipt and TRUN_TO_MSG rows get a menu,
                            // and every other row gets a delete confirmation. Here getContent() is
                            // the receiver of equals, so a receipt row's content must be non-null.
                            if (message.getMessageType() == Constants.MESSAGE_TYPE_DEFAULT_CHAT
                                    || (message.getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT && message
                                    .getContent().equals(Constants.MESSAGE_REQUEST_AGREE))
                                    || message.getMessageType() == Constants.MESSAGE_TYPE_TRUN_TO_MSG) {
                                // 查询某个成员是否属于朋友
                                final boolean isFriend = mFriendCenter.isFriend(mActivity,
                                        message.getOtherSideId());
                                // This one Friend object serves both menus but is filled only when
                                // the shield/block item is chosen.
                                final Friend fr = new Friend();
                                // The friend menu has four items and the stranger menu five, so
                                // the positions differ. For example, delete is 3 in the friend
                                // menu and 4 in the stranger menu. Inside this branch isFriend is
                                // true, so the third label is always R.string.shield.
                                if (isFriend) {
                                    // 是好友：显示 对话、偷窥、屏蔽、删除对话。
                                    mListDialog = new ListDialog(
                                            mActivity,
                                            R.style.Theme_sheet_dialog,
                                            new int[]{
                                                    R.string.btn_chat,
                                                    R.string.peep,
                                                    isFriend ? R.string.shield
                                                            : R.string.block,
                                                    R.string.delete_session},
                                            new ListDialog.OnItemClickListener() {

                                                @Override
                                                public void itemClick(int position) {
                                                    switch (position) {
                                                        case 0:// 对话
                                                            // selectedMessage is set before startChat so that it
                                                            // points at the row chosen from the menu rather than
                                                            // the last tapped row.
                                                            selectedMessage = message;
                                                            if (message
                                                                    .getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT) {
                                                                if (Constants.MESSAGE_REQUEST_AGREE.equals(selectedMessage
                                                                        .getContent())) {
                                                                    startChat(
                                                                            selectedMessage,
                                                                            false);
                                                                }
                                                            } else {
                                                                startChat(
                                                                        selectedMessage,
                                                                        false);
                                                            }
                                                            break;
                                                        // Peep follows the same path as chat but passes
                                                        // true, which startChat stores as "is_poop".
                                                        case 1:// 偷窥
                                                            selectedMessage = message;
                                                            if (message
                                                                    .getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT) {
                                                                if (Constants.MESSAGE_REQUEST_AGREE.equals(selectedMessage
                                                                        .getContent())) {
                                                                    startChat(
                                                                            selectedMessage,
                                                                            true);
                                                                }
                                                            } else {
                                                                startChat(
                                                                        selectedMessage,
                                                                        true);
                                                            }
                                                            break;
                                                        // The shield mode is 1 when isFriend is true and 2
                                                        // otherwise; in this menu it is always 1.
                                                        // shieldFriend reports back through mHandler.
                                                        case 2:// 设置(加入黑名单)
                                                            fr.setUserid(message.getOtherSideId());
                                                            fr.setNickname(message.getOtherSideName());
                                                            fr.setHeadpic(message.getOtherSideHeadpic());
                                                            mFriendCenter.shieldFriend(
                                                                    fr, mHandler,
                                                                    isFriend ? 1 : 2);

                                                            break;
                                                        case 3:// 删除会话
                                                            // The server-side clear runs through
                                                            // ClearFriendMsgTask with the current user's id,
                                                            // which needs MyApplication.mUser to be set. The
                                                            // local session is then deleted at once, without
                                                            // waiting for the task.
                                                            new ClearFriendMsgTask()
                                                                    .execute(
                                                                            MyApplication.mUser
                                                                                    .getUserid(),
                                                                            message.getOtherSideId());

                                                            // 删除会话及会话中的信息
                                                            mMessageOperate
                                                                    .deleteBySessionId(
                                                                            mActivity,
                                                                            message.getSessionId(),
                                                                            true);

                                                            break;

                                                        default:
                                                            break;
                                                    }
                                                    // The menu is dismissed after any position,
                                                    // including those with no case.
                                                    mListDialog.dismiss();
                                                }
                                            });
                                } else {
                                    // 不是好友：显示 对话、偷窥、拉黑、添加好友、删除对话。
                                    mListDialog = new ListDialog(
                                            mActivity,
                                            R.style.Theme_sheet_dialog,
                                            new int[]{
                                                    R.string.btn_chat,
                                                    R.string.peep,
                                                    isFriend ? R.string.shield
                                                            : R.string.block,
                                                    R.string.add_friend,
                                                    R.string.delete_session},
                                            new ListDialog.OnItemClickListener() {

                                                @Override
                                                public void itemClick(int position) {
                                                    switch (position) {
                                                        case 0:// 聊天
                                                            selectedMessage = message;
                                                            if (message
                                                                    .getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT) {
                                                                if (Constants.MESSAGE_REQUEST_AGREE.equals(selectedMessage
                                                                        .getContent())) {
                                                                    startChat(
                                                                            selectedMessage,
                                                                            false);
                                                                }
                                                            } else {
                                                                startChat(
                                                                        selectedMessage,
                                                                        false);
                                                            }
                                                            break;
                                                        case 1:// 偷窥
                                                            selectedMessage = message;
                                                            if (message
                                                                    .getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT) {
                                                                if (Constants.MESSAGE_REQUEST_AGREE.equals(selectedMessage
                                                                        .getContent())) {
                                                                    startChat(
                                                                            selectedMessage,
                                                                            true);
                                                                }
                                                            } else {
                                                                startChat(
                                                                        selectedMessage,
                                                                        true);
                                                            }
                                                            break;
                                                        case 2:// 设置(加入黑名单)
                                                            fr.setUserid(message.getOtherSideId());
                                                            fr.setNickname(message.getOtherSideName());
                                                            fr.setHeadpic(message.getOtherSideHeadpic());
                                                            // In the stranger menu isFriend is false, so
                                                            // shieldFriend gets mode 2 and the label is
                                                            // R.string.block.
                                                            mFriendCenter.shieldFriend(
                                                                    fr, mHandler,
                                                                    isFriend ? 1 : 2);
                                                            break;
                                                        // Add friend is offered only in the stranger menu.
                                                        // Its result comes back through mHandler, which acts
                                                        // on selectedMessage.
                                                        case 3:// 加为好友
                                                            // selectedMessage must be set here because the
                                                            // ADD_FRIEND_SUCC handler updates the row by its
                                                            // mark.
                                                            selectedMessage = message;
                                                            mFriendCenter.addFriend(
                                                                    message.getOtherSideId(),
                                                                    mHandler, true);
                                                            break;
                                                        case 4:// 删除会话
                                                            // Position 4 here does what position 3 does in the
                                                            // friend menu.
                                                            new ClearFriendMsgTask()
                                                                    .execute(
                                                                            MyApplication.mUser
                                                                                    .getUserid(),
                                                                            message.getOtherSideId());

                                                            // 删除会话及会话中的信息
                                                            mMessageOperate
                                                                    .deleteBySessionId(
                                                                            mActivity,
                                                                            message.getSessionId(),
                                                                            true);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    mListDialog.dismiss();
                                                }
                                            });
                                }
                                mListDialog.show();
                            } else {
                                // This dialog is not stored in customDialog. Its callback
                                // dismisses through the Dialog parameter, so it does not interfere
                                // with a request dialog held in the field.
                                new CustomDialog(mActivity, R.string.reminder,
                                        R.string.dialog_delete_message_session,
                                        new CustomDialog.OnDialogSelectId() {
                                            @Override
                                            public void onClick(int whichButton,
                                                                Dialog dialog) {

                                                switch (whichButton) {
                                                    case 0:
                                                        dialog.dismiss();
                                                        break;

                                                    case 1:
                                                        // A refused friend receipt removes only its own row
                                                        // by mark, with no server call. Every other row
                                                        // clears the whole session, both on the server and
                                                        // locally. Here too getContent() must be non-null
                                                        // for a receipt.
                                                        if (message
                                                                .getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT
                                                                && message
                                                                .getContent()
                                                                .equals(
                                                                        Constants.MESSAGE_REQUEST_REFUSE)) {
                                                            mMessageOperate
                                                                    .deleteByMark(
                                                                            mActivity,
                                                                            message.getMark(),
                                                                            true);

                                                        } else {
                                                            new ClearFriendMsgTask()
                                                                    .execute(
                                                                            MyApplication.mUser
                                                                                    .getUserid(),
                                                                            message.getOtherSideId());

                                                            // 删除会话及会话中的信息
                                                            mMessageOperate
                                                                    .deleteBySessionId(
                                                                            mActivity,
                                                                            message.getSessionId(),
                                                                            true);
                                                        }
                                                        dialog.dismiss();
                                                        break;
                                                }
                                            }
                                        }).show();
                            }
                            // Returning true consumes the long press, so no click is fired for the
                            // same touch.
                            return true;
                        }
                        // Module rows reach this line, so their long press is not consumed.
                        return false;
                    }
                });

        // The search box filters the list on each edit. The two logging callbacks have no effect
        // on the list.
        headerSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogController.d(TAG, "s:" + s.toString() + "--start:" + start
                        + "--before:" + before + "--count:" + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogController.d(TAG, "s:" + s.toString() + "--start:" + start
                        + "--count:" + count + "--after:" + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogController.d(TAG, "s:" + s.toString());
                // The search list is created lazily and then reused. Clearing it first means each
                // keystroke rebuilds the result from scratch.
                if (mSearchList == null) {
                    mSearchList = new ArrayList<com.calmetix.entity.Message>();
                }
                mSearchList.clear();
                // Matching is a case-insensitive substring test on the other side's name using the
                // default locale, and rows with a null name never match. For example, the text
                // "an" keeps "Anna" and "Dan" but not "Bob". Empty text restores the full list.
                if (!TextUtils.isEmpty(s)) {

                    // The filter scans mMessageList as of the last refresh. New messages appear
                    // only after a refresh, and that refresh also drops the filter.
                    for (com.calmetix.entity.Message message : mMessageList) {
                        if (message.getOtherSideName() != null
                                && message
                                .getOtherSideName()
                                .toLowerCase()
                                .contains(s.toString().toLowerCase())) {
                            mSearchList.add(message);
                        }
                    }
                    // While the filtered list is set, click and long-press indexes refer to
                    // mSearchList, because both read mMessageListAdapter.getData().
                    mMessageListAdapter.setData(mSearchList);
                    mMessageListAdapter.notifyDataSetChanged();
                } else {
                    mMessageListAdapter.setData(mMessageList);
                    mMessageListAdapter.notifyDataSetChanged();
                }

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_STATE_IDLE reports false, and touch scroll or fling reports true.
                // mCallBack is called without a null check, so newInstance must have set it before
                // the list scrolls.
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

    /**
     * Loads the list and wraps it in a new adapter. It must run after initView, because it uses
     * mListView.
     */
    private void initData() {
        refreshData();
        // The adapter starts with the same list object that mMessageList holds, and keeps it until
        // the next setData call.
        mMessageListAdapter = new MessageListAdapter(mActivity, mMessageList);
        mListView.setAdapter(mMessageListAdapter);
    }

    private void refreshData() {
        // Only the field is replaced. Callers must pass the new list to the adapter themselves
        // with setData and notifyDataSetChanged.
        mMessageList = mMessageCenter.queryMessageList(mActivity);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull refresh fetches unread messages for the current user. The success path reloads
        // the list, the failure path only toasts, and both paths end the refresh indicator.
        new UnreadMessageTask(mActivity, new UnreadMessageTask.SuccessCallback() {

            @Override
            public void success() {
                ToastUtil.getToast(mActivity,
                        R.string.toast_refresh_success).show();
                refreshUI();
            }
        }, new UnreadMessageTask.FailCallback() {

            @Override
            public void fail() {
                ToastUtil.getToast(mActivity,
                        R.string.toast_refresh_fail).show();
                // Without this call the pull header would stay in its refreshing state after a
                // failure.
                mListView.onRefreshComplete();
            }
        }).execute(MyApplication.mUser.getUserid());
    }

    private void refreshUI() {
        // The list is re-read before the adapter is updated, so the rows fetched by
        // UnreadMessageTask appear if that task has stored them by the time it reports success.
        refreshData();
        if (mMessageListAdapter != null) {
            mMessageListAdapter.setData(mMessageList);
            mMessageListAdapter.notifyDataSetChanged();
        }
        // onRefreshComplete is called whether or not an adapter exists, so the pull header always
        // closes on success.
        mListView.onRefreshComplete();
    }

    /**
     * Copies the chosen message's group flag, other-side id, name and head picture, session id and
     * module into extras for ChatActivity. isPoop is passed through unchanged as "is_poop", and
     * the key strings must match the ones the chat screen reads.
     */
    private void startChat(com.calmetix.entity.Message message, boolean isPoop) {
        Intent mIntent = new Intent(mActivity, ChatActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("is_group", message.isGroup());
        mBundle.putString("other_side_id", message.getOtherSideId());
        mBundle.putString("other_side_name", message.getOtherSideName());
        mBundle.putString("other_side_headpic", message.getOtherSideHeadpic());
        mBundle.putString("session_id", message.getSessionId());
        mBundle.putInt("module", message.getModule());
        mBundle.putBoolean("is_poop", isPoop);
        mIntent.putExtras(mBundle);
        mActivity.startActivity(mIntent);
    }

    @Override
    public void onStop() {
        // This unbinds the connection bound in onStart. Android calls onServiceDisconnected only
        // when a connection is lost, not when it is unbound, so mXmppManager keeps its last proxy
        // after onStop.
        MyApplication.mApp.unbindService(mXMPPServiceConnection);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // This undoes the registrations made by the last logic() call. A view rebuilt without a
        // new onDestroy is covered because logic() unregisters the previous pair itself.
        mActivity.unregisterReceiver(mMessageReceiver);
        mActivity.getContentResolver().unregisterContentObserver(
                mRefreshObserver);
        super.onDestroy();
    }

    /**
     * This receiver is registered for Constants.RECEIVER_TYPE_NEW_MESSAGE in logic(). A receiver
     * registered without a Handler runs onReceive on the main thread, so it may update the adapter
     * directly.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Like the observer, it re-queries the whole list and replaces any active search
            // filter with the full list.
            refreshData();
            if (mMessageListAdapter != null) {
                mMessageListAdapter.setData(mMessageList);
                mMessageListAdapter.notifyDataSetChanged();
            }
        }

    }

    private class XMPPServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in an IXmppManager proxy, or returns the local object
            // when the service runs in the same process. The dialogs pick up the new value on
            // their next button press.
            mXmppManager = IXmppManager.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This clears the field only when the service connection is lost, after which request
            // dialogs pass null until the service reconnects.
            mXmppManager = null;
        }

    }

}
