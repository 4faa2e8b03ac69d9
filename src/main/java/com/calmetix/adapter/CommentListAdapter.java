/*
 * Binds a list of Comment objects to item_comment rows, each showing the author's head picture,
 * nickname, emoji-parsed text and time, then one text line per reply. A ViewHolder kept on the
 * row's tag lets recycled rows skip findViewById. Reply lines and the reply button carry their
 * comment and target user as view tags and pass clicks to the ReplyListener given at construction.
 * Tapping the head picture opens BlogActivity for the comment's author.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.BlogActivity;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.Comment;
import com.calmetix.entity.Reply;
import com.calmetix.entity.UserBasic;
import com.calmetix.utils.ParseEmojiMsgUtil;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Comment> mReplyList;
	/**
	 * Receives the comment and the user being replied to whenever a reply action is tapped.
	 */
	private ReplyListener mReplyListener;

	public CommentListAdapter(Context context, List<Comment> replyList,
			ReplyListener replyListener) {
		mContext = context;
		mReplyList = replyList;
		mReplyListener = replyListener;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps the list reference only; the view redraws once the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setData(List<Comment> replyList) {
		mReplyList = replyList;
	}

	@Override
	public int getCount() {
		return mReplyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mReplyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		ImageView item_comment_iv_headpic;
		TextView item_comment_tv_name;
		TextView item_comment_tv_content;
		TextView item_comment_tv_time;
		TextView item_comment_tv_reply;
		LinearLayout item_comment_ll_replies_container;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Comment comment;
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its views
		// looked up; otherwise the cached holder is reused and every field below is overwritten.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_comment, null);
			viewHolder.item_comment_iv_headpic = (ImageView) convertView
					.findViewById(R.id.item_comment_iv_headpic);
			viewHolder.item_comment_tv_name = (TextView) convertView
					.findViewById(R.id.item_comment_tv_name);
			viewHolder.item_comment_tv_content = (TextView) convertView
					.findViewById(R.id.item_comment_tv_content);
			viewHolder.item_comment_tv_time = (TextView) convertView
					.findViewById(R.id.item_comment_tv_time);
			viewHolder.item_comment_ll_replies_container = (LinearLayout) convertView
					.findViewById(R.id.item_comment_ll_replies_container);
			viewHolder.item_comment_tv_reply = (TextView) convertView
					.findViewById(R.id.item_comment_tv_reply);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		comment = mReplyList.get(position);
		ImageLoader.getInstance().displayImage(
				comment.getUser().getHeadpic(),
				viewHolder.item_comment_iv_headpic,
				MyApplication.mApp
						.getOptions(R.drawable.default_headpic));
		viewHolder.item_comment_tv_name.setText(comment.getUser().getNickname());
		viewHolder.item_comment_tv_content.setText(
		ParseEmojiMsgUtil.getExpressionString(mContext, comment.getContent()) );
		viewHolder.item_comment_tv_time.setText(CommonUtils.timestampToTime(
				mContext, comment.getTime()));

		viewHolder.item_comment_iv_headpic
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								BlogActivity.class);
						Bundle bundle = new Bundle();
						// The author is passed as a Parcelable under basis_user alongside the
						// classify value.
						bundle.putInt("classify", 4);
						bundle.putParcelable("basis_user", comment.getUser());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});

		// A null or empty reply list hides the container; its old child views stay but are not
		// shown.
		if (comment.getReplies() == null || comment.getReplies().size() <= 0) {
			viewHolder.item_comment_ll_replies_container.setVisibility(View.GONE);
		} else {
			viewHolder.item_comment_ll_replies_container.setVisibility(View.VISIBLE);
			// Cleared first because a recycled row still holds the reply lines of the comment it
			// showed before.
			viewHolder.item_comment_ll_replies_container.removeAllViews();
			for (Reply reply : comment.getReplies()) {
				TextView tv = new TextView(mContext);
				// Example: replier A, target B and text hi give "A", the reply string, "B: hi",
				// four spaces and the relative time; the whole string is emoji-parsed so faces
				// inside the text render.
				String replyContent = reply.getUser().getNickname()
						+ " " + mContext.getResources().getString(R.string.reply)+ " "
						+ reply.getOtherSideUser().getNickname() + ": "
						+ reply.getContent() + "    "
						+ CommonUtils.toTimeBefore(mContext, reply.getTime());
				SpannableString showTextSpan = ParseEmojiMsgUtil.getExpressionString(mContext, replyContent);
				tv.setText(showTextSpan);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT );
				viewHolder.item_comment_ll_replies_container.addView(tv, lp);
				// Only replies by someone other than the signed-in user become clickable, and a
				// tap answers that reply's author within the same comment.
				if (!MyApplication.mUser.getUserid().equals(
						reply.getUser().getUserid())) {
					// Tags are read back in onClick, so the listener gets whatever comment and
					// user the view carries at click time.
					tv.setTag(R.id.tag_blog_comment, comment);
					tv.setTag(R.id.tag_blog_comment_user, reply.getUser());
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mReplyListener.onClick(
									(Comment) v.getTag(R.id.tag_blog_comment),
									(UserBasic) v
											.getTag(R.id.tag_blog_comment_user));
						}
					});
				}
			}
		}

		// The reply button hides on the user's own comment; otherwise it targets the comment's
		// author. Both branches set visibility, so a recycled row never keeps the previous state.
		if (MyApplication.mUser.getUserid().equals(
				comment.getUser().getUserid())) {
			viewHolder.item_comment_tv_reply.setVisibility(View.GONE);
		} else {
			viewHolder.item_comment_tv_reply.setVisibility(View.VISIBLE);
			viewHolder.item_comment_tv_reply.setTag(R.id.tag_blog_comment,comment);
			viewHolder.item_comment_tv_reply.setTag(R.id.tag_blog_comment_user,comment.getUser());
			viewHolder.item_comment_tv_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mReplyListener.onClick((Comment) v.getTag(R.id.tag_blog_comment), (UserBasic) v.getTag(R.id.tag_blog_comment_user));
				}
			});
		}

		return convertView;
	}

	/**
	 * Implemented by the host screen to start a reply to replyTo under the given comment.
	 */
	public interface ReplyListener {
		public void onClick(Comment comment, UserBasic replyTo);
	}
}
