/*
 * Holds a fixed catalogue of rigging diagrams, pairing each display name with an image file base
 * name. The constructor fills a map for lookup by name and a list that keeps insertion order.
 * Index-based calls follow that list, so getNameAt(i) and getFilenameAt(i) refer to the same
 * entry.
 */
package com.mivavio.fishinmobile.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class StandardRiggingImageSetting
{
	private HashMap<String, String> filenamesByName = new HashMap<String, String>();
	private ArrayList<String> namesInOrder = new ArrayList<String>();

	//--------------------------------------------------------------------------
	public StandardRiggingImageSetting()
	{
		// Insertion order sets the index order seen by getNameAt and getFilenameAt, so reordering
		// these lines reorders any list built from them.
		addEntry( "Blackfish Rig", "Blackfish_Rig" );
		addEntry( "Bluefish Rig", "Bluefish_Rig" );
		addEntry( "Cable Car Rig", "Cable_Car_Rig" );
		addEntry( "Carolina Rig", "Carolina_Rig" );
		addEntry( "Carp Rig", "Carp_Rig" );
		addEntry( "Crappie Rig", "Crappie_Rig" );
		addEntry( "Crawler Harness - 2", "2_Hook_Crawler_Harness" );
		addEntry( "Crawler Harness - 3", "3_Hook_Crawler_Harness" );
		addEntry( "Drift Rig", "Drift_Rig" );
		addEntry( "Dropshot Rig", "Dropshot_Rig" );
		addEntry( "Floating Rig", "Floating_Rig" );
		addEntry( "Minnow Rig", "Minnow_Rig" );
		addEntry( "Minnow Rig - Floating", "Minnow_Rig_Floating" );
		addEntry( "Paternoster - One Hook", "Paternoster_Rig_1_Hook" );
		addEntry( "Paternoster - Two Hooks", "Paternoster_Rig_2_Hook" );
		addEntry( "Pyramid Sinker (Above)", "Running_Sinker_Rig_Above_Swivel" );
		addEntry( "Pyramid Sinker (Below)", "Running_Sinker_Rig_Below_Swivel" );
		addEntry( "Snapper Rig", "Snapper_Rig" );
		addEntry( "Spreader Bottom Rig", "Spreader_Bottom_Rig" );
		addEntry( "Striper Rig", "Striper_Rig" );
		addEntry( "Summer Flounder (Fluke Rig)", "Summer_Flounder_Rig" );
		addEntry( "Texas Rig Assembly", "Texas_Rig_Assembly" );
		addEntry( "Texas Rig", "Texas_Rig" );
		addEntry( "Trolling Rig", "Trolling_Rig" );
		addEntry( "Trout Rig", "Trout_Rig" );
		addEntry( "Versatile Bottom Rig", "Versatile_Bottom_Rig" );
		addEntry( "Wacky Rig", "Wacky_Rig" );
		addEntry( "Winter Flounder Rig", "Winter_Flounder_Rig" );
	}
	
	//--------------------------------------------------------------------------
	private void addEntry( String displayName, String filename )
	{
		// A repeated display name would overwrite the map entry but add a second list entry,
		// leaving count below the list length. All 28 names here are distinct.
		filenamesByName.put( displayName, filename );
		namesInOrder.add( displayName );
	}
	
	//--------------------------------------------------------------------------
	public int count()
	{
		 return filenamesByName.size();
	}

	//--------------------------------------------------------------------------
	public String getFilenameAt( int index )
	{
		// The index is resolved through the ordered list, then the map. An index outside 0 to
		// count()-1 throws IndexOutOfBoundsException.
		String name = namesInOrder.get( index );
		return filenamesByName.get(name);
	}

	//--------------------------------------------------------------------------
	public String getFilenameFor( String name )
	{
		// Returns null for a name not in the catalogue. Matching is exact and case-sensitive.
		return filenamesByName.get( name );
	}
	
	//--------------------------------------------------------------------------
	public String getNameAt( int index )
	{
		return namesInOrder.get( index );
	}
}
