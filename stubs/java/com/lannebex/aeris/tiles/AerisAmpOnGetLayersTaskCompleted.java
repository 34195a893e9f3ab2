// Stands in for the weather-maps SDK layers callback (com.lannebex.aeris.tiles.AerisAmpOnGetLayersTaskCompleted).
package com.lannebex.aeris.tiles;

import com.lannebex.aeris.model.AerisPermissions;

import java.util.ArrayList;

public interface AerisAmpOnGetLayersTaskCompleted {

    void onAerisAmpGetLayersTaskCompleted(ArrayList<AerisAmpLayer> layers, AerisPermissions permissions);
}
