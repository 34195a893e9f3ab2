package com.galnomex.composr.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the forum library's session (not in the repo): talks XML-RPC over HTTP to the
 * forum at server.url + "/forum/xmlrpc", keeping the cookies the forum sets (its login).
 * Struct is read as HashMap, array as Object[], base64 as byte[], dateTime.iso8601 as Date (UTC),
 * int/i4 as Integer, boolean as Boolean; a fault is thrown as an Exception with its faultString.
 */
public class Session {

    public interface SessionListener {
        void onError(String err);

        void onSuccess();
    }

    /** The forum's settings, filled by get_config when the session connects. */
    public static class Config {
        /** "#RRGGBB". */
        public String theme;
    }

    private final Activity activity;
    private Server server;
    private final Config config = new Config();
    private final Map<String, String> cookies = new ConcurrentHashMap<>();
    private String username;
    private String password;
    private boolean configured;
    private boolean loggedIn;

    public Session(Activity activity) {
        this.activity = activity;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public Server getServer() {
        return server;
    }

    public Config getConfig() {
        return config;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    /** Logs in in the background, then opens the forum's main screen; a failure shows a toast. */
    public void login(String username, String password) {
        this.username = username;
        this.password = password;
        loggedIn = false;
        connect(new SessionListener() {
            @Override
            public void onError(String err) {
                Toast.makeText(activity, "Forum login failed: " + err, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                activity.startActivity(new Intent(activity, MainFragment.class));
            }
        });
    }

    /** Reads the forum's settings and makes a pending login, in the background; the listener is called on the UI thread. */
    public void connect(SessionListener listener) {
        new ConnectTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private synchronized void connectNow() throws Exception {
        if (!configured) {
            HashMap reply = (HashMap) execute("get_config", new Vector<Object>());
            config.theme = (String) reply.get("theme");
            if (server.color == null) {
                server.color = config.theme;
            }
            if (server.statusBarColor == null) {
                server.statusBarColor = (String) reply.get("status_bar_color");
            }
            if (server.iconUrl == null) {
                server.iconUrl = (String) reply.get("icon_url");
            }
            if (server.name == null) {
                server.name = (String) reply.get("name");
            }
            configured = true;
        }
        if (username != null && !loggedIn) {
            Vector<Object> params = new Vector<>();
            params.add(username);
            params.add(password);
            execute("login", params);
            loggedIn = true;
        }
    }

    /** Calls one XML-RPC method and returns its decoded result. Blocks: call it off the UI thread. */
    public Object execute(String method, Vector<?> params) throws Exception {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>")
                .append(method).append("</methodName><params>");
        for (Object param : params) {
            body.append("<param><value><string>").append(escape(String.valueOf(param)))
                    .append("</string></value></param>");
        }
        body.append("</params></methodCall>");

        HttpURLConnection conn = (HttpURLConnection) new URL(server.url + "/forum/xmlrpc").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        StringBuilder cookieData = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieData.append(cookie.getKey()).append('=').append(cookie.getValue()).append(';');
        }
        if (cookieData.length() > 0) {
            conn.setRequestProperty("Cookie", cookieData.toString());
        }
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();

        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new Exception("Forum server answered HTTP " + code);
        }
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) {
                for (String value : header.getValue()) {
                    String pair = value.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
        Element response = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(conn.getInputStream()).getDocumentElement();
        conn.disconnect();

        Element first = children(response).get(0);
        if (first.getTagName().equals("fault")) {
            HashMap fault = (HashMap) readValue(children(first).get(0));
            throw new Exception(String.valueOf(fault.get("faultString")));
        }
        // methodResponse/params/param/value
        return readValue(children(children(first).get(0)).get(0));
    }

    private static Object readValue(Element value) throws Exception {
        List<Element> typed = children(value);
        if (typed.isEmpty()) {
            return value.getTextContent();
        }
        Element element = typed.get(0);
        String text = element.getTextContent();
        switch (element.getTagName()) {
            case "i4":
            case "int":
                return Integer.valueOf(text.trim());
            case "boolean":
                return text.trim().equals("1");
            case "double":
                return Double.valueOf(text.trim());
            case "base64":
                return Base64.decode(text, Base64.DEFAULT);
            case "dateTime.iso8601":
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(text.trim());
            case "struct":
                HashMap<String, Object> struct = new HashMap<>();
                for (Element member : children(element)) {
                    // member: name, then value
                    List<Element> parts = children(member);
                    struct.put(parts.get(0).getTextContent(), readValue(parts.get(1)));
                }
                return struct;
            case "array":
                List<Object> items = new ArrayList<>();
                for (Element item : children(children(element).get(0))) {
                    items.add(readValue(item));
                }
                return items.toArray();
            default:
                return text;
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private class ConnectTask extends AsyncTask<Void, Void, String> {
        private final SessionListener listener;

        ConnectTask(SessionListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                connectNow();
                return null;
            } catch (Exception e) {
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }

        @Override
        protected void onPostExecute(String err) {
            if (err == null) {
                listener.onSuccess();
            } else {
                listener.onError(err);
            }
        }
    }
}
