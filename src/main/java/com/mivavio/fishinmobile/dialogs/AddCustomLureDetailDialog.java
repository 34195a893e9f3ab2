/*
 * Shows a full-screen multi-select list of colors, color patterns, blade types or hook types,
 * chosen by LOG_INPUT_TYPE and loaded from the database. A header row holds a checkbox and a text
 * field for a custom value. The constructor parses the previous selection token "ids:custom",
 * builds the header, loads the rows, marks the previously chosen IDs and attaches the adapter.
 * Tapping a row flips its isFavourite flag. Save turns the flagged rows and the custom text into a
 * display string and a new token, hands both to the OnSaveListener, and then dismisses the dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

import java.util.ArrayList;

public class AddCustomLureDetailDialog extends Dialog
{

	private Context context;
	private ImageView titleIcon;
	private TextView titleView;
	private ListView listView;


	private CheckBox customColorCheckBox;
	private EditText editText;
	/**
	 * isFavourite works as the selected flag, 1 for selected and 0 otherwise, and both the adapter
	 * and Save read it.
	 */
	ArrayList<ListData> listData= new ArrayList<ListData>();
	private LOG_INPUT_TYPE inputType;
	private OnSaveListener saveListener;
	/**
	 * The literal string "null" marks an absent custom value, both here and inside the saved
	 * token, so checks compare against it as well as against null and empty.
	 */
	private String customValue="null";
	/**
	 * Filled from the incoming token and used once after loading to preselect rows.
	 */
	private ArrayList<Integer> selectedIds= new ArrayList<Integer>();
	public AddCustomLureDetailDialog(Context context, LOG_INPUT_TYPE inputType, String selectedItem)
	{
		super(context, R.style.CustomDialog);
		this.context =context;
		this.inputType= inputType;
		// selectedItem has the form "id1,id2,...:customValue"
		if (selectedItem!=null && !selectedItem.equals("") && !selectedItem.equals("null")) {
			// A limit of 2 splits only at the first colon, so "3,7:Chartreuse" gives "3,7" and
			// "Chartreuse", and the IDs become [3, 7].
			String [] split = selectedItem.split("[:]", 2);

			if (split[0]!=null && !split[0].equals("") && !split[0].equals("null")) {
				String[] arr = split[0].split("[,]");
				for (int i=0; i<arr.length; i++) {
					// An ID that isn't a number is skipped after its stack trace is printed, so
					// the remaining IDs still load.
					try{
						selectedIds.add(Integer.parseInt(arr[i].trim()));
					}
					catch(NumberFormatException e){
					e.printStackTrace();
					}
				}
			}
			if (split[1]!=null && !split[1].equals("") && !split[1].equals("null")) {
				customValue=split[1];
			}
		}
		setContentView(R.layout.log_select_multi);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		titleIcon = (ImageView)findViewById(R.id.IMV_TITLE_ICON);
		titleView = (TextView)findViewById(R.id.TXV_TITLE);

		findViewById(R.id.BTN_CANCEL_DIALOG).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.BTN_SAVE).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds names as "Red, Blue" and ids as "3,7" from the flagged rows. Each entry
				// is followed by a separator, so the trailing ", " (two characters) and "," are
				// removed afterwards.
				StringBuilder names = new StringBuilder();
				StringBuilder ids = new StringBuilder();
				for (int i=0; i < listData.size(); i++) {
					ListData data = listData.get(i);
					if (data.isFavourite==1) {
						names.append(data.name).append(", ");
						ids.append(data.id).append(",");
					}
				}
				if (names.length() > 2) {
					names.deleteCharAt(names.length()-1);
					names.deleteCharAt(names.length()-1);
				}
				if (ids.length() > 1) {
					ids.deleteCharAt(ids.length()-1);
				}
				// An unchecked box drops any typed custom text, so the token then ends in ":null".
				if (!customColorCheckBox.isChecked()) {
					customValue="null";
				}
				// The display value is the names plus the custom text, as in "Red, Blue,
				// Chartreuse", or the custom text alone, or null when nothing is chosen. The token
				// is the ids, ":" and customValue, giving "3,7:Chartreuse", or ":null" when
				// nothing is selected.
				if(saveListener!=null){
					String value=null;
					if(names.toString()!=null && !names.toString().equals("") && !names.toString().equals("null"))
					{
						value=names.toString();
					}
					if(customValue!=null && !customValue.equals("") && !customValue.equals("null"))
					{
						if(value!=null && !value.equals("") && !value.equals("null"))
						{
							value=value+", "+customValue;
						}
						else{
							value=customValue;
						}
					}
					if (saveListener!=null) {
						saveListener.onValueSave(value, ids.toString()+":"+customValue);
					}
				}
				dismiss();
			}
		});
		listView = (ListView) findViewById(R.id.LSV_SELECT_MULTI);
		// Called after listView is found and before the adapter is set; it also needs customValue
		// already parsed to prefill the field.
		setupHeader();
		// At most one loader runs per dialog, so listData is filled once; any other input type
		// leaves the list empty.
		switch (inputType) {
		case Colors:
			titleView.setText(getContext().getString(R.string.LOG_HEADING_COLOR));
			titleIcon.setImageResource(R.drawable.log_color);
			loadColors();
			break;
		case ColorPattern:
			titleView.setText(getContext().getString(R.string.LOG_HEADING_COLOR_PATTERN));
			titleIcon.setImageResource(R.drawable.log_pattern);
			loadColorPatterns();
			break;
		case BladeType:
			titleView.setText(getContext().getString(R.string.LOG_HEADING_BLADE_TYPE));
			titleIcon.setImageResource(R.drawable.log_bladetype);
			loadBladeTypes();
			break;
		case HookType:
			titleView.setText(getContext().getString(R.string.LOG_HEADING_HOOK_TYPE));
			titleIcon.setImageResource(R.drawable.log_hooktype);
			loadHookTypes();
			break;
		default:
			break;
		}

		// Preselection must follow loading because it matches against the IDs of the loaded rows.
		for (int i=0; i < listData.size(); i++) {
			ListData data = listData.get(i);
			if (selectedIds.contains(data.id)) {
				data.isFavourite=1;
			}
		}
		if(listData.size()>0){
		LureOptionAdapter adapter= new LureOptionAdapter(listData);
		listView.setAdapter(adapter);
		}
	}
	/**
	 * Opens its own DatabaseHelper, appends one ListData per cursor row (id and name from
	 * type-specific columns), then closes the cursor and the helper; a null cursor adds nothing.
	 */
	private void loadColorPatterns(){
		DatabaseHelper dh= new DatabaseHelper(context);
		dh.openDatabase();
		Cursor allColorPatterns= dh.getAllLureColorPattern();
		if (allColorPatterns != null ) {
			// moveToFirst returns false on an empty result, which skips the do-while that would
			// otherwise read a row that isn't there.
			if (allColorPatterns.moveToFirst()) {
				do {
					ListData data= new ListData(allColorPatterns.getInt(allColorPatterns.getColumnIndex("LureColorpatid")), allColorPatterns.getString(allColorPatterns.getColumnIndex("LureColorpatname")));
					listData.add(data);

				} while (allColorPatterns.moveToNext());
			}
			allColorPatterns.close();
		}
		dh.close();
	}
	private void loadColors(){
		DatabaseHelper dh= new DatabaseHelper(context);
		dh.openDatabase();
		Cursor allColor= dh.getAllLureColors();
		if (allColor != null ) {
			if (allColor.moveToFirst()) {
				do {
					ListData data= new ListData(allColor.getInt(allColor.getColumnIndex("LureColorid")), allColor.getString(allColor.getColumnIndex("LureColorname")));
					listData.add(data);

				} while (allColor.moveToNext());
			}
			allColor.close();
		}
		dh.close();
	}
	private void loadBladeTypes(){
		DatabaseHelper dh= new DatabaseHelper(context);
		dh.openDatabase();
		Cursor allBladeType= dh.getAllLureBladeType();
		if (allBladeType != null ) {
			if (allBladeType.moveToFirst()) {
				do {
					ListData data= new ListData(allBladeType.getInt(allBladeType.getColumnIndex("Lurebladeid")), allBladeType.getString(allBladeType.getColumnIndex("Lurebladename")));
					listData.add(data);
				} while (allBladeType.moveToNext());
			}
			allBladeType.close();
		}
		dh.close();
	}
	private void loadHookTypes(){
		DatabaseHelper dh= new DatabaseHelper(context);
		dh.openDatabase();
		Cursor allHookType= dh.getAllLureHookType();
		if (allHookType != null ) {
			if (allHookType.moveToFirst()) {
				do {
					ListData data= new ListData(allHookType.getInt(allHookType.getColumnIndex("LureHookid")), allHookType.getString(allHookType.getColumnIndex("LureHookname")));
					listData.add(data);
				} while (allHookType.moveToNext());
			}
			allHookType.close();
		}
		dh.close();
	}

	/**
	 * Adds the custom-value row as a list header and labels it for the input type; when a custom
	 * value was passed in, the field is prefilled and the box checked.
	 */
	private void setupHeader() {
		LayoutInflater inflater = getLayoutInflater();

		View rootView=inflater.inflate(R.layout.custom_listview_header,null);
		// A header view is not counted in the adapter's own positions, so getView positions still
		// index listData directly.
		listView.addHeaderView(rootView);
		customColorCheckBox = (CheckBox)rootView.findViewById(R.id.customColorCheckbox);
		TextView textView=(TextView) rootView.findViewById(R.id.customColorTitle);
		if (inputType==LOG_INPUT_TYPE.Colors) {
			textView.setText("Custom Color");
		}
		else if (inputType==LOG_INPUT_TYPE.BladeType) {
			textView.setText("Custom Blade");
		}
		else if (inputType==LOG_INPUT_TYPE.ColorPattern) {
			textView.setText("Custom ColorPattern");
		}
		else if (inputType==LOG_INPUT_TYPE.HookType) {
			textView.setText("Custom HookType");
		}
		SoftKeyBoardHideUtility softKeyBoardHideUtility= new SoftKeyBoardHideUtility(context);
		LinearLayout headerrootview=(LinearLayout) findViewById(R.id.CustomHeaderRootLayout);
		headerrootview.setOnClickListener(softKeyBoardHideUtility);
		editText = (EditText)rootView.findViewById(R.id.customColorEdit);
		if(customValue!=null && !customValue.equals("") && !customValue.equals("null"))
		{
			customColorCheckBox.setChecked(true);
			editText.setText(customValue);
		}
		// Added after the prefill, so setting the stored text above doesn't trigger this watcher.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString()!=null && !s.toString().equals("")){
					customColorCheckBox.setChecked(true);
					customValue=s.toString();
				}
				else {
					customColorCheckBox.setChecked(false);
					customValue="null";
				}

			}
		});
	}
	/**
	 * Only Save calls the listener; if none is set, Save just dismisses.
	 */
	public void setOnSaveListener(OnSaveListener saveListener){
		this.saveListener=saveListener;
	}
	/**
	 * getItem returns the ListData itself, so toggling a row edits the same list that Save reads.
	 */
	private class LureOptionAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<ListData> items;
		public LureOptionAdapter(ArrayList<ListData> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}
		@Override
		public ListData getItem(int position) {
			return items.get(position);
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)	{
			final OptionViewHolder viewHolder;
			// Recycled rows reuse the holder kept in their tag, and both branches rebind the name
			// and check state because a recycled row still shows its previous item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.log_list_item_select_multi, null);
				viewHolder = new OptionViewHolder();
				viewHolder.name = (TextView)convertView.findViewById(R.id.txt_name);
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (OptionViewHolder)convertView.getTag();
			}
			final ListData item = getItem(position);
			viewHolder.name.setText(item.name);
			int isFavourite= item.isFavourite;
			CheckBox ck= viewHolder.checkBox;
			if (isFavourite == 1) {
				ck.setChecked(true);
			}
			else {
				ck.setChecked(false);
			}

			// toggle the selection of the tapped row
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Flips the flag between 1 and 0 for this position; notifyDataSetChanged
					// redraws the rows so the checkbox follows the flag.
					getItem(position).isFavourite = getItem(position).isFavourite == 1 ? 0 : 1;
					notifyDataSetChanged();
				}
			});

			return convertView;
		}


		class OptionViewHolder {
			TextView name;
			CheckBox checkBox;
		}
	}

}
