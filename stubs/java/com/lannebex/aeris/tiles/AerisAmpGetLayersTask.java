// Stands in for the weather-maps SDK layers loader (com.lannebex.aeris.tiles.AerisAmpGetLayersTask):
// fetches the layers list in the background; the callback runs afterwards on the main thread.
package com.lannebex.aeris.tiles;

import android.os.AsyncTask;

import java.util.ArrayList;

public class AerisAmpGetLayersTask extends AsyncTask<Void, Void, ArrayList<AerisAmpLayer>> {

    private final AerisAmpOnGetLayersTaskCompleted callback;
    private final AerisAmp amp;

    public AerisAmpGetLayersTask(AerisAmpOnGetLayersTaskCompleted callback, AerisAmp amp) {
        this.callback = callback;
        this.amp = amp;
    }

    @Override
    protected ArrayList<AerisAmpLayer> doInBackground(Void... params) {
        return amp.loadLayers();
    }

    @Override
    protected void onPostExecute(ArrayList<AerisAmpLayer> layers) {
        callback.onAerisAmpGetLayersTaskCompleted(layers, amp.getPermissions(false));
    }
}
