/*
 * Serves a JSON weather API, tides, daily sunrise and sunset times, and a Twitter-style
 * bearer-token and timeline pair from one HttpHandler. handle reads the query and any form body
 * into one map, picks a branch by path prefix, and turns any runtime exception into a 500 failure
 * envelope. The constructor reads the seed files for places, tide stations, tweets and map layers
 * once, and throws if any of them cannot be read. After that, the only state that changes is the
 * set of issued bearer tokens. Weather figures come from WeatherModel at the requested point and
 * time, sun and moon data from SunMoon, and tides from each TideStation's constituents. None of it
 * comes from a live station or feed.
 */
package fishinserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Weather side of the replacement server: the weather API the app and the weather-maps stand-in
 * call (places, observations, forecasts, sun and moon, map layers), tides, sunrise/sunset and the
 * Twitter token and timeline calls. Weather comes from {@link WeatherModel}, sun and moon from
 * {@link SunMoon}, tides from each {@link TideStation}'s constituents; places, stations, tweets
 * and the map layer list are seed files in the data directory (system property
 * "fishinserver.data", default stubs/server/data).
 */
public class WeatherApi implements HttpHandler {

	public static final String[] PATHS = { "/places/", "/observations/", "/forecasts/", "/sunmoon/",
			"/tides/", "/sun/", "/oauth2/", "/1.1/", "/maps/", "/stormcells/", "/records/",
			"/tropicalcyclones/", "/fires/", "/droughts/" };

	private static final double KM_PER_MI = 1.609344;
	/** Offsets without a colon ("-0500"): the app parses with SimpleDateFormat's "Z". */
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

	private final List<String[]> places = new ArrayList<>();
	private final List<TideStation> stations = new ArrayList<>();
	private final JsonArray twitterUsers;
	private final JsonObject mapLayers;
	/**
	 * Tokens live only in this in-memory set. They are lost on restart, and no path here removes
	 * one, whereas Twitter also offers a call to invalidate a bearer token.
	 */
	private final Set<String> bearerTokens = ConcurrentHashMap.newKeySet();

	public WeatherApi() {
		Path dir = Paths.get(System.getProperty("fishinserver.data", "stubs/server/data"));
		try {
			for (String line : Files.readAllLines(dir.resolve("places.txt"), StandardCharsets.UTF_8)) {
				if (!line.isBlank() && !line.startsWith("#")) places.add(line.split("\\|", -1));
			}
			for (String line : Files.readAllLines(dir.resolve("tide_stations.txt"), StandardCharsets.UTF_8)) {
				if (!line.isBlank() && !line.startsWith("#")) stations.add(new TideStation(line));
			}
			// Tweets come only from this seed file, read once. Each timeline therefore stays the
			// same between calls until the server restarts, unlike Twitter's live timelines, which
			// gain new tweets over time.
			twitterUsers = JsonParser.parseString(Files.readString(dir.resolve("tweets.json"))).getAsJsonArray();
			// The map layer list and its permissions are fixed by this file. The "/maps/layers"
			// branch hands them back unchanged, whatever the caller's key or parameters.
			mapLayers = JsonParser.parseString(Files.readString(dir.resolve("map_layers.json"))).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("weather seed data not readable in " + dir.toAbsolutePath(), e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = params(ex);
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/oauth2/token")) {
				token(ex, q);
			} else if (path.startsWith("/1.1/statuses/user_timeline")) {
				timeline(ex, q);
			} else if (path.startsWith("/sun/")) {
				sun(ex, q);
			} else if (path.startsWith("/maps/layers")) {
				JsonObject r = ok(mapLayers.get("layers"));
				r.add("permissions", mapLayers.get("permissions"));
				send(ex, 200, r);
			} else {
				String loc = path.startsWith("/sunmoon/") ? path.substring(9) : q.get("p");
				double[] p = location(loc);
				if (p == null) {
					send(ex, 400, fail("invalid_location", "The requested location was not valid."));
				} else {
					send(ex, 200, weather(path, q, p[0], p[1]));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 500, fail("internal_error", String.valueOf(e)));
		}
	}

	private JsonObject weather(String path, Map<String, String> q, double lat, double lon) {
		// Every weather branch works from the current clock. Observations are snapped to 5-minute
		// steps and computed from WeatherModel rather than reported, so two calls inside the same
		// 5 minutes give identical observations.
		long now = System.currentTimeMillis() / 1000;
		ZoneId zone = zone(lat, lon);
		double radiusKm = radiusKm(q.get("radius"));
		int limit = intParam(q.get("limit"), 0);
		if (path.startsWith("/places/")) {
			JsonArray r = new JsonArray();
			for (String[] pl : nearestPlaces(lat, lon, radiusKm, Math.max(limit, 1))) {
				r.add(o("id", pl[0], "loc", loc(num(pl[4]), num(pl[5])), "place", place(pl),
						"profile", o("tz", pl[6]), "relativeTo", relativeTo(lat, lon, num(pl[4]), num(pl[5]))));
			}
			return ok(r);
		} else if (path.startsWith("/observations/closest")) {
			JsonArray r = new JsonArray();
			for (String[] pl : nearestPlaces(lat, lon, radiusKm, Math.max(limit, 1))) {
				double plat = num(pl[4]), plon = num(pl[5]);
				JsonObject rel = relativeTo(lat, lon, plat, plon);
				// The map places its marker at relativeTo: the station's own position.
				rel.addProperty("lat", plat);
				rel.addProperty("lon", plon);
				rel.addProperty("long", plon);
				r.add(o("id", pl[0], "loc", loc(plat, plon), "place", place(pl), "profile", o("tz", pl[6]),
						"ob", observation(plat, plon, now, ZoneId.of(pl[6])), "relativeTo", rel));
			}
			return ok(r);
		} else if (path.startsWith("/observations/")) {
			String[] pl = nearestPlaces(lat, lon, Double.MAX_VALUE, 1).get(0);
			return ok(o("id", String.format("%.3f,%.3f", lat, lon), "loc", loc(lat, lon), "place", place(pl),
					"profile", o("tz", zone.getId()), "ob", observation(lat, lon, now, zone)));
		} else if (path.startsWith("/forecasts/")) {
			return ok(a(forecast(q, lat, lon, now, zone)));
		} else if (path.startsWith("/sunmoon/")) {
			return ok(sunMoon(q, lat, lon, zone));
		} else if (path.startsWith("/tides/")) {
			return ok(tides(q, lat, lon, radiusKm));
		} else if (path.startsWith("/stormcells/")) {
			return ok(stormCells(lat, lon, radiusKm, limit, now, zone));
		} else if (path.startsWith("/records/")) {
			return ok(records(lat, lon, radiusKm, limit, now));
		} else if (path.startsWith("/fires/")) {
			return ok(riskAreas(true, lat, lon, radiusKm, limit, now));
		} else if (path.startsWith("/droughts/")) {
			return ok(riskAreas(false, lat, lon, radiusKm, limit, now));
		} else if (path.startsWith("/tropicalcyclones/")) {
			return ok(cyclones(lat, lon, radiusKm, limit, now));
		}
		return fail("invalid_endpoint", "Unknown endpoint " + path);
	}

	// ---- weather ---------------------------------------------------------------------------

	private JsonObject observation(double lat, double lon, long now, ZoneId zone) {
		long t = now - now % 300;
		WeatherModel w = new WeatherModel(lat, lon, t);
		double rainToday = 0;
		long midnight = ZonedDateTime.ofInstant(Instant.ofEpochSecond(t), zone).truncatedTo(ChronoUnit.DAYS).toEpochSecond();
		for (long h = midnight; h < t; h += 3600) {
			rainToday += new WeatherModel(lat, lon, h).precipMM * Math.min(3600, t - h) / 3600;
		}
		return o("timestamp", t, "dateTimeISO", iso(t, zone), "tempC", Math.round(w.tempC), "tempF", Math.round(WeatherModel.toF(w.tempC)),
				"dewpointC", Math.round(w.dewpointC), "dewpointF", Math.round(WeatherModel.toF(w.dewpointC)),
				"humidity", Math.round(w.humidity), "pressureMB", Math.round(w.pressureMB), "pressureIN", r2(w.pressureMB * 0.02953),
				"windKPH", Math.round(w.windKph), "windMPH", Math.round(w.windKph / KM_PER_MI),
				"windSpeedKPH", Math.round(w.windKph), "windSpeedMPH", Math.round(w.windKph / KM_PER_MI),
				"windDirDEG", Math.round(w.windDeg), "windDir", WeatherModel.compass(w.windDeg),
				"weather", w.weather, "weatherShort", w.weather, "icon", w.icon,
				"visibilityKM", r1(w.visibilityKm), "visibilityMI", r1(w.visibilityKm / KM_PER_MI),
				"precipMM", r1(rainToday), "precipIN", r2(rainToday / 25.4), "isDay", w.day);
	}

	/** Daily periods (local days from "from", "to" as +Nday) or, with filter=1hr, hourly ones. */
	private JsonObject forecast(Map<String, String> q, double lat, double lon, long now, ZoneId zone) {
		boolean hourly = q.getOrDefault("filter", "").contains("1hr");
		int days = plusDays(q.get("to"), 7);
		int limit = intParam(q.get("limit"), 0);
		JsonArray periods = new JsonArray();
		if (hourly) {
			long start = startTime(q.get("from"), zone, now);
			int n = limit > 0 ? limit : days * 24;
			for (int i = 0; i < n; i++) {
				long t = start + i * 3600L;
				WeatherModel w = new WeatherModel(lat, lon, t);
				double c = w.tempC;
				periods.add(period(t, zone, c, c, c, w, w.precipMM, w.windKph));
			}
		} else {
			LocalDate first = startDate(q.get("from"), zone);
			int n = limit > 0 ? limit : days;
			for (int i = 0; i < n; i++) {
				long t0 = first.plusDays(i).atStartOfDay(zone).toEpochSecond();
				long t1 = first.plusDays(i + 1).atStartOfDay(zone).toEpochSecond();
				double max = -1e9, min = 1e9, sum = 0, rain = 0, wind = 0, cloud = 0;
				int count = 0;
				for (long t = t0; t < t1; t += 3600, count++) {
					WeatherModel w = new WeatherModel(lat, lon, t);
					max = Math.max(max, w.tempC);
					min = Math.min(min, w.tempC);
					sum += w.tempC;
					rain += w.precipMM;
					wind += w.windKph;
					cloud += w.cloud;
				}
				long noon = first.plusDays(i).atTime(12, 0).atZone(zone).toEpochSecond();
				WeatherModel w = new WeatherModel(lat, lon, noon);
				cloud /= count;
				String[] d = WeatherModel.describe(cloud, rain > 1 ? rain : 0, sum / count, true);
				JsonObject p = period(first.plusDays(i).atTime(7, 0).atZone(zone).toEpochSecond(), zone, max, min, sum / count, w, rain, wind / count);
				p.addProperty("weather", d[1]);
				p.addProperty("icon", d[0] + ".png");
				p.addProperty("sky", Math.round(cloud * 100));
				periods.add(p);
			}
		}
		return o("loc", loc(lat, lon), "interval", hourly ? "1hr" : "day", "profile", o("tz", zone.getId()), "periods", periods);
	}

	private static JsonObject period(long t, ZoneId zone, double max, double min, double avg, WeatherModel w, double rainMM, double windKph) {
		return o("timestamp", t, "dateTimeISO", iso(t, zone),
				"maxTempC", Math.round(max), "maxTempF", Math.round(WeatherModel.toF(max)),
				"minTempC", Math.round(min), "minTempF", Math.round(WeatherModel.toF(min)),
				"avgTempC", Math.round(avg), "avgTempF", Math.round(WeatherModel.toF(avg)),
				"tempC", Math.round(w.tempC), "tempF", Math.round(WeatherModel.toF(w.tempC)),
				"humidity", Math.round(w.humidity), "pop", Math.round(Math.min(100, w.cloud * 110 - 30 < 0 ? 0 : w.cloud * 110 - 30)),
				"precipMM", r1(rainMM), "precipIN", r2(rainMM / 25.4),
				"pressureMB", Math.round(w.pressureMB), "pressureIN", r2(w.pressureMB * 0.02953),
				"windDir", WeatherModel.compass(w.windDeg), "windDirDEG", Math.round(w.windDeg),
				"windSpeedKPH", Math.round(windKph), "windSpeedMPH", Math.round(windKph / KM_PER_MI),
				"weather", w.weather, "icon", w.icon, "isDay", w.day);
	}

	// ---- sun, moon, tides --------------------------------------------------------------------

	/** One entry per local day from the date of "from", for "limit" days (or up to "to"). */
	private JsonArray sunMoon(Map<String, String> q, double lat, double lon, ZoneId zone) {
		LocalDate first = startDate(q.get("from"), zone);
		int n = intParam(q.get("limit"), 0);
		if (n <= 0) {
			LocalDate last = startDate(q.get("to"), zone);
			n = q.get("to") == null ? 1 : (int) Math.max(1, ChronoUnit.DAYS.between(first, last) + 1);
		}
		JsonArray r = new JsonArray();
		for (int i = 0; i < Math.min(n, 400); i++) {
			long t0 = first.plusDays(i).atStartOfDay(zone).toEpochSecond();
			long t1 = first.plusDays(i + 1).atStartOfDay(zone).toEpochSecond();
			Long[] sun = SunMoon.riseSetTransit(false, lat, lon, t0, t1);
			Long[] moon = SunMoon.riseSetTransit(true, lat, lon, t0, t1);
			double e = SunMoon.elongation((t0 + t1) / 2.0);
			JsonObject phase = o("phase", r2(e / 360), "name", SunMoon.phaseName(e),
					"illum", Math.round(SunMoon.illumination(e) * 100), "age", r2(SunMoon.age(e)), "angle", r2(e));
			r.add(o("loc", loc(lat, lon), "timestamp", t0, "dateTimeISO", iso(t0, zone),
					"sun", o("rise", sun[0], "riseISO", iso(sun[0], zone), "set", sun[1], "setISO", iso(sun[1], zone),
							"transit", sun[2], "transitISO", iso(sun[2], zone)),
					"moon", o("rise", moon[0], "riseISO", iso(moon[0], zone), "set", moon[1], "setISO", iso(moon[1], zone),
							"transit", moon[2], "transitISO", iso(moon[2], zone), "phase", phase)));
		}
		return r;
	}

	/** Stations within the radius (default 80 km), nearest first, with their high and low waters. */
	private JsonArray tides(Map<String, String> q, double lat, double lon, double radiusKm) {
		double radius = q.get("radius") == null ? 80 : radiusKm;
		int limit = intParam(q.get("limit"), 5);
		List<TideStation> near = new ArrayList<>();
		for (TideStation s : stations) {
			if (km(lat, lon, s.lat, s.lon) <= radius) near.add(s);
		}
		near.sort(Comparator.comparingDouble(s -> km(lat, lon, s.lat, s.lon)));
		JsonArray r = new JsonArray();
		for (TideStation s : near.subList(0, Math.min(limit, near.size()))) {
			ZoneId zone = ZoneId.of(s.tz);
			LocalDate first = startDate(q.get("from"), zone);
			long from = first.atStartOfDay(zone).toEpochSecond();
			long to = first.plusDays(plusDays(q.get("to"), 4)).atStartOfDay(zone).toEpochSecond();
			JsonArray periods = new JsonArray();
			for (double[] e : s.extremes(from, to)) {
				long t = (long) e[0];
				periods.add(o("timestamp", t, "dateTimeISO", iso(t, zone), "type", e[2] == 1 ? "h" : "l",
						"heightFT", r1(e[1] / 0.3048), "heightM", r2(e[1])));
			}
			r.add(o("id", s.id, "loc", loc(s.lat, s.lon),
					"place", o("name", s.name, "state", s.state, "country", s.country),
					"profile", o("tz", s.tz, "tideID", s.id), "relativeTo", relativeTo(lat, lon, s.lat, s.lon),
					"periods", periods));
		}
		return r;
	}

	/** Dashboard sunrise/sunset: [{"date","sunrise","sunset"}] in 12-hour "h:mm" at the given UTC offset. */
	private void sun(HttpExchange ex, Map<String, String> q) throws IOException {
		double[] p = location(q.get("lat") + "," + q.get("lng"));
		LocalDate date;
		ZoneOffset offset;
		try {
			date = LocalDate.parse(q.get("date"), DateTimeFormatter.ofPattern("dd-MM-yyyy"));
			offset = ZoneOffset.ofTotalSeconds((int) Math.round(Double.parseDouble(q.getOrDefault("timezone", "0")) * 3600));
		} catch (RuntimeException e) {
			p = null;
			date = null;
			offset = null;
		}
		if (p == null) {
			send(ex, 400, fail("invalid_request", "date, lat, lng and timezone are required"));
			return;
		}
		DateTimeFormatter hm = DateTimeFormatter.ofPattern("h:mm");
		JsonArray r = new JsonArray();
		for (int i = 0; i <= Math.min(intParam(q.get("days"), 0), 30); i++) {
			long t0 = date.plusDays(i).atStartOfDay(offset).toEpochSecond();
			Long[] s = SunMoon.riseSetTransit(false, p[0], p[1], t0, t0 + 86400);
			r.add(o("date", date.plusDays(i).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
					"sunrise", s[0] == null ? "--" : Instant.ofEpochSecond(s[0]).atOffset(offset).format(hm),
					"sunset", s[1] == null ? "--" : Instant.ofEpochSecond(s[1]).atOffset(offset).format(hm)));
		}
		send(ex, 200, r);
	}

	// ---- map layers ------------------------------------------------------------------------

	/** Storm cells where the model has deep convection: heavy cloud over warm air. */
	private JsonArray stormCells(double lat, double lon, double radiusKm, int limit, long now, ZoneId zone) {
		JsonArray r = new JsonArray();
		for (double[] g : grid(lat, lon, radiusKm, 0.5)) {
			WeatherModel w = new WeatherModel(g[0], g[1], now);
			// Cells are scattered: only some points of a convective area (heavy cloud, warm air) hold one.
			double scatter = Math.sin(g[0] * 7.3 + now / 3600.0 / 3) * Math.sin(g[1] * 5.9 - now / 3600.0 / 4);
			if (w.cloud < 0.86 || w.tempC < 12 || scatter < 0.8 || r.size() >= (limit > 0 ? limit : 50)) continue;
			double strength = (w.cloud - 0.86) / 0.14;
			int tvs = strength > 0.9 ? 1 : 0;
			int mda = (int) Math.round(strength * 20);
			int hail = (int) Math.round(strength * 100);
			String type = tvs == 1 ? "tornado" : mda > 2 && strength > 0.5 ? "rotating" : hail >= 70 ? "hail" : "general";
			double dirTo = (w.windDeg + 180) % 360, speedMph = w.windKph * 1.5 / KM_PER_MI;
			JsonArray locs = new JsonArray();
			List<JsonElement> left = new ArrayList<>(), right = new ArrayList<>();
			for (int m = 0; m <= 60; m += 15) {
				double distKm = speedMph * KM_PER_MI * m / 60.0, spread = 2 + distKm * 0.3;
				double[] c = move(g[0], g[1], dirTo, distKm);
				if (m > 0) locs.add(o("lat", r4(c[0]), "lon", r4(c[1]), "timestamp", now + m * 60L, "dateTimeISO", iso(now + m * 60L, zone)));
				double[] lp = move(c[0], c[1], dirTo - 90, spread), rp = move(c[0], c[1], dirTo + 90, spread);
				left.add(o("lat", r4(lp[0]), "lon", r4(lp[1])));
				right.add(0, o("lat", r4(rp[0]), "lon", r4(rp[1])));
			}
			r.add(o("id", String.format("cell_%d_%d", Math.round(g[0] * 10), Math.round(g[1] * 10)), "loc", loc(g[0], g[1]),
					"ob", o("timestamp", now, "dateTimeISO", iso(now, zone), "tvs", tvs, "mda", mda, "hail", o("prob", hail),
							"movement", o("dirTo", WeatherModel.compass(dirTo), "dirToDEG", Math.round(dirTo), "speedMPH", Math.round(speedMph),
									"speedKMH", Math.round(speedMph * KM_PER_MI))),
					"traits", o("type", type), "forecast", o("cone", o("wide", ring(left, right)), "locs", locs)));
		}
		return r;
	}

	/** Today's values at stations that beat the day's normal by a wide margin (the standing record). */
	private JsonArray records(double lat, double lon, double radiusKm, int limit, long now) {
		JsonArray r = new JsonArray();
		for (String[] pl : nearestPlaces(lat, lon, radiusKm, 1000)) {
			double plat = num(pl[4]), plon = num(pl[5]);
			ZoneId zone = ZoneId.of(pl[6]);
			LocalDate today = LocalDate.now(zone);
			long t0 = today.atStartOfDay(zone).toEpochSecond();
			double max = -1e9, min = 1e9, nmax = -1e9, nmin = 1e9, rain = 0, snow = 0;
			for (long t = t0; t < t0 + 86400; t += 3600) {
				WeatherModel w = new WeatherModel(plat, plon, t);
				max = Math.max(max, w.tempC);
				min = Math.min(min, w.tempC);
				nmax = Math.max(nmax, w.normalC);
				nmin = Math.min(nmin, w.normalC);
				if (w.tempC > 0) rain += w.precipMM;
				else snow += w.precipMM * 10;
			}
			String iso = iso(t0, zone);
			// A record stands 3 C beyond the normal; reaching it exactly (in whole F) ties it.
			Object[][] checks = { { "hightemp", max, nmax + 3, 1 }, { "highmin", min, nmin + 3, 1 },
					{ "lowmax", max, nmax - 3, -1 }, { "lowtemp", min, nmin - 3, -1 } };
			for (Object[] c : checks) {
				long v = Math.round(WeatherModel.toF((Double) c[1])), rec = Math.round(WeatherModel.toF((Double) c[2]));
				if ((v - rec) * (Integer) c[3] >= 0) {
					r.add(record(pl, plat, plon, (String) c[0], v == rec, iso, v, null, null));
				}
			}
			if (rain > 25) r.add(record(pl, plat, plon, "rain", false, iso, null, r2(rain / 25.4), null));
			if (snow > 100) r.add(record(pl, plat, plon, "snow", false, iso, null, null, r1(snow / 25.4)));
			if (limit > 0 && r.size() >= limit) break;
		}
		return r;
	}

	private static JsonObject record(String[] pl, double lat, double lon, String type, boolean tied, String iso, Object tempF, Object rainIN, Object snowIN) {
		return o("id", pl[0] + "_" + type, "loc", loc(lat, lon),
				"place", o("name", pl[1], "city", pl[1], "state", pl[2], "country", pl[3]),
				"report", o("type", type, "tied", tied, "dateTimeISO", iso,
						"details", o("tempF", tempF, "rainIN", rainIN, "snowIN", snowIN)));
	}

	/** Fire outlook (hot, dry, windy cells) or drought monitor (a slowly moving dryness field) on a 1 degree grid. */
	private JsonArray riskAreas(boolean fire, double lat, double lon, double radiusKm, int limit, long now) {
		JsonArray r = new JsonArray();
		for (double[] g : grid(lat, lon, radiusKm, 1)) {
			String type = null;
			if (fire) {
				WeatherModel w = new WeatherModel(g[0] + 0.5, g[1] + 0.5, now);
				double risk = (w.tempC - 22) / 10 + (0.5 - w.cloud) * 2 + (w.windKph - 15) / 20;
				type = risk > 2.2 ? "extreme" : risk > 1.6 ? "critical" : risk > 1 ? "elevated" : null;
			} else {
				double dry = WeatherModel.field(g[0] + 0.5, g[1] + 0.5, now / 3600.0 / 240, 7);
				String[] levels = { "D0", "D1", "D2", "D3", "D4" };
				double[] limits = { 0.45, 0.55, 0.65, 0.75, 0.85 };
				for (int i = 0; i < 5; i++) if (dry > limits[i]) type = levels[i];
			}
			if (type == null || (limit > 0 && r.size() >= limit)) continue;
			JsonArray ring = new JsonArray();
			double[][] corners = { { 0, 0 }, { 0, 1 }, { 1, 1 }, { 1, 0 }, { 0, 0 } };
			for (double[] c : corners) ring.add(a(g[1] + c[1], g[0] + c[0]));
			r.add(o("id", String.format("%s_%d_%d", fire ? "fire" : "drought", (int) g[0], (int) g[1]),
					"details", o("risk", o("type", type)), "geoPoly", o("type", "Polygon", "coordinates", a(ring))));
		}
		return r;
	}

	/** Tropical cyclones in season over the tropics where a slow field peaks; cone along a poleward-westward track. */
	private JsonArray cyclones(double lat, double lon, double radiusKm, int limit, long now) {
		JsonArray r = new JsonArray();
		int month = ZonedDateTime.ofInstant(Instant.ofEpochSecond(now), ZoneOffset.UTC).getMonthValue();
		for (double[] g : grid(lat, lon, radiusKm, 5)) {
			double absLat = Math.abs(g[0]);
			boolean season = g[0] > 0 ? month >= 6 && month <= 11 : month == 12 || month <= 4;
			if (absLat < 8 || absLat > 30 || !season || WeatherModel.field(g[0], g[1], now / 3600.0 / 6, 9) < 0.55) continue;
			if (limit > 0 && r.size() >= limit) break;
			double heading = g[0] > 0 ? 300 : 240;
			List<JsonElement> left = new ArrayList<>(), right = new ArrayList<>();
			for (int h = 0; h <= 72; h += 12) {
				double[] c = move(g[0], g[1], heading, h * 20.0);
				double width = 30 + h * 4.0;
				double[] lp = move(c[0], c[1], heading - 90, width), rp = move(c[0], c[1], heading + 90, width);
				left.add(a(r4(lp[1]), r4(lp[0])));
				right.add(0, a(r4(rp[1]), r4(rp[0])));
			}
			r.add(o("id", String.format("TC_%d_%d", (int) g[0], (int) g[1]), "loc", loc(g[0], g[1]),
					"errorCone", o("type", "Polygon", "coordinates", a(ring(left, right)))));
		}
		return r;
	}

	/** A closed ring: one side out, the other side back, and the first point again. */
	private static JsonArray ring(List<JsonElement> out, List<JsonElement> back) {
		JsonArray r = new JsonArray();
		out.forEach(r::add);
		back.forEach(r::add);
		r.add(out.get(0));
		return r;
	}

	// ---- Twitter ---------------------------------------------------------------------------

	/** Client-credentials grant: a Basic "key:secret" header gives a new bearer token. */
	private void token(HttpExchange ex, Map<String, String> q) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String creds = null;
		if (auth != null && auth.startsWith("Basic ")) {
			try {
				creds = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				creds = null;
			}
		}
		if (creds == null || creds.indexOf(':') <= 0 || creds.endsWith(":")) {
			send(ex, 403, twitterError(99, "Unable to verify your credentials"));
		} else if (!"client_credentials".equals(q.get("grant_type"))) {
			send(ex, 403, twitterError(170, "Missing required parameter: grant_type"));
		} else {
			String token = UUID.randomUUID().toString().replace("-", "");
			bearerTokens.add(token);
			send(ex, 200, o("token_type", "bearer", "access_token", token));
		}
	}

	/** The newest "count" (default 20) tweets of screen_name, for a valid bearer token. */
	private void timeline(HttpExchange ex, Map<String, String> q) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// A token is valid only if this process issued it through the token branch. A token from
		// another server instance, or from before a restart, gets error 89 here.
		if (auth == null || !auth.startsWith("Bearer ") || !bearerTokens.contains(auth.substring(7).trim())) {
			send(ex, 401, twitterError(89, "Invalid or expired token."));
			return;
		}
		for (JsonElement u : twitterUsers) {
			JsonObject user = u.getAsJsonObject();
			if (!user.get("screen_name").getAsString().equalsIgnoreCase(q.getOrDefault("screen_name", ""))) continue;
			List<JsonObject> tweets = new ArrayList<>();
			for (JsonElement t : user.getAsJsonArray("tweets")) tweets.add(t.getAsJsonObject().deepCopy());
			tweets.sort(Comparator.comparing((JsonObject t) -> Long.parseLong(t.get("id").getAsString())).reversed());
			JsonObject author = o("name", user.get("name"), "screen_name", user.get("screen_name"), "profile_image_url", user.get("profile_image_url"));
			JsonArray r = new JsonArray();
			int count = Math.min(Math.max(intParam(q.get("count"), 20), 1), 200);
			for (JsonObject t : tweets.subList(0, Math.min(count, tweets.size()))) {
				t.addProperty("id_str", t.get("id").getAsString());
				t.add("user", author);
				r.add(t);
			}
			send(ex, 200, r);
			return;
		}
		send(ex, 404, twitterError(34, "Sorry, that page does not exist."));
	}

	private static JsonObject twitterError(int code, String message) {
		return o("errors", a(o("code", code, "message", message)));
	}

	// ---- places, zones, geometry -----------------------------------------------------------

	/** "lat,lon", or a place name ("boston" or "boston,ma") from the places file. */
	private double[] location(String p) {
		if (p == null) return null;
		String[] f = p.split(",");
		try {
			double lat = Double.parseDouble(f[0].trim()), lon = Double.parseDouble(f[1].trim());
			return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[] { lat, lon } : null;
		} catch (RuntimeException e) {
			for (String[] pl : places) {
				if (pl[1].equalsIgnoreCase(f[0].trim()) && (f.length < 2 || pl[2].equalsIgnoreCase(f[1].trim()))) {
					return new double[] { num(pl[4]), num(pl[5]) };
				}
			}
			return null;
		}
	}

	private List<String[]> nearestPlaces(double lat, double lon, double radiusKm, int limit) {
		List<String[]> r = new ArrayList<>();
		for (String[] pl : places) {
			if (km(lat, lon, num(pl[4]), num(pl[5])) <= radiusKm) r.add(pl);
		}
		r.sort(Comparator.comparingDouble(pl -> km(lat, lon, num(pl[4]), num(pl[5]))));
		return r.subList(0, Math.min(limit, r.size()));
	}

	/** The nearest place's zone within 800 km, else the nautical zone of the longitude. */
	private ZoneId zone(double lat, double lon) {
		List<String[]> near = nearestPlaces(lat, lon, 800, 1);
		if (!near.isEmpty()) return ZoneId.of(near.get(0)[6]);
		int h = (int) Math.round(lon / 15);
		return ZoneId.of(h == 0 ? "Etc/GMT" : "Etc/GMT" + (h > 0 ? "-" : "+") + Math.abs(h));
	}

	/** Grid points (south-west corners for a step of 1 and more) within the radius of a point. */
	private static List<double[]> grid(double lat, double lon, double radiusKm, double step) {
		List<double[]> r = new ArrayList<>();
		double dLat = radiusKm / 111.2;
		for (double y = Math.floor((lat - dLat) / step) * step; y <= lat + dLat; y += step) {
			if (Math.abs(y) > 85) continue;
			double dLon = Math.min(180, dLat / Math.max(0.05, Math.cos(Math.toRadians(y))));
			for (double x = Math.floor((lon - dLon) / step) * step; x <= lon + dLon; x += step) {
				double xx = ((x + 540) % 360) - 180;
				if (km(lat, lon, y, xx) <= radiusKm) r.add(new double[] { y, xx });
			}
		}
		return r;
	}

	/** The point distKm away from (lat, lon) on a bearing in degrees. */
	private static double[] move(double lat, double lon, double bearing, double distKm) {
		double d = distKm / 6371.0, b = Math.toRadians(bearing), p1 = Math.toRadians(lat);
		double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b));
		double l2 = Math.toRadians(lon) + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
		return new double[] { Math.toDegrees(p2), ((Math.toDegrees(l2) + 540) % 360) - 180 };
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dp = Math.toRadians(lat2 - lat1), dl = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dp / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static JsonObject relativeTo(double lat, double lon, double plat, double plon) {
		double dKm = km(lat, lon, plat, plon);
		double y = Math.sin(Math.toRadians(plon - lon)) * Math.cos(Math.toRadians(plat));
		double x = Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(plat))
				- Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(plat)) * Math.cos(Math.toRadians(plon - lon));
		double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
		return o("lat", lat, "lon", lon, "long", lon, "bearing", Math.round(bearing), "bearingENG", WeatherModel.compass(bearing),
				"distanceKM", r2(dKm), "distanceMI", r2(dKm / KM_PER_MI));
	}

	private static JsonObject place(String[] pl) {
		return o("name", pl[1], "city", pl[1], "state", pl[2], "country", pl[3]);
	}

	private static JsonObject loc(double lat, double lon) {
		return o("lat", r4(lat), "lon", r4(lon), "long", r4(lon));
	}

	// ---- parameters ------------------------------------------------------------------------

	/** Query and form-body parameters together (the app posts some of them in the body). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int i = part.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8).trim());
			}
		}
		return m;
	}

	/** The local date a "from"/"to" value names: "yyyy-MM-dd[ HH:mm]", "today"/"now"/none, or "+Nday". */
	private static LocalDate startDate(String v, ZoneId zone) {
		LocalDate today = LocalDate.now(zone);
		if (v == null || v.isEmpty() || v.equals("today") || v.equals("now")) return today;
		if (v.matches("\\d{4}-\\d{2}-\\d{2}.*")) return LocalDate.parse(v.substring(0, 10));
		return today.plusDays(plusDays(v, 0));
	}

	/** The start of an hourly forecast: the current hour for "now" or none, else the day's start. */
	private static long startTime(String v, ZoneId zone, long now) {
		if (v == null || v.isEmpty() || v.equals("now")) return now - now % 3600;
		return startDate(v, zone).atStartOfDay(zone).toEpochSecond();
	}

	/** N of "+Nday(s)" (the "+" may arrive decoded as a space), else the default. */
	private static int plusDays(String v, int def) {
		if (v != null) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("^[+ ]?(\\d+)\\s*days?$").matcher(v.trim());
			if (m.find()) return Integer.parseInt(m.group(1));
		}
		return def;
	}

	/** "500mi", "100km" or a plain number of miles; no radius means unlimited. */
	private static double radiusKm(String v) {
		if (v == null || v.isEmpty()) return Double.MAX_VALUE;
		try {
			String s = v.toLowerCase().trim();
			if (s.endsWith("km")) return Double.parseDouble(s.substring(0, s.length() - 2));
			if (s.endsWith("mi")) s = s.substring(0, s.length() - 2);
			return Double.parseDouble(s) * KM_PER_MI;
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	private static int intParam(String v, int def) {
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double num(String v) {
		return Double.parseDouble(v);
	}

	// ---- JSON ------------------------------------------------------------------------------

	private static String iso(Long t, ZoneId zone) {
		return t == null ? null : ZonedDateTime.ofInstant(Instant.ofEpochSecond(t), zone).format(ISO);
	}

	private static double r1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	private static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static double r4(double v) {
		return Math.round(v * 10000) / 10000.0;
	}

	private static JsonElement j(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		return new JsonPrimitive(v.toString());
	}

	private static JsonObject o(Object... kv) {
		JsonObject r = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], j(kv[i + 1]));
		return r;
	}

	private static JsonArray a(Object... items) {
		JsonArray r = new JsonArray();
		for (Object v : items) r.add(j(v));
		return r;
	}

	private static JsonObject ok(JsonElement response) {
		return o("success", true, "error", null, "response", response);
	}

	private static JsonObject fail(String code, String description) {
		return o("success", false, "error", o("code", code, "description", description), "response", new JsonArray());
	}

	private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
		byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
