/*
 * Lists nearby group conversations from MessageCenter.queryNearbyGroupMessageList and reloads them
 * whenever anything under the message list URI changes or the activity restarts. Each reload
 * replaces mMessageList with a new list and then hands that list to the adapter. Tapping a row
 * opens ChatActivity in group mode. A long press offers chat or delete: delete runs
 * ClearFriendMsgTask with the current user's id and the other side's id, then deletes the local
 * messages for that session.
 */
package com.calmetix.activity;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.MessageListAdapter;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.Constants;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Message;
import com.calmetix.task.ClearFriendMsgTask;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.ListDialog;

import java.util.List;

public class NearbyGroupMessageActivity extends BaseActivity {

	private ActionBar nearby_message_actionbar;

	private ListView nearby_message_list;

	private MessageCenter mMessageCenter;

	private ContentObserver mRefreshObserver;

	/**
	 * Replaced on every reload; both row handlers index into it, so it must be the list the
	 * adapter is showing.
	 */
	private List<Message> mMessageList;
	private MessageListAdapter mMessageListAdapter;


	private ListDialog mListDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_message);

		logic();
		initView();
		setEvent();
		initData();
	}

	private void logic() {
		mMessageCenter = new MessageCenter();

		// The observer watches MESSAGE_LIST_URI and its descendants and reloads the nearby group
		// list whenever it changes. It is registered in onCreate and unregistered in onDestroy.
		mRefreshObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// 刷新附近群组消息数据
				refreshData();
				// Pushes the reloaded list into the adapter, since refreshData only replaces the
				// field.
				if (mMessageListAdapter != null) {
					mMessageListAdapter.setData(mMessageList);
					mMessageListAdapter.notifyDataSetChanged();
				}
				super.onChange(selfChange);
			}
		};
		mContext.getContentResolver().registerContentObserver(
				Constants.MESSAGE_LIST_URI, true, mRefreshObserver);
	}

	private void initView() {
		nearby_message_actionbar = (ActionBar) findViewById(R.id.nearby_message_actionbar);
		nearby_message_actionbar.setTitle(R.string.top_title_nearby_group);

		nearby_message_list = (ListView) findViewById(R.id.nearby_message_list);
	}

	private void setEvent() {
		nearby_message_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nearby_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is used directly as the list index.
				Message message = mMessageList.get(position);

				chatMsg(message);
			}
		});
		nearby_message_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on the adapter's getItem returning the row's index as an Integer.
				final Message message = mMessageList
						.get((Integer) ((Adapter) parent.getAdapter())
								.getItem(position));
				// Option index 0 is chat and index 1 is delete session, matching the order of the
				// string array.
				mListDialog = new ListDialog(mContext,
						R.style.Theme_sheet_dialog, new int[] { R.string.btn_chat,
								R.string.delete_session },
						new ListDialog.OnItemClickListener() {

							@Override
							public void itemClick(int index) {
								Friend friend = new Friend();
								friend.setUserid(message.getOtherSideId());
								friend.setNickname(message.getOtherSideName());
								friend.setHeadpic(message.getOtherSideHeadpic());

								switch (index) {
								case 0:
									chatMsg(message);
									break;
								case 1:
									new ClearFriendMsgTask()
											.execute(new String[] {
													MyApplication.mUser
															.getUserid(),
													message.getOtherSideId() });
									new MessageOperate().deleteBySessionId(
											mContext, message.getSessionId(),
											true);
									break;
								default:
									break;
								}

								// The dialog closes after any choice, including an index it does
								// not handle.
								mListDialog.dismiss();
							}
						});

				mListDialog.show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		
	});
	}

	/**
	 * Opens a group chat; unlike the one-to-one case, the session id is the group's own id alone.
	 */
	private void chatMsg(Message message) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_group", true);
		bundle.putString("other_side_id", message.getOtherSideId());
		bundle.putString("other_side_name", message.getOtherSideName());
		bundle.putString("other_side_headpic", message.getOtherSideHeadpic());
		bundle.putString("session_id", message.getOtherSideId());

		bundle.putInt("module", Constants.MESSAGE_FOR_NEARBY_GROUP);

		redictToActivity(ChatActivity.class, bundle);
	}

	/**
	 * Reloads when the activity comes back after being stopped, for example on returning from
	 * ChatActivity.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		refreshData();
		if (mMessageListAdapter != null) {
			mMessageListAdapter.setData(mMessageList);
			mMessageListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		if (mRefreshObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mRefreshObserver);
		}
		super.onDestroy();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Only replaces the field; callers must pass the new list to the adapter themselves.
		mMessageList = mMessageCenter.queryNearbyGroupMessageList(mContext);
	}

	private void initData() {
		refreshData();
		// The adapter is created only once, here; later reloads go through setData.
		mMessageListAdapter = new MessageListAdapter(mContext, mMessageList);
		nearby_message_list.setAdapter(mMessageListAdapter);
	}
}
