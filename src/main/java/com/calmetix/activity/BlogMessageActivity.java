/*
 * Shows the blog messages stored on the device in a list, and opens the blog detail screen for the
 * message the user taps. onCreate binds the views, registers the listeners and then loads the
 * data. refreshData fills mMessageList, and both the adapter and the item-click handler read that
 * list by position. Tapping an unread message marks it read through MessageCenter and in the list
 * held in memory before the detail screen opens.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmetix.R;
import com.calmetix.adapter.BlogMessageListAdapter;
import com.calmetix.center.MessageCenter;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Message;
import com.calmetix.entity.UserBasic;
import com.calmetix.widget.ActionBar;

import java.util.List;

public class BlogMessageActivity extends BaseActivity{
	
	private ActionBar blog_message_actionbar;
	private ListView blog_message_list;
	
	private BlogMessageListAdapter mAdapter;
	private List<Message> mMessageList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_message);
		initView();
		setEvent();
		// The listeners are registered before the data exists, but they only read mMessageList and
		// mAdapter when a click arrives.
		initData();
	}

	private void initData() {
		refreshData();
		// If the query returns null, no adapter is set and the list stays empty.
		if(null != mMessageList){
			mAdapter = new BlogMessageListAdapter(mContext, mMessageList);
			blog_message_list.setAdapter(mAdapter);
		}
	}

	private void initView() {
		blog_message_actionbar = (ActionBar)findViewById(R.id.blog_message_actionbar);
		blog_message_list = (ListView)findViewById(R.id.blog_message_list);
	}

	private void refreshData() {
		MessageOperate mo = new MessageOperate();
		mMessageList = mo.queryBlogMsg(mContext);
	}

	private void setEvent() {
		blog_message_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlogMessageActivity.this.finish();
			}
		});
		
		blog_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mMessageList directly, because the adapter was built from this
				// same list.
				Message msg = mMessageList.get(position);
				if(!msg.isRead()){
					new MessageCenter().readMsg(mContext, msg.getSessionId());
					// The local copy is flagged as read too, so the adapter can redraw the row
					// without querying the store again.
					mMessageList.get(position).setRead(true);
					mAdapter.notifyDataSetChanged();
				}
				
				Bundle bundle = new Bundle();
				String expandPar = mMessageList.get(position).getExpandPar();
				
				// expandPar holds either a blog id alone or a blog id and a reply id joined by a
				// comma. For example, "42,7" gives blog_id "42" and rep_id "7", while "42" gives
				// only blog_id.
				if(expandPar.contains(",")){
					String[] parList = expandPar.split(",");
					bundle.putString("blog_id", parList[0]);
					bundle.putString("rep_id", parList[1]);
				}else{
					bundle.putString("blog_id", expandPar);
				}
				// The sender of the message becomes the user handed to the detail screen.
				UserBasic user = new UserBasic(mMessageList.get(position).getOtherSideId(),
						mMessageList.get(position).getOtherSideName(),
						mMessageList.get(position).getOtherSideHeadpic());
				bundle.putParcelable("user", user);
				redictToActivity(BlogDetailActivity.class,bundle);
			}
		});
	}
}
