/*
 * Downloads one page of the current user's fish log from the server and turns the returned JSON
 * array into FishLogData records flagged "server". The user id is read from the "login_prefs"
 * shared preferences, and the request goes through NetworkConnection.webServiceCallURL. For each
 * record it copies the scalar fields through the setters and builds FishLogConstituentData display
 * rows from FishRiggingsCustom. It also flattens the FishRiggings JSON text into a comma-separated
 * name string and a type list. The fishLogs field holds the list from the latest call, and that
 * list is what the method returns.
 */
package com.mivavio.fishinmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mivavio.fishinmobile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FishLogFromServerDatabase {
	
	/**
	 * Serves as the Context for the preferences read and the network call, and supplies the string
	 * resources used to title rigging rows, so it must stay usable for the whole call.
	 */
	private Activity activity;

	
	/**
	 * Every call replaces this list with a new one holding only its page and returns it, so lists
	 * already handed out do not change.
	 */
	private ArrayList<FishLogData> fishLogs = new ArrayList<FishLogData>();
	
	public FishLogFromServerDatabase(Activity activityParam)
	{
		activity = activityParam;
	}
	
	/**
	 * On a JSONException the stack trace is printed and the records parsed before the failing one
	 * are returned; the failing record is dropped. A null response returns a new empty list.
	 */
	public ArrayList<FishLogData> getServerFishLog(int startPos,int noOfRecords)   {
		// Reset before any work, so an exception on the very first record returns an empty list.
		fishLogs = new ArrayList<FishLogData>();
		
	try {
		FishLogData logData;
			
		SharedPreferences userPrefs = activity.getSharedPreferences( "login_prefs" , Context.MODE_PRIVATE);
		String strResponse = null;
		

		// Without a stored id, the empty default is placed in the URL and the request is still
		// sent.
		String userId  = userPrefs.getString("userId_key", "");
		
		// startPos and noOfRecords are appended unchanged, e.g. 0 and 20 end the URL with
		// "&page_index=0&request_records=20".
		String myURL = ConstantURL.SERVER_FISHLOG_URL + userId + "&page_index=" + startPos + "&request_records=" + noOfRecords;
				
		NetworkConnection connectionObj = new NetworkConnection(activity);
		strResponse = connectionObj.webServiceCallURL(myURL, null, null, true);
				
		if (strResponse == null)
			return new ArrayList<>();
		
		// A response that is not a JSON array throws JSONException here, which ends the call with
		// the still-empty list.
		JSONArray jsonArr = new JSONArray(strResponse);
		
		
		// Records are added in server order. A JSONException on any record stops the loop, so
		// every record after the failing one is lost as well.
		for( int i=0; i< jsonArr.length(); i++){
			logData = new FishLogData();		
			JSONObject jObj = jsonArr.getJSONObject(i);
			
			// getString throws JSONException when a key is absent, so every key read below is
			// required. A JSON null comes back as the text "null", which the display code in
			// FishLogData treats like an empty value.
			String fish_id = jObj.getString("IDFish");
			String fishname = jObj.getString("FishName");
			String weight_p = jObj.getString("Weight_P");
			String weight_o = jObj.getString("Weight_O");
			String weight_k = jObj.getString("Weight_K");
			String weight_g = jObj.getString("Weight_G");
			String length_in = jObj.getString("Length_In");
			String length_cm = jObj.getString("Length_Cm");
			String caught_datetime = jObj.getString("CaughtDateTime");
			String caught_loc_desc = jObj.getString("CaughtLocDesc");
			String imgpath = jObj.getString("Imgpath");
			String videopath = jObj.getString("Videopath");
			String audiopath = jObj.getString("Audiopath");
			String girth_in = jObj.getString("Girth_In");
			String girth_cm = jObj.getString("Girth_Cm");
			String length_ft = jObj.getString("Length_Ft");
			String length_mt = jObj.getString("Length_Mt");
			String tempF = jObj.getString("TempF");
			String tempC = jObj.getString("TempC");
			String fishcreatedate = jObj.getString("FishCreateDate");
			String fishmoddate = jObj.getString("FishModdate");
			String waterTempF = jObj.getString("WaterTempF");
			String waterTempC = jObj.getString("WaterTempC");
			String fishcategory = jObj.getString("FishCategory");
			String statename = jObj.getString("StateName");
			String luremanfname = jObj.getString("LureName");
			
			String scenname = jObj.getString("scenname");
			String methname = jObj.getString("methname");
			String strucname = jObj.getString("strucname");
			String depth_mt = jObj.getString("depth_Mt");
			String depth_ft = jObj.getString("depth_Ft");
			String note = jObj.getString("note");
			String scentypename = jObj.getString("scentypename");
			String caughtGPSDirectionLat = jObj.getString("CaughtGPSDirectionLat");
			String caughtGPSDirectionLong = jObj.getString("CaughtGPSDirectionLong");
			String caughtGPSDegreeLat = jObj.getString("CaughtGPSDegreeLat");
			String caughtGPSDegreeLong = jObj.getString("CaughtGPSDegreeLong");
			String caughtGPSFeetLat = jObj.getString("CaughtGPSFeetLat");
			String caughtGPSFeetLong = jObj.getString("CaughtGPSFeetLong");
			String caughtGPSInchesLat = jObj.getString("CaughtGPSInchesLat");
			String caughtGPSInchesLong = jObj.getString("CaughtGPSInchesLong");
			
			String pressure = jObj.getString("Pressure");
			String windSpeedMPH = jObj.getString("WindSpeedMPH");
			String windSpeedKMPH = jObj.getString("WindSpeedKMPH");
			String windDirection = jObj.getString("WindDirection");
			String precipitationIN = jObj.getString("PrecipitationIN");
			String precipitationMM = jObj.getString("PrecipitationMM");
			String visibilityMt = jObj.getString("VisibilityMt");
			String visibilityKm = jObj.getString("VisibilityKm");
			String weatherImage = jObj.getString("WeatherImage");
			
			String IDFishSpecies 		= jObj.getString("IDFishSpecies");
			String IDFishLureID			= jObj.getString("IDFishLureID");
			String IDFishStructureId 	= jObj.getString("IDFishStructureId");
			String IDFishMethodID 		= jObj.getString("IDFishMethodID");
			String IDFishScenarioId = jObj.getString("IDFishScenarioId");
			String IDFishScenarioTypeId = jObj.getString("IDFishScenarioTypeId");
			String forecast = jObj.getString("Forecast");
			
			  
			logData.setIDFishScenarioId(IDFishScenarioId);
			logData.setIDFishScenarioTypeId(IDFishScenarioTypeId);
			logData.setForecast(forecast);
			logData.setIDFishMethodID(IDFishMethodID);
			logData.setIDFishStructureId(IDFishStructureId);
			logData.setIDFishLureID(IDFishLureID);
			logData.setIDFishSpecies(IDFishSpecies);
			logData.setIDFish(fish_id);
			logData.setFishName(fishname);
			logData.setWeight_P(weight_p);
			logData.setWeight_O(weight_o);
			logData.setWeight_K(weight_k);
			logData.setWeight_G(weight_g);
			logData.setLength_In(length_in);
			logData.setLength_Cm(length_cm);
			logData.setCaughtDateTime(caught_datetime);
			logData.setCaughtLocDesc(caught_loc_desc);
			logData.setImgpath(imgpath);
			logData.setVideopath(videopath);
			logData.setAudiopath(audiopath);
			logData.setGirth_In(girth_in);
			logData.setGirth_Cm(girth_cm);
			logData.setLength_Ft(length_ft);
			logData.setLength_Mt(length_mt);
			logData.setTempF(tempF);
			logData.setTempC(tempC);
			logData.setFishCreateDate(fishcreatedate);
			logData.setFishModdate(fishmoddate);
			logData.setWaterTempF(waterTempF);
			logData.setWaterTempC(waterTempC);
			logData.setFishCategory(fishcategory);
			logData.setStateName(statename);
			logData.setLureName(luremanfname);
			logData.setScentypename(scentypename);
			logData.setScenname(scenname);
			logData.setMethodname(methname);
			logData.setStructureName(strucname);
			logData.setdepth_Ft(depth_ft);
			logData.setdepth_Mt(depth_mt);
			logData.setNote(note);
			// The GPS parts are stored exactly as the server sends them through the per-part
			// setters, without the decimal parsing done by setCaughtGPSLat and setCaughtGPSLong.
			logData.setCaughtGPSDirectionLat(caughtGPSDirectionLat);
			logData.setCaughtGPSDirectionLong(caughtGPSDirectionLong);
			logData.setCaughtGPSDegreeLat(caughtGPSDegreeLat);
			logData.setCaughtGPSDegreeLong(caughtGPSDegreeLong);
			logData.setCaughtGPSFeetLat(caughtGPSFeetLat);
			logData.setCaughtGPSFeetLong(caughtGPSFeetLong);
			logData.setCaughtGPSInchesLat(caughtGPSInchesLat);
			logData.setCaughtGPSInchesLong(caughtGPSInchesLong);
			
			logData.setPressure(pressure);
			logData.setWindSpeedMPH(windSpeedMPH);
			logData.setWindSpeedKMPH(windSpeedKMPH);
			logData.setWindDirection(windDirection);
			logData.setPrecipitationMM(precipitationMM);
			logData.setPrecipitationIN(precipitationIN);
			logData.setVisibilityMt(visibilityMt);
			logData.setVisibilityKm(visibilityKm);
			logData.setWeatherImage(weatherImage);

			
			// Must be present and must be an array; items whose RiggingItem is empty or "null" are
			// skipped.
			JSONArray jsonRiggingsArray = jObj.getJSONArray("FishRiggingsCustom");
			
			ArrayList<FishLogConstituentData> FishRiggingsCustom = new ArrayList<FishLogConstituentData>();
			for(int y=0;y<jsonRiggingsArray.length();y++){

				JSONObject jsonRiggingsObj = jsonRiggingsArray.getJSONObject(y);
				String riggingType = jsonRiggingsObj.getString("RiggingType");
				String riggingItem = jsonRiggingsObj.getString("RiggingItem");
				if(riggingItem != null && !riggingItem.equals("") && !riggingItem.equals("null") )
				{
					FishLogConstituentData fishRiggingsCustomobj = new FishLogConstituentData();
					fishRiggingsCustomobj.setImageId(R.drawable.log_rigging_gray);
					fishRiggingsCustomobj.setDescription(riggingItem );
					
					// "Float" and "Connector" are matched as fixed text, and the other types are
					// compared against the app's string resources. A type matching none of them is
					// still added with its image and description, but no title is set here.
					if(riggingType.equals("Float"))
					{
						fishRiggingsCustomobj.setTitle("Rig Item Float:");
					}
					else if(riggingType.equals(activity.getString(R.string.LOG_HEADING_WEIGHT)))
					{
						fishRiggingsCustomobj.setTitle("Rig Item Weight:");
					}
					else if(riggingType.equals(activity.getString(R.string.LOG_HEADING_MISC)) )
					{
						fishRiggingsCustomobj.setTitle("Rig Item Misc:");
					}
					else if(riggingType.equals(activity.getString(R.string.LOG_HEADING_NOTE)))
					{
						fishRiggingsCustomobj.setTitle("Rig Item Note:");
					}
					else if(riggingType.equals("Connector"))
					{
						fishRiggingsCustomobj.setTitle("Rig Item Connector:");
					}
					else if(riggingType.equals(activity.getString(R.string.LOG_HEADING_LINE)))
					{
						fishRiggingsCustomobj.setTitle("Rig Item Line:");
					}
					FishRiggingsCustom.add(fishRiggingsCustomobj);
				}
			}
			
			logData.setFishRiggingsDisplay(FishRiggingsCustom);
			
			// Marks the record as downloaded, replacing the default "unsaved".
			logData.setFlag("server");
			
			// FishRiggings holds JSON array text inside a string, so it is parsed separately. An
			// empty string skips that parsing and leaves both results empty.
			String fishRiggings = jObj.getString("FishRiggings");
			
			String fishRiggingString = "";
			String fishRiggingIds = "";
			if(!fishRiggings.equals(""))
			{
				JSONArray fishRiggingArr = new JSONArray(fishRiggings);
				for(int z=0;z<fishRiggingArr.length();z++)
				{
					JSONObject rigObj = fishRiggingArr.getJSONObject(z);
					String rigItem ="";
					
					rigItem = rigObj.getString("RiggingName");
					rigItem += ", ";
					
					fishRiggingString = fishRiggingString +  rigItem;
					
					// Example: items {RiggingName "A", RiggingType "1"} and {"B", "2"} build names
					// "A, B, " and types "1,2,". The types keep their trailing comma; only the
					// names are trimmed below.
					fishRiggingIds = fishRiggingIds +  rigObj.getString("RiggingType")+",";
			}
			
			}
			
			// Drop the trailing ", " separator
			if(fishRiggingString.length() > 1)
				fishRiggingString = fishRiggingString.substring(0, fishRiggingString.length() - 2);
			// Always non-null, even when empty, so FishLogData.getRiggingNames returns it without
			// a FishLogUtils lookup.
			logData.setRiggingName(fishRiggingString);
			logData.setRiggingIDs(fishRiggingIds);
			
			
			fishLogs.add(logData);
		}
	
	}
	catch (JSONException e) {
		e.printStackTrace();
	
	}

	return fishLogs;
	}

}
