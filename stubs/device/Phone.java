// Stand-in for the phone that the app runs on: it boots MainActivity on Robolectric with Play
// services installed and GPS on, serves the map through the OSM API replacement, and walks a CSV
// track, one GPS fix per line, with optional gravity and magnetic field readings sent first.
// Run: mvn -q test -Dtest=Phone [-Dtrack=file.csv] [-Dmap=file.osm]
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.example.lookupgps.MainActivity;
import com.example.lookupgps.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import osm.OsmApiServer;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	@Test
	public void walk() throws Exception {
		OsmApiServer server = new OsmApiServer(new File(System.getProperty("map", "stubs/osm-api/sample.osm")));
		System.setProperty("lookupgps.osm.api", server.url());
		ShadowLog.stream = System.out;
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);

		Application app = RuntimeEnvironment.getApplication();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SensorManager sensorManager = app.getSystemService(SensorManager.class);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensorManager).addSensor(gravity);
		shadowOf(sensorManager).addSensor(magnetic);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		int fixes = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("track", "stubs/device/sample-track.csv")))) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(",");
			if (f.length >= 12) {
				shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, floats(f, 6)).build());
				shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, floats(f, 9)).build());
			}
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(f[0]));
			fix.setLongitude(Double.parseDouble(f[1]));
			fix.setBearing(Float.parseFloat(f[2]));
			fix.setSpeed(Float.parseFloat(f[3]));
			fix.setAccuracy(Float.parseFloat(f[4]));
			// The fix time is the host clock when the line is read, not a time taken from GPS as
			// on a phone.
			fix.setTime(System.currentTimeMillis());
			Bundle extras = new Bundle();
			extras.putInt("satellites", Integer.parseInt(f[5].trim()));
			fix.setExtras(extras);
			int toasts = ShadowToast.shownToastCount();
			shadowOf(locationManager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			// Each fix here runs all queued background work and its result before the next line is
			// read, so a map download always lands before the next fix; on a phone it runs
			// alongside later fixes.
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();

			String blue = "none";
			int red = 0;
			for (Polyline polyline : map.polylines) {
				if (polyline.getColor() == Color.BLUE) {
					blue = polyline.getPoints().get(0) + " -> " + polyline.getPoints().get(1);
				} else if (polyline.getColor() == Color.RED) {
					red++;
				}
			}
			System.out.println("fix " + (++fixes) + ": blue line " + blue + "; red roads: " + red
					+ "; look up toast: " + (ShadowToast.shownToastCount() > toasts ? "SHOWN" : "no"));
		}
		server.stop();
	}

	private static float[] floats(String[] f, int from) {
		return new float[] {Float.parseFloat(f[from]), Float.parseFloat(f[from + 1]), Float.parseFloat(f[from + 2])};
	}
}
