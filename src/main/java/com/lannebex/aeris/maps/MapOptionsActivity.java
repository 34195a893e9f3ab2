/*
 * Lets the user pick weather map settings and writes each choice into one AerisMapOptions kept in
 * m_options. The settings are AMP layers and their modifier options, point and polygon overlays,
 * the base map type, and animation speed, interval, start and stop offsets. onCreate creates the
 * options, runs the layer-fetch task and waits on it, then loads saved preferences. The task's
 * callback adds the layer checkboxes and the radio buttons, then checks the items that match the
 * options. The activity is itself the listener for every radio group, checkbox, seekbar, spinner
 * and section header, and each handler turns a widget position, tag or label into a stored value.
 * Preferences are saved when back is pressed.
 */
package com.lannebex.aeris.maps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.lannebex.aeris.communication.AerisEngine;
import com.lannebex.aeris.model.AerisPermissions;
import com.lannebex.aeris.tiles.AerisAmp;
import com.lannebex.aeris.tiles.AerisAmpGetLayersTask;
import com.lannebex.aeris.tiles.AerisAmpLayer;
import com.lannebex.aeris.tiles.AerisAmpLayer.Modifier;
import com.lannebex.aeris.tiles.AerisAmpLayer.ModifierOption;
import com.lannebex.aeris.tiles.AerisAmpLayerView;
import com.lannebex.aeris.tiles.AerisAmpOnGetLayersTaskCompleted;
import com.lannebex.aeris.tiles.AerisOverlay;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.tiles.AerisPolygonData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Declared abstract, so a concrete subclass is what actually runs. One instance handles radio
 * group, checkbox, click, seekbar and spinner events, and tells them apart by widget id or tag.
 */
public abstract class MapOptionsActivity extends Activity 
	implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
	View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener 
{	
	/**
	 * The single settings model that every handler writes into. It is created in onCreate, read by
	 * initViews and saved in onBackPressed.
	 */
	AerisMapOptions m_options = null;
	LinearLayout m_ampLayerGroup;
	RadioGroup m_pointDataGroup;
	RadioGroup m_polygonGroup;
	RadioGroup m_mapOptionsGroup;
	LinearLayout m_animationGroup;
	SeekBar m_animationSpeedSeekbar;
	/**
	 * The speed seekbar maximum; positions 0, 1 and 2 map to stored speeds 1000, 500 and 250 in
	 * setupAnimationSpeedControls. initViews applies it with setMax.
	 */
	int m_animationSpeedProgressBarMax = 2;
	SeekBar m_animationIntervalSeekbar;
	/**
	 * The interval seekbar maximum; positions 0 to 3 map to 15, 30, 45 and 60 minutes in
	 * setupAnimationIntervalControls.
	 */
	int m_animationIntervalProgressBarMax = 3;
	Spinner m_animStartTime = null;
	Spinner m_animStopTime = null;
	
	/**
	 * Option names in the same order as the radio buttons built from them. Index i here is child i
	 * of the matching group, and setupChecksOnList and onCheckedChanged both depend on that.
	 */
	private List<String> m_pointData;
	private List<String> m_polygonData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set the View
        setContentView(R.layout.activity_map_options);
        
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#252525"));
        
        // Other View Items
        m_ampLayerGroup = (LinearLayout)findViewById(R.id.llMapOptionsAmpLayers);
        m_pointDataGroup = (RadioGroup)findViewById(R.id.optMapOptionsPointData);
        m_polygonGroup = (RadioGroup)findViewById(R.id.optMapOptionsPolygonData);
        m_mapOptionsGroup = (RadioGroup)findViewById(R.id.optMapOptionsMapType);
        m_animationGroup = (LinearLayout)findViewById(R.id.llMapOptionsAnimationContainer);
        
        // Get the options
        AerisEngine engine = AerisEngine.getInstance();
        String clientId = engine.getClientId();
        String secretKey = engine.getClientSecret();
        
        // A fresh options object on every onCreate; stored settings are applied to it later by
        // getMapPreferences.
        m_options = new AerisMapOptions();
        
        // Async task to get AMP Layers
        AerisAmp amp = new AerisAmp(clientId, secretKey);
        // The AMP object is attached before the task runs, because addAmpLayerCheckboxes reads it
        // back through m_options.getAerisAMP.
        m_options.setAerisAMP(amp);
        
        try
        {
            // Get the Data
            AerisAmpGetLayersTask getLayersTask = new AerisAmpGetLayersTask(new GetLayersTaskCallback(), amp);
            // get() blocks onCreate until the task finishes. Any exception from the task or the
            // wait is caught with nothing done, and setup carries on with whatever views exist.
            getLayersTask.execute().get();
        }
        catch(Exception e)
        {
        	
        }
        
        // Load any saved Properties
        m_options.getMapPreferences(getBaseContext());
        
        m_animationSpeedSeekbar = (SeekBar)findViewById(R.id.sbMapOptionsAnimationSpeed);
        m_animationIntervalSeekbar = (SeekBar)findViewById(R.id.sbMapOptionsAnimationInterval);
        
        // Get the Animation Start and Stop Time
        m_animStartTime = (Spinner)findViewById(R.id.spinnerAnimationStartTime);
        // The positions of these five entries are the positions switched on in onItemSelected and
        // selected in setupAnimationTimeControls. Reordering the array changes which offset each
        // entry stores.
        String[] animStartOptions = new String[]{"Now", "-2 hours", "-4 hours", "-12 hours", "-24 hours"};
        ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(this, R.layout.aeris_spinner_item, animStartOptions);
        m_animStartTime.setAdapter(spinnerAdapter1);
        
        m_animStopTime = (Spinner)findViewById(R.id.spinnerAnimationStopTime);
        String[] animStopOptions = new String[]{"Now", "+2 hours", "+4 hours", "+12 hours", "+24 hours"};
        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(this, R.layout.aeris_spinner_item, animStopOptions);
        m_animStopTime.setAdapter(spinnerAdapter2);
        
        // Setup the on check listeners
        setupListeners();
        
        // super.onCreate runs last, after the layout, the task and the spinners are set up.
        super.onCreate(savedInstanceState);
	}
	
	/**
	 * Registers this activity on the widgets looked up in onCreate, so it must run after those
	 * findViewById calls have assigned the fields.
	 */
	private void setupListeners()
	{
		// Attach the listener to the radio groups
        m_pointDataGroup.setOnCheckedChangeListener(this);
        m_polygonGroup.setOnCheckedChangeListener(this);
        m_mapOptionsGroup.setOnCheckedChangeListener(this);
        
        // Attach onClick Listener to the containers
        findViewById(R.id.txtMapOptionsAmpLayers).setOnClickListener(this);
        findViewById(R.id.txtMapOptionsPointLabel).setOnClickListener(this);
        findViewById(R.id.txtMapOptionsPolygonLabel).setOnClickListener(this);
        findViewById(R.id.txtMapOptionsMapTypeLabel).setOnClickListener(this);
        findViewById(R.id.txtMapOptionsAnimationLabel).setOnClickListener(this);
        
        // Set the Animation Speed and Interval seekbar listeners
        m_animationSpeedSeekbar.setOnSeekBarChangeListener(this);
        m_animationIntervalSeekbar.setOnSeekBarChangeListener(this);
        
        // Set the Spinner listeners
        m_animStartTime.setOnItemSelectedListener(this);
        m_animStopTime.setOnItemSelectedListener(this);
	}
	
	/**
	 * Adds one AerisAmpLayerView per fetched layer. Each view gets the currently active layers and
	 * the permissions, and this activity listens on the checkbox returned by setCheckbox. A null
	 * list adds nothing. If anything in the loop throws, the whole group is cleared and replaced
	 * by a single message, so no partial list stays on screen.
	 */
	private void addAmpLayerCheckboxes(ArrayList<AerisAmpLayer> layers)
    {
		if(layers != null)
		{
	        try
	        {
	        	AerisAmp amp = m_options.getAerisAMP();
	        	ArrayList<AerisAmpLayer> activeMapLayers = amp.getActiveMapLayers();
	        	
	        	// Go through each AerisAmpLayer
	        	Iterator<AerisAmpLayer> iterator = layers.iterator();
	        	while(iterator.hasNext())
	        	{
	        		AerisAmpLayer currentAmpLayer = iterator.next();
	
	        		AerisAmpLayerView currentAmpLayerView = new AerisAmpLayerView(this, currentAmpLayer, activeMapLayers, amp.getPermissions(false));
	        		currentAmpLayerView.setCheckbox().setOnCheckedChangeListener(this);
	        		
	        		m_ampLayerGroup.addView(currentAmpLayerView);
	        	}
	        }
	        catch(Exception e)
	        {
	        	// There was some error
	        	m_ampLayerGroup.removeAllViews();
	        	TextView errorView = new TextView(this.getBaseContext());
	        	errorView.setText("No AMP Layers Available");
	        	m_ampLayerGroup.addView(errorView);
	        }
		}
         
        // Runs even for a null list or after an error. Building the views is not a user change, so
        // the changed flag is reset here.
        m_options.setAmpLayersChanged(false);
    }
	
	/**
	 * Order matters here. initViews checks radio buttons by child index, so addRadioButtons must
	 * have created them first.
	 */
	public class GetLayersTaskCallback implements AerisAmpOnGetLayersTaskCompleted
	{
		@Override
		public void onAerisAmpGetLayersTaskCompleted(
				 ArrayList<AerisAmpLayer> result, AerisPermissions mapPermissions) {
			
			// Layers
			addAmpLayerCheckboxes(result);
			
			// Radio buttons
			addRadioButtons(mapPermissions);
			
			// Init the views
			initViews();
		}
	}
	
	private void addRadioButtons(AerisPermissions mapPermissions)
	{
		// The list is kept in a field so that onCheckedChanged can map a checked index back to a
		// name later.
		m_pointData = getPointList(mapPermissions);
		setupList(m_pointData, R.id.txtMapOptionsPointLabel, m_pointDataGroup);
		
		
		m_polygonData = getPolyList(mapPermissions);
		setupList(m_polygonData, R.id.txtMapOptionsPolygonLabel, m_polygonGroup); 
	}
	
	/**
	 * Keeps the names of the AerisPointData values this permission set allows, in values() order.
	 * Lightning, earthquakes, fire, storm cells and storm reports each need their allow flag.
	 * Rivers, tropical cyclones, the archive, air quality and NONE are always added, and any other
	 * constant is left out. For example, with only lightning allowed the list is lightning plus
	 * the five unconditional entries, in enum order. The permissions must not be null.
	 */
	public static List<String> getPointList(AerisPermissions mapPermissions)
	{
		AerisPointData[] data = AerisPointData.values();
		List<String> list = new ArrayList<String>();
		
		for(int i = 0; i < data.length; i++)
		{
			boolean add = false;
			if(data[i] == AerisPointData.LIGHTNING_STRIKES && mapPermissions.lightning.allow)
				add = true;
			if(data[i] == AerisPointData.EARTHQUAKES && mapPermissions.earthquakes.allow)
				add = true;
			if(data[i] == AerisPointData.FIRE && mapPermissions.fires.allow)
				add = true;
			if(data[i] == AerisPointData.STORM_CELLS && mapPermissions.stormcells.allow)
				add = true;
			if(data[i] == AerisPointData.STORM_REPORTS && mapPermissions.stormreports.allow)
				add = true;
			if(data[i] == AerisPointData.RIVERS)
				add = true;
			if(data[i] == AerisPointData.TROPICAL_CYCLONES)
				add = true;
			if(data[i] == AerisPointData.TROPICAL_CYCLONES_ARCHIVE)
				add = true;
			if(data[i] == AerisPointData.AIR_QUALITY)
				add = true;
			if(data[i] == AerisPointData.NONE)
				add = true;
			
			if(add)
				list.add(data[i].getName());
		}
		
		return list;
	}
	
	/**
	 * Lists the name of every AerisPolygonData value in declaration order; no permission is
	 * checked.
	 */
	public static List<String> getPolyList(AerisPermissions mapPermissions)
	{
		AerisPolygonData[] data = AerisPolygonData.values();
		List<String> list = new ArrayList<String>();
		
		for(int i = 0; i < data.length; i++)
		{
			list.add(data[i].getName());
		}
		
		return list;
	}
	
	/**
	 * Checks the widgets that match the values now stored in m_options. Each check or selection
	 * fires the same listeners a user would, so values get written back into m_options.
	 */
	private void initViews()
	{
		// Initialize the data from the Manager to check the correct items
		if(m_options == null)
			return;
		
		// A list with one entry or fewer has a hidden group and no buttons, and setupChecksOnList
		// skips it.
		setupChecksOnList(m_pointData, m_pointDataGroup, m_options.getPointData());
		setupChecksOnList(m_polygonData, m_polygonGroup, m_options.getPolygonData());
		
		// Init Map Options (0 = none, 1 = standard, 2 = satellite, 4 = hybrid)
		if(m_options.getMapType() == GoogleMap.MAP_TYPE_NONE)
			setCheckedAtIndex(0, m_mapOptionsGroup);
		else if(m_options.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
			setCheckedAtIndex(1, m_mapOptionsGroup);
		else if(m_options.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
			setCheckedAtIndex(2, m_mapOptionsGroup);
		else if(m_options.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
			setCheckedAtIndex(3, m_mapOptionsGroup);
		
		
		// Load the animation Speeds
        m_animationSpeedSeekbar.setMax(m_animationSpeedProgressBarMax);
		// The stored speed is a float and is truncated to an int before being matched against 250
		// and 500.
		setupAnimationSpeedControlsFromSeconds((int) m_options.getAnimationSpeed());
		
		m_animationIntervalSeekbar.setMax(m_animationIntervalProgressBarMax);
		// An interval that matches none of the four choices is replaced with 900 seconds by the
		// fallback.
		setupAnimationIntervalControlsFromSeconds(m_options.getAnimationInterval());
		
		// Animation Start and Stop Times
		setupAnimationTimeControls(m_options.getAnimationStartOffset(), m_options.getAnimationStopOffset());
	}
	
	/**
	 * Adds one radio button per name only when there is more than one choice. Otherwise it hides
	 * both the label and the group.
	 */
	private void setupList(List<String> data, int labelId, RadioGroup radioGroup)
	{
		if(data.size() > 1)
		{
			// Add a radio button for each item
			Iterator<String> iterator = data.iterator();
			while(iterator.hasNext())
			{
				String current = iterator.next();
				
				// Add a new item to the mapOptionsView
		        RadioButton radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.aeris_radio_button, null);
		        
		        // adjust the minHeight for the radio buttons
	        	float scale = getResources().getDisplayMetrics().density;
	        	// Converts the min_click_height integer from dp to pixels and rounds to the
	        	// nearest whole pixel. For example, 48 at density 1.5 gives 48 * 1.5 + 0.5 = 72.5,
	        	// which truncates to 72.
	        	int minHeight = (int) ((getResources().getInteger(R.integer.min_click_height) * scale) + 0.5f);
	        	
		        radioButton.setText(current);
		        radioGroup.addView(radioButton, LinearLayout.LayoutParams.MATCH_PARENT, minHeight);
			}
		}
		else
		{
			// Hide this section. The only item available is "None"
			findViewById(labelId).setVisibility(View.GONE);
	        radioGroup.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Assumes the child at this index is a RadioButton. Checking it fires
	 * onCheckedChanged(RadioGroup, int), which stores the matching value.
	 */
	private void setCheckedAtIndex(int index, RadioGroup group)
	{
		((RadioButton)group.getChildAt(index)).setChecked(true);
	}
	
	/**
	 * Finds the stored overlay by comparing names with the list and checks the button at that
	 * index. If there is no match, the first button is checked, which then overwrites the stored
	 * value through the radio listener.
	 */
	private void setupChecksOnList(List<String> data, RadioGroup radioGroup, AerisOverlay selectedItem)
	{
		if(data.size() > 1)
		{
			// Set the Radio Button item that is selected
			boolean itemSet = false;
			
			for(int i = 0; i < data.size(); i++)
			{
				String current = data.get(i);
				if(current.equals(selectedItem.getName()))
				{
					// Check this radio button
					setCheckedAtIndex(i, radioGroup);
					itemSet = true;
					break;
				}
			}
			
			// IF the item was not set, default to the first item
			if(!itemSet)
				setCheckedAtIndex(0, radioGroup);
		}
	}
	
	/**
	 * Layer checkboxes carry the AerisAmpLayer itself as their tag. Any other tag is treated as a
	 * modifier-option string of the form layerId,label,optionId.
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) 
	{
		//see which item is enabled
		Object tag = checkBox.getTag();
		
		// This compares the exact runtime class name, so only AerisAmpLayer instances, and not
		// other tag types, go to the layer path.
		if(tag.getClass().getName().contentEquals("com.lannebex.aeris.tiles.AerisAmpLayer"))
		{
			ampLayerCheckboxClicked(checkBox, isChecked);
		}
		else
		{
			ampLayerModifierOptionCheckboxClicked(checkBox, isChecked);
		}
		
		// We need to reload the layers. The item was added or removed.
		m_options.setAmpLayersChanged(true);
	}
	
	/**
	 * Checking a layer adds it to the options and enables every one of its modifier options, both
	 * in the model and on screen. Unchecking removes the layer, clears every option in the model,
	 * and unchecks and disables each option checkbox. The checkboxes are found by the string tag
	 * layerId,label,optionId.
	 */
	private void ampLayerCheckboxClicked(CompoundButton checkBox, boolean isChecked)
	{
		AerisAmpLayer tag = (AerisAmpLayer) checkBox.getTag();
		if(tag != null)
		{
			if(isChecked)
			{
				// Add this item
				m_options.setAmpLayer(tag);
				
				// Enable the sub items
				for (Modifier currentModifier : tag.getLayerModifiers()) 
				{
					for (ModifierOption currentModifierOption : currentModifier.getModifierOptions()) 
					{
						currentModifierOption.setEnabled(true);
						
						// Set the visual item
						ViewGroup parentView = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
						View modifierOptionView = parentView.findViewWithTag(tag.getLayerId() +
											"," + currentModifier.getLabel() + 
											"," + currentModifierOption.id);
						
						modifierOptionView.setEnabled(true);
					}
				}
			}
			else
			{
				// Remove this Item
				m_options.removeAmpLayer(tag);
				
				// Disable the sub items, and remove them from the model
				for (Modifier currentModifier : tag.getLayerModifiers()) 
				{
					for (ModifierOption currentModifierOption : currentModifier.getModifierOptions()) 
					{
						// Remove this item from the data model
						tag.setLayerModifierOption(currentModifier.getLabel(), currentModifierOption.id, false);
						
						// Set the visual item
						ViewGroup parentView = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
						CheckBox modifierOptionView = (CheckBox) parentView.findViewWithTag(tag.getLayerId() +
											"," + currentModifier.getLabel() + 
											"," + currentModifierOption.id);
						
						// Unchecking an option checkbox that was checked calls onCheckedChanged
						// again for that checkbox before the next line disables it.
						modifierOptionView.setChecked(false);
						modifierOptionView.setEnabled(false);
					}
				}
			}
			
		}
	}
	
	/**
	 * The tag must split on commas into at least three parts, so a layer id or label containing a
	 * comma would shift the fields.
	 */
	private void ampLayerModifierOptionCheckboxClicked(CompoundButton checkBox, boolean isChecked)
	{
		// The format of this string is [layerId,modifierLabel,modifierOptionId]
		String tag = checkBox.getTag().toString();
		String[] splitData = tag.split(",");
		
		// Find if this enables/disables the item
		String layerId = splitData[0];
		String modifierLabel = splitData[1];
		String modifierOptionId = splitData[2];
		
		// The model is only updated when all three parts are non-empty.
		if(!layerId.isEmpty() && !modifierLabel.isEmpty() && !modifierOptionId.isEmpty())
		{
			// Find the matching active layer and modifier
			List<AerisAmpLayer> layers = m_options.getActiveAmpLayers();
			
			// Only layers currently in the active list are updated, so a click on an option of an
			// inactive layer changes nothing in the model.
			for (AerisAmpLayer currentLayer : layers) 
			{
				if(currentLayer.getLayerId().equals(layerId))
				{
					for (Modifier currentModifier : currentLayer.getLayerModifiers()) 
					{
						if(currentModifier.getLabel().equals(modifierLabel))
						{
							// Add this to the model (enabled or disabled)
							currentLayer.setLayerModifierOption(modifierLabel, modifierOptionId, isChecked);
						}
					}
				}
			}
		}

	}
	
	/**
	 * The checked button's child index is mapped back through m_pointData or m_polygonData. Map
	 * types are instead matched by the button's text against string resources, so those labels
	 * must equal the resource strings.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
	{
		// Check this item
		RadioButton checkedButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
		int checkedIndex = radioGroup.indexOfChild(checkedButton);
		
		// Update the item
		if(radioGroup.getId() == R.id.optMapOptionsMapType)
		{
			// Update the Other Map Options
			String selectedItem = checkedButton.getText().toString();
			
			if(selectedItem.equals(getString(R.string.map_options_none)))
				m_options.setMapType(GoogleMap.MAP_TYPE_NONE);
			else if(selectedItem.equals(getString(R.string.map_options_standard)))
				m_options.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			else if(selectedItem.equals(getString(R.string.map_options_satellite)))
				m_options.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else if(selectedItem.equals(getString(R.string.map_options_hybrid)))
				m_options.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
		else if(radioGroup.getId() == R.id.optMapOptionsPointData)
		{
			m_options.setPointData(AerisPointData.getPointDataFromName(m_pointData.get(checkedIndex)));
		}
		else if(radioGroup.getId() == R.id.optMapOptionsPolygonData)
		{
			m_options.setPolygonData(AerisPolygonData.getPolygonDataFromName(m_polygonData.get(checkedIndex)));
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		// The section view is looked up in the header's parent, not in the whole window.
		LinearLayout parent = (LinearLayout)view.getParent();
		
		// Show or hide the correct content view
		
		View contentView = null;
		
		if(view.getId() == R.id.txtMapOptionsAmpLayers)
			contentView = parent.findViewById(R.id.llMapOptionsAmpLayers);
		else if(view.getId() == R.id.txtMapOptionsPointLabel)
			contentView = parent.findViewById(R.id.optMapOptionsPointData);
		else if(view.getId() == R.id.txtMapOptionsPolygonLabel)
			contentView = parent.findViewById(R.id.optMapOptionsPolygonData);
		else if(view.getId() == R.id.txtMapOptionsMapTypeLabel)
			contentView = parent.findViewById(R.id.optMapOptionsMapType);
		else if(view.getId() == R.id.txtMapOptionsAnimationLabel)
			contentView = parent.findViewById(R.id.llMapOptionsAnimationContainer);
		
		// Toggle the visibility of the content view
		if(contentView.getVisibility() == View.INVISIBLE || contentView.getVisibility() == View.GONE)
		{
			// Shown sections go to VISIBLE. Hidden ones go to GONE rather than INVISIBLE, so a
			// collapsed section takes no space, though either state counts as hidden here.
			contentView.setVisibility(View.VISIBLE);
			// Make the arrow point down
			setContainerArrow(view, View.VISIBLE);
		}
		else
		{
			contentView.setVisibility(View.GONE);
			// Make the arrow point right
			setContainerArrow(view, View.INVISIBLE);
		}
	}
	
	/**
	 * Uses the visibility constants as arrow directions: VISIBLE means the down arrow, anything
	 * else the right arrow. An unrecognised header id returns without any change. getDrawable(int)
	 * is an API 21 call, which is why the method has the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setContainerArrow(View container, int direction)
	{
		TextView currentlySelectedView = null;
		int drawableResource = 0;
		
		if(container.getId() == R.id.txtMapOptionsAmpLayers)
		{
			if(direction == View.VISIBLE)
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsAmpLayers);
				drawableResource = R.drawable.android_arrow_down_16px;
			}
			else
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsAmpLayers);
				drawableResource = R.drawable.android_arrow_right_16px;
			}
		}
		else if(container.getId() == R.id.txtMapOptionsPointLabel)
		{
			if(direction == View.VISIBLE)
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsPointLabel);
				drawableResource = R.drawable.android_arrow_down_16px;
			}
			else
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsPointLabel);
				drawableResource = R.drawable.android_arrow_right_16px;
			}
		}
		else if(container.getId() == R.id.txtMapOptionsPolygonLabel)
		{
			if(direction == View.VISIBLE)
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsPolygonLabel);
				drawableResource = R.drawable.android_arrow_down_16px;
			}
			else
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsPolygonLabel);
				drawableResource = R.drawable.android_arrow_right_16px;
			}
		}
		else if(container.getId() == R.id.txtMapOptionsMapTypeLabel)
		{
			if(direction == View.VISIBLE)
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsMapTypeLabel);
				drawableResource = R.drawable.android_arrow_down_16px;
			}
			else
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsMapTypeLabel);
				drawableResource = R.drawable.android_arrow_right_16px;
			}
		}
		else if(container.getId() == R.id.txtMapOptionsAnimationLabel)
		{
			if(direction == View.VISIBLE)
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsAnimationLabel);
				drawableResource = R.drawable.android_arrow_down_16px;
			}
			else
			{
				currentlySelectedView = (TextView) findViewById(R.id.txtMapOptionsAnimationLabel);
				drawableResource = R.drawable.android_arrow_right_16px;
			}
		}
		else
			return;
		
		// The arrow is placed as the label's left compound drawable at its intrinsic size.
		Drawable currentDrawable = getDrawable(drawableResource);
		currentlySelectedView.setCompoundDrawablesWithIntrinsicBounds(currentDrawable, null, null, null);
	}
	
	/**
	 * Turns a stored speed into a seekbar position: 250 gives 2, 500 gives 1, and any other value
	 * gives 0, which also rewrites the stored speed to 1000.
	 */
	private void setupAnimationSpeedControlsFromSeconds(int numSeconds)
	{
		// Map the stored speed onto a seekbar position; anything else falls back to slow
		if(numSeconds == 250)
			setupAnimationSpeedControls(2);
		else if(numSeconds == 500)
			setupAnimationSpeedControls(1);
		else
			setupAnimationSpeedControls(0);
	}
	
	/**
	 * Sets the label, the stored speed and the seekbar progress together for positions 0 to 2; any
	 * other position changes nothing. A setProgress call made from code reports fromUser false, so
	 * onProgressChanged does not call back in here.
	 */
	private void setupAnimationSpeedControls(int speed)
	{
		TextView speedLabel = (TextView) findViewById(R.id.txtAnimationSpeed);
		
		switch(speed)
		{
		case 0:
			// slow
			speedLabel.setText("Slow");
			m_options.setAnimationSpeed(1000f);
			m_animationSpeedSeekbar.setProgress(0);
			break;
		case 1:
			// medium
			speedLabel.setText("Normal");
			m_options.setAnimationSpeed(500f);
			m_animationSpeedSeekbar.setProgress(1);
			break;
		case 2:
			// fast
			speedLabel.setText("Fast");
			m_options.setAnimationSpeed(250f);
			m_animationSpeedSeekbar.setProgress(2);
			break;
		}
	}
	
	/**
	 * Turns a stored interval in seconds into a seekbar position. For example, 2700 gives position
	 * 2, while 1200 matches nothing, falls back to 0 and is stored as 900.
	 */
	private void setupAnimationIntervalControlsFromSeconds(int numSeconds)
	{
		if(numSeconds == 1800) // 30 mins
			setupAnimationIntervalControls(1);
		else if(numSeconds == 2700) // 45 mins
			setupAnimationIntervalControls(2);
		else if(numSeconds == 3600) // 60 mins
			setupAnimationIntervalControls(3);
		else // 15 mins, also the fallback
			setupAnimationIntervalControls(0);
	}
	
	/**
	 * Each position stores its minutes times 60 as seconds; position 3 gives 3600. Positions
	 * outside 0 to 3 change nothing.
	 */
	private void setupAnimationIntervalControls(int speed)
	{
		TextView intervalLabel = (TextView) findViewById(R.id.txtAnimationInterval);
		
		switch(speed)
		{
		case 0:
			// 15 min
			intervalLabel.setText("15 min");
			m_options.setAnimationInterval(60 * 15);
			m_animationIntervalSeekbar.setProgress(0);
			break;
		case 1:
			// 30 min
			intervalLabel.setText("30 min");
			m_options.setAnimationInterval(60 * 30);
			m_animationIntervalSeekbar.setProgress(1);
			break;
		case 2:
			// 45 min
			intervalLabel.setText("45 min");
			m_options.setAnimationInterval(60 * 45);
			m_animationIntervalSeekbar.setProgress(2);
			break;
		case 3:
			// 60 min
			intervalLabel.setText("60 min");
			m_options.setAnimationInterval(60 * 60);
			m_animationIntervalSeekbar.setProgress(3);
			break;
		}
	}
	
	/**
	 * Offsets are positive seconds for both spinners; only the entry labels show the minus or
	 * plus. A value not in the table leaves that spinner's selection unchanged.
	 */
	private void setupAnimationTimeControls(int startOffset, int stopOffset)
	{
		switch(startOffset)
		{
			case 86400: // -24 hours
				m_animStartTime.setSelection(4);
				break;
			case 43200: // -12 hours
				m_animStartTime.setSelection(3);
				break;
			case 14400: // -4 hours
				m_animStartTime.setSelection(2);
				break;
			case 7200: // -2 hours
				m_animStartTime.setSelection(1);
				break;
			case 0: // now
				m_animStartTime.setSelection(0);
				break;
		}
		
		switch(stopOffset)
		{
		case 86400: // +24 hours
			m_animStopTime.setSelection(4);
			break;
		case 43200: // +12 hours
			m_animStopTime.setSelection(3);
			break;
		case 14400: // +4 hours
			m_animStopTime.setSelection(2);
			break;
		case 7200: // +2 hours
			m_animStopTime.setSelection(1);
			break;
		case 0: // now (start time)
			m_animStopTime.setSelection(0);
			break;
	}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}

	/**
	 * Turns a spinner position into an offset in seconds; for example, position 3 gives 60 * 60 *
	 * 12 = 43200. Both start and stop offsets are stored as positive numbers.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
			long id) 
	{
		if(parent.getId() == R.id.spinnerAnimationStartTime)
		{
			switch(position)
			{
				case 0: // now
					m_options.setAnimationStartOffset(0);
					break;
				case 1: // 2 hours back
					m_options.setAnimationStartOffset(60 * 60 * 2);
					break;
				case 2: // 4 hours back
					m_options.setAnimationStartOffset(60 * 60 * 4);
					break;
				case 3: // 12 hours back
					m_options.setAnimationStartOffset(60 * 60 * 12);
					break;
				case 4: // 24 hours back
					m_options.setAnimationStartOffset(60 * 60 * 24);
					break;
			}
		}
		else if(parent.getId() == R.id.spinnerAnimationStopTime)
		{
			switch(position)
			{
				case 0: // start time
					m_options.setAnimationStopOffset(0);
					break;
				case 1: // 2 hours forward
					m_options.setAnimationStopOffset(60 * 60 * 2);
					break;
				case 2: // 4 hours forward
					m_options.setAnimationStopOffset(60 * 60 * 4);
					break;
				case 3: // 12 hours forward
					m_options.setAnimationStopOffset(60 * 60 * 12);
					break;
				case 4: // 24 hours forward
					m_options.setAnimationStopOffset(60 * 60 * 24);
					break;
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar view, int progress, boolean fromUser) 
	{
		// Only user drags are handled. Progress set from code is ignored, so the setup methods can
		// call setProgress without looping.
		if(fromUser)
		{
			//The Animation Interval
			if(view.getTag().toString().contains("Interval"))
			{
				setupAnimationIntervalControls(progress);
			}
			//The Animation Speed
			else if(view.getTag().toString().contains("Speed"))
			{
				setupAnimationSpeedControls(progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) 
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) 
	{
		
	}
	

	@Override
	public void onBackPressed() {
		// Preferences are saved here and in no other method of this class, so leaving the activity
		// another way keeps the changes only in memory.
		super.onBackPressed();
		
		m_options.saveMapPreferences(getBaseContext());
		this.finish();
	}
	
	/**
	 * The max getters and setters only change the seekbars if they are called before initViews
	 * applies the values with setMax.
	 */
	public int getAnimationSpeedMax() {
		return m_animationSpeedProgressBarMax;
	}

	public void setAnimationSpeedMax(int m_animationSpeedProgressBarMax) {
		this.m_animationSpeedProgressBarMax = m_animationSpeedProgressBarMax;
	}

	public int getAnimationIntervalMax() {
		return m_animationIntervalProgressBarMax;
	}

	public void setAnimationIntervalMax(int m_animationIntervalProgressBarMax) {
		this.m_animationIntervalProgressBarMax = m_animationIntervalProgressBarMax;
	}
}
