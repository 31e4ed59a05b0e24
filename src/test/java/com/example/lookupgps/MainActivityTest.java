/*
 * Drives MainActivity under Robolectric. Fixes go in through the shadow LocationManager and
 * readings through the shadow SensorManager, and each check reads what the activity left on its
 * GoogleMap (camera, my-location, polylines by color), in the static Global map data, or in
 * toasts, dialogs and logs. setUp resets Global and routes every AsyncTask to a paused executor,
 * so a map download queued by a fix runs only when a test calls download(). phone() installs the
 * Play services package before the activity is built, and send() idles the main looper so the
 * location callback has run before any assertion. Tests that start the local OSM API server point
 * the app at it through a system property, which stopServer clears afterwards.
 */
package com.example.lookupgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import osm.OsmApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Application app;
	LocationManager locationManager;
	SensorManager sensorManager;
	/**
	 * Both sensors are registered with the shadow SensorManager in setUp, so the activity finds a
	 * gravity and a magnetic sensor to listen to.
	 */
	Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
	Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	// The download started on the first fix waits here until runAll.
	PausedExecutorService background = new PausedExecutorService();
	/**
	 * Set only by serveSampleMap; stopServer stops it after each test that started one.
	 */
	OsmApiServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		locationManager = app.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		sensorManager = app.getSystemService(SensorManager.class);
		shadowOf(sensorManager).addSensor(gravity);
		shadowOf(sensorManager).addSensor(magnetic);
		// AsyncTask work, such as RequestMap's download, now waits on the paused executor instead
		// of running at once.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Global's members are static, so without this reset the segments and the map flag of one
		// test would carry into the next.
		Global.setSegments(new ArrayList<Segment>());
		Global.osmMapReady = false;
	}

	ActivityController<MainActivity> phone() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// With com.google.android.gms installed, Play services count as available; building
		// without this gives the error dialog checked in missingPlayServicesShowsErrorDialog.
		shadowOf(app.getPackageManager()).installPackage(gms);
		return Robolectric.buildActivity(MainActivity.class);
	}

	MainActivity start() {
		// setup() takes the activity through create, start and resume, so its location and sensor
		// listeners are registered before the test goes on.
		return phone().setup().get();
	}

	void send(Location location) {
		shadowOf(locationManager).simulateLocation(location);
		// The location callback reaches the activity through the main looper; idling it runs that
		// callback and anything it posts before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Location fix(double latitude, double longitude, float bearing) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setBearing(bearing);
		Bundle extras = new Bundle();
		// Seven satellites go in the extras; predictedPathFollowsEachFix also sends a fix whose
		// extras are null.
		extras.putInt("satellites", 7);
		location.setExtras(extras);
		return location;
	}

	static List<Polyline> lines(MainActivity activity, int color) {
		List<Polyline> lines = new ArrayList<Polyline>();
		// polylines holds only lines not yet removed, so a replaced blue line no longer counts.
		for (Polyline line : activity.mGoogleMap.polylines) {
			if (line.getColor() == color) {
				lines.add(line);
			}
		}
		return lines;
	}

	// Start.
	@Test
	public void startShowsMapAtLastFix() {
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.5, -0.12, 0));
		MainActivity activity = start();
		assertNotNull(activity.findViewById(R.id.map));
		assertTrue(activity.mGoogleMap.myLocationEnabled);
		assertEquals(new LatLng(51.5, -0.12), activity.mGoogleMap.cameraTarget);
		assertEquals(12f, activity.mGoogleMap.zoom, 0);
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void startChecksGpsNetworkAndPlayServices() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, create alone is enough: the activity is already finishing and says why in
		// a toast.
		assertTrue(phone().create().get().isFinishing());
		assertEquals("GPS is not enabled.\nActivate GPS", ShadowToast.getTextOfLatestToast());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// No active network only warns; the map is still set up.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertNotNull(start().mGoogleMap);
		assertEquals("No internet connection found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingPlayServicesShowsErrorDialog() {
		// Built without phone(), so the Play services package is missing.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(activity.mGoogleMap);
	}

	// Compass heading from an upright phone.
	@Test
	public void headingFollowsSensors() {
		ActivityController<MainActivity> controller = phone().setup();
		MainActivity activity = controller.get();
		assertTrue(shadowOf(sensorManager).hasListener(activity, gravity));
		assertTrue(shadowOf(sensorManager).hasListener(activity, magnetic));
		// Facing east: the back camera (-Z) points east, so the field's north part lies along -X.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0, 9.81f, 0}).build());
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {-20, -40, 0}).build());
		assertEquals(90, activity.heading, 0.5);
		// No gravity gives no orientation; the heading stays.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0, 0, 0}).build());
		assertEquals(90, activity.heading, 0.5);
		// Paused, the sensors are let go; resumed, they are back.
		controller.pause();
		// hasListener without a sensor checks for any registration by the activity at all.
		assertFalse(shadowOf(sensorManager).hasListener(activity));
		controller.resume();
		assertTrue(shadowOf(sensorManager).hasListener(activity, gravity));
	}

	// The predicted path.
	@Test
	public void predictedPathFollowsEachFix() {
		ActivityController<MainActivity> controller = phone().setup();
		MainActivity activity = controller.get();
		// Heading 0: the fix's own bearing is used.
		send(fix(47, 8, 90));
		List<Polyline> blue = lines(activity, Color.BLUE);
		assertEquals(1, blue.size());
		LatLng from = blue.get(0).getPoints().get(0), to = blue.get(0).getPoints().get(1);
		assertEquals(new LatLng(47, 8), from);
		// The end point lies 5 m from the fix along bearing 90, due east, because heading is still
		// 0.
		assertEquals(5, SphericalUtil.computeDistanceBetween(from, to), 0.01);
		assertEquals(90, SphericalUtil.computeHeading(from, to), 0.01);

		// The compass heading wins over the fix's bearing; the old line goes.
		activity.heading = 180;
		send(fix(47, 8.0001, 90));
		blue = lines(activity, Color.BLUE);
		assertEquals(1, blue.size());
		assertEquals(new LatLng(47, 8.0001), blue.get(0).getPoints().get(0));
		// abs is taken because a due-south heading can come back from computeHeading as 180 or
		// -180.
		assertEquals(180, Math.abs(SphericalUtil.computeHeading(blue.get(0).getPoints().get(0), blue.get(0).getPoints().get(1))), 0.01);

		// The course from the previous fix counts from the fourth fix on.
		send(fix(47.0001, 8.0001, 90));
		send(fix(47.0002, 8.0001, 90));
		// gpsList keeps one GpsInfo per fix in order, so indexes 2 and 3 are the third and fourth
		// fixes.
		GpsInfo third = activity.gpsList.get(2), fourth = activity.gpsList.get(3);
		assertEquals(90, SphericalUtil.computeHeading(new LatLng(third.getLatitude(), third.getLongitude()), third.getEndGps()), 0.01);
		// The fourth fix lies 0.0001 degrees north of the third at the same longitude, so the
		// course from the previous fix is 0 degrees, unlike both bearing 90 and heading 180.
		assertEquals(0, SphericalUtil.computeHeading(new LatLng(fourth.getLatitude(), fourth.getLongitude()), fourth.getEndGps()), 0.01);

		// A fix without extras is followed too; once destroyed, the activity gets no more fixes.
		Location bare = fix(47.0003, 8.0001, 90);
		bare.setExtras(null);
		send(bare);
		assertEquals(new LatLng(47.0003, 8.0001), lines(activity, Color.BLUE).get(0).getPoints().get(0));
		controller.destroy();
		send(fix(47.0004, 8.0001, 90));
		// Five fixes came before destroy, four plus the bare one; the fix sent afterward adds
		// nothing.
		assertEquals(5, activity.gpsList.size());
	}

	// Roads and the "look up" toast.
	@Test
	public void roadsDrawnOnceAndToastRepeatsAfterFiveFixes() throws Exception {
		// Three nodes along latitude 47.001 in one way give two segments, node 1 to 2 and node 2
		// to 3. download() is never called in this test, so these are the only roads.
		new OsmXmlParser().parse("<osm><node id='1' lat='47.001' lon='7.999'/><node id='2' lat='47.001' lon='8.0'/>"
				+ "<node id='3' lat='47.001' lon='8.001'/><way id='9'><nd ref='1'/><nd ref='2'/><nd ref='3'/></way></osm>");
		MainActivity activity = start();
		// 4.4 m south of the road, facing it: the point 5 m ahead is on it.
		send(fix(47.00096, 8.0, 0));
		// Both segments are drawn red on the first fix.
		assertEquals(2, lines(activity, Color.RED).size());
		assertEquals(1, ShadowToast.shownToastCount());
		// These five hits all fall within the gap and show no new toast; the next one, the seventh
		// fix in all, shows the second.
		for (int i = 0; i < 5; i++) {
			send(fix(47.00096, 8.0, 0));
		}
		assertEquals(1, ShadowToast.shownToastCount());
		send(fix(47.00096, 8.0, 0));
		assertEquals(2, ShadowToast.shownToastCount());
		// Repeated fixes do not draw the roads again: there are still two red lines.
		assertEquals(2, lines(activity, Color.RED).size());
		// Walking away: no hit, no toast.
		for (int i = 0; i < 6; i++) {
			// Facing 180 from latitude 47.0 points south, away from the road at 47.001, so the
			// point 5 m ahead misses it.
			send(fix(47.0, 8.0, 180));
		}
		assertEquals(2, ShadowToast.shownToastCount());
	}

	// The map download on the first fix.
	/** Serves the sample map and points the setting at the server, with the given path after it. */
	String serveSampleMap(String path) throws Exception {
		server = new OsmApiServer(new File("stubs/osm-api/sample.osm"));
		// The app reads this property for the OSM API address; path goes between the server
		// address and /api/0.6/map.
		System.setProperty("lookupgps.osm.api", server.url() + path);
		return server.url() + path;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
			// Cleared so that a later test without a server does not reach the stopped one.
			System.clearProperty("lookupgps.osm.api");
		}
	}

	void download() {
		// runAll runs each queued doInBackground; the idle then runs onPostExecute on the main
		// thread, which parses the XML into Global.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstFixDownloadsMapAroundIt() throws Exception {
		// osmUrl is the address, then /api/0.6/map?bbox=, then left,bottom,right,top.
		String prefix = serveSampleMap("") + "/api/0.6/map?bbox=";
		MainActivity activity = start();
		send(fix(47, 8, 0));
		assertTrue(activity.osmUrl.startsWith(prefix));
		String[] box = activity.osmUrl.substring(prefix.length()).split(",");
		double left = Double.parseDouble(box[0]), bottom = Double.parseDouble(box[1]);
		double right = Double.parseDouble(box[2]), top = Double.parseDouble(box[3]);
		// Both sides are about 1001.4 m at latitude 47, so the box reaches about 500 m from the
		// fix each way.
		assertEquals(1001.4, SphericalUtil.computeDistanceBetween(new LatLng(47, left), new LatLng(47, right)), 1);
		assertEquals(1001.4, SphericalUtil.computeDistanceBetween(new LatLng(bottom, 8), new LatLng(top, 8)), 1);
		// The download is still queued on the paused executor.
		assertFalse(Global.osmMapReady);

		download();
		// The sample's Hill Road lies 2 km away, outside the box.
		assertTrue(Global.osmMapReady);
		// The box brings back 8 nodes and 4 ways, and those ways make 6 segments.
		assertEquals(8, Global.getListNodes().size());
		assertEquals(4, Global.getWayNode().size());
		assertEquals(6, Global.getSegments().size());

		// Within 100 m of the north border (230 m from its middle) the next fix fetches the tile
		// around it; only its roads are drawn, once they arrive.
		send(fix(47.0041, 8.003, 0));
		send(fix(47.0042, 8.003, 0));
		download();
		send(fix(47.0043, 8.003, 0));
		// 5 segments, fewer than the first tile's 6, so Global now holds the new tile's roads in
		// place of the old ones.
		assertEquals(5, Global.getSegments().size());
		assertEquals(11, lines(activity, Color.RED).size());
	}

	@Test
	public void failedDownloadIsLoggedAndAppGoesOn() throws Exception {
		serveSampleMap("/missing");
		MainActivity activity = start();
		send(fix(47, 8, 0));
		download();
		// No context exists at /missing/api/0.6/map, so the server answers 404, getInputStream
		// throws an IOException, and RequestMap logs it and returns null, which onPostExecute
		// skips.
		assertTrue(ShadowLog.getLogsForTag("RequestMap").get(0).msg.startsWith("Download failed"));
		assertFalse(Global.osmMapReady);
		send(fix(47.0001, 8, 0));
		// Without a map, the blue line still follows each fix.
		assertEquals(new LatLng(47.0001, 8), lines(activity, Color.BLUE).get(0).getPoints().get(0));
	}
}
