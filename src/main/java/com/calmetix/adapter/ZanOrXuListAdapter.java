/*
 * Feeds an ExpandableListView in which each title in mTitleList heads a group, and the CommentBase
 * list at the same index in mReplyList holds that group's rows. Group rows show the title and the
 * number of rows under it. Child rows show the commenting user's nickname, head picture and time
 * text, plus an icon chosen by group index. setData replaces only the reply lists and refreshes at
 * once, so titles and reply lists must keep the same length. Tapping a child's head picture starts
 * BlogActivity with that user.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.BlogActivity;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.CommentBase;
import com.calmetix.entity.UserBasic;
import com.calmetix.widget.HeadImageView;

import java.util.List;

public class ZanOrXuListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private List<String> mTitleList;
	
	private List<List<CommentBase>> mReplyList;
	
    public ZanOrXuListAdapter(Context context, List<String> titleList, List<List<CommentBase>> replyList) {
    	this.mContext =context;
    	this.mReplyList =replyList;
    	this.mTitleList = titleList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This calls notifyDataSetChanged itself, so new replies show without further calls, while the
     * title list stays as given to the constructor.
     */
    public void setData(List<List<CommentBase>> replyList){
    	this.mReplyList = replyList;
    	this.notifyDataSetChanged();    	
    }
    
    @Override
    public int getGroupCount() {  
        return mTitleList.size();
    } 
  
    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition ranges over mTitleList, so mReplyList needs at least as many entries or
        // this throws IndexOutOfBoundsException.
        return mReplyList.get(groupPosition).size(); 
    }
  
    @Override  
    public Object getGroup(int groupPosition) {  
        return mTitleList.get(groupPosition);  
    }  
  
    @Override  
    public Object getChild(int groupPosition, int childPosition) {  
        return mReplyList.get(groupPosition).get(childPosition);  
    }  
  
    @Override  
    public long getGroupId(int groupPosition) {  
        return groupPosition;  
    }  
  
    @Override  
    public long getChildId(int groupPosition, int childPosition) {  
      // Child ids are positions within a group, so the same id appears in every group that has
      // enough rows.
      return childPosition;  
    }  
  
    @Override  
    public boolean hasStableIds() {  
        return true;  
    }  
    
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.item_friend_group, null);
			groupViewHolder.friend_tv_group_name = (TextView) convertView.findViewById(R.id.friend_tv_group_name);
			groupViewHolder.friend_tv_group_count = (TextView) convertView.findViewById(R.id.friend_tv_group_count);
			convertView.setTag(groupViewHolder);
		}else{
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		// Positions go into keyed tags beside the holder tag, and -1 as the child tag marks a
		// header row.
		convertView.setTag(R.id.tag_item_group, groupPosition);
		convertView.setTag(R.id.tag_item_child, -1);
		
		groupViewHolder.friend_tv_group_name.setText(mTitleList.get(groupPosition));
		// The count is the size of this group's reply list, so three replies show "3".
		groupViewHolder.friend_tv_group_count.setText(mReplyList.get(groupPosition).size() + "");
		
		return convertView;
	}
    
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.item_zan_xu, null);
			childViewHolder.zan_xu_iv_headpic = (HeadImageView) convertView.findViewById(R.id.zan_xu_iv_headpic);
			childViewHolder.zan_xu_tv_nickname = (TextView) convertView.findViewById(R.id.zan_xu_tv_nickname);
			childViewHolder.zan_xu_tv_time = (TextView) convertView.findViewById(R.id.zan_xu_tv_time);
			childViewHolder.zan_xu_iv = (ImageView) convertView.findViewById(R.id.zan_xu_iv);
			convertView.setTag(childViewHolder);
		}else{
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		// A child row stores both its group and child position, so code given only the view can
		// find its CommentBase.
		convertView.setTag(R.id.tag_item_group, groupPosition);
		convertView.setTag(R.id.tag_item_child, childPosition);

		// user is final so the click listener below can capture it.
		final UserBasic user = mReplyList.get(groupPosition).get(childPosition).getUser();
		
		childViewHolder.zan_xu_tv_nickname.setText(user.getNickname());
		ImageLoader.getInstance().displayImage(user.getHeadpic(), childViewHolder.zan_xu_iv_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic,10));
		
		childViewHolder.zan_xu_iv_headpic.setHeadClickListener(user.getUserid());
		
		// The reply's time becomes display text through CommonUtils.toTimeBefore with the
		// adapter's context.
		childViewHolder.zan_xu_tv_time.setText(CommonUtils.toTimeBefore(mContext,
				mReplyList.get(groupPosition).get(childPosition).getTime()));
		
		// The icon depends only on group order: group 0 gets dp_good_s and every later group gets
		// dp_bad_s, so swapping the first two titles swaps which rows show dp_good_s.
		if(groupPosition == 0)
			childViewHolder.zan_xu_iv.setImageResource(R.drawable.dp_good_s);
		else childViewHolder.zan_xu_iv.setImageResource(R.drawable.dp_bad_s);
		
		// A new listener is set on every bind, replacing the one from the row's earlier use, so a
		// recycled view opens the current user. The Bundle passes classify 4 and the user under
		// basis_user to BlogActivity.
		childViewHolder.zan_xu_iv_headpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, BlogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("classify", 4);
				bundle.putParcelable("basis_user", user);
				i.putExtras(bundle);
				mContext.startActivity(i);
			}
		});
		return convertView;

	}
    
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class GroupViewHolder{
		public TextView friend_tv_group_name;
		public TextView friend_tv_group_count;
	}
	
	private class ChildViewHolder{
		public HeadImageView zan_xu_iv_headpic;
		public TextView zan_xu_tv_nickname;
		public TextView zan_xu_tv_time;
		public ImageView zan_xu_iv;
	}
    
}
