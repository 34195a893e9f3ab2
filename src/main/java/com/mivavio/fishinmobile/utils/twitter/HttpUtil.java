/*
 * Sends one HTTP request and returns the whole response body as a string, or null. Parameters are
 * URL-encoded into a name=value&... string, which becomes the body for POST or the query string
 * for GET. Headers are copied onto the connection, and the reply is read line by line.
 */
package com.mivavio.fishinmobile.utils.twitter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	/**
	 * Used both to URL-encode parameter values and as the Accept-Charset header value.
	 */
	String charset = "UTF-8";
	
	/**
	 * Any method other than "POST" or "GET" leaves the connection null, so the method returns
	 * null.
	 */
	public String getHttpResponse(Map<String,String> headers, Map<String,String> postData, String url, String method) {
		
		HttpURLConnection httpConn = null;
		StringBuilder response = null;
		StringBuilder postDataParams = new StringBuilder();
		
		if(postData != null) {
			// Create params list
			int i = 0;
            for (String param : postData.keySet()) {
                try {
                	// i counts the pairs already appended, so "&" goes only between pairs: {a=1,
                	// b=x y} gives "a=1&b=x+y", in the map's key order.
                	if(i != 0) {
                		postDataParams.append("&");
                	}
                	postDataParams.append(param);
                    postDataParams.append("=");
                    postDataParams.append(URLEncoder.encode(postData.get(param), charset));
                } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
                i++;
            }
		}
		
        if(method.equals("POST")) {
        	
			try {
				httpConn = (HttpURLConnection) new URL(url).openConnection();
				httpConn.setDoOutput(true);
				httpConn.setRequestMethod("POST");
				httpConn.setRequestProperty("Accept-Charset", charset);
				if(headers != null) {
					for(String key : headers.keySet()) {
						httpConn.setRequestProperty(key, headers.get(key));
					}
				}
				
				//create the connection
				httpConn.setReadTimeout(10000);
				httpConn.setConnectTimeout(15000);
				httpConn.connect();
				
				// The body is written after connect(); writeBytes sends the low byte of each char,
				// which is enough for the ASCII values that URLEncoder produces.
				DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
				wr.writeBytes(postDataParams.toString());
				wr.flush();
				wr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        else if(method.equals("GET")) {
        	
        	String getUrl = url;
        	
        	if(postDataParams.length() != 0) {
        		getUrl += "?" + postDataParams.toString();
        	}
        	
        	try {
				httpConn = (HttpURLConnection) new URL(getUrl).openConnection();
				httpConn.setDoOutput(false);
				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("Accept-Charset", charset);
				if(headers != null) {
					for(String key : headers.keySet()) {
						httpConn.setRequestProperty(key, headers.get(key));
					}
				}
				httpConn.setConnectTimeout(15000);
				httpConn.connect();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		
		// Read response from api and store it
        if(httpConn == null)
        	return null;
        try {
			// A non-null connection reaches this point even when setup above threw. If
			// getInputStream throws, response stays null and null is returned.
			BufferedInputStream in = new BufferedInputStream(httpConn.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			response = new StringBuilder();
			
			String line = null;
			// readLine drops line terminators, so lines are joined with no separator between them.
			while((line = reader.readLine()) != null) {
				response.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// disconnect
		if(httpConn != null)
			httpConn.disconnect();
		
		return response != null ? response.toString() : null;
	}
	
}
