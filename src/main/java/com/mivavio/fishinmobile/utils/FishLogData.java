/*
 * Holds one fish-catch log record as string fields: species, measurements in paired units, media
 * paths, catch time and place, weather, lure, method, structure and rigging. It is Serializable so
 * a record can be passed around whole. Most members store or return a field unchanged. A few name
 * getters return "Unknown - Internal Error" for null, and getRiggingNames and getScenName fall
 * back to FishLogUtils lookups by id when the names are unset. setCaughtGPSLat and
 * setCaughtGPSLong split a decimal coordinate into direction, degree, minute and second parts,
 * which getCaughtGPSLat, getCaughtGPSLong and getLocationCoordinatesDisplay later join back into
 * text.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * All values, including numbers, ids and coordinates, are kept as strings exactly as given; the
 * only setters that parse or convert their input are setCaughtGPSLat and setCaughtGPSLong.
 */
public class FishLogData implements Serializable{

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 3L;

	private String idFish;
	private String fishName;
	private String weightP;
	private String weightO;
	private String weightK;
	private String weightG;
	private String lengthIn;
	private String lengthCm;
	private String caughtDateTime;
	private String caughtLocDesc;
	private String imgPath;
	private String videoPath;
	private String audioPath;
	private String girthIn;
	private String girthCm;
	private String lengthFt;
	private String lengthMt;
	private String tempF;
	private String tempC;
	private String fishCreateDate;
	private String fishModdate;
	private String waterTempF;
	private String waterTempC;
	private String updflg;
	private String fishCategory;
	private String stateName;
	private String lureName;
	private String scentypename;
	private String scenname;
	private String methname;
	private String strucname;
	private String depthMt;
	private String depthFt;
	private String note;
    
    private String caughtGPSDirectionLat; // N or S
    private String caughtGPSDirectionLong; // E or W
    private String caughtGPSDegreeLat;
    private String caughtGPSDegreeLong;
    /**
     * setCaughtGPSLat and setCaughtGPSLong fill the Feet fields with the minutes part and the
     * Inches fields with the seconds part from Location.convert.
     */
    private String caughtGPSFeetLat;
    private String caughtGPSFeetLong;
    private String caughtGPSInchesLat;
    private String caughtGPSInchesLong;
    
    
    private String pressure;
	private String windSpeedMPH;
	private String windSpeedKMPH;
	private String windDirection;
	private String visibilityKm;
	private String visibilityMt;
	private String precipitationMM;
	private String precipitationIN;
	private String weatherImage;
	
	private String idFishUserId;

	private String lureIsCustom;
	private String isFavorite;
	
	/**
	 * Only flag has an initial value; the ids, forecast and rigging fields stay null until set.
	 * Once riggingName is non-null it is what getRiggingNames returns, and riggingIds is not
	 * consulted.
	 */
	private String forecast,speciesId,lureId,methodId,structureId,scenarioId,scenarioTypeId,riggingIds,riggingName,flag="unsaved";

	private String riggingItemsName,riggingItemsType;
	
	
	/**
	 * Rows for showing rigging items; the setter stores the caller's list itself, so later changes
	 * to that list show through here, and serializing this record also writes the list.
	 */
	private ArrayList<FishLogConstituentData> fishRiggingsDisplay;
	
	/**
	 * Leaves every field null except flag, so the name getters return their fallback text until
	 * setters run.
	 */
	public FishLogData()
	{

	}
	public String getIDFish() {
		return idFish;
	}
	public String getIDFishSpecies() {
		return speciesId;
	}
	public String getIDFishScenarioId() {
		return scenarioId;
	}
	public String getIDFishStructureId() {
		return structureId;
	}
	public String getIDFishMethodID() {
		return methodId;
	}
	public String getIDFishUserId() {
		return idFishUserId;
	}
	
	public String getIDFishLureID() {
		return lureId;
	}
	public String getIDFishScenarioTypeId() {
		return scenarioTypeId;
	}
	public String getIsFavorite() {
		return isFavorite;
	}
	public String getLureIsCustom() {
		return lureIsCustom;
	}
	public String getRiggingIDs() {
		return riggingIds;
	}
	public String getRiggingItemsName() {
		return riggingItemsName;
	}
	public String getRiggingItemsType() {
		return riggingItemsType;
	}
	/**
	 * Returns the stored name whenever it is non-null, even when it is empty. Only a null name
	 * makes it build a FishLogUtils with the given context and look names up from riggingIds,
	 * which may itself be null. A record built by FishLogFromServerDatabase always has a non-null
	 * name, so the lookup is not reached for it.
	 */
	public String getRiggingNames(Context context) {
		if(riggingName != null)
		{
			return riggingName;
			
		}
		else
		{
			FishLogUtils utils = new FishLogUtils(context);
			return utils.getRiggingNames(riggingIds);
			
		}
	
	}
	/**
	 * Uses the stored names only when both are non-null, e.g. type "River" and name "Bank" give
	 * "River, Bank". If either is null it asks FishLogUtils with the two ids instead. It reads the
	 * raw fields, so the "Unknown - Internal Error" fallback of getScentypename and getScenname
	 * never appears in this result.
	 */
	public String getScenName(Context context) {
		if(scentypename != null && scenname != null)
		{
			return scentypename + ", " + scenname;
		}
		FishLogUtils utils = new FishLogUtils(context);
		return utils.getScenName(scenarioTypeId, scenarioId);
	}
	/**
	 * Only null yields the fixed text "Unknown - Internal Error"; an empty or "null" string is
	 * returned as is. getStateName, getLureName, getScenname, getMethodname, getStructureName and
	 * getScentypename follow the same rule.
	 */
	public String getFishCategory() {
		return fishCategory == null ? "Unknown - Internal Error" : fishCategory;
	}
	public String getStateName() {
		return stateName == null ? "Unknown - Internal Error" : stateName;
	}
	public String getLureName() {
		return lureName == null ? "Unknown - Internal Error" : lureName;
	}
	public String getWeight_G() {
		return weightG;
	}
	public String getWeight_K() {
		return weightK;
	}
	public String getWeight_O() {
		return weightO;
	}
	public String getWeight_P() {
		return weightP;
	}
	public String getLength_In() {
		return lengthIn;
	}
	public String getLength_Cm() {
		return lengthCm;
	}
	public String getFishName() {
		return fishName;
	}
	public String getCaughtDateTime() {
		return caughtDateTime;
	}
	public String getCaughtLocDesc() {
		return caughtLocDesc;
	}
	public String getImgpath() {
		return imgPath;
	}
	public String getVideopath() {
		return videoPath;
	}
	public String getAudiopath() {
		return audioPath;
	}
	public String getGirth_In() {
		return girthIn;
	}
	public String getGirth_Cm() {
		return girthCm;
	}
	public String getLength_Ft() {
		return lengthFt;
	}
	public String getLength_Mt() {
		return lengthMt;
	}
	public String getTempF() {
		return tempF;
	}
	public String getTempC() {
		return tempC;
	}
	public String getFishCreateDate() {
		return fishCreateDate;
	}
	public String getFishModdate() {
		return fishModdate;
	}
	public String getWaterTempF() {
		return waterTempF;
	}
	public String getWaterTempC() {
		return waterTempC;
	}
	public String getScenname() {
		return scenname == null ? "Unknown - Internal Error" : scenname;
	}
	public String getMethodname() {
		return methname == null ? "Unknown - Internal Error" : methname;
	}
	public String getStructureName() {
		return strucname == null ? "Unknown - Internal Error" : strucname;
	}
	public String getdepth_Mt() {
		return depthMt;
	}
	public String getdepth_Ft() {
		return depthFt;
	}
	public String getScentypename() {
		return scentypename == null ? "Unknown - Internal Error" : scentypename;
	}
	public String getNote() {
		return note;
	}
	/**
	 * Joins the three stored latitude parts with colons, without the N/S direction. A null part
	 * becomes the text "null", so an unset record gives "null:null:null". Parts 33, 30 and 0 give
	 * "33:30:0".
	 */
	public String getCaughtGPSLat() {
		return caughtGPSDegreeLat+":"+caughtGPSFeetLat+":"+caughtGPSInchesLat;
	}
	/**
	 * Joins the longitude parts the same way as getCaughtGPSLat, again without the E/W direction.
	 */
	public String getCaughtGPSLong() {
		return caughtGPSDegreeLong+":"+caughtGPSFeetLong+":"+caughtGPSInchesLong;
	}

	public String getCaughtGPSDirectionLat() {
		return caughtGPSDirectionLat; 
	}
	public String getCaughtGPSDirectionLong() {
		return caughtGPSDirectionLong; 
	}
	
    public String getCaughtGPSDegreeLat() {
        return caughtGPSDegreeLat;
    }

    public String getCaughtGPSDegreeLong() {
        return caughtGPSDegreeLong;
    }

    public String getCaughtGPSFeetLat() {
        return caughtGPSFeetLat;
    }

    public String getCaughtGPSFeetLong() {
        return caughtGPSFeetLong;
    }

    public String getCaughtGPSInchesLat() {
        return caughtGPSInchesLat;
    }

    public String getCaughtGPSInchesLong() {
        return caughtGPSInchesLong;
    }

	
	public String getUpdflg() {
		return updflg;
	}
	

    public String getPressure() {
        return pressure;
    }
    public String getWindSpeedMPH() {
        return windSpeedMPH;
    }
    public String getWindSpeedKMPH() {
        return windSpeedKMPH;
    }
    public String getWindDirection() {
        return windDirection;
    }
    public String getVisibilityKm() {
        return visibilityKm;
    }
    public String getVisibilityMt() {
        return visibilityMt;
    }
    public String getPrecipitationMM() {
        return precipitationMM;
    }
    public String getPrecipitationIN() {
        return precipitationIN;
    }
    public String getWeatherImage() {
        return weatherImage;
    }
    public String getForecast() {
        return forecast;
    }
    
    
    
    
	public void setIDFish(String idFish) {
		this.idFish = idFish;
	}
	public void setIDFishSpecies(String speciesId) {
		this.speciesId = speciesId;
	}
	public void setIDFishScenarioId(String scenarioId) {
		this.scenarioId = scenarioId;
	}
	public void setIDFishStructureId(String structureId) {
			this.structureId = structureId;
	}
	public void setIDFishMethodID(String methodId)  {
		this.methodId = methodId;
	}
	
	public void setIDFishLureID(String lureId) {
		this.lureId = lureId;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}
	public void setLureIsCustom(String lureIsCustom) {
		this.lureIsCustom = lureIsCustom;
	}
	public void setRiggingIDs(String riggingIds) {
		this.riggingIds = riggingIds;
	}
	public void setRiggingItemsName(String riggingItemsName) {
		this.riggingItemsName = riggingItemsName;
	}
	public void setRiggingItemsType(String riggingItemsType) {
		 this.riggingItemsType = riggingItemsType;
	}
	public void setRiggingName(String name) {
		riggingName = name;
	}
	public void setIDFishScenarioTypeId(String scenarioTypeId) {
		this.scenarioTypeId = scenarioTypeId;
	}
	public void setIDFishUserId(String userId) {
		this.idFishUserId = userId;
	}
	public void setFishCategory(String fishCategory) {
		this.fishCategory = fishCategory;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public void setLureName(String lureName) {
		this.lureName = lureName;
	}
	public void setWeight_G(String weightG) {
		this.weightG = weightG;
	}
	public void setWeight_K(String weightK) {
		this.weightK = weightK;
	}
	public void setWeight_O(String weightO) {
		this.weightO = weightO;
	}
	public void setWeight_P(String weightP) {
		this.weightP = weightP;
	}
	public void setLength_In(String lengthIn) {
		this.lengthIn = lengthIn;
	}
	
	public void setLength_Cm(String lengthCm) {
		this.lengthCm = lengthCm;
	}
	
	public void setFishName(String fishName) {
		this.fishName =fishName;
	}
	public void setCaughtDateTime(String caughtDateTime) {
		this.caughtDateTime = caughtDateTime;
	}
	public void setCaughtLocDesc(String caughtLocDesc) {
		this.caughtLocDesc = caughtLocDesc;
	}
	public void setImgpath(String imgFileName) {
		this.imgPath = imgFileName;
	}
	public void setVideopath(String videoFileName) {
		this.videoPath = videoFileName;
	}
	public void setAudiopath(String audioFileName) {
		this.audioPath = audioFileName;
	}
	public void setGirth_In(String girthIn) {
		this.girthIn = girthIn;
	}
	public void setGirth_Cm(String girthCm) {
		this.girthCm = girthCm;
	}
	public void setLength_Ft(String lengthFt) {
		this.lengthFt = lengthFt;
	}
	public void setLength_Mt(String lengthMt) {
		this.lengthMt = lengthMt;
	}
	public void setTempF(String tempF) {
		this.tempF = tempF;
	}
	public void setTempC(String tempC) {
		this.tempC = tempC;
	}
	
	public void setFishCreateDate(String fishCreatedDate) {
		this.fishCreateDate = fishCreatedDate;
}
	public void setFishModdate(String fishModifiedDate) {
		this.fishModdate = fishModifiedDate;
}
	public void setWaterTempF(String waterTempF) {
	this.waterTempF = waterTempF;
}
	public void setWaterTempC(String waterTempC) {
		this.waterTempC = waterTempC;
}
	public void setScenname(String scenname) {
		this.scenname  = scenname ;
	}
	public void setMethodname(String methname) {
		this.methname  = methname ;
	}
	public void setStructureName(String structureName) {
		this.strucname = structureName;
	}
	public void setdepth_Mt(String depthMt) {
		this.depthMt = depthMt;
	}
	public void setdepth_Ft(String depthFt) {
		this.depthFt = depthFt;
	}
	
	public void setScentypename(String scentypename) {
		this.scentypename  = scentypename ;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setCaughtGPSDirectionLat(String direction) {
		this.caughtGPSDirectionLat = direction;
	}
    public void setCaughtGPSDirectionLong(String direction) {
		this.caughtGPSDirectionLong = direction;
	}
	
    public void setCaughtGPSDegreeLat(String degree) {
        this.caughtGPSDegreeLat = degree;
    }
    
    public void setCaughtGPSDegreeLong(String degree) {
        this.caughtGPSDegreeLong = degree;
    }

    public void setCaughtGPSFeetLat(String feet) {
        this.caughtGPSFeetLat = feet;
    }

    public void setCaughtGPSFeetLong(String feet) {
        this.caughtGPSFeetLong = feet;
    }
    
    public void setCaughtGPSInchesLat(String inches) {
        this.caughtGPSInchesLat = inches;
    }

    public void setCaughtGPSInchesLong(String inches) {
        this.caughtGPSInchesLong = inches;
    }
    // Splits a decimal latitude into direction, degrees, minutes and seconds
    public void setCaughtGPSLat(String caughtGPSLat) {
        double tempLat = 0.0;
		// Null, the text "null" and an empty string change nothing, so every latitude field,
		// including the direction, keeps its earlier value.
		if(caughtGPSLat != null && !caughtGPSLat.equals("null") && !caughtGPSLat.equals(""))
		{
			// On a parse failure tempLat stays 0, so text that is not a number is stored as
			// direction N with zero degrees, minutes and seconds rather than rejected.
			try{ tempLat = Double.parseDouble(caughtGPSLat);}
			catch(NumberFormatException e){tempLat = 0;}
			
			// Direction comes from the sign alone, with 0 counted as N. The parts below are stored
			// without a sign, so the direction is the only place the sign is kept.
			this.caughtGPSDirectionLat = tempLat < 0 ? "S" : "N";
			
			
		    // Location.convert with FORMAT_SECONDS gives "degrees:minutes:seconds" with a leading
		    // minus for negative input. It throws IllegalArgumentException, which is not caught
		    // here, for values below -180 or above 180. Example: "-33.5" converts to "-33:30:0",
		    // giving S, 33, 30 and 0.
		    String[] latList = Location.convert(tempLat,Location.FORMAT_SECONDS).split(":");
		   for(int x=0;x<latList.length;x++){
		    	String value = latList[x];
		    	// Drops a leading minus from any part longer than one character; with
		    	// Location.convert only the degree part carries one.
		    	value = (value != null) && (value.length() > 1) && (value.startsWith("-")) ? value.substring(1)	: value;
		    	// Index 0 fills the degree field, index 1 the Feet field, and any later index the
		    	// Inches field.
		    	if(x == 0)
		    	{
		    		this.caughtGPSDegreeLat = value;
		    	}
		    	else if(x == 1)
		    	{
		    		this.caughtGPSFeetLat = value;
		    	}
		    	else
		    	{
		    		this.caughtGPSInchesLat = value;
		    	}
		    }
        	
        }
    }
    
    
    // Splits a decimal longitude into direction, degrees, minutes and seconds
    public void setCaughtGPSLong(String caughtGPSLong) {
        double tempLong = 0.0;
		// Same rules as setCaughtGPSLat: null, "null" or empty input changes nothing, and text
		// that is not a number becomes 0.
		if(caughtGPSLong != null && !caughtGPSLong.equals("null") && !caughtGPSLong.equals(""))
		{
			try{ tempLong = Double.parseDouble(caughtGPSLong);}
			catch(NumberFormatException e){tempLong = 0;}
			
			// Negative values give W, and zero or positive values give E. For example "151.25"
			// gives E with degrees 151 and minutes 15.
			this.caughtGPSDirectionLong = tempLong < 0 ? "W" : "E";
			
		    String[] longList = Location.convert(tempLong,Location.FORMAT_SECONDS).split(":");
		   for(int x=0;x<longList.length;x++){
		    	String value = longList[x];
		    	value = (value != null) && (value.length() > 1) && (value.startsWith("-")) ? value.substring(1)	: value;
		    	if(x == 0)
		    	{
		    		this.caughtGPSDegreeLong = value;
		    	}
		    	else if(x == 1)
		    	{
		    		this.caughtGPSFeetLong = value;
		    	}
		    	else
		    	{
		    		this.caughtGPSInchesLong = value;
		    	}
		    }
        	
        }
    }

	
	public void setUpdflg(String updflg) {
		this.updflg = updflg;
	}
	
	/**
	 * Builds text such as S 33° 30’ 0" E 151° 15’ 0" from the stored parts, skipping any part that
	 * is null, empty or "null".
	 */
	public String getLocationCoordinatesDisplay() {
		
		String coords = "";
	 
    	
    	String latStr = "";
    	String longStr = "";

		if(caughtGPSDegreeLat != null && !caughtGPSDegreeLat.equals("") && !caughtGPSDegreeLat.equals("null") )	
			latStr = caughtGPSDegreeLat+"\u00B0"+" ";
		
		// Minutes are added only after a degree part, so a missing degree also drops minutes and
		// seconds. Seconds only need latStr to be non-empty, so they can follow the degree with no
		// minutes between.
		if(caughtGPSFeetLat != null && !caughtGPSFeetLat.equals("") && !caughtGPSFeetLat.equals("null") && latStr != null && !latStr.equals("") && !latStr.equals("null"))
			latStr+=caughtGPSFeetLat+"\u2019"+" ";
		
		if(caughtGPSInchesLat != null && !caughtGPSInchesLat.equals("") && !caughtGPSInchesLat.equals("null") && latStr != null && !latStr.equals("") && !latStr.equals("null"))
			latStr+=caughtGPSInchesLat+"\"";
		
		
		// Longitude parts follow the same rules as the latitude parts above.
		if(caughtGPSDegreeLong != null && !caughtGPSDegreeLong.equals("") && !caughtGPSDegreeLong.equals("null") )	
			longStr =caughtGPSDegreeLong+"\u00B0"+" ";
		
		if(caughtGPSFeetLong != null && !caughtGPSFeetLong.equals("") && !caughtGPSFeetLong.equals("null") && longStr != null && !longStr.equals("") && !longStr.equals("null"))
			longStr+=caughtGPSFeetLong+"\u2019"+" ";
		
		if(caughtGPSInchesLong != null && !caughtGPSInchesLong.equals("") && !caughtGPSInchesLong.equals("null") && longStr != null && !longStr.equals("") && !longStr.equals("null"))
			longStr+=caughtGPSInchesLong+"\"";
		
		
		// The direction is prefixed even when no degree part exists, giving "S " on its own.
		if(caughtGPSDirectionLat != null && !caughtGPSDirectionLat.equals("null") && !caughtGPSDirectionLat.equals("") )	
			latStr = caughtGPSDirectionLat +" "+latStr;
		
		// With a longitude direction, a space and that direction go between the two halves, and an
		// empty latitude makes the result start with a space. Without one, the halves are joined
		// with nothing between them, e.g. 33° 30’ 0"151° 15’ 0".
		if(caughtGPSDirectionLong != null && !caughtGPSDirectionLong.equals("null") && !caughtGPSDirectionLong.equals("") )	
			coords = latStr +" "+ caughtGPSDirectionLong+" "+longStr;
		else
			coords = latStr+longStr;	
		
		
		// Returns an empty string when none of the parts or directions is set.
		return coords;
	}
	
	
	
	public void setPressure(String pressure) {
        this.pressure = pressure;
    }
    public void setWindSpeedMPH(String windSpeedMPH) {
        this.windSpeedMPH = windSpeedMPH;
    }
    public void setWindSpeedKMPH(String windSpeedKMPH) {
        this.windSpeedKMPH = windSpeedKMPH;
    }
    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }
    public void setVisibilityKm(String visibilityKm) {
        this.visibilityKm = visibilityKm;
    }
    public void setVisibilityMt(String visibilityMt) {
        this.visibilityMt = visibilityMt;
    }
    public void setPrecipitationMM(String precipitationMM) {
        this.precipitationMM = precipitationMM;
    }
    public void setPrecipitationIN(String precipitationIN) {
        this.precipitationIN = precipitationIN;
    }
    public void setWeatherImage(String weatherImage) {
        this.weatherImage = weatherImage;
    }
    public void setForecast(String forecast) {
        this.forecast = forecast;
    }
	
    
    
    
    
	public ArrayList<FishLogConstituentData> getFishRiggingsDisplay() {
		return fishRiggingsDisplay;
	}
	/**
	 * Returns "unsaved" until setFlag is called.
	 */
	public String getFlag() {
		return flag;
	}
	
	public void setFishRiggingsDisplay(ArrayList<FishLogConstituentData> fishRiggingDisplay)
	{
		this.fishRiggingsDisplay = fishRiggingDisplay;
	}
	//Keep track of where the data items are coming from.
	public void setFlag(String flag) {
		// Any string is accepted; FishLogFromServerDatabase stores "server" here for each
		// downloaded record.
		this.flag = flag;
	}
	
};
