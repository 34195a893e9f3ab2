/*
 * Full-screen, two-level picker for a scenario. The first level lists scenario types with icons.
 * Choosing a type swaps the same ListView to a scenario list headed by a "return" row. Choosing a
 * scenario reports the type and scenario pair to the OnSaveListener and dismisses the dialog. Both
 * lists are read from the local database once, in the constructor, and the two inner adapters
 * render them directly. The level field records which adapter is showing, so the single click
 * listener knows how to read a position.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.util.ArrayList;

public class ScenarioDialog extends Dialog {

	private Context context;
	private OnSaveListener saveListener;
	
	private Button cancelButton;
	public TextView tvTitle;
	
	/**
	 * Filled once by loadScenarioTypes and loadScenarios. The adapters keep no copy, so these
	 * lists are exactly what the rows show.
	 */
	private ArrayList<ListData> scenarioTypes = new ArrayList<ListData>();
	private ArrayList<ListData> scenarios = new ArrayList<ListData>();
	
	private ScenarioTypeAdapter typeAdapter;
	private ScenarioListAdapter scenarioAdapter;
	
	ListView listView;
	
	/**
	 * level is 0 while the type list is shown and 1 while scenarios are. selectedTypeIndex keeps
	 * the type row chosen at level 0 so the label built at level 1 can use it.
	 */
	private int level = 0, selectedTypeIndex = 0;
	/**
	 * Indexed directly by the type row's position, so the rows of tblscenariotype must come back
	 * in the same order as these icons, and there must be no more than six of them.
	 */
	final int typeIcons[] = { R.drawable.log_scenario_sunny, R.drawable.log_scenario_partlycloudy, R.drawable.log_scenario_cloudy,
			R.drawable.log_scenario_prestorm, R.drawable.log_scenario_storm, R.drawable.log_scenario_poststorm };

	public ScenarioDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		
		setContentView(R.layout.log_scenario);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Loaded before any adapter is attached, because the adapters read these lists directly
		// and take their counts from the list sizes.
		loadScenarios();
		loadScenarioTypes();
		
		tvTitle = (TextView) findViewById(R.id.TXV_TITLE);

		// add action to cancel dialog
		cancelButton = (Button) findViewById(R.id.BTN_CANCEL_DIALOG);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		listView = (ListView) findViewById(R.id.list_scenario);
		listView.setOnItemClickListener(itemClickListener);

		if (typeAdapter == null)
			typeAdapter = new ScenarioTypeAdapter();

		listView.setAdapter(typeAdapter);
		level = 0;
	}
	
	/**
	 * Reads every scenario row (id, name) into scenarios, replacing any previous content. The rows
	 * are not filtered by type, so every type shows the same scenarios. Each call opens and closes
	 * its own database handle.
	 */
	private void loadScenarios() {
		scenarios.clear();
		DatabaseHelper dbloader = new DatabaseHelper(context);
		SQLiteDatabase db = dbloader.getReadableDatabase();

		String str = "SELECT scenid,scenname FROM scenario ";
		Cursor cursor = db.rawQuery(str, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					scenarios.add(new ListData(cursor.getInt(0), cursor.getString(1)));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
	}

	/**
	 * Same pattern as loadScenarios, applied to the type table. An empty table leaves the type
	 * list, and so the first level, empty.
	 */
	private void loadScenarioTypes() {
		scenarioTypes.clear();
		DatabaseHelper dbloader = new DatabaseHelper(context);
		SQLiteDatabase db = dbloader.getReadableDatabase();

		String str = "SELECT scentypeid,scentypename FROM tblscenariotype";
		Cursor cursor = db.rawQuery(str, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					scenarioTypes.add(new ListData(cursor.getInt(0), cursor.getString(1)));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
	}
	
	public void setOnSaveListener(OnSaveListener listener) {
		this.saveListener = listener;
	}
	
	/**
	 * One listener serves both levels, so the meaning of position depends on level. At level 0 it
	 * is a type index. At level 1, row 0 is the return row and row n is scenarios[n-1].
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (level == 0) {
				
				selectedTypeIndex = position;
				tvTitle.setText("Scenario - " + scenarioTypes.get(position).name);
				if (scenarioAdapter == null)
					scenarioAdapter = new ScenarioListAdapter();
				
				listView.setAdapter(scenarioAdapter);
				level = 1;
				
			} else {
				
				// Row 0 goes back to the type list and restores the default heading without saving
				// anything.
				if (position == 0) {
					tvTitle.setText(getContext().getString(R.string.LOG_HEADING_SCENARIO));
					if (typeAdapter == null)
						typeAdapter = new ScenarioTypeAdapter();
					
					listView.setAdapter(typeAdapter);
					level = 0;
					
				} else {
					if (saveListener != null) {
						// Reports "Type, Scenario." as the text, plus both ids as strings. For
						// example, selectedTypeIndex 2 and position 3 give type 2 and scenario 2,
						// since position is reduced by one for the return row.
						saveListener.onValueSave(scenarioTypes.get(selectedTypeIndex).name + ", " + scenarios.get(position-1).name +
								".", String.valueOf(scenarioTypes.get(selectedTypeIndex).id) ,
								String.valueOf(scenarios.get(position-1).id));
					}
					// Dismisses even when no listener has been set.
					dismiss();
				}
			}
		}
	};

	/**
	 * Adapter for level 0: one row per scenario type, showing the icon at the same index in
	 * typeIcons.
	 */
	private class ScenarioTypeAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ScenarioTypeAdapter() {
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public ListData getItem(int position) {
			return scenarioTypes.get(position);
		}

		@Override
		public int getCount() {
			return scenarioTypes.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a new row is inflated once and its child views are cached in the
			// tag, while a reused row just reads the tag back.
			ScenarioTypeHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.log_list_item, null);
				holder = new ScenarioTypeHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
				convertView.setTag(holder);

			} else {
				holder = (ScenarioTypeHolder) convertView.getTag();
			}

			holder.nameView.setText(scenarioTypes.get(position).name);
			holder.iconView.setImageResource(typeIcons[position]);
			
			return convertView;
		}

		class ScenarioTypeHolder {
			TextView nameView;
			ImageView iconView;
		}
	}
	
	/**
	 * Adapter for level 1. Positions are shifted by one because row 0 is the return row.
	 */
	private class ScenarioListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ScenarioListAdapter() {
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public ListData getItem(int position) {
			return scenarios.get(position);
		}

		@Override
		public int getCount() {
			// One more than the scenarios, for the "return" row at position 0.
			return scenarios.size() + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScenarioListHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.log_list_item, null);
				holder = new ScenarioListHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
				convertView.setTag(holder);

			} else {
				holder = (ScenarioListHolder) convertView.getTag();
			}

			// Both branches set the typeface and icon visibility because a recycled view may come
			// from the other kind of row.
			if (position == 0) {
				holder.nameView.setText(getContext().getString(R.string.RETURN_TO));
				holder.nameView.setTypeface(null, Typeface.BOLD);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setImageResource(R.drawable.arrow_back);
				
			} else {
				holder.nameView.setText(scenarios.get(position-1).name);
				holder.nameView.setTypeface(null, Typeface.NORMAL);
				holder.iconView.setVisibility(View.GONE);
			}
			
			// The arrow is hidden but keeps its space (INVISIBLE rather than GONE), so the row
			// layout stays the same.
			holder.arrowView.setVisibility(View.INVISIBLE);
			
			return convertView;
		}

		class ScenarioListHolder {
			TextView nameView;
			ImageView iconView;
			ImageView arrowView;
		}
	}
}
