/*
 * Parses one OSM document that holds bounds, tags, a relation and two ways, and checks the nodes,
 * the way-to-node lists and the segments left in Global.
 */
package com.example.lookupgps;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OsmXmlParserTest {
	@Test
	public void waysBecomeSegmentsInOrderPastTagsAndOtherElements() throws Exception {
		new OsmXmlParser().parse("<?xml version='1.0'?>\n<osm version='0.6'>\n"
				+ " <bounds minlat='0' minlon='0' maxlat='1' maxlon='1'/>\n"
				+ " <node id='a' lat='0.1' lon='0.1'><tag k='highway' v='crossing'/><tag k='name' v='A'/></node>\n"
				+ " <node id='b' lat='0.2' lon='0.1'/>\n"
				+ " <relation id='r'><member type='node' ref='a' role=''/><tag k='type' v='route'/></relation>\n"
				+ " <node id='c' lat='0.2' lon='0.2'/>\n"
				+ " <node id='d' lat='0.3' lon='0.2'/>\n"
				+ " <way id='w'><nd ref='a'/><tag k='highway' v='path'/><nd ref='b'/><nd ref='c'/><nd ref='d'/></way>\n"
				+ " <way id='x'><nd ref='d'/><nd ref='a'/></way>\n"
				+ "</osm>");
		// The relation's member and the tags add no nodes: only a to d.
		assertEquals(4, Global.getListNodes().size());
		assertEquals(Arrays.asList("a", "b", "c", "d"), Global.getWayNode().get("w"));
		assertEquals(Arrays.asList("d", "a"), Global.getWayNode().get("x"));
		List<Segment> segments = Global.getSegments();
		// Each way gives one segment per consecutive pair of its nodes, way w before way x: a-b,
		// b-c, c-d, then d-a. The tag inside w between a and b does not break the chain.
		String[] ends = {"ab", "bc", "cd", "da"};
		assertEquals(ends.length, segments.size());
		for (int i = 0; i < ends.length; i++) {
			assertEquals(ends[i], segments.get(i).getNode1().getId() + segments.get(i).getNode2().getId());
		}
	}
}
