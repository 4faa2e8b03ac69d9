/*
 * Pops up a summary of one pending message, drawn over the lock screen, and opens the matching
 * screen when tapped. onCreate first registers a content observer, then finds the views, wires
 * clicks and fills them from MessageOperate.queryShowMsgDialog. Every change under
 * MESSAGE_LIST_URI re-runs that fill, so the popup follows new messages. A tap on the message
 * routes by module and type to the blog detail, main or chat screen and closes the popup, while
 * the close button just finishes. The observer is unregistered in onDestroy.
 */
package com.calmetix.activity;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Message;
import com.calmetix.entity.UserBasic;
import com.calmetix.utils.ParseEmojiMsgUtil;

/**
 * 消息提醒弹窗
 */
public class ShowMsgActivity extends BaseActivity {

	private RelativeLayout show_msg_rl_message;
	private TextView show_msg_tv_nickname;
	private TextView show_msg_tv_count;
	private TextView show_msg_tv_content;
	private ImageButton show_msg_title_ib_close;

	// 保存一条消息
	private Message mMessage = null;
	// 保存消息数据库
	private MessageOperate mMessageOperate;
	private MessageCenter messageCenter;
	private ContentObserver mRefreshObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 锁屏时也显示，并点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_show_msg);
		logic();
		initView();
		setEvent();
		initData();
	}

	private void logic() {
		// A Handler built here is bound to the main thread's looper, so onChange can touch views
		// directly.
		mRefreshObserver = new ContentObserver(new Handler()) {
			public void onChange(boolean selfChange) {
				initData();
				super.onChange(selfChange);
			};
		};
		// notifyForDescendants is true, so changes to any URI below MESSAGE_LIST_URI also trigger
		// a refresh.
		getContentResolver().registerContentObserver(
				Constants.MESSAGE_LIST_URI, true, mRefreshObserver);
	}

	private void initView() {
		show_msg_title_ib_close = (ImageButton) findViewById(R.id.show_msg_title_ib_close);
		show_msg_tv_nickname = (TextView) findViewById(R.id.show_msg_tv_nickname);
		show_msg_tv_count = (TextView) findViewById(R.id.show_msg_tv_count);
		show_msg_tv_content = (TextView) findViewById(R.id.show_msg_tv_content);
		show_msg_rl_message = (RelativeLayout) findViewById(R.id.show_msg_rl_message);
	}
	
	private void setEvent(){
		// Both views hand their clicks to this activity's onClick below.
		show_msg_rl_message.setOnClickListener(this);
		show_msg_title_ib_close.setOnClickListener(this);
	}

	private void initData() {

		mMessageOperate = new MessageOperate();
		messageCenter = new MessageCenter();

		mMessage = mMessageOperate.queryShowMsgDialog(mContext);
		if (mMessage != null) {
			show_msg_tv_nickname.setText(mMessage.getOtherSideName());
			show_msg_tv_count.setText(mMessage.getUnReadCount() + "");
			String str;
			if (mMessage.isGroup()) {
				// Group messages are prefixed with the sender's member name and a colon; for
				// example, a member "Ann" gives "Ann:" followed by the formatted content.
				str = mMessage.getGroupMemberName() + ":" + CommonUtils.formatMsgContent(mContext, mMessage);
			} else {
				if (mMessage.getModule() == Constants.MESSAGE_FOR_BLOG) {
					// Blog messages join the other side's name straight onto the formatted blog
					// text, with no separator.
					str = mMessage.getOtherSideName() + CommonUtils.formatBlogMsgContent(mContext, mMessage.getContent());
				} else {
					str = CommonUtils.formatMsgContent(mContext, mMessage);
				}
			}

			// The content takes the alternate color only for friend requests and type 1005.
			if (mMessage.getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST	
					|| mMessage.getMessageType() == 1005) {
				show_msg_tv_content.setTextColor(mContext.getResources().getColor(R.color.message_item_content_2));
			}
			// Emoji codes in the assembled text are turned into images before display.
			show_msg_tv_content.setText(ParseEmojiMsgUtil.getExpressionString(mContext, str));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.show_msg_title_ib_close:
				finish();
				break;

			case R.id.show_msg_rl_message:
				if (mMessage != null) {
					if (mMessage.getModule() == Constants.MESSAGE_FOR_BLOG) {
						Bundle bundle = new Bundle();
						String expandPar = mMessage.getExpandPar();
						// expandPar holds a blog id, optionally followed by a comma and a reply
						// id. "12,34" yields blog_id "12" and rep_id "34", while "12" yields only
						// blog_id; any parts after a second comma are dropped.
						if (expandPar.contains(",")) {
							String[] strings = expandPar.split(",");
							bundle.putString("blog_id", strings[0]);
							bundle.putString("rep_id", strings[1]);
						} else {
							bundle.putString("blog_id", expandPar);
						}
						UserBasic user = new UserBasic(mMessage.getOtherSideId(),
								mMessage.getOtherSideName(),
								mMessage.getOtherSideHeadpic());
						bundle.putParcelable("user", user);
						redictToActivity(BlogDetailActivity.class, bundle);
					} else {
						if (mMessage.getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST
								|| mMessage.getMessageType() == 1005) {
							// These types open the main screen with no extras rather than a chat.
							redictToActivity(MainActivity.class, null);
						} else {
							Bundle bundle = new Bundle();
							bundle.putBoolean("is_group", mMessage.isGroup());
							bundle.putString("other_side_id", mMessage.getOtherSideId());
							bundle.putString("other_side_name", mMessage.getOtherSideName());
							bundle.putString("other_side_headpic", mMessage.getOtherSideHeadpic());
							bundle.putString("session_id", mMessage.getSessionId());
							bundle.putInt("module", mMessage.getModule());
							redictToActivity(ChatActivity.class, bundle);
						}
					}
					// Runs after any of the three redirects, so the popup is closed once the
					// screen it opened has been started.
					finish();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the registration made in logic.
		getContentResolver().unregisterContentObserver(mRefreshObserver);
		super.onDestroy();
	}
}
