// Stands in for the weather-maps SDK error model (com.lannebex.aeris.model.AerisError): reply key "error".
package com.lannebex.aeris.model;

public class AerisError {

    public String code;
    public String description;

    public AerisError() {
    }

    public AerisError(String code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return description != null ? description : String.valueOf(code);
    }
}
