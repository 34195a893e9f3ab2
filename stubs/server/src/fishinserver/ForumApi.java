/*
 * Routes each POST to call, which reads the method name and the text of each param, finds the
 * member from the forum_session cookie, and answers get_config, login, get_forum and
 * get_online_users without one but the box and message methods only with one. Its map or list
 * reply is encoded by value into a methodResponse. An IllegalArgumentException becomes a fault
 * with code 1, and any other exception gives a 500 carrying the exception text. Because call is
 * synchronized, the members, sessions, messages and id counters are changed by only one request at
 * a time.
 */
package fishinserver;

// Stands in for the site's forum (its XML-RPC interface) under /forum/: keeps forum users, their
// message boxes and the online sessions in memory. A forum login is the app's user name (email or
// nickname) with the app's session token (Store.userForLogin). Settings, categories and the
// messages every new forum user finds in the inbox come from data/forum.json.
//   POST /forum/xmlrpc          XML-RPC: get_config, login, get_forum, get_box_info, get_box,
//                               get_message, get_online_users
//   GET  /forum/icon/<key>.png  the forum's icon ("forum") or a category's, one solid disc

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class ForumApi implements HttpHandler {

	static class Message {
		int id, fromId;
		String box, from, subject, body;
		Date sent;
		boolean unread = true;
	}

	static class Member {
		int id;
		String name, inbox, sentBox;
	}

	private final JsonObject data;
	private final Map<Integer, Member> members = new LinkedHashMap<>();
	/** Forum session cookie -> member id. */
	private final Map<String, Integer> sessions = new HashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private int nextBoxId = 1, nextMessageId = 1;

	public ForumApi() {
		try {
			data = JsonParser.parseString(Files.readString(Store.get().dataDir.resolve("forum.json"), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("Missing server data file forum.json", e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/forum/xmlrpc") && ex.getRequestMethod().equals("POST")) {
				String reply;
				try {
					reply = "<params><param>" + value(call(ex)) + "</param></params>";
				} catch (IllegalArgumentException e) {
					Map<String, Object> fault = new LinkedHashMap<>();
					fault.put("faultCode", 1);
					fault.put("faultString", e.getMessage());
					reply = "<fault>" + value(fault) + "</fault>";
				}
				send(ex, "text/xml; charset=utf-8",
						("<?xml version=\"1.0\"?><methodResponse>" + reply + "</methodResponse>").getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/forum/icon/[^/]+\\.png")) {
				String key = path.substring("/forum/icon/".length(), path.length() - 4);
				String colour = key.equals("forum") ? data.getAsJsonObject("config").get("theme").getAsString() : null;
				for (JsonElement c : data.getAsJsonArray("categories"))
					if (c.getAsJsonObject().get("id").getAsString().equals(key))
						colour = c.getAsJsonObject().get("colour").getAsString();
				if (colour == null) {
					send404(ex);
					return;
				}
				send(ex, "image/png", disc(Color.decode(colour)));
			} else
				send404(ex);
		} catch (Exception e) {
			e.printStackTrace();
			byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		}
	}

	/** Runs one XML-RPC call; an IllegalArgumentException becomes a fault. */
	private synchronized Object call(HttpExchange ex) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
		String method = null;
		List<String> params = new ArrayList<>();
		for (Element e : children(root)) {
			if (e.getTagName().equals("methodName"))
				method = e.getTextContent().trim();
			else if (e.getTagName().equals("params"))
				for (Element param : children(e))
					params.add(children(param).get(0).getTextContent());
		}
		Member me = members.get(sessions.get(cookie(ex)));
		String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
		Map<String, Object> out = new LinkedHashMap<>();
		List<Object> list = new ArrayList<>();
		switch (String.valueOf(method)) {
		case "get_config":
			JsonObject config = data.getAsJsonObject("config");
			out.put("name", config.get("name").getAsString());
			out.put("theme", config.get("theme").getAsString());
			out.put("status_bar_color", config.get("status_bar_color").getAsString());
			out.put("icon_url", base + "/forum/icon/forum.png");
			return out;
		case "login":
			Store.User user = params.size() < 2 ? null : Store.get().userForLogin(params.get(0), params.get(1));
			if (user == null)
				throw new IllegalArgumentException("Incorrect user name or token");
			Member m = members.computeIfAbsent(user.id, id -> join(user));
			String session = Store.get().randomToken();
			sessions.put(session, m.id);
			ex.getResponseHeaders().add("Set-Cookie", "forum_session=" + session + "; Path=/forum/");
			out.put("result", true);
			out.put("user_id", String.valueOf(m.id));
			out.put("username", m.name);
			return out;
		case "get_forum":
			for (JsonElement e : data.getAsJsonArray("categories")) {
				JsonObject c = e.getAsJsonObject();
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("forum_id", c.get("id").getAsString());
				row.put("type", c.get("type").getAsString());
				row.put("name", c.get("name").getAsString());
				row.put("description", c.get("description").getAsString());
				row.put("colour", c.get("colour").getAsString());
				row.put("topic_count", c.get("topics").getAsInt());
				row.put("post_count", c.get("posts").getAsInt());
				row.put("icon_url", base + "/forum/icon/" + c.get("id").getAsString() + ".png");
				list.add(row);
			}
			out.put("list", list);
			return out;
		case "get_online_users":
			for (Member online : members.values())
				if (sessions.containsValue(online.id)) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("user_id", String.valueOf(online.id));
					row.put("username", online.name);
					list.add(row);
				}
			out.put("list", list);
			return out;
		}
		if (me == null)
			throw new IllegalArgumentException("Not logged in to the forum");
		switch (String.valueOf(method)) {
		case "get_box_info":
			list.add(box(me.inbox, "INBOX"));
			list.add(box(me.sentBox, "SENT"));
			out.put("list", list);
			return out;
		case "get_box":
			if (params.isEmpty() || !(params.get(0).equals(me.inbox) || params.get(0).equals(me.sentBox)))
				throw new IllegalArgumentException("No such message box");
			for (Message msg : messages)
				if (msg.box.equals(params.get(0)))
					list.add(header(msg));
			out.put("list", list);
			return out;
		case "get_message":
			for (Message msg : messages)
				if (!params.isEmpty() && String.valueOf(msg.id).equals(params.get(0))
						&& (msg.box.equals(me.inbox) || msg.box.equals(me.sentBox))) {
					msg.unread = false;
					Map<String, Object> full = header(msg);
					full.put("text_body", msg.body.getBytes(StandardCharsets.UTF_8));
					return full;
				}
			throw new IllegalArgumentException("No such message");
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/** A new forum member: inbox and sent box, and the welcome messages in the inbox, unread. */
	private Member join(Store.User user) {
		Member m = new Member();
		m.id = user.id;
		m.name = user.nickname != null && !user.nickname.isEmpty() ? user.nickname : user.email;
		m.inbox = String.valueOf(nextBoxId++);
		m.sentBox = String.valueOf(nextBoxId++);
		JsonObject from = data.getAsJsonObject("moderator");
		for (JsonElement e : data.getAsJsonArray("welcome")) {
			Message msg = new Message();
			msg.id = nextMessageId++;
			msg.box = m.inbox;
			msg.fromId = from.get("id").getAsInt();
			msg.from = from.get("name").getAsString();
			msg.subject = e.getAsJsonObject().get("subject").getAsString();
			msg.body = e.getAsJsonObject().get("body").getAsString().replace("{name}", m.name);
			msg.sent = new Date();
			messages.add(msg);
		}
		return m;
	}

	private static Map<String, Object> box(String id, String type) {
		Map<String, Object> b = new LinkedHashMap<>();
		b.put("box_id", id);
		b.put("box_type", type);
		return b;
	}

	private static Map<String, Object> header(Message msg) {
		Map<String, Object> h = new LinkedHashMap<>();
		h.put("msg_id", String.valueOf(msg.id));
		h.put("msg_state", msg.unread ? 1 : 0);
		h.put("sent_date", msg.sent);
		h.put("msg_subject", msg.subject.getBytes(StandardCharsets.UTF_8));
		h.put("msg_from", msg.from.getBytes(StandardCharsets.UTF_8));
		h.put("msg_from_id", String.valueOf(msg.fromId));
		return h;
	}

	private static String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null)
			for (String header : headers)
				for (String pair : header.split(";"))
					if (pair.trim().startsWith("forum_session="))
						return pair.trim().substring("forum_session=".length());
		return null;
	}

	/** One XML-RPC value: Map as struct, List as array, Integer, Boolean, byte[] as base64, Date (UTC), else string. */
	@SuppressWarnings("unchecked")
	private static String value(Object v) {
		StringBuilder s = new StringBuilder("<value>");
		if (v instanceof Map) {
			s.append("<struct>");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
				s.append("<member><name>").append(escape(e.getKey())).append("</name>").append(value(e.getValue())).append("</member>");
			s.append("</struct>");
		} else if (v instanceof List) {
			s.append("<array><data>");
			for (Object item : (List<Object>) v)
				s.append(value(item));
			s.append("</data></array>");
		} else if (v instanceof Integer)
			s.append("<int>").append(v).append("</int>");
		else if (v instanceof Boolean)
			s.append("<boolean>").append((Boolean) v ? 1 : 0).append("</boolean>");
		else if (v instanceof byte[])
			s.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) v)).append("</base64>");
		else if (v instanceof Date) {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			s.append("<dateTime.iso8601>").append(f.format((Date) v)).append("</dateTime.iso8601>");
		} else
			s.append("<string>").append(escape(String.valueOf(v))).append("</string>");
		return s.append("</value>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static List<Element> children(Element parent) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				out.add((Element) n);
		return out;
	}

	/** A 64x64 PNG: one disc of the colour on a transparent ground. */
	private static byte[] disc(Color colour) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(colour);
		g.fillOval(4, 4, 56, 56);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void send404(HttpExchange ex) throws IOException {
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}
}
