/*
 * Downloads an image in the background with the forum session's cookies and decodes it to a
 * bitmap. Afterwards, on the UI thread, it saves the bitmap as a JPEG in a hidden cache folder on
 * external storage and shows it in the given view. The two steps share the bitmap and file name
 * through fields and pass only "web" or "fail" between them.
 */
package com.galnomex.composr.forum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class FetchSubforumIcon extends AsyncTask<Object,Void,String> {
	/** {@link ImageView} to change the image to.*/
	private ImageView imageView = null;

	/** Filename to store the file under.*/
	private String fileName;
	private String url;
	Bitmap bitmap;
	private InputStream inputStream;
	private DiscussionForumManager forumManager;

	@Override
	protected String doInBackground(Object... objects) {
		String failOrWeb;

		// Arguments are read by position: file name, target view, URL, then forum manager. These
		// casts sit outside the try, so a wrong type or a short array throws instead of returning
		// "fail".
		imageView = (ImageView)objects[1];
		this.fileName = (String)objects[0];
		this.url = (String) objects[2];
		forumManager = (DiscussionForumManager) objects[3];
		try {
			BasicCookieStore cookieStore = new BasicCookieStore();

			CookieManager cm = new CookieManager();
			cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			// Replaces the process-wide default cookie handler with one that accepts every cookie.
			CookieHandler.setDefault(cm);
			URL url = new URL(this.url);

			String cookieData = "";
			for(String key: forumManager.getSession().getCookies().keySet()) {
				try {
					cookieStore.addCookie(new BasicClientCookie(key, forumManager.getSession().getCookies().get(key)));
					// Each pair ends in a semicolon, so sid=abc and uid=7 give "sid=abc;uid=7;" in
					// the map's key order. A pair that throws is skipped.
					cookieData += key + "=" + forumManager.getSession().getCookies().get(key) + ";";
				} catch (Exception e) {}
			}

			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute("http.cookie-store", cookieStore);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setRequestProperty(
	            "Cookie",
	            cookieData
	        );
			conn.setRequestProperty(
					"Content-Type",
					"image/*"
			);
			conn.connect();

			try {
				inputStream = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				conn.disconnect();
			}

			// Reached whenever nothing threw, even if decoding gave a null bitmap.
			failOrWeb = "web";


		} catch (Exception ex) {
			if (ex.getMessage()!=null) {
				Log.e(DiscussionForumManager.getInstance().getApplication().getString(R.string.a),"ImageCacher: Connection Exception: "+ ex.getMessage());
			} else {
				Log.e(DiscussionForumManager.getInstance().getApplication().getString(R.string.a),"ImageCacher: exNull Error Downloading Image!");
			}
			failOrWeb = "fail";
		}
		return failOrWeb;
	}

	@Override
	protected void onPostExecute(String o) {
		if (o.contentEquals("fail")) { return; }
		try {
			// A null bitmap makes compress throw; that is caught and the view is then left
			// unchanged.
			File dir = new File(Environment.getExternalStorageDirectory(), ".ff_cache");
			dir.mkdirs();
			File file = new File(dir.getPath()+File.separator+this.fileName);

			OutputStream fOutputStream = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG,80,fOutputStream);
			} finally {
				fOutputStream.close();
			}
		} catch (Exception e) { e.printStackTrace();}
		if (imageView!=null&&bitmap!=null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
