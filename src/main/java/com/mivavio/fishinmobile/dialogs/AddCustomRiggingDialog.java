/*
 * Builds a full-screen dialog that edits one fishing rigging as a list of rows: name, type, line,
 * connectors, weight system, floats, miscellaneous and note. Each tap opens a sub-dialog for that
 * row. The rows are kept in parallel lists, where rawValues holds encoded strings that
 * SaveRiggingTask splits apart again and displayValues holds the readable text. An existing custom
 * or standard rigging is loaded from local SQLite tables. Save and New post the fields to a web
 * service and copy them into the local table only after a reply whose "success" is "1"; Delete
 * works the same way. In RiggingItem mode each edit goes straight to RiggingDialog's static
 * listener, and the dialogs close.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.LogFishActivity;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.dialogs.rigging.CustomRiggingConnectorsDialog;
import com.mivavio.fishinmobile.dialogs.rigging.CustomRiggingLineDialog;
import com.mivavio.fishinmobile.dialogs.rigging.CustomRiggingNameDialog;
import com.mivavio.fishinmobile.dialogs.rigging.CustomRiggingTypeDialog;
import com.mivavio.fishinmobile.dialogs.rigging.CustomRiggingWeightDialog;
import com.mivavio.fishinmobile.dialogs.rigging.MiscellaneousDialog;
import com.mivavio.fishinmobile.dialogs.rigging.RiggingDetailDialog;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.FishLogUtils;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.RiggingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LOG_INPUT_TYPE given to the constructor fixes the layout. CustomRigging and StandardRigging
 * show eight rows that start with name and type. Any other type shows six rows that start with
 * line, so in the rigging modes each shared part sits two positions lower.
 */
public class AddCustomRiggingDialog extends Dialog {

	private Button saveButton, deleteButton, newButton, cancelButton;

	private Activity activity;
	private RiggingAdapter adapter;
	private ListView listView;
	/**
	 * titles, hints and iconIds are parallel lists indexed by row position. They hold the fixed
	 * label, the hint text and the icon resource for each row.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> hints = new ArrayList<String>();
	/**
	 * Readable text for each row. A null, an empty string or the text "null" makes the adapter
	 * show the row's hint instead.
	 */
	private ArrayList<String> displayValues = new ArrayList<String>();
	/**
	 * Encoded value of each row. It seeds the sub-dialog and is split apart by SaveRiggingTask.
	 * The text "null" marks an unset row, and the per-part formats are spelled out in
	 * loadCustomRigging.
	 */
	private ArrayList<String> rawValues = new ArrayList<String>();
	private ArrayList<Integer> iconIds = new ArrayList<Integer>();
	/**
	 * Receives a single empty string after a successful save or delete.
	 */
	private OnSaveListener saveListener;
	private LOG_INPUT_TYPE inputType;
	/**
	 * 0 means a new rigging, so a save sends "add". A value above 0 makes a save send "update" for
	 * that id. The Save and New handlers change this before saving.
	 */
	private int riggingId = 0;
	private TextView riggingBarText, titleText;
	/**
	 * The entered name with any trailing "[n]" removed. saveRigging sets it, and
	 * SaveRiggingTask.onPreExecute reads it when the copy number is above 0.
	 */
	private String userId, measurementUnit, baseName;
	private SharedPreferences loginPrefs, settingsPrefs;
	private CheckBox favoriteCheckBox;
	private LinearLayout titleLayout;

	public AddCustomRiggingDialog(Activity activity, int riggingId,
			LOG_INPUT_TYPE type) {
		super(activity, R.style.customDialog);
		this.activity = activity;
		this.riggingId = riggingId;
		this.inputType = type;

		// Mode 0 is Context.MODE_PRIVATE. A missing user id becomes an empty string, and
		// SaveRiggingTask then makes no server request.
		loginPrefs = activity.getSharedPreferences("login_prefs", 0);
		userId = loginPrefs.getString("userId_key", "");

		setContentView(R.layout.rigging_new_custom);
		this.getWindow()
				.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		// The unit preference defaults to "201". Only that exact value selects the pound/ounce
		// columns and labels throughout; any other value selects kilograms/grams.
		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		measurementUnit = settingsPrefs.getString(
				activity.getString(R.string.measurement_unit_key),
				"201");

		favoriteCheckBox = (CheckBox) findViewById(R.id.CHB_REMEMBER);

		// The starting check state comes from the static favourite flag of
		// RiggingViewListActivity, where only 1 means checked. SaveRiggingTask later sends the box
		// state as isfavourite.
		if (RiggingViewListActivity.favourite == 1)
			favoriteCheckBox.setChecked(true);
		else
			favoriteCheckBox.setChecked(false);

		titleLayout = (LinearLayout) findViewById(R.id.customRiggingTitle);
		riggingBarText = (TextView) findViewById(R.id.riggingBar);

		saveButton = (Button) findViewById(R.id.BTN_SAVE_DIALOG);
		newButton = (Button) findViewById(R.id.BTN_NEW_DIALOG);
		cancelButton = (Button) findViewById(R.id.BTN_CANCEL_DIALOG);
		deleteButton = (Button) findViewById(R.id.BTN_DELETE_DIALOG);
		titleText = (TextView) findViewById(R.id.TXV_TITLE);

		// The rigging modes put name and type at positions 0 and 1, so the six shared rows added
		// after this block land at 2 to 7. In every other mode those rows land at 0 to 5.
		if (LOG_INPUT_TYPE.CustomRigging == inputType
				|| LOG_INPUT_TYPE.StandardRigging == inputType) {
			titleText.setText(this.getContext().getString(
					R.string.LOG_HEADING_CUSTOM_RIGGING));
			titles.add(0, "Rigging Name");
			titles.add(1, "Rigging Type");

			hints.add(0, "Tap to enter a rigging name.");
			hints.add(1, "Tap to select a rigging type.");

			iconIds.add(0, R.drawable.log_textfield_black);
			iconIds.add(1, R.drawable.log_riggingtype_black);

			// Every row starts as the text "null", the empty marker that both the adapter and the
			// save parser test for.
			displayValues.add("null");
			displayValues.add("null");

			rawValues.add("null");
			rawValues.add("null");

			favoriteCheckBox.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);

			// An id above 0 means an existing rigging. A custom rigging can be saved, copied with
			// New, or deleted. A standard rigging only offers Save, which stores it as a new
			// custom rigging.
			if (riggingId > 0) {
				saveButton.setVisibility(View.VISIBLE);

				if (LOG_INPUT_TYPE.CustomRigging == inputType) {
					newButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					newButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
				}

				cancelButton.setVisibility(View.VISIBLE);

				// The loaders insert eight values at indices 0 to 7 with add(index, ...), which
				// pushes the two placeholders above to higher indices. The six placeholders added
				// after this block also land past index 7. The adapter shows only as many rows as
				// iconIds holds, so the loaded values are the ones displayed.
				if (LOG_INPUT_TYPE.CustomRigging == inputType)
					loadCustomRigging();
				else if (LOG_INPUT_TYPE.StandardRigging == inputType)
					loadStandardRigging();

				// Uses the name the loader has just placed at position 0.
				riggingBarText.setText("Edit Rigging " + rawValues.get(0));
			} else {
				// With no id, only a custom rigging gets a Save button; a new standard rigging
				// cannot be saved here.
				if (LOG_INPUT_TYPE.CustomRigging == inputType)
					saveButton.setVisibility(View.VISIBLE);
				else
					saveButton.setVisibility(View.GONE);

				newButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
			}
		} else {
			// Other modes edit a single rigging part, so the name, the favourite box and every
			// button except Cancel are hidden.
			favoriteCheckBox.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			newButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}

		// These six rows keep the same order in every mode: line, connectors, weight system,
		// floats, miscellaneous, note.
		titles.add(this.getContext().getString(R.string.LOG_HEADING_LINE));
		titles.add(this.getContext().getString(R.string.LOG_HEADING_CONNECTORS));
		titles.add(this.getContext()
				.getString(R.string.LOG_HEADING_WEIGHT_SYSTEM));
		titles.add(this.getContext().getString(R.string.LOG_HEADING_FLOATS));
		titles.add(this.getContext().getString(R.string.LOG_HEADING_MISC));
		titles.add(this.getContext().getString(R.string.LOG_HEADING_NOTE));

		hints.add("Tap to select line.");
		hints.add("Tap to select connecters.");
		hints.add("Tap to select weight systems.");
		hints.add("Tap to select floats/misc.");
		hints.add("Tap to select miscellaneous items.");
		hints.add("Tap to enter a note.");

		iconIds.add(R.drawable.log_line_black);
		iconIds.add(R.drawable.log_connector_black);
		iconIds.add(R.drawable.log_weight_black);
		iconIds.add(R.drawable.log_float_black);
		iconIds.add(R.drawable.log_misc_black);
		iconIds.add(R.drawable.log_note_black);

		displayValues.add("null");
		displayValues.add("null");
		displayValues.add("null");
		displayValues.add("null");
		displayValues.add("null");
		displayValues.add("null");

		rawValues.add("null");
		rawValues.add("null");
		rawValues.add("null");
		rawValues.add("null");
		rawValues.add("null");
		rawValues.add("null");

		listView = (ListView) findViewById(R.id.customRiggings);

		// The click listener picks the sub-dialog from the row position together with inputType.
		listView.setOnItemClickListener(itemClickListener);

		adapter = new RiggingAdapter();
		listView.setAdapter(adapter);

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both saving buttons need a connection because the rigging goes to the server
				// first. The local copy is written only from the server's reply.
				if (NetworkConnection.checkInternetConnection(activity)) {

					// A custom rigging is saved with duplicate checking (0), so a new name that
					// already exists is rejected. In any other mode the id is cleared so the save
					// becomes an add, and 1 is passed so a clashing name gets a numbered copy
					// instead.
					if (LOG_INPUT_TYPE.CustomRigging == inputType) {
						saveRigging(0);
					} else {
						AddCustomRiggingDialog.this.riggingId = 0;
						saveRigging(1);
					}
				} else {
					Toast toast = Toast.makeText(activity,
							activity.getString(R.string.INTERNET_CONNECTION),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}
		});

		newButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetworkConnection.checkInternetConnection(activity)) {
					// New saves the current fields as another rigging. Clearing the id turns the
					// update into an add for this save, and the id is put back afterwards so the
					// dialog still edits the same rigging.
					int editingId = AddCustomRiggingDialog.this.riggingId;
					AddCustomRiggingDialog.this.riggingId = 0;
					saveRigging(1);
					// Restoring the id here is safe because AsyncTask.execute runs onPreExecute on
					// this thread before it returns. The task has already copied the id 0 into its
					// own field.
					AddCustomRiggingDialog.this.riggingId = editingId;
				} else {
					Toast toast = Toast.makeText(activity,
							activity.getString(R.string.INTERNET_CONNECTION),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showDeleteConfirmDialog();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Each branch builds a sub-dialog seeded with the row's raw value, plus a listener that writes
	 * the returned values back into both lists at that position. Removing and then adding at the
	 * same index replaces the entry without shifting the other rows.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			Dialog dialog = null;
			OnSaveListener listener = null;

			// Part-editing mode uses rows 0 to 5 for the six shared parts. After storing the
			// value, each listener closes this dialog and any showing RiggingDialog. It then hands
			// the display text, the raw value and a part label to RiggingDialog's static listener.
			if (inputType == LOG_INPUT_TYPE.RiggingItem) {
				if (position == 0) {

					dialog = new CustomRiggingLineDialog(activity,
							rawValues.get(position));
					listener = new OnSaveListener() {
						// values[0] is the display text and values[1] is the encoded raw value
						// returned by the sub-dialog.
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
							dismiss();

							if (RiggingDialog.rigging != null && RiggingDialog.rigging.isShowing())
								RiggingDialog.rigging.dismiss();

							// The third argument labels the part. Line, weight, misc and note pass
							// their heading strings, while the connector and float branches pass
							// fixed words.
							RiggingDialog.onSaveListener.onValueSave(
									displayValues.get(position),
									rawValues.get(position), getContext()
											.getString(R.string.LOG_HEADING_LINE));
						}
					};
					((CustomRiggingLineDialog) dialog).setOnSaveListener(listener);

				} else if (position == 1) {

					dialog = new CustomRiggingConnectorsDialog(activity,
							rawValues.get(position));

					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
							dismiss();

							if (RiggingDialog.rigging != null && RiggingDialog.rigging.isShowing())
								RiggingDialog.rigging.dismiss();

							RiggingDialog.onSaveListener.onValueSave(
									displayValues.get(position),
									rawValues.get(position), "Connector");
						}
					};
					((CustomRiggingConnectorsDialog) dialog)
							.setOnSaveListener(listener);

				} else if (position == 2) {

					dialog = new CustomRiggingWeightDialog(activity,
							rawValues.get(position));

					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
							dismiss();

							if (RiggingDialog.rigging != null && RiggingDialog.rigging.isShowing())
								RiggingDialog.rigging.dismiss();

							RiggingDialog.onSaveListener.onValueSave(
									displayValues.get(position),
									rawValues.get(position), getContext()
											.getString(R.string.LOG_HEADING_WEIGHT));
						}
					};
					((CustomRiggingWeightDialog) dialog)
							.setOnSaveListener(listener);

				} else if (position == 3) {

					dialog = new RiggingDetailDialog(activity,
							LOG_INPUT_TYPE.Floats, rawValues.get(position));

					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
							dismiss();

							if (RiggingDialog.rigging != null && RiggingDialog.rigging.isShowing())
								RiggingDialog.rigging.dismiss();

							RiggingDialog.onSaveListener.onValueSave(
									displayValues.get(position),
									rawValues.get(position), "Float");
						}
					};
					((RiggingDetailDialog) dialog).setOnSaveListener(listener);

				} else if (position == 4) {

					dialog = new MiscellaneousDialog(activity,
							rawValues.get(position));

					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							// The miscellaneous and note dialogs return a single value, so
							// values[0] is stored as both the display text and the raw value.
							rawValues.add(position, values[0]);

							adapter.notifyDataSetChanged();
							dismiss();

							if (RiggingDialog.rigging != null && RiggingDialog.rigging.isShowing())
								RiggingDialog.rigging.dismiss();

							RiggingDialog.onSaveListener.onValueSave(
									displayValues.get(position),
									rawValues.get(position), getContext()
											.getString(R.string.LOG_HEADING_MISC));
						}
					};
					((MiscellaneousDialog) dialog).setOnSaveListener(listener);

				} else if (position == 5) {

					dialog = new NoteDialog(activity, rawValues.get(position));

					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[0]);

							adapter.notifyDataSetChanged();
							dismiss();

							if (RiggingDialog.rigging != null && RiggingDialog.rigging.isShowing())
								RiggingDialog.rigging.dismiss();

							RiggingDialog.onSaveListener.onValueSave(
									displayValues.get(position),
									rawValues.get(position), getContext()
											.getString(R.string.LOG_HEADING_NOTE));
						}
					};
					((NoteDialog) dialog).setOnSaveListener(listener);
				} else {
					// Any other position opens nothing.
					return;
				}
			} else {
				// Rigging modes. The name row opens only for a custom rigging. For a standard
				// rigging, a tap on row 0 leaves dialog null and reaches the switch's default,
				// which returns.
				if (position == 0
						&& inputType == LOG_INPUT_TYPE.CustomRigging) {

					dialog = new CustomRiggingNameDialog(activity,
							rawValues.get(0));

					listener = new OnSaveListener() {
						@Override
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							// The name is kept identically as raw and display value.
							rawValues.add(position, values[0]);

							adapter.notifyDataSetChanged();
						}
					};

					((CustomRiggingNameDialog) dialog).setOnSaveListener(listener);
					// Rows 0 and 1 show their dialog here because the switch below has no case for
					// them. Its default returns before the shared show at the end of the method.
					dialog.show();
				}

				if (position == 1
						&& (inputType == LOG_INPUT_TYPE.CustomRigging || inputType == LOG_INPUT_TYPE.StandardRigging)) {

					// The type dialog is seeded only with the custom part after the colon.
					// "7:Trolling" gives "Trolling", while a bare "7", an empty row or "null"
					// gives null.
					String typeValue = null;
					String value = rawValues.get(position);

					if (value != null && !value.equals("")
							&& !value.equals("null")) {
						String[] array = rawValues.get(position).split(":");

						if (array.length == 2)
							typeValue = array[1];
					}

					dialog = new CustomRiggingTypeDialog(activity,
							LOG_INPUT_TYPE.RiggingType, typeValue);

					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
						}
					};
					((CustomRiggingTypeDialog) dialog)
							.setOnSaveListener(listener);
					dialog.show();
				}

				// Rows 2 to 7 hold the same six parts as rows 0 to 5 in part-editing mode. Here
				// the listeners only update the lists and keep this dialog open, so the whole
				// rigging can be saved later.
				switch (position) {
				case 2:
					dialog = new CustomRiggingLineDialog(activity,
							rawValues.get(position));
					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
						}
					};
					((CustomRiggingLineDialog) dialog).setOnSaveListener(listener);
					break;

				case 3:
					dialog = new CustomRiggingConnectorsDialog(activity,
							rawValues.get(position));
					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
						}
					};
					((CustomRiggingConnectorsDialog) dialog)
							.setOnSaveListener(listener);
					break;

				case 4:
					dialog = new CustomRiggingWeightDialog(activity,
							rawValues.get(position));
					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
						}
					};
					((CustomRiggingWeightDialog) dialog)
							.setOnSaveListener(listener);
					break;

				case 5:
					dialog = new RiggingDetailDialog(activity,
							LOG_INPUT_TYPE.Floats, rawValues.get(position));
					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[1]);

							adapter.notifyDataSetChanged();
						}
					};
					((RiggingDetailDialog) dialog).setOnSaveListener(listener);
					break;

				case 6:
					dialog = new MiscellaneousDialog(activity,
							rawValues.get(position));
					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							// Misc text is stored identically as raw and display value.
							rawValues.add(position, values[0]);

							adapter.notifyDataSetChanged();
						}
					};
					((MiscellaneousDialog) dialog).setOnSaveListener(listener);
					break;

				case 7:
					dialog = new NoteDialog(activity, rawValues.get(position));
					listener = new OnSaveListener() {
						public void onValueSave(String... values) {
							displayValues.remove(position);
							displayValues.add(position, values[0]);

							rawValues.remove(position);
							rawValues.add(position, values[0]);

							adapter.notifyDataSetChanged();
						}
					};
					((NoteDialog) dialog).setOnSaveListener(listener);
					break;
				default:
					return;
				}
			}

			// Reached only through switch cases 2 to 7 or the part-editing positions 0 to 5, and
			// each of these sets dialog first.
			dialog.show();
		}
	};

	/**
	 * Handles the delete service reply. A null reply does nothing. A "success" of "1" removes the
	 * local row, notifies the listeners and closes the dialog. Any other value, or JSON that fails
	 * to parse, shows an error toast and leaves the dialog open.
	 */
	private void onDeleteResponse(String response) {

		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.getString("success").equals("1")) {

					DatabaseHelper dbHelper = new DatabaseHelper(activity);
					dbHelper.openDatabase();
					dbHelper.deleteCustomRigging(riggingId);
					dbHelper.close();

					if (saveListener != null) {
						// Sends the same single empty string as a successful save.
						saveListener.onValueSave("");
					}

					// Update the rigging name on fishlog
					if (LogFishActivity.fishLogSaveList
							.get(LogFishActivity.selectedRigPos) != null) {

						// The stored fish log entry is parsed as an int rigging id. Only when it
						// matches this dialog's id does RiggingDialog's listener get an empty
						// name, the id and the tag "custom".
						int fishLogRiggingId = Integer
								.parseInt(LogFishActivity.fishLogSaveList
										.get(LogFishActivity.selectedRigPos));

						if (fishLogRiggingId == riggingId) {

							if (RiggingDialog.onSaveListener != null) {
								RiggingDialog.onSaveListener.onValueSave("",
										String.valueOf(riggingId), "custom");
							}
						}
					}

					dismiss();
				} else {
					Toast toast = Toast.makeText(
							activity,
							"Connection or Server error, Custom rigging did not delete.",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast toast = Toast
						.makeText(
								activity,
								"Connection or Server error, Custom rigging did not delete.",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 5, 5);
				toast.show();
			}
		}
	}

	/**
	 * Fills rows 0 to 7 for a standard rigging from the RiggingStandard row with this id. Only the
	 * name and type rows get real values; the other six are "null" placeholders.
	 */
	private void loadStandardRigging() {
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(
				"SELECT * FROM RiggingStandard WHERE Stanrigid=" + riggingId,
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					rawValues.add(0,
							cursor.getString(cursor.getColumnIndex("stanrigname")));
					displayValues.add(0, rawValues.get(0));

					// Concatenating a null gives the text "null", so the raw type looks like
					// "12:null". The type dialog is then seeded with "null", and a save sends "12"
					// as the type id and "null" as the custom type.
					rawValues.add(1,
							cursor.getString(cursor.getColumnIndex("Stanrigid"))
									+ ":" + null);
					// The type row displays the standard rigging's name.
					displayValues.add(1,
							cursor.getString(cursor.getColumnIndex("stanrigname")));

					displayValues.add(2, "null");
					displayValues.add(3, "null");
					displayValues.add(4, "null");
					displayValues.add(5, "null");
					displayValues.add(6, "null");
					displayValues.add(7, "null");

					rawValues.add(2, "null");
					rawValues.add(3, "null");
					rawValues.add(4, "null");
					rawValues.add(5, "null");
					rawValues.add(6, "null");
					rawValues.add(7, "null");

				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		database.close();
		dbHelper.close();
	}

	/**
	 * Rebuilds all eight rows of a custom rigging from its tblriggingcustom row. Each part gets a
	 * raw string that SaveRiggingTask can split back apart. Each part also gets a display string
	 * that joins the available pieces with commas and skips empty ones.
	 */
	private void loadCustomRigging() {

		// RiggingUtils turns the stored ids into the text shown for type, line, colour, connector,
		// weight and float.
		RiggingUtils utils = new RiggingUtils(activity);
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(
				"SELECT * FROM tblriggingcustom WHERE CusRigId=" + riggingId,
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					rawValues.add(0,
							cursor.getString(cursor.getColumnIndex("CusRigname")));
					displayValues.add(0, rawValues.get(0));

					// Rigging type id:custom type
					String customType = cursor.getString(cursor
							.getColumnIndex("rigTypeCustom"));
					String riggingTypeId = cursor.getString(cursor
							.getColumnIndex("CusRigTypeId"));
					String riggingTypeValue = utils
							.getRiggingTypeName(riggingTypeId);

					// With no custom type, the raw value is the bare type id; otherwise it is
					// "id:custom". The display falls back to the custom text when the id yields no
					// name.
					if (customType == null || customType.equals(""))
						customType = "";

					if (customType.equals(""))
						rawValues.add(1, riggingTypeId);
					else
						rawValues.add(1, riggingTypeId + ":" + customType);

					if (riggingTypeValue == null || riggingTypeValue.equals(""))
						riggingTypeValue = customType;

					displayValues.add(1, riggingTypeValue);

					// Line type id:custom type,rating,line color
					// id:custom line color,note
					String lineRating;
					String lineWeight;
					String lineId = cursor.getString(cursor
							.getColumnIndex("CusLineTypeId"));
					String lineValue = utils.getLineName(lineId);
					String lineType = cursor.getString(cursor
							.getColumnIndex("customLineType"));

					if (lineType == null || lineType.equals(""))
						lineType = "";

					// The rating is read from the lbs or kg column according to the unit
					// preference, and the label gets the matching suffix.
					if (measurementUnit.equals("201")) {
						lineRating = cursor.getString(cursor
								.getColumnIndex("CusLineRating_Lbs"));
						lineWeight = lineRating + " lbs";
					} else {
						lineRating = cursor.getString(cursor
								.getColumnIndex("CusLineRating_Kg"));
						lineWeight = lineRating + " kg";
					}

					String lineColorId = cursor.getString(cursor
							.getColumnIndex("LineColorId"));
					String lineColorValue = utils.getLineColor(lineColorId);
					String lineColorCustom = cursor.getString(cursor
							.getColumnIndex("LineColorCustom"));
					String lineNote = cursor.getString(cursor
							.getColumnIndex("LineNote"));

					if (lineColorCustom == null || lineColorCustom.equals(""))
						lineColorCustom = "";

					if (lineNote == null || lineNote.equals(""))
						lineNote = "";

					// Raw line format is id:customType,rating,colourId:customColour,note. A null
					// id or colour id is written as the text "null".
					String lineRawValue = lineId + ":" + lineType + ","
							+ lineRating + "," + lineColorId + ":"
							+ lineColorCustom + "," + lineNote;

					// The display is built in stages, each one prefixing the text so far: type,
					// then rating with unit, colour name, custom colour and note, skipping empty
					// or zero pieces. Example: name "Mono", no custom type, rating "10" in lbs, no
					// colour text and note "spare". The result is "Mono,10 lbs,spare".
					if (lineValue == null || lineValue.equals("")
							|| lineValue.equals("null"))
						lineValue = null;

					if (lineType != null && !lineType.equals("")
							&& !lineType.equals("null")) {
						if (lineValue != null && !lineValue.equals(""))
							lineType = lineValue + "," + lineType;
					} else {
						lineType = lineValue;
					}

					// A rating of "0" or "0.0" counts as unset, so no weight label appears for it.
					if (lineRating == null || lineRating.equals("")
							|| lineRating.equals("null") || lineRating.equals("0")
							|| lineRating.equals("0.0")) {
						lineWeight = lineType;
					} else {
						if (lineType != null && !lineType.equals(""))
							lineWeight = lineType + "," + lineWeight;
					}

					if (lineColorValue == null || lineColorValue.equals("")
							|| lineColorValue.equals("null")
							|| lineColorValue.equals("0")
							|| lineColorValue.equals("0.0")) {
						lineColorValue = lineWeight;
					} else {
						if (lineWeight != null && !lineWeight.equals(""))
							lineColorValue = lineWeight + "," + lineColorValue;
					}

					if (lineColorCustom == null || lineColorCustom.equals("")
							|| lineColorCustom.equals("null")) {
						lineColorCustom = lineColorValue;
					} else {
						if (lineColorValue != null && !lineColorValue.equals(""))
							lineColorCustom = lineColorValue + ","
									+ lineColorCustom;
					}

					if (lineNote == null || lineNote.equals("")
							|| lineNote.equals("null")) {
						lineNote = lineColorCustom;
					} else {
						if (lineColorCustom != null && !lineColorCustom.equals(""))
							lineNote = lineColorCustom + "," + lineNote;
					}

					// Inserting at index 2 keeps the row order because indices 0 and 1 were just
					// filled.
					rawValues.add(2, lineRawValue);
					displayValues.add(2, lineNote);

					// Connector type id|custom type,rating,note
					String connRating;
					String connTypeWeight;
					String connId = cursor.getString(cursor
							.getColumnIndex("CusConnTypeId"));
					String connValue = utils.getConnectorType(connId);
					String customConnectorType = cursor.getString(cursor
							.getColumnIndex("customConnectorType"));

					if (customConnectorType == null)
						customConnectorType = "";

					if (measurementUnit.equals("201")) {
						connRating = cursor.getString(cursor
							.getColumnIndex("ConnRating_Lbs"));
						connTypeWeight = connRating + " lbs";
					} else {
						connRating = cursor.getString(cursor
								.getColumnIndex("ConnRating_Kg"));
						connTypeWeight = connRating + " kg";
					}

					String connectorNote = cursor.getString(cursor
							.getColumnIndex("ConnRatingNote"));

					if (connectorNote == null)
						connectorNote = "";

					// Raw connector format is id|customType,rating,note, with "|" between the id
					// and the custom type.
					String connRawValue = connId + "|" + customConnectorType
							+ "," + connRating + "," + connectorNote;

					if (connValue == null || connValue.equals(""))
						connValue = null;

					// The display stages follow the line's pattern: connector name plus custom
					// type, then rating with unit, then note, each skipped when empty, "null" or
					// zero.
					if (customConnectorType != null
							&& !customConnectorType.equals("")
							&& !customConnectorType.equals("null")) {
						if (connValue != null && !connValue.equals("")
								&& !connValue.equals("null"))
							customConnectorType = connValue + ","
									+ customConnectorType;
					} else {
						customConnectorType = connValue;
					}

					if (connRating == null || connRating.equals("")
							|| connRating.equals("null")
							|| connRating.equals("0")
							|| connRating.equals("0.0")) {
						connTypeWeight = customConnectorType;
					} else {
						if (customConnectorType != null
								&& !customConnectorType.equals(""))
							connTypeWeight = customConnectorType + ","
									+ connTypeWeight;
					}

					if (connectorNote == null || connectorNote.equals("")
							|| connectorNote.equals("null")) {
						connectorNote = connTypeWeight;
					} else {
						if (connTypeWeight != null && !connTypeWeight.equals(""))
							connectorNote = connTypeWeight + "," + connectorNote;
					}

					rawValues.add(3, connRawValue);
					displayValues.add(3, connectorNote);

					// Weight type id|custom type,weights,note
					String weightType = null;
					String weightRating;
					String weightId = cursor.getString(cursor
							.getColumnIndex("CusWeightTypeId"));
					String weightValue = utils.getWeightType(weightId);
					String customWeightType = cursor.getString(cursor
							.getColumnIndex("customWeightType"));

					if (customWeightType == null)
						customWeightType = "";

					String weightLbs = null;
					String weightOz = null;
					String weightKg = null;
					String weightGm = null;

					// Lbs:Oz, Kg:Gm
					if (measurementUnit.equals("201")) {
						weightLbs = cursor.getString(cursor
								.getColumnIndex("WeightSys_Lbs"));
						weightOz = cursor.getString(cursor
								.getColumnIndex("WeightSys_O"));
						// The raw pair keeps both numbers in the active unit, joined by ":". For
						// example, "1:8" means 1 lb 8 oz. A missing column becomes the text "null"
						// inside the pair.
						weightRating = weightLbs + ":" + weightOz;

						if (weightLbs != null && !weightLbs.equals(""))
							weightType = weightLbs + " lbs";

						if (weightOz != null && !weightOz.equals("")) {
							if (weightType == null || weightType.equals(""))
								weightType = weightOz + " oz";
							else
								weightType = weightType + "," + weightOz + " oz";
						}
					} else {
						weightKg = cursor.getString(cursor
								.getColumnIndex("WeightSys_Kg"));
						weightGm = cursor.getString(cursor
								.getColumnIndex("WeightSys_Gm"));
						weightRating = weightKg + ":" + weightGm;

						if (weightKg != null && !weightKg.equals(""))
							weightType = weightKg + " kg";

						if (weightGm != null && !weightGm.equals("")) {
							if (weightType == null || weightType.equals("")
								|| weightType.equals("null"))
								weightType = weightGm + " gm";
							else
								weightType = weightType + "," + weightGm + " gm";
						}
					}

					String weightNote = cursor.getString(cursor
							.getColumnIndex("WeightSysNote"));

					if (weightNote == null || weightNote.equals(""))
						weightNote = "";

					// Raw weight format is id|customType,a:b,note, where a:b is lbs:oz or kg:gm
					// depending on the unit preference.
					String weightRawValue = weightId + "|" + customWeightType
							+ "," + weightRating + "," + weightNote;

					if (weightValue == null || weightValue.equals(""))
						weightValue = null;

					if (customWeightType != null
							&& !customWeightType.equals("")) {
						if (weightValue != null && !weightValue.equals("")) {
							customWeightType = weightValue + ","
									+ customWeightType;
						}
					} else {
						customWeightType = weightValue;
					}

					// Only the active unit's pair is read, so the other pair stays null and counts
					// as unset. When all four values are unset or zero, the display shows the
					// weight type without any amount.
					if ((weightKg == null || weightKg.equals("")
							|| weightKg.equals("null") || weightKg.equals("0") || weightKg
								.equals("0.0"))
							&& (weightGm == null || weightGm.equals("")
									|| weightGm.equals("null")
									|| weightGm.equals("0") || weightGm
										.equals("0.0"))
							&& (weightLbs == null || weightLbs.equals("")
									|| weightLbs.equals("null")
									|| weightLbs.equals("0") || weightLbs
										.equals("0.0"))
							&& (weightOz == null || weightOz.equals("")
									|| weightOz.equals("null")
									|| weightOz.equals("0") || weightOz
										.equals("0.0"))) {
						weightType = customWeightType;
					} else {
						if (customWeightType != null
								&& !customWeightType.equals(""))
							weightType = customWeightType + "," + weightType;
					}

					if (weightNote == null || weightNote.equals("")
							|| weightNote.equals("null")) {
						weightNote = weightType;
					} else {
						if (weightType != null && !weightType.equals(""))
							weightNote = weightType + "," + weightNote;
					}

					rawValues.add(4, weightRawValue);
					displayValues.add(4, weightNote);

					// Float id and custom name
					String floatId = cursor.getString(cursor
							.getColumnIndex("FloatCustom"));
					String floatCustom = utils.getFloats(floatId);
					String floatName = cursor.getString(cursor
							.getColumnIndex("FloatCustomName"));

					// The display is the float text, the custom name, or both joined by ", ". With
					// neither, it is null and the row shows its hint.
					if (floatCustom == null || floatCustom.equals("")
							|| floatCustom.equals("null")) {
						if (floatName == null || floatName.equals("")
								|| floatName.equals("null"))
							floatCustom = null;
						else
							floatCustom = floatName;
					} else {
						if (floatName != null && !floatName.equals("")
								&& !floatName.equals("null"))
							floatCustom = floatCustom + ", " + floatName;
					}

					// The separator is "|". A null id or name is written as the text
					// "null".
					String floatRawValue = floatId + "|" + floatName;
					rawValues.add(5, floatRawValue);
					displayValues.add(5, floatCustom);

					// Misc
					String misc = cursor.getString(cursor
							.getColumnIndex("MiscCustom"));
					// Misc text is kept identically as raw and display value, as is the rigging
					// note below.
					rawValues.add(6, misc);
					displayValues.add(6, misc);

					// Rigging note
					String riggingNote = cursor.getString(cursor
							.getColumnIndex("CusRigNote"));
					rawValues.add(7, riggingNote);
					displayValues.add(7, riggingNote);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		database.close();
		dbHelper.close();
	}

	/**
	 * Formats with the default locale and time zone as yyyy-MM-dd HH:mm:ss. One result serves as
	 * both the create date and the modify date of a save.
	 */
	private String formatDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = dateFormat.format(date);
		return strDate;
	}

	// isCheckDuplicate 0 rejects a name that already exists, 1 saves a numbered copy
	private void saveRigging(int isCheckDuplicate) {
		DatabaseHelper dbHelper;

		// Nothing is sent while the name row is empty or still holds the "null" placeholder.
		if (rawValues.get(0) == null || rawValues.get(0).equals("") || rawValues.get(0).equals("null")) {
			showToast("Please enter a name.");

		} else {

			dbHelper = new DatabaseHelper(activity);
			dbHelper.openDatabase();

			// An existing rigging is updated under its current name with copy number 0 and no
			// duplicate check.
			if (riggingId > 0) {
				new SaveRiggingTask(0).execute(ConstantURL.ADD_RIGGING_URL);
			} else {
				// The regex strips a trailing "[digits]". "Surf Rig[2]" splits into "Surf Rig",
				// which becomes baseName for both the lookup and any numbered name.
				Pattern pattern = Pattern.compile("\\[\\d+\\]$");
				String[] array = pattern.split(rawValues.get(0));
				baseName = array[0];
				// The count from the database decides the outcome. A count of 0 saves the name as
				// typed. Above 0, the save is rejected when isCheckDuplicate is 0; otherwise the
				// copy is named baseName[count], such as "Surf Rig[3]" for a count of 3.
				int copyCount = dbHelper.getCustomRiggingCopyNum(baseName, userId);

				if (copyCount > 0 && isCheckDuplicate == 0) {
					showToast("You already created a custom rigging with this name.");
					dbHelper.close();
				} else {
					new SaveRiggingTask(copyCount).execute(ConstantURL.ADD_RIGGING_URL);
				}
			}

			dbHelper.close();
		}
	}

	/**
	 * onPreExecute flattens rawValues into a values array that lines up with keys. doInBackground
	 * posts that array. onPostExecute stores the same values locally when the reply's "success" is
	 * "1".
	 */
	private class SaveRiggingTask extends AsyncTask<String, Void,String> {
		private String keys[];
		private String values[];
		private String timestamp;
		/**
		 * 0 sends the entered name unchanged; above 0 the name becomes baseName followed by
		 * "[copyNumber]".
		 */
		private int copyNumber;
		// The dialog's rigging id as it was when the task started.
		private int riggingId;
		private FishLogUtils fishlogUtils;

		public SaveRiggingTask(int num){
			copyNumber = num;
		}

		@Override
		protected String doInBackground(String... urls) {

			String responseString = null;

			// Without a usable user id (empty or "0"), no request is made. The null result then
			// makes onPostExecute skip the local write.
			if (userId != null && !userId.equals("") && !userId.equals("0")) {
				NetworkConnection netConnection = new NetworkConnection(activity);
				responseString = netConnection.webServiceCallURL(urls[0], keys, values, true);
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			DatabaseHelper dbHelper = new DatabaseHelper(activity);
			dbHelper.openDatabase();

			// A null reply leaves local data untouched and shows no message.
			if (response != null){
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean isSuccess = jsonObject.getString("success")
							.equals("1");

					if (isSuccess) {
						// Most local columns share the server key names. Values 29 to 33 are sent
						// as rigtypecoustom, floatsstrcoustom and the three Cus...TypeCustom keys,
						// but stored locally as rigTypeCustom, FloatCustomName, customLineType,
						// customConnectorType and customWeightType.
						ContentValues contentValues = new ContentValues();
						contentValues.put("CusRigname", values[1]);
						contentValues.put("CusRigUserid", values[2]);
						contentValues.put("CusRigImg", values[3]);
						contentValues.put("CusRigTypeId", values[4]);
						contentValues.put("CusLineTypeId", values[5]);
						contentValues.put("CusLineRating_Lbs", values[6]);
						contentValues.put("CusLineRating_Kg", values[7]);
						contentValues.put("LineColorId", values[8]);
						contentValues.put("LineColorCustom", values[9]);
						contentValues.put("LineNote", values[10]);
						contentValues.put("ConnRating_Lbs", values[11]);
						contentValues.put("ConnRating_Kg", values[12]);
						contentValues.put("ConnRatingNote", values[13]);
						contentValues.put("CusConnTypeId", values[25]);
						contentValues.put("WeightSys_Lbs", values[14]);
						contentValues.put("WeightSys_Kg", values[15]);
						contentValues.put("WeightSys_Gm", values[16]);
						contentValues.put("WeightSys_O", values[17]);
						contentValues.put("WeightSysNote", values[18]);
						contentValues.put("CusWeightTypeId", values[26]);
						contentValues.put("FloatCustom", values[19]);
						contentValues.put("MiscCustom", values[20]);
						contentValues.put("CusRigNote", values[21]);
						contentValues.put("CusRigModdate", values[23]);
						contentValues.put("CRigIDFish", values[24]);
						contentValues.put("isStandardRig", values[28]);
						contentValues.put("isfavourite", values[27]);
						contentValues.put("rigTypeCustom", values[29]);
						contentValues.put("FloatCustomName", values[30]);
						contentValues.put("customLineType", values[31]);
						contentValues.put("customConnectorType", values[32]);
						contentValues.put("customWeightType", values[33]);

						// This is the task's copy of the id taken in onPreExecute. A New save that
						// cleared it therefore inserts, even though the dialog's own id has since
						// been restored.
						if (riggingId > 0) {
							dbHelper.updateCustomRigging(riggingId,
									contentValues);

							if (saveListener != null) {
								saveListener.onValueSave("");
							}

							// When the edited rigging is the one selected in the fish log, its new
							// name goes to RiggingDialog's listener together with the id and the
							// tag "custom".
							if (LogFishActivity.fishLogSaveList
									.get(LogFishActivity.selectedRigPos) != null) {
								int fishLogRiggingId = Integer
										.parseInt(LogFishActivity.fishLogSaveList
												.get(LogFishActivity.selectedRigPos));
								if (fishLogRiggingId == riggingId) {
									if (RiggingDialog.onSaveListener != null) {
										RiggingDialog.onSaveListener.onValueSave(
												values[1],
												String.valueOf(riggingId),
												"custom");
									}
								}
							}

							dismiss();
						} else {
							// A new rigging takes its id from the server reply, and only an add
							// stores the create date locally.
							contentValues.put("CusRigId",
									jsonObject.getString("CusRigId"));
							contentValues.put("CusRigCreateDate", values[22]);
							dbHelper.insertCustomRigging(contentValues);

							if (saveListener != null) {
								saveListener.onValueSave("");
							}

							dismiss();
						}
					} else {
						// Any other success value keeps the dialog open and shows a failure toast.
						Toast toast = Toast.makeText(
								activity,
								"Data Uploading Failed! If problems persist, contact support@app.example.",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 5, 5);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast toast = Toast.makeText(activity,
							"Error, Please report this bug to support@app.example!",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}

			dbHelper.close();
		}

		/**
		 * Runs inside execute() on the UI thread, so every list, widget and field it reads
		 * reflects the dialog's state at the moment of that call.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			fishlogUtils = new FishLogUtils(activity);
			timestamp = formatDate(new Date());
			riggingId = AddCustomRiggingDialog.this.riggingId;

			// An update adds a final CusRigId key at index 34 after the 34 keys it shares with an
			// add.
			if (riggingId  > 0) {
				keys = new String[] { "action", "CusRigname", "CusRigUserid",
						"CusRigImg", "CusRigTypeId", "CusLineTypeId",
						"CusLineRating_Lbs", "CusLineRating_Kg", "LineColorId",
						"LineColorCustom", "LineNote", "ConnRating_Lbs",
						"ConnRating_Kg", "ConnRatingNote", "WeightSys_Lbs",
						"WeightSys_Kg", "WeightSys_Gm", "WeightSys_O",
						"WeightSysNote", "FloatCustom", "MiscCustom",
						"CusRigNote", "CusRigCreateDate", "CusRigModdate",
						"CRigIDFish", "CusConnTypeId", "CusWeightTypeId",
						"isfavourite", "isStandardRig", "rigtypecoustom",
						"floatsstrcoustom", "CusLineTypeCustom",
						"CusConnTypeCustom", "CusWeightTypeCustom", "CusRigId" };

				// values is indexed in step with keys. Any index not assigned below stays null.
				values = new String[keys.length];
				values[0] = "update";
				values[34] = String.valueOf(riggingId);
			} else { // Add
				keys = new String[] { "action", "CusRigname", "CusRigUserid",
						"CusRigImg", "CusRigTypeId", "CusLineTypeId",
						"CusLineRating_Lbs", "CusLineRating_Kg", "LineColorId",
						"LineColorCustom", "LineNote", "ConnRating_Lbs",
						"ConnRating_Kg", "ConnRatingNote", "WeightSys_Lbs",
						"WeightSys_Kg", "WeightSys_Gm", "WeightSys_O",
						"WeightSysNote", "FloatCustom", "MiscCustom",
						"CusRigNote", "CusRigCreateDate", "CusRigModdate",
						"CRigIDFish", "CusConnTypeId", "CusWeightTypeId",
						"isfavourite", "isStandardRig", "rigtypecoustom",
						"floatsstrcoustom", "CusLineTypeCustom",
						"CusConnTypeCustom", "CusWeightTypeCustom" };

				values = new String[keys.length];
				values[0] = "add";
			}

			// baseName was set by saveRigging just before execute was called.
			if (copyNumber > 0) { // note: 0 is no duplication
				values[1] = baseName + "[" + copyNumber + "]";
			} else {
				values[1] = rawValues.get(0);
			}

			values[2] = userId;
			values[3] = "";

			String customType = null;
			String rigType = rawValues.get(1);

			// Row 1 is "typeId" or "typeId:customType". An unset row sends empty strings for both.
			if (rigType == null || rigType.equals("")
					|| rigType.equals("null")) {
				values[4] = "";
				values[29] = ""; // Custom type
			} else {
				String[] array = rawValues.get(1).split(":");
				rigType = array[0];

				if (array.length == 2) {
					customType = array[1];
				} else {
					customType = "";
				}

				values[4] = rigType;
				values[29] = customType;
			}

			String lineTypeId = null;
			String lineWeight = null;
			String lineCustomType = null;
			String lineType = rawValues.get(2);

			// An unset line row sends the text "null" for type id and note, while other unset
			// parts send empty strings.
			if (lineType == null || lineType.equals("")
					|| lineType.equals("null")) {
				values[5] = "null";
				values[10] = "null";
			} else {
				// The limit of 4 keeps commas inside the note. "3:,10,2:,tied twice, low" gives
				// type "3:", rating "10", colour "2:" and note "tied twice, low".
				String[] array = rawValues.get(2).split(",", 4);
				lineType = array[0];
				lineWeight = array[1];

				String lineColor = "";
				String lineNote = "";

				if (array.length >= 3) {
					lineColor = array[2];
				}

				if (array.length == 4) {
					lineNote = array[3];
				}

				if (lineColor != null && !lineColor.equals("")
						&& !lineColor.equals("null")) {
					// The -1 limit keeps a trailing empty part, so "2:" yields colour id "2" and
					// an empty custom colour.
					array = lineColor.split(":", -1);

					values[8] = array[0]; // Line color id
					values[9] = (array.length == 2) ? array[1] : ""; // Custom
					// line color name
				} else {
					values[8] = "";
					values[9] = "";
				}

				if (lineType != null && !lineType.equals("")
						&& !lineType.equals("null")) {
					// "4:Braid" gives id "4" and custom type "Braid". "4:" gives custom type "",
					// the empty part after the colon.
					array = lineType.split(":", -1);
					lineTypeId = (array[0] != null && !array[0].equals("null")) ? array[0]
							: "";
					lineCustomType = (array.length == 2 && array[1] != null && !array[1].equals("null")) ? array[1]
							: "";
				} else {
					lineTypeId = "";
					lineCustomType = "";
				}

				values[5] = lineTypeId; // line type id
				values[10] = lineNote;
			}

			String connType = rawValues.get(3);
			String connId = null;
			String connCustomType = null;
			String connRate = null;

			if (connType == null || connType.equals("")
					|| connType.equals("null")) {
				values[13] = "";
				values[25] = "";
			} else {
				// The limit of 3 keeps commas inside the note. "5|Snap,20,spare" gives "5|Snap",
				// rating "20" and note "spare". The "[|]" split then yields id "5" and custom type
				// "Snap".
				String[] array = connType.split(",", 3);
				connType = array[0];

				if (connType != null && !connType.equals("")
						&& !connType.equals("null")) {
					String[] idArray = connType.split("[|]", -1);
					connId = (idArray[0] != null && !idArray[0].equals("null")) ? idArray[0]
							: "";
					connCustomType = (idArray.length == 2 && idArray[1] != null && !idArray[1]
							.equals("null")) ? idArray[1] : "";
				} else {
					connId = "";
					connCustomType = "";
				}

				String connNote = "";
				if (array.length == 3) {
					connNote = array[2];
				}

				values[13] = connNote;
				values[25] = connId;

				if (array.length >= 2) {
					connRate = array[1];
				} else {
					connRate = "";
				}
			}

			String weightType = rawValues.get(4);
			String weightId = null;
			String weightCustomType = null;
			String weightRate = null;

			if (weightType == null || weightType.equals("")
					|| weightType.equals("null")) {
				values[18] = "";
				values[26] = "";
			} else {

				// "8|,1:8," splits into "8|", "1:8" and an empty note. With the -1 limit, "8|"
				// yields id "8" and an empty custom type.
				String[] array = rawValues.get(4).split(",", 3);
				weightType = array[0];

				if (weightType != null && !weightType.equals("")
						&& !weightType.equals("null")) {
					String[] idArray = weightType.split("[|]", -1);
					weightId = (idArray[0] != null && !idArray[0].equals("null")) ? idArray[0]
							: "";
					weightCustomType = (idArray.length == 2 && idArray[1] != null && !idArray[1]
							.equals("null")) ? idArray[1] : "";
				} else {
					weightId = "";
					weightCustomType = "";
				}

				String weightNote = "";
				if (array.length == 3) {
					weightNote = array[2];
				}

				values[18] = weightNote;
				values[26] = weightId;

				if (array.length >= 2) {
					weightRate = array[1];
				} else {
					weightRate = "";
				}
			}

			String floatId = rawValues.get(5);
			String floatCustomName = null;

			// Row 5 is "id|name". This split has no -1 limit, so "4|" yields a single part and an
			// empty custom name. An unset row sends the text "null" for both the id and the name.
			if (floatId == null || floatId.equals("") || floatId.equals("null")) {
				values[19] = "null";
				floatCustomName = "null";

			} else {
				String[] array = floatId.split("[|]");
				values[19] = array[0];

				if (array.length == 2)
					floatCustomName = array[1];
				else
					floatCustomName = "";
			}

			values[20] = rawValues.get(6); // Misc
			values[21] = rawValues.get(7); // Note

			values[22] = timestamp; // Create date
			values[23] = timestamp; // Mod date
			values[24] = ""; // Related fishing log id
			values[30] = floatCustomName;

			if (favoriteCheckBox.isChecked())
				values[27] = String.valueOf(1); // Is item favourited or not
			else
				values[27] = String.valueOf(0); // Is item favourited or not

			values[28] = String.valueOf(0); // Is item standard rig

			// Ratings are sent in both unit systems: the entered one goes to its own fields and
			// FishLogUtils fills the others. In lbs mode the lbs line and connector ratings are
			// sent as entered, even when empty. Their kg fields stay null unless a rating is
			// present.
			if (measurementUnit.equals("201")) {
				values[6] = lineWeight;
				if (lineWeight != null && !lineWeight.equals("") && !lineWeight.equals("null")) {
					lineWeight = fishlogUtils.convertWeightRigging(1, lineWeight);
					values[7] = lineWeight;
				}

				values[11] = connRate;
				if (connRate != null && !connRate.equals("") && !connRate.equals("null")) {
					connRate = fishlogUtils.convertWeightRigging(1, connRate);
					values[12] = connRate;
				}

				if (weightRate != null && !weightRate.equals("") && !weightRate.equals("null")) {
					// The pair "1:8" splits into lbs "1" and oz "8". convertWeight with flag 1
					// returns two entries, which go to the kg and gram fields at 15 and 16.
					String[] array = weightRate.split(":", -1);
					values[14] = array[0];
					values[17] = array[1];

					ArrayList<String> kgGm = fishlogUtils.convertWeight(1,
							array[0], array[1]);
					values[15] = kgGm.get(0);
					values[16] = kgGm.get(1);
				}

			} else {
				// In kg mode the direction flag is 0. The entered metric values fill the kg
				// fields, and the converted results fill the lbs fields.
				if (lineWeight != null && !lineWeight.equals("") && !lineWeight.equals("null")) {
					values[7] = lineWeight;
					lineWeight = fishlogUtils.convertWeightRigging(0, lineWeight);
					values[6] = lineWeight;
				}

				if (connRate != null && !connRate.equals("") && !connRate.equals("null")) {
					values[12] = connRate;
					connRate = fishlogUtils.convertWeightRigging(0, connRate);
					values[11] = connRate;
				}

				if (weightRate != null && !weightRate.equals("") && !weightRate.equals("null")) {
					String[] array = weightRate.split(":", -1);
					values[15] = array[0];
					values[16] = array[1];

					ArrayList<String> lbsOz = fishlogUtils.convertWeight(0,
							array[0], array[1]);
					values[14] = lbsOz.get(0);
					values[17] = lbsOz.get(1);
				}
			}

			// These are the custom type texts parsed above. Each stays null when its row was
			// unset.
			values[31] = lineCustomType;
			values[32] = connCustomType;
			values[33] = weightCustomType;
		}
	};

	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void setOnSaveListener(OnSaveListener listener) {
		saveListener = listener;
	}

	/**
	 * The alert names the rigging from row 0. Yes closes the alert first, then sends the delete
	 * request only if a connection is available.
	 */
	protected void showDeleteConfirmDialog() {
		final CustomAlertDialog alert = new CustomAlertDialog(activity);
		alert.setTitle("Delete Item");
		alert.setMessage("The item \"" + rawValues.get(0)
				+ "\" will be permanently deleted" + ".\n\nAre you sure you want to delete this item?");
		alert.show();

		alert.btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (alert != null && alert.isShowing())
					alert.dismiss();

				if (NetworkConnection.checkInternetConnection(activity)) {
					new DeleteRiggingTask().execute();
				} else {
					Toast toast = Toast.makeText(activity,
							activity.getString(R.string.INTERNET_CONNECTION),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();
				}
			}
		});
	}

	/**
	 * A short toast at the default position, unlike the centred long toasts used for server
	 * errors.
	 */
	private void showToast(String message) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Draws one row per icon id, so the length of iconIds sets the row count. Each position maps
	 * directly onto the parallel lists.
	 */
	private class RiggingAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RiggingAdapter() {
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return iconIds.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; getView reads the row data from the lists.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A recycled row reuses the ViewHolder kept in its tag, which avoids repeating the
			// view lookups.
			if (view == null) {
				view = inflater.inflate(R.layout.log_item, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) view
						.findViewById(R.id.TXV_TITLE);
				viewHolder.contentView = (TextView) view
						.findViewById(R.id.TXV_CONTENT);
				viewHolder.iconView = (ImageView) view
						.findViewById(R.id.IMV_ICON);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.titleView.setText(titles.get(position));
			viewHolder.iconView.setImageResource(iconIds.get(position));

			// An unset row shows its hint text in place of the value.
			if (displayValues.get(position) == null
					|| displayValues.get(position).equals("")
					|| displayValues.get(position).equals("null")) {
				viewHolder.contentView.setText(hints.get(position));
			} else {
				viewHolder.contentView.setText(displayValues.get(position));
			}

			return view;
		}

		private class ViewHolder {
			TextView titleView;
			TextView contentView;
			ImageView iconView;
		}
	}

	/**
	 * Posts the rigging id under the key CusRigId to the delete endpoint. onPreExecute sets the
	 * key before doInBackground fills in the value, and the reply goes to onDeleteResponse on the
	 * UI thread.
	 */
	private class DeleteRiggingTask extends
			AsyncTask<String, Void, String> {

		private String keys[];
		private String values[] = new String[1];

		@Override
		protected String doInBackground(String... urls) {
			// The id is read when the background work starts, not when the task is created.
			values[0] = String.valueOf(riggingId);
			String responseString = null;
			NetworkConnection netConnection = new NetworkConnection(activity);
			responseString = netConnection.webServiceCallURL(
					ConstantURL.DELETE_CUSTOM_RIGGING_URL, keys, values, true);

			return responseString;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			onDeleteResponse(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			keys = new String[] { "CusRigId" };
		}
	}
}
