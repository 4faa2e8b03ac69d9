/*
 * Base for map screens: it finds the device's location, turns it into an address and reports
 * snapshots with position and address to a MapListener. onAttach keeps the context and onCreate
 * builds a location manager from it, and only after that can startLocation run. A fix is stored in
 * mLocationInfo and handed to the subclass through locationSuccess; decodeLocation then fills in
 * the address, tells the optional LocationCallback and asks the subclass to draw a marker.
 * Timeouts go through a Handler that shows a toast, and a dialog offers the GPS settings when GPS
 * is off.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.map.LocationUtils;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.map.location.MLocationListener;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.CustomDialog;

/**
 * Transform:地图Fragment基类
 * FileName：BaseMapFragment.java
 * Description：存放地图页面通用的操作和数据。
 */
public abstract class BaseMapFragment extends Fragment {

    protected Context mContext;

    private AbsLocationManager mLocationManager;

    protected MapListener mMapListener;

    /**
     * Set by the constructor or replaced by each fix; returnData and decodeLocation dereference
     * it, so one of these must come first.
     */
    protected LocationInfo mLocationInfo;

    protected LocationCallback mLocationCallback;

    protected boolean isOperate = true;

    protected boolean isFristLocation = true;

    /**
     * Built on the first attempt made with GPS off, then shown again on later ones.
     */
    protected CustomDialog mCustomDialog;

    public void setLocationCallback(LocationCallback locationCallback) {
        mLocationCallback = locationCallback;
    }

    /**
     * 地图结果回调
     */
    public interface MapListener {
        public void callback(String... params);

        public void callback(LocationInfo info);
    }

    public interface LocationCallback {
        public void locationSuccess(LocationInfo info);
    }

    public BaseMapFragment(MapListener mapListener) {
        this.mMapListener = mapListener;
    }

    public BaseMapFragment(LocationInfo mlocationInfo, MapListener mapListener) {
        this(mapListener);
        mLocationInfo = mlocationInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so mContext is set; the location mode read through CommonUtils is
        // passed to the factory.
        mLocationManager = LocationManagerFactory.create(mContext, CommonUtils.locationMode(mContext));
    }

    public void setOperate(boolean isOperate) {
        this.isOperate = isOperate;
    }

    public abstract void snapshot();

    /**
     * 回调截图、经纬度和地址
     */
    protected void returnData(String path) {
        if (mMapListener != null) {
            // For latitude 31.2 and longitude 121.5 the second argument is "31.2,121.5", followed
            // by the stored address.
            mMapListener.callback(path, mLocationInfo.getLatitude() + "," + mLocationInfo.getLongitude(), mLocationInfo.getAddress());
        }
    }

    /**
     * locationSuccess：定位成功
     */
    abstract void locationSuccess();

    public void startLocation() {
        if (LocationUtils.isGpsOpen(mContext)) {
            // Each call sets a new listener; both outcomes stop the manager before acting on the
            // result.
            mLocationManager.setLocationListener(new MLocationListener() {
                @Override
                public void onLocationTimeout() {
                    mLocationManager.stop();
                    // Posted to mHandler so that the toast is shown on the thread that created the
                    // fragment.
                    mHandler.sendEmptyMessage(Constants.HANDLER_LOCATION_TIME_OUT);
                }

                @Override
                public void onLocation(LocationInfo info) {
                    mLocationManager.stop();
                    mLocationInfo = info;
                    locationSuccess();
                }
            });
            mLocationManager.start();
        } else {
            if (mCustomDialog == null) {
                mCustomDialog = new CustomDialog(mContext, R.string.reminder, R.string.dialog_content_gps_not_open, new CustomDialog.OnDialogSelectId() {
                    @Override
                    public void onClick(int whichButton, Dialog dialog) {
                        // Button 0 dismisses the dialog; button 1 opens the GPS settings and
                        // leaves the dialog up.
                        switch (whichButton) {
                            case 0:
                                mCustomDialog.dismiss();
                                break;
                            case 1:
                                LocationUtils.openGpsSetting(BaseMapFragment.this.mContext);
                                break;
                        }
                    }
                });
                mCustomDialog.setConfirmText(R.string.gps_open);
            }
            mCustomDialog.show();
        }
    }

    protected void decodeLocation() {
        // The address is written into mLocationInfo before mLocationCallback runs, so the callback
        // sees it; showMarker comes last.
        mLocationManager.getAddressInfo(mLocationInfo, new AbsLocationManager.AddressInfoCallback() {
            @Override
            public void callback(String address) {
                mLocationInfo.setAddress(address);
                if (mLocationCallback != null) {
                    mLocationCallback.locationSuccess(mLocationInfo);
                }
                showMarker(address);
            }
        });
    }

    abstract void showMarker(String address);

    public void getLocationInfo() {
        if (mMapListener != null) {
            mMapListener.callback(mLocationInfo);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 定位超时
                case Constants.HANDLER_LOCATION_TIME_OUT:
                    ToastUtil.getToast(mContext, R.string.toast_loaction_time_out).show();
                    break;
            }
        }

        ;
    };

}
