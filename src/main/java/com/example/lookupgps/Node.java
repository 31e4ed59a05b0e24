/*
 * Holds one map node's id and its coordinates, kept as the text read from the XML; callers convert
 * them with Double.parseDouble.
 */
package com.example.lookupgps;

public class Node {
	private String id;
	private String lat;
	private String lon;
	
	
	public Node(String id, String latitude, String longitude) {
		setId(id);
		lat = latitude;
		lon = longitude;
	}
	public Node() {
		super();
	}
	/**
	 * Compares ids only. This overloads rather than overrides Object.equals, so collections never
	 * call it. A null other throws.
	 */
	public boolean equals(Node other){
		if(other.getId().equals(this.getId()))
			return true;
		return false;
	}
	public String getLatitude() {
		return lat;
	}
	public void setLatitude(String latitude) {
		this.lat = latitude;
	}
	public String getLongitude() {
		return lon;
	}
	public void setLongitude(String longitude) {
		this.lon = longitude;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
