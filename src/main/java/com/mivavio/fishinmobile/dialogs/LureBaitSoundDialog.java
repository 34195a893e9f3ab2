/*
 * Dialog that lists lure sounds from the local database, with an "Other" row at the top. Picking a
 * listed sound reports its name and "id:null" to the save listener. Picking Other opens a
 * CustomColorDialog seeded with the previous custom value and forwards its result. The listener
 * must be set through setOnSaveListener before a row is tapped for the choice to be reported.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.util.ArrayList;

public class LureBaitSoundDialog extends Dialog {

	public LureBaitSoundDialog(Context context, String selectedSound) {
		super(context, R.style.CustomDialog);

		// Context and listView must be assigned before loadSounds, which uses them for the
		// database helper, the adapter's inflater and the adapter itself.
		this.context = context;
		setContentView(R.layout.lurebait_sound);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// selectedSound is stored as "id:value" and only the part after the first colon is kept,
		// so "2:abc" gives "abc". A non-empty value must contain a colon.
		if (selectedSound != null && !selectedSound.equals("") && !selectedSound.equals("null"))
			this.selectedSound = selectedSound.split(":", -1)[1];

		findViewById(R.id.BTN_CANCEL_DIALOG).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LureBaitSoundDialog.this.dismiss();
					}
				});

		listView = (ListView) findViewById(R.id.LSV_LURE_SOUND);
		loadSounds();
	}

	/**
	 * Reads all sounds into a new list, adds the "Other" row in front, and sets a new adapter on
	 * the list view.
	 */
	private void loadSounds(){
		ArrayList<ListData> lures = new ArrayList<ListData>();

		DatabaseHelper dh = new DatabaseHelper(context);
		dh.openDatabase();
		Cursor c=dh.getAllLureSound();
		if (c!=null) {
			if(c.moveToFirst()){				
				do{
					ListData sampleitem = new ListData(
							c.getInt(c
									.getColumnIndex("LureSoundId")), 
									c.getString(c
											.getColumnIndex("LureSoundname")));
					lures.add(sampleitem);								
				}
				while(c.moveToNext());
			}
			c.close();
		}		
		dh.close();

		// Other Lure Sound
		lures.add(0, new ListData(0, "Other"));

		if (lures.size() > 0) {
			SoundAdapter adapter = new SoundAdapter(lures);
			listView.setAdapter(adapter);
		}	
	}

	public void setOnSaveListener(OnSaveListener saveListener) {
		this.saveListener = saveListener;
	}

	private class SoundAdapter extends BaseAdapter {

		private ArrayList<ListData> lures;
		private LayoutInflater inflater = LayoutInflater.from(context);

		public SoundAdapter(ArrayList<ListData> lures) {
			this.lures = lures;
		}

		@Override
		public int getCount() {
			return lures.size();
		}

		@Override
		public ListData getItem(int position) {
			return lures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SoundViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.log_list_item, null);
				holder = new SoundViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);

				convertView.setTag(holder);
			} else {
				holder = (SoundViewHolder) convertView.getTag();
			}

			ListData lure = getItem(position);
			holder.nameView.setText(lure.name);
			holder.nameView.setTypeface(null, Typeface.NORMAL);

			// Only the Other row shows the edit icon; the rest hide it.
			if (position == 0){
				holder.iconView.setImageResource(R.drawable.edit_icon);
				holder.iconView.setVisibility(View.VISIBLE);
			} else {
				holder.iconView.setVisibility(View.GONE);
			}

			holder.arrowView.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					// The Other row opens a follow-up dialog that starts from the previously
					// chosen custom value.
					if (position == 0){
						CustomColorDialog dialog = new CustomColorDialog(context, selectedSound, LOG_INPUT_TYPE.lureSound);
						dialog.setOnSaveListener(new OnSaveListener() {

							@Override
							public void onValueSave(String... params) {
								if (saveListener != null){
									// The custom value is stored only when a listener is set, and
									// both returned parameters are forwarded.
									selectedSound = params[0];
									saveListener.onValueSave(params[0], params[1]);
								}
								LureBaitSoundDialog.this.dismiss();
							}
						});
						dialog.show();
					} else {	
						if (saveListener != null)
							saveListener.onValueSave(getItem(position).name, getItem(position).id+":null");
					}					
					// This dialog closes right after any tap; for Other, the follow-up dialog has
					// already been shown and stays open on its own.
					LureBaitSoundDialog.this.dismiss();
				}

			});
			return convertView;
		}

		class SoundViewHolder {

			TextView nameView;
			ImageView iconView;
			ImageView arrowView;
		}
	}

	private ListView listView;
	/**
	 * Holds only the part after the colon, or stays null when no value was given.
	 */
	private String selectedSound;
	private OnSaveListener saveListener;
	private Context context;
}
