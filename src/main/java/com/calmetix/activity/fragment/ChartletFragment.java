/*
 * Builds an emoji panel as a ViewPager of grid pages, one group of pages per set: small faces and,
 * in mode 0, two sticker sets. Each set's string array is cut into pages of a fixed size and
 * column count, and the page count of each set is kept so that page positions can be mapped to the
 * three tabs at the bottom. Tapping a tab jumps to the first page of its set, and paging
 * highlights the tab whose range holds the current page. Picks made on a page reach
 * mFaceSelectedListener, which the pages read from this fragment.
 */
package com.calmetix.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmetix.R;
import com.calmetix.adapter.ChartleViewPagerAdapter;
import com.calmetix.adapter.FaceSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Transform:表情
 * FileName：ChartletFragment.java
 */
public class ChartletFragment extends Fragment implements View.OnClickListener {

    /**
     * 当前界面的VIEW
     */
    private View mView;

    /**
     * 表情ViewPage
     */
    private ViewPager mViewPager;

    /**
     * 底部三个RelativeLayout分别代表小表情、萌图、小兔子
     */
    private RelativeLayout chartle_rl_face;
    private RelativeLayout chartle_rl_maps_face;
    private RelativeLayout chartle_rl_maps_hare;

    private ChartleViewPagerAdapter mFaceAdapter;

    private List<Fragment> mFragmentFaceList = new ArrayList<Fragment>();

    /**
     * Number of small face pages, which is also the position of the first page of the next set.
     */
    private int facePageCount = 0;

    /**
     * Both sticker counts stay 0 in mode 1, where no sticker pages are made.
     */
    private int chartleOnePageCount = 0;

    private int chartleTwoPageCount = 0;

    /**
     * Called by the FaceFragment pages of this panel, so each screen's panel reaches that screen.
     */
    public FaceSelectedListener mFaceSelectedListener;

    /**
     * 0显示全部表情，1只显示小表情
     */
    private int mShowMode = 0;

    public ChartletFragment() {
    }

    public ChartletFragment(FaceSelectedListener faceSelectedListener, int showMode) {
        this.mFaceSelectedListener = faceSelectedListener;
        this.mShowMode = showMode;
    }

    public ChartletFragment(FaceSelectedListener faceSelectedListener) {
        this(faceSelectedListener, 0);
    }

    public void setFaceSelectedListener(FaceSelectedListener faceSelectedListener) {
        this.mFaceSelectedListener = faceSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chartle, null);

        initView();
        setEvent();
        initData();

        return mView;
    }

    /**
     * initView:初始化界面
     */
    private void initView() {
        mViewPager = (ViewPager) mView.findViewById(R.id.chartle_viewpage);

        chartle_rl_face = (RelativeLayout) mView.findViewById(R.id.chartle_rl_face);
        chartle_rl_maps_face = (RelativeLayout) mView.findViewById(R.id.chartle_rl_maps_face);
        chartle_rl_maps_hare = (RelativeLayout) mView.findViewById(R.id.chartle_rl_maps_hare);

        // Mode 1 hides the sticker tabs, and no sticker pages are made for them either.
        if (mShowMode == 1) {
            chartle_rl_maps_face.setVisibility(View.GONE);
            chartle_rl_maps_hare.setVisibility(View.GONE);
        }

    }

    /**
     * setEvent:设置事件
     */
    private void setEvent() {

        chartle_rl_face.setOnClickListener(this);

        chartle_rl_maps_face.setOnClickListener(this);

        chartle_rl_maps_hare.setOnClickListener(this);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example with 3, 2 and 2 pages: positions 0–2 light the face tab, 3–4 the second
                // tab and 5–6 the third; in mode 1 the later ranges are empty.
                if (position >= 0 && position <= (facePageCount - 1)) {
                    chartle_rl_face.setBackgroundResource(R.drawable.shape_chartle_btn_bg);
                    chartle_rl_maps_face.setBackgroundResource(R.color.transparent);
                    chartle_rl_maps_hare.setBackgroundResource(R.color.transparent);

                } else if (position >= facePageCount && position <= facePageCount + chartleOnePageCount - 1) {
                    chartle_rl_face.setBackgroundResource(R.color.transparent);
                    chartle_rl_maps_face.setBackgroundResource(R.drawable.shape_chartle_btn_bg);
                    chartle_rl_maps_hare.setBackgroundResource(R.color.transparent);

                } else if (position >= facePageCount + chartleOnePageCount && position <= facePageCount + chartleOnePageCount + chartleTwoPageCount - 1) {
                    chartle_rl_face.setBackgroundResource(R.color.transparent);
                    chartle_rl_maps_face.setBackgroundResource(R.color.transparent);
                    chartle_rl_maps_hare.setBackgroundResource(R.drawable.shape_chartle_btn_bg);
                }
            }
        });
    }

    /**
     * initData:初始化数据
     * 默认显示小表情
     */
    private void initData() {
        initFragment();
        // The pages are children of this fragment through getChildFragmentManager, which is how
        // each page finds this panel with getParentFragment.
        mFaceAdapter = new ChartleViewPagerAdapter(getChildFragmentManager(), mFragmentFaceList);
        mViewPager.setAdapter(mFaceAdapter);
        mViewPager.setCurrentItem(0);

    }

    /**
     * 初始化各种表情Fragment
     */
    private void initFragment() {
        // Cleared first so a rebuilt view does not add a second copy of each page.
        mFragmentFaceList.clear();
        // Page sizes and columns per set are 37 in 7 columns, 39 in 5 and 27 in 4; a four-column
        // page is also how a page picks the hare adapter.
        facePageCount = addFragment(getData(0), 37, 7);
        if (mShowMode == 0) {
            chartleOnePageCount = addFragment(getData(1), 39, 5);
            chartleTwoPageCount = addFragment(getData(2), 27, 4);
        }


    }

    /**
     * 将每种表情分成若干页，分别添加到List中
     *
     * @param faceData   表情数据
     * @param pageSize   每页表情数
     * @param numColumns 每页列数
     * @return Page 分页数
     */
    private int addFragment(String[] faceData, int pageSize, int numColumns) {
        int j = 0; //计算集合中fragment数量
        ArrayList<String> faceList = null;
        for (int i = 0; i < faceData.length; i++) {
            // A new page starts at every multiple of pageSize; the page is created with an empty
            // list and filled afterwards, which works because FaceFragment keeps that same list.
            if (i % pageSize == 0) {
                j++;
                faceList = new ArrayList<String>();
                mFragmentFaceList.add(new FaceFragment(faceList, numColumns));
            }
            faceList.add(faceData[i]);
        }
        // Equals the ceiling of length over pageSize: 80 faces at 37 per page give pages of 37, 37
        // and 6, so 3; an empty array gives 0.
        return j;

    }

    /**
     * 初始化 获取表情
     *
     * @param mData 0表情 1萌图 2小兔子
     * @return
     */
    private String[] getData(int mData) {
        String[] faceData = null;
        switch (mData) {
            case 0:
                faceData = getResources().getStringArray(R.array.chartlet_face);
                break;
            case 1:
                faceData = getResources().getStringArray(R.array.chartlet_chartle1);
                break;
            case 2:
                faceData = getResources().getStringArray(R.array.chartlet_chartle2);
                break;
        }

        // Null for any code other than 0, 1 or 2.
        return faceData;
    }

    /**
     * onClick:相应事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chartle_rl_face:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.chartle_rl_maps_face:
                // These jump to the first page of each sticker set, after the small face pages.
                mViewPager.setCurrentItem(facePageCount);
                break;
            case R.id.chartle_rl_maps_hare:
                // Example: with 3 face pages and 2 in the first sticker set, this goes to page 5.
                mViewPager.setCurrentItem(facePageCount + chartleOnePageCount);
                break;
        }
    }


}
