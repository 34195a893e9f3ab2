/*
 * Installs and serves the app's prepackaged SQLite database. On first use it copies the file from
 * the assets folder into the app's databases directory, then offers cursors and updates for
 * reference tables (regions, species, methods, structures, lures, rigging), user-owned custom
 * lures and rigs, articles, videos, waypoints and banners. Most query methods read the shared
 * database field, so openDatabase must run before them and close releases it. A full sync uploads
 * local waypoints, routes and fish logs, makes one combined request carrying stored checksums, and
 * rewrites the tables of each section the reply carries while feeding a progress callback.
 * Favorites arrive as id lists and are written in bulk as 0/1 flags.
 */
package com.mivavio.fishinmobile.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper base creates the empty file that the asset copy then overwrites, and supplies
 * getReadableDatabase and getWritableDatabase. onCreate and onUpgrade do nothing, so the schema
 * comes from the asset copy plus the CREATE TABLE IF NOT EXISTS methods near the end, which build
 * the tables filled at sync time.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * The login_prefs file. Its userId_key entry is the owner id written into custom lures during
	 * sync, and an empty value there means nobody is logged in.
	 */
	private SharedPreferences preferences;
	/**
	 * Process-wide flag. When ConstantURL.DATABASE_RESET is on, the installed file is deleted only
	 * on the first check after the process starts, and later helpers keep the copy made then.
	 */
	public static boolean doneOnce = false;
	/**
	 * Reassigned by every constructor call to the app's databases directory, with a trailing
	 * slash. It is static, so all instances and the file checks share the last value.
	 */
	public static String DB_PATH;
	/**
	 * The same name is used for the asset that is copied and for the installed file, so the two
	 * must match.
	 */
	public static String DB_NAME = "fishin_app_DB.sqlite";
	/**
	 * Kept for asset access, shared preferences and the access token lookup in
	 * _IDFishUserIdForSQL.
	 */
	private final Context context;
	/**
	 * Handle used by nearly every query and update below. It is null until openDatabase, or
	 * isTableExists with openDb true, assigns it. Most methods use it without opening it, so
	 * callers must open first and close when done.
	 */
	private SQLiteDatabase database;
	/**
	 * Table and column names shared with the rest of the app. Values must match the asset schema,
	 * and for tables filled by replaceTableFromJson also the server's JSON keys, because
	 * bulkInsertRows reads each JSON row by these same column names.
	 */
	public static final String TB_Regions = "Regions",
	State_ID_KEY="IDState",
	State_Name_KEY="StateName",
	State_Abbrev_KEY= "StateAbbrev",
	TB_States = "States",
	TB_Species_Cat = "Categories",
	Region_ID_KEY = "IDRegion",
	Region_Name_KEY = "RegionName",
	Region_IsOkToDisplay = "isOkToDisplay",
	FishSpecies_ID_KEY = "IDFishSpecies",
	FishSpecies_Name_KEY = "SpeciesName",
	FishSpecies_stateid_KEY = "stateid",
	FishSpecies_categoryid_KEY = "IDFishCategory",
	FishSpecies_subcatid_KEY = "subcatid",
	Fish_Cat_ID_KEY = "IDFishCategory",
	Fish_Cat_Name_KEY = "FishCategory",
	TB_Species = "Species",
	Fish_SubCat_id_KEY = "fishsubcatid",
	Fish_SubCat_Catid_KEY = "fishmaincatid",
	Fish_SubCat_Name_KEY = "fishsubcat",
	TB_Species_SubCat = "SubCategories",
	AltNames_IDFish_KEY = "IDFish",
	AltNames_AlternativeName_KEY = "AlternativeName",
	TB_AltNames = "tblAltNames",
	TB_Methods = "methods",
	Meth_id_KEY = "methid",
	Meth_name_KEY = "methname",
	Is_favorite_KEY = "is_favorite",
	// Lure tables
	Lure_Cat_id_KEY="lurecatid",
	Lure_Cat_name_KEY="lurecatname",
	Lure_Subcat_id_KEY="LureSubcatid",
	Lure_Subcat_name_KEY="LureSubcatname",
	Lure_SubCat_Catid_KEY="LureCatPid",
	Lures_id_KEY="Lure_id",
	Lures_Name_KEY="LureName",
	TB_Lure_Cat="LureCat",
	TB_Lure_SubCat="Luresubcat",
	TB_Lures="Lures",
	Lures_Subcatid_KEY="SubCatId",
	LureColor_id_KEY = "LureColorid",
	LureColor_name_KEY = "LureColorname",
	LureColorPattern_id_KEY = "LureColorpatid",
	LureColorPattern_name_KEY = "LureColorpatname",
	LureBlade_id_KEY = "Lurebladeid",
	LureBlade_name_KEY = "Lurebladename",
	LureHook_id_KEY = "LureHookid",
	LureHook_name_KEY = "LureHookname",
	LureSound_id_KEY = "LureSoundId",
	LureSound_name_KEY = "LureSoundname",
	TB_LureColors="LureColors",
	TB_LureColorPattern="LureColorPattern",
	TB_LureBladeType="LureBladeType",
	TB_LureHookType="LureHookType",
	TB_LureSound="LureSound",
	TB_Structures="structures",
	Struc_id_KEY="strucid",
	Struc_name_KEY="name",
	// Scenario tables
	Scenario_id_KEY="scenid",
	Scenario_name_KEY="scenname",
	TB_Scenario="scenario",
	ScenarioType_id_KEY="scentypeid",
	ScenarioType_name_KEY="scentypename",
	TB_ScenarioType="tblscenariotype",

	// Custom lure and rigging tables (local DB)
	TB_CustomLure="tbllurecustom",
	TB_RiggingStandard="RiggingStandard",
	TB_RigMastCustom="tblriggingcustom",
			
	// Custom lure column names
	CustomLure_RowId_KEY="CusLureId",
	CustomLure_UserId_KEY="CusLureUserid",
	CustomLure_Name_KEY="CLurename",
	CustomLure_TypeId_KEY="CLuretype",
	CustomLure_Weight_O_KEY="CLureweight_O",
	CustomLure_Weight_G_KEY="CLureweight_G",
	CustomLure_Length__In_KEY="CLurelength_In",
	CustomLure_Length__Cm_KEY="CLurelength_Cm",
	CustomLure_depth_Ft__KEY="CLurerunningdepth_Ft",
	CustomLure_depth_Mt__KEY="CLurerunningdepth_Mt",
	CustomLure_SoundID_KEY="CLuresound",
	CustomLure_Note_KEY="CLurenote",
	CustomLure_CustomColor_KEY="CLureCustomColor",
	CustomLure_ColorIDs_KEY="LureColorIDs",
	CustomLure_HookIDs_KEY="LureHookIDs",
	CustomLure_ColorPatternIDs_KEY="LureColorPatternIDs",
	CustomLure_BladeIDs_KEY="LureBladeIDs",
	CustomLure_CustomLureType_KEY="CLureCustomLureType",
	CustomLure_CustomColorPattern_KEY="CLureCustomColorPattern",
	CustomLure_CustomSound_KEY="CLureCustomSound",
	CustomLure_CustomBladeType_KEY="CLureCustomBladeType",
	CustomLure_CustomHook_KEY="CLureCustomHookType",
	CustomLure_CopyNum_KEY="CopyNum",
			
	CustomLure_CreatedDate_KEY="CLureCreatedate",
	CustomLure_ModDate_KEY="CLureModdate";
			
			// Custom rigging column names
			public static final String RigMastCustomRig_id_KEY="CusRigId",
			RigMastCustomRig_name_KEY="CusRigname",
			RigMastCustomRig_userid_KEY="CusRigUserid",
			RigMastCustomRig_img_KEY="CusRigImg",
			RigMastCustomRig_typeid_KEY="CusRigTypeId",
			RigMastCustomRig_linetypeid_KEY="CusLineTypeId",
			RigMastCustomRig_lineRating_Lbs_KEY="CusLineRating_Lbs",
			RigMastCustomRig_lineRating_Kg_KEY="CusLineRating_Kg",
			RigMastCustomRig_lineColorId_KEY="LineColorId",
			RigMastCustomRig_lineColorName_KEY="LineColorCustom",
			RigMastCustomRig_lineColorCustom_KEY="LineColorCustom",
			RigMastCustomRig_lineNote_KEY="LineNote",
			RigMastCustomRig_connRating_Lbs_KEY="ConnRating_Lbs",
			RigMastCustomRig_connRating_Kg_KEY="ConnRating_Kg",
			RigMastCustomRig_connRatingNote_KEY="ConnRatingNote",
			RigMastCustomRig_conntypeId_KEY="CusConnTypeId",
			RigMastCustomRig_weightSys_Lbs_KEY="WeightSys_Lbs",
			RigMastCustomRig_weightSys_Kg_KEY="WeightSys_Kg",
			RigMastCustomRig_weightSys_Gm_KEY="WeightSys_Gm",
			RigMastCustomRig_WeightSys_O_KEY="WeightSys_O",
			RigMastCustomRig_weightSysNote_KEY="WeightSysNote",
			RigMastCustomRig_weightsystypeId_KEY="CusWeightTypeId",
			RigMastCustomRig_floatCustom_KEY="FloatCustom",
			RigMastCustomRig_miscCustom_KEY="MiscCustom",
			RigMastCustomRig_cusRigNote_KEY="CusRigNote",
			RigMastCustomRig_cusRigCreateDate_KEY="CusRigCreateDate",
			RigMastCustomRig_CusRigModdate_KEY="CusRigModdate",
			RigMastCustomRig_cRigIDFish_KEY="CRigIDFish",
			RigMastCustomRig_isStandardRig_KEY="isStandardRig",
			RigMastCustomRig_isfavourite_KEY="isfavourite",
			RigMastCustomRig_floatCustomName_KEY="FloatCustomName",
			RigMastCustomRig_rigTypeCustomName_KEY="rigTypeCustom",
			RigMastCustomRig_customWeightType_KEY="customWeightType",
			RigMastCustomRig_customConnectorType_KEY="customConnectorType",
			RigMastCustomRig_customLineType_KEY="customLineType",
			RigMastCustomRig_status_KEY="status",

			RiggingStandard_id_KEY="Stanrigid",
			RiggingStandard_name_Key="stanrigname",
			RiggingStandard_isFavourite_Key="isfavourite",

			Ads_Name_KEY="name",
			Ads_ImgUrl_KEY="img_url",
			Ads_SiteUrl_KEY="site_url",
			Ads_BType_KEY="b_type",
			TB_Ads="banners",

			// Rigging master tables
			TB_RigMastType="tblrigmasttype",
			RigMastType_id_KEY="MastRigTypeid",
			RigMastType_name_KEY="MastRigTypeName",

			TB_RigMastLineType="tblrigmastlinetype",
			RigMastLineType_id_KEY="MastRigLineTypeid",
			RigMastLineType_name_KEY="MastRigLineTypeName",

			TB_RigMastColor="tblrigmastcolor",
			RigMastLineColor_id_KEY="MastRigColorid",
			RigMastLineColor_name_KEY="MastRigColorName",


			TB_RigMastConnector="tblrigmastconntype",
			RigMastConnector_id_KEY="MastRigConnTypeid",
			RigMastConnector_name_KEY="MastRigConnTypeName",

			TB_RigMastFloat="tblrigmastfloat",
			RigMastFloat_id_KEY="MastRigFloatid",
			RigMastFloat_name_KEY="MastRigFloatName",

			TB_RigMastWeight="tblrigmastweighttype",
			RigMastWeight_id_KEY="MastRigWeightTypeid",
			RigMastWeight_name_KEY="MastRigWeightTypeName";

			/**
			 * Article columns used by two tables: the synced catalogue tblArticleList, rebuilt on
			 * each sync, and tblArticles, filled one article at a time and holding the favorite
			 * and downloaded flags.
			 */
			public static final String Articles_ID_KEY = "IDArticles", Articles_Timestamp_KEY = "TimeStamp",
			Articles_Edit_Timestamp_KEY = "EditTimeStamp", Articles_Pinned_KEY = "pinned", Articles_Title_KEY = "Title",
			Articles_Category_Name_KEY ="CategoryName", Articles_Author_KEY = "Author", Articles_Images_KEY="Images",
			Articles_Body_Html_KEY = "BodyHtml", Articles_Body_Text_KEY = "BodyText", Articles_Suggested_Body_Type_KEY = "SuggestedBodyType",
			Articles_Images_base64_KEY="Images_base64", Articles_Sequence_Number_KEY ="SequenceNumber", Articles_Is_Favorite_KEY = "Is_favorite", Articles_Is_Downloaded_Key = "Is_Downloaded",
			TB_Articles_List = "tblArticleList", TB_Articles = "tblArticles";

	/**
	 * Video columns used by the synced catalogue tblVideoList and by tblVideoSaved, which also
	 * keeps favorite, downloaded and local path values per video.
	 */
	public static final String Video_ID_KEY = "IDVideo", Video_Timestamp_KEY = "timeStamp",
			Video_Edit_Timestamp_KEY = "edit_imeStamp", Video_Title_KEY = "title", Video_Category_Name_KEY ="cat",
			Video_Author_KEY = "author", Video_Keywords_KEY = "keywords", Video_Comments_KEY = "comments",
			Video_URL_KEY = "url", Video_Thumb_URL_KEY = "thumb_url", Video_Validated_KEY = "is_validated",
			Video_Views_KEY = "views", Video_Width_KEY = "width", Video_Height_KEY = "height",
			Video_Duration_KEY = "duration", Video_Is_Favorite_KEY = "is_favorite", Video_Is_Downloaded_Key = "is_downloaded",
			Video_Downloaded_Path_Key = "download_path",
			TB_Video_List = "tblVideoList", TB_Video_Saved = "tblVideoSaved";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		// Version 1 and no cursor factory. The name is relative, so the helper resolves it inside
		// the app's databases directory, the same folder DB_PATH is built to point at.
		super(context, DB_NAME, null, 1);
		this.context = context;
		// Takes the parent of the files directory, which is the app's data directory, and appends
		// databases/, so the copy target is the file the helper itself opens.
		DB_PATH = context.getFilesDir().getParentFile() + "/databases/";			
		preferences = context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);

		// Installs the asset copy on first run. An IOException is reported with a toast and a
		// stack trace instead of being thrown, so construction still completes. Copy failures
		// inside createDatabase are turned into an Error there and are not caught here.
		try {			
			createDatabase();

			// Closes the connection that getReadableDatabase opened during installation, plus the
			// database field if set, so no connection stays open between construction and
			// openDatabase.
			this.close();//closing database opened while installing it
		} catch (IOException e) {
			Toast.makeText(context, "Error initializing database. If this " +
					"problem persists, contact support@app.example",Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createDatabase() throws IOException{
		// Copies only when isDatabaseInstalled reports no usable file. An installed file that
		// contains the Categories table is left untouched, together with all user rows in it.
		boolean dbExist = isDatabaseInstalled();
		if (dbExist) {}
		else {
			// By calling this method and empty database will be created into the default system path of your application so we are going to be able to overwrite that database with our database.
			this.getReadableDatabase();
			try {
				// Overwrites the file just created. An IOException becomes an unchecked Error, so
				// a missing or unreadable asset stops the caller instead of leaving an empty
				// database behind.
				copyDatabaseFromAssets();
			} catch (IOException e) {
				throw new Error("Error copying database: " + e.getMessage());
			}
		}
	}

	/**
	 * Check whether there already exists a database installed on this system.
	 * @return true if it exists otherwise false.
	 */
	private boolean isDatabaseInstalled() {
		// Treats the database as installed only if the file exists, opens read-only, and lists a
		// table named Categories. An existing file without that table counts as missing and is
		// later overwritten by the asset copy.
		SQLiteDatabase checkDB = null;
		boolean table_exists = false;

		try {
			String myPath = DB_PATH + DB_NAME;

			File db_file = new File(myPath);

			// With DATABASE_RESET set, the first call in a process deletes the file and reports it
			// missing so a fresh copy is made. doneOnce then stops later helpers from deleting
			// that copy again.
			if(ConstantURL.DATABASE_RESET && !doneOnce) {
				db_file.delete();
				doneOnce = true;
				return false;
			}

			// Checking for the file first avoids opening a path that does not exist, which would
			// throw SQLiteException.
			if(!db_file.exists()) return false;

			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

			if (checkDB != null) {
				// Check if one table exists
				Cursor cursor = checkDB
						.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table' AND name='Categories'",
								null);
				// moveToFirst succeeds only if sqlite_master returned the row for Categories.
				if (cursor != null) {
					if (cursor.moveToFirst())
						table_exists = true;
					cursor.close();
				}
			}
		} catch (SQLiteException e) {
			// A file that cannot be opened ends up here with checkDB still null, and a failed
			// query ends up here with table_exists still false. Either way the method returns
			// false and the asset is copied over the file.
			e.printStackTrace();
		}

		// The check handle is closed in both outcomes before the file may be overwritten.
		if (checkDB != null){
			checkDB.close();
		}

		return checkDB != null && table_exists;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	private void copyDatabaseFromAssets() throws IOException{
		//Open your local db as the input stream
		InputStream assetsDB = context.getAssets().open(DB_NAME);
		// Streams the asset named DB_NAME into DB_PATH + DB_NAME, replacing the empty file the
		// helper created there.
		OutputStream dbOut = null;
		try {
			//Open the empty db as the output stream
			dbOut = new FileOutputStream(DB_PATH + DB_NAME);

			// Copies in 1 KB chunks. read returns -1 at end of stream, which ends the loop, and
			// each pass writes only the bytes actually read, so the last partial chunk is not
			// padded.
			byte[] buffer = new byte[1024];
			int length;
			if(assetsDB != null)
				while ((length = assetsDB.read(buffer))>0){
					dbOut.write(buffer, 0,length);
				}
			else
				Log.e("FishingMobile", "Could not find database in assets");

			// Flushes before the finally block closes the output stream.
			dbOut.flush();
		} finally {
			//Close the streams
			try {
				// Nested finally: the asset stream is closed even if closing the output stream
				// throws.
				if (dbOut != null) dbOut.close();
			} finally {
				assetsDB.close();
			}
		}
	}

	/**
	 * Opens the database file in read-write mode and keeps it for the queries of this helper.
	 * The database stays open; use close() to release it.
	 * */
	public void openDatabase() {
		String myPath = DB_PATH + DB_NAME;
		database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Closes both connections: the one the helper caches for getReadableDatabase and
	 * getWritableDatabase, and the field opened by openDatabase. The field keeps its reference
	 * after closing, which is why isTableExists checks isOpen and not just null.
	 */
	@Override
	public synchronized void close() {
		super.close();    
		if(database != null)
			database.close();
	}

	/**
	 * Returns the helper's cached connection, which is separate from the database field that the
	 * query methods here read.
	 */
	public SQLiteDatabase openDatabaseInReadMode(){
		return this.getReadableDatabase();
	}

	/**
	 * Opens the helper's connection for writing, so onOpen turns on foreign keys and
	 * case-sensitive LIKE for it. getSingleAdWithType and replaceAds call it before creating the
	 * banners table when that table is missing.
	 */
	public SQLiteDatabase openDatabaseInWritableMode(){
		return this.getWritableDatabase();
	}

	/**
	 * Empty because the tables come from the asset copy, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty, so raising the version number passed to super does not migrate anything by itself.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Only writable connections opened by the helper get these settings. Read-only ones, and
		// the handles that openDatabase opens directly, keep SQLite's defaults: foreign keys off
		// and LIKE case-insensitive for ASCII letters.
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;"); //enforce foreign constraints
			db.execSQL("PRAGMA case_sensitive_like=ON"); //LIKE matches case-sensitively
		}
	}

	/**
	 * Looks the name up in sqlite_master. With openDb false it uses the database field as it
	 * stands, so the field must already be open. With openDb true it makes sure the field holds an
	 * open helper connection, and if that connection is writable it closes it and asks the helper
	 * again.
	 */
	public boolean isTableExists(String tableName, boolean openDb) {
		if(openDb) {
			if(database == null || !database.isOpen()) {
				database = getReadableDatabase();
			}

			if(!database.isReadOnly()) {
				database.close();
				database = getReadableDatabase();
			}
		}

		// tbl_name is the owning table for index rows too, so DISTINCT collapses a table and its
		// indexes into one row. Any count above zero means the table exists.
		Cursor cursor = database.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = '"+tableName+"'", null);
		if(cursor!=null) {
			if(cursor.getCount()>0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	//------------------------ Region and States Start-------------------
	public Cursor getAllRegions(){
		// Only regions whose isOkToDisplay is 1, sorted by name. The caller owns the returned
		// cursor and must close it, as with every cursor returned below.
		Cursor cursor = database.query(TB_Regions,
				null, Region_IsOkToDisplay + "=1", null,
				null, null, Region_Name_KEY);
		return cursor;
	}

	public Cursor getAllStates(int id){
		// States of one region sorted by name. The argument is a region id, not a state id.
		Cursor cursor  = database.query(TB_States,
				null, Region_ID_KEY + "=" + id, null,
				null, null, State_Name_KEY);
		return cursor;
	}
	//------------------------ Region and States End-------------------

	// --------------- Species and it's category and subcategory start-----
	public Cursor getAllSpeciesCat(){
		// Every species category sorted by its name.
		Cursor cursor  = database.query(TB_Species_Cat,
				null, null, null,
				null, null, Fish_Cat_Name_KEY);
		return cursor;
	}

	public Cursor getAllSpeciesByCat(int id){
		// Fish_Cat_ID_KEY and FishSpecies_categoryid_KEY hold the same column name,
		// IDFishCategory, so this filters species by category id and sorts them by name.
		Cursor cursor  = database.query(TB_Species,
				null, Fish_Cat_ID_KEY + "=" + id, null,
				null, null, FishSpecies_Name_KEY);
		return cursor;
	}

	public Cursor getAllSpeciesSubCat(int id){
		// Subcategories whose fishmaincatid is the given main category id, sorted by name.
		Cursor cursor  = database.query(TB_Species_SubCat,
				null, Fish_SubCat_Catid_KEY + "=" + id, null,
				null, null, Fish_SubCat_Name_KEY);
		return cursor;
	}

	public Cursor getAllSpeciesBySubCat(int id){
		// Species of one subcategory. A subCatId of 0 matches only species stored with subcatid 0.
		Cursor cursor  = database.query(TB_Species,
				null, FishSpecies_subcatid_KEY + "=" + id, null,
				null, null, FishSpecies_Name_KEY);
		return cursor;
	}

	public Cursor getAllSpeciesBySubCat(int subCatId,int catId, String searchString){
		// A null or blank search falls back to the one-argument version, which filters by
		// subcategory only and ignores catId. Otherwise it matches species names and alternative
		// names with LIKE '%text%' inside the category, and subCatId 0 means any subcategory.
		Cursor cursor;
		if((searchString != null) && (!searchString.trim().equals(""))){
			String tempString = "";
			// Doubling single quotes keeps the text inside the SQL string literal: devil's becomes
			// devil''s. A % or _ typed by the user still acts as a LIKE wildcard.
			tempString=searchString.replaceAll("'", "''");
			// Search the species names and their alternative names
			if(subCatId == 0){
				// The LEFT JOIN keeps species that have no alternative name. Their alt column is
				// NULL, so the species name test decides. A species can appear once for each
				// alternative-name row that passes the WHERE clause.
				cursor = database.rawQuery("SELECT alt." + AltNames_AlternativeName_KEY +
						", fish." + FishSpecies_Name_KEY + ", fish." +
						FishSpecies_ID_KEY + ", fish." + Is_favorite_KEY +
						" FROM " + TB_Species + " fish LEFT JOIN " + TB_AltNames + " alt " +
						" on fish." + FishSpecies_ID_KEY + "=alt." + AltNames_IDFish_KEY + " WHERE (alt." +
						AltNames_AlternativeName_KEY + " LIKE '%"+tempString+"%' or fish." +
						FishSpecies_Name_KEY + " LIKE '%"+tempString+"%') AND (fish." +
						FishSpecies_categoryid_KEY +"="+catId+") ORDER BY fish." +
						FishSpecies_Name_KEY, null);
			}else{
				// The same search, restricted to one subcategory as well as to the category.
				cursor = database.rawQuery("SELECT alt." + AltNames_AlternativeName_KEY +
						", fish." + FishSpecies_Name_KEY + ", fish." +
						FishSpecies_ID_KEY + ", fish." + Is_favorite_KEY +
						" FROM " + TB_Species + " fish LEFT JOIN " + TB_AltNames + " alt " +
						" on fish." + FishSpecies_ID_KEY + "=alt." + AltNames_IDFish_KEY + " WHERE (alt." +
						AltNames_AlternativeName_KEY + " LIKE '%"+tempString+"%' or fish." +
						FishSpecies_Name_KEY + " LIKE '%"+tempString+"%') AND (fish." +
						FishSpecies_subcatid_KEY +"="+subCatId+" AND fish." +
						FishSpecies_categoryid_KEY + "=" + catId + ") ORDER BY fish." +
						FishSpecies_Name_KEY, null);
			}
			return cursor;
		}else{
			cursor  =  getAllSpeciesBySubCat(subCatId);
			return cursor;
		}
	}

	/**
	 * Works in two steps: it reads the species ids linked to the state in tblfishspeciesbystate,
	 * then selects those species sorted by name. The ids are joined into an IN list in Java rather
	 * than through a subquery.
	 */
	public Cursor getAllSpeciesByState(int stateId){
		// Collect the species ids of the state first
		Cursor stateCursor = database.query("tblfishspeciesbystate",
				new String[]{FishSpecies_ID_KEY}, State_ID_KEY + "=" + stateId, null,
				null, null, State_ID_KEY);
		String speciesIds = "";
		while (stateCursor.moveToNext()) {
			// Appends "id," for each row. For ids 4 and 9 the string is 4,9, and the trailing
			// comma is cut below, giving IN (4,9).
			speciesIds = speciesIds + stateCursor.getString(0) + ",";
		}
		stateCursor.close();

		// With no linked species the ternary yields null, which string concatenation writes as the
		// word null. IN (null) matches no row, so the result is an empty cursor rather than an
		// error.
		String sqlString = "SELECT * FROM " + TB_Species + " WHERE " + FishSpecies_ID_KEY + " IN ("
				+ (speciesIds.length() > 0 ? speciesIds.substring(0, speciesIds.length() - 1) : null)
				+ ") ORDER BY " + FishSpecies_Name_KEY + " ;";
		Cursor cursor = database.rawQuery(sqlString, null);
		return cursor;
	}

	public Cursor getAllSpeciesByState(int stateId, String searchString){
		// With a search term it matches names and alternative names as the category search does,
		// limited by a subquery to the state's species. A blank or null term falls back to the
		// two-step version above.
		if((searchString != null) && (!searchString.trim().equals(""))){
			String tempString = searchString.replaceAll("'", "''");
			Cursor cursor = database.rawQuery("SELECT alt." + AltNames_AlternativeName_KEY +
					", fish." + FishSpecies_Name_KEY + ", fish." +
					FishSpecies_ID_KEY + ", fish." + Is_favorite_KEY +
					" FROM " + TB_Species + " fish LEFT JOIN " + TB_AltNames + " alt" +
					" ON fish." + FishSpecies_ID_KEY + "=alt." + AltNames_IDFish_KEY + " WHERE (alt." +
					AltNames_AlternativeName_KEY + " LIKE '%" + tempString + "%' OR fish." +
					FishSpecies_Name_KEY + " LIKE '%" + tempString + "%') AND (fish." +
					FishSpecies_ID_KEY + " IN (SELECT " + FishSpecies_ID_KEY +
					" FROM tblfishspeciesbystate state WHERE state." + State_ID_KEY + "=" + stateId +
					")) ORDER BY fish." + FishSpecies_Name_KEY, null);
			return cursor;
		}
		return getAllSpeciesByState(stateId);
	}

	/**
	 * Fixed category id 1 with the favorite flag set, sorted by name. The id is hard-coded and
	 * must match the category table.
	 */
	public Cursor getAllFavSpeciesFreshwater(){
		Cursor cursor  = database.query(TB_Species,
				null, FishSpecies_categoryid_KEY + "=1 AND " +
				Is_favorite_KEY + "=1", null,
				null, null, FishSpecies_Name_KEY);
		return cursor;
	}

	/**
	 * Same as the previous method, with category id 2.
	 */
	public Cursor getAllFavSpeciesSaltwater(){
		Cursor cursor  = database.query(TB_Species,
				null, FishSpecies_categoryid_KEY + "=2 AND " +
				Is_favorite_KEY + "=1", null,
				null, null, FishSpecies_Name_KEY);
		return cursor;
	}

	public void updateSpecies(int speciesId, ContentValues speciesValues){
		// Changes only the columns present in speciesValues for that species id. Nothing is
		// returned, so an unknown id passes silently.
		database.update(TB_Species, speciesValues, FishSpecies_ID_KEY + "=" + speciesId, null);
	}

	public void updateSpeciesFavorite(String favorites) throws JSONException {
		// The string must be a JSON array of objects, each with IDSpecies. Malformed text throws
		// JSONException before any write.
		applyFavoriteSpecies(new JSONArray(favorites));
	}
	// --------------- Species and it's category and subcategory end-----

	// --------------- Methods start-----
	public Cursor getAllMethods(){
		Cursor cursor  = database.query(TB_Methods,
				null, null, null,
				null, null, Meth_name_KEY);
		return cursor;
	}

	public Cursor getAllFavMethods(){
		// Methods with the favorite flag set, sorted by name.
		Cursor cursor  = database.query(TB_Methods,
				null, Is_favorite_KEY + "=1", null,
				null, null, Meth_name_KEY);
		return cursor;
	}

	public void updateMethods(int methodId, ContentValues methodValues){
		// Updates only the columns present in methodValues for that method id.
		database.update(TB_Methods, methodValues, Meth_id_KEY + "=" + methodId, null);
	}

	public void updateMethodsFavorite(String favorites) throws JSONException {
		// The string must be a JSON array of objects, each with IDMethod. Every method's flag is
		// cleared first, then the listed ones are set.
		applyFavoriteMethods(new JSONArray(favorites));
	}
	// --------------- Methods End-----

	// --------------- Lure tables start-----
	//  This query for get all lure categoryies
	public Cursor getAllLureCat(){
		// Lure categories are sorted by id, unlike the other lists, which sort by name.
		Cursor cursor  = database.query(TB_Lure_Cat,
				null, null, null,
				null, null, Lure_Cat_id_KEY);
		return cursor;
	}
	//  This query for get all lure SubCat
	public Cursor getAllLureSubCat(int catId){
		// Subcategories of one lure category, matched through LureCatPid and sorted by name.
		Cursor cursor  = database.query(TB_Lure_SubCat,
				null, Lure_SubCat_Catid_KEY + "=" + catId, null,
				null, null, Lure_Subcat_name_KEY);
		return cursor;
	}
	//  This query for get all lure By SubCat
	public Cursor getAllLuresBySubCat(int subCatId){
		// Lures of one subcategory, matched through SubCatId and sorted by name.
		Cursor cursor  = database.query(TB_Lures,
				null, Lures_Subcatid_KEY + "=" + subCatId, null,
				null, null, Lures_Name_KEY);
		return cursor;
	}
	//  This query for get all lure selected Details
	public Cursor getLureDetail(int lureId){
		// A cursor with the single lure for the id, or an empty cursor when the id is unknown.
		Cursor cursor  = database.query(TB_Lures,
				null, Lures_id_KEY + "=" + lureId, null,
				null, null, Lures_Name_KEY);
		return cursor;
	}
	
	//Lure Type Name
	public String getLureTypeName(int typeId){
		// Type ids are looked up in the lure subcategory table. Returns the name from the first
		// matching row, or an empty string when the id is unknown. The cursor is closed before
		// returning.
		Cursor cursor = database.query(TB_Lure_SubCat, null, Lure_Subcat_id_KEY+"="+typeId, null, null, null, null);
		String typeName = "";
		if(cursor != null){
			if(cursor.moveToFirst())
				typeName = cursor.getString(cursor.getColumnIndex(Lure_Subcat_name_KEY));
			cursor.close();
		}
		return typeName;
	}
	
	public String getLureColorName(int colorId){
		// Same lookup pattern for colors, and below for color patterns, blades, hooks and sounds:
		// one id in, its name or an empty string out. A comma-separated id list, like those stored
		// in tbllurecustom, has to be split before calling.
		Cursor cursor = database.query(TB_LureColors, null, LureColor_id_KEY+"="+colorId, null, null, null, null);
		String colorName = "";
		if(cursor != null){
			if(cursor.moveToFirst())
				colorName = cursor.getString(cursor.getColumnIndex(LureColor_name_KEY));
			cursor.close();
		}
		return colorName;
	}
	
	public String getLureColorPatternName(int colorPatId){
		Cursor cursor = database.query(TB_LureColorPattern, null, LureColorPattern_id_KEY+"="+colorPatId, null, null, null, null);
		String colorPat = "";
		if(cursor != null){
			if(cursor.moveToFirst())
				colorPat = cursor.getString(cursor.getColumnIndex(LureColorPattern_name_KEY));
			cursor.close();
		}
		return colorPat;
	}
	
	public String getLureBladeName(int bladeId){
		Cursor cursor = database.query(TB_LureBladeType, null, LureBlade_id_KEY+"="+bladeId, null, null, null, null);
		String bladeName = "";
		if(cursor != null){
			if(cursor.moveToFirst())
				bladeName = cursor.getString(cursor.getColumnIndex(LureBlade_name_KEY));
			cursor.close();
		}
		return bladeName;
	}
	
	public String getLureHookName(int hookId){
		Cursor cursor = database.query(TB_LureHookType, null, LureHook_id_KEY+"="+hookId, null, null, null, null);
		String hookName = "";
		if(cursor != null){
			if(cursor.moveToFirst())
				hookName = cursor.getString(cursor.getColumnIndex(LureHook_name_KEY));
			cursor.close();
		}
		return hookName;
	}
	
	public String getLureSoundName(int soundId){
		Cursor cursor = database.query(TB_LureSound, null, LureSound_id_KEY+"="+soundId, null, null, null, null);
		String soundName = "";
		if(cursor != null){
			if(cursor.moveToFirst())
				soundName = cursor.getString(cursor.getColumnIndex(LureSound_name_KEY));
			cursor.close();
		}
		return soundName;
	}

	//  Lure option lists, all rows ordered by name
	public Cursor getAllLureSound(){
		// These option lists return whole tables sorted by name.
		return database.query(TB_LureSound, null, null, null, null, null, LureSound_name_KEY);
	}

	public Cursor getAllLureColors(){
		return database.query(TB_LureColors, null, null, null, null, null, LureColor_name_KEY);
	}

	public Cursor getAllLureColorPattern(){
		return database.query(TB_LureColorPattern, null, null, null, null, null, LureColorPattern_name_KEY);
	}

	public Cursor getAllLureBladeType(){
		return database.query(TB_LureBladeType, null, null, null, null, null, LureBlade_name_KEY);
	}

	public Cursor getAllLureHookType(){
		return database.query(TB_LureHookType, null, null, null, null, null, LureHook_name_KEY);
	}
	
	// Fav Query
	public Cursor getAllFavLures(){
		// Favorites from the standard Lures table only. Custom lure favorites come from
		// getAllFavCustomLures.
		Cursor cursor  = database.query(TB_Lures,
				null, Is_favorite_KEY + "=1", null,
				null, null, Lures_Name_KEY);
		return cursor;
	}

	public void updateLuresFavourite(String favorites) throws JSONException {
		// A null string is ignored. Otherwise favorite flags on both custom and standard lures are
		// cleared, and the listed ones are set according to each object's type.
		if(favorites != null)
			applyFavoriteLures(new JSONArray(favorites));
	}
	
	// --------------- Lure tables end-----

	// --------------- Structures start-----
	public Cursor getAllStructures(String searchStr){
		// A non-blank search matches the name column with LIKE anywhere in the name, with quotes
		// doubled as in the species search. Otherwise it returns all structures by name.
		Cursor cursor;
		if((searchStr != null) && (!searchStr.trim().equals(""))){
			String tempString = "";
			tempString=searchStr.replaceAll("'", "''");
			cursor = database.rawQuery("SELECT * "+"FROM "+TB_Structures+
					" WHERE name LIKE '%" +tempString+"%' ORDER BY "+Struc_name_KEY, null); 
		}
		else
			cursor  = getAllStructures();
		return cursor;
	}
	
	public Cursor getAllStructures(){
		Cursor cursor  = database.query(TB_Structures,
				null, null, null,
				null, null, Struc_name_KEY);
		return cursor;
	}

	public Cursor getAllFavStructures(){
		// Favorite structures without an ORDER BY, so the row order is whatever SQLite returns.
		Cursor cursor  = database.query(TB_Structures,
				null, Is_favorite_KEY + "=1", null,
				null, null, null);
		return cursor;
	}

	public void updateStructure(int structureId, ContentValues structureValues){
		// Updates only the columns present in structureValues for that structure id.
		database.update(TB_Structures, structureValues, Struc_id_KEY + "=" + structureId, null);
	}

	public void updateStructuresFavorite(String favorites) throws JSONException {
		// Every structure's flag is cleared, then those listed under IDStructure are set.
		applyFavoriteStructures(new JSONArray(favorites));
	}

	// --------------- Structures end-----

	// Get All  Custom Lure
		public Cursor getAllCustomLure(int lureTypeId, String userID){
			// userID is written into the SQL unquoted, so it must be a number.
			String sortFav = CustomLure_TypeId_KEY + "=" + lureTypeId +
					" AND "+ CustomLure_UserId_KEY + "=" + userID;
					
			String sortAll = CustomLure_UserId_KEY + "=" + userID;
			
			String condition = sortAll;
			// A positive lureTypeId narrows the user's lures to that type. A type id of 0 or below
			// returns all of the user's custom lures, sorted by name.
			if(lureTypeId > 0)
				condition = sortFav;

			Cursor	cursor  = database.query(TB_CustomLure,
					null, condition, null,
					null, null, CustomLure_Name_KEY);

			return cursor;
		}
		
		// Get All  Custom Lure Details
		public Cursor getAllCustomLureDetail(int lureRowid){
			// Full row of one custom lure by its row id, without an owner check.
			Cursor cursor  = database.query(TB_CustomLure,
					null, CustomLure_RowId_KEY + "=" + lureRowid, null,
					null, null, null);
			return cursor;
		}
		
			// Get  Fav Custom Lure
			public Cursor getAllFavCustomLures(String userId){
				// The user's custom lures with the favorite flag set, sorted by name.
				Cursor cursor  = database.query(TB_CustomLure,
						null, Is_favorite_KEY + "=1 AND " + CustomLure_UserId_KEY + "=" + userId,
						null,
						null, null, CustomLure_Name_KEY);
				return cursor;
			}
			
			public void deleteCustomLure(int lureRowId){
				// Deletes by row id alone, whoever the owner is.
				database.delete(TB_CustomLure, CustomLure_RowId_KEY+"="+ lureRowId, null);	
			}
			
			public int getCustumLureCopyNum(String lureName, String userId){
				// Counts the user's custom lures named exactly lureName or lureName followed by a
				// bracketed suffix. The GLOB tail [[]*[]] matches a literal [, any text, then a
				// literal ], so for Spinner it counts Spinner, Spinner[2] and Spinner[copy] but
				// not Spinner 2. GLOB is case-sensitive.
				int Number = 0;
				Cursor cursor = database.query(TB_CustomLure, null,
						"(" + CustomLure_Name_KEY+ " = '" + lureName.replace("'", "''") +
						"' OR "+ CustomLure_Name_KEY + " GLOB '" + lureName.replace("'", "''") +
						"[[]*[]]') AND " + CustomLure_UserId_KEY + "=" + userId, null, null, null,
						null);
				if(cursor!=null){
					// getCount is the number of matching rows, not a copy number. No match gives
					// 0.
					Number =cursor.getCount();
					cursor.close();
				}
				return Number;
			}
			
			public int getMaxCopyNum(String lureName){
				// Highest CopyNum among lures with exactly this name, across all users, because
				// there is no owner filter.
				String query ="SELECT MAX(CopyNum) FROM " + TB_CustomLure + " WHERE "+ CustomLure_Name_KEY+
						"='" +lureName.replace("'", "''") + "'";
				int Num = 0;
				Cursor cursor = database.rawQuery(query,null);
				// MAX is an aggregate, so the cursor has one row even when no lure has the name.
				// In that case the value read is NULL.
				if(cursor != null){
					if(cursor.moveToFirst())
						Num = cursor.getInt(0);
					cursor.close();
				}
				return Num;
			}
			
			
	
	// Add New Custom Lure
	public void insertCustomLure(ContentValues lureCustomValues){
			// ContentValues keys must be column names of tbllurecustom. SQLiteDatabase.insert
			// returns -1 on a constraint error instead of throwing, and that result is dropped
			// here.
			database.insert(TB_CustomLure, null, lureCustomValues);
		}
		
		// Update Custom Lure
		public void updateCustomLure(int CustomRowId,ContentValues lureCustomValues,String userId){
			// Matches both row id and owner, so a row stored under another user id is not changed.
			database.update(TB_CustomLure, lureCustomValues, CustomLure_RowId_KEY+"="+CustomRowId+
					" AND "+ CustomLure_UserId_KEY + "=" + userId, null);
		}
		
	// Update Generic Lure
	public void updateLures(int lureId,ContentValues lureValues){
		// Updates the standard lure with lureId, for example its favorite flag.
		database.update(TB_Lures, lureValues, Lures_id_KEY+"="+lureId, null);
	}

	/*********************************Custom Rigging**********************************************************/

	// Counts the rigs named like this one, including copies named "name[n]"
	public int getCustomRiggingCopyNum(String rigName, String rigUserId){
		// Same exact-name-or-bracketed-suffix count as getCustumLureCopyNum, applied to one user's
		// rig names.
		int Number = 0;
		Cursor cursor = database.query(TB_RigMastCustom, null,
				"(" + RigMastCustomRig_name_KEY+ "='" + rigName.replace("'", "''") +
				"' OR "+ RigMastCustomRig_name_KEY + " GLOB '" + rigName.replace("'", "''") +
				"[[]*[]]') AND " + RigMastCustomRig_userid_KEY + "=" + rigUserId, null, null, null,
				null);
		if(cursor!=null){
			Number =cursor.getCount();
			cursor.close();
		}
		return Number;
	}


		// Add Custom Rigging New Data
	public void insertCustomRigging(ContentValues rigCustomValues){
			// As with custom lures, a constraint failure makes insert return -1, and that result
			// is not passed back.
			database.insert(TB_RigMastCustom, null, rigCustomValues);
		}

	// Update Custom Rigging
	public void updateCustomRigging(int customRiggingRowId,ContentValues rigValues){
		database.update(TB_RigMastCustom,rigValues , RigMastCustomRig_id_KEY+"="+customRiggingRowId, null);
	}

	// Delete Custom Rigging
	public void deleteCustomRigging(int customRiggingRowId){
		database.delete(TB_RigMastCustom, RigMastCustomRig_id_KEY+"="+ customRiggingRowId, null);
	}

	public void updateRiggingFavourites(String favorites) throws JSONException {
		// A null string is ignored. Otherwise flags on custom and standard rigs are cleared, and
		// the listed ones are set.
		if(favorites != null)
			applyFavoriteRiggings(new JSONArray(favorites));
	}

	/*****************************End Custom Rigging************************************/

	public int deleteFishLog(int fishLogId){
		// Returns the number of rows removed from LogFishtbl, 0 when the id is absent.
		return database.delete("LogFishtbl", "IDFish=" + fishLogId, null);
	}

	//--------------------------Articles start-----------------------------
	public Cursor getArticleCategories(){
		// DISTINCT in the column list yields one row per category name from the catalogue table,
		// in ascending order.
		Cursor cursor  = database.query(TB_Articles_List,
				new String[]{"DISTINCT " +Articles_Category_Name_KEY}, null, null,
				null, null, Articles_Category_Name_KEY + " Asc");
		return cursor;
	}

	public Cursor getArticlesByCat(String categoryName){
		// Pinned articles come first (pinned DESC), then the rest by title. The category is
		// matched exactly, with quotes doubled.
		Cursor cursor  = database.query(TB_Articles_List,
				new String[]{Articles_Title_KEY,Articles_ID_KEY, Articles_Edit_Timestamp_KEY}, Articles_Category_Name_KEY + "=" + "'" + categoryName.replace("'", "''")+ "'", null,
				null, null, Articles_Pinned_KEY+ " DESC, " + Articles_Title_KEY);
		return cursor;
	}

	public Cursor getFavArticles(){
		// Favorites are read from tblArticles, the saved-articles table, so an article appears
		// here only after a row for it was written by saveArticle or updateArticle.
		Cursor cursor  = database.query(TB_Articles,
				new String[]{Articles_ID_KEY, Articles_Title_KEY, Articles_Is_Downloaded_Key}, Articles_Is_Favorite_KEY + "=1", null,
				null, null, Articles_Pinned_KEY + " DESC, " + Articles_Title_KEY);
		return cursor;
	}

	public Cursor getDownloadedArticle(long id){
		// The full saved row for one id, or an empty cursor when the article was never saved.
		Cursor cursor  = database.rawQuery("SELECT * " +
				"FROM " + TB_Articles +
				" WHERE " + Articles_ID_KEY + "=" +id, null);
		return cursor;
	}

	public void saveArticle(String articleData){
		// Parses one article JSON object and upserts it into tblArticles with the downloaded flag
		// set. Any exception, including a missing field, is printed and swallowed. The JSON is
		// read before any write, so a missing field means nothing is stored and the caller is not
		// told.
		try {
			// converting jsonString to json Object
			JSONObject json_data = new JSONObject(articleData);
			ContentValues lureValues;

			lureValues = new ContentValues();
			// The id is required. getInt throws if it is absent or not numeric.
			int ID = json_data.getInt("id");
			lureValues.put(Articles_ID_KEY,ID);
			lureValues.put(Articles_Timestamp_KEY,json_data.getString("timestamp"));
			lureValues.put(Articles_Edit_Timestamp_KEY,json_data.getString("edit_timestamp"));
			lureValues.put(Articles_Pinned_KEY,json_data.getString("pinned"));
			lureValues.put(Articles_Title_KEY,json_data.getString("title"));
			lureValues.put(Articles_Author_KEY,json_data.getString("author"));
			lureValues.put(Articles_Body_Html_KEY,json_data.getString("body_html"));
			lureValues.put(Articles_Body_Text_KEY,json_data.getString("body_text"));
			lureValues.put(Articles_Suggested_Body_Type_KEY,json_data.getString("suggested_body_type"));
			// Sets the downloaded flag. The favorite flag is not among these values, so an update
			// keeps the favorite state the row already had.
			lureValues.put(Articles_Is_Downloaded_Key, 1);

			// Each image list is stored as one comma-joined string per column; see
			// joinJsonStrings.
			JSONArray images_base64 = json_data.getJSONArray("images_base64");
			String all_image_base64 = joinJsonStrings(images_base64);
			lureValues.put(Articles_Images_base64_KEY, all_image_base64);

			JSONArray images = json_data.getJSONArray("images");
			String all_images = joinJsonStrings(images);
			lureValues.put(Articles_Images_KEY, all_images);



			// Update-then-insert upsert: a count of zero means no row with this id exists yet.
			int rows = database.update(TB_Articles, lureValues, Articles_ID_KEY + "=" +ID,null);
			if (rows == 0){
				lureValues.put(Articles_ID_KEY,ID);
				database.insert(TB_Articles, null, lureValues);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids of downloaded articles, ordered as getDownloadedArticleEditTimeStamps orders its rows.
	 */
	public Cursor getDownloadedArticleIDs(){
		Cursor cursor  = database.query(TB_Articles,
				new String[]{Articles_ID_KEY}, Articles_Is_Downloaded_Key + "=1", null,
				null, null, Articles_Pinned_KEY + " DESC, " + Articles_Title_KEY);
		return cursor;
	}

	public Cursor getDownloadedArticleEditTimeStamps(){
		Cursor cursor  = database.query(TB_Articles,
				new String[]{Articles_Edit_Timestamp_KEY}, Articles_Is_Downloaded_Key + "=1", null,
				null, null, Articles_Pinned_KEY + " DESC, " + Articles_Title_KEY);
		return cursor;
	}

	public Cursor getFavoriteArticleIDs(){
		Cursor cursor  = database.query(TB_Articles,
				new String[]{Articles_ID_KEY}, Articles_Is_Favorite_KEY + "=1", null,
				null, null, Articles_Pinned_KEY + " DESC, " + Articles_Title_KEY);
		return cursor;
	}

	public Cursor getFavArticleEditTimeStamps(){
		Cursor cursor  = database.query(TB_Articles,
				new String[]{Articles_Edit_Timestamp_KEY}, Articles_Is_Favorite_KEY + "=1", null,
				null, null, Articles_Pinned_KEY + " DESC, " + Articles_Title_KEY);
		return cursor;
	}

	/**
	 * selectString goes straight into IN (...), so it must already be a comma-separated id list
	 * such as 12,40,57. Results come from the catalogue table and are ordered like the local
	 * lists.
	 */
	public Cursor getFavArticleEditTimeStampsAtServer(String selectString){
		String sqlString = "SELECT " + Articles_Edit_Timestamp_KEY +
				" FROM " + TB_Articles_List +
				" WHERE " + Articles_ID_KEY + " IN (" + selectString +")" +
				" ORDER BY " + Articles_Pinned_KEY + " DESC, " + Articles_Title_KEY;
		Cursor cursor = database.rawQuery( sqlString , null);
		return cursor;
	}

	public void updateArticle(int id, ContentValues lureValues){
		// Upsert into tblArticles. The id is put into the values before inserting, which also
		// changes the caller's ContentValues object.
		int rows = database.update(TB_Articles, lureValues, Articles_ID_KEY + "=" +id,null);
		if (rows == 0){
			lureValues.put(Articles_ID_KEY,id);
			database.insert(TB_Articles, null, lureValues);
		}
	}

	//--------------------------Articles end-------------------------------


	//--------------------------Videos start-----------------------------
	public Cursor getVideoCategories(){
		// One row per distinct gallery name from the cat column of the catalogue, in ascending
		// order.
		Cursor cursor  = database.query(TB_Video_List,
				new String[]{"DISTINCT " +Video_Category_Name_KEY}, null, null,
				null, null, Video_Category_Name_KEY + " Asc");
		return cursor;
	}

	public Cursor getVideosByCat(String categoryName){
		// Videos of one gallery sorted by title. Unlike articles, there is no pinned ordering.
		Cursor cursor  = database.query(TB_Video_List,
				new String[]{Video_Title_KEY,Video_ID_KEY, Video_Edit_Timestamp_KEY}, Video_Category_Name_KEY + "=" + "'" + categoryName.replace("'", "''")+ "'", null,
				null, null, Video_Title_KEY);
		return cursor;
	}

	public Cursor getFavVideos(){
		// Favorites come from tblVideoSaved, so only videos that already have a saved row can
		// appear.
		Cursor cursor  = database.query(TB_Video_Saved,
				new String[]{Video_ID_KEY, Video_Title_KEY, Video_Is_Downloaded_Key}, Video_Is_Favorite_KEY + "=1", null,
				null, null, Video_Title_KEY);
		return cursor;
	}

	public Cursor getDownloadedVideo(long id){
		Cursor cursor  = database.rawQuery("SELECT * " +
				"FROM " + TB_Video_Saved +
				" WHERE " + Video_ID_KEY + "=" +id, null);
		return cursor;
	}

	public void saveVideo(String path, int id){
		// Copies the catalogue row for this id into tblVideoSaved, adding the local file path and
		// downloaded flag 1. If the id is not in the catalogue, values stays null and nothing is
		// written. Exceptions are printed and swallowed.
		try {
			Cursor videoObject = getVideoFromListByID(id);
			ContentValues values = null;

			if (videoObject != null && videoObject.moveToFirst()) {
				values = new ContentValues();
				values.put(Video_ID_KEY, id);
				// Every catalogue field is read as a string. SQLite converts numeric text back to
				// numbers for the INTEGER columns on write.
				values.put(Video_Timestamp_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Timestamp_KEY)));
				values.put(Video_Edit_Timestamp_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Edit_Timestamp_KEY)));
				values.put(Video_Title_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Title_KEY)));
				values.put(Video_Author_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Author_KEY)));
				values.put(Video_Keywords_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Keywords_KEY)));
				values.put(Video_Comments_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Comments_KEY)));
				values.put(Video_URL_KEY, videoObject.getString(videoObject.getColumnIndex(Video_URL_KEY)));
				values.put(Video_Thumb_URL_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Thumb_URL_KEY)));
				values.put(Video_Validated_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Validated_KEY)));
				values.put(Video_Views_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Views_KEY)));
				values.put(Video_Width_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Width_KEY)));
				values.put(Video_Height_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Height_KEY)));
				values.put(Video_Duration_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Duration_KEY)));

				values.put(Video_Downloaded_Path_Key, path);
				values.put(Video_Is_Downloaded_Key, "1");
			}
			if (videoObject != null) videoObject.close();

			// The update runs only when values exist. A count of zero inserts instead, so the
			// saved row is created on the first download. The favorite column is not in values, so
			// an existing flag survives.
			if (values != null && database.update(TB_Video_Saved, values, Video_ID_KEY + "=" + id, null) == 0){
				values.put(Video_ID_KEY,id);
				database.insert(TB_Video_Saved, null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Cursor getVideoFromListByID(long id){
		Cursor cursor  = database.rawQuery("SELECT * " +
				"FROM " + TB_Video_List +
				" WHERE " + Video_ID_KEY + "=" + id, null);
		return cursor;
	}

	public void saveVideoList(Context context, String videoData) throws JSONException {
		// Rebuilds the video catalogue from a standalone videos response and stores its checksum
		// in the sync prefs. commit writes the checksum after the table work has returned.
		SharedPreferences userPrefs = context.getSharedPreferences("sync", Context.MODE_PRIVATE);
		SharedPreferences.Editor syncPrefEditor = userPrefs.edit();

		//-----For videos-----
		insertVideoList(syncPrefEditor, new JSONObject(videoData));
		//----End on videos

		syncPrefEditor.commit();
	}

	public void deleteDownloadedVideo(int id){
		// Keeps the saved row but clears the path and sets downloaded to 0, refreshing the other
		// fields from the catalogue. The favorite flag is left as it was, and no file is removed
		// by this method.
		try {
			Cursor videoObject = getVideoFromListByID(id);
			ContentValues values = null;

			if (videoObject != null && videoObject.moveToFirst()) {
				values = new ContentValues();
				values.put(Video_ID_KEY, id);
				values.put(Video_Timestamp_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Timestamp_KEY)));
				values.put(Video_Edit_Timestamp_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Edit_Timestamp_KEY)));
				values.put(Video_Title_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Title_KEY)));
				values.put(Video_Author_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Author_KEY)));
				values.put(Video_Keywords_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Keywords_KEY)));
				values.put(Video_Comments_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Comments_KEY)));
				values.put(Video_URL_KEY, videoObject.getString(videoObject.getColumnIndex(Video_URL_KEY)));
				values.put(Video_Thumb_URL_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Thumb_URL_KEY)));
				values.put(Video_Validated_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Validated_KEY)));
				values.put(Video_Views_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Views_KEY)));
				values.put(Video_Width_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Width_KEY)));
				values.put(Video_Height_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Height_KEY)));
				values.put(Video_Duration_KEY, videoObject.getString(videoObject.getColumnIndex(Video_Duration_KEY)));

				// An empty path together with flag 0 marks the row as no longer downloaded.
				values.put(Video_Downloaded_Path_Key, "");
				values.put(Video_Is_Downloaded_Key, "0");
			}
			if (videoObject != null) videoObject.close();

			if (values != null && database.update(TB_Video_Saved, values, Video_ID_KEY + "=" + id, null) == 0){
				values.put(Video_ID_KEY,id);
				database.insert(TB_Video_Saved, null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids with the downloaded flag set, by title, in the same order as the edit-timestamp query
	 * below.
	 */
	public Cursor getDownloadedVideoIDs(){
		Cursor cursor  = database.query(TB_Video_Saved,
				new String[]{Video_ID_KEY}, Video_Is_Downloaded_Key + "=1", null,
				null, null, Video_Title_KEY);
		return cursor;
	}

	public Cursor getDownloadedVideoEditTimeStamps(){
		Cursor cursor  = database.query(TB_Video_Saved,
				new String[]{Video_Edit_Timestamp_KEY}, Video_Is_Downloaded_Key + "=1", null,
				null, null, Video_Title_KEY);
		return cursor;
	}

	public Cursor getFavoriteVideoIDs(){
		Cursor cursor  = database.query(TB_Video_Saved,
				new String[]{Video_ID_KEY}, Video_Is_Favorite_KEY + "=1", null,
				null, null, Video_Title_KEY);
		return cursor;
	}

	public Cursor getFavVideosEditTimeStamps(){
		Cursor cursor  = database.query(TB_Video_Saved,
				new String[]{Video_Edit_Timestamp_KEY}, Video_Is_Favorite_KEY + "=1", null,
				null, null, Video_Title_KEY);
		return cursor;
	}

	/**
	 * Same as the article variant: selectString must be a ready comma-separated id list, and rows
	 * come from the video catalogue.
	 */
	public Cursor getFavVideoEditTimeStampsAtServer(String selectString){
		String sqlString = "SELECT " + Video_Edit_Timestamp_KEY +
				" FROM " + TB_Video_List +
				" WHERE " + Video_ID_KEY + " IN (" + selectString +")" +
				" ORDER BY " + Video_Title_KEY;
		Cursor cursor = database.rawQuery( sqlString , null);
		return cursor;
	}

	public void updateVideo(int id, ContentValues lureValues){
		// Upsert into tblVideoSaved. Inserting also adds the id to the caller's ContentValues.
		int rows = database.update(TB_Video_Saved, lureValues, Video_ID_KEY + "=" +id,null);
		if (rows == 0){
			lureValues.put(Video_ID_KEY,id);
			database.insert(TB_Video_Saved, null, lureValues);
		}
	}

	//--------------------------Videos end-------------------------------

	public String _IDFishUserIdForSQL() {
		// An empty access token is treated as guest mode. Guests get null, and logged-in users get
		// the stored user id as a string, which is empty when the pref is missing.
		if (AccessToken.getInstance(context).getAccessToken().equals("")) {
			return null;
		} else {
			return "" + context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getString("userId_key","");
		}
	}

	public String _IDFishUserIdForSQL(String key) {
		// Builds a WHERE fragment. Guests own rows whose key column is NULL, and logged-in users
		// own rows whose key equals their id. Key IDFishUserId with id 42 gives IDFishUserId=42.
		if (AccessToken.getInstance(context).getAccessToken().equals("")) {
			return key + " IS NULL";
		} else {
			return key +"=" + context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getString("userId_key","");
		}
	}

	public void reassignGuestOwnerships(String newUserId) {
		// Gives guest-owned rows (owner column NULL) to newUserId, table by table, using the same
		// NULL convention as _IDFishUserIdForSQL. It opens and closes the database itself, so a
		// handle the caller opened through openDatabase is closed afterwards.
		openDatabase();

		// Each entry is {table, owner column}. Adding a pair here includes another table.
		String[][] guestOwnedTables= new String[][]{
				{"LogFishtbl",  "IDFishUserId" }
		};

		for(int i=0; i<guestOwnedTables.length; i++) {
			// newUserId is written unquoted, so it must be numeric. For 42 the statement is UPDATE
			// LogFishtbl SET IDFishUserId=42 WHERE IDFishUserId IS NULL.
			String sql = "UPDATE " + guestOwnedTables[i][0] +
					" SET " + guestOwnedTables[i][1] + "=" + newUserId +
					" WHERE " + guestOwnedTables[i][1] + " IS NULL";

			database.execSQL(sql);
		}

		close();
	}

	public boolean updateTablesFromServer(Activity activity, AbstractUpdateTables updateTables, boolean shouldSendLogs) {
		// Full sync. It uploads local data, asks the server for every section in one request, and
		// then rebuilds tables from the reply. It blocks on the network call, and the progress
		// ticker posted to the UI thread advances only while the UI thread is free. Returns false
		// only when the request yields no result; a reply that fails to parse still returns true.
		SharedPreferences prefs = activity.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
		String userId =  prefs.getString("userId_key", "");

		// getString with the default "" returns an empty string, not null, when the key is
		// missing, so this branch also runs for guests. The empty id only skips the upload steps.
		if(userId!=null){
			openDatabase();

			// If the user is logged in, send up waypoints and routes
			boolean finishedSendingWaypoints = true;

			// Uploads only when logged in and at least one waypoint or route exists locally. If
			// the upload does not finish, the waypoints script is left out of the request, so the
			// reply cannot overwrite the local rows.
			if(!userId.equals("")) {
				Cursor wayPointCursor = getAllWaypoints();
				Cursor routesCursor = getAllRoutes();
				if((wayPointCursor!=null && wayPointCursor.getCount()>0) || (routesCursor!=null && routesCursor.getCount()>0))
					finishedSendingWaypoints = WaypointSyncUtility.syncWaypointsAndRoutesToServer(activity);
				if(wayPointCursor!=null) wayPointCursor.close();
				if(routesCursor!=null) routesCursor.close();
			}

			// Logs are sent one at a time, and the loop stops at the first log that fails to send,
			// leaving the later ones unsent.
			if(!userId.equals("") && shouldSendLogs) {
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
				int height = metrics.heightPixels;
				int width = metrics.widthPixels;
				FishLogToServerDatabase logDB = new FishLogToServerDatabase(activity, width, height);
				ArrayList<FishLogData> logs;
				logs = logDB.readInternalTable(true);
				if (!logs.isEmpty()) {
					for (int i = 0; i < logs.size(); i++) {
						if (!logDB.sendLogToServer(logs.get(i), null, true, false))

							break;
					}
				}
			}

			// Makes sure the articles, videos, alternative-name and banners tables exist before
			// the reply is written into them. IF NOT EXISTS makes these calls no-ops once the
			// tables are present.
			createArticlesTable();
			createVideosTable();
			createAltNamesTable();
			createAdsTable();

			// One request bundles four server scripts, and a fifth for waypoints and routes is
			// added after a finished upload. The reply is a JSON array in this script order, which
			// readAndInsertGeneralDataAndArticlesInDB reads by index.
			String url = ConstantURL.MULTIPLE_REQUESTS_URL+"script[]=fishing_strucmethd.php&script[]="
					+ "articles.php&script[]=banners.php&script[]=videos.php&"
					+ "use_live_db=" + ConstantURL.USE_LIVE_DB;

			if(finishedSendingWaypoints) {
				url += "&script[]=get_routes_and_waypoints.php";
			}

			SharedPreferences userPrefs = activity.getSharedPreferences("sync", Context.MODE_PRIVATE);

			// Checksums are sent unless TEST_FULL_SYNC and DEBUG_MODE are both on. The
			// general-data section always sends one, using fixed fallbacks when none has been
			// stored yet. The other sections send theirs only after an earlier sync saved one.
			if(!ConstantURL.TEST_FULL_SYNC || !ConstantURL.DEBUG_MODE) {
				url += "&checksum_strucmethd=" + userPrefs.getString("last_checksum_strucmethd", "2484309308");
				url += "&checksum_strucmethd_nonvolatile=" + userPrefs.getString("last_checksum_strucmethd_nonvolatile", "4165476320");
				if(userPrefs.contains("last_checksum_waypoints"))
					url += "&checksum_waypoints=" + userPrefs.getString("last_checksum_waypoints", "");
				if(userPrefs.contains("last_checksum_banners"))
					url += "&checksum_banners=" + userPrefs.getString("last_checksum_banners", "");
				if(userPrefs.contains("last_checksum_articles"))
					url += "&checksum_articles=" + userPrefs.getString("last_checksum_articles", "");
				if(userPrefs.contains("last_checksum_videos"))
					url += "&checksum_videos=" + userPrefs.getString("last_checksum_videos", "");

				// In debug bad-connection testing the whole URL is replaced by the timeout test
				// endpoint, dropping the scripts and checksums built so far.
				if(ConstantURL.DEBUG_MODE && ConstantURL.TEST_BAD_CONNECTION) {
					url = ConstantURL.API_URL + "test_timeout.php?";
				}
			}

			// Runtime.maxMemory is the JVM's heap limit in bytes and is appended to every variant
			// of the URL.
			url += "&memory_limit=" + Runtime.getRuntime().maxMemory();

			// Starts the repeating progress ticker on the UI thread before the blocking network
			// call. It stops once the server has answered.
			ProgressScheduler progressScheduler = new ProgressScheduler(updateTables);
			activity.runOnUiThread(progressScheduler);

			Log.d("FishingMobile", "Elapsed time check url: " + url);

			// Wall-clock start used only for the elapsed-time log line.
			long elapsedTime = System.currentTimeMillis();

			NetworkConnection netConn = new NetworkConnection(activity);
			// webServiceCallURL blocks until it returns. A null result makes the method return
			// false further down, before any table is rewritten.
			String result = netConn.webServiceCallURL(url, null, null, true);
			// stop runs right after the call whatever the result, so the ticker also ends when the
			// request fails.
			progressScheduler.stop();

			Log.d("FishingMobile", "Elapsed milliseconds to reach server: " + (System.currentTimeMillis()-elapsedTime));

			if(result!=null) {
				try{
					Log.d("FishingMobile", "Elapsed time check json length = " + result.length());
					// JSON errors during the rebuild are printed and swallowed. The method still
					// sets the preferences below, closes the database and returns true.
					readAndInsertGeneralDataAndArticlesInDB(activity, updateTables, result);
				}catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Set preference to let striker and waypoints pick up saved previous
				// setting in the current session
				SharedPreferences.Editor editor;
				editor =  activity.getSharedPreferences("striker_marker_prefs", Context.MODE_PRIVATE).edit();
				editor.putBoolean("striker_marker_is_checked", true);
				editor.commit();

				editor = activity.getSharedPreferences("waypoint_prefs", Context.MODE_PRIVATE).edit();
				editor.putBoolean("waypoint_is_checked", true);
				editor.commit();
				// Closes both connections after the reply has been written.
				close();
			} else {
				return false;
			}
		}
		return true;
	}

	public boolean updateBannerTableFromServer(Activity activity) {
		// Banner-only sync. It uses the same request pattern as the full sync with just the
		// banners script and checksum, then replaces the ads table from the reply. Returns false
		// only on a null result.
		SharedPreferences prefs = activity.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
		String userId =  prefs.getString("userId_key", "");

		if(userId!=null){
			openDatabase();

			createAdsTable();

			String url = ConstantURL.BANNERS_URL+"use_live_db=" + ConstantURL.USE_LIVE_DB;

			SharedPreferences userPrefs = activity.getSharedPreferences("sync", Context.MODE_PRIVATE);

			if(!ConstantURL.TEST_FULL_SYNC || !ConstantURL.DEBUG_MODE) {
				if(userPrefs.contains("last_checksum_banners"))
					url += "&checksum_banners=" + userPrefs.getString("last_checksum_banners", "");

				if(ConstantURL.DEBUG_MODE && ConstantURL.TEST_BAD_CONNECTION) {
					url = ConstantURL.API_URL + "test_timeout.php?";
				}
			}

			url += "&memory_limit=" + Runtime.getRuntime().maxMemory();

			NetworkConnection netConn = new NetworkConnection(activity);

			String result = netConn.webServiceCallURL(url, null, null, true);

			if(result!=null) {
				try {
					JSONObject json_data = new JSONObject(result);
					SharedPreferences.Editor syncPrefEditor = userPrefs.edit();

					//For Banners table
					try{syncPrefEditor.putString("last_checksum_banners", json_data.getString("checksum_banners"));}catch (JSONException e){}
					syncPrefEditor.commit();

					JSONArray banners = null;
					// When the reply has no banners array, the ads table is left as it is.
					try{banners= json_data.getJSONArray("banners");}catch (JSONException e1){}
					if(banners != null){
						// A null progress target makes updateBanners skip publishing.
						updateBanners(banners, null, 0);
					}
					//End on Banners table

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public void readAndInsertGeneralDataAndArticlesInDB(Activity activity, AbstractUpdateTables updateTables, String... resultString) throws JSONException {
		// Reads the combined reply as an array: index 0 general data, 1 articles, 2 banners, 3
		// videos, and 4 waypoints and routes when they were requested. Checksums go into one
		// editor that is committed only at the end, so if a required field is missing and a
		// JSONException escapes, none of the new checksums are saved and the next sync sends the
		// old ones.
		long elapsedTime = System.currentTimeMillis();
		SharedPreferences userPrefs = activity.getSharedPreferences("sync", Context.MODE_PRIVATE);
		SharedPreferences.Editor syncPrefEditor = userPrefs.edit();

		// Reads the user id through the preferences field, which opened the same login_prefs file
		// the caller reads.
		String userId =  preferences.getString("userId_key", "");

		// resultString is varargs, but only its first element is read.
		JSONArray result = new JSONArray(resultString[0]);
		JSONObject json_data = result.getJSONObject(0);
		JSONObject json_articles = result.getJSONObject(1);
		JSONObject json_banners = result.getJSONObject(2);
		JSONObject json_videos = result.getJSONObject(3);

		JSONArray Waypoints = null;
		JSONArray Routes = null;
		// If there is user id
		if (userId != null && !userId.equals("")) {
			// Each missing piece is skipped silently. Without element 4 there are no waypoints.
			// Without a routes array there are no routes and no waypoint checksum, although
			// waypoints already read are still written.
			try {
				JSONObject json_data_way_and_routes = result.getJSONObject(4);
				Waypoints = json_data_way_and_routes.getJSONArray("waypoints");

				try {
					Routes = json_data_way_and_routes.getJSONArray("routes");

					try{syncPrefEditor.putString("last_checksum_waypoints", json_data_way_and_routes.getString("checksum_waypoints"));}
					catch (JSONException e){}
				} catch (JSONException e1) {}
			} catch (JSONException e1) {}
		}

		// For Way points
		if(Waypoints != null)
			updateWaypoints(Waypoints , updateTables, 5);

		// For Routes
		if(Routes != null)
			updateRoutes(Routes , updateTables, 5);

		//For Banners table
		try{syncPrefEditor.putString("last_checksum_banners", json_banners.getString("checksum_banners"));}catch (JSONException e){}
		// Waypoints, routes and banners are written before the general data is parsed, so they are
		// already replaced when a later required field turns out to be missing.
		JSONArray banners = null;
		try{banners= json_banners.getJSONArray("banners");}catch (JSONException e1){}
		if(banners != null){

			updateBanners(banners, updateTables, 5);
		}
		//End on Banners table

		try{syncPrefEditor.putString("last_checksum_strucmethd", json_data.getString("checksum_strucmethd"));}catch (JSONException e){}
		// A missing checksum key leaves the previously stored value in place, because the editor
		// only changes keys it is given.
		try{syncPrefEditor.putString("last_checksum_strucmethd_nonvolatile", json_data.getString("checksum_strucmethd_nonvolatile"));}catch (JSONException e){}

		// Initialize all new JSON array
		JSONObject json_species = null;
		// Every section starts as null so the write phase below can tell which sections the reply
		// carried.
		JSONArray regions = null, states = null, species = null, speciesCat = null, speciesSubCat = null,
				altNames = null, fishspeciesstates = null, methods = null, structurtypes = null, scenariotype = null,
				scenario = null, json_colors = null, json_colorpattern = null, json_blades = null,
				json_hooks = null, json_sounds = null, json_conttypes = null, json_linetypes = null,
				json_weighttypes = null, json_rigfloats = null, json_rigcolors = null,
				json_LureCustom = null,  json_RigCustom = null, json_favSpecies = null, json_favStructs= null,
				json_favMethods= null,  json_favLures= null, json_favRigs= null
		;
		JSONObject json_lures = null, json_riggingstandard = null;

		// Set all array values from json object
		//If species section exists in json data from backend server
		if (json_data.has("Species")) {
			// A Species key means a full general-data payload. Every key read in this block is
			// then required, and getJSONArray or getJSONObject throws for any that is missing,
			// which aborts the method before any of these tables is rewritten.
			json_species = json_data.getJSONObject("Species");
			regions = json_species.getJSONArray("Regions");
			states = json_species.getJSONArray("States");
			species = json_species.getJSONArray("Species");
			speciesCat = json_species.getJSONArray("Categories");
			speciesSubCat = json_species.getJSONArray("SubCategories");
			altNames = json_species.getJSONArray("FishAltNames");
			// The state-to-species links are read from the same States array as the states table.
			// Each row carries a StatesSpecies string that addStateSpeciesInDBTran parses.
			fishspeciesstates = json_species.getJSONArray("States");
			methods = json_data.getJSONArray("methods");
			structurtypes = json_data.getJSONArray("structures");

			scenariotype = json_data.getJSONArray("scenarioType");
			scenario = json_data.getJSONArray("scenario");

			// Lures and their lookups
			json_lures = json_data.getJSONObject("Lure");
			json_colors = json_data.getJSONArray("Color");
			json_colorpattern = json_data.getJSONArray("Colorpattern");
			json_blades = json_data.getJSONArray("Blade");
			json_hooks = json_data.getJSONArray("Hook");
			json_sounds = json_data.getJSONArray("Sound");

			// On default rigging
			json_riggingstandard = json_data.getJSONObject("Rigging");

			// Rigging master tables
			json_weighttypes = json_data.getJSONArray("WeightType");
			json_rigfloats = json_data.getJSONArray("Float");
			json_rigcolors = json_data.getJSONArray("RiggingColor");
			json_linetypes = json_data.getJSONArray("LineType");
			json_conttypes = json_data.getJSONArray("ConnType");
		}

		// For custom lure and rigging
		if (json_data.has("LureCustom"))  {
			// Custom lures and rigs arrive together: RiggingCustom is required whenever LureCustom
			// is present, while each favorites list is optional.
			json_LureCustom = json_data.getJSONArray("LureCustom");
			json_RigCustom = json_data.getJSONArray("RiggingCustom");

			try {json_favSpecies    = json_data.getJSONArray("FavoriteSpecies");} catch (JSONException e) {}
			try {json_favStructs    = json_data.getJSONArray("FavoriteStructures");} catch (JSONException e) {}
			try {json_favMethods    = json_data.getJSONArray("FavoriteMethods");} catch (JSONException e) {}
			try {json_favLures      = json_data.getJSONArray("FavoriteLures");} catch (JSONException e) {}
			try {json_favRigs       = json_data.getJSONArray("FavoriteRiggings");} catch (JSONException e) {}
		}

		Log.d("FishingMobile", "Elapsed milliseconds for parsing json: " + (System.currentTimeMillis()-elapsedTime));

		long elapsedTime2 = System.currentTimeMillis();

		// If Json general data
		if (json_species != null)  {

			// Each call clears and refills its tables and then publishes progress: 10 for the
			// state-species step and 5 for the others.
			updateRegionsAndStates(regions, states, updateTables, 5);
			updateSpeciesTables(species, speciesCat, speciesSubCat, updateTables, 5);
			updateAltNamesTable(altNames, updateTables, 5);
			updateStateSpecies(fishspeciesstates, updateTables, 5);
			updateMethodsAndStructures(methods, structurtypes, updateTables, 5);
			updateScenarios(scenariotype, scenario, updateTables, 5);
			updateLureCategories(json_lures, updateTables, 5);
			updateLureLookups(json_colors, json_colorpattern, json_blades, json_hooks, json_sounds, updateTables, 5);
			updateRiggingStandards(json_riggingstandard, updateTables, 5);
			updateRiggingMasters(json_weighttypes, json_rigfloats, json_rigcolors, json_linetypes, json_conttypes, updateTables, 5);
		}

		// Favorites are applied after the custom lures and rigs are reloaded, so the flag updates
		// land on the freshly inserted rows.
		if(json_LureCustom != null)  {
			// For custom lure and rigging
			updateCustomTables(json_LureCustom, json_RigCustom, updateTables, 5);
			// Favorites of the user
			updateFavorites(json_favSpecies, json_favStructs, json_favMethods, json_favLures, json_favRigs, updateTables, 5);
		}

		// For Articles
		insertArticleList(syncPrefEditor, json_articles);

		// For Videos
		insertVideoList(syncPrefEditor, json_videos);

		// Final progress step
		updateTables.publishProgressWrap(5);

		// Checksums from all sections are committed together, after every table write above has
		// finished.
		syncPrefEditor.commit();

		Log.d("FishingMobile", "Elapsed milliseconds for DB insertion: " + (System.currentTimeMillis() - elapsedTime2));
	}

	private int updateWaypoints(JSONArray waypoints, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Converts each server waypoint with WaypointSyncUtility and replaces SingleWayPointtbl.
		// An empty array leaves the table unchanged because insertSingleWayPoints skips empty
		// lists. Returns the progress value it was given.
		ArrayList<WayPointsData> wayPointsData = new ArrayList<>();

		for(int i = 0; i< waypoints.length(); i++) {
			JSONObject jsonWayPoint = waypoints.getJSONObject(i);
			wayPointsData.add(WaypointSyncUtility.convertIOSWaypointToAndroid(jsonWayPoint));
		}

		insertSingleWayPoints(wayPointsData);

		updateTables.publishProgressWrap(progressValue);
		return progressValue;
	}

	private int updateRoutes(JSONArray routes, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Same as updateWaypoints for routes, which replace WayPointtbl as name and points rows.
		ArrayList<HashMap<String, String>> routeValues = new ArrayList<>();
		for(int i = 0; i< routes.length(); i++) {
			JSONObject jsonRoutePoint = routes.getJSONObject(i);
			routeValues.add(WaypointSyncUtility.convertiOSRouteToAndroid(jsonRoutePoint));
		}

		insertWayPoints(routeValues);
		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateBanners(JSONArray banners, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Copies the four banner fields of each object into a map keyed by column name, then
		// replaces the ads table in one transaction. An object missing any of the fields throws
		// JSONException before the table is touched.
		ArrayList<HashMap<String, String>> bannerValues = new ArrayList<>();
		for(int i = 0; i< banners.length(); i++) {
			if(banners.getJSONObject(i) != null) {
				String bannerName, bannerImgUrl, bannerSiteUrl, bannerType;
				HashMap<String, String> banner = new HashMap<>();
				bannerName = banners.getJSONObject(i).getString("name");
				banner.put(Ads_Name_KEY, bannerName);
				bannerImgUrl = banners.getJSONObject(i).getString("img_url");
				banner.put(Ads_ImgUrl_KEY, bannerImgUrl);
				bannerSiteUrl = banners.getJSONObject(i).getString("site_url");
				banner.put(Ads_SiteUrl_KEY, bannerSiteUrl);
				bannerType = banners.getJSONObject(i).getString("b_type");
				banner.put(Ads_BType_KEY, bannerType);

				bannerValues.add(banner);
			}
		}

		replaceAds(bannerValues);
		// The banner-only refresh passes null, so nothing is published there. The full sync passes
		// its callback.
		if(updateTables != null)  //this is the case only when we are refreshing banners
			updateTables.publishProgressWrap(progressValue);
		return progressValue;
	}

	private int updateRegionsAndStates(JSONArray regions, JSONArray states, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Each replaceTableFromJson call deletes the table and reinserts it from JSON, reading
		// each row's fields by the listed column names, so the server's keys must equal these
		// column names.
		replaceTableFromJson(regions,   TB_Regions,
				new String[]{Region_ID_KEY, Region_Name_KEY, Region_IsOkToDisplay});

		replaceTableFromJson(states,   TB_States,
				new String[]{State_ID_KEY, Region_ID_KEY, State_Name_KEY, State_Abbrev_KEY});

		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateSpeciesTables(JSONArray species, JSONArray speciesCat, JSONArray speciesSubCat, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Only these five species columns are written, so any other species column, such as the
		// favorite flag, takes its schema default after the rewrite until updateFavorites sets
		// flags again.
		replaceTableFromJson(species,   TB_Species,
				new String[]{FishSpecies_ID_KEY, FishSpecies_categoryid_KEY, FishSpecies_stateid_KEY,FishSpecies_subcatid_KEY, FishSpecies_Name_KEY});

		replaceTableFromJson(speciesCat,   TB_Species_Cat,
				new String[]{Fish_Cat_ID_KEY, Fish_Cat_Name_KEY});

		replaceTableFromJson(speciesSubCat,   TB_Species_SubCat,
				new String[]{Fish_SubCat_id_KEY, Fish_SubCat_Name_KEY, Fish_SubCat_Catid_KEY});

		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateAltNamesTable(JSONArray altNames, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Rebuilds the alternative-name table that the species searches join against.
		replaceTableFromJson(altNames,   TB_AltNames,
				new String[]{AltNames_IDFish_KEY, AltNames_AlternativeName_KEY});

		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateStateSpecies(JSONArray fishspeciesstates, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Publishes progressValue + 5, which is 10 with the 5 passed in, but returns the value it
		// was given.
		addStateSpeciesInDBTran(fishspeciesstates);

		updateTables.publishProgressWrap(progressValue+5);

		return progressValue;
	}

	private int updateMethodsAndStructures(JSONArray methods, JSONArray structurtypes, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Only id and name are written, so favorite flags on methods and structures take their
		// defaults until applyFavoriteMethods and applyFavoriteStructures run.
		replaceTableFromJson(methods,   TB_Methods,
				new String[]{Meth_id_KEY, Meth_name_KEY});
		replaceTableFromJson(structurtypes,   TB_Structures,
				new String[]{Struc_id_KEY, Struc_name_KEY});

		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateScenarios(JSONArray scenariotype, JSONArray scenario, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Rebuilds the scenario type and scenario tables from their id and name pairs.
		replaceTableFromJson(scenariotype,   TB_ScenarioType,
				new String[]{ScenarioType_id_KEY, ScenarioType_name_KEY});
		replaceTableFromJson(scenario,   TB_Scenario,
				new String[]{Scenario_id_KEY, Scenario_name_KEY});

		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateLureCategories(JSONObject json_lures, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// The lure tables come from one object whose array keys are the table names themselves:
		// LureCat, Luresubcat and Lures.
		replaceTableFromJson(json_lures.getJSONArray(TB_Lure_Cat),   TB_Lure_Cat,
				new String[]{Lure_Cat_id_KEY, Lure_Cat_name_KEY});
		replaceTableFromJson(json_lures.getJSONArray(TB_Lure_SubCat),   TB_Lure_SubCat,
				new String[]{Lure_Subcat_id_KEY, Lure_Subcat_name_KEY, Lure_SubCat_Catid_KEY});
		replaceTableFromJson(json_lures.getJSONArray(TB_Lures),   TB_Lures,
				new String[]{Lures_id_KEY, Lures_Name_KEY, Lures_Subcatid_KEY});

		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateLureLookups(JSONArray json_colors, JSONArray json_colorpattern, JSONArray json_blades, JSONArray json_hooks, JSONArray json_sounds, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// The five lookup tables used by the lure name getters are rebuilt from id and name pairs.
		replaceTableFromJson(json_colors,   TB_LureColors,
				new String[]{LureColor_id_KEY, LureColor_name_KEY});
		replaceTableFromJson(json_colorpattern,   TB_LureColorPattern,
				new String[]{LureColorPattern_id_KEY, LureColorPattern_name_KEY});
		replaceTableFromJson(json_blades,   TB_LureBladeType,
				new String[]{LureBlade_id_KEY, LureBlade_name_KEY});
		replaceTableFromJson(json_hooks,   TB_LureHookType,
				new String[]{LureHook_id_KEY, LureHook_name_KEY});
		replaceTableFromJson(json_sounds,   TB_LureSound,
				new String[]{LureSound_id_KEY, LureSound_name_KEY});

		updateTables.publishProgressWrap(progressValue);
		return progressValue;
	}

	private int updateRiggingStandards(JSONObject json_riggingstandard, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Only id and name are written, so standard-rig favorites take their defaults until
		// applyFavoriteRiggings sets them.
		replaceTableFromJson(json_riggingstandard.getJSONArray(TB_RiggingStandard),   TB_RiggingStandard,
				new String[]{RiggingStandard_id_KEY, RiggingStandard_name_Key});

		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateRiggingMasters(JSONArray json_weighttypes, JSONArray json_rigfloats, JSONArray json_rigcolors, JSONArray json_linetypes, JSONArray json_conttypes, AbstractUpdateTables updateTables, int progressValue) throws JSONException {
		// Rebuilds the five rigging lookup tables. Their ids are what replaceCustomRiggings stores
		// in colon-separated lists.
		replaceTableFromJson(json_weighttypes,   TB_RigMastWeight,
				new String[]{RigMastWeight_id_KEY, RigMastWeight_name_KEY});
		replaceTableFromJson(json_rigfloats,   TB_RigMastFloat,
				new String[]{RigMastFloat_id_KEY, RigMastFloat_name_KEY});
		replaceTableFromJson(json_rigcolors,   TB_RigMastColor,
				new String[]{RigMastLineColor_id_KEY, RigMastLineColor_name_KEY});
		replaceTableFromJson(json_linetypes,   TB_RigMastLineType,
				new String[]{RigMastLineType_id_KEY, RigMastLineType_name_KEY});
		replaceTableFromJson(json_conttypes,   TB_RigMastConnector,
				new String[]{RigMastConnector_id_KEY, RigMastConnector_name_KEY});

		updateTables.publishProgressWrap(progressValue);

		return progressValue;
	}

	private int updateCustomTables(JSONArray json_LureCustom, JSONArray json_RigCustom, AbstractUpdateTables updateTables, int progressValue) {
		// Lures and rigs are handled independently. A JSONException in one is swallowed and its
		// progress step skipped, while the other still runs.
		try {
			replaceCustomLures(json_LureCustom,     TB_CustomLure);
			updateTables.publishProgressWrap(progressValue);
		} catch (JSONException e) {}

		try {
			replaceCustomRiggings(json_RigCustom,   TB_RigMastCustom);
			updateTables.publishProgressWrap(progressValue);
		} catch (JSONException e) {}

		return progressValue;
	}

	private int updateFavorites(JSONArray json_favSpecies, JSONArray json_favStructs, JSONArray json_favMethods, JSONArray json_favLures, JSONArray json_favRigs, AbstractUpdateTables updateTables, int progressValue) {
		// Each list that is present is applied in its own try block. A malformed entry stops only
		// that list, and progress is published once per list that succeeds.
		if(json_favSpecies!=null) {
			try {
				applyFavoriteSpecies(json_favSpecies);
				updateTables.publishProgressWrap(progressValue);
			} catch (JSONException e) {}
		}

		if(json_favStructs!=null) {
			try {
				applyFavoriteStructures(json_favStructs);
				updateTables.publishProgressWrap(progressValue);
			} catch (JSONException e) {}
		}

		if(json_favMethods!=null) {
			try {
				applyFavoriteMethods(json_favMethods);
				updateTables.publishProgressWrap(progressValue);
			} catch (JSONException e) {}
		}

		if(json_favLures!=null) {
			try {
				applyFavoriteLures(json_favLures);
				updateTables.publishProgressWrap(progressValue);
			} catch (JSONException e) {}
		}

		if(json_favRigs!=null) {
			try {
				applyFavoriteRiggings(json_favRigs);
				updateTables.publishProgressWrap(progressValue);
			} catch (JSONException e) {}
		}

		return progressValue;
	}

	private void setFavoriteFlag(String table, String flagColumn, String idColumn, List<String> ids) {
		// Sets flagColumn to 1 for the given ids with bound parameters, 500 per statement, keeping
		// the count of host parameters well under SQLite's limit. For 1200 ids it runs three
		// UPDATEs, covering indexes 0 to 499, 500 to 999 and 1000 to 1199. An empty list runs
		// nothing, and flags are never cleared here.
		for (int start = 0; start < ids.size(); start += 500) {
			List<String> chunk = ids.subList(start, Math.min(start + 500, ids.size()));
			// One ? per id in the chunk; a chunk of 3 gives ?,?,?.
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < chunk.size(); i++) {
				if (i > 0) marks.append(",");
				marks.append("?");
			}
			// chunk.toArray supplies the bound values in the same order as the marks.
			database.execSQL("UPDATE " + table + " SET " + flagColumn + "=1 WHERE " + idColumn + " IN (" + marks + ");", chunk.toArray());
		}
	}

	private void applyFavoriteSpecies(JSONArray favorites) throws JSONException {
		// Collects each object's IDSpecies and sets the species flags through setFavoriteFlag.
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < favorites.length(); i++) {
			ids.add(favorites.getJSONObject(i).getString("IDSpecies"));
		}
		setFavoriteFlag(TB_Species, Is_favorite_KEY, FishSpecies_ID_KEY, ids);
	}

	private void applyFavoriteStructures(JSONArray favorites) throws JSONException {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < favorites.length(); i++) {
			ids.add(favorites.getJSONObject(i).getString("IDStructure"));
		}
		// Clears every structure's flag first, so the server's list replaces the favorites rather
		// than adding to them.
		database.execSQL("UPDATE " + TB_Structures + " SET " + Is_favorite_KEY + "=0;");
		setFavoriteFlag(TB_Structures, Is_favorite_KEY, Struc_id_KEY, ids);
	}

	private void applyFavoriteMethods(JSONArray favorites) throws JSONException {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < favorites.length(); i++) {
			ids.add(favorites.getJSONObject(i).getString("IDMethod"));
		}
		// Same clear-then-set approach for methods.
		database.execSQL("UPDATE " + TB_Methods + " SET " + Is_favorite_KEY + "=0;");
		setFavoriteFlag(TB_Methods, Is_favorite_KEY, Meth_id_KEY, ids);
	}

	private void applyFavoriteLures(JSONArray favorites) throws JSONException {
		// Clears flags on both lure tables before the transaction below starts, then sorts ids by
		// type. system and standard go to the standard lures table, custom goes to tbllurecustom,
		// and any other type is ignored. Only SQLiteException is caught; a JSONException ends the
		// transaction without success, rolling back the new flags while the clearing stays.
		database.execSQL("UPDATE " + TB_CustomLure + " SET " + Is_favorite_KEY + "=0;");
		database.execSQL("UPDATE lures SET " + Is_favorite_KEY + "=0;");
		try {
			database.beginTransaction();
			List<String> customIds = new ArrayList<>();
			List<String> standardIds = new ArrayList<>();
			for (int i = 0; i < favorites.length(); i++) {
				JSONObject favorite = favorites.getJSONObject(i);
				String id = favorite.getString("IDLure");
				String type = favorite.getString("type");
				if (type.equals("system") || type.equals("standard")) {
					standardIds.add(id);
				} else if (type.equals("custom")) {
					customIds.add(id);
				}
			}
			setFavoriteFlag(TB_CustomLure, Is_favorite_KEY, CustomLure_RowId_KEY, customIds);
			setFavoriteFlag("lures", Is_favorite_KEY, Lures_id_KEY, standardIds);
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached. Otherwise every
			// flag set in this transaction is rolled back.
			database.endTransaction();
		}
	}

	private void applyFavoriteRiggings(JSONArray favorites) throws JSONException {
		// Same split by type as for lures but without a transaction. The rig tables use their own
		// favorite column names.
		database.execSQL("UPDATE " + TB_RigMastCustom + " SET " + RigMastCustomRig_isfavourite_KEY + "=0;");
		database.execSQL("UPDATE " + TB_RiggingStandard + " SET " + RiggingStandard_isFavourite_Key + "=0;");
		List<String> customIds = new ArrayList<>();
		List<String> standardIds = new ArrayList<>();
		for (int i = 0; i < favorites.length(); i++) {
			JSONObject favorite = favorites.getJSONObject(i);
			String id = favorite.getString("IDRigging");
			String type = favorite.getString("type");
			if (type.equals("system") || type.equals("standard")) {
				standardIds.add(id);
			} else if (type.equals("custom")) {
				customIds.add(id);
			}
		}
		setFavoriteFlag(TB_RigMastCustom, RigMastCustomRig_isfavourite_KEY, RigMastCustomRig_id_KEY, customIds);
		setFavoriteFlag(TB_RiggingStandard, RiggingStandard_isFavourite_Key, RiggingStandard_id_KEY, standardIds);
	}

	private void replaceCustomLures(JSONArray customLures, String tableName) throws JSONException {
		// Deletes all rows first, then inserts one row per JSON object inside a transaction.
		database.delete(tableName, null, null);
		// Every row is stored under the current user's id from preferences, not an owner id from
		// the JSON.
		String userId = preferences.getString("userId_key", "");
		try {
			database.beginTransaction();
			for (int i = 0; i < customLures.length(); i++) {
				JSONObject row = customLures.getJSONObject(i);
				ContentValues lureValues = new ContentValues();
				lureValues.put(CustomLure_RowId_KEY, row.getString("CusLureId"));
				lureValues.put(CustomLure_UserId_KEY, userId);
				lureValues.put(CustomLure_Name_KEY, row.getString("CLurename"));
				lureValues.put(CustomLure_TypeId_KEY, row.getString("CLuretype"));
				lureValues.put(CustomLure_Weight_O_KEY, row.getString("CLureweight_O"));
				lureValues.put(CustomLure_Weight_G_KEY, row.getString("CLureweight_G"));
				lureValues.put(CustomLure_Length__In_KEY, row.getString("CLurelength_In"));
				lureValues.put(CustomLure_Length__Cm_KEY, row.getString("CLurelength_Cm"));
				lureValues.put(CustomLure_depth_Ft__KEY, row.getString("CLurerunningdepth_Ft"));
				lureValues.put(CustomLure_depth_Mt__KEY, row.getString("CLurerunningdepth_Mt"));
				lureValues.put(CustomLure_SoundID_KEY, row.getString("CLuresound"));
				lureValues.put(CustomLure_Note_KEY, row.getString("CLurenote"));
				lureValues.put(CustomLure_CustomColor_KEY, row.getString("LineColorCustom"));
				lureValues.put(Is_favorite_KEY, row.getString("CLureisfavourite"));
				lureValues.put(CustomLure_CreatedDate_KEY, row.getString("CLureCreatedate"));
				lureValues.put(CustomLure_ModDate_KEY, row.getString("CLureModdate"));

				// Id lists are stored comma separated
				JSONArray colors = row.getJSONArray("colors");
				// Builds the ids with a trailing comma and then trims it: colors 3 and 7 yield
				// 3,7. An empty array yields an empty string, because the trim only runs when the
				// text is longer than one character.
				StringBuilder colorIds = new StringBuilder();
				for (int j = 0; j < colors.length(); j++) {
					colorIds.append(colors.getJSONObject(j).getString("LureColorid"));
					colorIds.append(",");
				}
				if (colorIds.length() > 1)
					colorIds.deleteCharAt(colorIds.length() - 1);
				lureValues.put(CustomLure_ColorIDs_KEY, colorIds.toString());

				JSONArray hooks = row.getJSONArray("hooks");
				StringBuilder hookIds = new StringBuilder();
				for (int j = 0; j < hooks.length(); j++) {
					hookIds.append(hooks.getJSONObject(j).getString("Lurehookid"));
					hookIds.append(",");
				}
				if (hookIds.length() > 1)
					hookIds.deleteCharAt(hookIds.length() - 1);
				lureValues.put(CustomLure_HookIDs_KEY, hookIds.toString());

				JSONArray colorPatterns = row.getJSONArray("colorpat");
				StringBuilder colorPatternIds = new StringBuilder();
				for (int j = 0; j < colorPatterns.length(); j++) {
					colorPatternIds.append(colorPatterns.getJSONObject(j).getString("LureColorpatid"));
					colorPatternIds.append(",");
				}
				if (colorPatternIds.length() > 1)
					colorPatternIds.deleteCharAt(colorPatternIds.length() - 1);
				lureValues.put(CustomLure_ColorPatternIDs_KEY, colorPatternIds.toString());

				JSONArray blades = row.getJSONArray("blades");
				StringBuilder bladeIds = new StringBuilder();
				for (int j = 0; j < blades.length(); j++) {
					bladeIds.append(blades.getJSONObject(j).getString("Lurebladeid"));
					bladeIds.append(",");
				}
				if (bladeIds.length() > 1)
					bladeIds.deleteCharAt(bladeIds.length() - 1);
				lureValues.put(CustomLure_BladeIDs_KEY, bladeIds.toString());

				lureValues.put(CustomLure_CustomLureType_KEY, "");
				lureValues.put(CustomLure_CustomColorPattern_KEY, row.getString("CusColorPattern"));
				lureValues.put(CustomLure_CustomSound_KEY, row.getString("CusLuresound"));
				lureValues.put(CustomLure_CustomBladeType_KEY, row.getString("CusBladeType"));
				lureValues.put(CustomLure_CustomHook_KEY, row.getString("CusHookType"));
				// insert returns -1 instead of throwing on a constraint error, so a rejected row
				// is skipped and the rest still go in.
				database.insert(tableName, null, lureValues);
			}
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			// A JSONException is not caught here. endTransaction in the finally block then rolls
			// back every insert, and the exception reaches updateCustomTables.
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	private void replaceCustomRiggings(JSONArray customRiggings, String tableName) throws JSONException {
		// Same delete-and-reload as for custom lures, but the owner id comes from each row's
		// CusRigUserid and the id lists are joined with colons.
		database.delete(tableName, null, null);
		try {
			database.beginTransaction();
			for (int i = 0; i < customRiggings.length(); i++) {
				JSONObject row = customRiggings.getJSONObject(i);
				ContentValues rigValues = new ContentValues();
				rigValues.put(RigMastCustomRig_id_KEY, row.getString("CusRigId"));
				rigValues.put(RigMastCustomRig_name_KEY, row.getString("CusRigname"));
				rigValues.put(RigMastCustomRig_userid_KEY, row.getString("CusRigUserid"));
				rigValues.put(RigMastCustomRig_img_KEY, row.getString("CusRigImg"));
				rigValues.put(RigMastCustomRig_typeid_KEY, row.getString("CusRigTypeId"));
				rigValues.put(RigMastCustomRig_linetypeid_KEY, row.getString("CusLineTypeId"));
				rigValues.put(RigMastCustomRig_lineRating_Lbs_KEY, row.getString("CusLineRating_Lbs"));
				rigValues.put(RigMastCustomRig_lineRating_Kg_KEY, row.getString("CusLineRating_Kg"));
				rigValues.put(RigMastCustomRig_lineColorId_KEY, row.getString("LineColorId"));
				rigValues.put(RigMastCustomRig_lineColorCustom_KEY, row.getString("LineColorCustom"));
				rigValues.put(RigMastCustomRig_lineNote_KEY, row.getString("LineNote"));
				rigValues.put(RigMastCustomRig_connRating_Lbs_KEY, row.getString("ConnRating_Lbs"));
				rigValues.put(RigMastCustomRig_connRating_Kg_KEY, row.getString("ConnRating_Kg"));
				rigValues.put(RigMastCustomRig_connRatingNote_KEY, row.getString("ConnRatingNote"));

				// Id lists are stored colon separated
				JSONArray connectorTypes = row.getJSONArray("CusConnTypeId");
				// Connector types 2 and 5 give 2:5, and an empty array gives an empty string.
				StringBuilder connectorTypeIds = new StringBuilder();
				for (int j = 0; j < connectorTypes.length(); j++) {
					connectorTypeIds.append(connectorTypes.getJSONObject(j).getString("MastRigConnTypeid"));
					connectorTypeIds.append(":");
				}
				if (connectorTypeIds.length() > 1)
					connectorTypeIds.deleteCharAt(connectorTypeIds.length() - 1);
				rigValues.put(RigMastCustomRig_conntypeId_KEY, connectorTypeIds.toString());

				rigValues.put(RigMastCustomRig_weightSys_Lbs_KEY, row.getString("WeightSys_Lbs"));
				rigValues.put(RigMastCustomRig_weightSys_Kg_KEY, row.getString("WeightSys_Kg"));
				rigValues.put(RigMastCustomRig_weightSys_Gm_KEY, row.getString("WeightSys_Gm"));
				rigValues.put(RigMastCustomRig_WeightSys_O_KEY, row.getString("WeightSys_O"));
				rigValues.put(RigMastCustomRig_weightSysNote_KEY, row.getString("WeightSysNote"));

				JSONArray weightTypes = row.getJSONArray("CusWeightTypeId");
				StringBuilder weightTypeIds = new StringBuilder();
				for (int j = 0; j < weightTypes.length(); j++) {
					weightTypeIds.append(weightTypes.getJSONObject(j).getString("MastRigWeightTypeid"));
					weightTypeIds.append(":");
				}
				if (weightTypeIds.length() > 1)
					weightTypeIds.deleteCharAt(weightTypeIds.length() - 1);
				rigValues.put(RigMastCustomRig_weightsystypeId_KEY, weightTypeIds.toString());

				JSONArray floats = row.getJSONArray("FloatCustom");
				StringBuilder floatIds = new StringBuilder();
				for (int j = 0; j < floats.length(); j++) {
					floatIds.append(floats.getJSONObject(j).getString("MastRigFloatid"));
					floatIds.append(":");
				}
				if (floatIds.length() > 1)
					floatIds.deleteCharAt(floatIds.length() - 1);
				rigValues.put(RigMastCustomRig_floatCustom_KEY, floatIds.toString());

				rigValues.put(RigMastCustomRig_miscCustom_KEY, row.getString("MiscCustom"));
				rigValues.put(RigMastCustomRig_cusRigNote_KEY, row.getString("CusRigNote"));
				rigValues.put(RigMastCustomRig_cusRigCreateDate_KEY, row.getString("CusRigCreateDate"));
				rigValues.put(RigMastCustomRig_CusRigModdate_KEY, row.getString("CusRigModdate"));
				rigValues.put(RigMastCustomRig_cRigIDFish_KEY, row.getString("CRigIDFish"));
				rigValues.put(RigMastCustomRig_isStandardRig_KEY, row.getString("isStandardRig"));
				rigValues.put(RigMastCustomRig_isfavourite_KEY, row.getString("isfavourite"));
				rigValues.put(RigMastCustomRig_floatCustomName_KEY, row.getString("CustomFloatStr"));
				rigValues.put(RigMastCustomRig_rigTypeCustomName_KEY, row.getString("CustomRigType"));
				rigValues.put(RigMastCustomRig_customWeightType_KEY, row.getString("CusWeightTypeCustom"));
				rigValues.put(RigMastCustomRig_customConnectorType_KEY, row.getString("CusConnTypeCustom"));
				rigValues.put(RigMastCustomRig_customLineType_KEY, row.getString("CusLineTypeCustom"));
				database.insert(tableName, null, rigValues);
			}
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	private void insertArticleList(SharedPreferences.Editor syncPrefEditor, JSONObject json_data) throws JSONException {
		// Stores the checksum if present. Without a categories array the catalogue stays as it is.
		// With one, the catalogue is deleted and one row per entry is inserted in a single
		// transaction, tagged with its category name.
		try{syncPrefEditor.putString("last_checksum_articles", json_data.getString("checksum_articles"));}catch (JSONException e){}
		JSONArray categories = null;
		try{categories = json_data.getJSONArray("categories");}catch (JSONException e){}
		if(categories != null){
			database.delete(TB_Articles_List, null, null);
			try{
				database.beginTransaction();
				for (int i=0; i < categories.length(); i++){
					JSONObject jsonCategory = categories.getJSONObject(i);
					JSONArray jsonArrayEntries = jsonCategory.getJSONArray("entries");
					for (int j=0; j < jsonArrayEntries.length(); j++){
						ContentValues lureValues = new ContentValues();

						lureValues.put(Articles_Category_Name_KEY,jsonCategory.getString("name"));

						JSONObject json_entries = jsonArrayEntries.getJSONObject(j);

						// id is the primary key, so an article listed under two categories is
						// inserted only the first time; insert signals the conflict by returning
						// -1 instead of throwing.
						lureValues.put(Articles_ID_KEY,json_entries.getString("id"));
						lureValues.put(Articles_Timestamp_KEY,json_entries.getString("timestamp"));
						lureValues.put(Articles_Edit_Timestamp_KEY,json_entries.getString("edit_timestamp"));
						lureValues.put(Articles_Pinned_KEY,json_entries.getString("pinned"));
						lureValues.put(Articles_Title_KEY,json_entries.getString("title"));
						lureValues.put(Articles_Author_KEY,json_entries.getString("author"));

						JSONArray images = json_entries.getJSONArray("images");
						String all_images = joinJsonStrings(images);
						lureValues.put(Articles_Images_KEY,all_images);

						database.insert(TB_Articles_List, null, lureValues);
					}
				}
				database.setTransactionSuccessful();
			}catch (SQLiteException e){
				e.printStackTrace();
			}
			finally{
				database.endTransaction();
			}
		}
	}

	private void insertVideoList(SharedPreferences.Editor syncPrefEditor, JSONObject json_data) throws JSONException {
		// Same as insertArticleList for videos. Galleries become categories through their
		// fullname, and each entry's username is stored as the author.
		try{syncPrefEditor.putString("last_checksum_videos", json_data.getString("checksum_videos"));}catch (JSONException e){}
		JSONArray galleries = null;
		try{galleries = json_data.getJSONArray("galleries");}catch (JSONException e){}
		if(galleries != null){
			database.delete(TB_Video_List, null, null);
			try{
				database.beginTransaction();
				for (int i=0; i < galleries.length(); i++){
					JSONObject jsonGallery = galleries.getJSONObject(i);
					JSONArray jsonArrayEntries = jsonGallery.getJSONArray("entries");
					for (int j=0; j < jsonArrayEntries.length(); j++){
						ContentValues lureValues = new ContentValues();

						lureValues.put(Video_Category_Name_KEY,jsonGallery.getString("fullname"));

						JSONObject json_entries = jsonArrayEntries.getJSONObject(j);

						lureValues.put(Video_ID_KEY,json_entries.getString("id"));
						lureValues.put(Video_Timestamp_KEY,json_entries.getString("timestamp"));
						lureValues.put(Video_Edit_Timestamp_KEY,json_entries.getString("edit_timestamp"));
						lureValues.put(Video_Title_KEY,json_entries.getString("title"));
						lureValues.put(Video_Author_KEY,json_entries.getString("username"));
						lureValues.put(Video_Keywords_KEY,json_entries.getString("keywords"));
						lureValues.put(Video_Comments_KEY,json_entries.getString("comments"));
						lureValues.put(Video_URL_KEY,json_entries.getString("url"));
						lureValues.put(Video_Thumb_URL_KEY,json_entries.getString("thumb_url"));
						lureValues.put(Video_Validated_KEY,json_entries.getString("validated"));
						lureValues.put(Video_Views_KEY,json_entries.getString("views"));
						lureValues.put(Video_Width_KEY,json_entries.getString("width"));
						lureValues.put(Video_Height_KEY,json_entries.getString("height"));
						lureValues.put(Video_Duration_KEY,json_entries.getString("duration"));

						database.insert(TB_Video_List, null, lureValues);
					}
				}
				database.setTransactionSuccessful();
			}catch (SQLiteException e){
				e.printStackTrace();
			}
			finally{
				database.endTransaction();
			}
		}
	}

	private String joinJsonStrings(JSONArray jsonData){
		// Joins the array elements as strings separated by commas: [a.jpg, b.jpg] gives
		// a.jpg,b.jpg, and an empty array gives an empty string.
		String stringArray = "";
		for(int i = 0; i < jsonData.length(); i++){
			if(! stringArray.equals(""))       {stringArray += ",";   }
			try {stringArray += jsonData.getString(i); } catch (JSONException e) {e.printStackTrace();}
		}
		return stringArray;
	}

	/**<B>Description :</B><br>
	 * Clears the table and inserts the rows of the JSON array
	 * @param TABLE_NAME
	 * @param COLUMNS
	 */
	private void replaceTableFromJson(JSONArray jsonTable, String TABLE_NAME, String[] COLUMNS) throws JSONException {
		// A full replace, not a merge: rows absent from jsonTable are gone afterwards, and an
		// empty array leaves the table empty.
		database.delete(TABLE_NAME, null, null);
		bulkInsertRows(jsonTable, TABLE_NAME, COLUMNS);
	}

	private void bulkInsertRows(JSONArray jsonTable, String TABLE_NAME, String[] COLUMNS) throws JSONException {
		// Inserts rows in batches. Each batch is one INSERT INTO ... SELECT ... UNION ALL SELECT
		// ... statement built as text, and all batches run in one transaction. Every value is sent
		// as a quoted string literal with single quotes doubled, and the table's column types
		// convert numbers. A row missing any listed key throws JSONException, which ends the
		// transaction without success, so the batches inserted so far are rolled back.
		int COLUMN_NUM = COLUMNS.length;
		// 499 rows keeps each compound SELECT within SQLite's default maximum of 500 terms.
		int NUM_TO_INSERT = 499;	// rows per compound INSERT statement
		
		int jsonArrayLength = jsonTable.length();
		JSONObject jsonRow;
		int offset;
		int max;
		boolean insert;
		String prefix;
			
		// 1000 rows give ceil(1000 / 499) = 3 statements, covering rows 0 to 498, 499 to 997 and
		// 998 to 999.
		int numIterations = (int) Math.ceil(((double)jsonArrayLength)/NUM_TO_INSERT);

		StringBuilder sqlInsertStatement;

		try {	
			database.beginTransaction();

			for(int i = 0; i<numIterations; i++) 
			{
				//inserts collection of rows into databases
				sqlInsertStatement = new StringBuilder();
				insert = false;
						
				//this is the beginning part of the sql insert statement
				sqlInsertStatement.append("INSERT INTO "+TABLE_NAME+" (");
				for(int j = 0; j<COLUMN_NUM; j++) 
				{
					if(j!=0) sqlInsertStatement.append(",");
					sqlInsertStatement.append(COLUMNS[j]);
				}
				sqlInsertStatement.append(")");
						
				offset = NUM_TO_INSERT*i;
				// max caps the last batch at the array length.
				max = (offset+NUM_TO_INSERT)<jsonArrayLength ? (offset+NUM_TO_INSERT) : jsonArrayLength;
					
				for(int n = offset; n<max; n++) {
					insert = true;

					jsonRow = jsonTable.getJSONObject(n);
					// The first row of a batch starts with SELECT and the others with UNION ALL
					// SELECT. The AS aliases name the columns, but INSERT matches values to
					// columns by position.
					prefix = n==offset ? " SELECT " : " UNION ALL SELECT ";
					sqlInsertStatement.append(prefix);

					for(int j = 0; j<COLUMN_NUM; j++)
					{
						if(j!=0) sqlInsertStatement.append(",");
						// getString turns numbers and booleans into text, and the text is quoted.
						// The column list here also sets the order of the values.
						sqlInsertStatement.append("'"+jsonRow.getString(COLUMNS[j]).replace("'", "''")+"' AS "+COLUMNS[j]);
					}
				}
				//This section is used to insert  the numbers of rows less than NUM_TO_INSERT
				if(insert) 
					database.execSQL(sqlInsertStatement.toString());
			}

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			// An SQLException from a statement is printed and swallowed. The finally block still
			// ends the transaction, which rolls back because setTransactionSuccessful was not
			// reached.
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Rebuilds tblfishspeciesbystate from rows of {IDState, StatesSpecies}, where StatesSpecies is
	 * a JSON string holding an IDFishSpecies array. One compiled INSERT is reused with new
	 * bindings for each species and state pair.
	 */
	public void addStateSpeciesInDBTran(JSONArray ar) throws JSONException {
		//remove all current data in table
		database.delete("tblfishspeciesbystate", null, null);	
		
		final String sql = "INSERT INTO tblfishspeciesbystate"+"(IDFishSpecies, IDState) VALUES (?,?)";
		SQLiteStatement statement = database.compileStatement(sql);
		try {
			for(int i = 0, length = ar.length(); i<length; i++)
			{				
				// commit every 5000 states
				if(i%5000==0) {
					// i counts states, so each transaction holds 5000 states rather than 5000
					// inserted pairs. At state 5000 the transaction holding states 0 to 4999 is
					// committed and the next one opened.
					if(i>0) {
						database.setTransactionSuccessful();
						database.endTransaction();
					}
					database.beginTransaction();
				}

				JSONObject row = ar.getJSONObject(i);
				final String id = row.getString("IDState");
				// StatesSpecies is itself a JSON string, so it is parsed again. Its IDFishSpecies
				// array is turned back into text and then reparsed into jarr.
				String idFishSpecies = new JSONObject(row.getString("StatesSpecies")).getJSONArray("IDFishSpecies").toString();
				JSONArray jarr = new JSONArray(idFishSpecies);

				for(int j = 0; j<jarr.length(); j++) {
					// Bindings are cleared before each insert. The species id is bound as a number
					// and the state id as text.
					statement.clearBindings();
					int arg = jarr.getInt(j);
					statement.bindLong(1, arg);
					statement.bindString(2, id+"");
					statement.executeInsert();		
				}
			}
			// Commits the last batch. Earlier batches are already committed, so an exception
			// midway keeps them and rolls back only the current batch.
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			statement.close();
		}
	}

	/**
	 * Self-reposting Runnable. Each run publishes the next ticker value (0, 1, 2, ...) and posts
	 * itself again 100 ms later on a Handler bound to the current thread's looper, which is the UI
	 * thread when it is started through runOnUiThread. After stop, the next run publishes nothing
	 * and does not repost, which ends the chain.
	 */
	public class ProgressScheduler implements Runnable {
		private AbstractUpdateTables updateTables;
		/**
		 * Increases by one per run and is never reset, so a scheduler is meant for a single sync.
		 */
		private int progressTicker = 0;
		/**
		 * Once stop sets it, it stays true. A stopped scheduler cannot be restarted, and a new one
		 * is created for each sync.
		 */
		private boolean done = false;

		public ProgressScheduler(AbstractUpdateTables updateTables) {
			this.updateTables = updateTables;
		}

		public void run() {
			if (!done) {
				updateTables.publishProgressWrap(progressTicker++);
				// A new Handler is created on each run. It attaches to the running thread's
				// Looper, so run must execute on a thread that has one.
				Handler handler = new Handler();
				handler.postDelayed(this, 100);
			}
		}

		public void stop() {
			done = true;
		}
	}

	private void insertWayPoints(ArrayList<HashMap<String, String>> list){
		// Replaces all rows of WayPointtbl with the given name and points pairs in one
		// transaction. A null or empty list leaves the table as it is. Values are quoted with
		// single quotes doubled.
		if(list!=null && list.size()!=0) {
			database.beginTransaction();
			// A where clause of 1=1 deletes every row. Because the delete runs inside the
			// transaction, the old rows and the new ones change in one commit.
			database.delete("WayPointtbl", "1=1", null);
			for(HashMap<String,String> lureValues : list) {
				String tm = "INSERT INTO WayPointtbl ( PointName,PointsValue ) VALUES ( '"
						+lureValues.get("PointName").replace("'", "''") + "','"
						+lureValues.get("PointsValue").replace("'", "''") +
						"' );";
				database.execSQL(tm);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	private void insertSingleWayPoints(ArrayList<WayPointsData> list){
		// Same replace for SingleWayPointtbl. Only the point name has its quotes doubled;
		// latitude, longitude and the directions are written as their string forms inside quotes.
		if(list!=null && list.size()!=0) {
			database.beginTransaction();
			database.delete("SingleWayPointtbl", "1=1", null);
			for(WayPointsData data : list) {
				String tm = "INSERT INTO SingleWayPointtbl ( pointName,latitude,longitude,latitudeDirection,longitudeDirection ) VALUES ('"
						+data.getPointName().replace("'", "''") + "','"
						+data.getLatitude() + "','"
						+data.getLongitude() + "','"
						+data.getLatDir() + "','"
						+data.getLonDir()+
						"');";
				database.execSQL(tm);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}


	// Get all routes
	public Cursor getAllRoutes(){
		// All route rows in no set order. The full sync checks the count of this cursor to decide
		// whether anything needs uploading.
		Cursor cursor = database.query("WayPointtbl", null, null, null, null, null, null);
		return cursor;
	}

	public Cursor getAllWaypoints() {
		// All single waypoints in no set order, used by the sync in the same way as getAllRoutes.
		Cursor cursor  = database.query("SingleWayPointtbl", null, null, null, null, null, null);

		return cursor;
	}

	public Ad getSingleAdWithType(String type) {
		// Creates the banners table if it is missing, then picks one row of the type at random
		// with ORDER BY RANDOM() LIMIT 1. Returns null when no row matches.
		if(!isTableExists(TB_Ads, false)) {
			openDatabaseInWritableMode();
			createAdsTable();
		}

		String path = "SELECT " + Ads_Name_KEY + ", " + Ads_ImgUrl_KEY + ", " + Ads_SiteUrl_KEY + ", " + Ads_BType_KEY +
				" FROM " + TB_Ads + " WHERE " + Ads_BType_KEY+ "='"+ type.replaceAll("'", "''") +"' ORDER BY " +
				"RANDOM() LIMIT 1;";
		Cursor cur = database.rawQuery(path, null);

		Ad toReturn = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				toReturn = new Ad();
				toReturn.name = cur.getString(cur.getColumnIndex(Ads_Name_KEY));
				toReturn.img_url = cur.getString(cur.getColumnIndex(Ads_ImgUrl_KEY));
				toReturn.site_url = cur.getString(cur.getColumnIndex(Ads_SiteUrl_KEY));
				toReturn.b_type = cur.getString(cur.getColumnIndex(Ads_BType_KEY));
			}
			cur.close();
		}
		return toReturn;
	}

	public Ad getAdWithName(String name) {
		// First row with exactly this name, or null when there is none.
		String path = "SELECT " + Ads_Name_KEY + ", " + Ads_ImgUrl_KEY + ", " + Ads_SiteUrl_KEY + ", " + Ads_BType_KEY +
				" FROM " + TB_Ads + " WHERE " + Ads_Name_KEY+ "='"+ name.replaceAll("'", "''") +"'";

		Cursor cur = database.rawQuery(path, null);

		Ad toReturn = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				toReturn = new Ad();
				toReturn.name = cur.getString(cur.getColumnIndex(Ads_Name_KEY));
				toReturn.img_url = cur.getString(cur.getColumnIndex(Ads_ImgUrl_KEY));
				toReturn.site_url = cur.getString(cur.getColumnIndex(Ads_SiteUrl_KEY));
				toReturn.b_type = cur.getString(cur.getColumnIndex(Ads_BType_KEY));
			}
			cur.close();
		}
		return toReturn;
	}

	public ArrayList<Ad> getAdsWithType(String type) {
		// All rows of the type. The list is empty, never null, when none match.
		ArrayList<Ad> toReturn = new ArrayList<>();
		String path = "SELECT " + Ads_Name_KEY + ", " + Ads_ImgUrl_KEY + ", " + Ads_SiteUrl_KEY + ", " + Ads_BType_KEY +
				" FROM " + TB_Ads + " WHERE " + Ads_BType_KEY+ "='"+ type.replaceAll("'", "''") +"'";

		Cursor cur = database.rawQuery(path, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Ad temp = new Ad();
					temp.name = cur.getString(cur.getColumnIndex(Ads_Name_KEY));
					temp.img_url = cur.getString(cur.getColumnIndex(Ads_ImgUrl_KEY));
					temp.site_url = cur.getString(cur.getColumnIndex(Ads_SiteUrl_KEY));
					temp.b_type = cur.getString(cur.getColumnIndex(Ads_BType_KEY));
					toReturn.add(temp);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return toReturn;
	}

	public void createAltNamesTable() {
		// IF NOT EXISTS makes this a no-op when the table is present. IDFish is required for each
		// row, while the alternative name may be null.
		String path = "CREATE TABLE IF NOT EXISTS " + TB_AltNames +
				"(" + AltNames_IDFish_KEY + " INTEGER NOT NULL, "+
				AltNames_AlternativeName_KEY + " TEXT" +
				")";

		database.execSQL(path);
	}

	public void deleteAdWithName(String name) {
		// Deletes every banner with this exact name; quotes in the name are doubled.
		String path = "DELETE FROM " + TB_Ads + " WHERE " + Ads_Name_KEY+ "='"+ name.replaceAll("'", "''") +"'";

		database.execSQL(path);
	}

	public void deleteAdWithType(String type) {
		// Deletes every banner of this type.
		String path = "DELETE FROM " + TB_Ads + " WHERE " + Ads_BType_KEY + "='"+ type.replaceAll("'", "''") +"'";

		database.execSQL(path);
	}

	private void replaceAds(ArrayList<HashMap<String, String>> ada) {
		// A null or empty list leaves the existing banners in place. Otherwise the table is
		// created if needed, then the delete and the inserts run in one transaction and commit
		// together.
		if(ada!=null && ada.size()!=0) {
			if(!isTableExists(TB_Ads, false)) {
				openDatabaseInWritableMode();
				createAdsTable();
			}
			database.beginTransaction();
			database.delete(TB_Ads, "1=1", null);
			insertAds(ada);
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	public void insertAds(ArrayList<HashMap<String, String>> ada) {
		// Inserts one row per map without a transaction of its own. replaceAds wraps it in one.
		for(HashMap<String,String> lureValues : ada)
			insertAd(lureValues);
	}

	public void insertAd(HashMap<String, String> map) {
		// Each map must hold all four keys. A missing key gives null, and replaceAll then throws
		// NullPointerException before anything is written for that map.
		String s = "INSERT INTO " + TB_Ads + "(" + Ads_Name_KEY + ", " + Ads_ImgUrl_KEY + ", " + Ads_SiteUrl_KEY + ", " +
				Ads_BType_KEY + ") VALUES('"+ map.get(Ads_Name_KEY).replaceAll("'", "''") +"','"+
				map.get(Ads_ImgUrl_KEY).replaceAll("'", "''") +"','"+ map.get(Ads_SiteUrl_KEY).replaceAll("'", "''") + "','"+
				map.get(Ads_BType_KEY).replaceAll("'", "''") + "')";

		database.execSQL(s);
	}

	public void createAdsTable() {
		// Four text columns with no key, so the same name can be stored more than once.
		String path = "CREATE TABLE IF NOT EXISTS " + TB_Ads +
				"(" + Ads_Name_KEY + " TEXT, "+
				Ads_ImgUrl_KEY + " TEXT, " +
				Ads_SiteUrl_KEY + " TEXT, " +
				Ads_BType_KEY + " TEXT" +
				")";

		database.execSQL(path);
	}

	public void createArticlesTable() {
		// Two tables share the article columns. tblArticles also has the downloaded flag, while
		// tblArticleList does not. IF NOT EXISTS leaves existing tables and their rows untouched,
		// so column changes made here do not reach installs that already have the tables.
		String path = "CREATE TABLE IF NOT EXISTS " + TB_Articles +
				"(" + Articles_ID_KEY + " INTEGER PRIMARY KEY NOT NULL, "+
				Articles_Category_Name_KEY + " TEXT, " +
				Articles_Is_Favorite_KEY + " INTEGER, " +
				Articles_Timestamp_KEY + " INTEGER, " +
				Articles_Edit_Timestamp_KEY + " INTEGER, " +
				Articles_Pinned_KEY + " INTEGER, " +
				Articles_Title_KEY + " TEXT, " +
				Articles_Author_KEY + " TEXT, " +
				Articles_Images_KEY + " TEXT, " +
				Articles_Body_Html_KEY + " TEXT, " +
				Articles_Body_Text_KEY + " TEXT, " +
				Articles_Suggested_Body_Type_KEY + " TEXT, "+
				Articles_Images_base64_KEY + " TEXT, "+
				Articles_Sequence_Number_KEY + " INTEGER, " +
				Articles_Is_Downloaded_Key + " INTEGER" +
				")";

		database.execSQL(path);

		String path2 = "CREATE TABLE IF NOT EXISTS " + TB_Articles_List +
				"(" + Articles_ID_KEY + " INTEGER PRIMARY KEY NOT NULL, "+
				Articles_Category_Name_KEY + " TEXT, " +
				Articles_Is_Favorite_KEY + " INTEGER, " +
				Articles_Timestamp_KEY + " INTEGER, " +
				Articles_Edit_Timestamp_KEY + " INTEGER, " +
				Articles_Pinned_KEY + " INTEGER, " +
				Articles_Title_KEY + " TEXT, " +
				Articles_Author_KEY + " TEXT, " +
				Articles_Images_KEY + " TEXT, " +
				Articles_Body_Html_KEY + " TEXT, " +
				Articles_Body_Text_KEY + " TEXT, " +
				Articles_Suggested_Body_Type_KEY + " TEXT, "+
				Articles_Images_base64_KEY + " TEXT, "+
				Articles_Sequence_Number_KEY + " INTEGER" +
				")";

		database.execSQL(path2);
	}

	public void createVideosTable() {
		// tblVideoSaved adds favorite, downloaded and path columns to the catalogue columns of
		// tblVideoList. IF NOT EXISTS keeps existing tables as they are.
		String path = "CREATE TABLE IF NOT EXISTS " + TB_Video_List +
				"(" + Video_ID_KEY + " INTEGER PRIMARY KEY NOT NULL, "+
				Video_Category_Name_KEY + " TEXT, " +
				Video_Timestamp_KEY + " INTEGER, " +
				Video_Edit_Timestamp_KEY + " INTEGER, " +
				Video_Title_KEY + " TEXT, " +
				Video_Author_KEY + " TEXT, " +
				Video_Keywords_KEY + " TEXT, " +
				Video_Comments_KEY + " TEXT, " +
				Video_URL_KEY + " TEXT, " +
				Video_Thumb_URL_KEY + " TEXT, " +
				Video_Validated_KEY + " INTEGER, " +
				Video_Views_KEY + " INTEGER, " +
				Video_Width_KEY + " INTEGER, " +
				Video_Height_KEY + " INTEGER, "+
				Video_Duration_KEY + " INTEGER" +
				")";

		database.execSQL(path);

		String path2 = "CREATE TABLE IF NOT EXISTS " + TB_Video_Saved +
				"(" + Video_ID_KEY + " INTEGER PRIMARY KEY NOT NULL, "+
				Video_Category_Name_KEY + " TEXT, " +
				Video_Timestamp_KEY + " INTEGER, " +
				Video_Edit_Timestamp_KEY + " INTEGER, " +
				Video_Title_KEY + " TEXT, " +
				Video_Author_KEY + " TEXT, " +
				Video_Keywords_KEY + " TEXT, " +
				Video_Comments_KEY + " TEXT, " +
				Video_URL_KEY + " TEXT, " +
				Video_Thumb_URL_KEY + " TEXT, " +
				Video_Validated_KEY + " INTEGER, " +
				Video_Views_KEY + " INTEGER, " +
				Video_Width_KEY + " INTEGER, " +
				Video_Height_KEY + " INTEGER, "+
				Video_Duration_KEY + " INTEGER, "+

				Video_Is_Favorite_KEY + " INTEGER, "+
				Video_Is_Downloaded_Key + " INTEGER, "+
				Video_Downloaded_Path_Key + " TEXT"+

				")";

		database.execSQL(path2);
	}

	public void copy(File sourceLocation , File targetLocation) throws IOException {
		// Copies a file through FileChannel.transferTo and overwrites any existing target. The
		// nested finally blocks close the output and then the input even when the transfer or the
		// first close throws.
		FileInputStream src = new FileInputStream(sourceLocation);
		try {
			FileOutputStream dst = new FileOutputStream(targetLocation);
			try {
				FileChannel src2 = src.getChannel();
				FileChannel dst2 = dst.getChannel();
				src2.transferTo(0, src2.size(), dst2);
			} finally {
				dst.close();
			}
		} finally {
			src.close();
		}
	}

	public void saveArticlesList(Context context, String articlesList) throws JSONException {
		// Rebuilds the article catalogue from a standalone articles response and commits its
		// checksum. Text that is not a JSON object throws before any table change.
		SharedPreferences userPrefs = context.getSharedPreferences("sync", Context.MODE_PRIVATE);
		SharedPreferences.Editor syncPrefEditor = userPrefs.edit();

		//-----For articles-----
		insertArticleList(syncPrefEditor, new JSONObject(articlesList));
		//----End on articles

		syncPrefEditor.commit();
	}
}
