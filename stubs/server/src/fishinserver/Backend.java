/*
 * Answers the app's /api/ requests from the in-memory Store and replies with JSON built from
 * insertion-ordered maps, so keys come out in the order they are put. handle strips the /api/
 * prefix and serves media files straight from the store. Any other request is parsed into a Req,
 * and dispatch picks a handler by path while holding the store's lock. Most handlers find the
 * caller through the session token sent as "auth", and report the outcome as a "success" of "1" or
 * "0" in text. The sync sections sent through "multiple" carry a CRC32 checksum, so a client that
 * already holds the same checksum gets only that.
 */
package fishinserver;

// Stands in for the app's own backend (every ConstantURL endpoint under /api/ except tides and
// sunrise/sunset, which WeatherApi serves). Answers from the in-memory Store in the formats the
// app's parsers read.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class Backend implements HttpHandler {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Request parameters that are transport, not data. */
	private static final List<String> TRANSPORT = List.of("auth", "v", "device", "start", "end");

	/**
	 * Every dispatch synchronizes on this same object, so the handlers below change its maps and
	 * the User fields without further locking.
	 */
	private final Store store = Store.get();

	/** One request: query and body parameters together, uploaded files, and the base URL it came to. */
	static class Req {
		/**
		 * Query parameters are put first and body parameters after, so a body parameter with the
		 * same name replaces the query one; iteration keeps arrival order.
		 */
		final Map<String, String> p = new LinkedHashMap<>();
		/**
		 * Every "script[]" value is kept here in order, including repeats; multiple() answers one
		 * section per entry in that order.
		 */
		final List<String> scripts = new ArrayList<>();
		/**
		 * Keyed by the multipart part name; fileNames holds the client's filename for the same
		 * key.
		 */
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final Map<String, String> fileNames = new LinkedHashMap<>();
		/**
		 * The scheme is always https, and the host comes from the Host header; the media URLs
		 * given back to the client are built on this.
		 */
		final String base;

		/**
		 * The query is parsed before the body, which gives body values precedence; the whole body
		 * is read into memory first.
		 */
		Req(HttpExchange ex) throws IOException {
			base = "https://" + ex.getRequestHeaders().getFirst("Host") + "/";
			String query = ex.getRequestURI().getRawQuery();
			if (query != null)
				parseForm(query);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			// Multipart is recognised case-insensitively, and the boundary is the text after
			// "boundary=" up to a quote or semicolon: "multipart/form-data; boundary=\"xy\"" gives
			// xy. Without "boundary=" the regex does not match and the whole header value is used
			// as the boundary. Any other non-empty body is read as a URL-encoded form in UTF-8.
			if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data"))
				parseMultipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
			else if (body.length > 0)
				parseForm(new String(body, StandardCharsets.UTF_8));
		}

		/**
		 * A missing key gives "" and never null, so callers can chain trim, equals or isEmpty; an
		 * absent key and an empty value look the same, which is why some handlers check
		 * p.containsKey.
		 */
		String get(String key) {
			return p.getOrDefault(key, "");
		}

		/**
		 * Splitting on '&' happens before decoding, so an encoded %26 stays inside its value. A
		 * pair with no '=' gets the value "", and empty pairs such as the gap in "a=1&&b=2" are
		 * skipped.
		 */
		private void parseForm(String form) {
			for (String pair : form.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq)), value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				if (key.equals("script[]"))
					scripts.add(value);
				else
					p.put(key, value);
			}
		}

		/**
		 * '+' becomes a space and %XX escapes are decoded; a malformed escape such as "%zz" throws
		 * IllegalArgumentException, and the raw text is kept instead.
		 */
		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/**
		 * Walks from delimiter to delimiter. Each part's headers end at the first blank line, and
		 * its content runs up to the CRLF before the next delimiter. A part that has a filename
		 * goes to files and fileNames; any other named part becomes a text parameter. Example:
		 * "--b\r\nContent-Disposition: form-data; name=\"x\"\r\n\r\nhi\r\n--b--" gives x=hi.
		 */
		private void parseMultipart(byte[] body, String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				// Two dashes right after a delimiter mark the closing delimiter and end the walk.
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delimiter, headersEnd + 4);
				// The walk stops at a part with no blank line after its headers or with no
				// following delimiter, and that part is dropped.
				if (headersEnd < 0 || next < 0)
					break;
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				int contentEnd = next - 2; // the CRLF before the next delimiter
				// The zero floor covers a part with no CRLF between the blank line and the next
				// delimiter: the length would be (h+2)-h-4 = -2, so an empty array is made
				// instead.
				byte[] content = new byte[Math.max(0, contentEnd - headersEnd - 4)];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				Matcher name = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
				Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
				if (name.find()) {
					if (file.find()) {
						files.put(name.group(1), content);
						fileNames.put(name.group(1), file.group(1));
					} else
						p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
				// The next part starts at the delimiter just found, so each delimiter is both the
				// end of one part and the start of the next.
				pos = next;
			}
		}

		/**
		 * Plain byte-by-byte search for the first match at or after from; it gives -1 when there
		 * is no match or when the pattern is longer than what is left.
		 */
		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++)
					if (data[i + j] != pattern[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}

	/**
	 * Media requests are answered before a Req is built, so their body is not read and the store
	 * lock is not taken. Only RuntimeException becomes a 500; an IOException propagates after the
	 * exchange is closed.
	 */
	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// "/api/log/upload" becomes "log/upload", the key dispatch switches on.
			String path = ex.getRequestURI().getPath().replaceFirst("^/api/", "");
			if (path.startsWith("media/")) {
				byte[] file = store.mediaFile(path.substring("media/".length()));
				if (file == null)
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, contentType(path), file);
				return;
			}
			Req r = new Req(ex);
			Object reply;
			// One request at a time runs inside dispatch, so a read followed by a write in any
			// handler cannot interleave with another request.
			synchronized (store) {
				reply = dispatch(path, r);
			}
			// dispatch gives null only for a path it does not know; each handler returns an
			// object, failures included.
			if (reply == null)
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			// The response body is the exception's toString, such as
			// "java.lang.NullPointerException".
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/**
	 * The user is looked up from "auth" for every path and may be null. Handlers that need a
	 * session check it themselves; login, register and the content sections ignore it.
	 */
	private Object dispatch(String path, Req r) {
		Store.User u = store.userByToken(r.get("auth"));
		switch (path) {
		case "login": return login(r);
		case "register": return register(r);
		case "suggest_nickname": return suggestNickname(r);
		case "forgot_password": return forgotPassword(r);
		case "change_password": return changePassword(u, r);
		case "sync_settings": return syncSettings(u, r);
		case "invite_friend": return inviteFriend(u, r);
		case "log_count": return logCount(u, r);
		case "multiple": return multiple(u, r);
		case "banners": return bannersSection(r);
		case "usage_ping": return usagePing(u, r);
		case "log/upload": return saveLog(u, r, null);
		case "log/update": return saveLog(u, r, r.get("IDFish"));
		case "log/page": return logPage(u, r);
		case "log/delete": return deleteLog(u, r);
		// Each favourite path differs only in which of the user's sets the lambda picks and in the
		// parameter that names the id; only custom lures are checked for ownership.
		case "favourite/species": return favourite(u, r, x -> x.favSpecies, "IDSpecies", null);
		case "favourite/lure": return favourite(u, r, x -> x.favLures, "IDLure", null);
		case "favourite/custom_lure": return favourite(u, r, x -> x.favCustomLures, "CusLureId", store.customLures);
		case "favourite/method": return favourite(u, r, x -> x.favMethods, "IDMethod", null);
		case "favourite/structure": return favourite(u, r, x -> x.favStructures, "IDStructure", null);
		case "favourite/rigging": return favourite(u, r, x -> x.favRiggings, "IDRigging", null);
		case "favourite/custom_rigging": return customRiggingFavourite(u, r);
		case "lure/add": return saveLure(u, r, false);
		case "lure/update": return saveLure(u, r, true);
		// The favourites argument is null for a guest, but deleteRow returns notLoggedIn before it
		// reads that argument.
		case "lure/delete": return deleteRow(u, r, store.customLures, "CusLureId", u == null ? null : u.favCustomLures);
		case "rigging/save": return saveRigging(u, r);
		case "rigging/delete": return deleteRow(u, r, store.customRiggings, "CusRigId", u == null ? null : u.favCustomRiggings);
		case "waypoints/upload": return uploadWaypoints(u, r);
		case "videos": return videosSection(r);
		case "articles": return articlesSection(r);
		case "article": return article(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- account

	private static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", "1");
		return m;
	}

	private static Map<String, Object> fail(String error) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", "0");
		m.put("error", error);
		return m;
	}

	private static Map<String, Object> notLoggedIn() {
		return fail("Your session has expired. Please log in again.");
	}

	/** The object the app saves as its login and settings preferences. */
	private static Map<String, Object> loginObject(Store.User u, String token) {
		// The settings are added last, so a settings key with the same name as an account field
		// would replace that field.
		Map<String, Object> m = ok();
		m.put("IDSession", token);
		m.put("Email", u.email);
		m.put("Firstname", u.firstname);
		m.put("Lastname", u.lastname);
		m.put("Userid", u.id);
		m.put("Nickname", u.nickname);
		m.put("Gender", u.gender);
		m.put("DOB", u.dob);
		m.putAll(u.settings);
		return m;
	}

	private Object login(Req r) {
		Store.User u;
		// The Facebook branch needs a linked user and a non-empty access token; without the
		// facebook_user_id parameter the email and password branch runs.
		if (r.p.containsKey("facebook_user_id")) {
			u = store.userByFacebookId(r.get("facebook_user_id"));
			if (u == null || r.get("facebook_access_token").isEmpty())
				return fail("No account is linked to this Facebook user.");
		} else {
			// A remembered login sends the stored session token in place of the password.
			u = store.userByEmail(r.get("username"));
			String pwd = r.get("pwd");
			if (u == null || pwd.isEmpty() || !(pwd.equals(u.pwd) || store.isSessionOf(u, pwd)))
				return fail("Username and/or password is invalid.");
		}
		// Each successful login creates a new session, and the app sends that token back as "auth"
		// afterwards.
		return loginObject(u, store.newSession(u));
	}

	/**
	 * Fails on the first failing check, in this order: email format, password, free email, then
	 * free nickname. An empty nickname is allowed and is not checked for uniqueness.
	 */
	private Object register(Req r) {
		String email = r.get("email").trim(), nickname = r.get("Nickname").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return fail("Please enter a valid email address.");
		if (r.get("pwd").isEmpty())
			return fail("A password is required.");
		if (store.userByEmail(email) != null)
			return fail("This email address is already registered.");
		if (!nickname.isEmpty() && store.userByNickname(nickname) != null)
			return fail("This nickname is already taken.");
		Store.User u = store.addUser(email, r.get("pwd"), r.get("firstname").trim(), r.get("lastname").trim(), nickname,
				r.get("gender"), r.get("dob"));
		// Every parameter whose name starts with "GPS" is kept as the place the account was
		// registered from.
		for (String key : r.p.keySet())
			if (key.startsWith("GPS"))
				u.registeredAt.put(key, r.get(key));
		return loginObject(u, store.newSession(u));
	}

	/**
	 * Letters and digits of first plus last name, with a counter added until the nickname is free:
	 * "Jo Ann" and "O'Neil" give JoAnnONeil, and then JoAnnONeil2, JoAnnONeil3 and so on if taken.
	 * An empty result becomes Angler.
	 */
	private Object suggestNickname(Req r) {
		String base = (r.get("firstname") + r.get("lastname")).replaceAll("[^A-Za-z0-9]", "");
		if (base.isEmpty())
			base = "Angler";
		String nickname = base;
		for (int n = 2; store.userByNickname(nickname) != null; n++)
			nickname = base + n;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("suggestion", nickname);
		return m;
	}

	private Object forgotPassword(Req r) {
		Store.User u = store.userByEmail(r.get("email"));
		if (u == null)
			return fail("No account is registered with this email address.");
		// A new random token replaces any earlier one for the same email.
		store.passwordResets.put(u.email, store.randomToken());
		return ok();
	}

	private Object changePassword(Store.User u, Req r) {
		if (u == null)
			return notLoggedIn();
		if (r.get("pwd").isEmpty())
			return fail("The new password cannot be empty.");
		// The new password replaces the old one directly; the session is the only check.
		u.pwd = r.get("pwd");
		return ok();
	}

	/** Keeps the newer of the client's settings (by DateUpdated) and the stored ones, and answers with the result. */
	private Object syncSettings(Store.User u, Req r) {
		if (u == null)
			return notLoggedIn();
		String clientDate = r.get("DateUpdated");
		// The dates are compared as text, so only a format whose text order matches time order
		// compares correctly. A missing DateUpdated is "" and never wins, so such a request only
		// reads back the stored values.
		if (clientDate.compareTo(u.dateUpdated) > 0) {
			u.dateUpdated = clientDate;
			u.firstname = r.get("Firstname");
			u.lastname = r.get("Lastname");
			u.gender = r.get("Gender");
			u.dob = r.get("DOB");
			// The nickname is taken only when it is free or already this user's; otherwise the old
			// one is kept and no error is given.
			Store.User sameNick = store.userByNickname(r.get("Nickname"));
			if (sameNick == null || sameNick == u)
				u.nickname = r.get("Nickname");
			Store.User sameEmail = store.userByEmail(r.get("Email"));
			// The email changes only when it contains '@' and no other user has it.
			if (r.get("Email").contains("@") && (sameEmail == null || sameEmail == u))
				u.email = r.get("Email").trim();
			// Only the keys listed in Store.SETTINGS that the request actually carries are
			// changed; other stored settings keep their values.
			for (String key : Store.SETTINGS)
				if (r.p.containsKey(key))
					u.settings.put(key, r.get(key));
		}
		// The reply reuses the caller's own token and does not start a new session.
		return loginObject(u, r.get("auth"));
	}

	private Object inviteFriend(Store.User u, Req r) {
		if (u == null)
			return notLoggedIn();
		Map<String, Object> m = new LinkedHashMap<>();
		// An email that already has an account gives success "0" with no error text, and no
		// invitation is recorded.
		if (store.userByEmail(r.get("email")) != null) {
			m.put("success", "0");
			return m;
		}
		// Stored as the inviter's id, the friend's name and the friend's email.
		store.invitations.add(new String[] { String.valueOf(u.id), r.get("name"), r.get("email") });
		return ok();
	}

	/** Counts the screens opened, per user (or guest) and screen. */
	private Object usagePing(Store.User u, Req r) {
		// Counts under a key of email (or "guest"), a space and the screen; merge starts at 1 and
		// adds 1 on each repeat.
		store.usagePings.merge((u == null ? "guest" : u.email) + " " + r.get("screen"), 1, Integer::sum);
		return ok();
	}

	// ---------------------------------------------------------------- logs

	private boolean ownsUserId(Store.User u, Req r) {
		// Both the session and the user_id parameter must name the same user; a mismatch counts as
		// not logged in.
		return u != null && r.get("user_id").equals(String.valueOf(u.id));
	}

	private Object logCount(Store.User u, Req r) {
		if (!ownsUserId(u, r))
			return notLoggedIn();
		Map<String, Object> m = ok();
		m.put("total_logs", String.valueOf(userLogs(u).size()));
		return m;
	}

	/** The user's logs, latest catch first. */
	private List<Store.Row> userLogs(Store.User u) {
		// Scans every stored log, so its cost grows with all users' logs, not only this user's.
		List<Store.Row> list = new ArrayList<>();
		for (Store.Row row : store.logs.values())
			if (row.userId == u.id)
				list.add(row);
		list.sort((a, b) -> {
			// CaughtDateTime is compared as text, newest first; serverDate stores it year-first,
			// so text order is time order. On equal or missing times the higher id comes first,
			// and a missing time sorts as "", which puts it last.
			int c = b.f.getOrDefault("CaughtDateTime", "").compareTo(a.f.getOrDefault("CaughtDateTime", ""));
			return c != 0 ? c : b.id - a.id;
		});
		return list;
	}

	/**
	 * updateId null creates a log and otherwise replaces the fields of the caller's existing log.
	 * The reply carries the log's id so the app can refer to it later.
	 */
	private Object saveLog(Store.User u, Req r, String updateId) {
		if (u == null)
			return notLoggedIn();
		Store.Row row;
		List<String> oldMedia = new ArrayList<>();
		if (updateId != null) {
			row = store.logs.get(parseId(updateId));
			if (row == null || row.userId != u.id)
				return fail("Log not found.");
			// The current media URLs are noted so the ones this save replaces can be deleted
			// afterwards.
			for (String key : List.of("Imgpath", "Videopath", "Audiopath"))
				oldMedia.add(row.f.getOrDefault(key, ""));
		} else {
			row = new Store.Row(store.nextId(), u.id);
			// Only a new log gets a creation time; an update keeps the stored one.
			row.f.put("FishCreateDate", Store.now());
		}
		// Every data parameter is copied as sent, including a base64 Imgpath, which is replaced
		// further down; IDFish and the file parts are left out.
		for (Map.Entry<String, String> e : r.p.entrySet())
			if (!TRANSPORT.contains(e.getKey()) && !List.of("IDFish", "video", "audio").contains(e.getKey()))
				row.f.put(e.getKey(), e.getValue());
		for (String side : new String[] { "Lat", "Long" }) {
			// The branch without a position names the minute and second parts differently.
			if (r.p.containsKey("CaughtGPSMinute" + side)) {
				// The minute and second values are also stored under the Feet and Inches keys,
				// which are the ones logObject sends back.
				row.f.put("CaughtGPSFeet" + side, r.get("CaughtGPSMinute" + side));
				row.f.put("CaughtGPSInches" + side, r.get("CaughtGPSSecond" + side));
			}
		}
		row.f.put("CaughtDateTime", serverDate(r.get("CaughtDateTime")));
		String image = r.get("Imgpath");
		// A non-empty Imgpath that does not start with "http" is read as base64 image data and
		// saved as log<id>_<millis>.png. The MIME decoder allows line breaks in the data; data
		// that still cannot be decoded leaves the log with no image.
		if (!image.isEmpty() && !image.startsWith("http")) {
			try {
				image = saveMedia(r, "log" + row.id + "_" + System.currentTimeMillis() + ".png", Base64.getMimeDecoder().decode(image));
			} catch (IllegalArgumentException e) {
				image = "";
			}
		}
		row.f.put("Imgpath", image);
		for (String kind : new String[] { "video", "audio" }) {
			// "video" gives the key Videopath and "audio" gives Audiopath.
			String key = Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "path";
			String url = r.get(key);
			// An uploaded file replaces any URL sent for it. Its filename has every character
			// outside letters, digits, '.', '_' and '-' turned into '_': "my clip.mp4" becomes
			// "my_clip.mp4".
			if (r.files.containsKey(kind))
				url = saveMedia(r, "log" + row.id + "_" + r.fileNames.get(kind).replaceAll("[^A-Za-z0-9._-]", "_"), r.files.get(kind));
			row.f.put(key, url);
		}
		row.f.put("FishModdate", Store.now());
		// The row is put into the store only once all of its fields are set; for an update this
		// puts back the same row object.
		store.logs.put(row.id, row);
		// URLs the row still uses are taken off the list, so a media file the client sent back
		// unchanged is kept and only replaced files are deleted.
		oldMedia.removeAll(List.of(row.f.get("Imgpath"), row.f.get("Videopath"), row.f.get("Audiopath")));
		dropMedia(oldMedia);
		Map<String, Object> m = ok();
		m.put("IDFish", String.valueOf(row.id));
		return m;
	}

	private String saveMedia(Req r, String name, byte[] data) {
		// A name already present is overwritten; the URL returned is the one handle's media branch
		// serves.
		store.media.put(name, data);
		return r.base + "api/media/" + name;
	}

	/**
	 * Only URLs under this server's /api/media/ path are acted on, and the stored name is the text
	 * after the last '/'; empty and outside URLs are ignored.
	 */
	private void dropMedia(List<String> urls) {
		for (String url : urls)
			if (url != null && url.contains("/api/media/"))
				store.media.remove(url.substring(url.lastIndexOf('/') + 1));
	}

	/** The app sends "MM/dd/yyyy h:mm a" and reads back "yyyy-MM-dd HH:mm:ss". */
	private static String serverDate(String text) {
		// The patterns are tried in order, and the first one that parses wins: "10:05 PM" in the
		// app's form comes out as "22:05:00". Parsing reads from the start and may leave trailing
		// text unread.
		for (String pattern : new String[] { "MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" }) {
			try {
				SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
				// Strict parsing rejects values such as month 13 rather than rolling them into the
				// next year.
				in.setLenient(false);
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(in.parse(text.trim()));
			} catch (ParseException e) {
				// try the next form
			}
		}
		// Text that no pattern reads is stored unchanged.
		return text;
	}

	private Object logPage(Store.User u, Req r) {
		List<Object> page = new ArrayList<>();
		// A mismatched or missing session gives an empty array, not a failure object.
		if (!ownsUserId(u, r))
			return page;
		List<Store.Row> all = userLogs(u);
		// page_index is an offset in records, not a page number; an unreadable value gives -1 and
		// is raised to 0.
		int from = Math.max(0, parseId(r.get("page_index")));
		// The default is 20 records; an unreadable count gives -1, and the page comes back empty.
		// Example: index 20 and count 20 return records 20 to 39 when the user has that many.
		int count = r.get("request_records").isEmpty() ? 20 : parseId(r.get("request_records"));
		for (int i = from; i < all.size() && i < from + count; i++)
			page.add(logObject(all.get(i)));
		return page;
	}

	/**
	 * Every one of these keys is written for each log, as "" when the log lacks it, so the app
	 * always sees the same set.
	 */
	private static final String[] LOG_FIELDS = { "FishName", "Weight_P", "Weight_O", "Weight_K", "Weight_G", "Length_In",
			"Length_Cm", "CaughtDateTime", "CaughtLocDesc", "Imgpath", "Videopath", "Audiopath", "Girth_In", "Girth_Cm",
			"Length_Ft", "Length_Mt", "TempF", "TempC", "FishCreateDate", "FishModdate", "WaterTempF", "WaterTempC",
			"depth_Mt", "depth_Ft", "note", "CaughtGPSDirectionLat", "CaughtGPSDirectionLong", "CaughtGPSDegreeLat",
			"CaughtGPSDegreeLong", "CaughtGPSFeetLat", "CaughtGPSFeetLong", "CaughtGPSInchesLat", "CaughtGPSInchesLong",
			"Pressure", "WindSpeedMPH", "WindSpeedKMPH", "WindDirection", "PrecipitationIN", "PrecipitationMM", "VisibilityMt",
			"VisibilityKm", "WeatherImage", "Forecast", "IDFishSpecies", "IDFishLureID", "IDFishStructureId", "IDFishMethodID",
			"IDFishScenarioId", "IDFishScenarioTypeId", "LureIsCustom", "IsFavorite", "status" };

	/** A stored log as the app's log page reads it, with the names its ids stand for. */
	private Map<String, Object> logObject(Store.Row row) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("IDFish", String.valueOf(row.id));
		for (String key : LOG_FIELDS)
			m.put(key, row.f.getOrDefault(key, ""));
		String species = row.f.getOrDefault("IDFishSpecies", "");
		// Nested lookups: the inner one finds the species' IDFishCategory and the outer one turns
		// that into the category name; the state name two lines below is found the same way,
		// through the species' stateid.
		m.put("FishCategory", store.refName("Categories", "IDFishCategory",
				store.refName("Species", "IDFishSpecies", species, "IDFishCategory"), "FishCategory"));
		m.put("StateName", store.refName("States", "IDState", store.refName("Species", "IDFishSpecies", species, "stateid"), "StateName"));
		String lure = row.f.getOrDefault("IDFishLureID", "");
		// An empty or unreadable lure id gives -1 and so no custom row. A custom lure's name is
		// shown only when LureIsCustom is "1" and the lure belongs to the log's owner; otherwise
		// the name is "".
		Store.Row custom = store.customLures.get(parseId(lure));
		m.put("LureName", "1".equals(row.f.get("LureIsCustom"))
				? (custom != null && custom.userId == row.userId ? custom.f.getOrDefault("CLurename", "") : "")
				: store.refName("Lures", "Lure_id", lure, "LureName"));
		m.put("scenname", store.refName("scenario", "scenid", row.f.get("IDFishScenarioId"), "scenname"));
		m.put("scentypename", store.refName("tblscenariotype", "scentypeid", row.f.get("IDFishScenarioTypeId"), "scentypename"));
		m.put("methname", store.refName("methods", "methid", row.f.get("IDFishMethodID"), "methname"));
		m.put("strucname", store.refName("structures", "strucid", row.f.get("IDFishStructureId"), "name"));

		// "4:custom,9:system" becomes [{RiggingName, RiggingType}], as a JSON text.
		JsonArray riggings = new JsonArray();
		// Items with no ':' or with an empty id are skipped. A custom rigging is named only when
		// it belongs to the log's owner; any other type is looked up in the standard table.
		for (String item : row.f.getOrDefault("FishRiggings", "").split(",")) {
			String[] idType = item.split(":");
			if (idType.length < 2 || idType[0].trim().isEmpty())
				continue;
			String name;
			if (idType[1].trim().equals("custom")) {
				Store.Row rig = store.customRiggings.get(parseId(idType[0]));
				name = rig != null && rig.userId == row.userId ? rig.f.getOrDefault("CusRigname", "") : "";
			} else
				name = store.refName("RiggingStandard", "Stanrigid", idType[0], "stanrigname");
			JsonObject o = new JsonObject();
			o.addProperty("RiggingName", name);
			o.addProperty("RiggingType", idType[1].trim());
			riggings.add(o);
		}
		// An empty string is sent rather than "[]" when there are no riggings.
		m.put("FishRiggings", riggings.size() == 0 ? "" : GSON.toJson(riggings));

		// "Line,Weight" with "a:b" becomes [{RiggingType:"Line",RiggingItem:"a"}, ...].
		List<Map<String, String>> items = new ArrayList<>();
		// The limit gives the last type the rest of the items, colons included: types
		// "Line,Weight" with items "a:b:c" pair Line with a and Weight with "b:c". Extra entries
		// on either side are dropped, and empty types are skipped.
		String[] types = row.f.getOrDefault("RiggingType", "").split(","),
				names = row.f.getOrDefault("RiggingItem", "").split(":", types.length);
		for (int i = 0; i < types.length && i < names.length; i++) {
			if (types[i].isEmpty())
				continue;
			Map<String, String> item = new LinkedHashMap<>();
			item.put("RiggingType", types[i]);
			item.put("RiggingItem", names[i]);
			items.add(item);
		}
		m.put("FishRiggingsCustom", items);
		return m;
	}

	private Object deleteLog(Store.User u, Req r) {
		if (u == null)
			return notLoggedIn();
		// Only the owner can delete a log; another user's id gives the same "Log not found." as an
		// id that does not exist.
		Store.Row row = store.logs.get(parseId(r.get("IDFish")));
		if (row == null || row.userId != u.id)
			return fail("Log not found.");
		store.logs.remove(row.id);
		// The log's media files are deleted together with the log.
		dropMedia(List.of(row.f.getOrDefault("Imgpath", ""), row.f.getOrDefault("Videopath", ""), row.f.getOrDefault("Audiopath", "")));
		return ok();
	}

	/**
	 * Blank, non-numeric, out-of-range or null text gives -1, which callers pass on as a lookup
	 * key.
	 */
	private static int parseId(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- favourites, lures, riggings

	private Object favourite(Store.User u, Req r, Function<Store.User, Set<String>> set, String idKey, Map<Integer, Store.Row> owned) {
		if (u == null)
			return notLoggedIn();
		// IDUser is optional, but when it is sent it must be the session's user.
		if (r.p.containsKey("IDUser") && !r.get("IDUser").equals(String.valueOf(u.id)))
			return fail("The user does not match this session.");
		String id = r.get(idKey).trim();
		// Only custom lures are checked against the user's own rows; a standard id is accepted as
		// any non-empty text.
		if (id.isEmpty() || (owned != null && !ownedBy(owned, id, u)))
			return fail("Unknown item.");
		// The favourites are sets, so adding an id twice keeps one copy and deleting an id that is
		// not there changes nothing.
		if (r.get("action").equals("add"))
			set.apply(u).add(id);
		else if (r.get("action").equals("delete"))
			set.apply(u).remove(id);
		else
			return fail("Unknown action.");
		return ok();
	}

	private Object customRiggingFavourite(Store.User u, Req r) {
		if (u == null)
			return notLoggedIn();
		String id = r.get("CusRigId").trim();
		// An empty or foreign id fails here, because parseId gives -1 and ownedBy then finds no
		// row of this user.
		if (!ownedBy(store.customRiggings, id, u))
			return fail("Unknown item.");
		// "1" adds the rigging to the favourites, and any other value, a missing one included,
		// removes it.
		if (r.get("isfavourite").equals("1"))
			u.favCustomRiggings.add(id);
		else
			u.favCustomRiggings.remove(id);
		return ok();
	}

	private static boolean ownedBy(Map<Integer, Store.Row> rows, String id, Store.User u) {
		Store.Row row = rows.get(parseId(id));
		return row != null && row.userId == u.id;
	}

	private Object saveLure(Store.User u, Req r, boolean update) {
		if (u == null)
			return notLoggedIn();
		Store.Row row;
		if (update) {
			row = store.customLures.get(parseId(r.get("CusLureId")));
			if (row == null || row.userId != u.id)
				return fail("Unknown lure.");
		} else {
			row = new Store.Row(store.nextId(), u.id);
			row.f.put("CLureCreatedate", Store.now());
			// The new lure is stored before its fields are filled; the store lock keeps other
			// requests from seeing it half-filled.
			store.customLures.put(row.id, row);
		}
		// The id and owner parameters are not copied, so a client cannot move a lure to another id
		// or user.
		for (Map.Entry<String, String> e : r.p.entrySet())
			if (!TRANSPORT.contains(e.getKey()) && !e.getKey().equals("CusLureId") && !e.getKey().equals("CusLureUserid"))
				row.f.put(e.getKey(), e.getValue());
		row.f.put("CLureModdate", Store.now());
		// The editor sends "1" for a favourite and "2" otherwise.
		return saved(row, r.get("CLureisfavourite").equals("1"), u.favCustomLures, "CusLureId");
	}

	private Object saveRigging(Store.User u, Req r) {
		if (u == null)
			return notLoggedIn();
		Store.Row row;
		// Only "update" and "add" are accepted; any other action changes nothing.
		if (r.get("action").equals("update")) {
			row = store.customRiggings.get(parseId(r.get("CusRigId")));
			if (row == null || row.userId != u.id)
				return fail("Unknown rigging.");
		} else if (r.get("action").equals("add")) {
			row = new Store.Row(store.nextId(), u.id);
			store.customRiggings.put(row.id, row);
		} else
			return fail("Unknown action.");
		// The creation date is read before the copy so an update cannot replace a non-empty stored
		// one; on add, whatever the client sent is kept.
		String created = row.f.get("CusRigCreateDate");
		for (Map.Entry<String, String> e : r.p.entrySet())
			if (!TRANSPORT.contains(e.getKey()) && !e.getKey().equals("action") && !e.getKey().equals("CusRigId"))
				row.f.put(e.getKey(), e.getValue());
		if (created != null && !created.isEmpty())
			row.f.put("CusRigCreateDate", created);
		// The owner is stored as text, overriding any CusRigUserid the client sent.
		row.f.put("CusRigUserid", String.valueOf(u.id));
		return saved(row, r.get("isfavourite").equals("1"), u.favCustomRiggings, "CusRigId");
	}

	/** Puts the saved row in favourites or takes it out; the reply names it under idKey. */
	private static Map<String, Object> saved(Store.Row row, boolean favourite, Set<String> favourites, String idKey) {
		// The id is stored as text, the same form the favourite handlers and deleteRow use.
		if (favourite)
			favourites.add(String.valueOf(row.id));
		else
			favourites.remove(String.valueOf(row.id));
		Map<String, Object> m = ok();
		m.put(idKey, String.valueOf(row.id));
		return m;
	}

	private Object deleteRow(Store.User u, Req r, Map<Integer, Store.Row> rows, String idKey, Set<String> favourites) {
		if (u == null)
			return notLoggedIn();
		if (!ownedBy(rows, r.get(idKey), u))
			return fail("Unknown item.");
		rows.remove(parseId(r.get(idKey)));
		// The id is removed in its trimmed text form, the same form in which it was added to the
		// favourites.
		favourites.remove(r.get(idKey).trim());
		return ok();
	}

	// ---------------------------------------------------------------- waypoints and routes

	private static final Pattern LIST_PART = Pattern.compile("(waypoints|routes)\\[(\\d+)\\]\\[(\\w+)\\]");

	private Object uploadWaypoints(Store.User u, Req r) {
		if (u == null)
			return notLoggedIn();
		// "end" is one of the transport parameters; only an upload that sends end=1 is stored.
		if (!r.get("end").equals("1"))
			return fail("Incomplete upload.");
		Map<Integer, Map<String, String>> waypoints = new TreeMap<>(), routes = new TreeMap<>();
		// Keys such as waypoints[3][lat] are grouped by type and index. The TreeMap orders the
		// indexes by number, so [10] comes after [2], and gaps in the numbering are closed. An
		// index too large for an int throws NumberFormatException, which handle turns into a 500.
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			Matcher m = LIST_PART.matcher(e.getKey());
			if (m.matches())
				(m.group(1).equals("waypoints") ? waypoints : routes)
						.computeIfAbsent(Integer.parseInt(m.group(2)), k -> new LinkedHashMap<>()).put(m.group(3), e.getValue());
		}
		// The whole lists are replaced, so waypoints missing from the upload are gone afterwards.
		u.waypoints = new ArrayList<>(waypoints.values());
		u.routes = new ArrayList<>(routes.values());
		return ok();
	}

	private Map<String, Object> waypointsSection(Store.User u, Req r) {
		Map<String, Object> m = new LinkedHashMap<>();
		// A guest gets an empty object with no checksum.
		if (u == null)
			return m;
		List<Map<String, String>> waypoints = new ArrayList<>(), routes = new ArrayList<>();
		for (Map<String, String> w : u.waypoints)
			waypoints.add(pick(w, "waypointname", "lat", "latDir", "lon", "lonDir"));
		for (Map<String, String> route : u.routes)
			routes.add(pick(route, "routename", "lat", "lon"));
		// A single checksum covers both lists, so a change in either sends both.
		return withChecksum(m, "checksum_waypoints", r, List.of(waypoints, routes), "waypoints", waypoints, "routes", routes);
	}

	private static Map<String, String> pick(Map<String, String> from, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		// Missing keys come out as "", so every entry has the same keys.
		for (String key : keys)
			m.put(key, from.getOrDefault(key, ""));
		return m;
	}

	// ---------------------------------------------------------------- table sync and content

	private Object multiple(Store.User u, Req r) {
		// One reply entry per script, in request order; an unknown script gives an empty object so
		// the positions still match what the client asked for.
		List<Object> reply = new ArrayList<>();
		for (String script : r.scripts) {
			switch (script) {
			case "fishing_strucmethd.php": reply.add(generalSection(u, r)); break;
			case "articles.php": reply.add(articlesSection(r)); break;
			case "banners.php": reply.add(bannersSection(r)); break;
			case "videos.php": reply.add(videosSection(r)); break;
			case "get_routes_and_waypoints.php": reply.add(waypointsSection(u, r)); break;
			default: reply.add(new LinkedHashMap<>());
			}
		}
		return reply;
	}

	/** Adds the checksum of the content, and the content itself unless the client already has it. */
	private static Map<String, Object> withChecksum(Map<String, Object> m, String checksumKey, Req r, Object content, Object... keyValues) {
		// The CRC32 of the content's JSON is sent as an unsigned decimal text from 0 to
		// 4294967295. When the client sends the same value under checksumKey, only the checksum
		// goes back. keyValues alternates names and values: a name at each even index and its
		// value after it.
		CRC32 crc = new CRC32();
		crc.update(GSON.toJson(content).getBytes(StandardCharsets.UTF_8));
		String checksum = String.valueOf(crc.getValue());
		m.put(checksumKey, checksum);
		if (!checksum.equals(r.get(checksumKey)))
			for (int i = 0; i < keyValues.length; i += 2)
				m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	/**
	 * The reference tables (from the seed data, when read) under their own checksum, then the
	 * user's custom lures and riggings and favourites.
	 */
	private Map<String, Object> generalSection(Store.User u, Req r) {
		Map<String, Object> m = new LinkedHashMap<>();
		if (!store.reference.isEmpty()) {
			Object[] reference = referenceParts();
			// The array serves both as the checksummed content and as the name and value pairs,
			// because it already alternates names and tables. Guests get the reference tables too.
			withChecksum(m, "checksum_strucmethd_nonvolatile", r, reference, reference);
		}
		if (u == null)
			return m;
		List<Map<String, Object>> lures = new ArrayList<>(), riggings = new ArrayList<>();
		for (Store.Row row : store.customLures.values())
			if (row.userId == u.id)
				lures.add(lureObject(u, row));
		for (Store.Row row : store.customRiggings.values())
			if (row.userId == u.id)
				riggings.add(riggingObject(u, row));
		List<Map<String, String>> favLures = new ArrayList<>(), favRiggings = new ArrayList<>();
		// Standard favourites come before custom ones, each marked with its type.
		for (String id : u.favLures)
			favLures.add(pair("IDLure", id, "type", "standard"));
		for (String id : u.favCustomLures)
			favLures.add(pair("IDLure", id, "type", "custom"));
		for (String id : u.favRiggings)
			favRiggings.add(pair("IDRigging", id, "type", "standard"));
		for (String id : u.favCustomRiggings)
			favRiggings.add(pair("IDRigging", id, "type", "custom"));
		Object[] parts = { "LureCustom", lures, "RiggingCustom", riggings,
				"FavoriteSpecies", idObjects(u.favSpecies, "IDSpecies"), "FavoriteStructures", idObjects(u.favStructures, "IDStructure"),
				"FavoriteMethods", idObjects(u.favMethods, "IDMethod"), "FavoriteLures", favLures, "FavoriteRiggings", favRiggings };
		// The user's own data has a checksum separate from the reference tables, so a change in
		// one does not resend the other.
		return withChecksum(m, "checksum_strucmethd", r, parts, parts);
	}

	/** The seed rows of a table. */
	private List<Map<String, String>> ref(String table) {
		// Table names are looked up in lower case, so "States" and "states" find the same table; a
		// missing table gives an empty list.
		return store.reference.getOrDefault(table.toLowerCase(Locale.US), List.of());
	}

	/** The reference tables as the app reads them; each state carries its species ids as JSON text. */
	private Object[] referenceParts() {
		List<Map<String, String>> states = new ArrayList<>();
		// Each state scans every link row, so the cost is the number of states times the number of
		// links.
		for (Map<String, String> state : ref("States")) {
			List<Integer> ids = new ArrayList<>();
			for (Map<String, String> link : ref("tblfishspeciesbystate"))
				if (state.get("IDState").equals(link.get("IDState")))
					ids.add(Integer.valueOf(link.get("IDFishSpecies")));
			Map<String, String> s = new LinkedHashMap<>(state);
			// The ids become JSON text inside the state, such as "{\"IDFishSpecies\":[3,7]}", and
			// are not sent as a nested array.
			s.put("StatesSpecies", GSON.toJson(Map.of("IDFishSpecies", ids)));
			states.add(s);
		}
		Map<String, Object> species = new LinkedHashMap<>(), lure = new LinkedHashMap<>();
		species.put("Regions", ref("Regions"));
		species.put("States", states);
		species.put("Species", ref("Species"));
		species.put("Categories", ref("Categories"));
		species.put("SubCategories", ref("SubCategories"));
		species.put("FishAltNames", ref("tblAltNames"));
		for (String table : new String[] { "LureCat", "Luresubcat", "Lures" })
			lure.put(table, ref(table));
		return new Object[] { "Species", species, "methods", ref("methods"), "structures", ref("structures"),
				"scenarioType", ref("tblscenariotype"), "scenario", ref("scenario"), "Lure", lure,
				"Color", ref("LureColors"), "Colorpattern", ref("LureColorPattern"), "Blade", ref("LureBladeType"),
				"Hook", ref("LureHookType"), "Sound", ref("LureSound"), "Rigging", Map.of("RiggingStandard", ref("RiggingStandard")),
				"WeightType", ref("tblrigmastweighttype"), "Float", ref("tblrigmastfloat"), "RiggingColor", ref("tblrigmastcolor"),
				"LineType", ref("tblrigmastlinetype"), "ConnType", ref("tblrigmastconntype") };
	}

	/** An object of the given keys and values, in that order. */
	private static Map<String, String> pair(String... keysAndValues) {
		Map<String, String> m = new LinkedHashMap<>();
		// The arguments must come in pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static List<Map<String, String>> idObjects(Iterable<String> ids, String key) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String id : ids)
			list.add(pair(key, id));
		return list;
	}

	/** Ids the app sends joined with "," or ":" as [{key: id}, ...]. */
	private static List<Map<String, String>> idList(String joined, String key) {
		List<Map<String, String>> list = new ArrayList<>();
		// Both ',' and ':' separate ids, and blank entries and the text "null" are skipped:
		// "3,5:9,null, " gives 3, 5 and 9.
		for (String id : joined.split("[,:]"))
			if (!id.trim().isEmpty() && !id.trim().equals("null"))
				list.add(pair(key, id.trim()));
		return list;
	}

	private static Map<String, Object> copy(Store.Row row, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		// A missing field comes out as "", so every object has the same keys.
		for (String key : keys)
			m.put(key, row.f.getOrDefault(key, ""));
		return m;
	}

	private static Map<String, Object> lureObject(Store.User u, Store.Row row) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("CusLureId", String.valueOf(row.id));
		m.putAll(copy(row, "CLurename", "CLuretype", "CLureweight_O", "CLureweight_G", "CLurelength_In", "CLurelength_Cm",
				"CLurerunningdepth_Ft", "CLurerunningdepth_Mt", "CLuresound", "CLurenote"));
		// Some stored names differ from the reply names: spe_color_name is sent as LineColorCustom
		// and colors_pat as colorpat.
		m.put("LineColorCustom", row.f.getOrDefault("spe_color_name", ""));
		// The favourite flag comes from the user's set, not from the stored CLureisfavourite
		// field.
		m.put("CLureisfavourite", u.favCustomLures.contains(String.valueOf(row.id)) ? "1" : "0");
		m.putAll(copy(row, "CLureCreatedate", "CLureModdate"));
		m.put("colors", idList(row.f.getOrDefault("colors", ""), "LureColorid"));
		m.put("hooks", idList(row.f.getOrDefault("hooks", ""), "Lurehookid"));
		m.put("colorpat", idList(row.f.getOrDefault("colors_pat", ""), "LureColorpatid"));
		m.put("blades", idList(row.f.getOrDefault("blades", ""), "Lurebladeid"));
		m.putAll(copy(row, "CusColorPattern", "CusLuresound", "CusBladeType", "CusHookType"));
		return m;
	}

	private static Map<String, Object> riggingObject(Store.User u, Store.Row row) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("CusRigId", String.valueOf(row.id));
		m.putAll(copy(row, "CusRigname", "CusRigUserid", "CusRigImg", "CusRigTypeId", "CusLineTypeId", "CusLineRating_Lbs",
				"CusLineRating_Kg", "LineColorId", "LineColorCustom", "LineNote", "ConnRating_Lbs", "ConnRating_Kg", "ConnRatingNote"));
		m.put("CusConnTypeId", idList(row.f.getOrDefault("CusConnTypeId", ""), "MastRigConnTypeid"));
		m.putAll(copy(row, "WeightSys_Lbs", "WeightSys_Kg", "WeightSys_Gm", "WeightSys_O", "WeightSysNote"));
		m.put("CusWeightTypeId", idList(row.f.getOrDefault("CusWeightTypeId", ""), "MastRigWeightTypeid"));
		m.put("FloatCustom", idList(row.f.getOrDefault("FloatCustom", ""), "MastRigFloatid"));
		m.putAll(copy(row, "MiscCustom", "CusRigNote", "CusRigCreateDate", "CusRigModdate", "CRigIDFish", "isStandardRig"));
		m.put("isfavourite", u.favCustomRiggings.contains(String.valueOf(row.id)) ? "1" : "0");
		// The stored names floatsstrcoustom and rigtypecoustom are sent as CustomFloatStr and
		// CustomRigType.
		m.put("CustomFloatStr", row.f.getOrDefault("floatsstrcoustom", ""));
		m.put("CustomRigType", row.f.getOrDefault("rigtypecoustom", ""));
		m.putAll(copy(row, "CusWeightTypeCustom", "CusConnTypeCustom", "CusLineTypeCustom"));
		return m;
	}

	private String mediaUrl(Req r, String name) {
		// Uses the same URL form as saveMedia, so these files are served by handle's media branch.
		return r.base + "api/media/" + name;
	}

	private Map<String, Object> bannersSection(Req r) {
		List<Map<String, String>> list = new ArrayList<>();
		for (JsonElement e : store.banners) {
			JsonObject o = e.getAsJsonObject();
			Map<String, String> banner = new LinkedHashMap<>();
			// A banner without name, img, site_url or b_type throws NullPointerException here, and
			// handle answers 500.
			banner.put("name", o.get("name").getAsString());
			banner.put("img_url", mediaUrl(r, o.get("img").getAsString()));
			banner.put("site_url", o.get("site_url").getAsString());
			banner.put("b_type", o.get("b_type").getAsString());
			list.add(banner);
		}
		return withChecksum(new LinkedHashMap<>(), "checksum_banners", r, list, "banners", list);
	}

	private Map<String, Object> articlesSection(Req r) {
		// Only article heads are listed here; article() adds the bodies for a single id.
		List<Map<String, Object>> categories = groups(store.articles, "name", o -> articleHead(r, o));
		return withChecksum(new LinkedHashMap<>(), "checksum_articles", r, categories, "categories", categories);
	}

	/** Each group as its nameKey and its "entries", every entry made by entry. */
	private static List<Map<String, Object>> groups(JsonArray groups, String nameKey, Function<JsonObject, Map<String, Object>> entry) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (JsonElement g : groups) {
			List<Map<String, Object>> entries = new ArrayList<>();
			// Each group needs an "entries" array and a nameKey value; a group without either
			// throws, and handle answers 500.
			for (JsonElement e : g.getAsJsonObject().getAsJsonArray("entries"))
				entries.add(entry.apply(e.getAsJsonObject()));
			Map<String, Object> group = new LinkedHashMap<>();
			group.put(nameKey, g.getAsJsonObject().get(nameKey).getAsString());
			group.put("entries", entries);
			out.add(group);
		}
		return out;
	}

	private Map<String, Object> articleHead(Req r, JsonObject o) {
		Map<String, Object> m = new LinkedHashMap<>();
		// The id is sent as a number; the other head fields are sent as text.
		m.put("id", o.get("id").getAsInt());
		for (String key : new String[] { "timestamp", "edit_timestamp", "pinned", "title", "author" })
			m.put(key, o.get(key).getAsString());
		List<String> images = new ArrayList<>();
		for (JsonElement image : o.getAsJsonArray("images"))
			images.add(mediaUrl(r, image.getAsString()));
		m.put("images", images);
		return m;
	}

	/**
	 * Searches every category for the first entry whose id text matches. Images are inlined as
	 * base64, and a missing file is skipped. An unknown id gives a failure object with status 200.
	 */
	private Object article(Req r) {
		for (JsonElement c : store.articles)
			for (JsonElement e : c.getAsJsonObject().getAsJsonArray("entries")) {
				JsonObject o = e.getAsJsonObject();
				if (!r.get("id").equals(o.get("id").getAsString()))
					continue;
				Map<String, Object> m = articleHead(r, o);
				for (String key : new String[] { "body_html", "body_text", "suggested_body_type" })
					m.put(key, o.get(key).getAsString());
				List<String> encoded = new ArrayList<>();
				for (JsonElement image : o.getAsJsonArray("images")) {
					byte[] data = store.mediaFile(image.getAsString());
					if (data != null)
						encoded.add(Base64.getEncoder().encodeToString(data));
				}
				m.put("images_base64", encoded);
				return m;
			}
		return fail("No such article.");
	}

	private Map<String, Object> videosSection(Req r) {
		// Video and thumbnail names become media URLs under this server; the other fields are
		// copied as text.
		List<Map<String, Object>> galleries = groups(store.videos, "fullname", o -> {
			Map<String, Object> entry = new LinkedHashMap<>();
			for (String key : new String[] { "id", "timestamp", "edit_timestamp", "title", "username", "keywords", "comments" })
				entry.put(key, o.get(key).getAsString());
			entry.put("url", mediaUrl(r, o.get("file").getAsString()));
			entry.put("thumb_url", mediaUrl(r, o.get("thumb").getAsString()));
			for (String key : new String[] { "validated", "views", "width", "height", "duration" })
				entry.put(key, o.get(key).getAsString());
			return entry;
		});
		return withChecksum(new LinkedHashMap<>(), "checksum_videos", r, galleries, "galleries", galleries);
	}

	// ---------------------------------------------------------------- HTTP

	static String contentType(String name) {
		// The extension is compared in lower case; a name with no dot uses the whole name as the
		// extension and so gets application/octet-stream.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "m4a": return "audio/mp4";
		case "amr": return "audio/amr";
		default: return "application/octet-stream";
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells the server there is no body, so an empty reply sends only the
		// headers and the stream is never opened.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}
}
