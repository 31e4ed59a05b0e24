// Stand-in for Google Maps' Polyline (not served here): a line kept on its map until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public class Polyline {
	private final GoogleMap map;
	private final PolylineOptions options;

	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.polylines.remove(this);
	}

	public List<LatLng> getPoints() {
		return options.points;
	}

	public int getColor() {
		return options.color;
	}
}
