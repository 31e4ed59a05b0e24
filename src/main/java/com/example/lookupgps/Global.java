/*
 * Holds the parsed map data in static fields shared across the app. The parser replaces all three
 * collections after each parse, and the activity and GpsInfo read the segments back.
 */
package com.example.lookupgps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Global {
	
	
	/**
	 * Prediction distance in metres, which GpsInfo passes to predictPath.
	 */
	static final int extn=5;
	private static List<Node> listNodes = new ArrayList<Node>();
	private static HashMap<String, List<String>> wayNode = new HashMap<String, List<String>>();
	private static List<Segment> segments = new ArrayList<Segment>();
	static boolean osmMapReady = false;
	public static List<Node> getListNodes() {
		return listNodes;
	}
	public static void setListNodes(List<Node> listNodes) {
		Global.listNodes = listNodes;
	}
	public static HashMap<String, List<String>> getWayNode() {
		return wayNode;
	}
	public static void setWayNode(HashMap<String, List<String>> wayNode) {
		Global.wayNode = wayNode;
		// The ready flag is raised here rather than in setSegments, and nothing shown lowers it
		// again.
		osmMapReady = true;
	}
	public static List<Segment> getSegments() {
		return segments;
	}
	public static void setSegments(List<Segment> segments) {
		Global.segments = segments;
	}
	
	
	
}
