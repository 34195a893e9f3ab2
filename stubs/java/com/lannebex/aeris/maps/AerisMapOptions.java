// Stands in for the weather-maps SDK map settings (com.lannebex.aeris.maps.AerisMapOptions): map type,
// animation, active map layers with their options, point and polygon layer; kept in the
// SharedPreferences file "aeris_map_options".
package com.lannebex.aeris.maps;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannebex.aeris.tiles.AerisAmp;
import com.lannebex.aeris.tiles.AerisAmpLayer;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.tiles.AerisPolygonData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AerisMapOptions {

    private static final String PREFS = "aeris_map_options";

    private AerisAmp amp;
    private boolean ampLayersChanged;
    private AerisPointData pointData = AerisPointData.NONE;
    private AerisPolygonData polygonData = AerisPolygonData.NONE;
    private int mapType = 1;
    private float animationSpeed = 500f;
    private int animationInterval = 900;
    private int animationStartOffset = 7200;
    private int animationStopOffset = 0;

    public void setAerisAMP(AerisAmp amp) {
        this.amp = amp;
    }

    public AerisAmp getAerisAMP() {
        return amp;
    }

    public void setAmpLayersChanged(boolean changed) {
        this.ampLayersChanged = changed;
    }

    public void setAmpLayer(AerisAmpLayer layer) {
        amp.addActiveLayer(layer);
    }

    public void removeAmpLayer(AerisAmpLayer layer) {
        amp.removeActiveLayer(layer);
    }

    public List<AerisAmpLayer> getActiveAmpLayers() {
        return amp.getActiveMapLayers();
    }

    public void setDefaultAmpLayers() {
        amp.setDefaultLayers();
    }

    /** Loads the saved settings; false when none were ever saved. */
    public boolean getMapPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("map_type")) {
            return false;
        }
        mapType = prefs.getInt("map_type", mapType);
        pointData = AerisPointData.getPointDataFromName(prefs.getString("point_data", pointData.getName()));
        polygonData = AerisPolygonData.getPolygonDataFromName(prefs.getString("polygon_data", polygonData.getName()));
        animationSpeed = prefs.getFloat("animation_speed", animationSpeed);
        animationInterval = prefs.getInt("animation_interval", animationInterval);
        animationStartOffset = prefs.getInt("animation_start_offset", animationStartOffset);
        animationStopOffset = prefs.getInt("animation_stop_offset", animationStopOffset);
        if (amp != null) {
            amp.getActiveMapLayers().clear();
            for (String id : prefs.getString("amp_layers", "").split(",")) {
                AerisAmpLayer layer = amp.getLayer(id);
                if (layer != null) {
                    amp.addActiveLayer(layer);
                }
            }
            Set<String> options = prefs.getStringSet("amp_options", new HashSet<String>());
            for (AerisAmpLayer layer : amp.getPermissibleLayers(false)) {
                for (AerisAmpLayer.Modifier modifier : layer.getLayerModifiers()) {
                    for (AerisAmpLayer.ModifierOption option : modifier.getModifierOptions()) {
                        option.setEnabled(options.contains(layer.getLayerId() + "," + modifier.getLabel() + "," + option.id));
                    }
                }
            }
        }
        return true;
    }

    public void saveMapPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt("map_type", mapType);
        editor.putString("point_data", pointData.getName());
        editor.putString("polygon_data", polygonData.getName());
        editor.putFloat("animation_speed", animationSpeed);
        editor.putInt("animation_interval", animationInterval);
        editor.putInt("animation_start_offset", animationStartOffset);
        editor.putInt("animation_stop_offset", animationStopOffset);
        if (amp != null) {
            StringBuilder ids = new StringBuilder();
            Set<String> options = new HashSet<String>();
            for (AerisAmpLayer layer : amp.getActiveMapLayers()) {
                ids.append(ids.length() > 0 ? "," : "").append(layer.getLayerId());
                for (AerisAmpLayer.Modifier modifier : layer.getLayerModifiers()) {
                    for (AerisAmpLayer.ModifierOption option : modifier.getModifierOptions()) {
                        if (option.enabled) {
                            options.add(layer.getLayerId() + "," + modifier.getLabel() + "," + option.id);
                        }
                    }
                }
            }
            editor.putString("amp_layers", ids.toString());
            editor.putStringSet("amp_options", options);
        }
        editor.apply();
    }

    public AerisPointData getPointData() {
        return pointData;
    }

    public void setPointData(AerisPointData pointData) {
        this.pointData = pointData;
    }

    public AerisPolygonData getPolygonData() {
        return polygonData;
    }

    public void setPolygonData(AerisPolygonData polygonData) {
        this.polygonData = polygonData;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public float getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(float animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public int getAnimationInterval() {
        return animationInterval;
    }

    public void setAnimationInterval(int animationInterval) {
        this.animationInterval = animationInterval;
    }

    public int getAnimationStartOffset() {
        return animationStartOffset;
    }

    public void setAnimationStartOffset(int animationStartOffset) {
        this.animationStartOffset = animationStartOffset;
    }

    public int getAnimationStopOffset() {
        return animationStopOffset;
    }

    public void setAnimationStopOffset(int animationStopOffset) {
        this.animationStopOffset = animationStopOffset;
    }
}
