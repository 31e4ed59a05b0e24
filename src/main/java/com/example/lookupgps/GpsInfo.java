/*
 * Wraps one location fix together with two points projected a short distance ahead of it. The
 * constructor copies the fix, picks a compass bearing and a travel bearing, and calls predictPath
 * with Global.extn metres. It then builds a box around the fix and the compass end point.
 * checkIntersection tests both projected points against every segment in Global, within a
 * tolerance in metres, and reports whether either one lies on a road segment.
 */
package com.example.lookupgps;

import android.annotation.SuppressLint;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.geometry.Bounds;

import java.util.ArrayList;
import java.util.List;

public class GpsInfo {
        private static final String TAG = "GPSInfo";
 
        private double latitude;
        private double longitude;
        /**
         * Heading used for endCompass: the caller's compass value, or the fix's own bearing.
         */
        private double bearing;
        private float accuracy;
        private long timeFix_nano;
        private long timeFix_utc;
        private float speed;
        private int satellites;
        private LatLng endCompass;

		private LatLng endGps;
		private Bounds box;
		/**
		 * minX and maxX hold latitudes, and minY and maxY hold longitudes.
		 */
		double minX;
		double maxX;
		double minY;
		double maxY;
		/**
		 * Heading from the previous fix to this one, used for endGps.
		 */
		private double gpsbearing;
		/**
		 * Metres allowed between a projected point and a segment in checkIntersection.
		 */
		private double tolerance = 3.5;
		public LatLngBounds.Builder builder = new LatLngBounds.Builder();
		public LatLngBounds latLngBounds;
        
        
        
        /**
         * l must be non-null. previousLoc may be null, and then the fix's own bearing serves as
         * the travel heading.
         */
        @SuppressLint("NewApi") public GpsInfo(Location l, double bear,GpsInfo previousLoc) {
                this.latitude = l.getLatitude();
                this.longitude = l.getLongitude();
                this.accuracy = l.getAccuracy();
                this.timeFix_nano = l.getElapsedRealtimeNanos();
                this.timeFix_utc = l.getTime();
                this.speed = l.getSpeed();
                // A fix without a "satellites" entry in its extras counts 0 satellites.
                Object satellites = l.getExtras() == null ? null : l.getExtras().get("satellites");
                // Integer.parseInt throws NumberFormatException if the extra's text is not an
                // integer.
                this.satellites = satellites == null ? 0 : Integer.parseInt(satellites.toString());
                // A heading of exactly 0.0 selects the fix's bearing. Any other value, including
                // the negative azimuths from the sensor, is used as given.
                if(bear==0.0){
                bearing =  l.getBearing();
                }
                else
                	bearing = (float) bear;
                if(previousLoc!=null){
                LatLng fromPoint = new LatLng(previousLoc.getLatitude(),previousLoc.getLongitude());
				LatLng toPoint = new LatLng(latitude, longitude);
				// get bearing
				gpsbearing = SphericalUtil.computeHeading(fromPoint, toPoint);
                }
                else{
                	gpsbearing = l.getBearing();
                }
                // This must run before the box is built, because the lines below read getEnd().
                predictPath(Global.extn);
                //End is the location at the distance away from the current location
                //Create boundary box using the locations
                //get min X
                if(this.latitude<this.getEnd().latitude){
                	this.minX = this.latitude;
                	this.maxX= this.getEnd().latitude;
                }
                else{
                	this.minX = this.getEnd().latitude;
                	this.maxX = this.latitude;
                }
                
                if(this.longitude<this.getEnd().longitude){
                	this.minY = this.longitude;
                	this.maxY= this.getEnd().longitude;
                }
                else{
                	this.minY = this.getEnd().longitude;
                	this.maxY = this.longitude;
                }
                this.box = new Bounds(this.minX, this.maxX, this.minY, this.maxY);
                
                // latLngBounds covers the same two points as box, but as a LatLngBounds.
                builder.include(new LatLng(latitude, longitude));
        		builder.include(new LatLng(this.getEnd().latitude, this.getEnd().longitude));
        		latLngBounds = builder.build();
                
        }
 
        public double getLatitude() {
                return latitude;
        }
 
        public double getLongitude() {
                return longitude;
        }
 
        public double getBearing() {
                return bearing;
        }
 
        public float getAccuracy() {
                return this.accuracy;
        }
 
        public long getTimeFix_utc() {
                return timeFix_utc;
        }
 
        public long getTimeFix_nano() {
                return timeFix_nano;
        }
 
        public float getSpeed() {
                return this.speed;
        }
 
        public int getSatellites() {
                return this.satellites;
        }
        
        public Bounds getBox() {
			return box;
		}
        
        public double getMinX() {
			return minX;
		}

		public double getMaxX() {
			return maxX;
		}

		public double getMinY() {
			return minY;
		}

		public double getMaxY() {
			return maxY;
		}
 
        public static String getTag() {
                return TAG;
        }
 
        /**
         * distance is in metres and the headings are degrees clockwise from north. For example, 5
         * m at heading 90 from a point on the equator moves about 0.000045 degrees of longitude
         * east.
         */
        public void predictPath(double distance) {
                LatLng fromPoint = new LatLng(latitude, longitude);
                //just use the bearing (simple version)
               setEnd(SphericalUtil.computeOffset(fromPoint, distance, bearing));
               setEndGps(SphericalUtil.computeOffset(fromPoint, distance, gpsbearing));
               
        }
        
        private void setEndGps(LatLng endLoc){
        	this.endGps = endLoc;
        }
        
        /**
         * Returns true at the first segment where either end point lies within tolerance metres of
         * the geodesic between the segment's two nodes. With an empty segment list it returns
         * false. For a two-point path, isLocationOnPath and isLocationOnEdge give the same answer.
         * Both nodes of each segment need numeric coordinate text, because Double.parseDouble
         * throws otherwise.
         */
        public boolean checkIntersection(){
        	boolean found = false;
        	for (Segment thisSegment: Global.getSegments()){
        		List<LatLng> path = new ArrayList<LatLng>();
        		
        		path.add(new LatLng (Double.parseDouble(thisSegment.getNode1().getLatitude()),Double.parseDouble(thisSegment.getNode1().getLongitude()) ));
        		path.add(new LatLng (Double.parseDouble(thisSegment.getNode2().getLatitude()),Double.parseDouble(thisSegment.getNode2().getLongitude()) ));
        		if(PolyUtil.isLocationOnPath(this.endCompass, path, true, tolerance)==true || 
        				PolyUtil.isLocationOnEdge(this.endGps, path, true, tolerance)==true ){
        			found=true;
        			break;
        		}
        		else
        			found = false;
        	}
        	
        	return found;
        }
        
        /**
         * Returns the point projected along the compass bearing.
         */
        public LatLng getEnd() {
    		return endCompass;
    	}
        
        public LatLng getEndGps() {
    		return endGps;
    	}

    	public void setEnd(LatLng end) {
    		this.endCompass = end;
    	}

        
}
