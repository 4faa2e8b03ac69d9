/*
 * Shows the friends stored under one shield type and lets the user release or remove one of them.
 * The type arrives as the "shield_type" extra. A value of 1 picks the shield title and a
 * three-item action sheet, and any other value picks the block title and a two-item sheet. Tapping
 * a row records the friend in selectedFriend, and the sheet's choice starts a FriendCenter call
 * that reports back through mHandler. A success message drops selectedFriend from the list and
 * refreshes the adapter.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmetix.R;
import com.calmetix.adapter.UserListBasicAdapter;
import com.calmetix.center.FriendCenter;
import com.calmetix.common.Constants;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.Friend;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.ListDialog;

import java.util.List;

/**
 * 屏蔽人、黑名单
 */
public class ShieldActivity extends BaseActivity{
	
	private ActionBar mActionBar;

	private ListView mListView;
	
	private CustomDialog mDialog;	
	private ListDialog mListDialog; // 弹出选择对话框
	
	/**
	 * Overwritten in onCreate before any view is built; apart from the database query, every
	 * branch here tests it only against 1.
	 */
	private int shieldType = 1;
	private List<Friend> mFriendList;
	private UserListBasicAdapter mListAdapter;
	/**
	 * Set on each row tap and read both by the sheet listener and by the success handler, so it
	 * names the friend of the most recently tapped row.
	 */
	private Friend selectedFriend; // 当前操作的好友
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.HANDLER_SHIELD_FRIEND_OPERATE_SUCC:
					// An arg1 of 4 suppresses the toast; 4 is also the value the delete option
					// passes to shieldFriend.
					if(msg.arg1 != 4){
						ToastUtil.getToast(mContext, R.string.dialog_unshield_friend_success).show();
					}
					if(selectedFriend != null){
						// Removal matches the stored friend object through the list's equality
						// check, and only then is the adapter told to redraw.
						mFriendList.remove(selectedFriend);
						mListAdapter.notifyDataSetChanged();
					}
					break;
				case Constants.HANDLER_SHIELD_FRIEND_OPERATE_FAIL:
					if(msg.arg1 != 4){
						ToastUtil.getToast(mContext, R.string.dialog_unshield_friend_fail).show();
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_shield);
		Bundle bundle = getIntent().getExtras();
		// getExtras is dereferenced directly, so the starting intent must carry extras; a missing
		// key reads as 0, which takes the non-1 paths.
		shieldType = bundle.getInt("shield_type");
		initView();
		setEvent();
		initData();
	}

	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.shield_actionbar);
		mActionBar.setTitle((shieldType == 1) ? R.string.setting_shield : R.string.setting_block);
		
		mListView = (ListView) findViewById(R.id.shield_lv_list);
	}
	
	private void setEvent(){
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mFriendList directly, which matches the rows because the
				// adapter was built from this same list in initData.
				selectedFriend = mFriendList.get(position);
				int[] items;
				if(shieldType == 1){
					items = new int[]{
							R.string.unshield, 
							R.string.delete,
							R.string.cancel }; 
					mListDialog = new ListDialog(mContext, R.style.Theme_sheet_dialog, items, new ItemClickListener());
				}else{
					items = new int[]{
							R.string.unblock, 
							R.string.cancel }; 
					mListDialog = new ListDialog(mContext, R.style.Theme_sheet_dialog, items, new ItemClickListener());
				}
				mListDialog.show();
			}
		});
	}
	
	class ItemClickListener implements ListDialog.OnItemClickListener {

		@Override
		public void itemClick(int position) {
			// Positions follow the item arrays above. In block mode the sheet has only two items,
			// so position 1 is its cancel entry; the shieldType test keeps it from deleting, and
			// it just closes the sheet.
			switch(position){
				case 0://取消屏蔽
					mListDialog.dismiss();
					// Position 0 is the release item in both modes and passes 0 as the last
					// argument.
					new FriendCenter(mContext).shieldFriend(selectedFriend, mHandler, 0);
					break;
				case 1://删除
					mListDialog.dismiss();
					if(shieldType == 1){
						new FriendCenter(mContext).shieldFriend(selectedFriend, mHandler, 4);
					}
					break;
				case 2://取消
					mListDialog.dismiss();
					break;
			}
		}
		
	}
	
	private void initData() {
		// The query filters by shieldType, so the same screen lists either shielded or blocked
		// friends.
		mFriendList = new FriendOperate().queryShieldFriend(mContext, shieldType);
		mListAdapter = new UserListBasicAdapter(mContext, mFriendList);
		mListView.setAdapter(mListAdapter);
	}

}
