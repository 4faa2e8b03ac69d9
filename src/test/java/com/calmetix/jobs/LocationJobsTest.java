package com.calmetix.jobs;

import static com.calmetix.jobs.CallJobsTest.clickRight;
import static com.calmetix.jobs.CallJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.BatchContactsActivity;
import com.calmetix.activity.LocationShareActivity;
import com.calmetix.map.location.GoogleLocationProxy;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** LOC-1, LOC-2 (= CHAT-11's screen), LOC-5, LOC-6: a location viewed and picked on the map, GPS off, upload. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	private ShadowLocationManager gps;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// A fresh process: the location client is a process-wide singleton holding the first screen that asked.
		Field single = GoogleLocationProxy.class.getDeclaredField("mGoogleLocationProxy");
		single.setAccessible(true);
		single.set(null, null);
		MyApplication.mLocationInfo = null;
		Context app = RuntimeEnvironment.getApplication();
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	/** The device's GPS: on with a fix at lat/lng (returned), or off. */
	private Location device(boolean on, double lat, double lng) {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		Location fix = null;
		if (on) {
			fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setTime(System.currentTimeMillis());
			gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}
		return fix;
	}

	private static GoogleMap map(Activity screen) {
		final GoogleMap[] map = new GoogleMap[1];
		for (Fragment f : ((LocationShareActivity) screen).getSupportFragmentManager().getFragments()) {
			if (f instanceof SupportMapFragment) {
				((SupportMapFragment) f).getMapAsync(m -> map[0] = m);
			}
		}
		idle();
		assertNotNull("no map shown", map[0]);
		return map[0];
	}

	private static ViewGroup mapView(Activity screen) {
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.frag_location_share_container)).getChildAt(0);
	}

	/** The text of the one marker on the map (its title, once its info window shows). */
	private static String marker(Activity screen) {
		ViewGroup view = mapView(screen);
		assertEquals(1, view.getChildCount());
		return ((TextView) view.getChildAt(0)).getText().toString();
	}

	private static LatLng markerAt(Activity screen) {
		return ((Marker) mapView(screen).getChildAt(0).getTag()).getPosition();
	}

	private static void assertAt(double lat, double lng, LatLng point) {
		assertEquals(lat, point.latitude, 1e-6);
		assertEquals(lng, point.longitude, 1e-6);
	}

	/** Waits for the address lookup (a background task) and the marker it places. */
	private static void awaitMarker(Activity screen) throws InterruptedException {
		for (int i = 0; i < 50 && mapView(screen).getChildCount() == 0; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	@Test
	public void aLocationIsShownOnTheMapWithoutSending() throws Exception {
		Intent view = new Intent(RuntimeEnvironment.getApplication(), LocationShareActivity.class)
				.putExtra("latlng", "31.2304,121.4737");
		ActivityController<LocationShareActivity> shown = Robolectric.buildActivity(LocationShareActivity.class, view).setup();
		Activity screen = shown.get();
		idle();
		assertAt(31.2304, 121.4737, map(screen).getCameraPosition().target);
		awaitMarker(screen);
		// Robolectric's Geocoder finds no address, so the marker shows its title alone
		assertEquals(screen.getString(R.string.location_info), marker(screen));
		View bar = screen.findViewById(R.id.location_share_actionbar);
		assertEquals(View.GONE, bar.findViewById(R.id.actionbar_right_text).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.actionbar_right_btn).getVisibility());
		// turned, the screen is made again on the same point
		Activity turned = shown.recreate().get();
		idle();
		assertAt(31.2304, 121.4737, map(turned).getCameraPosition().target);
	}

	@Test
	public void aLocationIsPickedOnTheMapAndSentBack() throws Exception {
		device(true, 48.8584, 2.2945);
		ActivityController<LocationShareActivity> pick = Robolectric.buildActivity(LocationShareActivity.class).setup();
		Activity screen = pick.get();
		idle();
		awaitMarker(screen);
		// the map opens on the device's position, with the marker there
		GoogleMap map = map(screen);
		assertAt(48.8584, 2.2945, map.getCameraPosition().target);
		assertEquals(screen.getString(R.string.location_info), marker(screen));
		assertAt(48.8584, 2.2945, markerAt(screen));

		// a tap moves the point; "send" returns a snapshot of the map and the point
		View surface = mapView(screen);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, surface.getWidth() / 2f + 80,
					surface.getHeight() / 2f, 0));
		}
		for (int i = 0; i < 50 && markerAt(screen).longitude == 2.2945; i++) {
			Thread.sleep(100);
			idle();
		}
		LatLng picked = markerAt(screen);
		assertTrue("the point did not move east", picked.longitude > 2.2945);
		assertEquals(48.8584, picked.latitude, 1e-3);
		clickRight(screen, R.id.location_share_actionbar);
		idle();
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(picked.latitude + "," + picked.longitude, result.getStringExtra("latlng"));
		assertTrue(new File(result.getStringExtra("img_path")).length() > 0);
	}

	@Test
	public void gpsOffIsPromptedAndLocatingResumesWhenItIsOn() throws Exception {
		device(false, 0, 0);
		ActivityController<LocationShareActivity> pick = Robolectric.buildActivity(LocationShareActivity.class).setup();
		Activity screen = pick.get();
		idle();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(screen.getString(R.string.dialog_content_gps_not_open),
				((TextView) prompt.findViewById(R.id.dialog_custom_tv_message)).getText().toString());
		prompt.findViewById(R.id.dialog_custom_btn_confirm).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// "send" with no point yet does nothing
		clickRight(screen, R.id.location_share_actionbar);
		idle();
		assertFalse(screen.isFinishing());

		// back from the settings with GPS on: the prompt closes and the device is located
		device(true, 35.6586, 139.7454);
		pick.pause().stop().restart().start().resume();
		idle();
		assertFalse(prompt.isShowing());
		awaitMarker(screen);
		assertAt(35.6586, 139.7454, map(screen).getCameraPosition().target);
		assertEquals(35.6586, MyApplication.mLocationInfo.getLatitude(), 1e-6);
	}

	@Test
	public void theLastPositionIsUploadedWhenContactsAreImported() throws Exception {
		String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		MyApplication.mUser.setUserid(ann);
		// no position known and no fix on the device: nothing is sent
		Robolectric.buildActivity(BatchContactsActivity.class).setup();
		idle();
		Thread.sleep(300);
		assertEquals("", located(ann));

		// the map screen gets the device's next fix; that known position is sent at once, GPS off or not
		Robolectric.buildActivity(LocationShareActivity.class).setup();
		gps.simulateLocation(device(true, 52.52, 13.405));
		idle();
		device(false, 0, 0);
		Robolectric.buildActivity(BatchContactsActivity.class).setup();
		idle();
		for (int i = 0; i < 50 && located(ann).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("52.52,13.405", located(ann));
	}

	/** The position the server holds for the user ("lat,lng"), or "". */
	private static String located(String userid) throws Exception {
		JSONObject data = new JSONObject(NetConnection.getInstance().request("/user/dual_info.php", HttpMethod.GET,
				"userid", userid)).getJSONObject("data");
		String lng = data.getString("longitude");
		return lng.isEmpty() ? "" : Double.valueOf(data.getString("latitude")) + "," + Double.valueOf(lng);
	}
}
