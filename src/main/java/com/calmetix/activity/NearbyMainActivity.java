/*
 * Hosts two swipeable pages, nearby friends and nearby groups, under a two-tab strip with an
 * indicator bar that slides beneath the tabs. A tab click selects its page. Selecting a page
 * records currentIndex and broadcasts the shown fragment's class name so that an action bar can
 * switch to match. The indicator is sized to half the screen width, and its left margin follows
 * the drag offset. Each fragment gets a callback that slides the tab strip out of view or back in.
 */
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
import com.calmetix.activity.fragment.MessageFragment;
import com.calmetix.activity.fragment.NearbyFriendFragment;
import com.calmetix.activity.fragment.NearbyGroupFragment;
import com.calmetix.adapter.NearbyFragmentAdapter;
import com.calmetix.common.Constants;
import com.calmetix.utils.LogController;

import java.util.ArrayList;
import java.util.List;

public class NearbyMainActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView mTopMenuBtnOne,mTopMenuBtnTwo;
	private LinearLayout mTopMenu;
	private View mTopMenuBar;

	    
	/**
	 * Screen width in pixels. It stays 0 until initTabLineWidth runs.
	 */
	private int screenWidth;
	/**
	 * Updated only when a page is selected, so during a drag it still holds the page where the
	 * drag began.
	 */
	private int currentIndex;
	
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	
	private NearbyFragmentAdapter mNearbyFragmentAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_nearby);
		
		initView();
		setEvent();
		// Runs after initView because it needs mTopMenuBar.
		initTabLineWidth();
	}
	
	private void initView(){
		mViewPager = (ViewPager)findViewById(R.id.nearby_viewpage);
		mTopMenu = (LinearLayout)findViewById(R.id.nearby_main_top_tab);
		mTopMenuBtnOne = (TextView)findViewById(R.id.nearby_main_top_tab_one);
		mTopMenuBtnTwo = (TextView)findViewById(R.id.nearby_main_top_tab_two);
		mTopMenuBar = findViewById(R.id.nearby_main_top_tab_bar);
		
		// Each fragment gets its own callback instance, but both act on the same mTopMenu.
		fragmentList.add(NearbyFriendFragment.newInstance(new ScorllCallback()));
		fragmentList.add(NearbyGroupFragment.newInstance(new ScorllCallback()));
		
		mNearbyFragmentAdapter = new NearbyFragmentAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(mNearbyFragmentAdapter);
		mViewPager.setCurrentItem(0);
	}

	private void changeActionBar(int position){
    	Intent intent = new Intent();
		intent.setAction(Constants.RECEIVER_TYPE_CHANGE_ACTIONBAR);
		// Any position other than 0 or 1 broadcasts an empty string.
		String flag = "";
		switch (position) {
		case 0:
			flag = NearbyFriendFragment.class.getName();
			break;
		case 1:
			flag = NearbyGroupFragment.class.getName();
			break;
        default:
			break;
		}
		intent.putExtra("change", flag);
		sendBroadcast(intent);
	}
	
	private void setEvent(){
		mTopMenuBtnOne.setOnClickListener(this);
		mTopMenuBtnTwo.setOnClickListener(this);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				LogController.d(TAG, "onPageSelected position:" + position);
				changeActionBar(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LogController.d(TAG, "onPageScrolled position:" + position);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopMenuBar.getLayoutParams();
				// Example with screenWidth 1080: dragging forward from page 0 at offset 0.5 gives
				// 0.5 * 540 + 0 = 270. Returning from page 1 (currentIndex 1, position 0) at
				// offset 0.75 gives -0.25 * 540 + 540 = 405. Any other combination leaves the
				// margin unchanged.
				if (currentIndex == 0 && position == 0) {
					lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
				}else if (currentIndex == 1 && position == 0) {
					lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
				}
				mTopMenuBar.setLayoutParams(lp);
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				LogController.d(TAG, "onPageScrollStateChanged position:" + position);
			}
		});
	}
	
	private void initTabLineWidth(){
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopMenuBar.getLayoutParams();
		// Two tabs, so the bar spans one tab's width, half the screen.
		lp.width = screenWidth / 2;
		mTopMenuBar.setLayoutParams(lp);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_main_top_tab_one:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.nearby_main_top_tab_two:
			mViewPager.setCurrentItem(1);
			break;
		}
		// After a page is chosen, the click is also passed on to the base class handler.
		super.onClick(v);
	}

	
	//实现CallBack接口
	class ScorllCallback implements MessageFragment.CallBack{

		@Override
		public void onCallback(boolean hiden) {
			if(hiden){
				 // The strip slides up by its own height over 200 ms. fillAfter keeps the end
				 // position, and the strip is then set to GONE.
				 TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -mTopMenu.getHeight());
				 animation.setDuration(200);
				 animation.setFillAfter(true);
				 mTopMenu.startAnimation(animation);
				 mTopMenu.setVisibility(View.GONE);
			}else{
				// The strip is made visible first so that the slide down from minus its height can
				// be seen.
				mTopMenu.setVisibility(View.VISIBLE);
				 TranslateAnimation animation = new TranslateAnimation(0, 0, -mTopMenu.getHeight(), 0);
				 animation.setDuration(200);
				 animation.setFillAfter(true);
				 mTopMenu.startAnimation(animation);
			}
		}
		
	}
}
