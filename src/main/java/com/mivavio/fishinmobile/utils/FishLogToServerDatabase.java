/*
 * Uploads locally stored fishing-log records to a remote server and cleans up after a successful
 * upload. readInternalTable reads the rows flagged for upload from the local SQLite table into
 * FishLogData objects. For each row it calls findRiggingItems, which passes its rigging type and
 * name strings back through two instance fields. sendLogToServer builds a multipart POST from one
 * record: the photo goes as Base64 PNG text and local video and audio go as file parts. It reads
 * the JSON "success" field of the reply and on success may delete the local row and the local
 * media files. The three-argument constructor must be used where readInternalTable runs, because
 * it creates the shared database helper and sets the photo decode size.
 */
package com.mivavio.fishinmobile.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FishLogToServerDatabase {
	public boolean connectionStatus=false;
	private Activity activity;
	/**
	 * Shared by readInternalTable and the delete step of sendLogToServer; sendLogToServer replaces
	 * it with a fresh helper before deleting a row.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Set by whichever method last opened the database and closed by that same method, so it is
	 * never held open between calls.
	 */
	private SQLiteDatabase database; 
	/**
	 * Target size handed to SamplingImages when sendLogToServer has to load the photo from disk;
	 * both stay zero under the one-argument constructor.
	 */
	private int reqWidth;
	private int reqHeight;
	/**
	 * Output slots of findRiggingItems, reset on each call and read by readInternalTable right
	 * after the call, so their values belong to the last IDFish queried.
	 */
	private String riggingTypes;
	private String riggingNames;
	
	/**
	 * Leaves dbHelper unset and the decode size at zero; sendLogToServer builds its own helper
	 * before it deletes a row.
	 */
	public FishLogToServerDatabase(Activity _activity){
		this.activity = _activity;
	}
	
	public FishLogToServerDatabase(Activity _activity, int reqWidth, int reqHeight){
		this.activity = _activity;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	    dbHelper = new DatabaseHelper(activity);
	}
	
	private boolean fileExists(String name){
        return new File(name).exists();
    }
	
	/**
	 * Encodes a bitmap as lossless PNG bytes and then as Base64 text with Base64.DEFAULT, which
	 * inserts line breaks into long output. Returns null for a null bitmap or when encoding fails.
	 * The bitmap passed in is recycled, so the caller must not draw or reuse it afterwards.
	 */
	public String bitmapToString(Bitmap bitmap){
		String strResult = null;
		
		if (bitmap!=null) {
		    ByteArrayOutputStream baos =  new ByteArrayOutputStream();  
		            
		    try {
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		        
		        // recycle the bitmap
		        bitmap.recycle();
		        // compress has already written every byte to the stream, so taking the array after
		        // recycling still yields the full image.
		        byte [] b=baos.toByteArray();
		        baos.close();
		        strResult = Base64.encodeToString(b, Base64.DEFAULT);
		                     
		    }
		    catch (OutOfMemoryError e) {
		        // Running out of memory is only logged and other exceptions are ignored; in both
		        // cases the method returns null, which sendLogToServer turns into an empty string.
		        e.printStackTrace();
		    } catch (Exception e) {
		    }
		}
		
		return( strResult );
	}
	
	/**
	 * Removes a media file left on the device once its log has been uploaded. The checks for the
	 * literal text "null" are needed because paths come from database text columns that may hold
	 * that string. The return value of delete is ignored, so a failed delete leaves the file
	 * without any signal.
	 */
	public void deleteLogFile(String logFile){
		if (logFile == null || logFile.equals("") || logFile.equals("null")) return; // no file path stored for this log

		if( logFile.indexOf(activity.getExternalFilesDir(null).getAbsolutePath()) != 0 ) return; // only delete files inside the app's external files dir

		File file = new File(logFile);

		if (file.exists()) file.delete();
	}
	
	/**
	 * Collects the rigging rows for one IDFish from tblLogFishRigging into riggingTypes, joined by
	 * commas, and riggingNames, joined by colons. Trace with types "Hook" and "Sinker": the first
	 * pass gives "Hook, ". The second pass trims the trailing space and appends, giving
	 * "Hook,Sinker, ". The final cut of two characters leaves "Hook,Sinker". Names "A" and "B"
	 * become "A:B:" and then "A:B". When no rows match, both strings stay empty.
	 */
	public void findRiggingItems(String id){
		 riggingTypes = "";
		 riggingNames = "";
		 // Opens and later closes its own helper and connection, so the database field and the
		 // open cursor in readInternalTable are not touched.
		 DatabaseHelper riggingHelper = new DatabaseHelper(activity);
		 SQLiteDatabase riggingDatabase = riggingHelper.getReadableDatabase();
		 // The id is concatenated straight into the selection, so it must be a plain numeric
		 // IDFish value.
		 Cursor accounts = riggingDatabase.query("tblLogFishRigging", null, "IDFish="+id, null, null, null, null);
		 if (accounts.moveToFirst()) {
		        do {
		        	String item_type=accounts.getString(accounts.getColumnIndex("riggingType")) ;
		            String item_name=accounts.getString(accounts.getColumnIndex("riggingName"));
		           
		            // Blank values and the stored text "null" are skipped, so they add no extra
		            // separators.
		            if (item_type!=null && !item_type.equals("") && !item_type.equals("null")) 
		            {
		            	riggingTypes= riggingTypes.trim()+item_type+", ";
		            }
		            if (item_name!=null && !item_name.equals("") && !item_name.equals("null")) 
		            {
		            	riggingNames= riggingNames.trim()+item_name+":";
		            }
		        } while (accounts.moveToNext());
		    } 
		 accounts.close();
		 riggingDatabase.close();
		 riggingHelper.close();
		 
		 // The length guards keep an empty result empty instead of cutting into a string that has
		 // no trailing separator.
		 if (riggingTypes.length()>2){
        	 riggingTypes= riggingTypes.substring(0, riggingTypes.length() - 2); 
         }
		 if (riggingNames.length()>1){
			 riggingNames= riggingNames.substring(0, riggingNames.length() - 1); 
         }
	}
	
	/**
	 * Returns the text after the last dot, for example "clip.mp4" gives "mp4". A name without a
	 * dot comes back whole, and a name ending in a dot makes split drop the empty tail, which
	 * returns the part before it.
	 */
	public String getFileExtension(String fileTxtName)
	{
		String[] _temp= fileTxtName.split("\\.");
		return _temp[_temp.length-1];
	}
	
	
	/**
	 * Loads every row with updflg=1 that matches the current-user clause from dbHelper. A null
	 * updflag keeps each row's stored updflg; true forces "1" and false forces "0".
	 * sendLogToServer later turns that flag into the Active or Inactive status. An empty result
	 * returns an empty list.
	 */
	public ArrayList<FishLogData> readInternalTable(Boolean updflag)
	 {
		 ArrayList<FishLogData> logList  = new ArrayList<FishLogData>();
		 database  = dbHelper.getReadableDatabase();
		 // The getString indices below depend on this exact column order, so adding or moving a
		 // column means renumbering every index after it.
		 String query="SELECT IDFishSpecies, IDFishUserId, LureIsCustom, IDFishLureID, IDFishMethodID, FishName, IsFavorite, Weight_P, Weight_O, Weight_K, Weight_G, Length_In, Length_Cm, CaughtDateTime, CaughtGPSLat, CaughtGPSLong, CaughtLocDesc, Imgpath, Videopath, Audiopath, Girth_In, Girth_Cm, TempF,TempC, WindSpeedMPH, WindSpeedKMPH, WindDirection, PrecipitationIN, PrecipitationMM, Pressure, VisibilityMt, VisibilityKm, WeatherImage, Forecast, depth_Mt, depth_Ft, IDFishStructureId, IDFishScenarioId, WaterTempF, WaterTempC, FishRigging, note, updflg, IDFishScenarioTypeId, IDFish FROM LogFishtbl WHERE updflg=1 AND "+dbHelper._IDFishUserIdForSQL("IDFishUserID");
		 Cursor accounts = database.rawQuery(query,null);
		  if  (accounts.moveToFirst()) {
		        do {
		           FishLogData _temp  = new FishLogData();
		           _temp.setIDFishSpecies(accounts.getString(0));
		           _temp.setIDFishUserId(accounts.getString(1));
		           _temp.setLureIsCustom(accounts.getString(2));
		           _temp.setIDFishLureID(accounts.getString(3));
		           _temp.setIDFishMethodID(accounts.getString(4));
		           _temp.setFishName(accounts.getString(5));
		           _temp.setIsFavorite(accounts.getString(6));
		           _temp.setWeight_P(accounts.getString(7));
		           _temp.setWeight_O(accounts.getString(8));
		           _temp.setWeight_K(accounts.getString(9));
		           _temp.setWeight_G(accounts.getString(10));
		           _temp.setLength_In(accounts.getString(11));
		           _temp.setLength_Cm(accounts.getString(12));
		           _temp.setCaughtDateTime(accounts.getString(13));
		           _temp.setCaughtGPSLat(accounts.getString(14));
		           _temp.setCaughtGPSLong(accounts.getString(15));
		           _temp.setCaughtLocDesc(accounts.getString(16));
		           _temp.setImgpath(accounts.getString(17));
		           _temp.setVideopath(accounts.getString(18));
		           _temp.setAudiopath(accounts.getString(19));
		           _temp.setGirth_In(accounts.getString(20));
		           _temp.setGirth_Cm(accounts.getString(21));
		           _temp.setTempF(accounts.getString(22));
		           _temp.setTempC(accounts.getString(23));
		           _temp.setWindSpeedMPH(accounts.getString(24));
		           _temp.setWindSpeedKMPH(accounts.getString(25));
		           _temp.setWindDirection(accounts.getString(26));
		           _temp.setPrecipitationIN(accounts.getString(27));
		           _temp.setPrecipitationMM(accounts.getString(28));
		           _temp.setPressure(accounts.getString(29));
		           _temp.setVisibilityMt(accounts.getString(30));
		           _temp.setVisibilityKm(accounts.getString(31));
		           _temp.setWeatherImage(accounts.getString(32));
		           _temp.setForecast(accounts.getString(33));
		           _temp.setdepth_Mt(accounts.getString(34));
		           _temp.setdepth_Ft(accounts.getString(35));
		           _temp.setIDFishStructureId(accounts.getString(36));
		           _temp.setIDFishScenarioId(accounts.getString(37));
		           _temp.setWaterTempF(accounts.getString(38));
		           _temp.setWaterTempC(accounts.getString(39));
		           // The FishRigging column holds rigging ids and is sent later as the
		           // FishRiggings part; the readable type and name strings come from
		           // findRiggingItems instead.
		           _temp.setRiggingIDs(accounts.getString(40));
		           _temp.setNote(accounts.getString(41));
		           if (updflag==null)
		           {
		        	   _temp.setUpdflg(accounts.getString(42));  
		           }
		           else{
		        	   updflag = updflag==false?false:true;
		        	   _temp.setUpdflg(updflag?String.valueOf(1):String.valueOf(0)); 

		           }
		           
		           _temp.setIDFishScenarioTypeId(accounts.getString(43));
		           _temp.setIDFish(accounts.getString(44));
		           
		           // findRiggingItems writes to shared fields, so they must be read immediately
		           // after this call and before the next row is processed.
		           findRiggingItems(accounts.getString(44));
		           
		           _temp.setRiggingItemsType(riggingTypes);
		           _temp.setRiggingItemsName(riggingNames);
		           
		           // Marks the record as coming from the local table.
		           _temp.setFlag("local");
		           logList.add(_temp);
		        } while (accounts.moveToNext());
		    } 
		     
		    
		 // Closing the cursor before the database releases the cursor while its connection is
		 // still open.
		 accounts.close();
		 database.close();
		 return logList;
	 }

	
	 /**
	  * Uploads one record and returns true only when the server replies with JSON whose "success"
	  * is "1". The request is synchronous, and the failure toast is posted through runOnUiThread,
	  * so this is meant to run off the main thread. img may be null, in which case the photo is
	  * loaded from the record's local path. update selects the update URL, which includes IDFish.
	  * The local row is deleted only when status is true and update is false. After any success
	  * the local media files are removed.
	  */
	 public boolean sendLogToServer(FishLogData upElement, Bitmap img, boolean status, boolean update){

		String _fileExt = "";
		String _videoFileName = "";
		String _videoMimeType = null;
		String _audioFileName = "";
		String _audioMimeType = null;
		 boolean updateStatus=false;
		 String imgName="";
		 // Uploaded video and audio files are renamed to this timestamp plus their own extension;
		 // both use the same moment now.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		 Date now = new Date();
		
		 File uploadVideoFile=null, uploadAudioFile=null;
	
		 Bitmap img2= null;
		// A remote photo (a path containing "http") is never loaded; a local one is decoded at
		// reqWidth by reqHeight only if the file still exists.
		if (img==null){   
			 if (upElement.getImgpath() != null && !upElement.getImgpath().contains("http")  && !upElement.getImgpath().equals("") && !upElement.getImgpath().equals("null")) 
			{
				String filePath=upElement.getImgpath();
				if(fileExists(filePath))
				{
					SamplingImages samplingImages = new SamplingImages();
			        img2 = samplingImages.decodeBitmapFromPath(filePath, reqWidth, reqHeight);
			        img=img2;
				}
			}
		}
		
		 // Only a local photo is Base64-encoded; a remote one is passed on as its URL when the
		 // Imgpath part is built. bitmapToString recycles img here.
		 if (upElement.getImgpath()!=null && !upElement.getImgpath().contains("http") && img!=null && !img.equals("") && !img.equals("null")){
			  imgName = bitmapToString(img);
		 }
		 // A failed encoding is sent as an empty Imgpath instead of null.
		 if (imgName==null) imgName="";
		
		 // Prepares the video file part. For "/x/clip.mp4" this gives extension "mp4", a MIME type
		 // looked up in MimeTypeMap (null for an unknown extension) and the upload name timestamp
		 // plus ".mp4". _fileExt is reused by the audio block, but each MIME type and name is
		 // taken before it changes.
		 if (upElement.getVideopath()!=null && !upElement.getVideopath().contains("http") && !upElement.getVideopath().equals("") && !upElement.getVideopath().equals("null"))
		{
			 _fileExt = getFileExtension(upElement.getVideopath().trim()); 
			uploadVideoFile = new File(upElement.getVideopath());
			_videoMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(_fileExt);
			_videoFileName = sdf.format(now);
			_videoFileName = _videoFileName+"."+_fileExt;
		}
		
		 if (upElement.getAudiopath()!=null && !upElement.getAudiopath().contains("http") && !upElement.getAudiopath().equals("") && !upElement.getAudiopath().equals("null"))
		{
			 _fileExt = getFileExtension(upElement.getAudiopath().trim()); 
			uploadAudioFile = new File(upElement.getAudiopath());
			_audioMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(_fileExt);
			_audioFileName = sdf.format(now);
			_audioFileName = _audioFileName+"."+_fileExt;
		}
		
		HttpClient client = new DefaultHttpClient();
	    
		String url = ConstantURL.UPLOAD_LOG_URL ;
		// An update posts to the update URL with the record's IDFish; a new log posts to the
		// upload URL. In both cases the device tag is joined on with "&".
		if (update)
		{
			url = ConstantURL.UPDATE_LOG_URL+upElement.getIDFish();
		}
			url +="&device=android-" + Constants.APPLICATION_VERSION_CODE;
		HttpPost post = new HttpPost(url);
		String status_log="0";
		
		HttpParams httpParameters = new BasicHttpParams();
		// Only the socket read timeout of 25 seconds is set on the request.
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);
		post.setParams(httpParameters);
	      HttpResponse response;
	      String responseBodyTxt="";
	     
		if (upElement !=null){
	  	MultipartEntity entity;
		  	
				try {
					
					// Every optional field is sent even when it has no value: null or the text
					// "null" becomes an empty string or, for IsFavorite, "0". The server therefore
					// always receives the same set of parts. Length_Ft and Length_Mt are always
					// empty.
					entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("auth", new StringBody(AccessToken.getInstance(activity).getAccessToken()));
			    	entity.addPart("v", new StringBody("2"));
			    	entity.addPart("IDFishUserId", new StringBody(upElement.getIDFishUserId()));
			    	if (upElement.getLureIsCustom()!=null && !upElement.getLureIsCustom().equals("null")) entity.addPart("LureIsCustom", new StringBody(upElement.getLureIsCustom()));
			    	else entity.addPart("LureIsCustom", new StringBody(""));
			    	
			    	entity.addPart("FishName", new StringBody(upElement.getFishName()));
			    	if (upElement.getIsFavorite()!=null && !upElement.getIsFavorite().equals("null")) entity.addPart("IsFavorite", new StringBody(upElement.getIsFavorite()));
			    	else entity.addPart("IsFavorite", new StringBody("0"));
			    	
			    	if (upElement.getWeight_P()!=null && !upElement.getWeight_P().equals("null")) entity.addPart("Weight_P", new StringBody(upElement.getWeight_P()));
			    	else entity.addPart("Weight_P", new StringBody(""));
			    	
			    	if (upElement.getWeight_O()!=null && !upElement.getWeight_O().equals("null")) entity.addPart("Weight_O", new StringBody(upElement.getWeight_O()));
			    	else entity.addPart("Weight_O", new StringBody(""));
			    	if (upElement.getWeight_K()!=null && !upElement.getWeight_K().equals("null")) entity.addPart("Weight_K", new StringBody(upElement.getWeight_K()));
			    	else entity.addPart("Weight_K", new StringBody(""));
			    	
			    	if (upElement.getWeight_G()!=null && !upElement.getWeight_G().equals("null")) entity.addPart("Weight_G", new StringBody(upElement.getWeight_G()));
			    	else entity.addPart("Weight_G", new StringBody(""));
			    	
			    	if (upElement.getLength_In()!=null && !upElement.getLength_In().equals("null")) entity.addPart("Length_In", new StringBody(upElement.getLength_In()));
			    	else entity.addPart("Length_In", new StringBody(""));
			    	
			    	if (upElement.getLength_Cm()!=null && !upElement.getLength_Cm().equals("null")) entity.addPart("Length_Cm", new StringBody(upElement.getLength_Cm()));
			    	else entity.addPart("Length_Cm", new StringBody(""));
			    	
			    	entity.addPart("Length_Ft", new StringBody(""));
			    	entity.addPart("Length_Mt", new StringBody(""));
			    	
			    	if (upElement.getGirth_In()!=null && !upElement.getGirth_In().equals("null")) entity.addPart("Girth_In", new StringBody(upElement.getGirth_In()));
			    	else entity.addPart("Girth_In", new StringBody(""));
			    	
			    	if (upElement.getGirth_Cm()!=null && !upElement.getGirth_Cm().equals("null")) entity.addPart("Girth_Cm", new StringBody(upElement.getGirth_Cm()));
			    	else entity.addPart("Girth_Cm", new StringBody(""));
			    	
			    	if (upElement.getCaughtDateTime()!=null && !upElement.getCaughtDateTime().equals("null")) entity.addPart("CaughtDateTime", new StringBody(upElement.getCaughtDateTime()));
			    	else entity.addPart("CaughtDateTime", new StringBody(""));
			    	
			    	if (upElement.getCaughtLocDesc()!=null && !upElement.getCaughtLocDesc().equals("null")) entity.addPart("CaughtLocDesc", new StringBody(upElement.getCaughtLocDesc()));
			    	else entity.addPart("CaughtLocDesc", new StringBody(""));
			    	
			    	// The degree latitude decides whether GPS parts carry values; when it is
			    	// missing, empty GPS parts are sent in their place.
			    	if (upElement.getCaughtGPSDegreeLat()!=null && !upElement.getCaughtGPSDegreeLat().equals("null"))
			    	{
			    		entity.addPart("CaughtGPSDirectionLat", new StringBody(upElement.getCaughtGPSDirectionLat()));
			    		entity.addPart("CaughtGPSDirectionLong", new StringBody(upElement.getCaughtGPSDirectionLong()));
			    		entity.addPart("CaughtGPSDegreeLong", new StringBody(upElement.getCaughtGPSDegreeLong()));
			    		entity.addPart("CaughtGPSDegreeLat", new StringBody(upElement.getCaughtGPSDegreeLat()));
			    		entity.addPart("CaughtGPSFeetLat", new StringBody(upElement.getCaughtGPSFeetLat()));
			    		entity.addPart("CaughtGPSFeetLong", new StringBody(upElement.getCaughtGPSFeetLong()));
			    		entity.addPart("CaughtGPSInchesLat", new StringBody(upElement.getCaughtGPSInchesLat()));
			    		entity.addPart("CaughtGPSInchesLong", new StringBody(upElement.getCaughtGPSInchesLong()));
			    	}
		        	else{ 
		        		entity.addPart("CaughtGPSDirectionLat", new StringBody(""));
		        		entity.addPart("CaughtGPSDirectionLong", new StringBody(""));
		        		entity.addPart("CaughtGPSDegreeLat", new StringBody(""));
		        		entity.addPart("CaughtGPSDegreeLong", new StringBody(""));
		        		entity.addPart("CaughtGPSMinuteLat", new StringBody(""));
		        		entity.addPart("CaughtGPSMinuteLong", new StringBody(""));
		        		entity.addPart("CaughtGPSSecondLat", new StringBody(""));
		        		entity.addPart("CaughtGPSSecondLong", new StringBody(""));
		        		}
			    	
			    	// The Imgpath part holds either a remote URL as given or the Base64 photo
			    	// text, which is empty when no image could be encoded.
			    	if (upElement.getImgpath()==null){ entity.addPart("Imgpath", new StringBody(imgName)); }
		        	else if (upElement.getImgpath().contains("http")) { entity.addPart("Imgpath", new StringBody(upElement.getImgpath()));}
		        	else entity.addPart("Imgpath", new StringBody(imgName));
		        	
		        	// The same order of tests as the earlier video block means uploadVideoFile is
		        	// set whenever the file branch runs. A remote video is sent as the Videopath
		        	// text part instead of a video file part.
		        	if (upElement.getVideopath()==null){ entity.addPart("video", new StringBody("")); }
		        	else if (upElement.getVideopath().contains("http")) { entity.addPart("Videopath", new StringBody(upElement.getVideopath()));}
		        	else if (!upElement.getVideopath().equals("") && !upElement.getVideopath().equals("null"))entity.addPart("video", new FileBody(uploadVideoFile,_videoFileName,_videoMimeType,"UTF-8"));
		        	else entity.addPart("video", new StringBody(""));
		        	
		        	// Audio follows the video pattern: remote URLs go in Audiopath, local files go
		        	// as an audio file part with the timestamped name.
		        	if (upElement.getAudiopath()==null){ entity.addPart("audio", new StringBody("")); }
		        	else if (upElement.getAudiopath().contains("http")) { entity.addPart("Audiopath", new StringBody(upElement.getAudiopath()));}
		        	else if (!upElement.getAudiopath().equals("") && !upElement.getAudiopath().equals("null"))entity.addPart("audio", new FileBody(uploadAudioFile,_audioFileName,_audioMimeType,"UTF-8"));
		        	else entity.addPart("audio", new StringBody(""));
		        			    	
			    	if (upElement.getNote()==null) entity.addPart("note", new StringBody(""));
		        	else entity.addPart("note", new StringBody(upElement.getNote()));
			    	
			    	if (upElement.getTempF()!=null && !upElement.getTempF().equals("null")) entity.addPart("TempF", new StringBody(upElement.getTempF()));
			    	else entity.addPart("TempF", new StringBody(""));
			    	if (upElement.getTempC()!=null && !upElement.getTempC().equals("null")) entity.addPart("TempC", new StringBody(upElement.getTempC()));
			    	else entity.addPart("TempC", new StringBody(""));
			    	if (upElement.getWindSpeedMPH()!=null && !upElement.getWindSpeedMPH().equals("null")) entity.addPart("WindSpeedMPH", new StringBody(upElement.getWindSpeedMPH()));
			    	else entity.addPart("WindSpeedMPH", new StringBody(""));
			    	if (upElement.getWindSpeedKMPH()!=null && !upElement.getWindSpeedKMPH().equals("null")) entity.addPart("WindSpeedKMPH", new StringBody(upElement.getWindSpeedKMPH()));
			    	else entity.addPart("WindSpeedKMPH", new StringBody(""));
			    	if (upElement.getWindDirection()==null) entity.addPart("WindDirection", new StringBody(""));
			    	else entity.addPart("WindDirection", new StringBody(upElement.getWindDirection()));
			    	if (upElement.getPrecipitationIN()!=null && !upElement.getPrecipitationIN().equals("null")) entity.addPart("PrecipitationIN", new StringBody(upElement.getPrecipitationIN()));
			    	else entity.addPart("PrecipitationIN", new StringBody(""));
			    	if (upElement.getPrecipitationMM()!=null && !upElement.getPrecipitationMM().equals("null")) entity.addPart("PrecipitationMM", new StringBody(upElement.getPrecipitationMM()));
			    	else entity.addPart("PrecipitationMM", new StringBody(""));
			    	if (upElement.getPressure()!=null && !upElement.getPressure().equals("null")) entity.addPart("Pressure", new StringBody(upElement.getPressure()));
			    	else entity.addPart("Pressure", new StringBody(""));
			    	if (upElement.getVisibilityMt()!=null && !upElement.getVisibilityMt().equals("null")) entity.addPart("VisibilityMt", new StringBody(upElement.getVisibilityMt()));
			    	else entity.addPart("VisibilityMt", new StringBody(""));
			    	if (upElement.getVisibilityKm()!=null && !upElement.getVisibilityKm().equals("null")) entity.addPart("VisibilityKm", new StringBody(upElement.getVisibilityKm()));
			    	else entity.addPart("VisibilityKm", new StringBody(""));
			    	
			    	if (upElement.getWeatherImage()==null) entity.addPart("WeatherImage", new StringBody(""));
		        	else entity.addPart("WeatherImage", new StringBody(upElement.getWeatherImage()));
			    	if (upElement.getForecast()==null) entity.addPart("Forecast", new StringBody(""));
		        	else entity.addPart("Forecast", new StringBody(upElement.getForecast()));
			    	
			    	if (upElement.getdepth_Mt()!=null && !upElement.getdepth_Mt().equals("null")) entity.addPart("depth_Mt", new StringBody(upElement.getdepth_Mt()));
			    	else entity.addPart("depth_Mt", new StringBody(""));
			    	if (upElement.getdepth_Ft()!=null && !upElement.getdepth_Ft().equals("null")) entity.addPart("depth_Ft", new StringBody(upElement.getdepth_Ft()));
			    	else entity.addPart("depth_Ft", new StringBody(""));
			    	
			    	if (upElement.getWaterTempF()!=null && !upElement.getWaterTempF().equals("null")) entity.addPart("WaterTempF", new StringBody(upElement.getWaterTempF()));
			    	else entity.addPart("WaterTempF", new StringBody(""));
			    	if (upElement.getWaterTempC()!=null && !upElement.getWaterTempC().equals("null")) entity.addPart("WaterTempC", new StringBody(upElement.getWaterTempC()));
			    	else entity.addPart("WaterTempC", new StringBody(""));
			    	
			    	if (upElement.getIDFishSpecies()!=null && !upElement.getIDFishSpecies().equals("null"))entity.addPart("IDFishSpecies", new StringBody(upElement.getIDFishSpecies()));
			    	else entity.addPart("IDFishSpecies", new StringBody(""));
			    	if (upElement.getIDFishLureID()!=null && !upElement.getIDFishLureID().equals("null")) entity.addPart("IDFishLureID", new StringBody(upElement.getIDFishLureID()));
			    	else entity.addPart("IDFishLureID", new StringBody(""));
			    	if (upElement.getIDFishStructureId()!=null && !upElement.getIDFishStructureId().equals("null")) entity.addPart("IDFishStructureId", new StringBody(upElement.getIDFishStructureId()));
			    	else entity.addPart("IDFishStructureId", new StringBody(""));
			    	if (upElement.getIDFishMethodID()!=null && !upElement.getIDFishMethodID().equals("null"))entity.addPart("IDFishMethodID", new StringBody(upElement.getIDFishMethodID()));
			    	else entity.addPart("IDFishMethodID", new StringBody(""));
			    	if (upElement.getIDFishScenarioId()!=null && !upElement.getIDFishScenarioId().equals("null")) entity.addPart("IDFishScenarioId", new StringBody(upElement.getIDFishScenarioId()));
			    	else entity.addPart("IDFishScenarioId", new StringBody(""));

			    	if (upElement.getRiggingIDs()==null) entity.addPart("FishRiggings", new StringBody(""));
		        	else entity.addPart("FishRiggings", new StringBody(upElement.getRiggingIDs()));
		        	
		        	// With updflg "1" the log is sent as Active and with anything else as
		        	// Inactive; readInternalTable(false) therefore uploads its rows as Inactive.
		        	// getUpdflg must not be null here.
		        	if (upElement.getUpdflg().equals(String.valueOf(1))) entity.addPart("status", new StringBody("Active"));
		        	else entity.addPart("status", new StringBody("Inactive"));
		        	if (upElement.getIDFishScenarioTypeId()!=null && !upElement.getIDFishScenarioTypeId().equals("null")) entity.addPart("IDFishScenarioTypeId", new StringBody(upElement.getIDFishScenarioTypeId()));
		        	else entity.addPart("IDFishScenarioTypeId", new StringBody(""));
		        	if (upElement.getRiggingItemsType()!=null && !upElement.getRiggingItemsType().equals("null")) entity.addPart("RiggingType", new StringBody(upElement.getRiggingItemsType()));
		        	else entity.addPart("RiggingType", new StringBody(""));
		        	if (upElement.getRiggingItemsName()!=null && !upElement.getRiggingItemsName().equals("null")) entity.addPart("RiggingItem", new StringBody(upElement.getRiggingItemsName()));
		        	else entity.addPart("RiggingItem", new StringBody(""));
			    	
			    	post.setEntity(entity);
			    	
			    	
					
				} catch (UnsupportedEncodingException e1) {
					
					// If building a part fails, setEntity is never reached and the POST is sent
					// without a body.
					e1.printStackTrace();
				}
                    
			}
		
	    	try {
			 // The whole reply body is read as UTF-8 text for the JSON parsing below.
			 response = client.execute(post);
		
	        
	      	responseBodyTxt = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);
	   
	    	}catch (IOException e){ 
	    		// On a network failure the user sees a toast on the UI thread, nothing is deleted
	    		// and false is returned. The finally block still shuts down the connection manager
	    		// on this path as well as on success.
	    		activity.runOnUiThread(new Runnable(){
	                 @Override
	                 public void run(){
	                 Toast.makeText(activity, "Internet connection error! Please try again.", Toast.LENGTH_LONG).show();
	             }
	       		});
	    		
	    		e.printStackTrace();
	    		return false;
	    	} finally {
	    		client.getConnectionManager().shutdown();
	    	}
 
	// A new log sent with status true counts as moved to the server: after "success" is "1", its
	// local row is deleted by IDFish through a fresh writable helper. A reply that is not JSON or
	// lacks "success" throws JSONException, which leaves updateStatus false and keeps the row.
	if (status && !update){
		
		try {
			 updateStatus = false;
			 status_log="0";
			
			JSONObject json = new JSONObject(responseBodyTxt);
			status_log = json.getString("success");
						
			if (status_log.equals("1"))
			{
				
				 dbHelper = new DatabaseHelper(activity);
				 updateStatus = true;
				 database = dbHelper.openDatabaseInWritableMode();
				 database.delete("LogFishtbl", "IDFish="+upElement.getIDFish(), null);
				 database.close();
				 Log.i("FishingMobile","Deleted fish log row");
				 updateStatus = true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	else
	{
		// Updates, and uploads with status false, only report the server result and keep the local
		// row; an empty reply body counts as a failure.
		if (responseBodyTxt!=null && !responseBodyTxt.equals("")) {
		try {  
				
				status_log = "0";
				updateStatus = false;
		
				JSONObject json = new JSONObject(responseBodyTxt);
				status_log = json.getString("success");
				updateStatus = status_log.equals("1")?true:false; 
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
   }
 }

	 // Runs only when the server answered with success "1". deleteLogFile removes only
	 // files inside the external files directory, and remote URLs are skipped.
	 if (updateStatus && upElement.getImgpath()!=null && !upElement.getImgpath().contains("http"))deleteLogFile(upElement.getImgpath());
	 // The same rule applies to video and audio: each local file is removed only after a
	 // successful reply.
	 if (updateStatus && upElement.getVideopath()!=null && !upElement.getVideopath().contains("http"))deleteLogFile(upElement.getVideopath());
	 if (updateStatus && upElement.getAudiopath()!=null && !upElement.getAudiopath().contains("http"))deleteLogFile(upElement.getAudiopath());
	    // True means the server accepted the record; for a new upload with status true, it also
	    // means the local row was deleted.
	    return updateStatus;
		
	}
	 
}
