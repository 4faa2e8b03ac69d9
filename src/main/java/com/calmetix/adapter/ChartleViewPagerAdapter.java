package com.calmetix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of the emoji and sticker panel: one FaceFragment page each.
 */
public class ChartleViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public ChartleViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
		// position yet. Later calls reuse the fragment already attached.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
