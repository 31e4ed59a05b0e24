package com.example.lookupgps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geometry.Bounds;

/**
 * Straight piece between two consecutive nodes of a way, with its bounding box in two forms.
 */
public class Segment {
	private Node node1;
	private Node node2;
	private Bounds box;
	public LatLngBounds.Builder builder = new LatLngBounds.Builder();
	
	public LatLngBounds latLngBounds;
	public Node getNode1() {
		return node1;
	}
	public void setNode1(Node node1) {
		this.node1 = node1;
	}
	public Node getNode2() {
		return node2;
	}
	public void setNode2(Node node2) {
		this.node2 = node2;
	}
	public Bounds getBox() {
		return box;
	}
	/**
	 * Both nodes must be set with numeric coordinates, because parsing throws on null or
	 * non-numeric text. The builder keeps every point it has been given, so a second call after
	 * changing nodes would widen latLngBounds rather than replace it.
	 */
	public void setBox() {
		double minX, maxX, minY, maxY;
		//get min X
        if(Double.parseDouble(node1.getLatitude())<Double.parseDouble(node2.getLatitude())){
        	minX = Double.parseDouble(node1.getLatitude());
        	maxX = Double.parseDouble(node2.getLatitude());
        }
        else{
        	minX = Double.parseDouble(node2.getLatitude());
        	maxX = Double.parseDouble(node1.getLatitude());
        }
        
        if(Double.parseDouble(node1.getLongitude())<Double.parseDouble(node2.getLongitude())){
        	minY = Double.parseDouble(node1.getLongitude());
        	maxY = Double.parseDouble(node2.getLongitude());
        }
        else{
        	minY = Double.parseDouble(node2.getLongitude());
        	maxY = Double.parseDouble(node1.getLongitude());
        }
        this.box = new Bounds(minX, maxX, minY, maxY);
        
        builder.include(new LatLng(Double.parseDouble(node1.getLatitude()), Double.parseDouble(node1.getLongitude())));
		builder.include(new LatLng(Double.parseDouble(node2.getLatitude()), Double.parseDouble(node2.getLongitude())));
		latLngBounds = builder.build();
        
	}

	
}
