/*
 * Shows friends in item_invite_member rows for choosing whom to invite into a Group. Checking a
 * box sets the friend's checked flag and adds the friend to the invite list passed in by the
 * caller; unchecking removes it, so the caller reads the selection from that shared list. Friends
 * with status 1 show a tip and cancel button in place of the checkbox. Cancel resets the status to
 * 0, redraws, and starts a CancelInviteTask with the user id and group id; its empty callbacks
 * leave the UI unchanged on failure.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Group;
import com.calmetix.task.CancelInviteTask;

import java.util.List;

public class InviteMemberAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Friend> mFriends;
	/**
	 * Owned by the caller; this adapter only adds and removes Friend objects in it.
	 */
	private List<Friend> mInviteFriends;
	/**
	 * Source of the group id sent with each cancellation.
	 */
	private Group mGroup;
	
	public InviteMemberAdapter(Context context, List<Friend> listFriends,
			List<Friend> inviteFriends, Group group) {
		mInflater = LayoutInflater.from(context);
		mFriends = listFriends;
		mInviteFriends = inviteFriends;
		mGroup = group;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_invite_member, null);
			viewHolder = new ViewHolder();
			viewHolder.invite_member_iv_headpic = (ImageView) convertView
					.findViewById(R.id.invite_member_iv_headpic);
			viewHolder.invite_member_tv_nickname = (TextView) convertView
					.findViewById(R.id.invite_member_tv_nickname);
			viewHolder.invite_member_cb_select = (CheckBox) convertView
					.findViewById(R.id.invite_member_cb_select);
			viewHolder.invite_member_tv_tip = (TextView) convertView
					.findViewById(R.id.invite_member_tv_tip);
			viewHolder.invite_member_btn_cancle = (Button) convertView
					.findViewById(R.id.invite_member_btn_cancle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Friend friend = mFriends.get(position);
		viewHolder.invite_member_tv_nickname.setText(friend.getNickname());
		// detach the recycled row's listener so restoring the state doesn't touch another friend
		viewHolder.invite_member_cb_select.setOnCheckedChangeListener(null);
		viewHolder.invite_member_cb_select.setChecked(friend.isChecked());
		// A fresh listener bound to this position is attached only after setChecked, so restoring
		// the state does not re-add the friend to the invite list.
		viewHolder.invite_member_cb_select
				.setOnCheckedChangeListener(new CustomCheckedChangeListener(
						position));
		// Both branches set all three views, so a recycled row never keeps the previous friend's
		// layout.
		if (friend.getStatus() == 1) {
			viewHolder.invite_member_cb_select.setVisibility(View.GONE);
			viewHolder.invite_member_tv_tip.setVisibility(View.VISIBLE);
			viewHolder.invite_member_btn_cancle.setVisibility(View.VISIBLE);
		} else {
			viewHolder.invite_member_cb_select.setVisibility(View.VISIBLE);
			viewHolder.invite_member_tv_tip.setVisibility(View.GONE);
			viewHolder.invite_member_btn_cancle.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(friend.getHeadpic(),
				viewHolder.invite_member_iv_headpic,MyApplication.mApp.getOptions(R.drawable.default_headpic,10));
		viewHolder.invite_member_btn_cancle
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The status flips before the task starts, so the checkbox returns
						// immediately in place of the tip and button.
						friend.setStatus(0);
						notifyDataSetChanged();
						new CancelInviteTask(new CancelInviteTask.Callback() {
							@Override
							public void success() {
							}
							@Override
							public void fail() {
							}
						}).execute(friend.getUserid(),mGroup.getId());
					}
				});
		return convertView;
	}

	/**
	 * Keeps the row position from bind time so a checkbox change updates that friend in mFriends.
	 */
	class CustomCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private int index = 0;

		private CustomCheckedChangeListener(int position) {
			index = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mFriends.get(index).setChecked(isChecked);
			if (isChecked) {
				mInviteFriends.add(mFriends.get(index));
			} else {
				// List.remove drops only the first element equal to this friend.
				mInviteFriends.remove(mFriends.get(index));
			}
		}
	}

	class ViewHolder {
		ImageView invite_member_iv_headpic;
		TextView invite_member_tv_nickname;
		CheckBox invite_member_cb_select;
		TextView invite_member_tv_tip;
		Button invite_member_btn_cancle;
	}
}
