/*
 * Lists the users the current user has blocked or shielded, in two expandable groups loaded from
 * the server by BlogShieldListTask, and lets a tap undo an entry. initView builds the group
 * titles, and their order matches the groups in mDataList. When the task succeeds, the adapter is
 * created around the returned lists and both groups are expanded. Tapping a child opens a
 * confirmation dialog; confirming runs BlogOperateTask, and when that succeeds the user is removed
 * from its group and the list redraws.
 */
package com.calmetix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.CommonViewHolder;
import com.calmetix.adapter.CommontExpandableAdapter;
import com.calmetix.entity.UserBasic;
import com.calmetix.task.BlogOperateTask;
import com.calmetix.task.BlogShieldListTask;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class BlogShieldListActivity extends BaseActivity {

	private ActionBar blog_shield_list_actionbar;
	private ExpandableListView blog_shield_list_lv_list;
	
	/**
	 * These are the group titles, matched by index to the outer list of mDataList.
	 */
	private List<String> mTitleList;
	/**
	 * The outer list holds one inner list of users per group. It is null until BlogShieldListTask
	 * succeeds.
	 */
	private List<List<UserBasic>> mDataList;
	
	private CommontExpandableAdapter<UserBasic> mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_shield_list);
		initView();
		setEvent();
		initData();
	}
	
	private void setEvent() {
		blog_shield_list_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlogShieldListActivity.this.finish();
			}
		});
		
		blog_shield_list_lv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, final int childPosition, long id) {
				// Looked up when the child is tapped, as an earlier undo may shrink the list
				// before the dialog button is pressed.
				final UserBasic user = mDataList.get(groupPosition).get(childPosition);
				// A new dialog is built for each tap, and it keeps the tapped user and group in
				// its closure.
				new CustomDialog(mContext, R.string.reminder, R.string.dialog_blog_shield_back,new CustomDialog.OnDialogSelectId() {
					@Override
					public void onClick(int whichButton, Dialog dialog) {
						switch (whichButton) {
						// Only button 1 starts the undo. Every button, this one included, then
						// reaches dismiss below.
						case 1:
							// 解除屏蔽或黑名单
							BlogOperateTask task = new BlogOperateTask(new BlogOperateTask.SuccessCallback() {
								@Override
								public void success() {
									// The entry is removed by object rather than by childPosition,
									// so the right user is still found if earlier removals shifted
									// the indexes.
									mDataList.get(groupPosition).remove(user);
									mAdapter.notifyDataSetChanged();
								}
							},new BlogOperateTask.FailCallback() {
								@Override
								public void fail() {
								}
							});
							
							// The request sends the current user's id and the target user's id,
							// followed by the two fixed codes this operation uses.
							task.execute(new String[]{MyApplication.mUser.getUserid(),user.getUserid(),"6","1"});
							break;
						}
						dialog.dismiss();
					}
				}).show();
				
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	private void initView() {
		blog_shield_list_actionbar = (ActionBar)findViewById(R.id.blog_shield_list_actionbar);
		blog_shield_list_lv_list = (ExpandableListView)findViewById(R.id.blog_shield_list_lv_list);
		// The titles are built here, before initData runs, so they exist when the task result
		// creates the adapter.
		mTitleList = new ArrayList<String>();
		mTitleList.add(getString(R.string.block_blog_friend));
		mTitleList.add(getString(R.string.shield_blog_friend));
	}

	private void initData() {
		BlogShieldListTask task = new BlogShieldListTask(new BlogShieldListTask.SuccessCallback() {
			@Override
			public void success(List<List<UserBasic>> dataList) {
				
				mDataList = dataList;
				// Each child row shows the user's nickname and head picture.
				mAdapter = new CommontExpandableAdapter<UserBasic>(mContext, mTitleList, mDataList, R.layout.item_friend) {
					@Override
					public void include(CommonViewHolder holder, UserBasic user) {
						holder.setText(R.id.friend_tv_nickname, user.getNickname());
						holder.setImg(R.id.friend_iv_headpic, user.getHeadpic());
					}
				};
				
				blog_shield_list_lv_list.setAdapter(mAdapter);
				// Both groups that mTitleList defines are opened, so every entry is visible at
				// once.
				blog_shield_list_lv_list.expandGroup(0);
				blog_shield_list_lv_list.expandGroup(1);
			}
		}, new BlogShieldListTask.FailCallback() {
			@Override
			public void fail() {
			}
		});
		
		// The list is requested for the logged-in user's id.
		task.execute(new String[]{MyApplication.mUser.getUserid()});
	}
}
