// Stand-in for the trace tracking library (trace.tracking.core.TraceTracker): no tracking service
// here, it keeps its settings and records nothing.
package trace.tracking.core;

import android.content.Context;

public class TraceTracker {

    private final Context context;
    private boolean logEnabled;
    private long daysToKeep;
    private long filesPerUpload;
    private boolean started;

    public TraceTracker(Context context) {
        this.context = context;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setDaysToKeep(long daysToKeep) {
        this.daysToKeep = daysToKeep;
    }

    public void setFilesPerUpload(long filesPerUpload) {
        this.filesPerUpload = filesPerUpload;
    }

    public void start() {
        started = true;
    }
}
