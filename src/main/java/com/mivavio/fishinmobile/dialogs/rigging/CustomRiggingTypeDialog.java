/*
 * Presents a full-screen list of choices for one of three log fields (rigging type, line type or
 * color), read from the local database, and reports the pick through an OnSaveListener. The
 * constructor chooses a loader from the LOG_INPUT_TYPE, and the loader fills the list with
 * database rows plus one custom entry. The inner adapter renders the rows and handles taps.
 * Tapping a database row sends its name and "id:null" and then closes the dialog. Tapping the
 * custom entry opens a CustomColorDialog seeded with the name passed in, and its result is
 * forwarded and also kept in the matching field.
 */
package com.mivavio.fishinmobile.dialogs.rigging;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.dialogs.CustomColorDialog;
import com.mivavio.fishinmobile.dialogs.LOG_INPUT_TYPE;
import com.mivavio.fishinmobile.utils.CustomRiggingTypeData;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.util.ArrayList;

public class CustomRiggingTypeDialog extends Dialog
{
	/**
	 * Set once in the constructor; the adapter reads it to decide which row is the custom entry
	 * and which follow-up dialog that row opens.
	 */
	private LOG_INPUT_TYPE type;
	private ListView listView;
	private Context context;
	private TextView titleView;
	private ImageView iconView;
	private OnSaveListener saveListener;
	/**
	 * Only the field that matches type is set from the constructor's typeName; it seeds the
	 * CustomColorDialog and is overwritten with value[0] after a save there.
	 */
	private String riggingTypeName;
	private String lineTypeName;
	private String colorName;

	public CustomRiggingTypeDialog(final Context context,
								   final LOG_INPUT_TYPE type,
								   String typeName)
	{
		super(context, R.style.CustomDialog);
		this.context = context;
		this.type = type;
		setContentView(R.layout.log_select_type);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
							  ViewGroup.LayoutParams.MATCH_PARENT);

		titleView = (TextView) findViewById(R.id.TXV_TITLE);
		iconView = (ImageView) findViewById(R.id.IMV_TITLE_ICON);

		findViewById(R.id.BTN_CANCEL_DIALOG).setOnClickListener(new View.OnClickListener()
																{
																	@Override
																	public void onClick(View v) {
																		dismiss();
																	}
																}
		);

		listView = (ListView) findViewById(R.id.LSV_SELECT_TYPE);

		// Any other type leaves the list without an adapter and the title and icon unchanged.
		switch (type) {
		case RiggingType:
			riggingTypeName = typeName;
			titleView.setText("Rigging Type");
			iconView.setImageResource(R.drawable.log_riggingtype);
			loadRiggingTypes();
			break;

		case LineType:
			lineTypeName = typeName;
			titleView.setText(getContext().getString(R.string.LOG_HEADING_LINE_TYPE));
			iconView.setImageResource(R.drawable.log_line);
			loadLineTypes();
			break;

		case Colors:
			colorName = typeName;
			titleView.setText("Colors");
			iconView.setImageResource(R.drawable.log_color);
			loadColors();
			break;

		}
	}

	private void loadColors()
	{
		ArrayList<CustomRiggingTypeData> riggingTypeDatas = new ArrayList<>();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sqLiteDatabase = databaseHelper.openDatabaseInReadMode();
		// Columns are looked up by name, so the query can select all of them; a null cursor or an
		// empty table yields only the custom entry.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tblrigmastcolor;",
												null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("MastRigColorid"));
					String name = cursor.getString(cursor.getColumnIndex
							("MastRigColorName"));
					riggingTypeDatas.add(new CustomRiggingTypeData(id, name));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}

		// The database and helper can be closed before the adapter is built, because each row's id
		// and name have already been copied into the list.
		sqLiteDatabase.close();
		databaseHelper.close();

		CustomRiggingTypeData customRiggingTypeData = new CustomRiggingTypeData();
		customRiggingTypeData.setRiggingTypeId(0);
		customRiggingTypeData.setRiggingTypeName("Custom Color");
		// Inserted at index 0 so "Custom Color" is the first row; the adapter's position-0 checks
		// for Colors rely on this.
		riggingTypeDatas.add(0, customRiggingTypeData);
		if (riggingTypeDatas.size() > 0)
		{
			RiggingTypeAdapter adapter = new RiggingTypeAdapter(context, riggingTypeDatas);
			listView.setAdapter(adapter);
		}
	}

	private void loadRiggingTypes()
	{
		ArrayList<CustomRiggingTypeData> riggingTypeDatas = new ArrayList<>();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sqLiteDatabase = databaseHelper.openDatabaseInReadMode();
		// Reads by column position, 0 for the id and 1 for the name, matching the SELECT order;
		// rows come back sorted by name.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT Stanrigid,stanrigname FROM RiggingStandard ORDER BY stanrigname",
												null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					riggingTypeDatas.add(new CustomRiggingTypeData(id, name));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}

		sqLiteDatabase.close();
		databaseHelper.close();

		CustomRiggingTypeData customRiggingTypeData = new CustomRiggingTypeData();
		customRiggingTypeData.setRiggingTypeId(0);
		customRiggingTypeData.setRiggingTypeName("Other");
		// Appended after the sorted rows so "Other" is always last; for RiggingType the adapter
		// treats getCount() - 1 as the custom entry.
		riggingTypeDatas.add(customRiggingTypeData);

		if (riggingTypeDatas.size() > 0)
		{
			listView.setAdapter(null);
			RiggingTypeAdapter adapter = new RiggingTypeAdapter(context, riggingTypeDatas);
			listView.setAdapter(adapter);
		}
	}

	private void loadLineTypes()
	{
		ArrayList<CustomRiggingTypeData> riggingTypeDatas = new ArrayList<>();
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase sqLiteDatabase = databaseHelper.openDatabaseInReadMode();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tblrigmastlinetype;",
												null
		);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("MastRigLineTypeid"));
					String name = cursor.getString(cursor.getColumnIndex
							("MastRigLineTypeName"));
					riggingTypeDatas.add(new CustomRiggingTypeData(id, name));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}

		sqLiteDatabase.close();
		databaseHelper.close();

		CustomRiggingTypeData customRiggingTypeData = new CustomRiggingTypeData();
		customRiggingTypeData.setRiggingTypeId(0);
		customRiggingTypeData.setRiggingTypeName("Other");
		// Unlike rigging types, the line-type "Other" entry goes first, matching the adapter's
		// position-0 check for LineType.
		riggingTypeDatas.add(0, customRiggingTypeData);
		if (riggingTypeDatas.size() > 0)
		{
			RiggingTypeAdapter adapter = new RiggingTypeAdapter(context, riggingTypeDatas);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Can be set after construction because clicks read the field when they happen; with no
	 * listener, a pick still closes the dialog but sends nothing.
	 */
	public void setOnSaveListener(OnSaveListener listener)
	{
		this.saveListener = listener;
	}

	/**
	 * Wraps the list built by a loader without copying it; positions index straight into that
	 * list, so the custom entry's place in it decides which row gets the edit icon and the
	 * follow-up dialog.
	 */
	private class RiggingTypeAdapter extends BaseAdapter
	{

		private Context context;
		private ArrayList<CustomRiggingTypeData> items = new ArrayList<CustomRiggingTypeData>();

		RiggingTypeAdapter(Context context,
						   ArrayList<CustomRiggingTypeData> items)
		{
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int i)
		{
			return items.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			// The row position doubles as the id; the database id travels only inside the save
			// value.
			return i;
		}

		@Override
		public View getView(final int position,
							View view,
							ViewGroup viewGroup)
		{
			ViewHolder viewHolder;

			// Row views are recycled, and the holder caches the child views so a reused row skips
			// the lookups; every property below is reset on each bind because a reused view
			// carries the previous row's state.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.log_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) view.findViewById(R.id
																		   .txt_name);
				viewHolder.iconView = (ImageView) view.findViewById(R.id
																			.img_icon);
				viewHolder.arrowView = (ImageView) view.findViewById(R.id
																			 .img_arrow);
				view.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.nameText.setTypeface(null, Typeface
					.NORMAL);
			viewHolder.nameText.setText(items.get(position)
											 .getRiggingTypeName());

			viewHolder.arrowView.setVisibility(View.INVISIBLE);
			viewHolder.arrowView.setFocusable(false);
			// The custom entry (first for colors and line types, last for rigging types) shows an edit icon
			boolean isLast = position == getCount() - 1;
			// && binds tighter than ||, so this reads (first row and Colors or LineType) or (last
			// row and RiggingType); with no database rows, a RiggingType list has "Other" as its
			// only row, and it matches through the second part.
			if (position == 0
					&& (type == LOG_INPUT_TYPE.Colors
					|| type == LOG_INPUT_TYPE.LineType)
					|| isLast && type == LOG_INPUT_TYPE.RiggingType)
			{
				viewHolder.iconView.setImageResource(R.drawable.edit_icon);
				viewHolder.iconView.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.iconView
						.setVisibility(View.GONE);
			}

			// A new listener is set on each bind so the captured position matches the row now
			// shown, even when the view was recycled from another position.
			view.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v) {
											if (position == 0 && type == LOG_INPUT_TYPE
													.Colors)
											{
												CustomColorDialog dialog = new CustomColorDialog(context, colorName, LOG_INPUT_TYPE.Colors);
												dialog.setOnSaveListener(new OnSaveListener()
																		 {
																			 @Override
																			 public void onValueSave(String... value) {
																				 // The remembered name is updated only when a
																				 // listener exists; either way this list dialog
																				 // closes after the save.
																				 if (saveListener != null) {
																					 colorName = value[0];
																					 saveListener
																							 .onValueSave(
																									 value[0],
																									 value[1]);
																				 }
																				 dismiss();
																			 }
																		 });
												dialog.show();
											}
											else if (position == 0 && type == LOG_INPUT_TYPE.LineType)
											{
												CustomColorDialog dialog = new CustomColorDialog(context, lineTypeName, LOG_INPUT_TYPE.LineType);
												dialog.setOnSaveListener(new OnSaveListener()
																		 {
																			 @Override
																			 public void onValueSave(String... value) {
																				 if (saveListener != null) {
																					 lineTypeName = value[0];
																					 saveListener
																							 .onValueSave(
																									 value[0],
																									 value[1]);
																				 }
																				 dismiss();
																			 }
																		 });
												dialog.show();
											}
											else if (position == getCount() - 1 && type == LOG_INPUT_TYPE.RiggingType) {
												CustomColorDialog dialog = new CustomColorDialog(context, riggingTypeName, LOG_INPUT_TYPE.RiggingType);
												dialog.setOnSaveListener(new OnSaveListener()
																		 {
																			 @Override
																			 public void onValueSave(String... value) {
																				 if (saveListener != null) {
																					 riggingTypeName = value[0];
																					 saveListener
																							 .onValueSave(
																									 value[0],
																									 value[1]);
																				 }
																				 dismiss();
																			 }
																		 });
												dialog.show();
											}
											else {
												// Sends the row's name and its id followed by
												// ":null"; a row with id 7 named "Float" sends
												// ("Float", "7:null").
												if (saveListener != null) {
													saveListener
															.onValueSave(items.get(
																	position)
																						  .getRiggingTypeName(),
																		 items.get(
																				 position)
																							  .getRiggingTypeId() + ":null"
															);
												}

												dismiss();
											}
										}
									}
			);

			return view;
		}

		/**
		 * Holds the three child views of one inflated row, stored as that row view's tag.
		 */
		class ViewHolder
		{
			TextView nameText;
			ImageView iconView;
			ImageView arrowView;
		}
	}
}
