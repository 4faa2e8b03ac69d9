/*
 * Turns a list of Message objects into chat-list rows for a ListView. Each row is inflated from
 * item_message, and its child views are cached in a ViewHolder that is kept as the row's tag.
 * getView first sets how the head image reacts to taps, based on the message's module. For the
 * call module it fills a fixed call-log row and returns early. For every other module it passes
 * the row to showStyle, which sets the content text and colour by message type, then the stranger
 * tip, nickname, time, avatar and unread badge. A FriendCenter built once in the constructor is
 * asked per row whether the other side is a friend.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.center.FriendCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.entity.Message;
import com.calmetix.utils.ExpressionUtil;
import com.calmetix.utils.ParseEmojiMsgUtil;
import com.calmetix.widget.HeadImageView;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up on the next
	 * getCount and getView.
	 */
	private List<Message> mMessageList;
	/**
	 * Created once per adapter and queried in showStyle to decide whether the tip next to the
	 * nickname appears.
	 */
	private FriendCenter mFriendCenter;

	public MessageListAdapter(Context context, List<Message> messageList) {
		this.mMessageList = messageList;
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFriendCenter = new FriendCenter(context);
	}

	/**
	 * Only swaps the reference and does not notify observers, so call notifyDataSetChanged
	 * afterwards to make the ListView re-read getCount and rebind its rows.
	 */
	public void setData(List<Message> messageList) {
		this.mMessageList = messageList;
	}

	/**
	 * The list now shown: the whole list, or the search results while the user filters.
	 */
	public List<Message> getData() {
		return mMessageList;
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in the tag, so the findViewById lookups
		// run only once per inflated row, not once per bind.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout parameters declared on the item layout's root
			// are not applied to the row.
			convertView = mInflater.inflate(R.layout.item_message, null);
			holder.message_iv_headpic = (HeadImageView) convertView
					.findViewById(R.id.message_iv_headpic);
			holder.message_tv_nickname = (TextView) convertView
					.findViewById(R.id.message_tv_nickname);
			holder.message_tv_tip = (TextView) convertView
					.findViewById(R.id.message_tv_tip);
			holder.message_tv_content = (TextView) convertView
					.findViewById(R.id.message_tv_content);
			holder.message_tv_time = (TextView) convertView
					.findViewById(R.id.message_tv_time);
			holder.message_tv_unread_count = (TextView) convertView
					.findViewById(R.id.message_tv_unread_count);
			holder.message_v_start = convertView
					.findViewById(R.id.message_v_start);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The module decides which setHeadClickListener overload is used: default chats pass only
		// the other side's id, while the group form also passes name, head picture and module.
		if (mMessageList.get(position).getModule() == Constants.MESSAGE_FOR_DEFAULT) {
			holder.message_iv_headpic
					.setHeadClickListener(mMessageList.get(position)
							.getOtherSideId());
		} else if (mMessageList.get(position).getModule() == Constants.MESSAGE_FOR_GROUP) {
			holder.message_iv_headpic.setHeadClickListener(
					mMessageList.get(position).getOtherSideId(), mMessageList
							.get(position).getOtherSideName(), mMessageList
							.get(position).getOtherSideHeadpic(), mMessageList
							.get(position).getModule());
		} else if (mMessageList.get(position).getModule() == Constants.MESSAGE_FOR_GROUP) {
			holder.message_iv_headpic.setHeadClickListener(null);
		} else if (mMessageList.get(position).getModule() == Constants.MESSAGE_FOR_CALL) {
			holder.message_iv_headpic.setHeadClickListener(null);
			holder.message_iv_headpic
					.setImageResource(R.drawable.call_icon);
			holder.message_tv_nickname.setText(R.string.top_title_call_log);
			holder.message_tv_time.setVisibility(View.GONE);
			holder.message_tv_unread_count.setVisibility(View.GONE);
			holder.message_tv_content.setText("");
			holder.message_v_start.setVisibility(View.GONE);
			return convertView;
		} else {
			// All remaining modules pass id, name and module, but no head picture.
			holder.message_iv_headpic
					.setHeadClickListener(mMessageList.get(position)
							.getOtherSideId(), mMessageList.get(position)
							.getOtherSideName(), mMessageList.get(position)
							.getModule());
		}
		// Reached by every module except the call log; the head-click listener chosen above may
		// still be cleared in showStyle for summary rows.
		showStyle(holder, mMessageList.get(position));
		return convertView;
	}

	/**
	 * Fills a bound row from one message. Each known type sets the content text, its colour and
	 * message_v_start's visibility, because a recycled row keeps what the previous message left.
	 * The default case changes none of these three, so an unknown type shows the old row's
	 * content.
	 */
	private void showStyle(ViewHolder holder, Message message) {
		// Formatted once up front but used only by the chat cases; the request and receipt cases
		// build their text from the other side's name, the content and string resources.
		String msgStr = CommonUtils.formatMsgContent(mContext, message);
		switch (message.getMessageType()) {
		case Constants.MESSAGE_TYPE_DEFAULT_CHAT: // 简单聊天
			holder.message_tv_content.setText(ParseEmojiMsgUtil
					.getExpressionString(mContext, msgStr));
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_1));
			holder.message_v_start.setVisibility(View.GONE);
			break;
		case Constants.MESSAGE_TYPE_GROUP_CHAT: // 群组聊天
			// The sender's member name is prefixed with a colon, e.g. member A and text hi give
			// A:hi, before ExpressionUtil replaces expressions in it.
			String matchContent = message.getGroupMemberName() + ":"
					+ msgStr;
			holder.message_tv_content.setText(ExpressionUtil
					.getExpressionString(mContext, matchContent, 45, 45));
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_1));
			holder.message_v_start.setVisibility(View.GONE);
			break;
		case Constants.MESSAGE_TYPE_FIREND_REQUEST: // 请求加好友
			holder.message_tv_content.setText(message.getOtherSideName()
					+ mContext.getResources().getString(
							R.string.message_request_add_friend));
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_2));
			holder.message_v_start.setVisibility(View.VISIBLE);
			break;
		case Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT: // 请求回应加好友
			String matchFriendContent = "";
			// Compared with the constant on the left, so null content is allowed and, like any
			// value other than the agree constant, counts as a refusal.
			if (Constants.MESSAGE_REQUEST_AGREE.equals(message.getContent())) {
				matchFriendContent = mContext.getResources().getString(
						R.string.message_agree_add_friend);
			} else {
				matchFriendContent = mContext.getResources().getString(
						R.string.message_refuse_add_friend);
			}
			holder.message_tv_content.setText(message.getOtherSideName()
					+ matchFriendContent);
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_2));
			holder.message_v_start.setVisibility(View.VISIBLE);
			break;
		case 1005: // 请求加入群组
			// Reads as other side's name + request phrase + message content + group suffix, so the
			// content field carries the text placed before the suffix.
			holder.message_tv_content.setText(
					message.getOtherSideName()
							+ mContext.getResources().getString(
									R.string.message_request_add_group)
							+ message.getContent()
							+ mContext
									.getResources()
									.getString(R.string.group));
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_2));
			holder.message_v_start.setVisibility(View.VISIBLE);
			break;
		case Constants.MESSAGE_TYPE_GROUP_REQUEST_RECEIPT: // 请求回应加入群组
			// Same agree-or-refuse rule as the friend receipt above: anything not equal to the
			// agree constant, null included, shows the refuse text.
			if (Constants.MESSAGE_REQUEST_AGREE.equals(message.getContent())) {
				holder.message_tv_content
						.setText(message.getOtherSideName()
								+ mContext
										.getResources()
										.getString(
												R.string.message_agree_join_group));
			} else {
				holder.message_tv_content
						.setText(message.getOtherSideName()
								+ mContext
										.getResources()
										.getString(
												R.string.message_refuse_join_group));
			}
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_2));
			holder.message_v_start.setVisibility(View.VISIBLE);
			break;
		case Constants.MESSAGE_TYPE_TRUN_TO_MSG: // 邻居聊天
			holder.message_tv_content.setText(ParseEmojiMsgUtil
					.getExpressionString(mContext, msgStr));
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_1));
			holder.message_v_start.setVisibility(View.GONE);
			break;
		case 1012: // 邀请加入附近组
			// Built like the case above but ends with the nearby_group suffix instead of the group
			// suffix.
			holder.message_tv_content.setText(
					message.getOtherSideName()
							+ mContext.getResources().getString(
									R.string.message_request_add_group)
							+ message.getContent()
							+ mContext.getResources()
									.getString(R.string.nearby_group));
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_2));
			holder.message_v_start.setVisibility(View.VISIBLE);
			break;
		case Constants.MESSAGE_TYPE_NEARBY_GROUP_REQUEST_RECEIPT: // 请求回应加入附近组
			if (Constants.MESSAGE_REQUEST_AGREE.equals(message.getContent())) {
				holder.message_tv_content
						.setText(message.getOtherSideName()
								+ mContext
										.getResources()
										.getString(
												R.string.message_agree_join_nearby_group));
			} else {
				holder.message_tv_content
						.setText(message.getOtherSideName()
								+ mContext
										.getResources()
										.getString(
												R.string.message_refuse_join_nearby_group));
			}
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_2));
			holder.message_v_start.setVisibility(View.VISIBLE);
			break;
		case 1015: // 申请加入附近组
			// Same layout of name, phrase, content and nearby_group suffix, but with the apply
			// phrase.
			holder.message_tv_content.setText(
					message.getOtherSideName()
							+ mContext.getResources().getString(
									R.string.message_apply_add_nearby_group)
							+ message.getContent()
							+ mContext.getResources().getString(
									R.string.nearby_group));
			holder.message_tv_content.setTextColor(mContext.getResources()
					.getColor(R.color.message_item_content_2));
			holder.message_v_start.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// The tip shows only for a simple chat in the default module with someone who is not a
		// friend. In that case the nickname is capped at 100dp to leave room for it; otherwise the
		// cap is 180dp. isFriend is evaluated first, so it is queried for every row.
		if (mFriendCenter.isFriend(mContext, message.getOtherSideId())
				|| message.getMessageType() != Constants.MESSAGE_TYPE_DEFAULT_CHAT
				|| message.getModule() != Constants.MESSAGE_FOR_DEFAULT) {
			holder.message_tv_tip.setVisibility(View.GONE);
			holder.message_tv_nickname.setMaxWidth(CommonUtils.dip2px(mContext,
					180));
		} else {
			holder.message_tv_tip.setVisibility(View.VISIBLE);
			holder.message_tv_nickname.setMaxWidth(CommonUtils.dip2px(mContext,
					100));
		}
		// Set back to visible because a recycled call-log row may have hidden it.
		holder.message_tv_time.setVisibility(View.VISIBLE);
		holder.message_tv_nickname.setText(message.getOtherSideName());
		holder.message_tv_time.setText(CommonUtils.timestampToTime(mContext,
				message.getTime()));

		DisplayImageOptions options;
		// && binds tighter than ||, so this reads (nearby module and name equal to nearby_message)
		// or (nearby-group module and name equal to nearby_group_message). Those summary rows get
		// a fixed picture and lose the head-click listener set in getView.
		if ((message.getModule() == Constants.MESSAGE_FOR_NEARBY && message
				.getOtherSideName().equals(
						mContext.getResources().getString(R.string.nearby_message)))
				|| message.getModule() == Constants.MESSAGE_FOR_NEARBY_GROUP
				&& message.getOtherSideName().equals(
						mContext.getResources().getString(R.string.nearby_group_message))) {
			holder.message_iv_headpic.setImageResource(R.drawable.nearby_img);
			holder.message_iv_headpic.setHeadClickListener(null);
		} else if (message.getModule() == Constants.MESSAGE_FOR_BLOG
				&& message.getOtherSideName().equals(
						mContext.getResources().getString(R.string.blog_message))) {
			holder.message_iv_headpic.setImageResource(R.drawable.blog_img);
			holder.message_iv_headpic.setHeadClickListener(null);
		} else {
			// Any other row loads the other side's head picture asynchronously through
			// ImageLoader, using options the application builds from default_headpic.
			options = MyApplication.mApp.getOptions(
					R.drawable.default_headpic, 10);
			ImageLoader.getInstance().displayImage(
					message.getOtherSideHeadpic(),
					holder.message_iv_headpic, options);
		}
		if (message.getUnReadCount() > 0) {
			holder.message_tv_unread_count.setVisibility(View.VISIBLE);
			// Concatenating with an empty string passes a String; passing the int alone would pick
			// TextView.setText(int), which treats it as a resource id. For example, a count of 3
			// shows 3, and 0 or less hides the badge.
			holder.message_tv_unread_count.setText(message
					.getUnReadCount() + "");
		} else {
			holder.message_tv_unread_count.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the row's child views and lives as the row's tag so that recycled rows can be rebound
	 * without new lookups.
	 */
	private class ViewHolder {
		public HeadImageView message_iv_headpic;
		public TextView message_tv_nickname;
		public TextView message_tv_tip;
		public TextView message_tv_content;
		public TextView message_tv_time;
		public TextView message_tv_unread_count;
		public View message_v_start;
	}
}
