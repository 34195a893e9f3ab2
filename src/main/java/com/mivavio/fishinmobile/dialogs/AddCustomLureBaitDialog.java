/*
 * Shows a full-screen dialog that creates a custom lure or bait, edits an existing custom one, or
 * saves a standard lure as a new custom one, as an eleven-row list of attributes. The constructor
 * picks the mode from lureId and inputType, and for edits it reads the stored row into two
 * parallel arrays: values holds display text and rawValues holds the encoded form that the
 * per-field sub-dialogs take and return. Tapping a row opens the matching sub-dialog, whose save
 * callback writes both arrays and refreshes the list. Save and Save Copy run SaveLureTask, which
 * turns the arrays into one column array, posts it to the web service, and writes the local
 * database and notifies listeners only after the server answers with success "1". Delete works the
 * same way, server first and local row second, and every task reads the shared lureId field when
 * it starts.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.LogFishActivity;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.FishLogUtils;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable state lives in the fields below and is shared by the constructor, the click listeners
 * and both AsyncTasks, so a change to lureId or the arrays affects whichever of them runs next.
 */
public class AddCustomLureBaitDialog extends Dialog {
	private Activity activity;
	/**
	 * Chooses between the custom-lure and standard-lure paths, both when loading in the
	 * constructor and when Save is pressed.
	 */
	private LOG_INPUT_TYPE inputType;
	/**
	 * A value above 0 means an existing record is edited; 0 or less means a new one is added. The
	 * Save handlers set it to 0, permanently or for a single call, so that the next task adds a
	 * record instead of updating one.
	 */
	private int lureId = 0;
	private SharedPreferences settingsPrefs;
	private SharedPreferences loginPrefs;
	/**
	 * An empty value or "0" makes SaveLureTask skip the network call, so nothing is saved for a
	 * user who is not logged in.
	 */
	private String userId;
	/**
	 * "201" (also the default when the setting is missing) selects the oz/inches/feet branches in
	 * loading and saving, and any other value selects gm/cm/m.
	 */
	private String measurementUnit;
	private TextView titleText;
	private CheckBox favoriteCheckBox;
	private Button saveButton;
	private Button saveCopyButton;
	private Button deleteButton;
	private Button cancelButton;
	private ListView lureListView;
	private LureListAdapter adapter;
	/**
	 * Set by saveLure to the name with any trailing "[n]" removed; SaveLureTask reads it only when
	 * its copy number is above 0.
	 */
	private String lureName;
	
	/**
	 * Public so that code holding this dialog can reach the note dialog that row 10 opened most
	 * recently.
	 */
	public NoteDialog enterNoteDialog;
	
	/**
	 * Row order is shared by this array, headings, hints, values and rawValues. getCount uses this
	 * length, so all five must keep 11 entries in the same order, or getView will index past the
	 * end of a shorter array.
	 */
	final int[] lureIconIds = new int[] {R.drawable.log_textfield_black, R.drawable.log_type_black, R.drawable.log_weight_black,
											R.drawable.log_length_black, R.drawable.log_color_black, R.drawable.log_pattern_black,
											R.drawable.log_depth_black, R.drawable.log_sound_black, R.drawable.log_bladetype_black,
											R.drawable.log_hooktype_black, R.drawable.log_note_black};
	/**
	 * Field initializers run after the Dialog super constructor returns, so getContext() already
	 * works here.
	 */
	final String[] headings = new String[]{getContext().getString(R.string.LOG_HEADING_NAME), getContext().getString(R.string.LOG_HEADING_LURETYPE),
											getContext().getString(R.string.LOG_HEADING_WEIGHT), getContext().getString(R.string.LOG_HEADING_LENGTH),
											getContext().getString(R.string.LOG_HEADING_COLOR), getContext().getString(R.string.LOG_HEADING_COLOR_PATTERN),
											"Running Depth", getContext().getString(R.string.LOG_HEADING_SOUND), getContext().getString(R.string.LOG_HEADING_BLADE_TYPE),
											getContext().getString(R.string.LOG_HEADING_HOOK_TYPE), getContext().getString(R.string.LOG_HEADING_NOTE)};
	/**
	 * Shown in place of a row's value while that value is null, empty or the text "null".
	 */
	final String[] hints = new String[]{"Tap to enter a custom name.", "Tap to select a lure type.", "Tap to enter weight.",
											"Tap to enter length.", "Tap to select color.", "Tap to select a color pattern.",
											"Tap to enter a running depth.", "Tap to select a sound.", "Tap to select a blade type.",
											"Tap to select a hook type.", "Tap to enter a note."};
	/**
	 * Display text per row, such as "2.5 oz", read by the adapter and by the unit conversion in
	 * SaveLureTask.
	 */
	String[] values = new String[11];
	/**
	 * Encoded value per row, handed to sub-dialogs and parsed on save. The name and the note are
	 * plain text, and most list fields use "ids:custom", where a missing custom part is the
	 * literal text "null".
	 */
	String[] rawValues = new String[11];

	private OnSaveListener saveListener;
	
	/**
	 * lureId above 0 together with inputType picks edit-custom or edit-standard; otherwise the
	 * dialog opens empty for a new lure.
	 */
	public AddCustomLureBaitDialog(Activity activity, int lureId, LOG_INPUT_TYPE inputType) {
		super(activity, R.style.CustomDialog);
		this.activity = activity;
		this.lureId = lureId;
		this.inputType = inputType;
		
		// Mode 0 is a private preferences file, and the user id falls back to "" when no login has
		// been stored.
		loginPrefs = activity.getSharedPreferences("login_prefs", 0);
		userId = loginPrefs.getString("userId_key", "");
		
		setContentView(R.layout.lurebait_new_custom);
		// Applied after setContentView so that the dialog fills the screen instead of wrapping its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		measurementUnit = settingsPrefs.getString(this.activity.getString(R.string.measurement_unit_key), "201");
		
		titleText = (TextView) findViewById(R.id.TXV_LURE_TITLE);
		favoriteCheckBox = (CheckBox) findViewById(R.id.CHB_FAVORITE);
		// The initial favorite state comes from LureBaitCategoriesActivity.favourite being 1, not
		// from the loaded record, and on save it is sent as "1" or "2".
		if(LureBaitCategoriesActivity.favourite == 1)
			favoriteCheckBox.setChecked(true);
		else
			favoriteCheckBox.setChecked(false);
		
		saveButton = (Button) findViewById(R.id.BTN_SAVE);
		saveCopyButton = (Button) findViewById(R.id.BTN_SAVE_COPY);
		deleteButton = (Button) findViewById(R.id.BTN_DELETE);
		cancelButton = (Button) findViewById(R.id.BTN_CANCEL);
		
		saveButton.setOnClickListener(buttonClickListener);
		saveCopyButton.setOnClickListener(buttonClickListener);
		deleteButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		
		//case add lure
		if (lureId <= 0) {
			saveButton.setVisibility(View.VISIBLE);
			saveCopyButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}else{
			if(LOG_INPUT_TYPE.CustomLure == inputType) {
				//case edit custom lure
				saveButton.setVisibility(View.VISIBLE);
				saveCopyButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				
				// Loading happens before the adapter is created, so the first call to getView
				// already sees the loaded values.
				loadCustomLureDetail();
			}else if(LOG_INPUT_TYPE.StandardLure == inputType){
				//case edit standard lure
				saveButton.setVisibility(View.VISIBLE);
				saveCopyButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				
				// Only the name and the lure type are filled for a standard lure; the other rows
				// show their hints.
				loadStandardLureDetail();
			}
			// Reads the name that one of the loaders just put in rawValues[0]; in the add case the
			// title from the layout is left unchanged.
			titleText.setText(this.activity.getString(R.string.EDIT_LURE_BAIT) + "- "+rawValues[0]);
		}
		
		lureListView = (ListView) findViewById(R.id.LSV_CUSTOM_LURE);
		lureListView.setOnItemClickListener(itemClickListener);
		
		// Created last because getView reads values, which the loaders above fill.
		adapter = new LureListAdapter();
		lureListView.setAdapter(adapter);
	}

	/**
	 * Maps row positions 0 to 10 onto the parallel icon, heading, hint and value arrays, with no
	 * backing list of its own.
	 */
	private class LureListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public LureListAdapter() {
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return lureIconIds.length;
		}

		@Override
		public Object getItem(int i) {
			// The position doubles as the item, since row content is looked up by index in
			// getView.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ItemViewHolder holder;
			// Inflates and caches the three child views only for a new row; a recycled row reuses
			// them through its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.log_item, null);
				
				holder = new ItemViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.TXV_TITLE);
				holder.contentView = (TextView) convertView.findViewById(R.id.TXV_CONTENT);
				holder.iconView = (ImageView) convertView.findViewById(R.id.IMV_ICON);
				
				convertView.setTag(holder);
			}else{
				holder = (ItemViewHolder) convertView.getTag();
			}

			holder.titleView.setText(headings[position]);
			holder.iconView.setImageResource(lureIconIds[position]);
			
			// Null, empty and the text "null" all count as unset, because values loaded from the
			// database or returned by sub-dialogs can hold any of the three.
			if(values[position] == null || values[position].equals("") || values[position].equals("null"))
				holder.contentView.setText(hints[position]);
			else
				holder.contentView.setText(values[position]);
			
			return convertView;
		}

		class ItemViewHolder {
			TextView titleView;
			TextView contentView;
			ImageView iconView;
		}
	}
	
	/**
	 * Save and Save Copy check connectivity first, because SaveLureTask writes locally only after
	 * a server reply; Delete asks for confirmation before its own check.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.BTN_SAVE){
				if(NetworkConnection.checkInternetConnection(activity)) {
					if(LOG_INPUT_TYPE.CustomLure == inputType) {
						// Mode 0 makes saveLure refuse to add a lure whose base name already has a
						// copy number above 0, while an edit of an existing custom lure goes
						// straight to the update call.
						saveLure(0);
					}else if(LOG_INPUT_TYPE.StandardLure == inputType) {
						//saving in database as custom lure.
						lureId = 0;
						// A standard lure is never updated; lureId is cleared for good, so it is
						// added as a new custom record, and mode 1 lets a duplicate name be saved
						// under a copy suffix.
						saveLure(1);
					}
				}else{
					Toast toast = Toast.makeText(activity, activity.getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}else if(v.getId() == R.id.BTN_SAVE_COPY){
				if(NetworkConnection.checkInternetConnection(activity)) {
					//saving in database as new custom lure.
					int editedLureId = lureId;
					lureId = 0;
					saveLure(1);
					lureId = editedLureId;
				}else{
					Toast toast = Toast.makeText(activity, activity.getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}else if(v.getId() == R.id.BTN_DELETE){
				//delete the custom lure/bait
				showDeleteConfirmDialog();
			}else if(v.getId() == R.id.BTN_CANCEL){
				// Nothing is saved on cancel; edits held in values and rawValues are dropped with
				// the dialog.
				dismiss();
			}			
		}
	};
	
	/**
	 * Each row opens its own sub-dialog, seeded with the raw value (the display value for name and
	 * note); the callback's data[0] is display text and data[1] is the encoded value.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			
			Dialog dialog = null;
			
			switch (position) {
			case 0:
				//Name
				dialog = new NameDialog(activity, values[0]);
				((NameDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						// The name dialog returns one plain string, used as both the display and
						// the raw value.
						values[0] = data[0];
						rawValues[0] = data[0];

						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 1:
				//Lure/Bait type
				dialog = new LureBaitTypeDialog(activity, rawValues[1]);
				((LureBaitTypeDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						// data[1] is the "typeId:custom" text that SaveLureTask later splits on
						// ':' into columns 2 and 21.
						values[1] = data[0];
						rawValues[1] = data[1];

						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 2:
				//Lure weight
				dialog = new LureBaitWeightDialog(activity, rawValues[2]);
				((LureBaitWeightDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[2] = data[0];
						// The raw weight goes back to the weight dialog next time, while
						// SaveLureTask reads the display text, such as "2.5 oz", and strips the
						// unit.
						rawValues[2] = data[1];

						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 3:
				//Lure length
				dialog = new LengthDialog(activity, rawValues[3]);
				((LengthDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[3] = data[0];
						rawValues[3] = data[1];
						
						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 4:
				//Lure color
				dialog = new AddCustomLureDetailDialog(activity, LOG_INPUT_TYPE.Colors, rawValues[4]);
				((AddCustomLureDetailDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[4] = data[0];
						// The colour dialog returns names for display and "ids:custom" in data[1],
						// which is split into columns 13 and 16 on save.
						rawValues[4] = data[1];
						
						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 5:
				//Lure color pattern
				dialog = new AddCustomLureDetailDialog(activity, LOG_INPUT_TYPE.ColorPattern, rawValues[5]);
				((AddCustomLureDetailDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[5] = data[0];
						rawValues[5] = data[1];
						
						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 6:
				//Running Depth
				dialog = new DepthDialog(activity, rawValues[6]);
				((DepthDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[6] = data[0];
						// The raw depth only seeds the depth dialog; saving uses values[6] with
						// its unit suffix.
						rawValues[6] = data[1];
						
						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 7:
				//Lure sound
				dialog = new LureBaitSoundDialog(activity, rawValues[7]);
				((LureBaitSoundDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[7] = data[0];
						rawValues[7] = data[1];
						
						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 8:
				//Lure blade type
				dialog = new AddCustomLureDetailDialog(activity, LOG_INPUT_TYPE.BladeType, rawValues[8]);
				((AddCustomLureDetailDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[8] = data[0];
						rawValues[8] = data[1];
						
						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 9:
				//Lure hook type
				dialog = new AddCustomLureDetailDialog(activity, LOG_INPUT_TYPE.HookType, rawValues[9]);
				((AddCustomLureDetailDialog)dialog).setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[9] = data[0];
						rawValues[9] = data[1];
						
						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 10:
				//Enter notes
				dialog = enterNoteDialog = new NoteDialog(activity, values[10]);
				// The note dialog is also kept in the public enterNoteDialog field, and the note
				// is plain text stored unchanged in both arrays.
				enterNoteDialog.setOnSaveListener(new OnSaveListener() {
					@Override
					public void onValueSave(String... data) {
						values[10] = data[0];
						rawValues[10] = data[0];
						
						adapter.notifyDataSetChanged();
					}
				});
				break;
			default:
				// Returning here keeps dialog.show() from running on a null dialog for an unknown
				// position.
				return;
			}
			
			dialog.show();			
		}
	};	

	/**
	 * onPreExecute builds columnNames and columnValues on the UI thread from the dialog arrays,
	 * doInBackground posts them, and onPostExecute saves to the local database only when the
	 * server reports success.
	 */
	private class SaveLureTask extends AsyncTask<String, Void, String> {
		private String[] columnNames;
		private String[] columnValues;
		private String modDate;
		private FishLogUtils fishLogUtils;
		/**
		 * 0 for an edit; for an add it is the number saveLure got for the base name, used for the
		 * "[n]" suffix and then stored incremented.
		 */
		private int copyNum;
		/**
		 * Snapshot of lureId taken in onPreExecute, so the edit-or-add decision stays fixed even
		 * after Save Copy restores lureId.
		 */
		private int editLureId;
		
		public SaveLureTask(int copyNo) {
			copyNum = copyNo;
		}
		
		@Override
		protected String doInBackground(String... urls) {
			String response = null;
			
			// With no usable user id no request is made and the result stays null, which
			// onPostExecute ignores without a toast, so the dialog stays open.
			if (userId != null && !userId.equals("") && !userId.equals("0")) {
				NetworkConnection httpConn = new NetworkConnection(activity);
				response = httpConn.webServiceCallURL(urls[0], columnNames, columnValues, true);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null response, whether skipped or failed, leaves the dialog open with the user's
			// edits in place.
			if (result != null) {
				try {
					JSONObject responseObject = new JSONObject(result);
					
					// getString throws JSONException when "success" is missing, and the catch
					// below then shows an error toast.
					if (responseObject.getString("success").equals("1")) {
						DatabaseHelper dbHelper = new DatabaseHelper(activity);
						dbHelper.openDatabase();
						
						ContentValues updateValues = new ContentValues();
						// Local columns are filled by array position; the names posted to the
						// server in columnNames differ (for example "blades" becomes
						// LureBladeIDs), so both lists must keep the same index order.
						updateValues.put("CusLureUserid", userId);
						updateValues.put("CLurename", columnValues[1]);
						updateValues.put("CLuretype", columnValues[2]);
						updateValues.put("CLureweight_O", columnValues[3]);
						updateValues.put("CLureweight_G", columnValues[4]);
						updateValues.put("CLurelength_In", columnValues[5]);
						updateValues.put("CLurelength_Cm", columnValues[6]);
						updateValues.put("CLurerunningdepth_Ft", columnValues[7]);
						updateValues.put("CLurerunningdepth_Mt", columnValues[8]);
						updateValues.put("CLuresound", columnValues[9]);
						updateValues.put("CLurenote", columnValues[10]);
						updateValues.put("is_favorite", columnValues[11]);
						updateValues.put("LureBladeIDs", columnValues[12]);
						updateValues.put("LureColorIDs", columnValues[13]);
						updateValues.put("LureColorPatternIDs", columnValues[14]);
						updateValues.put("LureHookIDs", columnValues[15]);
						updateValues.put("CLureCustomColor", columnValues[16]);
						updateValues.put("CLureCustomColorPattern", columnValues[17]);
						updateValues.put("CLureCustomSound", columnValues[18]);
						updateValues.put("CLureCustomBladeType", columnValues[19]);
						updateValues.put("CLureCustomHookType", columnValues[20]);
						updateValues.put("CLureCustomLureType", columnValues[21]);
						
						if(editLureId > 0) {
							//edit custom lure
							updateValues.put("CLureModdate", modDate);
							// Uses the lureId field, which an edit never changes, so this matches
							// the record that onPreExecute posted as CusLureId.
							dbHelper.updateCustomLure(lureId, updateValues, userId);
							
							showToast("Custom lure edited.");
							
							if (saveListener != null) {
								saveListener.onValueSave("");
							}
							
							// When the edited id equals entry 4 of
							// LogFishActivity.fishLogSaveList, LureBaitDialog's static listener
							// gets the new name, the id and "1".
							if(String.valueOf(lureId).equals(LogFishActivity.fishLogSaveList.get(4))) {
								if(LureBaitDialog.onSaveListener != null)
									LureBaitDialog.onSaveListener.onValueSave(columnValues[1], String.valueOf(lureId), "1");
							}
							
						}else{
							//add custom lure
							updateValues.put("CopyNum", ++copyNum);
							updateValues.put("CLureCreatedate", modDate);
							// A new record takes its id from the server response, so the local row
							// and the server row share one CusLureId.
							updateValues.put("CusLureId", responseObject.getString("CusLureId"));
							
							dbHelper.insertCustomLure(updateValues);
							
							showToast("Custom lure saved.");
							
							if (saveListener != null) {
								saveListener.onValueSave("");
							}
						}
						
						// The dialog closes only on success; a failure path keeps it open so the
						// user can retry.
						dismiss();
						dbHelper.close();
					}else{
						Toast toast = Toast.makeText(activity, "Data Uploading Failed! If problems persist, contact support@lureapp.example.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 5, 5);
						toast.show();
					}
					
				} catch (JSONException e) {
					// Reached for a non-JSON reply or a missing key; nothing has been written
					// locally at this point.
					e.printStackTrace();
					
					Toast toast = Toast.makeText(activity, "Error, Please report this bug to support@lureapp.example!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fishLogUtils = new FishLogUtils(activity);
			// The same timestamp becomes CLureModdate for an edit or CLureCreatedate for an add.
			modDate = getStringFromDate(new Date());
			editLureId = lureId;
			// Both name lists have 22 entries that differ only in slot 0, which holds the lure id
			// for an update and the user id for an add.
			if (lureId > 0) {
				columnNames = new String[] {	"CusLureId", "CLurename", "CLuretype", "CLureweight_O", "CLureweight_G",
											"CLurelength_In", "CLurelength_Cm", "CLurerunningdepth_Ft", "CLurerunningdepth_Mt",
											"CLuresound", "CLurenote", "CLureisfavourite", "blades", 
											"colors", "colors_pat", "hooks", "spe_color_name", "CusColorPattern",
											"CusLuresound", "CusBladeType", "CusHookType","customLureType"};
				columnValues = new String[columnNames.length];
				columnValues[0] = String.valueOf(lureId);
			}else{
				columnNames = new String[] {	"CusLureUserid", "CLurename", "CLuretype", "CLureweight_O", "CLureweight_G",
											"CLurelength_In", "CLurelength_Cm", "CLurerunningdepth_Ft", "CLurerunningdepth_Mt",
											"CLuresound", "CLurenote", "CLureisfavourite", "blades", 
											"colors", "colors_pat", "hooks", "spe_color_name", "CusColorPattern",
											"CusLuresound", "CusBladeType", "CusHookType","customLureType"};
				columnValues = new String[columnNames.length];
				columnValues[0] = userId;
			}
			
			// For example, saveLure finding copy number 2 for "Spinner" sends the name
			// "Spinner[2]", and onPostExecute stores CopyNum 3.
			if(copyNum > 0) {
				columnValues[1] =  lureName + "["+copyNum+"]";
			}else{
				//name
				columnValues[1] =  rawValues[0];
			}
			
			//Lure/Bait type
			String customLureType = "";
			// A raw value such as "5:null" gives type "5" and leaves the custom type "", so the
			// raw text is expected to contain a colon.
			if(rawValues[1] != null && !rawValues[1].equals("") && !rawValues[1].equals("null")) {
				String lureBaitType[] = rawValues[1].split(":", -1);
				
				if(lureBaitType[0] != null && !lureBaitType[0].equals("null"))
					columnValues[2] = lureBaitType[0];
				
				if(lureBaitType[1] != null && !lureBaitType[1].equals("null"))
					customLureType = lureBaitType[1];
			}
			// Always set, so an unset type sends an empty custom type rather than null.
			columnValues[21] = customLureType;
			
			// Each measurement is sent in both units: the typed unit is stripped from the display
			// text and FishLogUtils fills the other column.
			if(measurementUnit.equals("201")) {
				
				//oz
				if(values[2] != null && !values[2].equals("") && !values[2].equals("null")){
					// For example, "2.5 oz" becomes "2.5", and the converted weight goes into the
					// gram column 4.
					columnValues[3] = values[2].replace(" oz", "");
					columnValues[4] = fishLogUtils.convertWeightLure(1, columnValues[3].trim());
				}
				
				//inches
				if(values[3] != null && !values[3].equals("") && !values[3].equals("null")){
					// The suffix is removed without its leading space, and the trim before
					// conversion drops the space that is left.
					columnValues[5] = values[3].replace("inches", "");
					columnValues[6] = fishLogUtils.convertLength(0, columnValues[5].trim());
				}
				
				//feet
				if(values[6] != null && !values[6].equals("") && !values[6].equals("null")){
					columnValues[7] = values[6].replace(" feet", "");
					columnValues[8] = fishLogUtils.convertDepth(0, columnValues[7].trim());
				}
				
			}else{
				//gm
				
				if(values[2] != null && !values[2].equals("") && !values[2].equals("null")){
					// Mirror of the oz branch: grams go to column 4 and the converted value to the
					// oz column 3.
					columnValues[4] = values[2].replace(" gm", "");
					columnValues[3] = fishLogUtils.convertWeightLure(0, columnValues[4].trim());
				}
				
				//cm
				if(values[3] != null && !values[3].equals("") && !values[3].equals("null")){
					columnValues[6] = values[3].replace("cm", "");
					columnValues[5] = fishLogUtils.convertLength(1, columnValues[6].trim());
				}
				
				//meter
				if(values[6] != null && !values[6].equals("") && !values[6].equals("null")){
					// A depth such as "1.5 m" becomes "1.5" in column 8, with the feet value
					// converted into column 7.
					columnValues[8] = values[6].replace(" m", "");
					columnValues[7] = fishLogUtils.convertDepth(1, columnValues[8].trim());
				}
			}
			
			String lureSound="";
			//lure Sound
			if(rawValues[7] != null && !rawValues[7].equals("") && !rawValues[7].equals("null")) {
				// Only the first two parts are read; for example, "3:null" sends sound id "3" with
				// an empty custom sound, and ":Rattle" sends an empty id with custom "Rattle".
				String lureSoundArray[] = rawValues[7].split(":", -1);
				
				if(lureSoundArray[0] != null && !lureSoundArray[0].equals("null") && !lureSoundArray[0].equals(""))
					columnValues[9] = lureSoundArray[0];
				
				if(lureSoundArray[1] != null && !lureSoundArray[1].equals("null") && !lureSoundArray[1].equals(""))
					lureSound = lureSoundArray[1];
			}
			columnValues[18] = lureSound;
			
			// The note is sent exactly as typed, including null when no note was entered.
			columnValues[10] = rawValues[10];
			
			// Favorite is sent as "1" when checked and "2" otherwise.
			if(favoriteCheckBox.isChecked())
				columnValues[11] = "1";
			else
				columnValues[11] = "2";
			
			//Blade 
			String bladeIds="";
			String bladeType="";
			if(rawValues[8] != null && !rawValues[8].equals("") && !rawValues[8].equals("null")) {
				// The limit of 2 keeps any colon inside the custom text: "4:a:b" gives ids "4" and
				// custom "a:b". Here "null" is skipped for the custom part but an empty one is
				// passed through.
				String bladeArray[] = rawValues[8].split("[:]", 2);
				
					if(bladeArray[0] != null && !bladeArray[0].equals("null") && !bladeArray[0].equals(""))
						bladeIds =bladeArray[0];
					
					if(bladeArray[1] != null && !bladeArray[1].equals("null"))
						bladeType = bladeArray[1];
			}
			columnValues[19] = bladeType;
			columnValues[12] = bladeIds;
			
			//color
			String colorsIds = null;
			// Unlike the blade, pattern and hook fields, colour starts as null, so with no colour
			// both column 13 and column 16 are sent and stored as null rather than "".
			String color_spe = null;
			if(rawValues[4] != null && !rawValues[4].equals("") && !rawValues[4].equals("null")) {
				String colorArr[] = rawValues[4].split("[:]", 2);
				colorsIds ="";
				color_spe = "";
					
					if(colorArr[0] != null && !colorArr[0].equals("null") && !colorArr[0].equals(""))
						colorsIds = colorArr[0];

					if(colorArr[1] != null && !colorArr[1].equals("null"))
						color_spe = colorArr[1];
			}
			columnValues[16] = color_spe;
			columnValues[13] = colorsIds;
			
			//Color Pattern
			String colors_pat=""; 
			String spe_pat="";
			if(rawValues[5] != null && !rawValues[5].equals("") && !rawValues[5].equals("null")) {
				String colorPtArr[] = rawValues[5].split("[:]", 2);
				
					if(colorPtArr[0] != null && !colorPtArr[0].equals("null") && !colorPtArr[0].equals(""))
						colors_pat = colorPtArr[0];

					if(colorPtArr[1] != null && !colorPtArr[1].equals("null"))
						spe_pat = colorPtArr[1];
			}
			columnValues[17] = spe_pat;
			// A raw value of "2,6:null" sends pattern ids "2,6" and an empty custom pattern.
			columnValues[14] = colors_pat;
			
			//Hook Type
			String hooks="";
			String hook_spe="";
			if(rawValues[9] != null && !rawValues[9].equals("") && !rawValues[9].equals("null")) {
				String hooksArr[] = rawValues[9].split("[:]", 2);
				
					if(hooksArr[0] != null && !hooksArr[0].equals("null") && !hooksArr[0].equals(""))
						hooks = hooksArr[0];
					
					if(hooksArr[1] != null && !hooksArr[1].equals("null"))
						hook_spe = hooksArr[1];
			}
			columnValues[15]=hooks;
			// Hook ids go to column 15 and the custom hook text to column 20, matching the "hooks"
			// and "CusHookType" names.
			columnValues[20] = hook_spe;
		}
	}
	
	/**
	 * Posts only the lure id as CusLureId; the local row is removed in handleDeleteResponse, and
	 * only after the server confirms.
	 */
	private class DeleteLureTask extends AsyncTask<String, Void, String> {
		private String[] columnNames;
		private String[] columnValues = new String[1];

		@Override
		protected String doInBackground(String... paramsArray) {
			// lureId is read on the background thread when the task runs, so it targets whichever
			// record the dialog holds at that moment.
			columnValues[0] = String.valueOf(lureId);

			NetworkConnection httpConn = new NetworkConnection(activity);
			String response = httpConn.webServiceCallURL(ConstantURL.DELETE_CUSTOM_LURE_URL,
			columnNames, columnValues, true);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			handleDeleteResponse(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Set here because onPreExecute always runs before doInBackground uses the names.
			columnNames = new String[] { "CusLureId" };
		}
	}

	/**
	 * The local row is deleted and listeners are told only when the reply parses and success is
	 * "1"; any other reply shows the same error toast, and a null reply does nothing.
	 */
	private void handleDeleteResponse(String result) {
		if (result != null) {
			try {
				JSONObject responseObject = new JSONObject(result);
				
				if (responseObject.getString("success").equals("1")) {
					DatabaseHelper dbHelper = new DatabaseHelper(activity);
					dbHelper.openDatabase();
					dbHelper.deleteCustomLure(lureId);
					dbHelper.close();
					
					if (saveListener != null) {
						saveListener.onValueSave("");
					}
					// Sends an empty name with the id so that a log entry pointing at this lure
					// can clear it.
					if(String.valueOf(lureId).equals(LogFishActivity.fishLogSaveList.get(4))) {
						if(LureBaitDialog.onSaveListener != null)
							LureBaitDialog.onSaveListener.onValueSave("", String.valueOf(lureId), "1");
					}
					dismiss();
				}else{
					Toast toast = Toast.makeText(activity, "Connection or Server error, Custom lure/bait did not delete.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				
				Toast toast = Toast.makeText(activity, "Connection or Server error, Custom lure/bait did not delete.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 5, 5);
				toast.show();
			}
		}
	}
	
	/**
	 * Fills values and rawValues from the first row that getAllCustomLureDetail returns,
	 * re-encoding each field into the form its sub-dialog and SaveLureTask expect.
	 */
	private void loadCustomLureDetail() {

		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		dbHelper.openDatabase();

		Cursor cursor = dbHelper.getAllCustomLureDetail(lureId);
		
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				//Name
				rawValues[0] = cursor.getString(cursor.getColumnIndex("CLurename"));
				values[0] = rawValues[0];

				//Lure type
				String lureType = cursor.getString(cursor.getColumnIndex("CLuretype"));
				String lureCustomType = cursor.getString(cursor.getColumnIndex("CLureCustomLureType"));
				
				// A stored type id is shown by its looked-up name, and text that does not parse
				// falls back to id 0; with no id the custom type text is shown.
				if(lureType != null && !lureType.equals("null") && !lureType.equals("")){
					int ltype=0;
					try{
						ltype = Integer.parseInt(lureType);
					}catch(NumberFormatException e) { 
					}
					values[1] = dbHelper.getLureTypeName(ltype);
				}else{
					values[1] = lureCustomType;
				}
				
				// Builds the "typeId:custom" raw form: type "4" with no custom gives "4:null", and
				// no type with custom "X" gives ":X".
				if((lureType == null || lureType.equals("")) && (lureCustomType == null || lureCustomType.equals("")))
					rawValues[1] = "";
				else{
					if(lureType == null || lureType.equals(""))
						lureType = "";
					
					if(lureCustomType == null || lureCustomType.equals(""))
						lureCustomType = "null";
					
					rawValues[1] = lureType+":"+lureCustomType;
				}
					
				
				// Only the columns of the chosen unit are read; zero, "0.0", empty and "null"
				// leave the row unset so that its hint shows.
				if(measurementUnit.equals("201")) {
					//lure weight oz
					rawValues[2] = cursor.getString(cursor.getColumnIndex("CLureweight_O"));
				
					if(rawValues[2] != null && !rawValues[2].equals("")  && !rawValues[2].equals("null") && !rawValues[2].equals("0") && !rawValues[2].equals("0.0")) {
						values[2] = rawValues[2] +" oz";
						
						try{
							float value = Float.parseFloat(rawValues[2]);
							// The raw weight is whole units plus sixteenths: 2.5 becomes "2:8/16",
							// since 0.5 × 16 = 8, and the fraction is truncated, not rounded.
							rawValues[2] =(int) value +":"+(((int)(value%1*16)))+"/16";
						}catch(NumberFormatException e) { 
						}
					}
					
					//length inches
					rawValues[3] = cursor.getString(cursor.getColumnIndex("CLurelength_In"));
				
					if(rawValues[3] != null && !rawValues[3].equals("")  && !rawValues[3].equals("null") && !rawValues[3].equals("0") && !rawValues[3].equals("0.0")) {
						values[3] =rawValues[3] +" inches";
						
						try{
							float value = Float.parseFloat(rawValues[3]);
							// The same split without the "/16" suffix: 3.25 inches becomes "3:4".
							rawValues[3] =(int) value +":"+(((int)(value%1*16)));
						}catch(NumberFormatException e) { 
						}
					}
					
					//depth feet
					rawValues[6] = cursor.getString(cursor.getColumnIndex("CLurerunningdepth_Ft"));
				
					if(rawValues[6] != null && !rawValues[6].equals("")  && !rawValues[6].equals("null") && !rawValues[6].equals("0") && !rawValues[6].equals("0.0")) {
						values[6] = rawValues[6] +" feet";
						// Feet are not split, so "4" becomes "4:0" and "4.5" becomes "4.5:0".
						rawValues[6] = rawValues[6]+":0";
					}
				}else{
					//lure weight gm
					rawValues[2] = cursor.getString(cursor.getColumnIndex("CLureweight_G"));
				
					if(rawValues[2] != null && !rawValues[2].equals("") && !rawValues[2].equals("")  && !rawValues[2].equals("null") && !rawValues[2].equals("0") && !rawValues[2].equals("0.0")) {
						values[2] = rawValues[2] +" gm";
						try{
							float value = Float.parseFloat(rawValues[2]);
							rawValues[2] =(int) value +":"+(((int)(value%1*16)))+"/16";
						}catch(NumberFormatException e) { 
						}
					}
					
					rawValues[3] = cursor.getString(cursor.getColumnIndex("CLurelength_Cm"));
				
					if(rawValues[3] != null && !rawValues[3].equals("") && !rawValues[3].equals("null") && !rawValues[3].equals("0") && !rawValues[3].equals("0.0")) {
						values[3] = rawValues[3] +" cm";
						try{
							float value = Float.parseFloat(rawValues[3]);
							rawValues[3] =(int) value +":"+(((int)(value%1*16)));
						}catch(NumberFormatException e) { 
						}
					}
					
					//depth mt
					rawValues[6] = cursor.getString(cursor.getColumnIndex("CLurerunningdepth_Mt"));
				
					if(rawValues[6] != null && !rawValues[6].equals("") && !rawValues[6].equals("null") && !rawValues[6].equals("0") && !rawValues[6].equals("0.0")) {
						values[6] = rawValues[6] +" m";
						try{
							float value = Float.parseFloat(rawValues[6]);
							// Metres use hundredths rather than sixteenths: 1.5 becomes "1:50".
							rawValues[6] =(int) value +":"+(((int)(value%1*100)));
						}catch(NumberFormatException e) { 
						}
					}
				}
					
				//color
				String colorIds = cursor.getString(cursor.getColumnIndex("LureColorIDs"));
				String speColor = cursor.getString(cursor.getColumnIndex("CLureCustomColor"));
				
				String colorArr = null;
				// Turns comma-separated colour ids into a list of names; an id that is not an
				// integer throws NumberFormatException, which is not caught here.
				if(colorIds != null && !colorIds.equals("") && !colorIds.equals("null")) {
					StringBuilder colorBuilder = new StringBuilder();
					String[] colorIdsArr = colorIds.split("[,]");
					for(int i=0; i<colorIdsArr.length;i++){
						
						colorBuilder.append(dbHelper.getLureColorName(Integer.parseInt(colorIdsArr[i].trim())));
						colorBuilder.append(", ");
					}
					// Each name is followed by ", ", so deleting the last two characters removes
					// the final separator.
					if(colorBuilder.length() > 1) {
						colorBuilder.deleteCharAt(colorBuilder.length() - 1);
						colorBuilder.deleteCharAt(colorBuilder.length() - 1);
					}
					
					colorArr = colorBuilder.toString();
				}
				
				// Raw form "ids:custom" with "null" for a missing custom part, for example
				// "3,7:null"; with neither part it is "".
				if((speColor == null || speColor.equals("")) && (colorIds == null || colorIds.equals("")))
					rawValues[4] = "";
				else{
					if(speColor == null || speColor.equals(""))
						speColor = "null";
					
					if(colorIds == null || colorIds.equals(""))
						colorIds = "";
					
					rawValues[4] = colorIds+":"+speColor;
				}
				
				if(colorArr == null || colorArr.equals("") || colorArr.equals("null"))
					colorArr = null;
				
				// The display shows the looked-up names, then the custom colour after ", ", or
				// whichever of the two exists.
				if(speColor == null || speColor.equals("") || speColor.equals("null"))
					speColor = colorArr;
				else{
					if(colorArr != null && !colorArr.equals("") && !colorArr.equals("null"))
						speColor = colorArr +", "+speColor;
				}
				
				values[4] = speColor;
				
				//pattern
				String colorPatternIds = cursor.getString(cursor.getColumnIndex("LureColorPatternIDs"));
				String speColorPattern = cursor.getString(cursor.getColumnIndex("CLureCustomColorPattern"));
				
				String colorPtArr = null;
				// Colour patterns use the same name lookup, raw "ids:custom" form and combined
				// display as colours.
				if(colorPatternIds != null && !colorPatternIds.equals("null") && !colorPatternIds.equals("")) {
					StringBuilder colorPtBuilder = new StringBuilder();
					String[] colorPtIdsArr = colorPatternIds.split("[,]");
					for(int i=0; i<colorPtIdsArr.length;i++){
						
						colorPtBuilder.append(dbHelper.getLureColorPatternName(Integer.parseInt(colorPtIdsArr[i].trim())));
						colorPtBuilder.append(", ");
					}
					if(colorPtBuilder.length() > 1) {
						colorPtBuilder.deleteCharAt(colorPtBuilder.length() - 1);
						colorPtBuilder.deleteCharAt(colorPtBuilder.length() - 1);
					}
					
					colorPtArr = colorPtBuilder.toString();
				}
				
				if((speColorPattern == null || speColorPattern.equals("")) && (colorPatternIds == null || colorPatternIds.equals("")))
					rawValues[5] = "";
				else{
					if(speColorPattern == null || speColorPattern.equals(""))
						speColorPattern = "null";
					
					if(colorPatternIds == null || colorPatternIds.equals(""))
						colorPatternIds = "";
					
					rawValues[5] = colorPatternIds+":"+speColorPattern;
				}
				
				if(colorPtArr == null || colorPtArr.equals("") || colorPtArr.equals("null"))
					colorPtArr = null;
				
				if(speColorPattern == null || speColorPattern.equals("") || speColorPattern.equals("null"))
					speColorPattern = colorPtArr;
				else{
					if(colorPtArr != null && !colorPtArr.equals("") && !colorPtArr.equals("null"))
						speColorPattern = colorPtArr +", "+speColorPattern;
				}
				
				values[5] = speColorPattern;
				
				//sound
				String luresound = cursor.getString(cursor.getColumnIndex("CLuresound"));
				String speLureSound = cursor.getString(cursor.getColumnIndex("CLureCustomSound"));
				
				
				// Raw sound is "id:custom"; the custom part becomes "null" only when an id exists,
				// so a custom-only sound gives ":Custom".
				if((speLureSound == null || speLureSound.equals("")) && (luresound == null || luresound.equals("")))
					rawValues[7] = "";
				else{
					if(luresound == null || luresound.equals(""))
						luresound = "";
					else{
						if(speLureSound == null || speLureSound.equals(""))
							speLureSound = "null";
					}
					
					rawValues[7] = luresound+":"+speLureSound;
				}
				
				// An id of "0" counts as none, and the custom sound text is shown instead.
				if(luresound != null && !luresound.equals("") && !luresound.equals("null") && !luresound.equals("0"))
					values[7] = dbHelper.getLureSoundName(Integer.parseInt(luresound.trim()));
				else if(speLureSound != null && !speLureSound.equals("") && !speLureSound.equals("null"))
					//custom sound
					values[7] = speLureSound;
				
				//blade
				String bladeIds = cursor.getString(cursor.getColumnIndex("LureBladeIDs"));
				String speBladeType = cursor.getString(cursor.getColumnIndex("CLureCustomBladeType"));
				
				String bladeArr = null;
				// Blades follow the colour pattern, with a comma-separated id list mapped to names
				// and trimmed of the trailing separator.
				if(bladeIds != null && !bladeIds.equals("") && !bladeIds.equals("null")) {
					StringBuilder bladeBuilder = new StringBuilder();
					String[] bladeIdsArr = bladeIds.split("[,]");
					for(int i=0; i<bladeIdsArr.length;i++){
						
						bladeBuilder.append( dbHelper.getLureBladeName(Integer.parseInt(bladeIdsArr[i].trim())));
						bladeBuilder.append(", ");
					}
					if(bladeBuilder.length() > 1) {
						bladeBuilder.deleteCharAt(bladeBuilder.length() - 1);
						bladeBuilder.deleteCharAt(bladeBuilder.length() - 1);
					}
					
					bladeArr = bladeBuilder.toString();
				}
				
				// With only custom blade text the raw value is ":text", and with only ids it is
				// "ids:null".
				if((speBladeType == null || speBladeType.equals("")) && (bladeIds == null || bladeIds.equals("")))
					rawValues[8] = "";
				else{
					if(speBladeType == null || speBladeType.equals(""))
						speBladeType = "null";
					else{
						if(bladeIds == null || bladeIds.equals(""))
							bladeIds = "";
					}
					
					rawValues[8] = bladeIds+":"+speBladeType;
				}
				
				if(bladeArr == null || bladeArr.equals("") || bladeArr.equals("null"))
					bladeArr = null;
				
				if(speBladeType == null || speBladeType.equals("") || speBladeType.equals("null"))
					speBladeType = bladeArr;
				else{
					if(bladeArr != null && !bladeArr.equals("") && !bladeArr.equals("null"))
						speBladeType = bladeArr +", "+speBladeType;
				}
				
				values[8] = speBladeType;
				
				//hook
				String hookIds = cursor.getString(cursor.getColumnIndex("LureHookIDs"));
				String speHook = cursor.getString(cursor.getColumnIndex("CLureCustomHookType"));
				
				String hookArr = null;
				// Hooks use the same id-to-name list, raw "ids:custom" form and combined display
				// as colours.
				if(hookIds != null && !hookIds.equals("") && !hookIds.equals("null")) {
					StringBuilder hookBuilder = new StringBuilder();
					String[] hookIdsArr = hookIds.split("[,]");
					for(int i=0; i<hookIdsArr.length;i++){
						
						hookBuilder.append(dbHelper.getLureHookName(Integer.parseInt(hookIdsArr[i].trim())));
						hookBuilder.append(", ");
					}
					if(hookBuilder.length() > 1) {
						hookBuilder.deleteCharAt(hookBuilder.length() - 1);
						hookBuilder.deleteCharAt(hookBuilder.length() - 1);
					}
					
					hookArr = hookBuilder.toString();
				}
				
				if((speHook == null || speHook.equals("")) && (hookIds == null || hookIds.equals("")))
					rawValues[9] = "";
				else{
					if(speHook == null || speHook.equals(""))
						speHook = "null";
					
					if(hookIds == null || hookIds.equals(""))
						hookIds = "";
					
					rawValues[9] = hookIds+":"+speHook;
				}
				
				if(hookArr == null || hookArr.equals("") || hookArr.equals("null"))
					hookArr = null;
				
				if(speHook == null || speHook.equals("") || speHook.equals("null"))
					speHook = hookArr;
				else{
					if(hookArr != null && !hookArr.equals("") && !hookArr.equals("null"))
						speHook = hookArr +", "+speHook;
				}
				
				values[9] = speHook;
				
				//note
				rawValues[10] = cursor.getString(cursor.getColumnIndex("CLurenote"));
				// The note is plain text, shown and sent back unchanged.
				values[10] = rawValues[10];
			}
			
			cursor.close();
		}
		
		dbHelper.close();
	}
	
	/**
	 * Fills only the name and type rows of a standard lure; the other rows stay unset.
	 */
	private void loadStandardLureDetail() {

		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		dbHelper.openDatabase();

		// Unlike the custom loader, this loop reads every returned row.
		Cursor cursor = dbHelper.getLureDetail(lureId);
		
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				do {
					//Name
					rawValues[0] = cursor.getString(cursor.getColumnIndex("LureName"));
					values[0] = rawValues[0];

					//Lure/Bait type
					values[1] = dbHelper.getLureTypeName(cursor.getInt(cursor.getColumnIndex("SubCatId")));
					// A standard lure keeps its subcategory as the type id with a "null" custom part.
					// Each row overwrites the previous one, so the last row wins.
					rawValues[1] = cursor.getString(cursor.getColumnIndex("SubCatId"))+":null";
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		dbHelper.close();
	}
	
	/**
	 * Mode 0 is a plain save, and mode 1 saves as a copy, allowing a name that already has copies
	 * by numbering the new one.
	 */
	private void saveLure(int mode) {
		// A missing name stops the save with a toast before any task starts.
		if(rawValues[0] == null || rawValues[0].equals("")){
			showToast("Please enter a name.");
			return;
		}
		
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		dbHelper.openDatabase();
		
		// Existing records are updated under their own id with no duplicate-name check.
		if (lureId > 0) {
			//edit custom lure
			SaveLureTask lureTask = new SaveLureTask(0);
			lureTask.execute(ConstantURL.UPDATE_LURE_URL);
		}else{
			//add custom lure
			
			int copyNo =0;
			// Matches a trailing "[digits]" so that copies of one lure share a base name.
			Pattern sp = Pattern.compile("\\[\\d+\\]$");//copy Number
			
			// "Spinner[2]" splits into "Spinner", and a name without a suffix is kept whole.
			String[] nameAndNo = sp.split(rawValues[0]);
			lureName = nameAndNo[0];
			
			// The number returned for this base name and user both drives the duplicate check and
			// becomes the copy suffix.
			copyNo = dbHelper.getCustumLureCopyNum(lureName, userId);
			
			// A plain save of a name whose number is above 0 is rejected; a copy save goes ahead
			// and the task appends "[copyNo]".
			if(copyNo > 0 && mode == 0){
				showToast("You already created custom lure with this name.");
				dbHelper.close();
			}else{
				SaveLureTask lureTask = new SaveLureTask(copyNo);
				lureTask.execute(ConstantURL.ADD_LURE_URL);
			}
		}
		
		dbHelper.close();
	}
	
	/**
	 * Formats with the device's default time zone and locale, and the result is stored as the
	 * create or modify date.
	 */
	public String getStringFromDate(Date date) {
		String strDate = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		strDate = sdf.format(date);
		
		return strDate;
	}
	
	private void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only the yes button is wired here; the connectivity check runs after the user confirms.
	 */
	protected void showDeleteConfirmDialog() {

		final CustomAlertDialog confirmDialog = new CustomAlertDialog(activity);
		confirmDialog.setTitle("Delete Item");
		confirmDialog.setMessage("The item \""+rawValues[0]+"\" will be permanently deleted.\n\nAre you sure you want to delete this item?");

		confirmDialog.show();


		// The listener is attached after show(), relying on CustomAlertDialog exposing btnYes by
		// then.
		confirmDialog.btnYes.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The confirm dialog is closed first, so it is gone whether the delete starts or
				// the no-connection toast appears.
				if (confirmDialog != null && confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}

				if(NetworkConnection.checkInternetConnection(activity)) {
					DeleteLureTask deleteTask = new DeleteLureTask();
					deleteTask.execute();
				}else{
					Toast toast = Toast.makeText(activity, activity.getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}

		});
	}
	
	/**
	 * The listener is called with "" after a successful add, edit or delete, which tells the
	 * caller to reload.
	 */
	public void setOnSaveListener(OnSaveListener onSaveListener) {
		saveListener = onSaveListener;
	}

}
