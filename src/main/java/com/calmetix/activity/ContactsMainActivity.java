package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.activity.fragment.FriendFragment;
import com.calmetix.activity.fragment.GroupFragment;
import com.calmetix.activity.fragment.MessageFragment;
import com.calmetix.adapter.NearbyFragmentAdapter;
import com.calmetix.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts tab of MainActivity: a three-page pager (0 messages, 1 friends, 2 groups) under a top
 * tab bar whose indicator is a third of the screen wide. The shown page is announced with the
 * change_actionbar broadcast, so MainActivity sets the matching action-bar button.
 */
public class ContactsMainActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TextView mTopMenuBtnOne, mTopMenuBtnTwo, mTopMenuBtnThree;
	private LinearLayout mTopMenu;
	private View mTopMenuBar;

	private int screenWidth;

	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_main);

		initView();
		setEvent();
		// Must run after initView, which finds mTopMenuBar. Until it runs, screenWidth is 0, so
		// moveTabLine would keep the indicator at the left edge.
		initTabLineWidth();

		// Right after registration the friends page comes first, where the matched phone contacts
		// were just added.
		if (getIntent().getBooleanExtra("is_regist", false)) {
			// This comes after setEvent, so the page listener is already in place and can announce
			// this page through changeActionBar.
			mViewPager.setCurrentItem(1);
		}
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.contacts_viewpage);
		mTopMenu = (LinearLayout) findViewById(R.id.contacts_main_top_tab);
		mTopMenuBtnOne = (TextView) findViewById(R.id.contacts_main_top_tab_one);
		mTopMenuBtnTwo = (TextView) findViewById(R.id.contacts_main_top_tab_two);
		mTopMenuBtnThree = (TextView) findViewById(R.id.contacts_main_top_tab_three);
		mTopMenuBar = findViewById(R.id.contacts_main_top_tab_bar);

		// All three fragments share one callback, so a scroll in any of the lists moves the same
		// top tab bar.
		ScrollCallback callback = new ScrollCallback();
		fragmentList.add(MessageFragment.newInstance(callback));
		fragmentList.add(FriendFragment.newInstance(callback));
		fragmentList.add(GroupFragment.newInstance(callback));

		// With three pages, a limit of 2 keeps every page created. The fragments in fragmentList
		// therefore stay the live ones when jumping from page 0 to page 2.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new NearbyFragmentAdapter(getSupportFragmentManager(), fragmentList));
	}

	private void setEvent() {
		mTopMenuBtnOne.setOnClickListener(this);
		mTopMenuBtnTwo.setOnClickListener(this);
		mTopMenuBtnThree.setOnClickListener(this);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeActionBar(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				moveTabLine(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * The indicator sits under page position, shifted towards the next page by offset (0..1); the
	 * pager reports the left page of the two being scrolled, in either direction.
	 */
	private void moveTabLine(int position, float offset) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopMenuBar.getLayoutParams();
		// The sum is a float, so the shift is not cut to whole pages before the cast. Example:
		// width 1080, position 1, offset 0.5 gives 1.5 * 1080 / 3 = 540.
		lp.leftMargin = (int) ((position + offset) * screenWidth / 3);
		mTopMenuBar.setLayoutParams(lp);
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopMenuBar.getLayoutParams();
		// A third of the width per tab. Example: 1080 px wide gives 360 px, the same step that
		// moveTabLine moves it by.
		lp.width = screenWidth / 3;
		mTopMenuBar.setLayoutParams(lp);
	}

	/**
	 * Tells MainActivity which page is shown, by the fragment's class name in the extra "change".
	 */
	private void changeActionBar(int position) {
		Intent intent = new Intent();
		intent.setAction(Constants.RECEIVER_TYPE_CHANGE_ACTIONBAR);
		// The receiver gets only a class name. The order of fragmentList therefore decides which
		// name stands for which position.
		intent.putExtra("change", fragmentList.get(position).getClass().getName());
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_main_top_tab_one:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.contacts_main_top_tab_two:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.contacts_main_top_tab_three:
			mViewPager.setCurrentItem(2);
			break;
		}
		// The base activity also gets every click, including the three tab ids handled above.
		super.onClick(v);
	}

	/**
	 * The lists report scrolling: the top tab bar slides away while a list scrolls and comes back
	 * when it stops.
	 */
	class ScrollCallback implements MessageFragment.CallBack {

		@Override
		public void onCallback(boolean hiden) {
			if (hiden) {
				// The list calls this on every scroll. Both guards stop a bar that is already
				// hidden or shown from being animated again.
				if (mTopMenu.getVisibility() == View.GONE) {
					return;
				}
				// The height is read while the bar is still laid out. It slides up by exactly its
				// own height.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -mTopMenu.getHeight());
				animation.setDuration(200);
				mTopMenu.startAnimation(animation);
				mTopMenu.setVisibility(View.GONE);
			} else {
				if (mTopMenu.getVisibility() == View.VISIBLE) {
					return;
				}
				// The bar is made visible before animating, so the slide in from above is drawn.
				mTopMenu.setVisibility(View.VISIBLE);
				TranslateAnimation animation = new TranslateAnimation(0, 0, -mTopMenu.getHeight(), 0);
				animation.setDuration(200);
				mTopMenu.startAnimation(animation);
			}
		}
	}
}
