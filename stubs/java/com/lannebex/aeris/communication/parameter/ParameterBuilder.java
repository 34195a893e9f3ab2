// Stands in for the weather-maps SDK parameter builder
// (com.lannebex.aeris.communication.parameter.ParameterBuilder).
package com.lannebex.aeris.communication.parameter;

import com.lannebex.aeris.communication.AerisCommunicationTask;

import java.util.ArrayList;
import java.util.List;

public class ParameterBuilder {

    private final List<Parameter> params = new ArrayList<Parameter>();

    public ParameterBuilder withFields(String... fields) {
        StringBuilder joined = new StringBuilder();
        for (String field : fields) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(field);
        }
        params.add(new Parameter("fields=" + AerisCommunicationTask.encode(joined.toString())));
        return this;
    }

    public ParameterBuilder withLimit(int limit) {
        params.add(new Parameter("limit=" + limit));
        return this;
    }

    public Parameter build() {
        return new Parameter(Parameter.join(params.toArray(new Parameter[params.size()])));
    }
}
