/*
 * Shows a list of friends fetched by UsingTask. The loading dialog covers the fetch and is
 * dismissed on both outcomes. On success the returned list is wrapped in a UserListBasicAdapter
 * and set on the list view. On failure the list is left without an adapter.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.view.View;

import com.calmetix.R;
import com.calmetix.adapter.UserListBasicAdapter;
import com.calmetix.entity.Friend;
import com.calmetix.task.UsingTask;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;
import com.calmetix.widget.ScrollBackListView;

import java.util.List;

public class UsingActivity extends BaseActivity {

	private ActionBar using_actionbar;
	private ScrollBackListView activity_using_lv_users;
	
	private LoadingDialog mLoadingDialog;
	
	private UserListBasicAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_using);
		
		initViews();
		setEvent();
		// initData runs after initViews, because its callbacks use the dialog and list view that
		// initViews assigns.
		initData();
	}
	
	private void initViews(){
		using_actionbar = (ActionBar)findViewById(R.id.using_actionbar);
		activity_using_lv_users = (ScrollBackListView)findViewById(R.id.activity_using_lv_users);
		mLoadingDialog = new LoadingDialog(this);
	}
	
	private void setEvent(){
		using_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData(){
		mLoadingDialog.show();
		new UsingTask(new UsingTask.CallBack() {
			
			@Override
			public void success(List<Friend> friendLis) {
				// mAdapter is assigned only here, so it stays null until data arrives and after a
				// failure.
				mAdapter = new UserListBasicAdapter(UsingActivity.this, friendLis);
				activity_using_lv_users.setAdapter(mAdapter);
				mLoadingDialog.dismiss();
			}
			
			@Override
			public void fail() {
				mLoadingDialog.dismiss();
				
			}
		}).execute();
	}

}
