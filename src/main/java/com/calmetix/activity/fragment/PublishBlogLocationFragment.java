/*
 * Embeds a map fragment in this fragment's layout and passes the location it reports on to a
 * listener supplied by the caller. onCreateView creates the map fragment with a MyMapListener and
 * adds it to the container. A tap on tv_add asks the map fragment for its location info, which
 * comes back through MyMapListener.callback. The callback keeps it in mLocationInfo and forwards
 * it to mLocationListener when one was given.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.map.location.LocationInfo;

/**
 * 发布随笔地址fragment
 *
 * 先根据模式加载相应的地图
 * 再在用户点击加地址时获取地址信息
 * 并将信息反馈到发布随笔页面
 *
 */

public class PublishBlogLocationFragment extends Fragment implements View.OnClickListener {
    protected static final String TAG = "PublishBlogLocationFragment";

    private Context mContext;

    private View mView;

    private BaseMapFragment mMapFragment;

    private TextView tv_add; // 加地址按钮

    /**
     * Last location delivered by the map fragment; null until its first callback.
     */
    private LocationInfo mLocationInfo;

    private LocationListener mLocationListener;

    public PublishBlogLocationFragment() {
    }

    /**
     * The only way to set mLocationListener; with the no-argument constructor, locations are
     * stored but not forwarded.
     */
    public PublishBlogLocationFragment(LocationListener locationListener) {
        mLocationListener = locationListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the location-mode lookup in onCreateView, which runs after onAttach.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_publish_blog_location, container, false);
        MyMapListener mMyMapListener = new MyMapListener();

        if (CommonUtils.locationMode(mContext) == "google") {
            mMapFragment = new GoogleLocationShareFragment(mMyMapListener);
        } else {
            mMapFragment = new GoogleLocationShareFragment(mMyMapListener);
        }

        // Adds the map fragment into the publish_blog_location_ll_container view.
        getFragmentManager().beginTransaction().add(R.id.publish_blog_location_ll_container, mMapFragment).commit();

        initView();
        return mView;
    }

    private void initView() {
        tv_add = (TextView) mView.findViewById(R.id.publish_blog_location_tv_add);

        tv_add.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The result is handled in MyMapListener.callback(LocationInfo), not here.
        mMapFragment.getLocationInfo();
    }

    /**
     * 地图回调类
     *
     * 根据不同的回调事件进行不同处理
     */
    private class MyMapListener implements BaseMapFragment.MapListener {

        /**
         * String-address results are ignored.
         */
        @Override
        public void callback(String... address) {
        }

        @Override
        public void callback(LocationInfo locationInfo) {
            mLocationInfo = locationInfo;
            if (mLocationListener != null) {
                mLocationListener.callback(mLocationInfo);
            }
        }
    }

    public interface LocationListener {
        /**
         * 加地址后需要用到回调
         */
        void callback(LocationInfo locationInfo);
    }

}
