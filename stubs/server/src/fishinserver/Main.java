package fishinserver;

// Stands in for every remote server the app calls (its own backend, the weather API, tides,
// sunrise/sunset, Twitter and the forum): one HTTPS server on this machine, at the address of the
// "fishinmobile.server" setting.

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Main {

	/** Starts the server on localhost with the build's certificate (target/localhost.jks). */
	public static HttpsServer start(int port) throws IOException, GeneralSecurityException {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("fishinserver.keystore", "target/localhost.jks"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/api/", new Backend());
		server.createContext("/forum/", new ForumApi());
		WeatherApi weather = new WeatherApi();
		for (String path : WeatherApi.PATHS)
			server.createContext(path, weather);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** Starts the server on the port of the setting's URL and serves until stopped. */
	public static void main(String[] args) throws Exception {
		URI base = URI.create(System.getProperty("fishinmobile.server", "https://localhost:8443/"));
		start(base.getPort() == -1 ? 443 : base.getPort());
		System.out.println("fishinserver listening at " + base);
		Thread.currentThread().join();
	}
}
