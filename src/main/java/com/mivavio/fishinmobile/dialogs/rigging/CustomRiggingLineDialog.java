/*
 * Edits a fishing line's type, breaking-strength rating, color and note in a four-row list dialog,
 * and returns a display string plus a comma-joined raw string. The constructor splits a previously
 * saved raw string into index-aligned values (what each row shows) and rawValues (what is saved)
 * lists, and fills unset rows with the literal "null". Tapping a row opens a picker, rating or
 * note dialog whose callback replaces that row's entries and refreshes the list. Save joins both
 * lists, passes the pair to the listener set through setOnSaveListener, and then closes the
 * dialog.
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

public class CustomRiggingLineDialog extends Dialog 
{
	private Context 						context;
	private ArrayList<String> 				titles;
	private ArrayList<String> 				hints;
	/**
	 * Display text per row, index-aligned with titles; null, "" or "null" make the row show its
	 * hint and are skipped when the display string is built.
	 */
	private ArrayList<String> 				values;
	private ArrayList<Integer> 				icons;
	/**
	 * Raw per-row data joined on Save, so each entry keeps its position in the saved string even
	 * when it is empty.
	 */
	private ArrayList<String> 				rawValues;
	private OnSaveListener 					listener;
	/**
	 * A field because the anonymous Save handler assigns to it, which a captured local would not
	 * allow.
	 */
	private String 							displayText 		= "";
	
	private RiggingUtils					riggingUtils;
	private SharedPreferences				preferences;
	private String							measurementUnit;
	
	public CustomRiggingLineDialog(Context context, String input) 
	{
		super(context, R.style.CustomDialog);
		
		this.context 	= context;
		// Unlike the connector dialog, the layout is set before the preferences and lists; the
		// views are looked up only after the lists are built.
		setContentView(R.layout.log_select_type);
		 
		getWindow().setLayout(
			ViewGroup.LayoutParams.MATCH_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		
		preferences 	= PreferenceManager.getDefaultSharedPreferences(this.context);
		// A preference value of "201" adds " lbs" to the rating and any other value adds " kg";
		// the value is read once per dialog.
		measurementUnit = preferences.getString(this.context.getString(R.string.measurement_unit_key), "201");
		
	    riggingUtils 	= new RiggingUtils(this.context);
	    
		titles 			= new ArrayList<String>();
		hints 			= new ArrayList<String>();
		icons 			= new ArrayList<Integer>();
		values 			= new ArrayList<String>();
		rawValues 		= new ArrayList<String>();
		
		// The index order of all four lists is type, rating, color, note, matching the row click
		// switch.
		titles.add(getContext().getString(R.string.LOG_HEADING_LINE_TYPE));
		titles.add(getContext().getString(R.string.LOG_HEADING_LB_RATING));
		titles.add(getContext().getString(R.string.LOG_HEADING_COLOR));
		titles.add(getContext().getString(R.string.LOG_HEADING_NOTE));
		
		icons.add(R.drawable.log_line_black);
		icons.add(R.drawable.log_rating_black);
		icons.add(R.drawable.log_color_black);
		icons.add(R.drawable.log_note_black);
		
		hints.add("Tap to select line.");
		hints.add("Tap to enter LB rating.");
		hints.add("Tap to select a color.");
		hints.add("Tap to enter a note.");
		
		if (input != null && !input.equals("") && !input.equals("null"))
		{
			// Limit 4 keeps any commas in the note inside the last part; the array is not padded,
			// so each later part is read only after a length check. For example "5:Braid,20"
			// yields two parts.
			String[] extractedComponents = input.split(",", 4);
			String[] extractedType 		 = null;
			String[] extractedColor 	 = null;
			
			values.clear();
			rawValues.clear();
			
			// Only the part before the first ':' is used as the line type key for display; the raw
			// value keeps the custom type too.
			extractedType 		= extractedComponents[0].split(":", -1);
			
			values.add(riggingUtils.getLineName(extractedType[0])); // line type
			rawValues.add(extractedComponents[0]);
			
			String	lbs = null;
			
			if (measurementUnit.equals("201"))
			{
				// A rating is read only when the input has a second field. "0" and "0.0" count as
				// unset, and lbs stays null so the row shows its hint.
				if (extractedComponents.length >= 2 && extractedComponents[1].trim() != null && !extractedComponents[1].trim().equals("") && !extractedComponents[1].trim().equals("null") && !extractedComponents[1].trim().equals("0") && !extractedComponents[1].trim().equals("0.0"))
				{
					lbs = extractedComponents[1] + " lbs"; // LB rating
				}
			}
			else
			{
				if (extractedComponents.length >= 2 && extractedComponents[1].trim() != null && !extractedComponents[1].trim().equals("") && !extractedComponents[1].trim().equals("null") && !extractedComponents[1].trim().equals("0") && !extractedComponents[1].trim().equals("0.0"))
				{
					lbs = extractedComponents[1] + " kg"; // KG rating
				}
			}
			
			values.add(lbs);
			
			// A missing rating is saved as "" rather than "null".
			rawValues.add(extractedComponents.length >= 2 ? extractedComponents[1] : "");
			
			// A color is processed only when a third part exists and is neither empty nor "null";
			// otherwise both lists get "null".
			if (extractedComponents.length >= 3  && extractedComponents[2] != null && !extractedComponents[2].equals("") && !extractedComponents[2].equals("null"))
			{
				extractedColor 		 = extractedComponents[2].split(":", -1);
				
				// The displayed color starts from a lookup of the part before ':', and a custom
				// name is taken only when the component has exactly two ':'-parts.
				String colorHex = riggingUtils.getLineColor(extractedColor[0]); 

				String colorName = extractedColor.length == 2 ? extractedColor[1] : "";
                rawValues.add(extractedComponents[2]);

				// If both the lookup and the name are empty, the result is null (hint shown); a
				// name gives "lookup, name", or just the name when the lookup is empty; otherwise
				// the lookup stands alone. For example, "k:Pink" with an empty lookup shows
				// "Pink".
				if ((colorHex == null || colorHex.equals("") || colorHex.equals("null")) &&
						(colorName == null || colorName.equals("") || colorName.equals("null")))
				{
					colorHex = null;
				}
				else if (colorName != null && !colorName.equals("") && !colorName.equals("null"))
				{
					colorHex = colorHex != null && !colorHex.equals("") && !colorHex.equals("null") ? colorHex + ", " + colorName : colorName;
				}
			
				values.add(colorHex); // color
			}
			else
			{
				values.add("null");
				rawValues.add("null");
			}

			// The note is the fourth part verbatim, or "" when absent, in both lists.
			values.add(extractedComponents.length >= 4 ? extractedComponents[3] : ""); // notes

            rawValues.add(extractedComponents.length >= 4 ? extractedComponents[3] : "");
		}
		else
		{
			// With no saved input, four "null" entries make every row show its hint.
			values.clear();
			rawValues.clear();
			
			values.add("null");
			values.add("null");
			values.add("null");
			values.add("null");
			
			rawValues.add("null");
			rawValues.add("null");
			rawValues.add("null");
			rawValues.add("null");
		}
		
		TextView 		headingTextView	= (TextView)findViewById(R.id.TXV_TITLE);
		ImageView 		headingIcon		= (ImageView)findViewById(R.id.IMV_TITLE_ICON);
		Button 			saveButton 		= (Button)findViewById(R.id.BTN_SAVE_DIALOG);
		Button			cancelButton	= (Button)findViewById(R.id.BTN_CANCEL_DIALOG);
		ListView		dialogListView	= (ListView)findViewById(R.id.LSV_SELECT_TYPE);
		
		headingTextView.setText(getContext().getString(R.string.LOG_HEADING_LINE));
		headingIcon.setImageResource(R.drawable.log_line);
		
		saveButton.setVisibility(View.VISIBLE);
		
		saveButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String	rawData = "";
				
				// Appends each non-empty display value with " ,", trimming before each append; for
				// example "Mono" and "20 kg" give "Mono ,20 kg ,", which the cut below turns into
				// "Mono ,20 kg ".
				for (int i = 0; i < values.size(); i++)
				{
					if (values.get(i) != null && !values.get(i).equals("") && !values.get(i).equals("null"))
					{
						displayText = displayText.trim() + values.get(i) + " ,";	
					}
				}
				
				// The guard avoids substring(0, -1) throwing when every row is unset.
				if (displayText.length() > 0)
				{
					displayText = displayText.substring(0, displayText.length() - 1); 	
				}
				
				// All four raw entries are joined, so an empty note still keeps its slot; for
				// example "5:Braid", "20", "null" and "" give "5:Braid,20,null,," and the cut
				// below leaves "5:Braid,20,null,".
				for (int i = 0; i < rawValues.size(); i++)
				{
					rawData += rawValues.get(i) + ",";
				}
				
				if (rawData.length() > 0)
				{
					rawData = rawData.substring(0, rawData.length() - 1); 
				}
				
				// With no listener registered, the edits are dropped and the dialog still closes.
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
		
		// The adapter shares these list objects, so callback edits reach both the rows and the
		// Save handler.
		dialogListView.setAdapter(new LineAdapter(titles, hints, values, icons));
	}
	
	/**
	 * Adapter for the four rows; it reads rawValues from the enclosing dialog and replaces entries
	 * in both lists when a sub-dialog saves.
	 */
	private class LineAdapter extends BaseAdapter
	{
		private ArrayList<String> titles 	= new ArrayList<String>();
		private ArrayList<String> hints 	= new ArrayList<String>();
		private ArrayList<String> values 	= new ArrayList<String>();
		private ArrayList<Integer> icons 	= new ArrayList<Integer>();
		
		public LineAdapter(ArrayList<String> titles, ArrayList<String> hints, ArrayList<String> values, ArrayList<Integer> icons)
		{
			this.titles = titles;
			this.hints 	= hints;
			this.values = values;
			this.icons 	= icons;
		}

		@Override
		public int getCount() 
		{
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
	        
	        // Rows are inflated once and then recycled, with the ViewHolder kept as the view's
	        // tag.
	        if (null == rowView) 
	        {
	            LayoutInflater inflater = (LayoutInflater)context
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
	        
	        // Uses the same unset test as Save: null, "" or "null" shows the hint.
	        if (values.get(position) != null && !values.get(position).equals("") && !values.get(position).equals("null"))
	        {
	        	holder.contentView.setText(values.get(position));	
	        }
	        else
	        {
	        	holder.contentView.setText(hints.get(position));
	        }

	        holder.iconView.setBackgroundResource(icons.get(position));
	        holder.resetView.setVisibility(View.GONE);
	        holder.arrowView.setVisibility(View.GONE);
	        
	        // The listener is replaced on every bind, so a recycled row opens the editor for its
	        // current position.
	        rowView.setOnClickListener(new View.OnClickListener() 
	        {
	        	@Override
	        	public void onClick(View v) 
	        	{
	        		Dialog viewDialog = null;
	        		
	        		switch (position)
	 	        	{
	 	        		// Passes only the custom text after ':' when the raw value splits into
	 	        		// exactly two parts, else null. Because split without a limit drops
	 	        		// trailing empties, "5:" passes null and "5:Braid" passes "Braid".
	 	        		case 0: CustomRiggingTypeDialog lineTypeDialog = new CustomRiggingTypeDialog(context, LOG_INPUT_TYPE.LineType, rawValues.get(position) == null || rawValues.get(position).equals("") || rawValues.get(position).equals("null") ? null : rawValues.get(position).split(":").length == 2 ? rawValues.get(position).split(":")[1] : null);
	 	        				lineTypeDialog.setOnSaveListener(new OnSaveListener() 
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
	 	        				viewDialog = lineTypeDialog;
	 	        				break;
	 	        				
	 	        		// The rating editor receives the raw rating, which is "" when the input
	 	        		// had no second part.
	 	        		case 1: LogRatingDialog ratingDialog = new LogRatingDialog(context, rawValues.get(position));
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
	 	        				
	 	        		// Uses the same rule as the line type row, so only a custom color name
	 	        		// after ':' is passed to the Colors picker.
	 	        		case 2: CustomRiggingTypeDialog colorDialog = new CustomRiggingTypeDialog(context, LOG_INPUT_TYPE.Colors, rawValues.get(position) == null || rawValues.get(position).equals("") || rawValues.get(position).equals("null") ? null : rawValues.get(position).split(":").length == 2 ? rawValues.get(position).split(":")[1] : null);
	 	        				colorDialog.setOnSaveListener(new OnSaveListener() 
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
	 	        				viewDialog = colorDialog;
	 	        				break;
	 	        				
	 	        		case 3: NoteDialog noteDialog = new NoteDialog(context, rawValues.get(position));
    	        				noteDialog.setOnSaveListener(new OnSaveListener() 
    	        				{
									@Override
									public void onValueSave(String... input) 
									{
										// The note's first value is written to both lists, so the
										// note is shown and saved as entered.
										values.remove(position);
										values.add(position, input[0]);
										
										rawValues.remove(position);
										rawValues.add(position, input[0]);
										
										notifyDataSetChanged();
									}
								});
    	        				viewDialog = noteDialog;
	 	        				break;

	 	        		// Each listed case assigns viewDialog and other positions return here, so
	 	        		// show() never runs on null.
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
	 * Only the most recently set listener receives the Save result.
	 */
	public void setOnSaveListener(OnSaveListener listener)
	{
		this.listener = listener;
	}
}
