/*
 * Reads a custom rigging record from the local SQLite database and turns the ids stored in it into
 * readable names from master tables. getRiggingData stores the rig id in the static riggingId
 * field before it queries, and getConnectorInfo and getLineInfo read that field, so they return
 * data for whichever rig was loaded last. Each of the three readers that return lists gives a pair
 * of parallel lists: index 0 holds display text and index 1 holds the stored values. Each query
 * opens its own DatabaseHelper and closes the cursor, database and helper before returning, once
 * per id inside the lookup loops.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class RiggingUtils 
{
	/**
	 * Used only to build a DatabaseHelper for each query.
	 */
	private Context context;
	
	/**
	 * Static, so all instances share it: getRiggingData sets it, and getConnectorInfo and
	 * getLineInfo read it; it stays 0 until first set.
	 */
	public static int riggingId;
	
	public RiggingUtils(Context context) 
	{
		this.context = context;
	}
	
	/**
	 * Method to get the connector info
	 * @return connector info
	 */
	public ArrayList<ArrayList<String>> getConnectorInfo()
	{
		// For each row of the current rig, three entries go into each list in step, so entries 3k
		// to 3k+2 of both lists describe row k: display gets type names, rating text and note, and
		// values get the raw type id string, the bare rating number and the note.
		ArrayList<ArrayList<String>> connInfo = new ArrayList<ArrayList<String>>();
		
		ArrayList<String> connDisplayList = new ArrayList<String>();
		ArrayList<String> connValueList = new ArrayList<String>();
		
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db=helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT CusConnTypeId,ConnRating_Lbs,ConnRating_Kg,ConnRatingNote "
									+ "   FROM tblriggingcustom WHERE CusRigId="+riggingId, null);
		String connType ="";
		String connectorTypeId = "";
		String connector_Lbs = "";
		String connector_Kg = "";
		String connectorNote = "";
		
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do
				{
					// The id column may hold several ids joined by ':', which getConnectorType
					// resolves into one joined name string.
					connType   = getConnectorType(cursor.getString(cursor.getColumnIndex("CusConnTypeId")));
					
					connectorTypeId = cursor.getString(cursor.getColumnIndex("CusConnTypeId"));
					connector_Lbs = cursor.getString(cursor.getColumnIndex("ConnRating_Lbs"));
					connector_Kg = cursor.getString(cursor.getColumnIndex("ConnRating_Kg"));
					connectorNote =cursor.getString(cursor.getColumnIndex("ConnRatingNote"));
					
					String connValues  = null;
					
					// Pounds win over kilograms. With only a kg rating, e.g. Lbs empty and Kg "5",
					// display gets "5kg" and the value list gets the bare "5" copied into
					// connector_Lbs, so the value side carries no unit.
					if(connector_Lbs != null && !connector_Lbs.equals(""))
					{
						connValues = connector_Lbs+" lbs";
					}
					else if(connector_Kg != null && !connector_Kg.equals(""))
					{
						connValues = connector_Kg+"kg";
						connector_Lbs = connector_Kg;
					}
					else
					{
						// With neither rating, the display and value rating entries are both null,
						// which keeps the three-per-row layout.
						connector_Lbs = null;
					}
					
					if(connType.length() >0){
					connDisplayList.add(connType);
					}
					else{
					connDisplayList.add("");	
					}
					
					connDisplayList.add(connValues);
					connDisplayList.add(connectorNote);
					
					connValueList.add(connectorTypeId);
					connValueList.add(connector_Lbs);
					connValueList.add(connectorNote);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		helper.close();
		
		connInfo.add(connDisplayList);
		connInfo.add(connValueList);
		
		return connInfo;
	}
	
	
	/**
	 * Method to get the connector type
	 */
	public String getConnectorType(String connType)
	{
		// Looks up each ':'-separated id in the connector master table and appends every matching
		// name plus ", ". The trim before each append drops the space left by the previous
		// separator, so ids "1:2" naming A and B build "A, " then "A,B, ", and the final cut gives
		// "A,B". Null or empty input, or ids with no match, give "".
		String conType ="";
		if(connType!= null && !connType.equals(""))
		{
		String[] connTyp = connType.split(":");
		
		for(int i= 0 ; i< connTyp.length ; i++)
		{
			// A new helper is opened and closed for each id, so a list of n ids costs n database
			// opens.
			DatabaseHelper dbHelper=new DatabaseHelper(context);
			SQLiteDatabase database=dbHelper.getReadableDatabase();
			
			Cursor connCursor = database.rawQuery("SELECT * FROM tblrigmastconntype WHERE MastRigConnTypeid="+connTyp[i], null);
			
			
			if(connCursor != null)
			{
				if(connCursor.moveToFirst())
				{
					do
					{
						conType  = conType.trim() + connCursor.getString(connCursor.getColumnIndex("MastRigConnTypeName"))  + ", ";
					}
					while(connCursor.moveToNext());
				}
				connCursor.close();
			}
			database.close();
			dbHelper.close();
		}
		}
		
		// Any non-empty result ends in ", ", so removing the last two characters drops only that
		// separator.
		if(conType.length()>1){
		conType = conType.substring(0,conType.length()-2);
		}
		
		
		return conType;
	}
	
	
	/**
	 * Method to get floats 
	 * @return floats 
	 */
	public String getFloats(String floatType)
	{
		// Same joining scheme as getConnectorType against the float master table: "1:3" with names
		// A and B yields "A,B".
		String float_Type = "";
		
		if(floatType != null && !floatType.equals(""))
		{
		String[] floatTyp = floatType.split(":");
		
		for(int i= 0 ; i< floatTyp.length ; i++)
		{
			DatabaseHelper dbHelper=new DatabaseHelper(context);
			SQLiteDatabase database=dbHelper.getReadableDatabase();
			
			Cursor floatCursor = database.rawQuery("SELECT * FROM tblrigmastfloat WHERE MastRigFloatid="+floatTyp[i], null);
			
			if(floatCursor != null)
			{
				if(floatCursor.moveToFirst())
				{
					do
					{
						float_Type  = float_Type.trim() + floatCursor.getString(floatCursor.getColumnIndex("MastRigFloatName"))+", ";
					}
					while(floatCursor.moveToNext());
				}
				floatCursor.close();
			}
			
			database.close();
			dbHelper.close();
		}
		}
		
		if(float_Type.length()>1){
		float_Type = float_Type.substring(0,float_Type.length()-2);
		}
		return float_Type;
	}
	
	
	
	/**
	 * Method to get line color
	 */
	public String getLineColor(String lineColor)
	{
		// Resolves a single color id without splitting; if several rows match, the last row's name
		// is kept, and null, empty or unmatched ids give "".
		String line_color="";
		
		if(lineColor != null && !lineColor.equals(""))
		{
		
		DatabaseHelper dbHelper=new DatabaseHelper(context);
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		
		Cursor colorCursor = database.rawQuery("SELECT * FROM tblrigmastcolor WHERE MastRigColorid="+lineColor, null);
		
		
		if(colorCursor != null)
		{
			if(colorCursor.moveToFirst())
			{
				do
				{
					line_color  = colorCursor.getString(colorCursor.getColumnIndex("MastRigColorName"));
				}
				while(colorCursor.moveToNext());
			}
			colorCursor.close();
		}
		
		database.close();
		dbHelper.close();
		}
		
		return line_color;
	}
	
	
	/**
	 * Method to get line info 
	 */
	public ArrayList<ArrayList<String>> getLineInfo()
	{
		// Same parallel layout as getConnectorInfo but with four entries per row: display gets
		// line type name, rating text, color name and note; values get type id, bare rating
		// number, color id and note.
		ArrayList<ArrayList<String>> lineInfo = new ArrayList<ArrayList<String>>();
		
		ArrayList<String> lineDisplayList = new ArrayList<String>();
		ArrayList<String> lineValueList = new ArrayList<String>();
		
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db=helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT CusLineTypeId,CusLineRating_Lbs,CusLineRating_Kg,LineColorId,LineNote "
				+ "FROM tblriggingcustom WHERE CusRigId="+riggingId, null);
		
		String line_Name = "";
		String cusLineTypeIdVal = "";
		String cusLineTypeId_Lbs = "";
		String cusLineTypeId_Kg = "";
		String line_Colorid = "";
		String note = "";
		
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do
				{
					line_Name  = getLineName(cursor.getString(cursor.getColumnIndex("CusLineTypeId")));
					
					cusLineTypeIdVal = cursor.getString(cursor.getColumnIndex("CusLineTypeId"));
					cusLineTypeId_Lbs = cursor.getString(cursor.getColumnIndex("CusLineRating_Lbs"));
					cusLineTypeId_Kg = cursor.getString(cursor.getColumnIndex("CusLineRating_Kg"));
					
					String line_Lbs = null;
					
					// Pounds first, then kilograms: Lbs empty and Kg "10" give display "10 kg" and
					// value "10"; with neither, line_Lbs and the value entry are both null.
					if(cusLineTypeId_Lbs != null && !cusLineTypeId_Lbs.equals(""))
					{
						line_Lbs = cusLineTypeId_Lbs + " lbs";
					}
					else if(cusLineTypeId_Kg != null && !cusLineTypeId_Kg.equals(""))
					{
						line_Lbs = cusLineTypeId_Kg+" kg";
						
						cusLineTypeId_Lbs = cusLineTypeId_Kg;
					}
					else
					{
						cusLineTypeId_Lbs = null;
					}
					
					// Holds the color name from getLineColor, while line_Colorval below keeps the
					// stored id.
					line_Colorid = getLineColor(cursor.getString(cursor.getColumnIndex("LineColorId")));
					
					String line_Colorval = cursor.getString(cursor.getColumnIndex("LineColorId"));
					note = cursor.getString(cursor.getColumnIndex("LineNote"));
					
					lineDisplayList.add(line_Name);
					lineDisplayList.add(line_Lbs);
					lineDisplayList.add(line_Colorid);
					lineDisplayList.add(note);
					
					lineValueList.add(cusLineTypeIdVal);
					lineValueList.add(cusLineTypeId_Lbs);
					lineValueList.add(line_Colorval);
					lineValueList.add(note);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		helper.close();
		
		lineInfo.add(lineDisplayList);
		lineInfo.add(lineValueList);
		return lineInfo;
	}
	
	
	/**
	 * Method to get line name  
	 */
	public String getLineName(String lineNameID)
	{
		// With several matching rows the last name wins; null, empty or unmatched ids give "".
		String line_name = "";
		
		if(lineNameID != null && !lineNameID.equals(""))
		{
			DatabaseHelper dbHelper=new DatabaseHelper(context);
			SQLiteDatabase database=dbHelper.getReadableDatabase();
			
			Cursor lineCursor = database.rawQuery("SELECT * FROM tblrigmastlinetype WHERE MastRigLineTypeid="+lineNameID, null);
			if(lineCursor != null)
			{
				if(lineCursor.moveToFirst())
				{
					do
					{
						line_name = lineCursor.getString(lineCursor.getColumnIndex("MastRigLineTypeName"));
					}while(lineCursor.moveToNext());
				}
				lineCursor.close();
			}
			database.close();
			dbHelper.close();
		}
		return line_name;
	}
	
	
	/**
	 * Method to get rigging data 
	 * @return rigging Informations
	 */
	public ArrayList<ArrayList<String>> getRiggingData(int riggingId)
	{	
		// Each rig row adds eight entries to both lists in this fixed order: rig name, rig type,
		// line, connector, weight, floats, misc and rig note. The line, connector and weight
		// entries are single strings whose parts are joined with ",", and any null part appears as
		// the text "null" through string concatenation.
		ArrayList<ArrayList<String>> rigInfo = new ArrayList<ArrayList<String>>();
		
		ArrayList<String> rigDisplayList = new ArrayList<String>();
		ArrayList<String> rigValueList = new ArrayList<String>();
		
		// Stored before querying so that later getConnectorInfo and getLineInfo calls read this
		// same rig.
		RiggingUtils.riggingId = riggingId;
		
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db=helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM tblriggingcustom WHERE CusRigId="+riggingId, null);
		
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do
				{
					rigDisplayList.add(cursor.getString(cursor.getColumnIndex("CusRigname")));
					rigValueList.add(cursor.getString(cursor.getColumnIndex("CusRigname")));
					
					// The display side gets the type name from getRiggingTypeName, and the value
					// side keeps the stored id.
					rigDisplayList.add(getRiggingTypeName(cursor.getString(cursor.getColumnIndex("CusRigTypeId"))));
					rigValueList.add(cursor.getString(cursor.getColumnIndex("CusRigTypeId")));
					
					//Line-Info
					
					String lineTypeName = getLineName(cursor.getString(cursor.getColumnIndex("CusLineTypeId")));
					String lineTypeId = cursor.getString(cursor.getColumnIndex("CusLineTypeId"));
					
					String cusLineRating_Lbs = cursor.getString(cursor.getColumnIndex("CusLineRating_Lbs"));
					String cusLineRating_Kg = cursor.getString(cursor.getColumnIndex("CusLineRating_Kg"));
					
					String lineRating = "";
					// Unlike getLineInfo, the unit stays in both strings here: Kg "4" alone gives
					// "4 kg" in display and value; with neither rating the part is "".
					if(cusLineRating_Lbs != null && !cusLineRating_Lbs.equals(""))
					{
						lineRating = cusLineRating_Lbs + " lbs";
					}
					else if(cusLineRating_Kg != null && !cusLineRating_Kg.equals(""))
					{
						lineRating = cusLineRating_Kg + " kg";
					}
					
					String lineColorName = getLineColor(cursor.getString(cursor.getColumnIndex("LineColorId")));
					
					String lineColorId = cursor.getString(cursor.getColumnIndex("LineColorId"));
					String lineNote =cursor.getString(cursor.getColumnIndex("LineNote"));
					
					// With type name N, rating "8 lbs", color C and a null note, the display entry
					// is "N,8 lbs,C,null".
					String combinedValues = lineTypeName + "," + lineRating + "," + lineColorName + "," + lineNote;
					
					String combinedValuess = lineTypeId + "," + lineRating + "," + lineColorId + "," + lineNote;
					
					rigDisplayList.add(combinedValues);
					rigValueList.add(combinedValuess);
					
					//Connector Info 
					
					String cusConnTypeId = getConnectorType(cursor.getString(cursor.getColumnIndex("CusConnTypeId")));
					String cusConnTypeIdValue = cursor.getString(cursor.getColumnIndex("CusConnTypeId"));
					
					String cusConnRating_Lbs = cursor.getString(cursor.getColumnIndex("ConnRating_Lbs"));
					String cusConnRating_Kg = cursor.getString(cursor.getColumnIndex("ConnRating_Kg"));
					
					String cusConnRatingNote = cursor.getString(cursor.getColumnIndex("ConnRatingNote"));
					
					String connlbsVal = null;
					// The connector rating carries no unit in either string and stays null when
					// neither rating is set, so its middle part then reads "null".
					if(cusConnRating_Lbs != null && !cusConnRating_Lbs.equals(""))
					{
						connlbsVal =  cusConnRating_Lbs;
					}
					else if(cusConnRating_Kg != null && !cusConnRating_Kg.equals(""))
					{
						connlbsVal = cusConnRating_Kg;
					}
					
					String combinedConn = "" + cusConnTypeId + "," + connlbsVal + "," + cusConnRatingNote;
					String combinedConnVal = "" + cusConnTypeIdValue + "," + connlbsVal + "," + cusConnRatingNote;
					
					rigDisplayList.add(combinedConn);
					rigValueList.add(combinedConnVal);
					
					//weignt Info 
					
					String weightName = getWeightType(cursor.getString(cursor.getColumnIndex("CusWeightTypeId")));
					String weightNameId = cursor.getString(cursor.getColumnIndex("CusWeightTypeId"));
					
					String weightLbs = cursor.getString(cursor.getColumnIndex("WeightSys_Lbs"));
					String weightO = cursor.getString(cursor.getColumnIndex("WeightSys_O"));
					
					String weightKg = cursor.getString(cursor.getColumnIndex("WeightSys_Kg"));
					String weight_Gm =cursor.getString(cursor.getColumnIndex("WeightSys_Gm"));
					
					String cusWeightSysNote = cursor.getString(cursor.getColumnIndex("WeightSysNote"));
					
					String WeightSys_Lbs = null;
					String WeightSys_Kg = null;
					
					// A weight needs both pounds and ounces, or both kilograms and grams, and
					// pounds win. Lbs "2" with oz "8" gives display "2 lbs,8 oz" and value "2:8";
					// Kg "1" with Gm "500" gives "1 kg,500 gm" and "1:500". A half-filled pair
					// leaves both null.
					if(weightLbs != null && !weightLbs.equals("") && weightO != null && !weightO.equals(""))
					{
						WeightSys_Lbs = weightLbs + " lbs,"+weightO+ " oz";
						WeightSys_Kg = weightLbs + ":"+weightO+"";
					}
					else if(weightKg != null && !weightKg.equals("") && weight_Gm != null && !weight_Gm.equals(""))
					{
						WeightSys_Lbs = weightKg + " kg,"+weight_Gm+ " gm";
						WeightSys_Kg = weightKg + ":"+weight_Gm+"";
					}
					
					String combinedWeight = weightName + "," + WeightSys_Lbs  + "," + cusWeightSysNote;
					String combinedWeightVal = weightNameId + "," + WeightSys_Kg  + "," + cusWeightSysNote;
					
					rigDisplayList.add(combinedWeight);
					rigValueList.add(combinedWeightVal);
					
					//Float Information 
					String floatCustom = getFloats(cursor.getString(cursor.getColumnIndex("FloatCustom")));
					// FloatCustom holds ':'-separated float ids: display gets the names from
					// getFloats, and the value list keeps the raw list.
					String floatCustomVal = cursor.getString(cursor.getColumnIndex("FloatCustom"));
					rigDisplayList.add(floatCustom);
					rigValueList.add(floatCustomVal);
					
					//Miscellaneous Information 
					String miscellaneousCustom = cursor.getString(cursor.getColumnIndex("MiscCustom"));
					// Misc text and the rig note go unchanged into both lists.
					rigDisplayList.add(miscellaneousCustom);
					rigValueList.add(miscellaneousCustom);
					
					//Rigging Note
					String riggNote = cursor.getString(cursor.getColumnIndex("CusRigNote"));
					rigDisplayList.add(riggNote);
					rigValueList.add(riggNote);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		db.close();
		helper.close();
		
		rigInfo.add(rigDisplayList);
		rigInfo.add(rigValueList);
		
		return rigInfo;
	}
	
	/**
	 * Method to get rigging type name according to the typeid 
	 */
	public String getRiggingTypeName(String typeId)
	{
		// Reads the RiggingStandard table; with several matching rows the last name wins, and
		// null, empty or unmatched ids give "".
		String rigtypeName = "";
		if(typeId != null && !typeId.equals(""))
		{
			DatabaseHelper helper = new DatabaseHelper(context);
			SQLiteDatabase db=helper.getReadableDatabase();
			
			Cursor cursor = db.rawQuery("SELECT * FROM RiggingStandard WHERE Stanrigid="+typeId, null);
			
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						rigtypeName = cursor.getString(cursor.getColumnIndex("stanrigname"));
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			
			db.close();
			helper.close();
		}
		return rigtypeName;
	}
	
	/**
	 * Method to get rigging Type Id 
	 * @return typeId 
	 */
	public String getRiggingTypeId(String rigtypeName)
	{
		// Reverse lookup from a type name to its id in tblrigmasttype, a different table from the
		// one getRiggingTypeName reads. rigtypeName must not be null, since replace is called on
		// it without a check.
		String typeId = "";
		
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db=helper.getReadableDatabase();
		
		// Single quotes are doubled so the name forms a valid SQL string literal: A'B becomes
		// 'A''B'.
		Cursor cursor = db.rawQuery("SELECT MastRigTypeid FROM tblrigmasttype WHERE MastRigTypeName='"+rigtypeName.replace("'","''")+"'", null);
		
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do
				{
					// Column 0 is MastRigTypeid, the only selected column; the last matching row
					// wins, and no match leaves "".
					typeId = cursor.getString(0);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		db.close();
		helper.close();
		return typeId;
	}
	
	/**
	 * Method to get WeightType and their values 
	 * @return weightType
	 */
	public String getWeightType(String weightType)
	{
		// Same joining as getConnectorType over the weight type master table, so "1:2" with names
		// A and B gives "A,B".
		String weight_Type = "";
		if(weightType != null && !weightType.equals(""))
		{
		String[] weightTyp = weightType.split(":");
		
		for(int i= 0 ; i< weightTyp.length ; i++)
		{
			DatabaseHelper dbHelper=new DatabaseHelper(context);
			SQLiteDatabase database=dbHelper.getReadableDatabase();
			
			Cursor weightCursor = database.rawQuery("SELECT * FROM tblrigmastweighttype WHERE MastRigWeightTypeid="+weightTyp[i], null);
			
			if(weightCursor != null)
			{
				if(weightCursor.moveToFirst())
				{
					do
					{
						weight_Type  = weight_Type.trim() + weightCursor.getString(weightCursor.getColumnIndex("MastRigWeightTypeName"))+", ";
					}
					while(weightCursor.moveToNext());
				}
				weightCursor.close();
			}
			
			database.close();
			dbHelper.close();
		}
		}
		
		// Checks > 0 where the other helpers check > 1; either way a non-empty result ends in ",
		// ", so the cut stays in range.
		if(weight_Type.length() > 0){
		weight_Type = weight_Type.substring(0,weight_Type.length()-2);
		}
		
		return weight_Type;
	} 
}
