// Small working replacement for the OpenStreetMap API's map call (the real server can't be had
// here). It listens on loopback and answers GET /api/0.6/map?bbox=left,bottom,right,top from a
// local .osm file: the nodes inside the box, every way that uses one of them and every node that
// those ways use, nodes before ways.
package osm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OsmApiServer {
	private final HttpServer server;
	private final DocumentBuilder builder;
	private final List<Element> nodes = new ArrayList<Element>();
	private final List<Element> ways = new ArrayList<Element>();

	/** Serves the given .osm file on a free loopback port. */
	public OsmApiServer(File osmFile) throws Exception {
		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document map = builder.parse(osmFile);
		NodeList nodeList = map.getElementsByTagName("node");
		for (int i = 0; i < nodeList.getLength(); i++) {
			nodes.add((Element) nodeList.item(i));
		}
		NodeList wayList = map.getElementsByTagName("way");
		for (int i = 0; i < wayList.getLength(); i++) {
			ways.add((Element) wayList.item(i));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/0.6/map", this::map);
		server.start();
	}

	/** The address to put before /api/0.6/map. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void map(HttpExchange exchange) throws IOException {
		double[] box = new double[4];
		String query = exchange.getRequestURI().getQuery();
		String[] parts = query != null && query.startsWith("bbox=") ? query.substring(5).split(",") : new String[0];
		try {
			for (int i = 0; i < 4; i++) {
				box[i] = Double.parseDouble(parts[i]);
			}
			// Any box size passes here, unlike the OpenStreetMap API, which answers 400 when the
			// box's area is over its limit.
			if (parts.length != 4 || box[0] > box[2] || box[1] > box[3]) {
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", "The parameter bbox=left,bottom,right,top is required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			send(exchange, 200, "text/xml; charset=utf-8", extract(box));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private byte[] extract(double[] box) throws Exception {
		Set<String> inside = new HashSet<String>();
		for (Element node : nodes) {
			double lon = Double.parseDouble(node.getAttribute("lon"));
			double lat = Double.parseDouble(node.getAttribute("lat"));
			if (lon >= box[0] && lat >= box[1] && lon <= box[2] && lat <= box[3]) {
				inside.add(node.getAttribute("id"));
			}
		}
		Set<String> used = new HashSet<String>(inside);
		List<Element> chosen = new ArrayList<Element>();
		// Only nodes and ways are sent. The OpenStreetMap API's map call also returns the
		// relations that use them, so relations never reach the app from this server.
		for (Element way : ways) {
			List<String> refs = new ArrayList<String>();
			NodeList nds = way.getElementsByTagName("nd");
			for (int i = 0; i < nds.getLength(); i++) {
				refs.add(((Element) nds.item(i)).getAttribute("ref"));
			}
			if (!Collections.disjoint(refs, inside)) {
				chosen.add(way);
				used.addAll(refs);
			}
		}
		Document out = builder.newDocument();
		Element osm = out.createElement("osm");
		osm.setAttribute("version", "0.6");
		out.appendChild(osm);
		Element bounds = out.createElement("bounds");
		bounds.setAttribute("minlon", String.valueOf(box[0]));
		bounds.setAttribute("minlat", String.valueOf(box[1]));
		bounds.setAttribute("maxlon", String.valueOf(box[2]));
		bounds.setAttribute("maxlat", String.valueOf(box[3]));
		osm.appendChild(bounds);
		for (Element node : nodes) {
			if (used.contains(node.getAttribute("id"))) {
				osm.appendChild(out.importNode(node, true));
			}
		}
		for (Element way : chosen) {
			osm.appendChild(out.importNode(way, true));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(body));
		return body.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
