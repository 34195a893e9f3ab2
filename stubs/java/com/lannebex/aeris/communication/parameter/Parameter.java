// Stands in for the weather-maps SDK request parameter: one or more query pairs.
package com.lannebex.aeris.communication.parameter;

public class Parameter {

    private final String query;

    public Parameter(String query) {
        this.query = query;
    }

    /** The parameter as URL query text, e.g. "p=42.3,-71.0". */
    public String toQuery() {
        return query;
    }

    /** Joins parameters into one query string. */
    public static String join(Parameter... params) {
        StringBuilder query = new StringBuilder();
        for (Parameter param : params) {
            if (param == null || param.toQuery().length() == 0) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.toQuery());
        }
        return query.toString();
    }
}
