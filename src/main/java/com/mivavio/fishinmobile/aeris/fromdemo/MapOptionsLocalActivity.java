package com.mivavio.fishinmobile.aeris.fromdemo;

import com.lannebex.aeris.maps.MapOptionsActivity;

/**
 * The app's map options screen: the weather-maps options screen as it is.
 */
public class MapOptionsLocalActivity extends MapOptionsActivity {
}
