/*
 * Parses an OSM map XML string into three collections: nodes, a map from each way id to its
 * ordered node refs, and segments joining consecutive nodes of each way. It then publishes all
 * three to Global. parse drives readFeed, which hands node and way elements to their readers and
 * skips everything else. readWay sets currentWay, which readNd then uses to append refs and to
 * build a segment back to the previous ref. readNd finds nodes in listNodes, so a way's nodes must
 * be parsed before the way itself.
 */
package com.example.lookupgps;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OsmXmlParser {
	
/**
 * A null namespace lets require match the element whatever its namespace.
 */
private static final String ns = null;	
private static final String TAG = "OsmXmlParser";
/**
 * Last node read.
 */
private Node node;
String xmlFile="";	
List<Node> listNodes = new ArrayList<Node>();
HashMap<String, List<String>> wayNode = new HashMap<String, List<String>>();
List<Segment> segments = new ArrayList<Segment>();
/**
 * Set by readWay and read by readNd to find the list that refs are appended to.
 */
String currentWay = null;
boolean way = false;
	
	/**
	 * The finally block publishes whatever was collected even if parsing throws. That also sets
	 * Global.osmMapReady.
	 */
	public void parse(String result) throws XmlPullParserException, IOException {
		//read and parse the xml in the result string
		InputStream in = new ByteArrayInputStream(result.getBytes("UTF-8"));

                try {
            		XmlPullParser parser = Xml.newPullParser();
            		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            		parser.setInput(in, null);
            		// Moves to the root start tag, which readFeed requires to be osm.
            		parser.nextTag();
            		
                	readFeed(parser);
                }
                finally{
                	Log.e(TAG, "Node size: "+ listNodes.size());
                	Log.e(TAG, "Ways and nodes: "+ wayNode.size());
                	Log.e(TAG, "Segments: "+ segments.size());
                	Global.setListNodes(listNodes);
                	Global.setWayNode(wayNode);
                	Global.setSegments(segments);
                	in.close();
                }
		
	}
	private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "osm");
            	// Each handler consumes its child's end tag, so the first END_TAG seen here is the
            	// closing osm tag.
            	while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("node")) {
				readNode(parser);
			}else if(name.equals("way")){
				
				readWay(parser);
			}
			else {
				skip(parser);
			}
		}  
    }
	 /**
	  * A way without an id leaves currentWay unchanged, so its nd refs go to the previous way's
	  * list.
	  */
	 private void readWay(XmlPullParser parser) throws XmlPullParserException, IOException {
		    parser.require(XmlPullParser.START_TAG, ns, "way");
		    
            String id = parser.getAttributeValue(null, "id");
            
		    if(id!=null){
		    	currentWay = id;
		    	// A repeated way id replaces the earlier list with an empty one.
		    	wayNode.put(id, new ArrayList<String>());
		    }
		  while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("nd")) {
					readNd(parser);
				}
				
				else if(name.equals("tag")){
					readTag(parser);
				}
				else {
					skip(parser);
				}
			}  
		}
	/**
	 * A node without an id is not stored. Its tag children are read and dropped.
	 */
	private void readNode(XmlPullParser parser) throws IOException, XmlPullParserException {
		        parser.require(XmlPullParser.START_TAG, ns, "node");
                String id = parser.getAttributeValue(null, "id");
                String latitude = parser.getAttributeValue(null, "lat");
                String longitude = parser.getAttributeValue(null, "lon");
                if(id!=null){
                	node = new Node(id, latitude, longitude);
                	listNodes.add(node);
                }
                while (parser.next() != XmlPullParser.END_TAG) {
                	if (parser.getEventType() == XmlPullParser.START_TAG) {
                	String name = parser.getName();
                	if (name.equals("tag")) {
                		readTag(parser);
                	} 
                	}
                
    }
	}
	 	private void readNd(XmlPullParser parser) throws IOException, XmlPullParserException {
		        parser.require(XmlPullParser.START_TAG, ns, "nd");
           		String newRef = parser.getAttributeValue(null, "ref");
           		// refs is the list held in the map, so the put below stores the same list again.
           		List<String> refs = wayNode.get(currentWay);
           		refs.add(newRef);
           		int waySize= refs.size();
           		// For example, when refs becomes [a, b, c], waySize is 3 and the segment joins
           		// refs[1], which is b, to c. Each nd scans all nodes.
           		if(waySize>1){
           			//make a segment from the previous node of the way to the new one
           			Segment thisSegment = new Segment();
           			
           				for (Node thisNode : listNodes) {
           					if(thisNode.getId().equals(refs.get(waySize-2)))
           						thisSegment.setNode1(thisNode);
           					if(thisNode.getId().equals(newRef))
           						thisSegment.setNode2(thisNode);
           				}
           				// If a ref matched no parsed node, one end stays null and setBox throws.
           				thisSegment.setBox();
           				segments.add(thisSegment);
           			
           			
           		}
           		wayNode.put(currentWay, refs);
           		
           		
           		// nd is an empty element, so nextTag reaches its end tag. The caller's loop then
           		// resumes after it.
           		if (parser.getEventType() != XmlPullParser.END_TAG) {
                    parser.nextTag();
                }
               
                
                parser.require(XmlPullParser.END_TAG, ns, "nd");
    }
	

	
	 /**
	  * The tag's attributes are ignored. The method only consumes the empty element.
	  */
	 private void readTag(XmlPullParser parser) throws IOException, XmlPullParserException {
		 parser.require(XmlPullParser.START_TAG, ns, "tag");
		 
		
           	if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
           	
           
            parser.require(XmlPullParser.END_TAG, ns, "tag");
}
 

	/**
	 * Counts nesting from the current start tag and returns once its matching end tag is consumed.
	 * For example, with <a><b/></a>, depth goes 1, 2, 1, 0.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
