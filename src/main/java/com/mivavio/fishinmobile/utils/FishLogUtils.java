/*
 * Unit conversions for depth, length, temperature and weight values typed as text, plus lookups
 * that turn stored ids into display names. Each conversion parses its input leniently, treating
 * unparsable text as 0, and picks the direction from a position index of 0 or 1. getLogMandatories
 * reads the required-field flags from default shared preferences, while getRiggingNames and
 * getScenName open a DatabaseHelper, run parameterised queries and close everything before
 * returning.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.mivavio.fishinmobile.R;

import java.util.ArrayList;

public class FishLogUtils {
	private Context context;
	private SharedPreferences sharedpreferences;

	public FishLogUtils(Context context) {
		this.context = context;
		sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	/**
	 * Position 0 divides by 3.2808 feet per metre and position 1 multiplies by it, so "32.808" at
	 * position 0 gives "10.0000". Any other position yields "0.0000", as does unparsable text, and
	 * the decimal separator follows the default locale.
	 */
	public String convertDepth(int position, String nondecDepth) {

		float calDepth = 0;
		try {
			calDepth = Float.parseFloat(nondecDepth);
		} catch (NumberFormatException e) {

		}

		switch (position) {
		case 0:
			calDepth = (float) (calDepth / 3.2808);
			break;
		case 1:
			calDepth = (float) (calDepth * 3.2808);
			break;
		default:
			calDepth = 0;
			break;
		}

		return String.format("%.4f", calDepth);
	}

	/**
	 * The cases run the reverse way from convertDepth: position 1 divides by 2.54 centimetres per
	 * inch and position 0 multiplies, so "25.4" at position 1 gives "10.0000".
	 */
	public String convertLength(int position, String nondecLength) {

		float calLength = 0;
		try {
			calLength = Float.parseFloat(nondecLength);
		} catch (NumberFormatException e) {

		}

		switch (position) {
		case 1:
			calLength = (float) (calLength / 2.54);
			break;
		case 0:
			calLength = (float) (calLength * 2.54);
			break;
		default:
			calLength = 0;
			break;
		}

		return String.format("%.4f", calLength);
	}

	/**
	 * Position 0 maps Celsius to Fahrenheit ("100" gives "212.0000") and position 1 maps back
	 * ("212" gives "100.0000"); other positions give "0.0000".
	 */
	public String convertTemperature(int position, String nondecTemperature) {

		float calTemperature = 0;
		try {
			calTemperature = Float.parseFloat(nondecTemperature);
		} catch (NumberFormatException e) {

		}

		switch (position) {
		case 0:
			calTemperature = (float) (calTemperature * 1.8 + 32);
			break;
		case 1:
			calTemperature = (float) ((calTemperature - 32) / 1.8);
			break;
		default:
			calTemperature = 0;
			break;
		}

		return String.format("%.4f", calTemperature);
	}

	/**
	 * Returns a two-element list of a whole part and a remainder, or an empty list for any
	 * position other than 0 or 1. The whole part uses %f and so carries six decimals, while the
	 * remainder has four.
	 */
	public ArrayList<String> convertWeight(int position, String nondecPounds,
			String nondecOunces) {

		ArrayList<String> lstItemData = new ArrayList<String>();
		float calPounds = 0;
		float calOunces = 0;
		float finalPounds = 0;
		float finalOunces = 0;

		try {
			calPounds = Float.parseFloat(nondecPounds);
		} catch (NumberFormatException e) {

		}

		try {
			calOunces = Float.parseFloat(nondecOunces);
		} catch (NumberFormatException e) {

		}

		switch (position) {
		case 0:
			lstItemData.clear();
			// The two inputs are taken as kilograms and grams and combined into pounds; "1" and
			// "0" give 2.20462, split into "2.000000" pounds and 0.20462 times 16, about 3.2739
			// ounces.
			finalPounds = (float) (calPounds * 2.20462)
					+ (float) (calOunces * 2.20462 / 1000.0);
			float realPounds = (int) finalPounds;
			lstItemData.add(String.format("%f", realPounds));
			finalOunces = (finalPounds - realPounds) * 16;
			lstItemData.add(String.format("%.4f", finalOunces));
			break;
		case 1:
			lstItemData.clear();
			// Pounds and ounces are combined into ounces and divided by 35.274 ounces per
			// kilogram; "2" and "0" give about 0.9072, so the whole kilograms are "0.000000" and
			// the remaining grams about 907.18.
			finalOunces = (float) ((calPounds * 16.0f + calOunces) / 35.274);
			float realOunces = (int) finalOunces;
			lstItemData.add(String.format("%f", realOunces));
			finalPounds = (finalOunces - realOunces) * 1000.0f;
			lstItemData.add(String.format("%.4f", finalPounds));
			break;
		default:
			break;
		}
		return lstItemData;
	}

	/**
	 * Position 0 multiplies by 2.20462 and position 1 by 0.453592, with two decimals, so "10" at
	 * position 0 gives "22.05"; any other position returns null.
	 */
	public String convertWeightRigging(int position, String nondecWeight) {

		float calRigging = 0;
		try {
			calRigging = Float.parseFloat(nondecWeight);
		} catch (NumberFormatException e) {

		}
		String finalRigging = null;
		switch (position) {
		case 0:
			finalRigging = String.format("%.2f", (float) (calRigging * 2.20462));
			break;
		case 1:
			finalRigging = String.format("%.2f", (float) (calRigging * 0.453592));
			break;
		default:
			break;
		}

		return finalRigging;
	}

	/**
	 * Position 0 multiplies by 0.035274 ounces per gram and position 1 divides by it, so "100" at
	 * position 0 gives "3.53"; other positions return null.
	 */
	public String convertWeightLure(int position, String nondecWeight) {

		float calLure = 0;
		try {
			calLure = Float.parseFloat(nondecWeight);
		} catch (NumberFormatException e) {

		}
		String finalLure = null;

		switch (position) {
		case 0:
			finalLure = String.format("%.2f", (float) (calLure * 0.035274));
			break;
		case 1:
			finalLure = String.format("%.2f", (float) (calLure / 0.035274));
			break;
		default:
			break;
		}

		return finalLure;
	}

	/**
	 * Species counts as required when its preference was never set; every other field defaults to
	 * optional.
	 */
	public ArrayList<Boolean> getLogMandatories() {

		ArrayList<Boolean> lstLogMand = new ArrayList<Boolean>();

		boolean optSpecies = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Species_key), true);
		boolean optweight = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Weight_key), false);
		boolean optlength = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Length_key), false);
		boolean optgirth = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Girth_key), false);
		boolean optlurebait = sharedpreferences
				.getBoolean(context
						.getString(R.string.log_mandatories_Lure_Bait_key),
						false);
		boolean optMethod = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Method_key), false);
		boolean optrigging = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Rigging_key), false);
		boolean optscene = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Scenario_key), false);
		boolean optstructure = sharedpreferences
				.getBoolean(context
						.getString(R.string.log_mandatories_Structure_key),
						false);
		boolean optWaterTemperature = sharedpreferences
				.getBoolean(context
						.getString(R.string.log_mandatories_Water_Temperature_key),
						false);
		boolean optdepth = sharedpreferences
				.getBoolean(
						context.getString(R.string.log_mandatories_Depth_key),
						false);
		boolean optDateTime = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Date_Time_key),
				false);
		boolean optlocation = sharedpreferences.getBoolean(
				context.getString(R.string.log_mandatories_Location_key), false);
		// The add order fixes each flag's index, 0 for species through 12 for location, so any
		// code reading the list by position depends on this order.
		lstLogMand.add(optSpecies);
		lstLogMand.add(optweight);
		lstLogMand.add(optlength);
		lstLogMand.add(optgirth);
		lstLogMand.add(optlurebait);
		lstLogMand.add(optMethod);
		lstLogMand.add(optrigging);
		lstLogMand.add(optscene);
		lstLogMand.add(optstructure);
		lstLogMand.add(optWaterTemperature);
		lstLogMand.add(optdepth);
		lstLogMand.add(optDateTime);
		lstLogMand.add(optlocation);
		return lstLogMand;
	}



	/**
	 * Expects comma-separated id:type tokens, each containing a colon; type custom is looked up in
	 * tblriggingcustom, system or standard in RiggingStandard, and any other type is skipped. Each
	 * token opens and closes its own DatabaseHelper and database. Null or empty input returns an
	 * empty string.
	 */
	public String getRiggingNames(String rigMetIds) {
		String tempRiggingName = "";
		if (rigMetIds!=null && !rigMetIds.equals("")) {
			String[] riggingIdArray = rigMetIds.split(",");

			for (int i = 0; i < riggingIdArray.length; i++) {
				String[] riggingIdAndType = riggingIdArray[i].split(":");
				DatabaseHelper dbHelper;
				SQLiteDatabase database;
				Cursor mCursor;
				
				if (riggingIdAndType[1].equals("custom")) {
					dbHelper = new DatabaseHelper(context);
					database = dbHelper.getReadableDatabase();
					mCursor = database
							.rawQuery(
									"SELECT CusRigname FROM tblriggingcustom WHERE CusRigId=?",
									new String[] { riggingIdAndType[0] });
					if (mCursor != null) {

						while (mCursor.moveToNext()) {

							// Trimming drops the space of the previous separator, so names end up
							// joined by a bare comma: for names A and B the text grows "A, " then
							// "A,B, ".
							tempRiggingName = tempRiggingName.trim()
									+ mCursor.getString(0) + ", ";

						}
						mCursor.close();
					}

				} else if (riggingIdAndType[1].equals("system")
						|| riggingIdAndType[1].equals("standard")) {
					dbHelper = new DatabaseHelper(context);
					database = dbHelper.getReadableDatabase();
					mCursor = database
							.rawQuery(
									"SELECT * FROM RiggingStandard WHERE Stanrigid=?",
									new String[] { riggingIdAndType[0] });
					if (mCursor != null) {

						while (mCursor.moveToNext()) {
							int idx;
							idx = mCursor.getColumnIndex("stanrigname");

							tempRiggingName = tempRiggingName.trim()
									+ mCursor.getString(idx) + ", ";

						}
						mCursor.close();
					}

				} else {
					// Nothing was opened for this token, so the closes below are skipped along
					// with it.
					continue;
				}
				database.close();
				dbHelper.close();
			}
		}
		// Cuts the final ", ", turning "A,B, " into "A,B"; an empty result is left as it is.
		if (tempRiggingName.length() > 1)
			tempRiggingName = tempRiggingName.substring(0,
					tempRiggingName.length() - 2);
		return tempRiggingName;
	}
	/**
	 * Returns "typeName,scenarioName". When several rows match, the last one is used; when none
	 * match, or the id is null (no scenario chosen), that part becomes the text "null".
	 */
	public String getScenName(String scenType,String scenId){
		// One connection serves both queries and is closed only after the second cursor is closed.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor mCursor;
		String scentypename_ = null;
		mCursor = database.rawQuery("SELECT * FROM tblscenariotype WHERE scentypeid=?", new String[] { String.valueOf(scenType) });
		if (mCursor != null){
			if (mCursor.moveToFirst()){
				do{
					int idx;
					idx = mCursor.getColumnIndex("scentypename");
					scentypename_ = mCursor.getString(idx);
				}while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		
			String finalScenName = null;
			mCursor = database.rawQuery("SELECT * FROM scenario WHERE scenid=?", new String[] { String.valueOf(scenId) });
			if (mCursor != null){
				if (mCursor.moveToFirst()){
					do{
						int idx;
						idx = mCursor.getColumnIndex("scenname");
						finalScenName = mCursor.getString(idx);
						
					}while (mCursor.moveToNext());
					
				}
				mCursor.close();
}
			
			database.close();
			dbHelper.close();
		return scentypename_+","+finalScenName ;
	}

}
