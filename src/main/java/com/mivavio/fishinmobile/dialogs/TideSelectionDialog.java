/*
 * A dialog that lists tide station names in a ListView and reports the tapped row. The constructor
 * binds an inner BaseAdapter to the given array. A tap passes the row position, which is also the
 * index into that array, to the optional OnTideStationSaveListener, then dismisses the dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnTideStationSaveListener;

public class TideSelectionDialog extends Dialog
{
	private ListView stationList;
	private OnTideStationSaveListener stationListener;
	private String[] stations;
	
	public TideSelectionDialog(Activity activity, String[] stations)
	{
		super(activity, R.style.CustomDialog);
		
		setContentView(R.layout.tide_selection);
		
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		this.stations = new String[stations.length];
		// The field refers to the caller's array itself, and the adapter reads rows straight from
		// it.
		this.stations = stations;
		stationList = (ListView) findViewById(R.id.LSV_TIDE_STATIONS);
		
		StationAdapter adapter = new StationAdapter();
		stationList.setAdapter(adapter);
		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//Call save listener
				if (stationListener != null)
				{
					// Only the position is reported, so the caller maps it back to its own
					// stations array.
					stationListener.onTideStationSave(position);
				}
				
				dismiss();
			}
		});
	}
	
	public void setOnSaveListener(OnTideStationSaveListener l)
	{
		stationListener = l;
	}
	
	/**
	 * Row count and text come directly from the stations array. Every row reports id 0, so callers
	 * should rely on position rather than id.
	 */
	private class StationAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public StationAdapter()
		{
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount()
		{
			return stations.length;
		}

		@Override
		public String getItem(int position)
		{
			return stations[position];
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls to findViewById() on each row.
			ViewHolder holder;

			//If initial setup, inflate view
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.tidal_location_list_item, null);

				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.TXV_TEXT);

				convertView.setTag(holder);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.label.setText(stations[position]);

			return convertView;
		}
		
		private class ViewHolder
		{
			TextView label;
		}
	}
}
