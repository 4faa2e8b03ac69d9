/*
 * Lets the user view or pick a location on a Google map and returns the map image as a file.
 * onCreateView adds a SupportMapFragment and asks for the map. onMapReady either starts locating,
 * when no location was given, or centres on the given point. In both cases the point goes to the
 * base class's decodeLocation. The base class's locationSuccess hook, and map taps while isOperate
 * is set, update the inherited mLocationInfo. snapshot renders the map, and onSnapshotReady saves
 * the bitmap and passes its path to returnData.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.map.LocationUtils;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;

public class GoogleLocationShareFragment extends BaseMapFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.SnapshotReadyCallback {

    // ----------------------------------------------位置共享时的成员变量---------------------------------------

    private GoogleMap mMap;
    private AbsLocationManager mLocationManager;

    /**
     * Used when the system recreates the fragment; the host adds a new one with its listener.
     */
    public GoogleLocationShareFragment () {
        // No listener is supplied on this path.
        super(null);
    }

    public GoogleLocationShareFragment (MapListener mapListener) {
        super(mapListener);
    }

    public GoogleLocationShareFragment (LocationInfo locationInfo, MapListener mapListener) {
        super(mapListener);
        // With a preset location, the map shows that point instead of locating.
        this.mLocationInfo = locationInfo;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_share, container, false);
        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
        // getMapAsync calls onMapReady once the map can be used. Until then mMap stays null.
        getFragmentManager().beginTransaction().add(R.id.frag_location_share_container, supportMapFragment).commit();
        supportMapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onStart () {
        // If the GPS prompt is still open and GPS is now on, the prompt is closed and locating
        // starts.
        if (mCustomDialog != null && mCustomDialog.isShowing() && LocationUtils.isGpsOpen(mContext)) {
            mCustomDialog.dismiss();
            startLocation();
        }
        // Locates once, on the first start after the map is ready, when no location was preset.
        // Clearing isFristLocation keeps later starts from locating again.
        if (this.isFristLocation && mLocationInfo == null && mMap != null) {
            isFristLocation = false;
            startLocation();
        }
        super.onStart();
    }

    @Override
    public void onMapReady (GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setOnMapClickListener(this);
        if (mLocationInfo == null) {
            startLocation();
        } else {
            LatLng latLng = new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude());
            // Zoom level 16 is used both for a preset point and for a fresh fix.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            decodeLocation();
        }

    }

    @Override
    public void onMapClick (LatLng latLng) {
        // Taps move the chosen point only in operate mode.
        if (isOperate) {
            mLocationInfo = new LocationInfo(latLng.latitude, latLng.longitude);
            decodeLocation();
        }

    }

    @Override
    void locationSuccess () {
        LatLng latLng = new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        decodeLocation();
    }

    @Override
    public void snapshot () {
        if (mMap != null && mLocationInfo != null) {
            // Does nothing until onMapReady has stored the map and a fix or a tap has given a point.
            mMap.snapshot(this);
        }
    }

    @Override
    void showMarker (String address) {
        mMap.clear();
        MarkerOptions mMarkerOptions = new MarkerOptions();
        // In operate mode the marker gets the location title and the decoded address as its
        // snippet. Otherwise it is a plain marker. clear first removes any earlier marker.
        if (isOperate) {
            mMarkerOptions.position(new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude())).title(mContext.getResources().getString(R.string.location_info)).snippet(address).draggable(true);
        } else {
            mMarkerOptions.position(new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude())).draggable(true);
        }
        Marker marker = mMap.addMarker(mMarkerOptions);
        marker.showInfoWindow();
    }

    /**
     * Invoked by the map after mMap.snapshot(this).
     */
    public void onSnapshotReady (Bitmap bitmap) {
        String filepath = CommonUtils.bitmapToFile(bitmap);
        returnData(filepath);
    }

}
