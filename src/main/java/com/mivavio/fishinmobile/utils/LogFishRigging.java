/*
 * Serializable holder for a rigging's name and type, both null until set.
 */
package com.mivavio.fishinmobile.utils;

import java.io.Serializable;

public class LogFishRigging implements Serializable {

    /**
     * Changing this value makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    private String riggingName;
    private String riggingType;

    public String getRiggingName() {
        return riggingName;
    }

    public void setRiggingName(String riggingName) {
        this.riggingName = riggingName;
    }


    public String getRiggingType() {
        return riggingType;
    }

    public void setRiggingType(String riggingType) {
        this.riggingType = riggingType;
    }
}
