/*
 * A click listener that hides the soft keyboard for the window holding the clicked view, using the
 * context given at construction.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyBoardHideUtility implements View.OnClickListener{

	public Context context;
	
	public SoftKeyBoardHideUtility(Context context) {
		this.context = context;
	}
	
	/**
	 * HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
	 */
	@Override
	public void onClick(View v) {
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
