/*
 * Lets the user enter a friend's phone number and search for matching users. The input must be
 * non-empty and a network must be available; then SearchFriendTask runs with the current user id
 * and the normalised number. A non-empty result list is passed as parcelables to
 * SearchResultActivity. An empty result or a failure shows a toast.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.Friend;
import com.calmetix.task.SearchFriendTask;
import com.calmetix.utils.NetworkUtil;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;

public class AddFriendActivity extends BaseActivity {

	private EditText add_friend_et_input;
	private Button add_friend_btn_search;
	
	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		
		initView();
		setEvent();
	}


	private void setEvent() {
		// The activity itself is the listener; onClick dispatches by view id.
		add_friend_btn_search.setOnClickListener(this);
	}

	private void initView() {
		add_friend_et_input = (EditText) findViewById(R.id.add_friend_et_input);
		add_friend_btn_search = (Button) findViewById(R.id.add_friend_btn_search);
		
		mLoadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch handles the search button.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.add_friend_btn_search:
			
			// Input is checked before the network, so an empty field shows the no-content toast
			// even when offline.
			if (TextUtils.isEmpty(add_friend_et_input.getText())) {
				ToastUtil.getToast(mContext, R.string.toast_not_content).show();
			} else if (!NetworkUtil.isAvailable(mContext)) {
				ToastUtil.getToast(mContext, R.string.toast_not_network).show();
			} else {
				search();
			}
			break;
		default:
			break;
		}
	}
	
	private void search() {
		
		mLoadingDialog.show();
		// Task arguments are the logged-in user's id and the input normalised by
		// CommonUtils.formatInputPhoneNum.
		new SearchFriendTask(
				new SearchFriendTask.SuccessCallback() {
					
					@Override
					public void success(ArrayList<Friend> friendList) {
						mLoadingDialog.dismiss();
						
						// A null list and an empty list both show the no-match toast.
						if (friendList != null && friendList.size() > 0) {
							
							// The input is cleared only when there are matches, so an unmatched
							// number stays in the field for editing.
							add_friend_et_input.setText("");
							
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("friend_list", friendList);
							redictToActivity(SearchResultActivity.class, bundle);
						} else {
							ToastUtil.getToast(mContext, R.string.toast_search_friend_no_match).show();
						}
					}
				},
				new SearchFriendTask.FailCallback() {
					
					@Override
					public void fail() {
						// The loading dialog is closed before the error toast, mirroring the
						// success path.
						mLoadingDialog.dismiss();
						ToastUtil.getToast(mContext, R.string.toast_system_error).show();
					}
				}
				).execute(MyApplication.mUser.getUserid(),
						CommonUtils.formatInputPhoneNum(add_friend_et_input.getText().toString()));
	}
}
