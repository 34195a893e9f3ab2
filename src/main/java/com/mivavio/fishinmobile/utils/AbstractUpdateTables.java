package com.mivavio.fishinmobile.utils;

import android.os.AsyncTask;

/**
 * Base of the tasks that sync the local tables with the server. DatabaseHelper reports the
 * progress of the sync through publishProgressWrap, because publishProgress is protected.
 */
public abstract class AbstractUpdateTables extends AsyncTask<String, Integer, Integer> {

	/**
	 * Reports one progress value to onProgressUpdate. Values that arrive after the task has
	 * finished or was cancelled are dropped.
	 */
	public void publishProgressWrap(int value) {
		if (getStatus() != Status.FINISHED && !isCancelled()) {
			publishProgress(value);
		}
	}
}
