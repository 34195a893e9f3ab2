/*
 * Uploads stored waypoints and routes to a server, and converts between the app's waypoint and
 * route forms and the key/value form the methods here label iOS. syncWaypointsAndRoutesToServer
 * reads both tables and converts each row with convertAndroidWaypointToIOS or
 * convertAndroidRouteToIOS. It then hands the lists to uploadWaypointsAndRoutes, which posts them
 * as one multipart form and blocks on network I/O. The reverse converters rebuild WayPointsData
 * objects and route maps from server maps or JSON objects.
 */
package com.mivavio.fishinmobile.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class WaypointSyncUtility {

	/**
	 * Returns true without any network call when both lists are empty, and true when the reply's
	 * "success" trims to "1". Returns false on an encoding failure, any other reply, an I/O error
	 * or unparseable JSON.
	 */
	private static boolean uploadWaypointsAndRoutes(final Activity activity,ArrayList<HashMap<String,String>> waypoints,ArrayList<HashMap<String,String>> routes){
		if(waypoints.size() == 0 && routes.size() == 0){
			//nothing to send
			return true;
		}
		
		HttpClient httpClient = new DefaultHttpClient();  
		
		// The device tag is appended to the configured URL; with version code 12 the URL ends in
		// "&device=android-12".
		String queryURL = ConstantURL.UPLOAD_WAYPOINTS_AND_ROUTES_URL + "&device=android" +"-"+Constants.APPLICATION_VERSION_CODE;
        HttpPost httpPost = new HttpPost(queryURL);  
        HttpParams httpParameters = new BasicHttpParams();  
		// Socket timeout in milliseconds
		int socketTimeout = 25000;  
		// Only the socket read timeout, 25 seconds, is set on the request.
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);  
		httpPost.setParams(httpParameters);
        try {  
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            // Fields go in a fixed sequence: "start", the auth token, "v" set to 2, all routes,
            // all waypoints, then "end".
            mpEntity.addPart("start", new StringBody("1"));
            mpEntity.addPart("auth", new StringBody(AccessToken.getInstance(activity).getAccessToken()));
            mpEntity.addPart("v", new StringBody("2"));
            
            // Each item is flattened into indexed bracket names such as routes[0][lat] or
            // waypoints[2][lonSec]. The keys read from each map are those written by
            // convertAndroidRouteToIOS and convertAndroidWaypointToIOS.
            for(int i =0;i< routes.size();i++){
            	HashMap<String,String> currentRoute = routes.get(i);
            	mpEntity.addPart("routes[" +i +"][lat]", new StringBody(currentRoute.get("lat")));
            	mpEntity.addPart("routes[" +i +"][lon]", new StringBody(currentRoute.get("lon")));
            	mpEntity.addPart("routes[" +i +"][routename]", new StringBody(currentRoute.get("routename")));
            }
            for(int i =0;i< waypoints.size();i++){
            	HashMap<String,String> currentWaypoint = waypoints.get(i);
            	mpEntity.addPart("waypoints[" +i +"][waypointname]", new StringBody(currentWaypoint.get("waypointname")));
            	mpEntity.addPart("waypoints[" +i +"][lat]", new StringBody(currentWaypoint.get("lat")));
            	mpEntity.addPart("waypoints[" +i +"][lon]", new StringBody(currentWaypoint.get("lon")));
            	mpEntity.addPart("waypoints[" +i +"][latDegree]", new StringBody(currentWaypoint.get("latDegree")));
            	mpEntity.addPart("waypoints[" +i +"][latMin]", new StringBody(currentWaypoint.get("latMin")));
            	mpEntity.addPart("waypoints[" +i +"][latSec]", new StringBody(currentWaypoint.get("latSec")));
            	mpEntity.addPart("waypoints[" +i +"][latDir]", new StringBody(currentWaypoint.get("latDir")));
            	
            	mpEntity.addPart("waypoints[" +i +"][lonDegree]", new StringBody(currentWaypoint.get("lonDegree")));
            	mpEntity.addPart("waypoints[" +i +"][lonMin]", new StringBody(currentWaypoint.get("lonMin")));
            	mpEntity.addPart("waypoints[" +i +"][lonSec]", new StringBody(currentWaypoint.get("lonSec")));
            	mpEntity.addPart("waypoints[" +i +"][lonDir]", new StringBody(currentWaypoint.get("lonDir")));
            	
            	mpEntity.addPart("waypoints[" +i +"][subTitle]", new StringBody(currentWaypoint.get("subTitle")));
            }
            
            mpEntity.addPart("end", new StringBody("1"));
            
            httpPost.setEntity(mpEntity);
        }catch(UnsupportedEncodingException unp){
        	unp.printStackTrace();
        	httpClient.getConnectionManager().shutdown();
        	return false;
        }
        
        try {
        	HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            // The whole body is read as UTF-8 and must be a JSON object containing "success".
            String jsonServerResponse = IOUtils.toString(httpEntity.getContent(),StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonServerResponse);
            String successVal = (String) jsonObject.get("success");
            
            // Success is a string match, so " 1 " counts but "true" does not.
            if(successVal != null && successVal.trim().equalsIgnoreCase("1")){
            	Log.i("FishingMobile","Sent waypoints and routes to server and got success response. Response :"+jsonServerResponse);
            	return true;
            }else{
            	Log.e("FishingMobile","Failed sending waypoints and routes to server with response : "+successVal);
            	return false;
            }
        } catch (IOException e) {
        	// A Toast must be shown on the UI thread, but this method runs on whatever thread
        	// started the sync, so the message is posted there.
        	activity.runOnUiThread(new Runnable() {
    			
        		@Override
        		public void run() {
        			Toast.makeText(activity, "Internet connection error! Please try again.", Toast.LENGTH_SHORT).show();
        		}
        	});
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit from the try above, including both returns, so the client is
			// released.
			httpClient.getConnectionManager().shutdown();
		}
        
		// Reached only after an IOException or JSONException.
		return false;
	}
	
	/**
	 * PointsValue holds "lat,lon#lat,lon" pairs, which are split into two parallel comma lists.
	 * "1.5,2.5#3.5,4.5" gives lat "1.5,3.5" and lon "2.5,4.5". Each '#' piece must contain a
	 * comma, or index 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static HashMap<String,String> convertAndroidRouteToIOS(HashMap<String,String> androidRoute){
		HashMap<String,String> iosRoute = new HashMap<String,String>();
		
		iosRoute.put("routename",androidRoute.get("PointName"));
		
		String points = androidRoute.get("PointsValue");
		String[] allLatLonStringPairs = points.split("#");
		StringBuilder allLats = new StringBuilder();
		StringBuilder allLons = new StringBuilder();
		for(int i =0;i<allLatLonStringPairs.length;i++){
			String[] latLonPairArray = allLatLonStringPairs[i].split(",");
			String latitude = latLonPairArray[0];
			String longitude = latLonPairArray[1];
			allLats.append(latitude+",");
			allLons.append(longitude+",");
		}
		
		// Drops the comma appended after the last value.
		if(allLats.length() > 0){
			allLats.deleteCharAt(allLats.length() - 1);
		}
		if(allLons.length() > 0){
			allLons.deleteCharAt(allLons.length() - 1);
		}
		
		iosRoute.put("lat", allLats.toString());
		iosRoute.put("lon", allLons.toString());
		
		return iosRoute;
	}
	/**
	 * Keeps the original lat/lon text and adds direction letters, degree/minute/second parts and a
	 * display subtitle. Text that is not a number is treated as 0.0, which yields N and E.
	 */
	public static HashMap<String,String> convertAndroidWaypointToIOS(WayPointsData androidWaypoint){
		HashMap<String,String> iosWaypoint = new HashMap<String,String>();
		iosWaypoint.put("waypointname", androidWaypoint.getPointName());
		
		String strLatitude = androidWaypoint.getLatitude();
		String strLongitude = androidWaypoint.getLongitude();
		iosWaypoint.put("lat",strLatitude);
		iosWaypoint.put("lon",strLongitude);
		
		double dLatitude = 0.0, dLongitude = 0.0;
		try
		{
			dLatitude = Double.parseDouble(strLatitude);
		} catch(NumberFormatException nfe) {}
		try
		{
			dLongitude = Double.parseDouble(strLongitude);
		} catch(NumberFormatException nfe) {}
		
		// Zero counts as N or E. Values out of range are clamped to ±90 or ±180 before conversion,
		// so 95 is sent as 90 degrees.
		if(dLatitude >= 0){
			dLatitude = Math.min(dLatitude,90.0);
			iosWaypoint.put("latDir", "N");
		}else{
			dLatitude = Math.max(dLatitude,-90.0);
			iosWaypoint.put("latDir", "S");
		}
		if(dLongitude >= 0){
			dLongitude = Math.min(dLongitude,180.0);
			iosWaypoint.put("lonDir", "E");
		}else{
			dLongitude = Math.max(dLongitude,-180.0);
			iosWaypoint.put("lonDir", "W");
		}
		
		// Location.convert yields "degrees:minutes:seconds" and keeps a leading minus sign. -73.5
		// gives the parts "-73", "30" and "0", while lonDir is W.
		String convertedLat = Location.convert(dLatitude, Location.FORMAT_SECONDS);
		String convertedLon = Location.convert(dLongitude, Location.FORMAT_SECONDS);
		
		String[] latComps = convertedLat.split(":");
		// Part 0 becomes degrees, part 1 minutes, and any later part seconds.
		for(int i=0;i<latComps.length;i++){
			String latComp = latComps[i];
			if(i == 0){
				iosWaypoint.put("latDegree", latComp);
			}else if(i == 1){
				iosWaypoint.put("latMin", latComp);
			}else{
				iosWaypoint.put("latSec", latComp);
			}
		}
		
		String[] lonComps = convertedLon.split(":");
		for(int i=0;i<lonComps.length;i++){
			String lonComp = lonComps[i];
			if(i == 0){
				iosWaypoint.put("lonDegree", lonComp);
			}else if(i == 1){
				iosWaypoint.put("lonMin", lonComp);
			}else{
				iosWaypoint.put("lonSec", lonComp);
			}
		}
		
		// For 40.5 and -73.5 the subtitle reads N 40º 30' 0", W -73º 30' 0", with the trailing
		// comma and space included.
		String latdir = iosWaypoint.get("latDir") + " ";
		String latdegree =iosWaypoint.get("latDegree") + "\u00BA ";
		String latminute = iosWaypoint.get("latMin") + "' ";
		String latsecond = iosWaypoint.get("latSec") + "\", ";
		
		String londir = iosWaypoint.get("lonDir") + " ";
		String londegree = iosWaypoint.get("lonDegree") + "\u00BA ";
		String lonminute = iosWaypoint.get("lonMin") + "' ";
		String lonsecond = iosWaypoint.get("lonSec") + "\", ";
		
		String subTitle = latdir + latdegree + latminute + latsecond + londir + londegree + lonminute + lonsecond;
		iosWaypoint.put("subTitle", subTitle);
		return iosWaypoint;
	}
	
	/**
	 * Copies only name, latitude, longitude and the two directions. pointId and markerDate keep
	 * the WayPointsData placeholders, and a missing key sets that field to null.
	 */
	public static WayPointsData convertIOSWaypointToAndroid(HashMap<String,String> iosWaypoint){
		WayPointsData obj = new WayPointsData();
		obj.setPointName(iosWaypoint.get("waypointname"));
		obj.setLatitude(iosWaypoint.get("lat"));
		obj.setLatDir(iosWaypoint.get("latDir"));
		obj.setLongitude(iosWaypoint.get("lon"));
		obj.setLonDir(iosWaypoint.get("lonDir"));
		return obj;
	}
	/**
	 * Same mapping read from JSON; a missing key throws JSONException instead of yielding null.
	 */
	public static WayPointsData convertIOSWaypointToAndroid(JSONObject iosWaypoint) throws JSONException{
		WayPointsData obj = new WayPointsData();
		obj.setPointName(iosWaypoint.getString("waypointname"));
		obj.setLatitude(iosWaypoint.getString("lat"));
		obj.setLatDir(iosWaypoint.getString("latDir"));
		obj.setLongitude(iosWaypoint.getString("lon"));
		obj.setLonDir(iosWaypoint.getString("lonDir"));
		return obj;
	}
	
	/**
	 * Zips the comma lists back into "lat,lon#lat,lon" form and stops at the shorter list. lat
	 * "1,3" with lon "2,4,6" gives "1,2#3,4". Both "lat" and "lon" must be present, since trim is
	 * called on each.
	 */
	public static HashMap<String,String> convertiOSRouteToAndroid(HashMap<String,String> iosRoute){
		HashMap<String,String> androidRoute = new HashMap<String,String>();
		androidRoute.put("PointName",iosRoute.get("routename"));
		
		String strRouteLatitudes = iosRoute.get("lat").trim();
		String strRouteLongitudes = iosRoute.get("lon").trim();
		
		String[] arrLat = strRouteLatitudes.split(",");
		String[] arrLon = strRouteLongitudes.split(",");
		
		StringBuilder routePoints = new StringBuilder();
		
		for(int i=0;i<arrLon.length;i++){
			if(i < arrLat.length){
				//both lat and lon exist
				String latComponent = arrLat[i];
				String lonComponent = arrLon[i];
				
				routePoints.append(latComponent+","+lonComponent+"#");
			}else{
				break;
			}
		}
		
		// Empty lat and lon text still split into one empty item each, so the result is "," rather
		// than an empty string.
		if(routePoints.length() > 0){
			routePoints.deleteCharAt(routePoints.length() - 1);
		}
		//android route format  == point1latitude,point1longitude#point2latitude,point2longitude......pointNlatitude,pointNlongitude
		//remove the last '#' character
		androidRoute.put("PointsValue", routePoints.toString());
		return androidRoute;
	}
	/**
	 * JSON form of the method above, with the same pairing; missing keys throw JSONException.
	 */
	public static HashMap<String,String> convertiOSRouteToAndroid(JSONObject iosRoute) throws JSONException{
		HashMap<String,String> androidRoute = new HashMap<String,String>();
		androidRoute.put("PointName",iosRoute.getString("routename"));
		
		String strRouteLatitudes = iosRoute.getString("lat").trim();
		String strRouteLongitudes = iosRoute.getString("lon").trim();
		
		String[] arrLat = strRouteLatitudes.split(",");
		String[] arrLon = strRouteLongitudes.split(",");
		
		StringBuilder routePoints = new StringBuilder();
		
		for(int i=0;i<arrLon.length;i++){
			if(i < arrLat.length){
				//both lat and lon exist
				String latComponent = arrLat[i];
				String lonComponent = arrLon[i];
				
				routePoints.append(latComponent+","+lonComponent+"#");
			}else{
				break;
			}
		}
		
		if(routePoints.length() > 0){
			routePoints.deleteCharAt(routePoints.length() - 1);
		}
		//android route format  == point1latitude,point1longitude#point2latitude,point2longitude......pointNlatitude,pointNlongitude
		//remove the last '#' character
		androidRoute.put("PointsValue", routePoints.toString());
		return androidRoute;
	}
	
	// read all the waypoints and routes from the db and upload them to the server. 
	public static boolean syncWaypointsAndRoutesToServer(Activity activity){
		// Reads every row of both tables, converts them, and uploads them in one request. For
		// waypoints only the name, coordinates and direction columns are read.
		ArrayList<WayPointsData> allWaypoints = new ArrayList<WayPointsData>();
		ArrayList<HashMap<String,String>> allRoutes = new ArrayList<HashMap<String,String>>();
		
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		// The database is closed in the finally block, whether reading, converting or uploading
		// throws.
		SQLiteDatabase database = dbHelper.openDatabaseInWritableMode();
		boolean success;
		try {
		
		Cursor cur = database.query("SingleWayPointtbl", null, null, null, null, null, null);
		
		if(cur != null){
			if(cur.moveToFirst()){
				do{
					WayPointsData w = new WayPointsData();
					w.setPointName(cur.getString(cur.getColumnIndex("pointName")));
					w.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
					w.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
					w.setLatDir(cur.getString(cur.getColumnIndex("latitudeDirection")));
					w.setLonDir(cur.getString(cur.getColumnIndex("longitudeDirection")));
					allWaypoints.add(w);
				}while(cur.moveToNext());
			}
			cur.close();
		}
		
		cur = database.query("WayPointtbl", null, null, null, null, null, null);
		if(cur != null){
			if(cur.moveToFirst()){
				do{
					HashMap<String,String> route = new HashMap<String,String>();
					route.put("PointName", cur.getString(cur.getColumnIndex("PointName")));
					route.put("PointsValue", cur.getString(cur.getColumnIndex("PointsValue")));
					allRoutes.add(route);
				}while(cur.moveToNext());
			}
			cur.close();
		}
		
		ArrayList<HashMap<String,String>> waypoints = new ArrayList<HashMap<String,String>>();
		for(WayPointsData w : allWaypoints){
			waypoints.add(WaypointSyncUtility.convertAndroidWaypointToIOS(w));
		}
		
		ArrayList<HashMap<String,String>> routes = new ArrayList<HashMap<String,String>>();
		for(HashMap<String,String> r : allRoutes){
			routes.add(WaypointSyncUtility.convertAndroidRouteToIOS(r));
		}
		
		// If a conversion throws before this call, the method exits with that exception after the
		// finally block closes the database.
		success = WaypointSyncUtility.uploadWaypointsAndRoutes(activity,waypoints,routes);
		} finally {
		database.close();
		dbHelper.close();
		}
		
		return success;
	}
}
