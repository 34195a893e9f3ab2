/*
 * Sends form-encoded POST requests to the app's web service and returns the response body as text.
 * webServiceCallURL first checks connectivity through checkInternetConnection and appends a device
 * tag to the URL. It then puts the auth token and a version pair ahead of the caller's name and
 * value pairs and posts them with a new pooled HTTPS client. A timer aborts the request after one
 * minute, and both the timer and the client are released on every path. Null is returned when
 * there is no connection or a handled error occurs.
 */
package com.mivavio.fishinmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkConnection {
    Activity activity;


    public NetworkConnection(Activity activity)
    {
        this.activity = activity;
    }



    /**
     * Builds a new client for each call from a default SSL context; only the https scheme is
     * registered with its connection pool.
     */
    private HttpClient createHttpClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {

        SSLContextBuilder builder = SSLContexts.custom();

        SSLContext sslContext = builder.build();

        // default trust material and hostname verification
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);

        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", sslsf)
                .build();

        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);

        return HttpClients.custom()
                .setConnectionManager(cm)
                .build();

    }

    /**
     * Decides connectivity in order: no ConnectivityManager counts as online, the debug offline
     * switch forces offline, then the active network must be available and connected.
     */
    public static boolean checkInternetConnection(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null)
            return true;
        if(ConstantURL.DEBUG_MODE && ConstantURL.WORK_OFFLINE)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Without an active network, each known network is checked. One that is available and
        // connected gives true, some info but none connected gives false, and no info at all gives
        // true.
        if(networkInfo == null) {
            Boolean anyNetwork = false;
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (Network network : allNetworks) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info!=null) {
                    if (info.isAvailable() && info.isConnected()) {
                        return true;
                    }
                    anyNetwork = true;
                }
            }
            if (!anyNetwork)
                return true;
            else
                return false;
        }else{
            if(!networkInfo.isAvailable() || !networkInfo.isConnected())
                return false;
        }
        return true;
    }

    /**
     * params and values are parallel arrays, so values needs at least as many entries as params;
     * null entries are replaced by an empty string in the caller's own array.
     */
    public String webServiceCallURL(final String URL, String[] params, String[] values, Boolean showToast) {
        String str = null;

        // checking network availability
        boolean network_available = checkInternetConnection(activity);
        if (!network_available) {
            Log.d("Network Active ?", "No");
            return str;
        }

        String[] auth_params = params;
        String[] auth_values = values;
        String URLNEW =URL;
        // The tag is appended with '&', so the URL is expected to carry a query already; for
        // example ...?op=x becomes ...?op=x&device=android- followed by the version code.
        URLNEW += "&device=android-"+Constants.APPLICATION_VERSION_CODE;

        HttpClient client = null;
        Timer timer = null;
        try {

            client = createHttpClient();

            final HttpPost request;
            request = new HttpPost(URLNEW);

            // timeout settings
            HttpParams timeoutParams = new BasicHttpParams();
            // Connect and per-read limits of 8000 ms each, separate from the one-minute abort
            // below.
            HttpConnectionParams.setSoTimeout(timeoutParams, 8000);
            HttpConnectionParams.setConnectionTimeout(timeoutParams, 8000);
            request.setParams(timeoutParams);

            // Caps the whole exchange at 60 seconds even while each read stays within its own
            // timeout; an aborted execute ends in the IOException branch.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (request != null)
                        request.abort();
                }
            };
            timer = new Timer();
            timer.schedule(task, 60 * 1000);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // add token to params
            if (!AccessToken.getInstance(activity).getAccessToken().equals(""))
                nameValuePairs.add(new BasicNameValuePair("auth", AccessToken.getInstance(activity).getAccessToken()));
            else
                nameValuePairs.add(new BasicNameValuePair("auth", ""));

            // The auth pair always comes first and the version pair second, so the caller's pairs
            // follow them in request order.
            nameValuePairs.add(new BasicNameValuePair("v","2"));

            // map, add all params and values to the request
            if (auth_params != null && auth_values != null) {
                for (int c = 0; c < auth_params.length; c++) {
                    if (auth_values[c] == null)
                        auth_values[c] = "";
                    nameValuePairs.add(new BasicNameValuePair(auth_params[c], auth_values[c]));
                }
            }

            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            if (ConstantURL.DEBUG_MODE) {
                // the auth token (first pair) is left out of the log
                Log.i("FishingMobile", "Auth Params: " + nameValuePairs.subList(1, nameValuePairs.size()));
            }
            Log.i("FishingMobile", "URL: " + URLNEW);

            // The body is read as UTF-8 whatever the status code, so error responses come back as
            // text too.
            HttpResponse response = client.execute(request);
            str = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);

        } catch (IOException | NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // runOnUiThread lets the toast be shown even when this call runs off the main thread.
            if (showToast) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "Internet connection error! Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
            }
                e.printStackTrace();
        } finally {
            // Runs on success and failure alike: cancelling the timer drops the pending abort and
            // its thread, and closing the client shuts its pool.
            if (timer != null)
                timer.cancel();
            HttpClientUtils.closeQuietly(client);
        }
        return str;
    }
}
