/*
 * Drives the catch-logging form: a list of field rows, each opened into its own dialog, plus
 * photo, video, audio and note attachments, which together fill one FishLogData record. Every row
 * is described by the same index in a set of static parallel lists (titles, shown text, saved
 * values, rigging types, hints, icons) and in the per-activity mandatory-flag list. Rigging rows
 * are inserted and removed between the method row and the rigging add row, so the rows after them
 * are found by counting back from the end of the list. onCreate fills the lists from defaults,
 * from an existing log when editing, or from the last saved form; submitting checks the mandatory
 * rows, builds the rigging strings, converts units and saves through SaveLogTask, either to the
 * server or to the local database. After a new log is saved, the per-catch fields are reset and
 * the rest of the form is serialized, so the next log starts from it.
 */
package com.mivavio.fishinmobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.dialogs.AddCustomRiggingDialog;
import com.mivavio.fishinmobile.dialogs.CustomAlertDialog;
import com.mivavio.fishinmobile.dialogs.DateTimeDialog;
import com.mivavio.fishinmobile.dialogs.DepthDialog;
import com.mivavio.fishinmobile.dialogs.GirthDialog;
import com.mivavio.fishinmobile.dialogs.LOG_INPUT_TYPE;
import com.mivavio.fishinmobile.dialogs.LengthDialog;
import com.mivavio.fishinmobile.dialogs.LocationDialog;
import com.mivavio.fishinmobile.dialogs.LureBaitDialog;
import com.mivavio.fishinmobile.dialogs.MethodDialog;
import com.mivavio.fishinmobile.dialogs.NoteDialog;
import com.mivavio.fishinmobile.dialogs.RiggingDialog;
import com.mivavio.fishinmobile.dialogs.ScenarioDialog;
import com.mivavio.fishinmobile.dialogs.SpeciesDialog;
import com.mivavio.fishinmobile.dialogs.StructureDialog;
import com.mivavio.fishinmobile.dialogs.TemperatureDialog;
import com.mivavio.fishinmobile.dialogs.WeightDialog;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.Ad;
import com.mivavio.fishinmobile.utils.AdView;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.DownloadImageTask;
import com.mivavio.fishinmobile.utils.FishLogConstituentData;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.FishLogRetentiveData;
import com.mivavio.fishinmobile.utils.FishLogToServerDatabase;
import com.mivavio.fishinmobile.utils.FishLogUtils;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.LogFishRigging;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.Rounding;
import com.mivavio.fishinmobile.utils.SamplingImages;
import com.mivavio.fishinmobile.utils.WeatherParser;
import com.mivavio.fishinmobile.utils.WeatherResults;
import com.google.android.gms.ads.AdRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Row layout with N rows: 0 species, 1 weight, 2 length, 3 girth, 4 lure/bait, 5 method, then any
 * rigging rows, then the rigging add row at N-7, scenario N-6, structure N-5, water temperature
 * N-4, depth N-3, date/time N-2 and location N-1. With no riggings N is 13 and the add row sits at
 * 6.
 */
public class LogFishActivity extends BaseActivity {
	// Main Components
	private DatabaseHelper	dbHelper;
	/**
	 * Reassigned and closed inside saveLog and getLocalLogCount; no open handle is kept between
	 * calls.
	 */
	private SQLiteDatabase	database;
	/**
	 * The record being filled. It is replaced by the edited log in loadExistingLog, by the stored
	 * record when retentive data loads, by the bundle in onRestoreInstanceState and by a fresh
	 * object in mandatoryReceiver.
	 */
	FishLogData		logData;
	private FishLogUtils	logUtils;
	/**
	 * Snapshot of the form written to logFish.ser after a successful new save and read back by
	 * loadRetentiveData on the next launch.
	 */
	private FishLogRetentiveData	retentiveData = new FishLogRetentiveData();

	// UI Components
	private ListView	logListView;
	/**
	 * Reads the static lists directly, so each change to them must be followed by
	 * notifyDataSetChanged before the list redraws.
	 */
	LogAdapter			logAdapter;
	private ImageButton	photoButton, videoButton, audioButton, noteButton;
	private Button		cancelButton, submitButton;
	private TextView	titleText, attachmentText;
	private Chronometer	chronometer;
	private	Button		recordButton;

	// Sampling images
	private SamplingImages	imageSampler;
	private int screenWidth, screenHeight;

	// Dialogs
	private NoteDialog			noteDialog;
	private LureBaitDialog		lureBaitDialog;
	LocationDialog		locationDialog;

	// Media Managements
	private File cameraFile, camcorderFile;
	/**
	 * The has* flags drive the attachment menus: false offers capture or gallery, true offers New,
	 * Delete and Cancel. readyToRecord is true when the next record tap should start recording and
	 * false while a recording runs.
	 */
	private boolean	hasPhoto = false, hasAudio = false, readyToRecord = true;
	private boolean hasVideo = false;
	/**
	 * Default shared preferences holding the mandatory-field flags and the unit codes;
	 * prefListener watches them for changes.
	 */
	SharedPreferences	prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	// Text Preferences
	private	String	temperatureUnit, speedUnit, measurementUnit;

	/**
	 * Non-null only between startAudioRecording and stopAudioRecording; stopAudioRecording checks
	 * it before stopping.
	 */
	private MediaRecorder	recorder = null;
	/**
	 * Sampled bitmap of the chosen photo, passed to sendLogToServer; it is cleared after each new
	 * save and when the photo is deleted.
	 */
	private Bitmap	photoBitmap = null;

	// File Managements
	File mediaFolder, audioFolder, logFolder;
	/**
	 * Set once in onCreate, so every photo, video and audio capture within one activity instance
	 * reuses the same base file name.
	 */
	private String fileTimestamp;

	// Weather Request Tasks
	private WeatherResults	weatherResults = new WeatherResults();

	// List Constructors
	public static ArrayList<String>	lstFishLogTitle = new ArrayList<>();
	/**
	 * Shown text per row. It is parallel to lstFishLogTitle, fishLogSaveList, fishLogRiggingList,
	 * fishLogDefaultList, fishLogIconList and logsMandatory: any insert or remove at index i must
	 * be done in all of them, or later rows get the wrong title, value or mandatory flag.
	 */
	public static ArrayList<String>	fishLogDescList = new ArrayList<>();
	/**
	 * Machine value per row, passed back to the row's dialog as its starting value: ids for
	 * species, lure, method and riggings, "whole:fraction" pairs for weight, length, girth and
	 * depth, milliseconds for date/time.
	 */
	public static ArrayList<String>	fishLogSaveList = new ArrayList<>();
	/**
	 * Rigging kind per row: "" for ordinary rows, "custom" or "system" for saved riggings, and a
	 * heading name such as "Line" or "Connector" for rigging items. buildRiggingStrings sorts rows
	 * by this value.
	 */
	public static ArrayList<String>	fishLogRiggingList = new ArrayList<>();
	/**
	 * Hint shown in place of an empty description.
	 */
	public static ArrayList<String>	fishLogDefaultList = new ArrayList<>();
	public static List<Integer>		fishLogIconList = new ArrayList<>();
	/**
	 * Row of the rigging being opened, set just before a RiggingDialog is created; -1 when none is
	 * set.
	 */
	public static int	selectedRigPos = -1;

	// Mandatory Constructors
	private ArrayList<Boolean>	logsMandatory;
	/**
	 * Stored mandatory flags from the last form, merged with the current preferences in onCreate
	 * before they replace logsMandatory.
	 */
	private ArrayList<Boolean>	mandatoryCopy;

	// Boolean field to set whether the Fish Log is in separate edit mode
	public	boolean	isEditing;
	/**
	 * Log passed in the "fishData" extra; its presence is what turns on edit mode in onCreate.
	 */
	public FishLogData existingFishLogData;

	/**
	 * Colouring state read by getView: 0 for normal, 1 after a failed mandatory check (empty
	 * mandatory rows turn red), 2 after a successful save (values carried over from the previous
	 * log turn orange).
	 */
	private int listState;

	private String	noteText;
	/**
	 * "" when no user is logged in; that case is limited to three local logs by onResume and the
	 * submit handler.
	 */
	private String	userId;
	private SharedPreferences	loginPrefs;
	/**
	 * Rigging items rebuilt by buildRiggingStrings on each submit and read by saveLog, so
	 * buildRiggingStrings must run before SaveLogTask.
	 */
	private ArrayList<LogFishRigging> riggingList;
	private FishLogToServerDatabase	serverDatabase;

	// These are the tags of the main fishing fields
	final private String[] defaultHints	= new String[13];
	/**
	 * Starting description per row; only the date/time and location entries are non-empty, so
	 * those two rows never start blank.
	 */
	final private String[] descriptions	= new String[13];
	/**
	 * Never assigned, so initDefaultFields fills fishLogSaveList with 13 nulls and the value
	 * dialogs open with null as their starting value.
	 */
	final private String[] saveValues		= new String[13];

	// This is the bundle of icons used in the log
	final private Integer[] defaultIcons = {
			R.drawable.log_species_gray,
			R.drawable.log_weight_gray,
			R.drawable.log_length_gray,
			R.drawable.log_girth_gray,
			R.drawable.log_lurebait_gray,
			R.drawable.log_method_gray,
			R.drawable.log_rigging_gray,
			R.drawable.log_scenario_gray,
			R.drawable.log_structure_gray,
			R.drawable.log_watertemp_gray,
			R.drawable.log_depth_gray,
			R.drawable.log_datetime_gray,
			R.drawable.log_location_gray,
	};

	// positions
	int speciesPos	= -1;
	/**
	 * Each *Pos field holds the row index the user last filled for that field, or -1. getView
	 * compares them with the row index to colour filled rows blue during validation;
	 * resetPositions sets them all back to -1.
	 */
	int weightPos		= -1;
	int lengthPos		= -1;
	int girthPos		= -1;
	int lurePos		= -1;
	int methodPos		= -1;
	int riggingPos	= -1;
	int scenarioPos	= -1;
	int structurePos	= -1;
	int waterTempPos	= -1;
	int depthPos		= -1;
	int locationPos	= -1;

	@Override
	public int getLayoutXML() {
		return R.layout.log;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	/**
	 * Count of rigging rows added so far; it numbers new rows as "Rigging 1", "Rigging 2" and so
	 * on, and is not lowered when a single rigging row is deleted.
	 */
	private int riggingsCount = 0;
	/**
	 * Comma-separated "id:custom" or "id:system" pairs rebuilt by buildRiggingStrings and stored
	 * as the log's rigging ids.
	 */
	private String riggingIds = "";
	/**
	 * Row indexes of rigging rows, shifted up when a rigging is inserted ahead of them; getView
	 * uses them to colour those rows.
	 */
	private ArrayList<Integer> riggingPositions = new ArrayList<>();
	/**
	 * Rigging item types and names joined with "," and ":" by buildRiggingStrings; the submit
	 * handler strips the last separator from each.
	 */
	private String riggingTypes = "";
	private String riggingNames = "";

	/***
	 * Parse a decimal string and round it down to an integer
	 * ***/
	public int getInt(String in) {
		// Parses as a float and floors, so "12.7" gives 12 and "-1.5" gives -2; a non-numeric
		// string throws NumberFormatException.
		return (int) Math.floor(Float.valueOf(in));
	}

	/***
	 * Load the log being edited into the form fields
	 * ***/
	private void loadExistingLog() {
		// Needs bindViews to have run, because it relabels submitButton and cancelButton and
		// changes the attachment buttons; onCreate calls it only after initDefaultFields has built
		// the 13 default rows it overwrites.
		titleText		= (TextView)findViewById(R.id.titleText);
		attachmentText	= (TextView)findViewById(R.id.attachmentText);

		submitButton.setText("Update");
		cancelButton.setText("Cancel");

		titleText.setText("Editing Fish Log - Info");
		attachmentText.setText("Editing Fish Log - Attachments");

		// Aliases the edited object instead of copying it, so every later edit writes straight
		// into existingFishLogData.
		logData = existingFishLogData;
		logData.setIDFishUserId(userId);
		// Marks the record as changed; saveLog also writes updflg 1 for new rows.
		logData.setUpdflg("1");

		/***
		 * Load the values of the previously filled in Fish Log Data
		 * ***/

		// Species
		speciesPos = 0;
		// The species row is always replaced; the other fields are replaced only when they hold a
		// value other than null, "" or the text "null".
		LogFishActivity.fishLogDescList.remove(0);
		LogFishActivity.fishLogDescList.add(0, existingFishLogData.getFishName());
		LogFishActivity.fishLogSaveList.remove(0);
		LogFishActivity.fishLogSaveList.add(0, existingFishLogData.getIDFishSpecies());

		// Weight
		if(existingFishLogData.getWeight_P() != null && !existingFishLogData.getWeight_P().equals("") && !existingFishLogData.getWeight_P().equals("null")) {
			// Each field is removed and then re-added at the same index in both lists, so the
			// lists keep their length and stay aligned with the titles.
			LogFishActivity.fishLogDescList.remove(1);
			LogFishActivity.fishLogSaveList.remove(1);
			if(measurementUnit.equals("201")) { // IMPERIAL
				LogFishActivity.fishLogDescList.add(1, Rounding.removeStringDecimalPart(existingFishLogData.getWeight_P()) + " lbs, " + Rounding.removeStringDecimalPart(existingFishLogData.getWeight_O()) + " oz");
				LogFishActivity.fishLogSaveList.add(1, "" +
						Integer.parseInt(Rounding.removeStringDecimalPart(existingFishLogData.getWeight_P())) + ":" +
						(int)Float.parseFloat(existingFishLogData.getWeight_O().equals("null") ? "0" : existingFishLogData.getWeight_O()));
			} else { // METRIC
				// Missing metric parts stored as "null" count as 0; for example, kilos "2" and
				// grams that parse to 500 show as 500/1000 + 2 = "2.5 kg" and save as "2:500".
				float	kiloValue = Float.valueOf(existingFishLogData.getWeight_K().equals("null") ? "0" : existingFishLogData.getWeight_K());
				float	gramValue = Float.valueOf(existingFishLogData.getWeight_G().equals("null") ? "0" : Rounding.removeStringDecimalPart(existingFishLogData.getWeight_G()));
				// The two floats are added before the " kg" text is appended, because Java
				// evaluates + left to right.
				LogFishActivity.fishLogDescList.add(1, gramValue/1000 + kiloValue + " kg");
				LogFishActivity.fishLogSaveList.add(1, "" + (int)kiloValue + ":" + (int)gramValue);
			}
			weightPos = 1;
		}

		// Length
		if(existingFishLogData.getLength_In() != null && !existingFishLogData.getLength_In().equals("") && !existingFishLogData.getLength_In().equals("null")) {
			// Length uses the same remove-and-add pattern; the metric save value keeps only whole
			// centimetres with ":0" as its fraction part.
			LogFishActivity.fishLogDescList.remove(2);
			LogFishActivity.fishLogSaveList.remove(2);

			if(measurementUnit.equals("201")) { // IMPERIAL
				LogFishActivity.fishLogDescList.add(2, Rounding.roundToDecimalPlaces("" + existingFishLogData.getLength_In(), 4) + " inches");
				// Saved as whole inches, then the fraction in sixteenths. For example, 20.5 gives 20
				// and 8.
				LogFishActivity.fishLogSaveList.add(2, "" +
						Integer.parseInt(Rounding.removeStringDecimalPart(existingFishLogData.getLength_In())) + ":" +
						Rounding.roundToDecimalPlaces("" + Float.valueOf(existingFishLogData.getLength_In().equals("null") ? "0" : existingFishLogData.getLength_In())%1*16, 0));
			} else { // METRIC
				LogFishActivity.fishLogDescList.add(2, Rounding.roundToDecimalPlaces("" + existingFishLogData.getLength_Cm(), 4) + " cm");
				LogFishActivity.fishLogSaveList.add(2, "" + Integer.parseInt(Rounding.removeStringDecimalPart(existingFishLogData.getLength_Cm())) + ":0");
			}
			lengthPos = 2;
		}

		// Girth
		if(existingFishLogData.getGirth_In() != null && !existingFishLogData.getGirth_In().equals("") && !existingFishLogData.getGirth_In().equals("null")) {
			LogFishActivity.fishLogDescList.remove(3);
			LogFishActivity.fishLogSaveList.remove(3);
			if(measurementUnit.equals("201")) { // IMPERIAL
				LogFishActivity.fishLogDescList.add(3, Rounding.roundToDecimalPlaces("" + existingFishLogData.getGirth_In(), 4) + " inches");
				// Unlike length, the girth save value carries a "/16" suffix, so 20.25 inches
				// saves as "20:4/16".
				LogFishActivity.fishLogSaveList.add(3, "" +
						Integer.parseInt(Rounding.removeStringDecimalPart(existingFishLogData.getGirth_In())) + ":" +
						Rounding.roundToDecimalPlaces("" + Float.valueOf(existingFishLogData.getGirth_In().equals("null") ? "0" : existingFishLogData.getGirth_In())%1*16, 0) + "/16");
			} else { // METRIC
				LogFishActivity.fishLogDescList.add(3, Rounding.roundToDecimalPlaces("" + existingFishLogData.getGirth_Cm(), 4) + " cm");
				LogFishActivity.fishLogSaveList.add(3, "" + Integer.parseInt(Rounding.removeStringDecimalPart(existingFishLogData.getGirth_Cm())) + ":0");
			}
			girthPos = 3;
		}

		// Lure
		if(existingFishLogData.getLureName() != null && !existingFishLogData.getLureName().equals("") && !existingFishLogData.getLureName().equals("null")) {
			// Lure and method keep the display name in the description and the id in the save
			// list.
			LogFishActivity.fishLogDescList.remove(4);
			LogFishActivity.fishLogSaveList.remove(4);
			LogFishActivity.fishLogDescList.add(4, existingFishLogData.getLureName());
			LogFishActivity.fishLogSaveList.add(4, existingFishLogData.getIDFishLureID());
			lurePos = 4;
		}

		// Method
		if(existingFishLogData.getMethodname() != null && !existingFishLogData.getMethodname().equals("") && !existingFishLogData.getMethodname().equals("null")) {
			LogFishActivity.fishLogDescList.remove(5);
			LogFishActivity.fishLogSaveList.remove(5);
			LogFishActivity.fishLogDescList.add(5, existingFishLogData.getMethodname());
			LogFishActivity.fishLogSaveList.add(5, existingFishLogData.getIDFishMethodID());
			methodPos = 5;
		}

		// List the riggings; the count includes the "new item" rigging row
		int riggingRows = existingFishLogData.getFishRiggingsDisplay().size() + (existingFishLogData.getRiggingIDs().equals("") ? 0 : existingFishLogData.getRiggingIDs().split(",").length) + 1;
		// One row per saved rigging id, one per rigging item, plus the add row; for example, 2
		// saved ids and 1 item give 4, which puts the add row at 9 and scenario at 10. With no
		// riggings the value stays 1 and the tail rows keep their default indexes.
		if(riggingRows <= 1) {
			riggingRows = 1;
		} else {
			int riggingCount = 0;

			// Display old log rigging items
			if(!existingFishLogData.getRiggingIDs().equals("") && existingFishLogData.getRiggingIDs().split(",").length >= 1) {
				// Standard and custom rigging tables are read once here so that saved names can be
				// matched back to their ids below.
				ArrayList<ListData> standards = queryStandardRiggings();
				ArrayList<ListData> customs = queryCustomRiggings();

				String[] ids = existingFishLogData.getRiggingIDs().split(",");
				riggingCount = ids.length;
				// Names come back joined by ", " and are matched to ids by position, so names[i]
				// belongs to ids[i].
				String[] names = existingFishLogData.getRiggingNames(this).split(", ");

				// Each pass grows every parallel list by one row at i + 6: the description is
				// replaced by the name while a fresh add-row hint is pushed one place down.
				for (int i = 0; i < ids.length; i++) {
					selectedRigPos = i + 6;
					riggingsCount++;
					riggingPos = i + 6;
					riggingPositions.add(i + 6);
					LogFishActivity.fishLogDescList.remove(i + 6);
					LogFishActivity.fishLogDescList.add(i + 6, "Tap to add a rigging.");
					LogFishActivity.fishLogDescList.add(i + 6, names[i]);
					logsMandatory.add(i + 6, false);
					// An id entry of "custom" marks a custom rigging; its numeric id is found by
					// comparing names against the custom table, and every other entry is looked up
					// in the standard table.
					if(ids[i].equals("custom")) {
						LogFishActivity.fishLogRiggingList.add(i + 6, "custom");
						for(ListData listData : customs) {
							if(names[i].equals(listData.name)) {
								LogFishActivity.fishLogSaveList.add(i + 6, "" + listData.id);
							}
						}
					} else {
						LogFishActivity.fishLogRiggingList.add(i + 6, "system");
						for(ListData listData : standards) {
							if(names[i].equals(listData.name)) {
								LogFishActivity.fishLogSaveList.add(i + 6, "" + listData.id);
							}
						}
					}
					LogFishActivity.lstFishLogTitle.add(i + 6, "Rigging " + riggingsCount);
					LogFishActivity.fishLogIconList.add(i + 6, R.drawable.log_rigging_gray);
					LogFishActivity.fishLogDefaultList.add(i + 6, "");
				}
			}

			// Display new log rigging items
			if(existingFishLogData.getFishRiggingsDisplay().size() >= 1) {
				// Rigging items go after the saved riggings, offset by riggingCount, and have an
				// empty save value because they are stored by type and name instead of by id.
				ArrayList<FishLogConstituentData> constituentDatas = existingFishLogData.getFishRiggingsDisplay();

				for(int i = 0; i < constituentDatas.size(); i++) {
					riggingsCount++;
					riggingPos = i + 6 + riggingCount;
					riggingPositions.add(i + 6 + riggingCount);
					LogFishActivity.fishLogDescList.remove(i + 6 + riggingCount);
					LogFishActivity.fishLogDescList.add(i + 6 + riggingCount, "Tap to add a rigging.");
					LogFishActivity.fishLogDescList.add(i + 6 + riggingCount, constituentDatas.get(i).getDescription());
					logsMandatory.add(i + 6 + riggingCount, false);
					LogFishActivity.fishLogSaveList.add(i + 6 + riggingCount, "");
					String type = "";
					// The item type is chosen from the title text: any title containing "Line" is
					// a Line, otherwise the first of Connector, Weight, Float, Misc and Note found
					// in it decides, and a title matching none leaves the type empty.
					if(!constituentDatas.get(i).getTitle().contains("Line")) {
						if(constituentDatas.get(i).getTitle().contains("Connector")) {
							type = "Connector";
						} else if(constituentDatas.get(i).getTitle().contains("Weight")) {
							type = "Weight";
						} else if(constituentDatas.get(i).getTitle().contains("Float")) {
							type = "Float";
						} else if(constituentDatas.get(i).getTitle().contains("Misc")) {
							type = "Miscellaneous";
						} else if(constituentDatas.get(i).getTitle().contains("Note")) {
							type = "Note";
						}
					} else {
						type = "Line";
					}
					LogFishActivity.fishLogRiggingList.add(i + 6 + riggingCount, type);
					LogFishActivity.lstFishLogTitle.add(i + 6 + riggingCount, "Rigging " + riggingsCount);
					LogFishActivity.fishLogIconList.add(i + 6 + riggingCount, R.drawable.log_rigging_gray);
					LogFishActivity.fishLogDefaultList.add(i + 6 + riggingCount, "");
				}
			}

			if(riggingRows > 1) {
				// Inserts a null save entry at the add row's index, riggingRows + 5.
				LogFishActivity.fishLogSaveList.add(riggingRows + 5, null);
			}
		}


		// From here the tail rows sit at riggingRows + 6 to riggingRows + 11, which is the same as
		// counting back 7 to 1 from the end.
		if(existingFishLogData.getScenname() != null && !existingFishLogData.getScenname().equals("") && !existingFishLogData.getScenname().equals("null")) {
			LogFishActivity.fishLogDescList.remove(riggingRows + 6);
			LogFishActivity.fishLogSaveList.remove(riggingRows + 6);
			LogFishActivity.fishLogDescList.add(riggingRows + 6, existingFishLogData.getScenname());
			LogFishActivity.fishLogSaveList.add(riggingRows + 6, existingFishLogData.getIDFishScenarioId());
			scenarioPos = riggingRows + 6;
		}

		if(existingFishLogData.getStructureName() != null && !existingFishLogData.getStructureName().equals("") && !existingFishLogData.getStructureName().equals("null")) {
			LogFishActivity.fishLogDescList.remove(riggingRows + 7);
			LogFishActivity.fishLogSaveList.remove(riggingRows + 7);
			LogFishActivity.fishLogDescList.add(riggingRows + 7, existingFishLogData.getStructureName());
			LogFishActivity.fishLogSaveList.add(riggingRows + 7, existingFishLogData.getIDFishStructureId());
			structurePos = riggingRows + 7;
		}

		/*** TEMPERATURE ***/
		LogFishActivity.fishLogDescList.remove(riggingRows + 8);
		// The temperature row is replaced whether or not the log has a value, using the current
		// temperature unit setting.
		LogFishActivity.fishLogSaveList.remove(riggingRows + 8);
		// 302 is the Celsius setting; any other code falls through to Fahrenheit.
		if(temperatureUnit.equals("302")) {
			// CELCIUS
			LogFishActivity.fishLogDescList.add(riggingRows + 8, existingFishLogData.getWaterTempC() + " °C");
			LogFishActivity.fishLogSaveList.add(riggingRows + 8, Rounding.removeStringDecimalPart(existingFishLogData.getWaterTempC()));
		} else {
			// FAHRENHEIT
			LogFishActivity.fishLogDescList.add(riggingRows + 8, existingFishLogData.getWaterTempF() + " °F");
			LogFishActivity.fishLogSaveList.add(riggingRows + 8, Rounding.removeStringDecimalPart(existingFishLogData.getWaterTempF()));
		}
		// The row is only marked as filled when the stored temperature is not empty.
		if(!LogFishActivity.fishLogSaveList.get(riggingRows + 8).isEmpty()) {
			waterTempPos = riggingRows + 8;
		}

		// The depth row is filled only when the feet value exists, even in metric mode, which then
		// shows the metre value.
		if(existingFishLogData.getdepth_Ft() != null && !existingFishLogData.getdepth_Ft().equals("") && !existingFishLogData.getdepth_Ft().equals("null")) {
			LogFishActivity.fishLogDescList.remove(riggingRows + 9);
			LogFishActivity.fishLogSaveList.remove(riggingRows + 9);
			if(measurementUnit.equals("201")) { // IMPERIAL
				LogFishActivity.fishLogDescList.add(riggingRows + 9, existingFishLogData.getdepth_Ft() + " feet");
				LogFishActivity.fishLogSaveList.add(riggingRows + 9, "" + Integer.parseInt(Rounding.removeStringDecimalPart(existingFishLogData.getdepth_Ft())) + ":0");
			} else { // METRIC
				LogFishActivity.fishLogDescList.add(riggingRows + 9, existingFishLogData.getdepth_Mt() + " m");
				// Metric depth saves as metres:centimetres, so 2.35 m gives "2:35".
				LogFishActivity.fishLogSaveList.add(riggingRows + 9, "" + Integer.parseInt(Rounding.removeStringDecimalPart(existingFishLogData.getdepth_Mt())) + ":" + Rounding.roundToDecimalPlaces("" + Float.valueOf(existingFishLogData.getdepth_Mt().equals("null") ? "0" : existingFishLogData.getdepth_Mt())%1 *100, 0));
			}
			depthPos = riggingRows + 9;
		}

		// Date Time
		try {
			// Stored times use "yyyy-MM-dd HH:mm:ss"; the row shows the long form, and the save
			// value holds the milliseconds of the short form, so the seconds are dropped.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(existingFishLogData.getCaughtDateTime());
			String longDateTimeString = new SimpleDateFormat("EEEE, MMMM dd, yyyy - h:mm aaa").format(Long.valueOf(date.getTime()));
			String shortDateTimeString = new SimpleDateFormat("MM/dd/yyyy h:mm aaa").format(Long.valueOf(date.getTime()));
			LogFishActivity.fishLogDescList.remove(riggingRows + 10);
			LogFishActivity.fishLogSaveList.remove(riggingRows + 10);
			LogFishActivity.fishLogDescList.add(riggingRows + 10, longDateTimeString);
			LogFishActivity.fishLogSaveList.add(riggingRows + 10, String.valueOf(new SimpleDateFormat("MM/dd/yyyy h:mm aaa").parse(shortDateTimeString).getTime()));
			logData.setCaughtDateTime(shortDateTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Location
		if(existingFishLogData.getCaughtLocDesc() != null && !existingFishLogData.getCaughtLocDesc().equals("") && !existingFishLogData.getCaughtLocDesc().equals("null")) {
			// The location row keeps the description text as both its shown and its saved value.
			locationPos = riggingRows + 11;
			LogFishActivity.fishLogDescList.remove(riggingRows + 11);
			LogFishActivity.fishLogSaveList.remove(riggingRows + 11);
			LogFishActivity.fishLogDescList.add(riggingRows + 11, existingFishLogData.getCaughtLocDesc());
			LogFishActivity.fishLogSaveList.add(riggingRows + 11, existingFishLogData.getCaughtLocDesc());
		}

		// Image Path
		if(existingFishLogData.getImgpath() != null && !existingFishLogData.getImgpath().equals("") && !existingFishLogData.getImgpath().equals("null")) {
			// Existing attachments set the has* flags so the attachment menus offer Delete instead
			// of capture.
			hasPhoto = true;
			photoButton.setBackgroundResource(R.drawable.photosaved);
			logData.setImgpath(existingFishLogData.getImgpath());
		}

		// Video Path
		if(existingFishLogData.getVideopath() != null && !existingFishLogData.getVideopath().equals("") && !existingFishLogData.getVideopath().equals("null")) {
			hasVideo = true;
			videoButton.setBackgroundResource(R.drawable.videosaved);
			logData.setVideopath(existingFishLogData.getVideopath());
		}

		// AUDIO Path
		if(existingFishLogData.getAudiopath() != null && !existingFishLogData.getAudiopath().equals("") && !existingFishLogData.getAudiopath().equals("null")) {
			hasAudio = true;
			audioButton.setBackgroundResource(R.drawable.audiosaved);
			logData.setAudiopath(existingFishLogData.getAudiopath());
		}

		// Note Path
		if(existingFishLogData.getNote() != null && !existingFishLogData.getNote().equals("") && !existingFishLogData.getNote().equals("null")) {
			// Only the button icon changes here; the note text stays in logData, which already is
			// the edited log.
			noteButton.setBackgroundResource(R.drawable.notesaved);
		}
	}

	/***
	 * Manage the items when item in list is clicked
	 * @param index : Selected item's position number in the list view
	 * ***/
	protected void onItemClickManage(final int index) {
		// Rows are matched in this order: the fixed rows 0 to 5, then the tail rows counted back
		// from getCount(), then the rigging add row, and last any rigging row between them. Each
		// branch builds a dialog with a save listener that rewrites the row's description and save
		// value, records the row's position, resets listState to 0 and copies the values into
		// logData.
		OnSaveListener saveListener;
		Dialog dialog = null;

		// Species values arrive as name, species id and favourite flag.
		if (index == 0) {
			dialog = new SpeciesDialog(this);

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					speciesPos = index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();
					logData.setFishName(values[0]);
					logData.setIDFishSpecies(values[1]);
					logData.setIsFavorite(values[2]);
				}
			};

			((SpeciesDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == 1) {
			// The row's save value is handed to the dialog as its starting value, for example
			// "3:4", or null before a first entry.
			dialog = new WeightDialog(this, fishLogSaveList.get(index));

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					weightPos = index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();
					// The saved pair splits at ":" into the whole part and the fractional part,
					// stored as pounds and ounces or as kilograms and grams according to the
					// measurement unit.
					if(values[1] != null && !values[1].equals("")) {
						String[] value = values[1].split("[:]");

						if (measurementUnit.equals("201")) { // IMPERIAL
							logData.setWeight_P(value[0]);
							logData.setWeight_O(value[1]);
						} else {	// METRIC
							logData.setWeight_K(value[0]);
							logData.setWeight_G(value[1]);
						}
					}
				}
			};

			((WeightDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == 2) {
			dialog = new LengthDialog(this, fishLogSaveList.get(index));

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					lengthPos = index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();

					// The length stored in logData is the shown text with its unit word removed,
					// for example "20.5 inches" gives "20.5".
					if(measurementUnit.equals("201")) { // IMPERIAL
						logData.setLength_In(values[0].replace("inches", "").trim());
					} else {
						logData.setLength_Cm(values[0].replace("cm", "").trim());
					}
				}
			};

			((LengthDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == 3) {
			dialog = new GirthDialog(this, fishLogSaveList.get(index));

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					girthPos = index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();

					if(measurementUnit.equals("201")) {
						logData.setGirth_In(values[0].replace("inches", "").trim());
					} else {
						logData.setGirth_Cm(values[0].replace("cm", "").trim());
					}
				}
			};

			((GirthDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == 4) {
			// The lure dialog is kept in a field and shown here directly, so this branch returns
			// before the shared show at the end.
			lureBaitDialog = new LureBaitDialog(this);

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					lurePos = index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();
					logData.setIDFishLureID(values[1]);
					logData.setLureIsCustom(values[2]);
				}
			};

			lureBaitDialog.setOnSaveListener(saveListener);
			lureBaitDialog.show();
			return;
		} else if (index == 5) {
			dialog = new MethodDialog(this);

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					methodPos = index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();
					logData.setIDFishMethodID(values[1]);
				}
			};

			((MethodDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == logAdapter.getCount() - 6) {
			// The tail rows are found from the current count, because each added rigging row moves
			// them one place down.
			dialog = new ScenarioDialog(this);

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					scenarioPos	= index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();
					logData.setIDFishScenarioTypeId(values[1]);
					logData.setIDFishScenarioId(values[2]);
				}
			};

			((ScenarioDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == logAdapter.getCount() - 5) {
			dialog = new StructureDialog(this);

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					structurePos	= index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[0]);

					logAdapter.notifyDataSetChanged();

					logData.setIDFishStructureId(values[1]);
				}
			};

			((StructureDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == logAdapter.getCount() - 4) { // Water Temperature
			dialog = new TemperatureDialog(this, fishLogSaveList.get(index));

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					waterTempPos = index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();
					// 301 is the Fahrenheit setting, so only the matching logData field is set;
					// convertUnitValues fills the other one before saving.
					if(temperatureUnit.equals("301")) {
						logData.setWaterTempF(values[1]);
					} else {
						logData.setWaterTempC(values[1]);
					}
				}
			};

			((TemperatureDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == logAdapter.getCount() - 3) {
			dialog = new DepthDialog(this, fishLogSaveList.get(index));

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					depthPos = index;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[1]);

					logAdapter.notifyDataSetChanged();
					if(measurementUnit.equals("201")) {
						logData.setdepth_Ft(values[0].replace(" feet", ""));
					} else {
						logData.setdepth_Mt(values[0].replace(" m", ""));
					}
				}
			};

			((DepthDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == logAdapter.getCount() - 2) {
			// The date/time dialog returns the long text, the stored date string and the
			// milliseconds; the milliseconds become the row's save value.
			dialog = new DateTimeDialog(this, fishLogSaveList.get(index));

			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					listState = 0;
					fishLogDescList.remove(index);
					fishLogDescList.add(index, values[0]);

					fishLogSaveList.remove(index);
					fishLogSaveList.add(index, values[2]);

					logAdapter.notifyDataSetChanged();
					logData.setCaughtDateTime(values[1]);
				}
			};

			((DateTimeDialog)dialog).setOnSaveListener(saveListener);
		} else if (index == logAdapter.getCount() - 1) {
			// The location dialog and its listener are built only once per activity. The listener
			// looks up the location row when it saves, because rigging rows may have moved it.
			if (locationDialog == null) {
				// When editing, the dialog receives the log so it can start from the stored
				// location; a new log passes null.
				locationDialog = new LocationDialog(this, isEditing ? logData : null);

				saveListener = new OnSaveListener() {
					@Override
					public void onValueSave(String... values) {
						int locationRow = logAdapter.getCount() - 1;
						listState = 0;
						locationPos = locationRow;
						fishLogDescList.remove(locationRow);
						fishLogDescList.add(locationRow, values[2]);

						fishLogSaveList.remove(locationRow);
						fishLogSaveList.add(locationRow, values[2]);

						logAdapter.notifyDataSetChanged();

						// Weather is fetched again only for new logs; an edited log keeps its
						// stored weather.
						if (!isEditing) {
							new WeatherTask().execute(values[0], values[1]);
						}

						logData.setCaughtGPSLat(values[0]);
						logData.setCaughtGPSLong(values[1]);
						logData.setCaughtLocDesc(values[2]);
					}
				};

				locationDialog.setOnSaveListener(saveListener);
			}

			locationDialog.show();
			return;
		} else if(index == logAdapter.getCount() - 7) {
			// The add row: a new rigging is inserted at this index and the add row moves one place
			// down.
			selectedRigPos = index;
			dialog = new RiggingDialog(this);
			saveListener = new OnSaveListener() {
				@Override
				public void onValueSave(String... values) {
					if(TextUtils.equals(fishLogSaveList.get(index), values[1])) {
						// The rigging shown here was renamed, or deleted when the name is empty; a deleted
						// rigging's row keeps no rigging type, so its id is no longer saved with the log.
						fishLogDescList.remove(index);
						fishLogDescList.add(index, values[0]);

						fishLogSaveList.remove(index);
						fishLogSaveList.add(index, values[1]);
						fishLogRiggingList.set(index, "".equals(values[0]) ? "" : values[2]);
					} else {
						listState = 0;
						// A new row is added only when both the name and the id are present and
						// neither is the text "null"; otherwise nothing is inserted.
						if(values[0] != null && !values[0].equals("") && !values[0].equals("null") &&
								values[1] != null && !values[1].equals("") && !values[1].equals("null")) {
							riggingsCount++;
							riggingPos = index;
							riggingPositions.add(index);
							// The add row's description is replaced by the hint and the name is
							// inserted ahead of it, so the name stays at index and the hint ends
							// up at index + 1.
							fishLogDescList.remove(index);
							fishLogDescList.add(index, "Tap to add a rigging.");
							fishLogDescList.add(index, values[0]);
							// New rigging rows are never mandatory.
							logsMandatory.add(index, false);
							fishLogSaveList.add(index, values[1]);
							fishLogRiggingList.add(index, values[2]);
							lstFishLogTitle.add(index, "Rigging " + riggingsCount);
							fishLogIconList.add(index, R.drawable.log_rigging_gray);
							fishLogDefaultList.add(index, "");
						}
					}
					logAdapter.notifyDataSetChanged();
				}
			};

			((RiggingDialog)dialog).setOnSaveListener(saveListener);
		} else {
			// Rigging item rows, whose type is one of the item headings, open
			// AddCustomRiggingDialog in item mode.
			if (fishLogRiggingList.get(index).equals(getString(R.string.LOG_HEADING_LINE)) ||
					fishLogRiggingList.get(index).equals("Connector") ||
					fishLogRiggingList.get(index).equals(getString(R.string.LOG_HEADING_WEIGHT)) ||
					fishLogRiggingList.get(index).equals("Float") ||
					fishLogRiggingList.get(index).equals(getString(R.string.LOG_HEADING_MISC)) ||
					fishLogRiggingList.get(index).equals(getString(R.string.LOG_HEADING_NOTE))	) {
				dialog = new AddCustomRiggingDialog(this, 0, LOG_INPUT_TYPE.RiggingItem);
				saveListener = new OnSaveListener() {
					@Override
					public void onValueSave(String... values) {
						listState = 0;
						riggingPos = index;
						// Every recorded rigging position other than 0 that lies below getCount()
						// + 1 is moved up by one before this row is recorded.
						for(int i = 0; i < riggingPositions.size(); i++) {
							if(riggingPositions.get(i) < logAdapter.getCount() + 1) {
								int position = riggingPositions.get(i);
								if(position != 0) {
									riggingPositions.remove(i);
									riggingPositions.add(i, position + 1);
								}
							}
						}
						riggingPositions.add(index);
						fishLogDescList.remove(index);
						fishLogDescList.add(index, values[0]);

						fishLogSaveList.remove(index);
						fishLogSaveList.add(index, values[1]);

						fishLogRiggingList.remove(index);
						fishLogRiggingList.add(index, values[2]);

						logAdapter.notifyDataSetChanged();
					}
				};

				new RiggingDialog(LogFishActivity.this).setOnSaveListener(saveListener);
			} else {
				// Any other rigging row opens the rigging picker; picking a different rigging
				// inserts the new one at this index, ahead of the tapped row.
				selectedRigPos = index;
				dialog = new RiggingDialog(this);
				saveListener = new OnSaveListener() {
					@Override
					public void onValueSave(String... values) {
						if(TextUtils.equals(fishLogSaveList.get(index), values[1])) {
							// The rigging shown here was renamed, or deleted when the name is empty; a deleted
							// rigging's row keeps no rigging type, so its id is no longer saved with the log.
							fishLogDescList.remove(index);
							fishLogDescList.add(index, values[0]);

							fishLogSaveList.remove(index);
							fishLogSaveList.add(index, values[1]);
							fishLogRiggingList.set(index, "".equals(values[0]) ? "" : values[2]);
						} else {
							listState = 0;
							if (values[0] != null && !values[0].equals("") && !values[0].equals("null") &&
									values[1] != null && !values[1].equals("") && !values[1].equals("null")) {
								riggingPos = index;
								riggingsCount++;
								// Only positions at or after the insert point move up by one,
								// since those rows were pushed down.
								for (int i = 0; i < riggingPositions.size(); i++) {
									if (riggingPositions.get(i) < logAdapter.getCount() + 1) {
										int position = riggingPositions.get(i);
										if (position != 0 && riggingPos <= position) {
											riggingPositions.remove(i);
											riggingPositions.add(i, position + 1);
										}
									}
								}
								riggingPositions.add(index);
								fishLogDescList.add(index, values[0]);
								logsMandatory.add(index, false);

								fishLogSaveList.add(index, values[1]);

								fishLogRiggingList.add(index, values[2]);
								lstFishLogTitle.add(index, "Rigging " + riggingsCount);
								fishLogIconList.add(index, R.drawable.log_rigging_gray);
								fishLogDefaultList.add(index, "");
							}
						}
						logAdapter.notifyDataSetChanged();
					}
				};

				((RiggingDialog)dialog).setOnSaveListener(saveListener);
			}
		}

		// Reached by every branch except the lure and location ones, which show their own dialogs
		// and return.
		dialog.show();
	}

	/**********************************************
	 * LIST ADAPTER
	 **********************************************/
	public class LogAdapter extends BaseAdapter {
		/**
		 * Exposes the static row lists to the ListView; the row count is the title list's size.
		 */
		final LogFishActivity activity = LogFishActivity.this;
		private LayoutInflater inflater;

		public LogAdapter() {
			inflater = LayoutInflater.from(LogFishActivity.this);
		}

		@Override
		public int getCount() {
			// This count sets every tail-row index used by onItemClickManage and getView.
			return lstFishLogTitle.size();
		}

		@Override
		public Object getItem(int i) {
			return lstFishLogTitle.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;

			// Recycled rows reuse their ViewHolder so findViewById runs only when a row view is
			// first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.log_listcust, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.TXV_TITLE);
				holder.contentView = (TextView) convertView.findViewById(R.id.TXV_CONTENT);
				holder.iconView = (ImageView) convertView.findViewById(R.id.IMV_ICON);

				holder.resetView = (ImageView) convertView.findViewById(R.id.IMV_RESET);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.IMV_ARROW);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String title = lstFishLogTitle.get(index);
			holder.titleView.setText(title);

			// An empty description shows the row's hint instead; its colour then depends on
			// listState and on whether the row is mandatory.
			String content = fishLogDescList.get(index);
			if (content == null || content.equals("")) {
				content = fishLogDefaultList.get(index);
				holder.contentView.setText(content);
				// During a failed check, mandatory empty rows are red unless their index matches a
				// filled-field position; for the rigging area, riggingPos equal to getCount() - 8
				// means the last rigging row was filled.
				if(listState == 1 && logsMandatory.get(index)) {
					if(speciesPos == index || weightPos == index || lengthPos == index || girthPos == index || lurePos == index || methodPos == index || scenarioPos == index || structurePos == index || waterTempPos == index || depthPos == index || locationPos == index) {
						holder.contentView.setTextColor(LogFishActivity.this.getResources().getColor(R.color.color_blue));
					} else {
						if(riggingPos == getCount() - 8) {
							if(riggingPositions.contains(index) || index == getCount() - 7) {
								holder.contentView.setTextColor(LogFishActivity.this.getResources().getColor(R.color.color_blue));
							} else {
								holder.contentView.setTextColor(Color.RED);
							}
						} else {
							if(riggingPos > 5 && riggingPos < getCount() - 8) {
								if((riggingPos != -1 && index == riggingPos)) {
									holder.contentView.setTextColor(LogFishActivity.this.getResources().getColor(R.color.color_blue));
								} else {
									holder.contentView.setTextColor(Color.RED);
								}
							} else {
								holder.contentView.setTextColor(Color.RED);
							}
						}
					}
				} else {
					holder.contentView.setTextColor(getResources().getColor(R.color.color_blue));
				}
			} else {
				holder.contentView.setText(fishLogDescList.get(index));
				// After a save, non-empty rows other than date/time and location turn orange
				// unless their index matches a recorded position, which marks values carried over
				// from the previous log.
				if(listState == 2 && index != getCount() - 2 && index != getCount() - 1) {
					if(speciesPos == index || weightPos == index || lengthPos == index || girthPos == index || lurePos == index || methodPos == index || scenarioPos == index || structurePos == index || waterTempPos == index || depthPos == index || locationPos == index) {
						holder.contentView.setTextColor(LogFishActivity.this.getResources().getColor(R.color.color_blue));
					} else {
						if(riggingPos == getCount() - 8) {
							if(riggingPositions.contains(index) || index == getCount() - 7) {
								holder.contentView.setTextColor(LogFishActivity.this.getResources().getColor(R.color.color_blue));
							} else {
								holder.contentView.setTextColor(getResources().getColor(R.color.color_orange));
							}
						} else {
							if(riggingPos > 5 && riggingPos < getCount() - 8) {
								if(riggingPositions.contains(index) || index == getCount() - 7) {
									holder.contentView.setTextColor(LogFishActivity.this.getResources().getColor(R.color.color_blue));
								} else {
									holder.contentView.setTextColor(getResources().getColor(R.color.color_orange));
								}
							} else {
								holder.contentView.setTextColor(getResources().getColor(R.color.color_orange));
							}
						}
					}
				}
				else {
					holder.contentView.setTextColor(getResources().getColor(R.color.color_blue));
				}
			}

			Integer imageId = fishLogIconList.get(index);
			holder.iconView.setBackgroundResource(imageId);

			// Listeners are set again on every bind, because a recycled view may now stand for a
			// different row index.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onItemClickManage(index);
				}
			});

			// Rigging rows get a delete button in place of the list arrow and no reset button.
			if(index > 5 && index < getCount() - 7) {
				holder.resetView.setVisibility(View.INVISIBLE);
				holder.arrowView.setBackgroundResource(R.drawable.deletebutton_bg);
				holder.arrowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deletes the row from all seven parallel lists so the remaining rows stay
						// aligned.
						fishLogDescList.remove(index);
						logsMandatory.remove(index);
						fishLogSaveList.remove(index);
						lstFishLogTitle.remove(index);
						fishLogIconList.remove(index);
						fishLogDefaultList.remove(index);
						fishLogRiggingList.remove(index);
						LogAdapter.this.notifyDataSetChanged();
						for(int i = 0; i < riggingPositions.size(); i++) {
							if(riggingPositions.get(i) == index) {
								riggingPositions.remove(i);
							}
						}
					}
				});
			} else if(index == getCount() - 7) {
				// The rigging add row shows an add button that opens the rigging dialog and a
				// reset button that removes every rigging row.
				holder.resetView.setVisibility(View.VISIBLE);
				holder.resetView.setBackgroundResource(R.drawable.log_resetmultiple_bg);
				holder.arrowView.setBackgroundResource(R.drawable.log_addbutton_bg);
				holder.arrowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onItemClickManage(index);
					}
				});
				holder.resetView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Removes at index 6 once per rigging row; with the add row at 9 the loop
						// runs for 6, 7 and 8, so three rows go and the add row moves back to 6.
						for(int i = 6; i < index; i++) {
							fishLogDescList.remove(6);
							logsMandatory.remove(6);
							fishLogSaveList.remove(6);
							lstFishLogTitle.remove(6);
							fishLogIconList.remove(6);
							fishLogDefaultList.remove(6);
							fishLogRiggingList.remove(6);
							riggingPositions.clear();
							logListView.invalidateViews();
							logAdapter.notifyDataSetChanged();
						}
						// Numbering restarts at 1 and the record's saved rigging ids are cleared.
						riggingsCount = 0;
						logData.setRiggingIDs("");
					}
				});
			}
			else {
				// Ordinary rows get the list arrow and a per-row reset button; the reset behaviour
				// is handled by LogItemClickListener for this index.
				holder.arrowView.setBackgroundResource(R.drawable.log_listbutton_bg);
				holder.resetView.setBackgroundResource(R.drawable.log_reset_bg);
				holder.resetView.setVisibility(View.VISIBLE);
				holder.arrowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onItemClickManage(index);
					}
				});
				holder.resetView.setOnClickListener(new LogItemClickListener(this, index));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView titleView;
			TextView contentView;
			ImageView iconView;
			ImageView resetView;
			ImageView arrowView;
		}
	}

	/**
	 * Fetches weather for a latitude and longitude, both passed as strings, and copies the current
	 * observation into logData on the UI thread.
	 */
	class WeatherTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a worker thread; the two strings must parse as doubles, or parseDouble
			// throws.
			weatherResults = WeatherParser.getWeather7DayInfo(
					LogFishActivity.this,
					Double.parseDouble(params[0]),
					Double.parseDouble(params[1]), true
			);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// An edited log keeps the weather stored with it.
			if(!isEditing && weatherResults != null && weatherResults.getCurrentObservationInfo() != null) {
				// Both unit forms of each value are copied, so the record holds imperial and
				// metric weather whichever unit is selected.
				logData.setTempF(weatherResults.getCurrentObservationInfo().temp_f);
				logData.setTempC(weatherResults.getCurrentObservationInfo().temp_c);
				logData.setPrecipitationIN(weatherResults.getCurrentObservationInfo().precipToday_english);
				logData.setVisibilityKm(weatherResults.getCurrentObservationInfo().visibility_km);
				logData.setPrecipitationMM(weatherResults.getCurrentObservationInfo().precipToday_metric);
				logData.setVisibilityMt(weatherResults.getCurrentObservationInfo().visibility_mi);
				logData.setPressure(weatherResults.getCurrentObservationInfo().pressure_metric);
				logData.setWindSpeedMPH(weatherResults.getCurrentObservationInfo().windSpeed_mph);
				logData.setWindSpeedKMPH(weatherResults.getCurrentObservationInfo().windSpeed_kph);
				logData.setWindDirection(weatherResults.getCurrentObservationInfo().windDir);
				logData.setForecast(weatherResults.getCurrentObservationInfo().weather);
				logData.setWeatherImage(weatherResults.getCurrentObservationInfo().icon);
			}
		}
	}

	/***
	 * Exit confirmation dialog when back or cancel button is pressed
	 * ***/
	private void confirmExit() {
		// A form with any value entered asks before leaving; the dialog only reacts to Yes, which
		// closes it and finishes the activity.
		if(!isLogBlank()) {
			final CustomAlertDialog	alert = new CustomAlertDialog(this);
			alert.setTitle(getString(R.string.GLOBAL_EXIT));
			alert.setMessage(getString(R.string.ALERT_EXIT_LOGFISH));
			alert.show();

			alert.btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alert != null && alert.isShowing()){
						alert.dismiss();
					}
					finish();
				}
			});
		} else {
			finish();
		}
	}

	/***
	 * Save or upload the log to the server
	 * ***/
	private class SaveLogTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Saves the current log: onPreExecute stamps dates and converts units on the UI thread,
		 * doInBackground picks server or local storage, and onPostExecute either closes edit mode
		 * or resets the form for the next catch.
		 */
		private ProgressDialog progressDialog;
		/**
		 * True when the log was stored, either on the server or in the local database.
		 */
		private boolean result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LogFishActivity.this, "", "Saving...");
			// A new log gets a creation date; edited logs keep theirs and only get a new modified
			// date.
			if(!isEditing) {
				logData.setFishCreateDate(DateTimeDialog.getStringFromDate(new Date()));
			}
			logData.setFishModdate(DateTimeDialog.getStringFromDate(new Date()));
			// Fills the other unit system's fields so both are stored, whichever one the user
			// entered.
			convertUnitValues();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no user id or the id "0" nothing is stored and result stays false.
			if(userId == null || userId.equals("0")) {
				return null;
			} if(NetworkConnection.checkInternetConnection(LogFishActivity.this)) {
				result = false;
				if(!AccessToken.getInstance(LogFishActivity.this).getAccessToken().equals("")) {
					result = serverDatabase.sendLogToServer(logData, photoBitmap, false, isEditing);
				}

				// Edits are only sent to the server; a failed upload just re-enables the submit
				// button and the form stays open.
				if(isEditing) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(result) { // Uploaded successfully
								Toast.makeText(getApplicationContext(), "Fishlog edited successfully.", Toast.LENGTH_SHORT).show();
							} else {
								submitButton.setOnClickListener(buttonClickListener);
							}
						}
					});
				} else {
					// A new log that did not reach the server is stored locally instead.
					result = result ? result : saveLog();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clear media paths
							logData.setImgpath("");
							// The media paths and icons are cleared for the next log whether or
							// not the save worked.
							logData.setVideopath("");
							logData.setAudiopath("");
							photoButton.setBackgroundResource(R.drawable.addphoto);
							videoButton.setBackgroundResource(R.drawable.addvideo);
							audioButton.setBackgroundResource(R.drawable.addaudio);
							hasPhoto = false;
							hasVideo = false;
							hasAudio = false;
							photoBitmap = null;

							if(result) {
								// Without a token, the message shows how many local logs remain
								// before login is required: 3 minus the stored count, so with 2
								// stored it says 1. When none remain, OK closes the form.
								if(AccessToken.getInstance(LogFishActivity.this).getAccessToken().equals("")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(LogFishActivity.this);
									builder.setTitle("FishingMobile");
									builder.setMessage("We have saved the log.\n\n" +
											"To upload to the server, choose the 'Synchronize with server' function when logged in and online.\n\n" +
											"You may make " + (3 - getLocalLogCount()) + " more logs before you need to register/log-in.")
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													submitButton.setOnClickListener(buttonClickListener);
													dialog.cancel();
													if(3 - getLocalLogCount() == 0) {
														finish();
													}
												}
											});
									builder.create();
									builder.show();
									return;
								} else {
									Toast.makeText(LogFishActivity.this, "A log of your catch has been saved! You may enter a further log now.", Toast.LENGTH_LONG).show();
								}
							}
							submitButton.setOnClickListener(buttonClickListener);
						}
					});
				}
			} else {
				// Edits cannot be saved offline, so the task stops here with result false.
				if(isEditing) {
					result = false;
					submitButton.setOnClickListener(buttonClickListener);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Cannot update fishlog in offline mode", Toast.LENGTH_LONG).show();
						}
					});
					return null;
				}

				// Offline new logs go to the local database only.
				result = saveLog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result) {
							AlertDialog.Builder builder = new AlertDialog.Builder(LogFishActivity.this);
							builder.setTitle("Alert!");
							builder.setMessage("We have saved in offline mode. To upload to the server, " +
									"choose the 'Synchronize with server' function when back online. " +
									"You may enter a further log now.")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											submitButton.setOnClickListener(buttonClickListener);
											dialog.cancel();
										}
									});
							builder.create();
							builder.show();
						} else {
							submitButton.setOnClickListener(buttonClickListener);
						}
					}
				});
			}

			// Marks the just-saved form so getView colours carried-over values and isLogBlank
			// treats the form as empty.
			if(result) {
				listState = 2;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A successful edit sets the flag read by FishLogActivity and closes the form; a
			// failed edit leaves it open.
			if(isEditing) {
				if(result) {
					if (FishLogActivity.fishLog != null) {
						FishLogActivity.editingSuccess = true;
					}
					finish();
				}
			} else {
				if(!result) {
					Toast.makeText(LogFishActivity.this, "Error saving the log! If problems persist, contact support@anglerlog.example.", Toast.LENGTH_LONG).show();
				} else {
					// Clears the recorded positions, then resets the per-catch rows (location,
					// date/time, weight, length and girth) while species, lure, method, riggings
					// and the other rows carry over.
					resetPositions();
					resetLocation(logAdapter.getCount() - 1);
					resetDateTime(logAdapter.getCount() - 2);
					resetWeight(1);
					resetLength(2);
					resetGirth(3);
					// The lists are stored by reference and written to logFish.ser at once, so the
					// file holds the form as it stands right after the reset.
					retentiveData.setFishLogDefaultList(LogFishActivity.fishLogDefaultList);
					retentiveData.setFishLogDescList(LogFishActivity.fishLogDescList);
					retentiveData.setFishLogRiggingList(LogFishActivity.fishLogRiggingList);
					retentiveData.setFishLogSaveList(LogFishActivity.fishLogSaveList);
					retentiveData.setLstFishLogTitle(LogFishActivity.lstFishLogTitle);
					retentiveData.setFishLogIconList(LogFishActivity.fishLogIconList);
					retentiveData.setLogsMand(logsMandatory);
					retentiveData.setFishLogData(logData);
					retentiveData.setTextColor(listState);
					retentiveData.setRiggingsCount(riggingsCount);
					retentiveData.setTemperatureUnit(temperatureUnit);
					retentiveData.setMeasurementUnit(measurementUnit);
					retentiveData.setSpeedUnit(speedUnit);
					saveRetentiveData();
				}
				logAdapter.notifyDataSetChanged();
			}
		}
	}

	/***
	 * Convert the entered values to the other unit system before saving
	 * ***/
	private void convertUnitValues() {
		// The imperial branch (201) fills the metric fields from the imperial ones and the metric
		// branch does the reverse; the first argument to each logUtils call selects the direction.
		if(measurementUnit.equals("201")) {  // IMPERIAL
			// Weight converts when either part is present, so pounds without ounces still produce
			// metric values.
			if((logData.getWeight_P() != null && !logData.getWeight_P().equals("")) || (logData.getWeight_O() != null && !logData.getWeight_O().equals(""))) {
				ArrayList<String> kilogramsAndGrams = logUtils.convertWeight(1, logData.getWeight_P(), logData.getWeight_O());
				String weight_kilograms = kilogramsAndGrams.get(0);
				String weight_grams = kilogramsAndGrams.get(1);

				logData.setWeight_K(weight_kilograms);
				logData.setWeight_G(weight_grams);
			}

			if(logData.getLength_In() != null && !logData.getLength_In().equals("")) {
				String length_centimeters = logUtils.convertLength(0, logData.getLength_In());

				logData.setLength_Cm(length_centimeters);
			}

			if(logData.getGirth_In() != null && !logData.getGirth_In().equals("")) {
				String girth_centimeters = logUtils.convertLength(0, logData.getGirth_In());

				logData.setGirth_Cm(girth_centimeters);
			}
			
			if(logData.getdepth_Ft() != null && !logData.getdepth_Ft().equals("")) {
				String depth_meters = logUtils.convertDepth(0, logData.getdepth_Ft());

				logData.setdepth_Mt(depth_meters);
			}
		} else { // METRIC
			if((logData.getWeight_K() != null && !logData.getWeight_K().equals("")) || (logData.getWeight_G() != null && !logData.getWeight_G().equals(""))) {
				ArrayList<String> poundsAndOunces = logUtils.convertWeight(0, logData.getWeight_K(), logData.getWeight_G());
				String weight_pounds = poundsAndOunces.get(0);
				String weight_ounces = poundsAndOunces.get(1);

				logData.setWeight_P(weight_pounds);
				logData.setWeight_O(weight_ounces);
			}

			if(logData.getLength_Cm() != null && !logData.getLength_Cm().equals("")) {
				String length_inches = logUtils.convertLength(1, logData.getLength_Cm());
				logData.setLength_In(length_inches);
			}

			if(logData.getGirth_Cm() != null && !logData.getGirth_Cm().equals("")) {
				String girth_inches = logUtils.convertLength(1, logData.getGirth_Cm());
				logData.setGirth_In(girth_inches);
			}

			if(logData.getdepth_Mt() != null && !logData.getdepth_Mt().equals("")) {
				String depth_feet = logUtils.convertDepth(1, logData.getdepth_Mt());

				logData.setdepth_Ft(depth_feet);
			}
		}

		// The water temperature is converted to the unit that was not entered, following the
		// temperature setting.
		if(temperatureUnit.equals("301")) {
			if(logData.getWaterTempF() != null && !logData.getWaterTempF().equals("")) {
				String waterTempInCelsius = logUtils.convertTemperature(1, logData.getWaterTempF());
				logData.setWaterTempC(waterTempInCelsius);
			}
		} else {
			if(logData.getWaterTempC() != null && !logData.getWaterTempC().equals("")) {
				String waterTempInFahrenheit = logUtils.convertTemperature(0, logData.getWaterTempC());
				logData.setWaterTempF(waterTempInFahrenheit);
			}
		}
	}

	/***
	 * Retrieve saved standard rigging items
	 * ***/
	private ArrayList<ListData> queryStandardRiggings() {
		// Opens its own helper and database, reads every standard rigging as an id and name pair
		// sorted by name, and closes both before returning.
		ArrayList<ListData>	  getItem = new ArrayList<>();
		getItem.clear();

		DatabaseHelper	dbHelper1 = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase	database1 = dbHelper1.getReadableDatabase();

		String		statement = "SELECT Stanrigid,stanrigname FROM RiggingStandard ORDER BY stanrigname";
		Cursor		 cur = database1.rawQuery(statement, null);

		ListData lData;
		String 		data;
		int dataId;

		if (cur != null) {
			if (cur.moveToFirst() ) {
				do {
					dataId = cur.getInt(0);
					data 	 = cur.getString(1);
					lData = new ListData(dataId, data);
					getItem.add(lData);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		database1.close();
		dbHelper1.close();

		return getItem;
	}

	/***
	 * Retrieve saved custom rigging items
	 * ***/
	private ArrayList<ListData> queryCustomRiggings() {
		ArrayList<ListData>	  getItem = new ArrayList<>();

		DatabaseHelper	dbHelper1 = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase	database1 = dbHelper1.getReadableDatabase();

		// Same shape as the standard query, limited to the current user's custom riggings through
		// a bound parameter.
		String		statement = "SELECT CusRigId,CusRigname FROM tblriggingcustom WHERE CusRigUserid=? ORDER BY CusRigname ASC";
		Cursor		 cur = database1.rawQuery(statement, new String[]{String.valueOf(userId)});

		ListData lData;
		String 		data;
		int dataId;

		if (cur != null) {
			if (cur.moveToFirst() ) {
				do {
					dataId = cur.getInt(0);
					data 	 = cur.getString(1);
					lData = new ListData(dataId, data);
					getItem.add(lData);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		database1.close();
		dbHelper1.close();

		return getItem;
	}

	/***
	 * Build strings for the different rigging types
	 * ***/
	private void buildRiggingStrings() {
		// Walks fishLogRiggingList and sorts rows by type: item rows go to riggingList and the
		// type and name strings, saved riggings to riggingIds; rows with an empty type are
		// skipped.
		riggingIds = "";
		riggingTypes = "";
		riggingNames = "";

		riggingList = new ArrayList<>();
		for(int i = 0; i < fishLogRiggingList.size(); i++) {
			String riggingType = fishLogRiggingList.get(i);
			if(riggingType == null || riggingType.equals("")) continue;
			// Rigging items are stored as type and name; for example, a Line named "Mono" adds
			// "Line," to the types and "Mono:" to the names.
			if(riggingType.equals(getString(R.string.LOG_HEADING_LINE)) || riggingType.equals("Connector") || riggingType.equals(getString(R.string.LOG_HEADING_WEIGHT)) || riggingType.equals("Float") || riggingType.equals(getString(R.string.LOG_HEADING_MISC)) || riggingType.equals(getString(R.string.LOG_HEADING_NOTE))) {
				LogFishRigging temp = new LogFishRigging();
				temp.setRiggingType(riggingType);
				temp.setRiggingName(fishLogDescList.get(i));
				riggingList.add(temp);
				riggingTypes = riggingTypes.trim() + riggingType + ",";
				riggingNames = riggingNames.trim() + fishLogDescList.get(i) + ":";
			}
			else if(riggingType.equals("custom")) {
				// Saved riggings are stored by id with their source, so ids 4 (custom) and 9
				// (system) build "4:custom,9:system," before the trim below.
				riggingIds = riggingIds.trim() + fishLogSaveList.get(i) + ":custom,";
			}
			else if(riggingType.equals("system") || riggingType.equals("standard")) {
				riggingIds = riggingIds.trim() + fishLogSaveList.get(i) + ":system,";
			}
		}
		// Drops the trailing comma; an empty string is left as it is.
		if(riggingIds.length() > 0) riggingIds = riggingIds.substring(0, riggingIds.length() - 1);
	}

	/***
	 * Save the current Fish Log entry to the local database
	 * ***/
	private boolean saveLog() {
		// Inserts the record into LogFishtbl and then its rigging items into tblLogFishRigging; it
		// returns false when either insert fails. Needs buildRiggingStrings to have set
		// riggingList.
		boolean val = true;

		dbHelper = new DatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("IDFishSpecies", logData.getIDFishSpecies());
		// The user id column comes from the database helper, not from logData.
		values.put("IDFishUserId", dbHelper._IDFishUserIdForSQL());
		values.put("LureIsCustom", logData.getLureIsCustom());
		values.put("IDFishLureID", logData.getIDFishLureID());
		values.put("IDFishMethodID", logData.getIDFishMethodID());
		values.put("FishName", logData.getFishName());
		values.put("IsFavorite", logData.getIsFavorite());

		values.put("Weight_P", logData.getWeight_P());
		values.put("Weight_O", logData.getWeight_O());
		values.put("Weight_K", logData.getWeight_K());
		values.put("Weight_G", logData.getWeight_G());
		values.put("Length_In", logData.getLength_In());
		values.put("Length_Cm", logData.getLength_Cm());
		values.put("CaughtDateTime", logData.getCaughtDateTime());
		// Stored as signed decimal degrees, the form setCaughtGPSLat/Long read back.
		values.put("CaughtGPSLat", ("S".equals(logData.getCaughtGPSDirectionLat()) ? "-" : "") + Location.convert(logData.getCaughtGPSLat()));
		values.put("CaughtGPSLong", ("W".equals(logData.getCaughtGPSDirectionLong()) ? "-" : "") + Location.convert(logData.getCaughtGPSLong()));
		values.put("CaughtLocDesc", logData.getCaughtLocDesc());
		values.put("Imgpath", logData.getImgpath());
		values.put("Videopath", logData.getVideopath());
		values.put("Audiopath", logData.getAudiopath());
		values.put("Girth_In", logData.getGirth_In());
		values.put("Girth_Cm", logData.getGirth_Cm());
		values.put("TempF", logData.getTempF());
		values.put("TempC", logData.getTempC());
		values.put("WindSpeedMPH", logData.getWindSpeedMPH());
		values.put("WindSpeedKMPH", logData.getWindSpeedKMPH());
		values.put("WindDirection", logData.getWindDirection());
		values.put("PrecipitationIN", logData.getPrecipitationIN());
		values.put("PrecipitationMM", logData.getPrecipitationMM());
		values.put("Pressure", logData.getPressure());
		values.put("VisibilityMt", logData.getVisibilityMt());
		values.put("VisibilityKm", logData.getVisibilityKm());
		values.put("WeatherImage", logData.getWeatherImage());
		values.put("Forecast", logData.getForecast());
		values.put("depth_Mt", logData.getdepth_Mt());
		values.put("depth_Ft", logData.getdepth_Ft());
		values.put("IDFishStructureId", logData.getIDFishStructureId());
		values.put("IDFishScenarioId", logData.getIDFishScenarioId());
		values.put("WaterTempF", logData.getWaterTempF());
		values.put("WaterTempC", logData.getWaterTempC());
		values.put("FishRigging", logData.getRiggingIDs());
		values.put("note", logData.getNote());
		values.put("FishCreateDate", logData.getFishCreateDate());
		values.put("FishModdate", logData.getFishModdate());
		values.put("IDFishScenarioTypeId", logData.getIDFishScenarioTypeId());
		values.put("updflg", 1);

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long id = database.insert("LogFishtbl", null, values);

		database.close();
		dbHelper.close();

		// Rigging items need the new log's row id, so they are written only after the main insert
		// succeeds.
		if (id != -1) {
			if (riggingList.size() > 0) {
				id = insertRiggingRows(id);
				if (id == -1) {
					val = false;
				}
			}
		} else {
			// May be called from the background task, so the alert is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new android.app.AlertDialog.Builder(LogFishActivity.this)
							.setTitle("There appears to be a database corruption problem. Please contact support")
							.setPositiveButton("Okay", null)
							.show();
				}
			});
			val = false;
		}

		return val;
	}

	/***
	 * Insert rigging string values
	 * ***/
	private long insertRiggingRows(long fishLogId) {
		// Opens a fresh helper per item and returns the id of the last insert only, so the caller
		// sees a failure only when the final item fails.
		long id = -1;

		for (int i = 0 ; i < riggingList.size(); i++) {
			DatabaseHelper	dbHelper = new DatabaseHelper(this);
			SQLiteDatabase	database = dbHelper.openDatabaseInWritableMode();
			ContentValues values = new ContentValues();

			values.put("IDFish", fishLogId);
			values.put("riggingName", riggingList.get(i).getRiggingName());
			values.put("riggingType", riggingList.get(i).getRiggingType());

			id = database.insert("tblLogFishRigging", null, values);

			database.close();
			dbHelper.close();
		}

		return id;
	}

	/***
	 * Check whether all log fields are empty
	 * ***/
	private boolean isLogBlank() {
		boolean blank = true;

		// A just-saved form counts as blank, so leaving it asks no question.
		if(listState == 2) return true;

		// Checks the descriptions of rows 0 to 10; any non-blank text means the form has input.
		for(int i = 0; i < 11; i++) {
			if(!fishLogDescList.get(i).trim().equals("")) {
				return false;
			}
		}
		return blank;
	}

	/***
	 * Load the last saved fields into their respective value and position
	 * ***/
	private boolean loadRetentiveData() {
		// Returns true only when logFish.ser exists and deserializes into retentiveData; any
		// failure leaves the field as it was and returns false.
		FileInputStream fis = null;
		ObjectInputStream is = null;

		try {
			// A missing file is the normal first-run case and is silently treated as no saved
			// form.
			fis = openFileInput("logFish.ser");
			is = new ObjectInputStream(fis);
			retentiveData = (FishLogRetentiveData) is.readObject();
			is.close();
			fis.close();
			return true;
		} catch (FileNotFoundException e) {
			// No saved data yet
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
			closeQuietly(fis);
		}

		return false;
	}

	/**
	 * Closes a stream and only logs an IOException; null is ignored, so it can run in finally
	 * blocks after a partial open.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * Build a location description from the current city, state and country
	 * ***/
	final String getLocationDescription() {
		// Joins city, state and country with ", ", skipping empty parts; for example, city empty,
		// state "Ohio", country "USA" gives "Ohio, USA", and all parts empty give "".
		String	result = "",
				cityName = CurrentLocation.getCurrentCityName(),
				stateName = CurrentLocation.getCurrentStateName(),
				countryName = CurrentLocation.getCurrentCountryName();

		if(cityName == null || cityName.equals("")) cityName = "";
		if(stateName == null || stateName.equals("")) {
			stateName = cityName;
		} else if(cityName != null && !cityName.equals("")) {
			stateName = cityName + ", " + stateName;
		}

		if(countryName == null || countryName.equals("")) {
			countryName = stateName;
		} else if(stateName != null && !stateName.equals("")) {
			countryName = stateName + ", " + countryName;
		}
		result = countryName;
		return result;
	}

	/***
	 * Capture Sound Source
	 * ***/
	private void toggleRecording(boolean recording) {
		// True starts a new recording and false stops the current one; callers pass readyToRecord.
		if(recording) {
			startAudioRecording();
		} else {
			stopAudioRecording();
		}
	}

	/***
	 * Initialize the log form
	 * ***/
	private void initDefaultFields() {
		// Starts a weather fetch for the current position and rebuilds the 13 default rows in
		// every parallel list, then sets logData's date, position and location defaults.
		new WeatherTask().execute(String.valueOf(CurrentLocation.getCurrentLat()), String.valueOf(CurrentLocation.getCurrentLon()));

		// Default icon list
		fishLogIconList.clear();
		// The icon list is cleared and refilled before the others so it has the same 13 entries.
		fishLogIconList.addAll(Arrays.asList(defaultIcons));

		// Titles of all the log fields
		lstFishLogTitle.clear();

		// Description of all the log fields
		fishLogDescList.clear();
		fishLogSaveList.clear();
		fishLogDefaultList.clear();
		fishLogRiggingList.clear();
		// Tells an existing adapter at once that its lists were emptied, before they are refilled.
		if(logAdapter != null) logAdapter.notifyDataSetChanged();

		// The titles are added in row order 0 to 12; every other list is filled in this same
		// order.
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_SPECIES));
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_WEIGHT));
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_LENGTH));
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_GIRTH));
		lstFishLogTitle.add("Lure / Bait");
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_METHOD));
		lstFishLogTitle.add("Rigging (new item)");
		lstFishLogTitle.add("Scenario");
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_STRUCTURE));
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_WATER_TEMP));
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_DEPTH));
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_DATETIME));
		lstFishLogTitle.add(getString(R.string.LOG_HEADING_LOCATION));
		
		descriptions[0]	= "";
		descriptions[1]	= "";
		descriptions[2]	= "";
		descriptions[3]	= "";
		descriptions[4]	= "";
		descriptions[5]	= "";
		descriptions[6]	= "";
		descriptions[7]	= "";
		descriptions[8]	= "";
		descriptions[9]	= "";
		descriptions[10]	= "";
		// Date/time and location start filled in, so they pass a mandatory check without user
		// input.
		descriptions[11]	= DateTimeDialog.getLongStringFromDate(new Date());
		descriptions[12]	= getLocationDescription();
		
		defaultHints[0]	= "Tap to select a species.";
		defaultHints[1]	= "Tap to enter a weight.";
		defaultHints[2]	= "Tap to enter a length.";
		defaultHints[3]	= "Tap to enter a measurement.";
		defaultHints[4]	= "Tap to select a lure or bait.";
		defaultHints[5]	= "Tap to select a method.";
		defaultHints[6]	= "Tap to select a rigging.";
		defaultHints[7]	= "Tap to select a scenario.";
		defaultHints[8]	= "Tap to select a structure.";
		defaultHints[9]	= "Tap to enter a temperature.";
		defaultHints[10]	= "Tap to enter a depth.";
		defaultHints[11]	= DateTimeDialog.getLongStringFromDate(new Date());
		defaultHints[12]	= "Use currrent GPS position.";
		
		// logData gets the same now and current position that the rows show.
		logData.setCaughtDateTime(DateTimeDialog.getStringFromDate(new Date()));
		logData.setCaughtGPSLat(String.valueOf(CurrentLocation.getCurrentLat()));
		logData.setCaughtGPSLong(String.valueOf(CurrentLocation.getCurrentLon()));
		logData.setCaughtLocDesc(getLocationDescription());
		logData.setFishCreateDate(DateTimeDialog.getStringFromDate(new Date()));
		logData.setFishModdate(DateTimeDialog.getStringFromDate(new Date()));
		
		LogFishActivity.fishLogDescList.addAll(Arrays.asList(descriptions));
		LogFishActivity.fishLogDefaultList.addAll(Arrays.asList(defaultHints));
		// Adds the 13 nulls of saveValues.
		fishLogSaveList.addAll(Arrays.asList(saveValues));
		// Thirteen empty rigging types, one for each default row.
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
		fishLogRiggingList.add("");
	}

	/***
	 * Save the specific fields for future reference plus the media paths
	 * ***/
	private void saveRetentiveData() {
		// Overwrites logFish.ser with retentiveData; an open failure saves nothing and other I/O
		// errors are only logged.
		FileOutputStream fos;
		ObjectOutputStream os;

		try {
			fos = openFileOutput("logFish.ser", Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(retentiveData);
			os.close();
			fos.close();
		} catch (FileNotFoundException e) {
			// Nothing is saved when the file can't be opened
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/***
	 * Start recording audio until it reaches 5 minutes or the stop record is tapped by the user
	 * ***/
	private void startAudioRecording() {
		// The audio file goes to the audios folder under the shared timestamp name and its path is
		// stored in logData before recording starts.
		String nameAudio = audioFolder + "/" + fileTimestamp + ".3gp";

		logData.setAudiopath(nameAudio);
		recorder = new MediaRecorder();

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setOutputFile(nameAudio);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 300000 ms is five minutes; on reaching it, the info listener relabels the button and
		// stops the recorder.
		recorder.setMaxDuration(300000);
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
				if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					recordButton.setText("Audio Recorded!");
					stopAudioRecording();
				}
			}
		});

		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The chronometer runs alongside the recorder, and readyToRecord false makes the next tap
		// stop recording.
		recorder.start();
		chronometer.start();
		readyToRecord = false;
	}

	/***
	 * Stop recording audio when stop recording button is tapped
	 * ***/
	private void stopAudioRecording() {
		// Also used by the dialog buttons when nothing is recording; the null check makes that a
		// no-op for the recorder.
		readyToRecord = true;
		chronometer.stop();
		if(null != recorder) {
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	/***
	 * Setup and show the audio recording user interface
	 * ***/
	private void setupAudioDialog(AlertDialog.Builder builder) {
		// Save stops the recorder and marks audio as attached; Cancel only stops it, which leaves
		// the path already set in logData.
		builder
				.setView(getLayoutInflater().inflate(R.layout.log_audio_recording, null))
				.setPositiveButton(getString(R.string.GLOBAL_SAVE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						hasAudio = true;
						readyToRecord = true;
						stopAudioRecording();
						audioButton.setBackgroundResource(R.drawable.audiosaved);
					}
				})
				.setNegativeButton(getString(R.string.GLOBAL_CANCEL), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						stopAudioRecording();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

		// The chronometer and record button live in the dialog's layout, so they can only be
		// looked up after show has created its content.
		chronometer		= (Chronometer)alert.findViewById(R.id.chronometer);
		recordButton	= (Button)alert.findViewById(R.id.btn_audio_rec);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<String> requestPermissions = new ArrayList<>();
				requestPermissions.add(Manifest.permission.RECORD_AUDIO);
				requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				requestPermission(requestPermissions, new PermissionRequestCallback() {
					@Override
					public void permissionRequestCompleted(boolean isPermissionGranted) {
						if(!isPermissionGranted) {
							Toast.makeText(LogFishActivity.this, "FishingMobile doesn’t have permission to access your microphone.", Toast.LENGTH_SHORT).show();
						} else {
							// The first granted tap starts recording and relabels the button to
							// stop; the second stops it and disables the button.
							toggleRecording(readyToRecord);
							if(!readyToRecord) {
								recordButton.setText("Stop Recording");
							} else {
								recordButton.setText("Audio Recorded!");
								recordButton.setClickable(false);
								recordButton.setFocusable(false);
							}
						}
					}
				});
			}
		});
	}

	/***
	 * Setup camera user interface for photos
	 * ***/
	private void setupPhotoDialog(AlertDialog.Builder builder) {
		// Photos come either from the camera into images/<timestamp>.png, with request code 102,
		// or from the gallery with code 101; both are handled in onActivityResult.
		String[] items = {"Take New Photo", "Select from Gallery"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0: // Take Photo
						dialog.cancel();
						List<String> requestPermissions = new ArrayList<>();
						requestPermissions.add(Manifest.permission.CAMERA);
						requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
						requestPermission(requestPermissions, new PermissionRequestCallback() {
							@Override
							public void permissionRequestCompleted(boolean isPermissionGranted) {
								if(!isPermissionGranted) {
									Toast.makeText(LogFishActivity.this, "FishingMobile doesn’t have permission to access your camera.", Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									File imagesFolder= new File(mediaFolder , "images");

									if(!imagesFolder.exists()) {
										imagesFolder.mkdir();
									}

									// The file path is kept in cameraFile so onActivityResult, or
									// the restore after recreation, can read the capture.
									cameraFile = new File(imagesFolder, fileTimestamp + ".png");
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
									startActivityForResult(intent, 102);
								}
							}
						});
						break;

					case 1: // Select from Gallery
						dialog.cancel();
						// The gallery request needs no permission request here.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
						break;
				}
			}
		});

		builder.setNeutralButton(getString(R.string.GLOBAL_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/***
	 * Setup video recording user interface
	 * ***/
	private void setupVideoDialog(AlertDialog.Builder builder) {
		// Videos are recorded into videos/<timestamp>.mp4 with request code 104 or picked from the
		// gallery with code 103.
		String[] items = {"Record New Video", "Select from Gallery"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0: // Record Video
						dialog.cancel();
						List<String> requestPermissions = new ArrayList<>();
						requestPermissions.add(Manifest.permission.CAMERA);
						requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
						requestPermission(requestPermissions, new PermissionRequestCallback() {
							@Override
							public void permissionRequestCompleted(boolean isPermissionGranted) {
								if(!isPermissionGranted) {
									Toast.makeText(LogFishActivity.this, "FishingMobile doesn’t have permission to access your camera.", Toast.LENGTH_SHORT).show();
								} else {
									Intent	intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
									File videosFolder = new File(mediaFolder , "videos");

									if(!videosFolder.isDirectory()) {
										videosFolder.mkdir();
									}

									camcorderFile = new File(videosFolder, fileTimestamp + ".mp4");
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camcorderFile));
									// The camera app is asked to stop after 300 seconds.
									intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);
									startActivityForResult(intent, 104);
								}
							}
						});
						break;

					case 1: // Select from Gallery
						Intent	intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("video/*");
						startActivityForResult(intent, 103);
						dialog.cancel();
						break;
				}
			}
		});

		builder.setNeutralButton(getString(R.string.GLOBAL_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/***
	 * Initialize optional attachment icons
	 * ***/
	private void bindViews() {
		// Binds the attachment and submit/cancel buttons to buttonClickListener, finds the list
		// view, sizes the attachment buttons and chooses which banner to show.
		photoButton		= (ImageButton)findViewById(R.id.IMB_ADD_PHOTO);
		videoButton		= (ImageButton)findViewById(R.id.IMB_ADD_VIDEO);
		audioButton		= (ImageButton)findViewById(R.id.IMB_ADD_AUDIO);
		noteButton		= (ImageButton)findViewById(R.id.IMB_ADD_NOTE);
		photoButton.setOnClickListener(buttonClickListener);
		videoButton.setOnClickListener(buttonClickListener);
		audioButton.setOnClickListener(buttonClickListener);
		noteButton.setOnClickListener(buttonClickListener);

		cancelButton	= (Button)findViewById(R.id.LOG_BTN_CANCEL);
		cancelButton.setOnClickListener(buttonClickListener);
		submitButton	= (Button)findViewById(R.id.LOG_BTN_SUBMIT);
		submitButton.setOnClickListener(buttonClickListener);

		logListView		= (ListView)findViewById(R.id.LSV_LOG);

		// Bottom Button Space
		LinearLayout	bottomSpaceLayout = (LinearLayout)findViewById(R.id.LNL_BOTTOM);
		bottomSpaceLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Makes the attachment buttons nearly square: a 100 px wide button gets a 96 px
				// height. This runs on every layout pass, so a size already set is left alone
				// (setting it again would request yet another layout pass).
				int buttonSize = (int)(photoButton.getWidth() * 0.96F);
				if (photoButton.getLayoutParams().height == buttonSize) return;
				ViewGroup.LayoutParams layoutParams = photoButton.getLayoutParams();
				layoutParams.height = buttonSize;
				photoButton.setLayoutParams(layoutParams);

				layoutParams = videoButton.getLayoutParams();
				layoutParams.height = buttonSize;
				videoButton.setLayoutParams(layoutParams);

				layoutParams = audioButton.getLayoutParams();
				layoutParams.height = buttonSize;
				audioButton.setLayoutParams(layoutParams);

				layoutParams = noteButton.getLayoutParams();
				layoutParams.height = buttonSize;
				noteButton.setLayoutParams(layoutParams);
			}
		});

		// A house ad from the local database wins when online; otherwise the Google banner is
		// loaded if enabled and a unit id is set; offline, both banners are hidden.
		AdView adBanner = (AdView)findViewById(R.id.adView);
		com.google.android.gms.ads.AdView googleAdView = (com.google.android.gms.ads.AdView)findViewById(R.id.admobView);
		Ad adData;

		DatabaseHelper	helper = new DatabaseHelper(this);
		helper.openDatabase();
		// Looks up the ad whose type is "mobile_fish_logs_page".
		adData = helper.getSingleAdWithType("mobile_fish_logs_page");
		helper.close();

		if(NetworkConnection.checkInternetConnection(this)) {
			if(adData != null) {
				adBanner.ad = adData;
				DownloadImageTask adLoader = new DownloadImageTask(this, adBanner, 320, 50);
				adLoader.execute(adData.img_url);
				return;
			}

			// When the Google banner is disabled, the method returns without hiding the Google
			// view.
			if(!ConstantURL.ACTIVATE_ADMOB) return;

			String bannerId = getResources().getString(R.string.banner_logFish_page_ad_unit_id);
			if(bannerId != null && !bannerId.trim().equals("")) {
				AdRequest adRequest = new AdRequest.Builder().build();
				googleAdView.loadAd(adRequest);
				googleAdView.setVisibility(View.VISIBLE);
				return;
			}
		} else {
			adBanner.setVisibility(View.GONE);
		}

		// Reached offline, or online when no banner unit id is set.
		googleAdView.setVisibility(View.GONE);
	}

	/***
	 * Reset positions of the saved fields
	 * ***/
	private void resetPositions() {
		// Clears every record of filled rows, so getView treats all current values as carried
		// over.
		speciesPos	= -1;
		weightPos		= -1;
		lengthPos		= -1;
		girthPos		= -1;
		lurePos			= -1;
		methodPos		= -1;
		riggingPos		= -1;
		scenarioPos		= -1;
		structurePos	= -1;
		waterTempPos	= -1;
		depthPos		= -1;
		locationPos		= -1;
		riggingPositions.clear();
	}

	/***
	 * Reset weight field after save action
	 * ***/
	private void resetWeight(final int index) {
		// Clears the weight row and all four weight fields, imperial and metric.
		fishLogSaveList.remove(index);
		fishLogSaveList.add(index, "");
		fishLogDescList.remove(index);
		fishLogDescList.add(index, "");
		logData.setWeight_G("");
		logData.setWeight_K("");
		logData.setWeight_O("");
		logData.setWeight_P("");
	}

	/***
	 * Reset location field after save action
	 * ***/
	private void resetLocation(final int index) {
		// Resets the location to the current position and its description and starts a new weather
		// fetch for it; the save value becomes "".
		new WeatherTask().execute(String.valueOf(CurrentLocation.getCurrentLat()), String.valueOf(CurrentLocation.getCurrentLon()));
		fishLogDescList.remove(index);
		fishLogDescList.add(index, getLocationDescription());
		fishLogSaveList.remove(index);
		fishLogSaveList.add(index, "");

		logData.setCaughtGPSLat(String.valueOf(CurrentLocation.getCurrentLat()));
		logData.setCaughtGPSLong(String.valueOf(CurrentLocation.getCurrentLon()));
		logData.setCaughtLocDesc(getLocationDescription());
	}

	/***
	 * Reset length field after save action
	 * ***/
	private void resetLength(final int index) {
		fishLogSaveList.remove(index);
		fishLogSaveList.add(index, "");
		fishLogDescList.remove(index);
		fishLogDescList.add(index, "");
		logData.setLength_In("");
		logData.setLength_Cm("");
	}

	/***
	 * Reset girth field after save action
	 * ***/
	private void resetGirth(final int index) {
		fishLogSaveList.remove(index);
		fishLogSaveList.add(index, "");
		fishLogDescList.remove(index);
		fishLogDescList.add(index, "");
		logData.setGirth_Cm("");
		logData.setGirth_In("");
	}

	/***
	 * Reset date and time fields after save action
	 * ***/
	private void resetDateTime(final int index) {
		// The row shows the current time again and its save value is "", so the date dialog gets
		// no previous value.
		fishLogDescList.remove(index);
		fishLogDescList.add(index, DateTimeDialog.getLongStringFromDate(new Date()));
		fishLogSaveList.remove(index);
		fishLogSaveList.add(index, "");
		logData.setCaughtDateTime(DateTimeDialog.getStringFromDate(new Date()));
	}

	public long getLocalLogCount() {
		// Counts local logs for the current user; any missing or non-numeric count gives 0.
		dbHelper = new DatabaseHelper(this);
		database = dbHelper.getReadableDatabase();
		String query = "SELECT COUNT(*) FROM LogFishtbl WHERE " + dbHelper._IDFishUserIdForSQL("IDFishUserID");
		Cursor cursor = database.rawQuery(query, null);
		String count = null;
		if(cursor != null) {
			if(cursor.moveToNext()) {
				count = cursor.getString(0);
			}
			cursor.close();
		}
		database.close();
		dbHelper.close();
		try {
			return count != null ? Integer.parseInt(count) : 0;
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/***
	 * Create the Fish Log
	 * ***/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the state fields and folders are set up first, then bindViews, then the
		// rows are filled, and the adapter is attached only once the lists are final.
		super.onCreate(savedInstanceState);
		isEditing = false;

		// Any extras bundle turns on edit mode, and existingFishLogData is read from its
		// "fishData" entry.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			existingFishLogData = (FishLogData)extras.getSerializable("fishData");
			isEditing = true;
		}

		logsMandatory = new ArrayList<>();
		mandatoryCopy = new ArrayList<>();

		Date dateTime = new Date();
		// Timestamp shared by every media file name created in this activity instance.
		SimpleDateFormat sdf	= new SimpleDateFormat("yyyy_MM_dd _HH_mm_ss");
		fileTimestamp = sdf.format(dateTime);
		logData			= new FishLogData();
		logUtils	= new FishLogUtils(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		imageSampler = new SamplingImages();
		serverDatabase = new FishLogToServerDatabase(this);

		/*** LOGIN PREFERENCE ***/
		loginPrefs = getSharedPreferences("login_prefs", 0);
		userId = loginPrefs.getString("userId_key", "");
		/*** END LOGIN PREFERENCE ***/

		/*** MANDATORY FIELDS ***/
		boolean Species							= prefs.getBoolean(getString(R.string.log_mandatories_Species_key), true);
		// Species defaults to mandatory; every other field defaults to optional.
		boolean Weight							= prefs.getBoolean(getString(R.string.log_mandatories_Weight_key), false);
		boolean Length							= prefs.getBoolean(getString(R.string.log_mandatories_Length_key), false);
		boolean Girth							= prefs.getBoolean(getString(R.string.log_mandatories_Girth_key), false);
		boolean Lure_Bait						= prefs.getBoolean(getString(R.string.log_mandatories_Lure_Bait_key), false);
		boolean Method							= prefs.getBoolean(getString(R.string.log_mandatories_Method_key), false);
		boolean Rigging							= prefs.getBoolean(getString(R.string.log_mandatories_Rigging_key), false);
		boolean Scenario							= prefs.getBoolean(getString(R.string.log_mandatories_Scenario_key), false);
		boolean Structure						= prefs.getBoolean(getString(R.string.log_mandatories_Structure_key), false);
		boolean Water_Temperature			= prefs.getBoolean(getString(R.string.log_mandatories_Water_Temperature_key), false);
		boolean Depth							= prefs.getBoolean(getString(R.string.log_mandatories_Depth_key), false);
		boolean Date_Time						= prefs.getBoolean(getString(R.string.log_mandatories_Date_Time_key), false);
		boolean Location							= prefs.getBoolean(getString(R.string.log_mandatories_Location_key), false);

		// The flags are added in the 13 default row indexes, so logsMandatory lines up with the
		// default lists.
		logsMandatory.add(Species);
		logsMandatory.add(Weight);
		logsMandatory.add(Length);
		logsMandatory.add(Girth);
		logsMandatory.add(Lure_Bait);
		logsMandatory.add(Method);
		logsMandatory.add(Rigging);
		logsMandatory.add(Scenario);
		logsMandatory.add(Structure);
		logsMandatory.add(Water_Temperature);
		logsMandatory.add(Depth);
		logsMandatory.add(Date_Time);
		logsMandatory.add(Location);
		/*** END OF MANDATORY FIELDS ***/

		/*** UNITS ***/
		measurementUnit	= prefs.getString(getString(R.string.measurement_unit_key), "201");
		// Default unit codes: 201 for measurements, 401 for speed, 301 for temperature.
		speedUnit			= prefs.getString(getString(R.string.speed_unit_key), "401");
		temperatureUnit		= prefs.getString(getString(R.string.temperature_unit_key), "301");
		/*** END OF UNITS ***/

		/*** MEDIA FOLDERS ***/
		String	state	= Environment.getExternalStorageState();
		// External app storage is used when mounted, otherwise a private internal folder; audio
		// and log folders are created inside it.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mediaFolder	= getExternalFilesDir(null);

			if (!mediaFolder.exists()) {
				mediaFolder.mkdir();
			}
		} else {
			mediaFolder	= getDir("FishingMobile", Context.MODE_PRIVATE);
		}
		audioFolder	= new File(mediaFolder, "audios");
		if (!audioFolder.exists()) {
			audioFolder.mkdir();
		}

		logFolder = new File(mediaFolder, "logFish");
		if(!logFolder.exists()) {
			logFolder.mkdir();
		}
		/*** END OF MEDIA FOLDERS ***/

		SharedPreferences tidalPreference = getSharedPreferences("tidal_prefs", Context.MODE_PRIVATE);
		// When the tidal setting is on, weather is fetched for the stored tidal coordinates, saved
		// as raw double bits, instead of the current position.
		boolean isTidal = tidalPreference.getBoolean("is_tidal_key", false);
		if(isTidal) {
			double lat = Double.longBitsToDouble(tidalPreference.getLong("tidal_latitude", 0));
			double lon = Double.longBitsToDouble(tidalPreference.getLong("tidal_longitude", 0));

			new WeatherTask().execute("" + lat, "" + lon);
		} else {
			/*** WEATHER ***/
			new WeatherTask().execute(String.valueOf(CurrentLocation.getCurrentLat()), String.valueOf(CurrentLocation.getCurrentLon()));
			/*** END OF WEATHER ***/
		}

		DisplayMetrics	displayMetrics = getResources().getDisplayMetrics();
		screenWidth		= displayMetrics.widthPixels;
		screenHeight	= displayMetrics.heightPixels;

		// Must run before loadExistingLog, which relabels buttons that bindViews looks up.
		bindViews();

		logData.setIDFishUserId(userId);
		logData.setUpdflg("1");

		// The saved form is reused only for new logs; edit mode always rebuilds the defaults and
		// loads the edited log instead.
		if(loadRetentiveData() && !isEditing) {
			this.riggingsCount = retentiveData.getRiggingsCount();
			lstFishLogTitle = retentiveData.getLstFishLogTitle();
			LogFishActivity.fishLogDescList = retentiveData.getFishLogDescList();
			LogFishActivity.fishLogSaveList = retentiveData.getFishLogSaveList();
			LogFishActivity.fishLogRiggingList = retentiveData.getFishLogRiggingList();
			LogFishActivity.fishLogDefaultList = retentiveData.getFishLogDefaultList();
			// Saved icons are used only when the saved form had rigging rows; otherwise the 13
			// default icons are reloaded.
			if(this.riggingsCount > 0) {
				fishLogIconList = retentiveData.getFishLogIconList();
			} else {
				fishLogIconList.clear();
				fishLogIconList.addAll(Arrays.asList(defaultIcons));
			}
			this.listState = retentiveData.getTextColor();
			this.mandatoryCopy = retentiveData.getLogsMand();
			// Rows 0 to 5 and the last seven rows take the current preferences while the rigging
			// rows in between keep their stored false. For example, a saved list of 15 entries
			// refreshes 0 to 5 and 8 to 14 from preference rows 0 to 5 and 6 to 12.
			for(int i = 0; i < 6; i++) {
				this.mandatoryCopy.remove(i);
				this.mandatoryCopy.add(i, logsMandatory.get(i));
			}
			int size = this.mandatoryCopy.size();
			this.mandatoryCopy.remove(size - 1);
			this.mandatoryCopy.add(size - 1, logsMandatory.get(logsMandatory.size() - 1));
			this.mandatoryCopy.remove(size - 2);
			this.mandatoryCopy.add(size - 2, logsMandatory.get(logsMandatory.size() - 2));
			this.mandatoryCopy.remove(size - 3);
			this.mandatoryCopy.add(size - 3, logsMandatory.get(logsMandatory.size() - 3));
			this.mandatoryCopy.remove(size - 4);
			this.mandatoryCopy.add(size - 4, logsMandatory.get(logsMandatory.size() - 4));
			this.mandatoryCopy.remove(size - 5);
			this.mandatoryCopy.add(size - 5, logsMandatory.get(logsMandatory.size() - 5));
			this.mandatoryCopy.remove(size - 6);
			this.mandatoryCopy.add(size - 6, logsMandatory.get(logsMandatory.size() - 6));
			this.mandatoryCopy.remove(size - 7);
			this.mandatoryCopy.add(size - 7, logsMandatory.get(logsMandatory.size() - 7));
			logsMandatory = this.mandatoryCopy;
			logData = retentiveData.getFishLogData();
			// Attachments and the note are never carried over to the next log.
			logData.setAudiopath("");
			logData.setVideopath("");
			logData.setImgpath("");
			logData.setNote("");
			photoBitmap = null;

			// Location and date/time are counted from the end because saved rigging rows shift
			// them.
			resetLocation(LogFishActivity.fishLogDescList.size() - 1);
			resetDateTime(LogFishActivity.fishLogDescList.size() - 2);

			// When the temperature unit changed since the form was saved, the row is rebuilt from
			// the stored value in the current unit.
			if(!temperatureUnit.equals(retentiveData.getTemperatureUnit()) && logData.getWaterTempF() != null) {
				int tempIndex = LogFishActivity.fishLogDescList.size() - 4;
				LogFishActivity.fishLogDescList.remove(tempIndex);
				LogFishActivity.fishLogSaveList.remove(tempIndex);
				if(temperatureUnit.equals("301")) {
					LogFishActivity.fishLogDescList.add(tempIndex, logData.getWaterTempF() + " °F");
					LogFishActivity.fishLogSaveList.add(tempIndex, Rounding.roundToDecimalPlaces(logData.getWaterTempF(), 0));
				} else {
					LogFishActivity.fishLogDescList.add(tempIndex, logData.getWaterTempC() + " °C");
					LogFishActivity.fishLogSaveList.add(tempIndex, Rounding.roundToDecimalPlaces(logData.getWaterTempC(), 0));
				}
			}

			// Depth is rebuilt the same way, as "feet:0" or "metres:centimetres".
			if(!measurementUnit.equals(retentiveData.getMeasurementUnit()) && logData.getdepth_Ft() != null) {
				int depthIndex = LogFishActivity.fishLogDescList.size() - 3;
				LogFishActivity.fishLogDescList.remove(depthIndex);
				LogFishActivity.fishLogSaveList.remove(depthIndex);
				if(measurementUnit.equals("201")) {
					LogFishActivity.fishLogDescList.add(depthIndex, logData.getdepth_Ft() + " feet");
					LogFishActivity.fishLogSaveList.add(depthIndex, Rounding.roundToDecimalPlaces(logData.getdepth_Ft(), 0) + ":0");
				} else {
					LogFishActivity.fishLogDescList.add(depthIndex, logData.getdepth_Mt() + " m");
					LogFishActivity.fishLogSaveList.add(depthIndex, Integer.parseInt(Rounding.removeStringDecimalPart(logData.getdepth_Mt())) + ":" + Rounding.roundToDecimalPlaces("" + Float.valueOf(logData.getdepth_Mt())%1*100, 0));
				}
			}
		}
		else {
			// No saved form, or edit mode: start from defaults, then overlay the edited log when
			// there is one.
			initDefaultFields();
			if(isEditing) {
				loadExistingLog();
			}
		}

		logAdapter = new LogAdapter();
		logListView.setAdapter(logAdapter);

		/***
		 * Click event for the title button
		 * ***/
		imbTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title button leaves the form, asking first when it has input; a form opened
				// from the recent apps list goes to LoginActivity instead of finishing.
				if(!isLogBlank()) {
					final CustomAlertDialog alert = new CustomAlertDialog(LogFishActivity.this);

					alert.setTitle(getString(R.string.GLOBAL_EXIT));
					alert.setMessage(getString(R.string.ALERT_EXIT_LOGFISH));
					alert.show();

					alert.btnYes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alert != null && alert.isShowing()){
								alert.dismiss();
							}
							if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
								Intent moveIntent = new Intent(LogFishActivity.this, LoginActivity.class);
								startActivity(moveIntent);

							} else {
								finish();
							}
						}
					});
				} else {
					if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
						Intent moveIntent = new Intent(LogFishActivity.this, LoginActivity.class);
						startActivity(moveIntent);

					} else {
						finish();
					}
				}
			}
		});
		/***** End of Title button Click Event *****/

		/***
		 * Click event for the setting button
		 * ***/
		if(imbLeft != null) {
			imbLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The settings button opens SettingsActivity, asking first when the form has
					// input; the form stays open behind it.
					if(!isLogBlank()) {
						final CustomAlertDialog alert = new CustomAlertDialog(LogFishActivity.this);

						alert.setTitle(getString(R.string.GLOBAL_EXIT));
						alert.setMessage(getString(R.string.ALERT_EXIT_LOGFISH));
						alert.show();

						alert.btnYes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (alert != null && alert.isShowing()) {
									alert.dismiss();
								}

								Intent moveIntent = new Intent(LogFishActivity.this, SettingsActivity.class);
								startActivity(moveIntent);
							}
						});
					} else {
						Intent moveIntent = new Intent(LogFishActivity.this, SettingsActivity.class);
						startActivity(moveIntent);
					}
				}
			});
		}
		/***** End of SETTINGS button Click Event *****/

		/***
		 * Click event for the home button
		 * ***/
		imbRight.setBackgroundResource(R.drawable.actionbar_dashboard_bg);
		imbRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home button opens the dashboard and finishes this activity, asking first
				// when the form has input.
				if(!isLogBlank()) {
					final CustomAlertDialog alert = new CustomAlertDialog(LogFishActivity.this);

					alert.setTitle(getString(R.string.GLOBAL_EXIT));
					alert.setMessage(getString(R.string.ALERT_EXIT_LOGFISH));
					alert.show();

					alert.btnYes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alert != null && alert.isShowing()){
								alert.dismiss();
							}
							startActivity(new Intent(LogFishActivity.this, DashBoardActivity.class));
							LogFishActivity.this.finish();
						}
					});
				} else {
					startActivity(new Intent(LogFishActivity.this, DashBoardActivity.class));
					LogFishActivity.this.finish();
				}
			}
		});
		/***** End of Home Button Click Event *****/

		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Flags for rows 0 to 5 are replaced by index; the later ones use set with an
				// index counted from the end, because rigging rows sit between them.
				if(key.equals(getString(R.string.log_mandatories_Species_key))) {
					logsMandatory.remove(0);
					logsMandatory.add(0, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Species_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Weight_key))) {
					logsMandatory.remove(1);
					logsMandatory.add(1, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Weight_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Length_key))) {
					logsMandatory.remove(2);
					logsMandatory.add(2, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Length_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Girth_key))) {
					logsMandatory.remove(3);
					logsMandatory.add(3, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Girth_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Lure_Bait_key))) {
					logsMandatory.remove(4);
					logsMandatory.add(4, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Lure_Bait_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Method_key))) {
					logsMandatory.remove(5);
					logsMandatory.add(5, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Method_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Rigging_key))) {
					logsMandatory.set(logsMandatory.size() - 7, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Rigging_key), true));
				}  else if(key.equals(getString(R.string.log_mandatories_Scenario_key))) {
					logsMandatory.set(logsMandatory.size() - 6, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Scenario_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Structure_key))) {
					logsMandatory.set(logsMandatory.size() - 5, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Structure_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Water_Temperature_key))) {
					logsMandatory.set(logsMandatory.size() - 4, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Water_Temperature_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Depth_key))) {
					logsMandatory.set(logsMandatory.size() - 3, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Depth_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Date_Time_key))) {
					logsMandatory.set(logsMandatory.size() - 2, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Date_Time_key), true));
				} else if(key.equals(getString(R.string.log_mandatories_Location_key))) {
					logsMandatory.set(logsMandatory.size() - 1, sharedPreferences.getBoolean(getString(R.string.log_mandatories_Location_key), true));
				} else if(key.equals(getString(R.string.measurement_unit_key))) {
					// A measurement unit change clears the weight, length and depth rows and their
					// logData fields, since the stored values belong to the old unit, then copies
					// the matching weather values.
					measurementUnit = prefs.getString(getString(R.string.measurement_unit_key), "201");
					LogFishActivity.fishLogDescList.remove(1);
					LogFishActivity.fishLogDescList.add(1, "");
					LogFishActivity.fishLogDescList.remove(2);
					LogFishActivity.fishLogDescList.add(2, "");
					LogFishActivity.fishLogDescList.remove(logAdapter.getCount() - 3);
					LogFishActivity.fishLogDescList.add(logAdapter.getCount() - 3, "");
					logData.setWeight_G("");
					logData.setWeight_K("");
					logData.setWeight_O("");
					logData.setWeight_P("");
					logData.setLength_Cm("");
					logData.setLength_In("");
					logData.setdepth_Ft("");
					logData.setdepth_Mt("");
					LogFishActivity.fishLogSaveList.remove(1);
					LogFishActivity.fishLogSaveList.add(1, "");
					LogFishActivity.fishLogSaveList.remove(2);
					LogFishActivity.fishLogSaveList.add(2, "");
					LogFishActivity.fishLogSaveList.remove(logAdapter.getCount() - 3);
					LogFishActivity.fishLogSaveList.add(logAdapter.getCount() - 3, "");
					logAdapter.notifyDataSetChanged();
					// Only the precipitation, visibility and pressure fields for the new unit are
					// refreshed from the last weather result.
					if(weatherResults != null && weatherResults.getCurrentObservationInfo() != null) {
						if(measurementUnit.equals("201")) {
							logData.setPrecipitationIN(weatherResults.getCurrentObservationInfo().precipToday_english);
							logData.setVisibilityMt(weatherResults.getCurrentObservationInfo().visibility_mi);
							logData.setPressure(weatherResults.getCurrentObservationInfo().pressure_english);
						} else {
							logData.setPrecipitationMM(weatherResults.getCurrentObservationInfo().precipToday_metric);
							logData.setVisibilityKm(weatherResults.getCurrentObservationInfo().visibility_km);
							logData.setPressure(weatherResults.getCurrentObservationInfo().pressure_metric);
						}
					}
				} else if(key.equals(getString(R.string.temperature_unit_key))) {
					// A temperature unit change clears the water temperature row and both logData
					// fields, then refreshes the air temperature for the new unit.
					temperatureUnit = prefs.getString(getString(R.string.temperature_unit_key), "301");
					LogFishActivity.fishLogDescList.remove(logAdapter.getCount() - 4);
					LogFishActivity.fishLogDescList.add(logAdapter.getCount() - 4, "");
					LogFishActivity.fishLogSaveList.remove(logAdapter.getCount() - 4);
					LogFishActivity.fishLogSaveList.add(logAdapter.getCount() - 4, "");
					logData.setWaterTempC("");
					logData.setWaterTempF("");
					logAdapter.notifyDataSetChanged();
					if(weatherResults != null && weatherResults.getCurrentObservationInfo() != null) {
						if(temperatureUnit.equals("301")) {
							logData.setTempF(weatherResults.getCurrentObservationInfo().temp_f);
						} else {
							logData.setTempC(weatherResults.getCurrentObservationInfo().temp_c);
						}
					}
				} else if(key.equals(getString(R.string.speed_unit_key))) {
					// A speed unit change only refreshes the wind speed field for the new unit.
					speedUnit = prefs.getString(getString(R.string.speed_unit_key), "401");
					logAdapter.notifyDataSetChanged();
					if(weatherResults != null && weatherResults.getCurrentObservationInfo() != null) {
						if(speedUnit.equals("401")) {
							logData.setWindSpeedMPH(weatherResults.getCurrentObservationInfo().windSpeed_mph);
						} else {
							logData.setWindSpeedKMPH(weatherResults.getCurrentObservationInfo().windSpeed_kph);
						}
					}
				}
			}
		};

		// The listener stays registered for the activity's lifetime; onDestroy unregisters only
		// the broadcast receiver.
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		// Settings broadcasts this action when the mandatory fields change; the receiver rebuilds
		// the form.
		IntentFilter filter	= new IntentFilter(SettingsActivity.mandatoryFieldsBroadcastAction);
		registerReceiver(mandatoryReceiver, filter);
		(new AppUsagePingingSystem(this)).execute("");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(mandatoryReceiver);
		super.onDestroy();
	}

	/**
	 * Rebuilds the whole form from scratch: mandatory flags from preferences, a new logData,
	 * default rows, cleared positions and a new adapter; entered values are discarded.
	 */
	private BroadcastReceiver	mandatoryReceiver	= new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			listState = 0;
			riggingsCount = 0;
			bindViews();

			boolean Species							= prefs.getBoolean(getString(R.string.log_mandatories_Species_key), true);
			boolean Weight							= prefs.getBoolean(getString(R.string.log_mandatories_Weight_key), false);
			boolean Length							= prefs.getBoolean(getString(R.string.log_mandatories_Length_key), false);
			boolean Girth							= prefs.getBoolean(getString(R.string.log_mandatories_Girth_key), false);
			boolean Lure_Bait						= prefs.getBoolean(getString(R.string.log_mandatories_Lure_Bait_key), false);
			boolean Method							= prefs.getBoolean(getString(R.string.log_mandatories_Method_key), false);
			boolean Rigging							= prefs.getBoolean(getString(R.string.log_mandatories_Rigging_key), false);
			boolean Scenario							= prefs.getBoolean(getString(R.string.log_mandatories_Scenario_key), false);
			boolean Structure						= prefs.getBoolean(getString(R.string.log_mandatories_Structure_key), false);
			boolean Water_Temperature			= prefs.getBoolean(getString(R.string.log_mandatories_Water_Temperature_key), false);
			boolean Depth							= prefs.getBoolean(getString(R.string.log_mandatories_Depth_key), false);
			boolean Date_Time						= prefs.getBoolean(getString(R.string.log_mandatories_Date_Time_key), false);
			boolean Location							= prefs.getBoolean(getString(R.string.log_mandatories_Location_key), false);

			// Clearing drops the flags of any rigging rows, which matches the default rows built
			// just below.
			logsMandatory.clear();

			logsMandatory.add(Species);
			logsMandatory.add(Weight);
			logsMandatory.add(Length);
			logsMandatory.add(Girth);
			logsMandatory.add(Lure_Bait);
			logsMandatory.add(Method);
			logsMandatory.add(Rigging);
			logsMandatory.add(Scenario);
			logsMandatory.add(Structure);
			logsMandatory.add(Water_Temperature);
			logsMandatory.add(Depth);
			logsMandatory.add(Date_Time);
			logsMandatory.add(Location);

			// A new record is needed before initDefaultFields, which writes defaults into logData.
			logData = new FishLogData();
			initDefaultFields();
			resetPositions();
			logAdapter = new LogAdapter();
			logListView.setAdapter(logAdapter);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Anonymous users with three or more local logs are told to log in, and OK closes the
		// form.
		if(userId.equals("")) {
			long userLocalLogCount = 3 - getLocalLogCount();
			if(userId.equals("") && userLocalLogCount <= 0) {
				needToLoginToSaveMoreLogs();
			}
		}
	}

	/**
	 * Its OK button finishes the activity, so the form cannot be used until the user logs in.
	 */
	public void needToLoginToSaveMoreLogs() {
		AlertDialog.Builder	builder = new AlertDialog.Builder(this);
		builder.setTitle("FishingMobile");
		builder.setMessage("Sorry but we need you to register/login before saving any more fish logs. This is so we can make sure that your logs are being backed-up online.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/***
	 * Restore selected fields when the activity is recreated
	 * ***/
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onCreate has already rebuilt the form by this point, so these bundle values overwrite
		// it; the static fields are pointed at the restored lists.
		super.onRestoreInstanceState(savedInstanceState);
		String fileCamera		= savedInstanceState.getString("fileCamera");
		String fileCamcorder	= savedInstanceState.getString("fileCamcorder");

		if (fileCamera != null && !fileCamera.equals("")) {
			cameraFile	= new File(fileCamera);
		}

		if (fileCamcorder != null && !fileCamcorder.equals("")) {
			camcorderFile	= new File(fileCamcorder);
		}

		// Each flag is restored and, when true, its button shows the saved icon again.
		if ((hasPhoto = savedInstanceState.getBoolean("hasPhoto"))) {
			photoButton.setBackgroundResource(R.drawable.photosaved);
		}

		if ((hasVideo = savedInstanceState.getBoolean("hasVideo"))) {
			videoButton.setBackgroundResource(R.drawable.videosaved);
		}

		if ((hasAudio = savedInstanceState.getBoolean("hasAudio"))) {
			audioButton.setBackgroundResource(R.drawable.audiosaved);
		}

		// onCreate has rebuilt the row lists, so all the parallel lists come back from the bundle
		// together.
		fishLogDefaultList		= savedInstanceState.getStringArrayList("fishLogDefaultList");
		fishLogDescList		= savedInstanceState.getStringArrayList("fishLogDescList");
		fishLogSaveList		= savedInstanceState.getStringArrayList("fishLogSaveList");
		lstFishLogTitle		= savedInstanceState.getStringArrayList("lstFishLogTitle");
		fishLogRiggingList	= savedInstanceState.getStringArrayList("fishLogRiggingList");
		fishLogIconList		= savedInstanceState.getIntegerArrayList("fishLogIconList");
		logsMandatory		= (ArrayList<Boolean>)savedInstanceState.getSerializable("logsMandatory");
		riggingsCount		= savedInstanceState.getInt("riggingsCount");

		// The record comes back from the bundle, replacing the one built in onCreate.
		logData			= (FishLogData)savedInstanceState.getSerializable("logFishData");

		if(logData.getNote() != null && !logData.getNote().equals("")) {
			noteButton.setBackgroundResource(R.drawable.notesaved);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The capture file paths are saved so a camera result arriving after recreation can still
		// find its file.
		savedInstanceState.putBoolean("hasPhoto", hasPhoto);
		savedInstanceState.putBoolean("hasVideo", hasVideo);
		savedInstanceState.putBoolean("hasAudio", hasAudio);

		if (cameraFile != null) {
			savedInstanceState.putString("fileCamera", cameraFile.toString());
		}

		if (camcorderFile != null) {
			savedInstanceState.putString("fileCamcorder", camcorderFile.toString());
		}

		// Copies, because onCreate clears and refills the static lists before they are restored.
		savedInstanceState.putStringArrayList("fishLogDefaultList", new ArrayList<>(fishLogDefaultList));
		savedInstanceState.putStringArrayList("fishLogDescList", new ArrayList<>(fishLogDescList));
		savedInstanceState.putStringArrayList("fishLogSaveList", new ArrayList<>(fishLogSaveList));
		savedInstanceState.putStringArrayList("lstFishLogTitle", new ArrayList<>(lstFishLogTitle));
		savedInstanceState.putStringArrayList("fishLogRiggingList", new ArrayList<>(fishLogRiggingList));
		savedInstanceState.putIntegerArrayList("fishLogIconList", new ArrayList<>(fishLogIconList));
		savedInstanceState.putSerializable("logsMandatory", logsMandatory);
		savedInstanceState.putInt("riggingsCount", riggingsCount);

		savedInstanceState.putSerializable("logFishData", logData);
	}

	/***
	 * Handle results from gallery, camera, camcorder and speech recognition
	 **/
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; cancelled captures and picks leave the record
		// unchanged.
		int	version = Build.VERSION.SDK_INT;
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case NoteDialog.REQUEST_SPEECH: // Speech Recognition
					// The first speech recognition result becomes the note text in the open note
					// dialog.
					ArrayList<String> textResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					noteDialog.setNoteString(textResults.get(0));

					break;

				case 101: // Gallery Image
					try {
						String []	dataName	= {MediaStore.Images.Media.DATA};
						String		imgPath		= null;
						Uri			imgUri		= data.getData();
						Cursor		cursor		= null;

						// From KitKat on, a picked document id such as "image:42" is split, and
						// the part after the colon becomes the _id used to query the media store
						// for a file path.
						if (version >= Build.VERSION_CODES.KITKAT) {
							try {
								String	photoId	= DocumentsContract.getDocumentId(imgUri);
								String []	splits	= photoId.split(":");
								Uri		photoUri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
								String []	params	= {splits[1]};

								cursor	= getContentResolver().query(photoUri, dataName, "_id=?", params, null);
							} catch (Exception e) {
								// If the id lookup fails, the picked content is copied into "Saved
								// Image" under the external files folder and that copy's path is
								// used.
								InputStream	input		= getContentResolver().openInputStream(imgUri);
								File		storageDir	= new File(getExternalFilesDir(null) + "/Saved Image/");
								storageDir.mkdirs();

								File	imageFile	= new File(storageDir, "IMG_" + (new Date()).toString() + ".png");

								FileOutputStream	fos	= null;
								try {
									fos	= new FileOutputStream(imageFile);
									byte []	b		= new byte[1024];
									int		count	= 0;

									while ((count = input.read(b)) != -1) {
										fos.write(b, 0, count);
									}

									fos.flush();
									fos.close();
									imgPath	= imageFile.getAbsolutePath();
								} catch (Exception ioe) {
									e.printStackTrace();
								} finally {
									closeQuietly(fos);
									closeQuietly(input);
								}
							}
						} else {
							cursor	= getContentResolver().query(imgUri, dataName, null, null, null);
						}

						// A cursor path, when found, replaces any copy path set above.
						if (cursor != null && cursor.moveToFirst()) {
							int	columnIndex	= cursor.getColumnIndex(dataName[0]);
							imgPath			= cursor.getString(columnIndex);
							cursor.close();
						}

						// A photo counts as attached only if a sampled bitmap can be decoded from
						// the path.
						if(imgPath != null) {
							Bitmap	bitmap	= imageSampler.decodeBitmapFromPath(imgPath, screenWidth, screenHeight);
							if(bitmap != null) {
								hasPhoto	= true;
								photoButton.setBackgroundResource(R.drawable.photosaved);
								photoBitmap = bitmap;

								logData.setImgpath(imgPath);
							}
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 102: // Camera Image
					Bitmap bitmap = null;
					try {
						// The captured file is decoded at screen size and a PNG copy is written to
						// "Saved Image", but logData keeps the original capture path.
						bitmap	= imageSampler.decodeBitmapFromPath(cameraFile.toString(), screenWidth, screenHeight);
						File	storageDir	= new File(getExternalFilesDir(null) + "/Saved Image/");
						storageDir.mkdirs();

						File	imageFile	= new File(storageDir, "IMG_" + (new Date()).toString() + ".png");

						try {
							FileOutputStream	fos	= new FileOutputStream(imageFile);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (bitmap != null) {
						hasPhoto = true;
						photoButton.setBackgroundResource(R.drawable.photosaved);

						// Only reached with a decoded bitmap, so a failed decode leaves no photo
						// attached.
						logData.setImgpath(cameraFile.toString());

						photoBitmap = bitmap;
					}
					break;

				case 103: // Gallery Video
					String videoPath = null;

					try {
						Uri		vidUri	= data.getData();
						String []	projection	= {MediaStore.Video.Media.DATA};
						Cursor		cursor	= null;

						// Gallery videos resolve to a path the same way as gallery images, copying
						// to "Saved Video" when the id lookup fails.
						if (version >= Build.VERSION_CODES.KITKAT)	{
							try {
								String	docId	= DocumentsContract.getDocumentId(vidUri);
								String []	splits	= docId.split(":");
								Uri		videosUri	= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
								String []	params	= {splits[1]};

								cursor	= getContentResolver().query(videosUri, projection, "_id=?", params, null);
							} catch (Exception e) {
								InputStream	input		= getContentResolver().openInputStream(vidUri);
								File		storageDir	= new File(getExternalFilesDir(null) + "/Saved Video/");
								storageDir.mkdirs();

								File	videoFile	= new File(storageDir, "VID_" + (new Date()).toString() + ".mp4");

								FileOutputStream	fos	= null;
								try {
									fos	= new FileOutputStream(videoFile);

									byte []	b		= new byte[1024];
									int		count	= 0;

									while ((count = input.read(b)) != -1) {
										fos.write(b, 0, count);
									}

									fos.flush();
									fos.close();
									videoPath	= videoFile.getAbsolutePath();
								} catch (Exception ioe) {
									e.printStackTrace();
								} finally {
									closeQuietly(fos);
									closeQuietly(input);
								}
							}	
						} else {
							cursor	= getContentResolver().query(vidUri, projection, null, null, null);
						}

						if (cursor != null && cursor.moveToFirst()) {
							int	columnIndex	= cursor.getColumnIndex(projection[0]);
							videoPath		= cursor.getString(columnIndex);
							cursor.close();
						}

						if(videoPath != null) {
							logData.setVideopath(videoPath);
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (videoPath != null) {
						hasVideo	= true;
						videoButton.setBackgroundResource(R.drawable.videosaved);
					}
					break;

				case 104: // Camera Video
					// A recorded video is taken as attached without checking the file, and its
					// path is the requested output file.
					hasVideo	= true;
					videoButton.setBackgroundResource(R.drawable.videosaved);

					logData.setVideopath(camcorderFile.toString());
					break;
			}
		}
	}
	/***** End of Activity Result *****/

	/***
	 * Confirm before finishing the activity
	 * ***/
	@Override
	public void onBackPressed() {
		// Back uses the same confirmation as the cancel button.
		confirmExit();
	}
	/***** End of backpress *****/

	/***
	 * These variables are used in order to catch the button onClick events
	 * ***/
	private View.OnClickListener	buttonClickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			AlertDialog.Builder builder;

			// One listener serves the cancel, submit and four attachment buttons, compared by view
			// identity.
			if (view == cancelButton) {
				confirmExit();
			} else if (view == submitButton) {
				sendEvent("Log fish", !isEditing ? "Save log" : "Update log");
				
				// The submit listener is removed until the save or check finishes, so repeated
				// taps cannot start two saves; each outcome path sets it back.
				submitButton.setOnClickListener(null);
				
				//validity checking
				listState = 0;
				// Rows are checked in order and the first mandatory empty row stops the check: the
				// list scrolls to it and it shows red through listState 1.
				for(int i = 0; i < LogFishActivity.fishLogDescList.size(); i++) {
					if(logsMandatory.get(i)) {
						if(LogFishActivity.fishLogDescList.get(i) == null || LogFishActivity.fishLogDescList.get(i).equals("")) {
							listState = 1;
							Toast.makeText(getApplicationContext(), "Required field is missing!", Toast.LENGTH_SHORT).show();
							logListView.smoothScrollToPosition(i);
							logAdapter.notifyDataSetChanged();
							// If that row is the location, the location dialog opens at once, and
							// is built here if no row tap has built it.
							if(i == logAdapter.getCount() - 1) {
								if(locationDialog == null) {
									locationDialog = new LocationDialog(LogFishActivity.this, null);
									locationDialog.setOnSaveListener(new OnSaveListener() {
										@Override
										public void onValueSave(String... values) {
											fishLogDescList.remove(logAdapter.getCount() - 1);
											fishLogDescList.add(logAdapter.getCount() - 1, values[2]);

											fishLogSaveList.remove(logAdapter.getCount() - 1);
											fishLogSaveList.add(logAdapter.getCount() - 1, values[2]);

											logAdapter.notifyDataSetChanged();

											new WeatherTask().execute(values[0], values[1]);

											logData.setCaughtGPSLat(values[0]);
											logData.setCaughtGPSLong(values[1]);
											logData.setCaughtLocDesc(values[2]);
										}
									});
								}

								locationDialog.show();
							}
							break;
						} else listState = 0;
					}
				}

				// Only a passed check builds the rigging strings and starts the save; otherwise
				// the submit button is re-enabled.
				if(listState == 0) {
					buildRiggingStrings();

					// The trailing separators left by buildRiggingStrings are removed; empty
					// strings are stored as "".
					logData.setRiggingIDs(riggingIds);

					if(riggingTypes.length() > 0)
						logData.setRiggingItemsType(riggingTypes.substring(0, riggingTypes.length() - 1));
					else logData.setRiggingItemsType("");
					if(riggingNames.length() > 0)
						logData.setRiggingItemsName(riggingNames.substring(0, riggingNames.length() - 1));
					else logData.setRiggingItemsName("");

					// Anonymous users are stopped before the save once three local logs exist.
					if (userId.equals("")) {
						long userLocalLogCount = 3 - getLocalLogCount();
						if(userId.equals("") && userLocalLogCount <= 0) {
							needToLoginToSaveMoreLogs();
							return;
						}
					}
					new SaveLogTask().execute(new Void[0]);
				} else {
					submitButton.setOnClickListener(buttonClickListener);
				}
			} else if (view == photoButton) {
				builder = new AlertDialog.Builder(LogFishActivity.this);
				builder.setTitle(getString(R.string.LOG_HEADING_PHOTO));
				builder.setIcon(R.drawable.addphoto);

				// Without a photo the capture/gallery choice opens; with one, the existing photo
				// can be replaced, deleted or kept.
				if (!hasPhoto) {
					setupPhotoDialog(builder);
				} else {
					builder.setItems(new String[]{getString(R.string.LOG_LABEL_EXISTING_PHOTO)}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					builder.setPositiveButton(getString(R.string.GLOBAL_NEW), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder	builder	= new AlertDialog.Builder(LogFishActivity.this);
							builder.setTitle(getString(R.string.LOG_HEADING_PHOTO));
							builder.setIcon(R.drawable.addphoto);
							setupPhotoDialog(builder);
							builder.show();
						}
					});

					builder.setNeutralButton(getString(R.string.GLOBAL_DELETE), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							photoButton.setBackgroundResource(R.drawable.addphoto);
							hasPhoto = false;
							// Delete removes the file through FishLogToServerDatabase and clears
							// the stored path and the upload bitmap.
							new FishLogToServerDatabase(LogFishActivity.this).deleteLogFile(logData.getImgpath());
							logData.setImgpath("");
							photoBitmap = null;
							dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.GLOBAL_CANCEL), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				builder.show();
			} else if (view == videoButton) {
				builder = new AlertDialog.Builder(LogFishActivity.this);
				builder.setTitle(getString(R.string.LOG_HEADING_VIDEO));
				builder.setIcon(R.drawable.addvideo);

				// Video uses the same menu, minus any bitmap.
				if (!hasVideo) {
					setupVideoDialog(builder);
				} else {
					builder.setItems(new String[]{getString(R.string.LOG_LABEL_EXISTING_VIDEO)}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					builder.setPositiveButton(getString(R.string.GLOBAL_NEW), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder	builder	= new AlertDialog.Builder(LogFishActivity.this);
							builder.setTitle(getString(R.string.LOG_HEADING_VIDEO));
							builder.setIcon(R.drawable.addvideo);
							setupVideoDialog(builder);
							builder.show();
						}
					});

					builder.setNeutralButton(getString(R.string.GLOBAL_DELETE), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							videoButton.setBackgroundResource(R.drawable.addvideo);
							hasVideo = false;
							new FishLogToServerDatabase(LogFishActivity.this).deleteLogFile(logData.getVideopath());
							logData.setVideopath("");
							dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.GLOBAL_CANCEL), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				builder.show();
			} else if (view == noteButton) {
				// The dialog starts from the stored note and is kept in a field so a speech
				// recognition result can reach it.
				noteDialog			= new NoteDialog(LogFishActivity.this, logData.getNote());

				noteDialog.setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... values) {
						listState = 0;
						noteText	= values[0];

						logData.setNote(values[0]);
						// The icon shows whether a non-empty note is stored.
						if (values[0] != null && !values[0].equals("")) {
							noteButton.setBackgroundResource(R.drawable.notesaved);
						} else {
							noteButton.setBackgroundResource(R.drawable.addnote_bg);
						}
					}
				});
				noteDialog.show();
			} else if (view == audioButton) {
				builder = new AlertDialog.Builder(LogFishActivity.this);
				builder.setIcon(R.drawable.addaudio);
				builder.setTitle(getString(R.string.LOG_HEADING_AUDIO));

				if (!hasAudio) {
					// The audio dialog is created and shown by setupAudioDialog
					setupAudioDialog(builder);
					return;
				} else {
					// The audio menu matches the photo one; New opens the recording dialog again
					// through setupAudioDialog.
					builder.setItems(new String[]{getString(R.string.LOG_LABEL_EXISTING_AUDIO)}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					builder.setPositiveButton(getString(R.string.GLOBAL_NEW), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder	builder	= new AlertDialog.Builder(LogFishActivity.this);
							builder.setTitle(getString(R.string.LOG_HEADING_AUDIO));
							builder.setIcon(R.drawable.addaudio);
							setupAudioDialog(builder);
						}
					});

					builder.setNeutralButton(getString(R.string.GLOBAL_DELETE), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							audioButton.setBackgroundResource(R.drawable.addaudio);
							hasAudio = false;
							new FishLogToServerDatabase(LogFishActivity.this).deleteLogFile(logData.getAudiopath());
							logData.setAudiopath("");
							dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.GLOBAL_CANCEL), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				builder.show();
			}
		}
	};

}
