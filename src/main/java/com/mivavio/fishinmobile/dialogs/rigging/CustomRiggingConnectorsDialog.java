/*
 * Collects a rigging connector's type, breaking-strength rating and note in a three-row list
 * dialog, and returns them as a display string plus a comma-joined raw string. The constructor
 * parses a previously saved raw string into two index-aligned lists: values holds what each row
 * shows and rawValues holds what is saved back. The adapter works on those same list objects.
 * Tapping a row opens a sub-dialog whose save callback replaces that row's entries in both lists
 * and redraws. Save then joins both lists and hands the two strings to the listener registered
 * through setOnSaveListener, so it must be set before Save is tapped.
 */
package com.mivavio.fishinmobile.dialogs.rigging;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.dialogs.LOG_INPUT_TYPE;
import com.mivavio.fishinmobile.dialogs.NoteDialog;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.RiggingUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomRiggingConnectorsDialog extends Dialog 
{
	private Context	context;
	private ArrayList<String>		titles;
	private ArrayList<String>		hints;
	/**
	 * Display text per row, index-aligned with titles, hints and icons; null, "" or the literal
	 * "null" mean unset and make the row show its hint instead.
	 */
	private ArrayList<String>		values;
	private ArrayList<Integer>		icons;
	/**
	 * Raw per-row data that is joined on Save; unset rows hold the literal "null", so a saved
	 * string always keeps three comma-separated positions for the constructor to split again.
	 */
	private ArrayList<String>		rawValues;
	private OnSaveListener			listener;
	/**
	 * Kept as a field rather than a local because the anonymous Save click handler assigns to it,
	 * which Java does not allow for a captured local.
	 */
	private String					displayText = "";
	
	private RiggingUtils			riggingUtils;
	private SharedPreferences		preferences;
	/**
	 * A preference value of "201" makes the rating suffix " lbs", and any other value makes it "
	 * kg"; an unset preference falls back to "201".
	 */
	private String					measurementUnit;
	
	public CustomRiggingConnectorsDialog(Context context, String input) 
	{
		super(context, R.style.CustomDialog);
		
		this.context 	= context;
		
		preferences 	= PreferenceManager.getDefaultSharedPreferences(this.context);
		// Read once at construction, so a unit change only affects dialogs opened afterwards.
		measurementUnit	= preferences.getString(this.context.getString(R.string.measurement_unit_key), "201");
		
		riggingUtils 	= new RiggingUtils(this.context);
		
		titles 			= new ArrayList<String>();
		hints 			= new ArrayList<String>();
		icons 			= new ArrayList<Integer>();
		values 			= new ArrayList<String>();
		rawValues 		= new ArrayList<String>();
		
		// The lists below are index-aligned: position 0 is connector type, 1 is rating and 2 is
		// note, and both getView and the row click switch rely on this order.
		titles.add(getContext().getString(R.string.LOG_HEADING_CONNECTOR_TYPE));
		titles.add(getContext().getString(R.string.LOG_HEADING_LB_RATING));
		titles.add(getContext().getString(R.string.LOG_HEADING_NOTE));
		
		icons.add(R.drawable.log_connector_black);
		icons.add(R.drawable.log_rating_black);
		icons.add(R.drawable.log_note_black);
		
		hints.add("Tap to select connector types.");
		hints.add("Tap to enter LB rating.");
		hints.add("Tap to enter a note.");
		
		// Null, empty or literal "null" input means nothing was saved yet; the else branch fills
		// all six entries with "null" so every row shows its hint.
		if (input != null && !input.equals("") && !input.equals("null"))
		{
			// Components are comma separated in row order: type, rating, note.
			// At most three parts, so a note may hold commas; missing parts are padded with null.
			String[] extractedComponents = Arrays.copyOf(input.split(",", 3), 3);
			
			if (extractedComponents.length >= 1)
			{
				values.clear();
				rawValues.clear();
				
				// Only the part before the first '|' is looked up for the displayed type name,
				// while the raw list keeps the whole component; for example "a|b" displays
				// getConnectorType("a") and saves "a|b".
				values.add(riggingUtils.getConnectorType(extractedComponents[0].split("[|]", -1)[0])); // connector type
				rawValues.add(extractedComponents[0]);
			}
			else
			{
				values.add("null");
				rawValues.add("null");
			}
			
			if (measurementUnit.equals("201"))
			{
				// Blank, "null", "0" and "0.0" ratings count as unset and store null so the row
				// shows its hint; for example "20" becomes "20 lbs" under unit "201".
				if (extractedComponents[1] != null && !extractedComponents[1].equals("") && !extractedComponents[1].equals("null") && !extractedComponents[1].trim().equals("0") && !extractedComponents[1].trim().equals("0.0"))
				{
					values.add(extractedComponents[1] + " lbs"); // LB rating
				}
				else
				{
					values.add(null);
				}
			}
			else
			{
				if (extractedComponents[1] != null && !extractedComponents[1].equals("") && !extractedComponents[1].equals("null") && !extractedComponents[1].trim().equals("0") && !extractedComponents[1].trim().equals("0.0"))
				{
					values.add(extractedComponents[1] + " kg"); // KG rating
				}
				else
				{
					values.add(null);
				}
			}
			
			// String.valueOf turns a missing (padded null) rating into the literal "null", which
			// keeps the raw list at three entries.
			rawValues.add(String.valueOf(extractedComponents[1]));
			
			// The note is stored verbatim in both lists, commas included, since the split stops at
			// three parts.
			if (extractedComponents.length == 3 && extractedComponents[2] != null && !extractedComponents[2].equals("") && !extractedComponents[2].equals("null"))
			{
				values.add(extractedComponents[2]); // notes
				rawValues.add(extractedComponents[2]);
			}
			else
			{
				values.add("null");
				rawValues.add("null");
			}
		}
		else
		{
			values.add("null");
			values.add("null");
			values.add("null");
			
			rawValues.add("null");
			rawValues.add("null");
			rawValues.add("null");
		}
		
		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.log_select_type);
		
		// The width fills the screen and the height wraps the list rows.
		getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView		headingTextView	= (TextView)findViewById(R.id.TXV_TITLE);
		ImageView		headingIcon		= (ImageView)findViewById(R.id.IMV_TITLE_ICON);
		Button			saveButton		= (Button)findViewById(R.id.BTN_SAVE_DIALOG);
		Button			cancelButton	= (Button)findViewById(R.id.BTN_CANCEL_DIALOG);
		ListView		dialogListView	= (ListView)findViewById(R.id.LSV_SELECT_TYPE);
		
		headingTextView.setText(getContext().getString(R.string.LOG_HEADING_CONNECTORS));
		headingIcon.setImageResource(R.drawable.log_connector);
		
		saveButton.setVisibility(View.VISIBLE);
		
		saveButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String	rawData = "";
				
				// Appends each non-empty display value followed by " ,", trimming before each
				// append; for example "Swivel" and "20 lbs" give "Swivel ,20 lbs ,", and the cut
				// below leaves "Swivel ,20 lbs ".
				for (int i = 0; i < values.size(); i++)
				{
					if (values.get(i) != null && !values.get(i).equals("") && !values.get(i).equals("null"))
					{
						displayText = displayText.trim() + values.get(i) + " ,";
					}
				}
				
				// Drops the final comma; the guard avoids substring(0, -1) throwing when every row
				// is unset.
				if (displayText.length() > 0)
				{
					displayText = displayText.substring(0, displayText.length() - 1); 
				}
				
				// Every raw entry is joined, including unset ones as "null", so positions stay
				// fixed; for example "a|b", "20" and "null" give "a|b,20,null".
				for (int i = 0; i < rawValues.size(); i++)
				{
					rawData += rawValues.get(i) + ",";
				}
				
				if (rawData.length() > 0)
				{
					rawData = rawData.substring(0, rawData.length() - 1); 
				}
				
				// With no listener registered, the edits are discarded and the dialog still
				// closes.
				if (listener != null)
				{
					listener.onValueSave(displayText, rawData);
				}
				
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
		
		// The adapter receives the same list objects, so a sub-dialog's edits to values are seen
		// both by the rows and by the Save handler.
		dialogListView.setAdapter(new ConnectorAdapter(titles, hints, values, icons));
	}
	
	/**
	 * Adapter for the three rows; it reads rawValues from the enclosing dialog and writes both
	 * lists when a sub-dialog saves.
	 */
	private class ConnectorAdapter extends BaseAdapter
	{
		private ArrayList<String> titles	= new ArrayList<String>();
		private ArrayList<String> hints 	= new ArrayList<String>();
		private ArrayList<String>		values 	= new ArrayList<String>();
		private ArrayList<Integer>	icons 	= new ArrayList<Integer>();
		
		public ConnectorAdapter(ArrayList<String> titles, ArrayList<String> hints, ArrayList<String> values, ArrayList<Integer> icons)
		{
			this.titles = titles;
			this.hints 	= hints;
			this.values = values;
			this.icons 	= icons;
		}

		@Override
		public int getCount() 
		{
			// The row count follows titles, so hints, values and icons must be at least as long.
			return titles.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View viewReference, ViewGroup parent) 
		{
			View		rowView	= viewReference;
	        ViewHolder 	holder;
	        
	        // Rows are inflated once and then recycled; the ViewHolder stored as the tag saves
	        // repeated findViewById calls on reuse.
	        if (null == rowView) 
	        {
	            LayoutInflater 	inflater	= (LayoutInflater)context
            			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            
	            rowView 	= inflater.inflate(R.layout.rigging_item, null);
	            
	            holder 				= new ViewHolder();
	            holder.titleView	= (TextView)rowView.findViewById(R.id.TXV_TITLE);
	            holder.contentView	= (TextView)rowView.findViewById(R.id.TXV_CONTENT);
	            holder.iconView		= (ImageView)rowView.findViewById(R.id.IMV_ICON);
	            holder.resetView	= (ImageView)rowView.findViewById(R.id.IMV_RESET);
	            holder.arrowView	= (ImageView)rowView.findViewById(R.id.IMV_ARROW);
	            
	            rowView.setTag(holder);
	        } 
	        else
	        {
	            holder = (ViewHolder) rowView.getTag();
	        }
	        
	        holder.titleView.setText(titles.get(position));
	        
	        // Uses the same unset test as the Save handler: null, "" or "null" shows the row's
	        // hint instead.
	        if (values.get(position) != null && !values.get(position).equals("") && !values.get(position).equals("null"))
	        {
	        	holder.contentView.setText(values.get(position));	
	        }
	        else
	        {
	        	holder.contentView.setText(hints.get(position));
	        }
	        holder.iconView.setBackgroundResource(icons.get(position));
	        // The reset and arrow icons of the shared row layout are hidden for every row in this
	        // dialog.
	        holder.resetView.setVisibility(View.GONE);
	        holder.arrowView.setVisibility(View.GONE);
	        
	        // A new listener is set on every bind, so a recycled view always acts for the position
	        // it currently shows.
	        rowView.setOnClickListener(new View.OnClickListener() 
	        {
	        	@Override
	        	public void onClick(View v) 
	        	{
	        		Dialog 		viewDialog = null;
	        		
	        		switch (position) 
	 	        	{
                        // The connector type editor receives the full raw component; its callback
                        // stores display text from input[0] and raw data from input[1].
                        case 0: RiggingDetailDialog detailDialog = new RiggingDetailDialog(context, LOG_INPUT_TYPE.ConnectorType, rawValues.get(position));
                                detailDialog.setOnSaveListener(new OnSaveListener()
                                {
                                    @Override
                                    public void onValueSave(String... input)
                                    {
                                        // Removing and then adding at the same index replaces the
                                        // entry in place and keeps the lists aligned.
                                        values.remove(position);
                                        values.add(position, input[0]);
                                        rawValues.remove(position);
                                        rawValues.add(position, input[1]);
                                        notifyDataSetChanged();
                                    }
                                });
                                viewDialog = detailDialog;
                            break;

                        // The rating editor receives the raw rating, which may be the literal
                        // "null" when none was saved.
                        case 1:	LogRatingDialog ratingDialog = new LogRatingDialog(context, rawValues.get(position));
                            ratingDialog.setOnSaveListener(new OnSaveListener()
                            {
                                @Override
                                public void onValueSave(String... input)
                                {
                                    values.remove(position);
                                    values.add(position, input[0]);
                                    rawValues.remove(position);
                                    rawValues.add(position, input[1]);
                                    notifyDataSetChanged();
                                }
                            });
                            viewDialog = ratingDialog;
                            break;

                        case 2:
                            NoteDialog noteDialog = new NoteDialog(context, rawValues.get(position));
                            noteDialog.setOnSaveListener(new OnSaveListener()
                            {
                                @Override
                                public void onValueSave(String... input)
                                {
                                    values.remove(position);
                                    values.add(position, input[0]);
                                    rawValues.remove(position);
                                    // The note dialog's first value is used for both lists, so the
                                    // note is shown and saved exactly as entered.
                                    rawValues.add(position, input[0]);
                                    notifyDataSetChanged();
                                }
                            });
                            viewDialog = noteDialog;
                            break;

                        // Every listed case assigns viewDialog, and any other position returns
                        // here, so show() is never called on null.
                        default:
                            return;
	        		}
	        		
	        		viewDialog.show();
	        	}
	        });
			
			return rowView;
		}
		
	    private class ViewHolder 
	    {
	        TextView 	titleView;
	        TextView 	contentView;
	        ImageView 	iconView;
	        ImageView 	resetView;
	        ImageView 	arrowView;
	    }
	}
	
	/**
	 * Only the most recently set listener is kept and called by Save.
	 */
	public void setOnSaveListener(OnSaveListener listener)
	{
		this.listener = listener;
	}
}
