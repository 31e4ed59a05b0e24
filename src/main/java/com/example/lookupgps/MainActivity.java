package com.example.lookupgps;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks GPS fixes, draws the predicted path and the downloaded road segments, and shows a custom
 * toast when a predicted point touches a segment. The heading comes from the gravity and magnetic
 * field sensors.
 */
public class MainActivity extends FragmentActivity implements SensorEventListener{
	
	
	public enum Status {
        OK, NO_PROVIDER, NO_KNOWN_LOCATION, NULL
	}
		private static final String TAG = "LOOKUP GPS";
		GoogleMap mGoogleMap;
		private LocationManager locationManager;
		
		Location myLocation = null;
		// The fix that the current tile is centred on.
		Location tileCentre;
				//Polygon current tile needs to have boundaries
		Polygon polygon;
		String osmUrl="";
		boolean linesDrawn = false;
		boolean osmFetched = false;
		boolean closeToBorder = false;
		
		List<GpsInfo> gpsList = new ArrayList<GpsInfo>();
		Polyline predictedPath,predictedPathGps; 
		//using sensors
		float[] gravity = new float[3];
		/**
		 * Both arrays start as zeros and are filled in place by onSensorChanged.
		 */
		float[] geomagnetic = new float[3];
		SensorManager mSensorManager;
		SensorEvent event;
		double heading;
		boolean toastShown = false;
		int countForToast =0;
		boolean polygonDrawn = false;
		private Sensor mMagnetometer;
		private Sensor mGravitySensor;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			// Get the location manager
			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			
			// Check if you have GPS provider
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					// Without the GPS provider the activity asks the user to turn it on and ends.
					Toast.makeText(getApplicationContext(), "GPS is not enabled.\nActivate GPS", Toast.LENGTH_LONG).show();
					finish();
					return;
					
				}
			
			// Check internet connection
			ConnectivityManager conMan = (ConnectivityManager)
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			// A missing network only logs and warns; start-up continues.
			if (netInfo != null
					&& conMan.getActiveNetworkInfo().isConnected() == true) {
				Log.d(TAG, "Internet connected");
			}else{
				Log.e(TAG, "Internet not connected");
				Toast.makeText(getApplicationContext(), "No internet connection found", Toast.LENGTH_LONG).show();
			}
			
			// Check Google Play services
			int status = GooglePlayServicesUtil
			.isGooglePlayServicesAvailable(getBaseContext());      
			// If Google Play service is not available
			if (status != ConnectionResult.SUCCESS) {
				// Google Play Services are not available 
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil
				.getErrorDialog(status, this, requestCode);
				dialog.show();
			}else{
				SupportMapFragment fragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
				
				// Get GoogleMap
				mGoogleMap = fragment.getMap();
				// Enable MyLocation Button in the Map
				mGoogleMap.setMyLocationEnabled(true);
				//Set location listener and update locations, also draw the map only once for this tile.
				 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				 
				Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				if(currentLocation != null){
					mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
					mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
					
				}
				
			}
			
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// The gravity sensor supplies the gravity vector that onSensorChanged matches by
			// TYPE_GRAVITY.
			mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			
			
			
		}

		private LocationListener locationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			@Override
			public void onLocationChanged(Location location) {
				GpsInfo thisGps;
				// The map is requested on the first fix and again whenever closeToBorder is true.
				// Clearing linesDrawn once the new map is parsed lets its segments be drawn once.
				if(!osmFetched || closeToBorder==true)
				{
					Log.d(TAG, "Fetching osm map");
					tileCentre = location;
					calculateOsmBounds(location);
					RequestMap thisRequest = new RequestMap(){
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							linesDrawn = false;
						}
					};
					thisRequest.execute(osmUrl);
					// Set as soon as the request starts, so later fixes do not start another
					// request.
					osmFetched = true;
				}
				// Within 100 m of the tile's border, the next fix fetches the tile around it.
				closeToBorder = calculateOsmBounds(location);
					// Counts fixes since the last toast; the toast repeats only after more than 5
					// fixes.
					countForToast++;
					
					// A previous fix is passed only once at least three are stored, so the first
					// three fixes use the fix's own bearing as their course.
					if(gpsList.size()>2){
					thisGps = new GpsInfo(location, heading,gpsList.get(gpsList.size()-1));
					}
					else{
						thisGps = new GpsInfo(location, heading, null);
					}
					gpsList.add(thisGps);
					// Only the latest predicted path stays on the map.
					if(predictedPath!=null)
					{
						predictedPath.remove();
				    }
					
					
					//1) draw predicted path based on distance/s
					
					predictedPath= mGoogleMap.addPolyline(new PolylineOptions().add(
							new LatLng(location.getLatitude(), location.getLongitude()), thisGps.getEnd()).width(5).color(Color.BLUE));
					
					// Stays true after the first parse, so later fixes test against whatever
					// segments Global holds.
					if(Global.osmMapReady==true)
					{
						//only intersect with the osm data map
						if(linesDrawn==false){
							Log.e(TAG, "will draw the lines");
							for (Segment thisSegment: Global.getSegments()){
								LatLng from = new LatLng(Double.parseDouble(thisSegment.getNode1().getLatitude()),Double.parseDouble(thisSegment.getNode1().getLongitude()));
								LatLng to = new LatLng(Double.parseDouble(thisSegment.getNode2().getLatitude()),Double.parseDouble(thisSegment.getNode2().getLongitude()));
								mGoogleMap.addPolyline(new PolylineOptions().add(from, to).width(5).color(Color.RED));
								
							}
							linesDrawn=true;
						}
						boolean intersect = thisGps.checkIntersection();
						// A new toast is created for every fix while the map is ready.
						final Toast toast = new Toast(MainActivity.this);
						Log.e(TAG, "Intersect: "+ intersect);
						// Toasts on the first intersection ever; after that, only when more than 5
						// fixes have passed since the last one.
						if( (intersect ==true && toastShown==false)||
								(intersect==true && countForToast>5)){
							Log.d(TAG, "Intersect: "+ intersect);
							 LayoutInflater inflater = getLayoutInflater();
			                  View layout = inflater.inflate(R.layout.custom_toast, findViewById(R.id.relativeLayout1));
			                  
			                  toast.setView(layout);//setting the view of custom toast layout
			                  toast.setDuration(Toast.LENGTH_SHORT);
			                  toast.show();
			                  toastShown=true;
			                  countForToast=0;
			                  
						}
						else{
							
							toast.cancel();
						}
					}
					
				
				
			}
			// The box reaches 500.69 m in each direction from the tile's centre. At the equator
			// that is about 0.0045 degrees either side, so the box is roughly 1 km square.
			private boolean calculateOsmBounds(Location location) {
				
				//Starting bounding box to download the data
				Double dist=500.69;
				//gives new lat lng, not distance
				LatLng north = SphericalUtil.computeOffset(new LatLng(tileCentre.getLatitude(), tileCentre.getLongitude()), dist, 0);
				LatLng east = SphericalUtil.computeOffset(new LatLng(tileCentre.getLatitude(), tileCentre.getLongitude()), dist, 90);
				LatLng south = SphericalUtil.computeOffset(new LatLng(tileCentre.getLatitude(), tileCentre.getLongitude()), dist, 180);
				LatLng west = SphericalUtil.computeOffset(new LatLng(tileCentre.getLatitude(), tileCentre.getLongitude()), dist, 270);
				// The server comes from the lookupgps.osm.api setting, OpenStreetMap's API by default.
				// The OSM API's bbox order is min longitude, min latitude, max longitude, max
				// latitude.
				osmUrl = System.getProperty("lookupgps.osm.api", "http://api.openstreetmap.org")+"/api/0.6/map?bbox="+ Math.min(east.longitude, west.longitude)+ 
						","+ Math.min(south.latitude, north.latitude)+
						","+ Math.max(west.longitude, east.longitude)+
						","+ Math.max(north.latitude, south.latitude);
				//get distances from current to each border line and check if any is less than 100, i.e. close to the tile border
				
				double distNorth = SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(north.latitude, location.getLongitude()));
				double distEast = SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(location.getLatitude(), east.longitude));
				double distSouth = SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(south.latitude, location.getLongitude()));
				double distWest = SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(location.getLatitude(), west.longitude));
				if(distNorth<100 || distEast<100 || distSouth<100 || distWest<100)
					return true;
				else
					return false;
			        
			}
			
		};

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		@Override
		protected void onResume() {
		    super.onResume();
		    // register this class as a listener for the gravity and
		    // magnetic field sensors
		    mSensorManager.registerListener(this,
		        mGravitySensor,
		        SensorManager.SENSOR_DELAY_UI);
		    mSensorManager.registerListener(this,
		        mMagnetometer,
		        SensorManager.SENSOR_DELAY_UI);
		  }
		@Override
		protected void onPause() {
		    super.onPause();
		    // onResume registers the sensors again
		    mSensorManager.unregisterListener(this);
		  }
		@Override
		protected void onDestroy() {
		    super.onDestroy();
		    // onCreate asked for the updates
		    locationManager.removeUpdates(locationListener);
		  }
		  @Override
		  public void onAccuracyChanged(Sensor sensor, int accuracy) {
		  }
		  @Override
		  public void onSensorChanged(SensorEvent event) {
		    
		    
		    // Each event updates only its own sensor's vector; the heading is recomputed from the
		    // latest pair.
		    if(event.sensor.getType()==Sensor.TYPE_GRAVITY){
		                gravity[0] = event.values[0];
		                gravity[1] = event.values[1];
		                gravity[2] = event.values[2];
		        }
		        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
		                geomagnetic[0] = event.values[0];
		                geomagnetic[1] = event.values[1];
		                geomagnetic[2] = event.values[2];
		        }
		        if(geomagnetic != null && gravity != null){
		                float[] R_in = new float[9];
		                float[] I = new float[9];
		                float[] R_out = new float[9];
		                float[] values = new float[3];
		                // Returns false when the two vectors give no usable orientation; heading
		                // then keeps its previous value.
		                boolean isPossible = SensorManager.getRotationMatrix(R_in, I, gravity, geomagnetic);
		                
		                if(isPossible){
		                        // Swapping Y for Z makes the azimuth follow the back camera's
		                        // direction when the device is held upright.
		                        SensorManager.remapCoordinateSystem(R_in, SensorManager.AXIS_X, SensorManager.AXIS_Z, R_out);
		                        SensorManager.getOrientation(R_out, values);
		                        
		                        // azimuth in degrees
		                        heading = Math.toDegrees(values[0]);
		                }
		        }
		  }
	}
