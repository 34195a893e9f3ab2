// Stands in for the weather-maps SDK request runner: one GET to the weather server
// (<base><endpoint>/<action>?<query>&client_id=..&client_secret=..), the reply parsed with gson into
// AerisResponse and handed to the callback on the main thread.
package com.lannebex.aeris.communication;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.AerisResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AerisCommunicationTask extends AsyncTask<Void, Void, AerisResponse> {

    public static final Gson GSON = new Gson();

    private final AerisCallback callback;
    private final EndpointType endpoint;
    private final String action;
    private final String query;

    public AerisCommunicationTask(AerisCallback callback, EndpointType endpoint, String action, String query) {
        this.callback = callback;
        this.endpoint = endpoint;
        this.action = action;
        this.query = query;
    }

    /** The server base, the same setting the app's ConstantURL reads. */
    public static String getBaseUrl() {
        String base = System.getProperty("fishinmobile.server", "https://localhost:8443/");
        return base.endsWith("/") ? base : base + "/";
    }

    /** Full URL for a path and query, with the client keys added. */
    public static String buildUrl(String path, String query) {
        AerisEngine engine = AerisEngine.getInstance();
        StringBuilder url = new StringBuilder(getBaseUrl()).append(path).append('?');
        if (query != null && query.length() > 0) {
            url.append(query).append('&');
        }
        url.append("client_id=").append(encode(engine.getClientId()));
        url.append("&client_secret=").append(encode(engine.getClientSecret()));
        return url.toString();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Reads the reply at url into the given type; throws on network or parse failure. */
    public static <T> T get(String url, Class<T> type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new Exception("HTTP " + status);
            }
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                T result = GSON.fromJson(reader, type);
                if (result == null) {
                    throw new Exception("empty reply, HTTP " + status);
                }
                return result;
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Runs the request on the calling thread. Failures come back as an unsuccessful response. */
    public static AerisResponse request(EndpointType endpoint, String action, String query) {
        String path = action == null || action.length() == 0 ? endpoint.getPath() : endpoint.getPath() + "/" + action;
        try {
            return get(buildUrl(path, query), AerisResponse.class);
        } catch (Exception e) {
            return AerisResponse.failure(new AerisError("network_error", String.valueOf(e.getMessage())));
        }
    }

    @Override
    protected AerisResponse doInBackground(Void... params) {
        return request(endpoint, action, query);
    }

    @Override
    protected void onPostExecute(AerisResponse response) {
        if (callback != null) {
            callback.onResult(endpoint, response);
        }
    }
}
