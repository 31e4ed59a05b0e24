// Stand-in for Google Maps' PolylineOptions (not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color;

	public PolylineOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions width(float width) {
		// Nothing is drawn here, so the width is not kept.
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
