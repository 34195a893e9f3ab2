// Stands in for the weather-maps SDK map layer (com.lannebex.aeris.tiles.AerisAmpLayer): one entry
// of the server's layers list, with its modifiers and their options.
package com.lannebex.aeris.tiles;

import java.util.ArrayList;
import java.util.List;

public class AerisAmpLayer {

    public String id;
    public String name;
    public boolean isDefault;
    public List<Modifier> modifiers = new ArrayList<Modifier>();

    public String getLayerId() {
        return id;
    }

    public String getName() {
        return name != null ? name : id;
    }

    public List<Modifier> getLayerModifiers() {
        return modifiers;
    }

    public void setLayerModifierOption(String modifierLabel, String optionId, boolean enabled) {
        for (Modifier modifier : modifiers) {
            if (modifier.label.equals(modifierLabel)) {
                for (ModifierOption option : modifier.getModifierOptions()) {
                    if (option.id.equals(optionId)) {
                        option.setEnabled(enabled);
                    }
                }
            }
        }
    }

    public static class Modifier {
        public String label;
        public List<ModifierOption> options = new ArrayList<ModifierOption>();

        public String getLabel() {
            return label;
        }

        public List<ModifierOption> getModifierOptions() {
            return options;
        }
    }

    public static class ModifierOption {
        public String id;
        public String name;
        public boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
