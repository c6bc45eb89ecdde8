// Stand-in for the maker's promo web service (Service1.asmx, SOAP method GetInternalPr), which
// can't be had here. An HTTP server on 127.0.0.1 that answers each zone with pairs of image URL and
// store query joined by "@__@" (4 pairs for zone "18", 8 for "1000", 5 for "1001"), built from the
// small list of promoted apps below, and serves those images as plain one-colour placeholders.
// Run alone: java -cp target/classes promoservice.PromoService [port]   (port 8093 by default)
package promoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class PromoService {
	private static final String[][] APPS = { { "heartpuzzle", "#e53935" }, { "rosegarden", "#8e24aa" },
			{ "lovequiz", "#1e88e5" }, { "datenight", "#43a047" }, { "cupidrun", "#fb8c00" },
			{ "kisscount", "#00897b" }, { "moonletters", "#3949ab" }, { "sweetnotes", "#6d4c41" } };
	private static final Map<String, Integer> ZONE_PAIRS = new LinkedHashMap<String, Integer>();
	static {
		ZONE_PAIRS.put("18", 4);
		ZONE_PAIRS.put("1000", 8);
		ZONE_PAIRS.put("1001", 5);
	}

	private final HttpServer server;
	private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

	public PromoService(int port) throws IOException {
		for (String[] app : APPS)
			images.put("/img/" + app[0] + ".png", placeholder(Color.decode(app[1])));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/Service1.asmx", this::answerSoap);
		server.createContext("/img/", this::answerImage);
		server.start();
	}

	/** The address to give the app as its promo.service.url setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/Service1.asmx";
	}

	public void stop() {
		server.stop(0);
	}

	String zoneData(String zone) {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < ZONE_PAIRS.get(zone); i++) {
			if (i > 0)
				data.append("@__@");
			data.append("http://127.0.0.1:").append(server.getAddress().getPort()).append("/img/")
					.append(APPS[i][0]).append(".png@__@id=com.example.promoted.").append(APPS[i][0]);
		}
		return data.toString();
	}

	private void answerSoap(HttpExchange exchange) throws IOException {
		String zone = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			zone = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS("*", "dataParam").item(0).getTextContent();
		} catch (Exception e) {
		}
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		String body;
		int status = 200;
		if (!"\"http://tempuri.org/GetInternalPr\"".equals(action)) {
			status = 500;
			body = fault("Unknown SOAPAction " + action);
		} else if (zone == null || !ZONE_PAIRS.containsKey(zone)) {
			status = 500;
			body = fault("Unknown zone " + zone);
		} else {
			body = "<GetInternalPrResponse xmlns=\"http://tempuri.org/\"><GetInternalPrResult>"
					+ zoneData(zone).replace("&", "&amp;") + "</GetInternalPrResult></GetInternalPrResponse>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(exchange, status, bytes);
	}

	private static String fault(String message) {
		return "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + message
				.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>";
	}

	private void answerImage(HttpExchange exchange) throws IOException {
		byte[] image = images.get(exchange.getRequestURI().getPath());
		if (image == null) {
			send(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, 200, image);
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A 96x96 image holding one filled circle in the app's colour on white. */
	private static byte[] placeholder(Color color) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 96, 96);
		g.setColor(color);
		g.fillOval(8, 8, 80, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		PromoService service = new PromoService(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
		System.out.println("Promo service stand-in at " + service.url());
	}
}
