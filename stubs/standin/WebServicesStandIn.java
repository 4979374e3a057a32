// Stand-in for the web services the app calls: the internet probe on www.google.com and Google's
// Directions and Geocoding APIs on maps.googleapis.com. One local HTTP server on 127.0.0.1
// answers all three by request path; a hosts file points those host names at it.
// Three switches let a test see the app's error paths: probeStatus is the status the probe answers
// with, directionsStatus the status of a directions answer (0: the connection closes with no
// answer); both are 200 until set. With geocodeFinds false, a geocode request finds no address
// (ZERO_RESULTS). stop() sets them back.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebServicesStandIn {

	private static final String DIRECTIONS_PATH = "/maps/api/directions/json";
	private static final String GEOCODE_PATH = "/maps/api/geocode/json";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";
	private static final Gson GSON = new Gson();

	private static HttpServer server;
	public static volatile int probeStatus = 200;
	public static volatile int directionsStatus = 200;
	public static volatile boolean geocodeFinds = true;

	/**
	 * Serves on 127.0.0.1 at the given port until stop. Does nothing if already serving.
	 */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		HttpServer newServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		newServer.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		newServer.start();
		server = newServer;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		probeStatus = 200;
		directionsStatus = 200;
		geocodeFinds = true;
	}

	/**
	 * Starts on port 80, or on the port given as the first argument.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("Web services stand-in on 127.0.0.1:" + port);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if (DIRECTIONS_PATH.equals(path)) {
			// Only "LAT,LNG" origins and destinations are understood here; Google's Directions API
			// also takes addresses and place IDs, which get INVALID_REQUEST from this server.
			double[] origin = parseLatLng(query.get("origin"));
			double[] destination = parseLatLng(query.get("destination"));
			if (origin == null || destination == null) {
				send(exchange, 400, JSON, "{\"status\":\"INVALID_REQUEST\"}");
			} else if (directionsStatus == 0) {
				return;
			} else if (directionsStatus != 200) {
				send(exchange, directionsStatus, JSON, "{\"status\":\"UNKNOWN_ERROR\"}");
			} else {
				send(exchange, 200, JSON, directions(origin, destination));
			}
		} else if (GEOCODE_PATH.equals(path)) {
			double[] point = parseLatLng(query.get("latlng"));
			if (point == null) {
				send(exchange, 400, JSON, "{\"status\":\"INVALID_REQUEST\"}");
			} else if (!geocodeFinds) {
				send(exchange, 200, JSON, "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
			} else {
				send(exchange, 200, JSON, geocode(point));
			}
		} else {
			send(exchange, probeStatus, HTML, "<!doctype html><html><head><title>Google</title></head><body>OK</body></html>");
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	/**
	 * "LAT,LNG" as two numbers, or null.
	 */
	private static double[] parseLatLng(String value) {
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * One route of one leg in two steps: along the longitude to the corner (origin latitude,
	 * destination longitude), then along the latitude to the destination. When that corner is
	 * one of the ends, the route turns at the midpoint instead.
	 */
	private static String directions(double[] origin, double[] destination) {
		double[] turn = { origin[0], destination[1] };
		if ((turn[0] == origin[0] && turn[1] == origin[1]) || (turn[0] == destination[0] && turn[1] == destination[1])) {
			turn = new double[] { (origin[0] + destination[0]) / 2, (origin[1] + destination[1]) / 2 };
		}
		// The answer carries only status, routes, legs and steps with their ends, polyline and
		// instructions, unlike Google's answers, which also give distance, duration, bounds and an
		// overview_polyline.
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":["
				+ step(origin, turn) + "," + step(turn, destination)
				+ "]}]}]}";
	}

	private static String step(double[] start, double[] end) {
		return "{\"start_location\":" + location(start)
				+ ",\"end_location\":" + location(end)
				+ ",\"polyline\":{\"points\":" + GSON.toJson(encodePolyline(new double[][] { start, end })) + "}"
				+ ",\"html_instructions\":" + GSON.toJson("Đi về hướng <b>" + heading(start, end) + "</b>")
				+ "}";
	}

	private static String location(double[] point) {
		return "{\"lat\":" + number(point[0]) + ",\"lng\":" + number(point[1]) + "}";
	}

	/**
	 * The compass heading in Vietnamese, e.g. "đông bắc" for north-east.
	 */
	private static String heading(double[] start, double[] end) {
		String eastWest = end[1] > start[1] ? "đông" : end[1] < start[1] ? "tây" : "";
		String northSouth = end[0] > start[0] ? "bắc" : end[0] < start[0] ? "nam" : "";
		String heading = (eastWest + " " + northSouth).trim();
		return heading.isEmpty() ? "bắc" : heading;
	}

	private static String geocode(double[] point) {
		String address = String.format(Locale.ROOT, "Vị trí %.5f, %.5f, Đà Nẵng", point[0], point[1]);
		// There is one result with formatted_address only, unlike Google's reverse geocoding,
		// which gives address_components, geometry and types as well, often across several
		// results.
		return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":" + GSON.toJson(address) + "}]}";
	}

	/**
	 * Google's encoded polyline format: each coordinate in units of 1e-5 degrees, as the change
	 * from the previous point, shifted left one bit and inverted when negative, then written in
	 * 5-bit chunks, lowest first, with 0x20 set on all but the last and 63 added to each.
	 */
	private static String encodePolyline(double[][] points) {
		StringBuilder encoded = new StringBuilder();
		long previousLat = 0;
		long previousLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5);
			long lng = Math.round(point[1] * 1e5);
			encodeValue(lat - previousLat, encoded);
			encodeValue(lng - previousLng, encoded);
			previousLat = lat;
			previousLng = lng;
		}
		return encoded.toString();
	}

	private static void encodeValue(long delta, StringBuilder encoded) {
		long value = delta << 1;
		if (delta < 0) {
			value = ~value;
		}
		while (value >= 0x20) {
			encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		encoded.append((char) (value + 63));
	}

	private static String number(double value) {
		return BigDecimal.valueOf(value).toPlainString();
	}
}
