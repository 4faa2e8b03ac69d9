/*
 * Hosts four main tabs, each an embedded activity in a TabHost, switched by a bottom menu of
 * TextViews. flagId records the selected menu item, and showMenuStyle uses it to pick the tab,
 * restyle all four items and set the action bar title and right button. Pages inside the contacts
 * and nearby tabs broadcast which fragment is showing. ChangeActionBarReceiver stores that as
 * contactIndex or nearbyIndex, so reselecting the tab rebuilds the matching button. Creation
 * starts the chat and voice services. Each start asks BlogCenter about new blog posts so a marker
 * can be shown.
 */
package com.calmetix.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.fragment.FriendFragment;
import com.calmetix.activity.fragment.GroupFragment;
import com.calmetix.activity.fragment.MessageFragment;
import com.calmetix.activity.fragment.NearbyFriendFragment;
import com.calmetix.activity.fragment.NearbyGroupFragment;
import com.calmetix.center.BlogCenter;
import com.calmetix.common.Constants;
import com.calmetix.widget.ActionBar;

/**
 * 首页
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	private ActionBar mActionBar;
	private TabHost mTabHost;
	/**
	 * Registered in logic and unregistered in onDestroy.
	 */
	private ChangeActionBarReceiver mChangeActionBarReceiver;
	private TextView main_tv_contact, main_tv_world, main_tv_nearby, main_tv_blog;
	/**
	 * Marker shown when BlogCenter reports new posts and hidden when the blog tab is shown.
	 */
	private View main_view_blog_new;
	// 默认注册完毕
	private boolean isRegist = false;
	// 联系子菜单, （0-message消息，1-friend朋友，2-group群组）
	private int contactIndex = 0;
	// 附近子菜单（0-nearby_friend附近的人，1-nearby_group活动）
	private int nearbyIndex = 0;
	// 世界子菜单（0-world_friend广场 ，1-world_group活动）
	private int worldIndex = 0;
	// 底部menu的ID
	private int flagId = R.id.main_tv_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Added to the application's activity list here and removed again in onDestroy.
		MyApplication.mApp.addActivity(this);

		// is_regist comes from the launching activity (LoginActivity sends false) and is handed on
		// to the contacts tab.
		if (getIntent().getExtras() != null) {
			isRegist = getIntent().getExtras().getBoolean("is_regist");
		}
		// Restoring flagId before initView lets the showMenuStyle call there reselect the tab that
		// was current before recreation; onSaveInstanceState writes the value.
		if (savedInstanceState != null) {
			flagId = savedInstanceState.getInt("flag_id");
		}
		logic();
		initView();
		setEvent();
	}

	private void logic() {
		// 启动聊天服务
		MyApplication.mApp.startXMPPService();
		// 启动语音服务
		MyApplication.mApp.startSipServer();

		mChangeActionBarReceiver = new ChangeActionBarReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.RECEIVER_TYPE_CHANGE_ACTIONBAR);
		// The receiver listens only for RECEIVER_TYPE_CHANGE_ACTIONBAR broadcasts.
		registerReceiver(mChangeActionBarReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		// Runs on every start, not only the first, so returning to this screen checks again. The
		// Handler is created here on the main thread, so handleMessage may touch the view.
		new BlogCenter(this).checkNewBlog(MyApplication.mUser.getUserid(), 1, new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only HANDLER_CHECK_NEW_BLOG changes anything; other messages are ignored.
				case Constants.HANDLER_CHECK_NEW_BLOG:
					main_view_blog_new.setVisibility(View.VISIBLE);
					break;
				}
				super.handleMessage(msg);
			};
		});
		super.onStart();
	}

	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.main_actionbar);
		main_tv_contact = (TextView) findViewById(R.id.main_tv_contact);
		main_tv_world = (TextView) findViewById(R.id.main_tv_world);
		main_tv_nearby = (TextView) findViewById(R.id.main_tv_nearby);
		main_tv_blog = (TextView) findViewById(R.id.main_tv_blog);
		main_view_blog_new = findViewById(R.id.main_view_blog_new);

		// tab分页
		mTabHost = getTabHost();

		// 联系
		Intent contactsIntent = new Intent();
		contactsIntent.putExtra("is_regist", isRegist); // 默认注册完毕
		contactsIntent.setClass(MainActivity.this, ContactsMainActivity.class);
		// The tag strings given to newTabSpec must match the ones showMenuStyle passes to
		// setCurrentTabByTag.
		TabHost.TabSpec contactActivity = mTabHost.newTabSpec("main_btn_contact");
		// The indicator has no label or icon; switching is done through the bottom TextViews and
		// showMenuStyle.
		contactActivity.setIndicator(null, null);
		contactActivity.setContent(contactsIntent);
		mTabHost.addTab(contactActivity);

		// 世界
		Intent worldIntent = new Intent();
		worldIntent.setClass(MainActivity.this, WorldMainActivity.class);
		TabHost.TabSpec worldActivity = mTabHost.newTabSpec("main_btn_world");
		worldActivity.setIndicator(null, null);
		worldActivity.setContent(worldIntent);
		mTabHost.addTab(worldActivity);

		// 留言
		Intent blogIntent = new Intent();
		blogIntent.setClass(MainActivity.this, BlogMainActivity.class);
		TabHost.TabSpec blogActivity = mTabHost.newTabSpec("main_btn_blog");
		blogActivity.setIndicator(null, null);
		blogActivity.setContent(blogIntent);
		mTabHost.addTab(blogActivity);

		// 附近
		Intent nearbyIntent = new Intent();
		nearbyIntent.setClass(MainActivity.this, NearbyMainActivity.class);
		TabHost.TabSpec nearbyActivity = mTabHost.newTabSpec("main_btn_nearby");
		nearbyActivity.setIndicator(null, null);
		nearbyActivity.setContent(nearbyIntent);
		mTabHost.addTab(nearbyActivity);

		// Applies flagId, either the default contact item or the restored one, once all four tabs
		// exist.
		showMenuStyle();

	}

	private void setEvent() {
		main_tv_contact.setOnClickListener(this);
		main_tv_world.setOnClickListener(this);
		main_tv_nearby.setOnClickListener(this);
		main_tv_blog.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id becomes the selection; only the four menu items get this listener.
		flagId = v.getId();
		showMenuStyle();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("flag_id", flagId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each case selects its tab and gives its own item the selector drawable and color, while
	 * resetting the other three. It then sets the title and right button. For contact and nearby,
	 * the button follows the last page index reported by the receiver; for example, contactIndex 1
	 * gives an Add button that opens AddFriendActivity. Any other id changes nothing.
	 */
	private void showMenuStyle() {
		switch (flagId) {
		case R.id.main_tv_contact:
			mTabHost.setCurrentTabByTag("main_btn_contact");
			menuBtnStyle(main_tv_nearby, false, R.drawable.ic_bottom_menu_nearby);
			menuBtnStyle(main_tv_world, false, R.drawable.ic_bottom_menu_world);
			menuBtnStyle(main_tv_contact, true, R.drawable.ic_bottom_menu_message_selector);
			menuBtnStyle(main_tv_blog, false, R.drawable.ic_bottom_menu_blog);

			mActionBar.setTitle(R.string.top_title_contact);
			switch (contactIndex) {
			case 0:
				// Index 0 gets no right button setup, only hideAll.
				mActionBar.hideAll();
				break;
			case 1:
				actionBarRightListener(R.string.add, new Intent(this, AddFriendActivity.class));
				break;
			case 2:
				actionBarRightListener(R.string.create, new Intent(this, CreateGroupActivity.class));
				break;
			}
			break;
		case R.id.main_tv_nearby:
			mTabHost.setCurrentTabByTag("main_btn_nearby");
			menuBtnStyle(main_tv_nearby, true, R.drawable.ic_bottom_menu_nearby_selector);
			menuBtnStyle(main_tv_world, false, R.drawable.ic_bottom_menu_world);
			menuBtnStyle(main_tv_contact, false, R.drawable.ic_bottom_menu_message);
			menuBtnStyle(main_tv_blog, false, R.drawable.ic_bottom_menu_blog);

			mActionBar.setTitle(R.string.top_title_nearby);
			switch (nearbyIndex) {
			case 0:
				actionBarRightListener(R.string.more, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Constants.RECEIVER_TYPE_NEARBY_FRIEND_DIALOG);
						sendBroadcast(intent);
					}
				});
				break;
			case 1:
				// hideAll runs first and the Add button is set afterwards, so the Add setup is
				// applied last.
				mActionBar.hideAll();
				actionBarRightListener(R.string.add, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, AddNearbyGroupActivity.class);
						startActivity(intent);
					}
				});
				break;
			}
			break;
		case R.id.main_tv_blog:
			// Opening the blog tab clears the new-post marker.
			main_view_blog_new.setVisibility(View.GONE);
			mTabHost.setCurrentTabByTag("main_btn_blog");
			menuBtnStyle(main_tv_nearby, false, R.drawable.ic_bottom_menu_nearby);
			menuBtnStyle(main_tv_world, false, R.drawable.ic_bottom_menu_world);
			menuBtnStyle(main_tv_contact, false, R.drawable.ic_bottom_menu_message);
			menuBtnStyle(main_tv_blog, true, R.drawable.ic_bottom_menu_blog_selector);

			mActionBar.setTitle(R.string.top_title_blog);
			// 发布
			Intent intent = new Intent(this, PublishBlogActivity.class);
			Bundle bundle = new Bundle();
			// classify 1 and the current user's id as appertain are passed on to
			// PublishBlogActivity.
			bundle.putInt("classify", 1);
			bundle.putString("appertain", MyApplication.mUser.getUserid());
			intent.putExtras(bundle);
			actionBarRightListener(R.string.issue, intent);
			break;
		case R.id.main_tv_world:
			mTabHost.setCurrentTabByTag("main_btn_world");
			menuBtnStyle(main_tv_nearby, false, R.drawable.ic_bottom_menu_nearby);
			menuBtnStyle(main_tv_world, true, R.drawable.ic_bottom_menu_world_selector);
			menuBtnStyle(main_tv_contact, false, R.drawable.ic_bottom_menu_message);
			menuBtnStyle(main_tv_blog, false, R.drawable.ic_bottom_menu_blog);

			mActionBar.setTitle(R.string.top_title_world);
			mActionBar.hideAll();
			break;
		}
	}

	/**
	 * isStyle picks the selected or normal text color, and the drawable rId is placed above the
	 * text at its intrinsic size.
	 */
	private void menuBtnStyle(TextView view, boolean isStyle, int rId) {
		if (isStyle) {
			view.setTextColor(getResources().getColor(R.color.bottom_menu_font_selector));
		} else {
			view.setTextColor(getResources().getColor(R.color.bottom_menu_font));
		}
		Drawable d = getResources().getDrawable(rId);
		view.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatchKeyEvent = true;
		// 返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			dispatchKeyEvent = true;
		} else {
			dispatchKeyEvent = super.dispatchKeyEvent(event);
		}
		return dispatchKeyEvent;
	}

	/** 接受到改变ActionBar信息广播 */
	private class ChangeActionBarReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The change extra is compared with fragment class names. A match records the page
			// index and updates the right button at once, whatever tab is showing. A value
			// matching none leaves everything unchanged.
			String change = intent.getStringExtra("change");
			if (MessageFragment.class.getName().equals(change)) {
				contactIndex = 0;
				// 聊天
				mActionBar.hideAll();
			} else if (FriendFragment.class.getName().equals(change)) {
				contactIndex = 1;
				// 朋友
				actionBarRightListener(R.string.add, new Intent(MainActivity.this, AddFriendActivity.class));
			} else if (GroupFragment.class.getName().equals(change)) {
				contactIndex = 2;
				// 群组
				actionBarRightListener(R.string.create, new Intent(MainActivity.this, CreateGroupActivity.class));
			} else if (NearbyFriendFragment.class.getName().equals(change)) {
				nearbyIndex = 0;
				// 附近的人
				actionBarRightListener(R.string.more, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Constants.RECEIVER_TYPE_NEARBY_FRIEND_DIALOG);
						sendBroadcast(intent);
					}
				});
			} else if (NearbyGroupFragment.class.getName().equals(change)) {
				nearbyIndex = 1;
				// 附近的活动
				actionBarRightListener(R.string.add, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, AddNearbyGroupActivity.class);
						startActivity(intent);
					}
				});
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from logic; the null check covers the case where it was never
		// created.
		if (mChangeActionBarReceiver != null) {
			unregisterReceiver(mChangeActionBarReceiver);
		}
		MyApplication.mApp.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Sets the right button text and a listener that starts the given intent; the same captured
	 * intent is used on every click.
	 */
	private void actionBarRightListener(int rId, final Intent intent) {
		mActionBar.setRightText(rId);
		mActionBar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

	/**
	 * Overload for actions other than starting an activity, such as sending a broadcast.
	 */
	private void actionBarRightListener(int rId, final View.OnClickListener listener) {
		mActionBar.setRightText(rId);
		mActionBar.setRightBtnListener(listener);
	}

}
