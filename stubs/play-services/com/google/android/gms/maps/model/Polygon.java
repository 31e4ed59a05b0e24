// Stand-in for Google Maps' Polygon (not served here): the app only declares a field of this type.
package com.google.android.gms.maps.model;

public class Polygon {
}
