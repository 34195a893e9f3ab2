// Stands in for the weather-maps SDK layer row (com.lannebex.aeris.tiles.AerisAmpLayerView): a check
// box for the layer (tag = the layer) and one per modifier option (tag "layerId,label,optionId").
package com.lannebex.aeris.tiles;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.lannebex.aeris.model.AerisPermissions;

import java.util.ArrayList;

public class AerisAmpLayerView extends LinearLayout {

    private final CheckBox layerCheckbox;

    public AerisAmpLayerView(Context context, AerisAmpLayer layer, ArrayList<AerisAmpLayer> activeLayers,
                             AerisPermissions permissions) {
        super(context);
        setOrientation(VERTICAL);
        boolean active = false;
        for (AerisAmpLayer activeLayer : activeLayers) {
            if (activeLayer.getLayerId().equals(layer.getLayerId())) {
                active = true;
            }
        }
        layerCheckbox = new CheckBox(context);
        layerCheckbox.setText(layer.getName());
        layerCheckbox.setTextColor(Color.WHITE);
        layerCheckbox.setTag(layer);
        layerCheckbox.setChecked(active);
        addView(layerCheckbox);

        int indent = (int) (32 * getResources().getDisplayMetrics().density);
        for (AerisAmpLayer.Modifier modifier : layer.getLayerModifiers()) {
            for (AerisAmpLayer.ModifierOption option : modifier.getModifierOptions()) {
                CheckBox optionCheckbox = new CheckBox(context);
                optionCheckbox.setText(modifier.getLabel() + ": " + (option.name != null ? option.name : option.id));
                optionCheckbox.setTextColor(Color.WHITE);
                optionCheckbox.setTag(layer.getLayerId() + "," + modifier.getLabel() + "," + option.id);
                optionCheckbox.setChecked(option.enabled);
                optionCheckbox.setEnabled(active);
                if (context instanceof CompoundButton.OnCheckedChangeListener) {
                    optionCheckbox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) context);
                }
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = indent;
                addView(optionCheckbox, params);
            }
        }
    }

    /** The layer's own check box. */
    public CompoundButton setCheckbox() {
        return layerCheckbox;
    }
}
