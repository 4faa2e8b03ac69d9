/*
 * Lists Message notifications, one row per entry of the list given at construction, recycling rows
 * through a ViewHolder stored in each row's tag. Each row shows the other party's avatar, a line
 * made of their name followed by content formatted by CommonUtils, a relative time, and a
 * background that marks unread messages. Tapping the avatar opens BlogActivity in mode 4 for that
 * user, rebuilt as a UserBasic from the message's id, name and avatar fields.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.BlogActivity;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.Message;
import com.calmetix.entity.UserBasic;

import java.util.List;

public class BlogMessageListAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<Message> mMessageList;
	
	private LayoutInflater mInflater;

	public BlogMessageListAdapter(Context context , 
			List<Message> blogMessageList) {
		mContext = context;
		mMessageList = blogMessageList;
		
		// Gets the inflater from the LAYOUT_INFLATER_SERVICE system service, the same lookup
		// LayoutInflater.from performs.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_blog_message,
					null);
			holder.blog_message_iv_headpic = (ImageView) convertView
					.findViewById(R.id.blog_message_iv_headpic);
			holder.blog_message_tv_content = (TextView) convertView
					.findViewById(R.id.blog_message_tv_content);
			holder.blog_message_tv_time = (TextView) convertView
					.findViewById(R.id.blog_message_tv_time);
			holder.blog_message_rl_bg = (RelativeLayout) convertView
					.findViewById(R.id.blog_message_rl_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Message message = mMessageList.get(position);

		ImageLoader.getInstance().displayImage(
				message.getOtherSideHeadpic(), holder.blog_message_iv_headpic,
				MyApplication.mApp.getOptions(R.drawable.default_headpic));
		// The sender's name and the formatted content are joined by a single space into one line.
		holder.blog_message_tv_content.setText(new StringBuilder().append(message
				.getOtherSideName()).append(" ").append(CommonUtils
				.formatBlogMsgContent(mContext, message.getContent())).toString());
		holder.blog_message_tv_time.setText(CommonUtils.toTimeBefore(
				mContext, message.getTime()));

		// Both branches set a background, so a recycled row never keeps the unread look of an
		// earlier message.
		if (message.isRead()) {
			holder.blog_message_rl_bg.setBackgroundResource(R.drawable.bg_listview_item);
		} else {
			holder.blog_message_rl_bg.setBackgroundResource(R.drawable.blog_unread_selector);
		}

		// The listener is set again on every bind and captures the final message, so it always
		// opens the user of the row's current message.
		holder.blog_message_iv_headpic
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								BlogActivity.class);

						Bundle bundle = new Bundle();
						bundle.putInt("classify", 4);
						// The user is rebuilt from the three other-side fields the message
						// carries: id, name and avatar.
						bundle.putParcelable("basis_user", new UserBasic(
								message.getOtherSideId(), message
										.getOtherSideName(), message
										.getOtherSideHeadpic()));
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
		return convertView;
	}
	
		/**
		 * Fields are filled once when a row is inflated and read back from the tag on every later
		 * bind.
		 */
		private class ViewHolder {
			public ImageView blog_message_iv_headpic;
			public TextView blog_message_tv_content;
			public TextView blog_message_tv_time;
			public RelativeLayout blog_message_rl_bg;
		}
}
