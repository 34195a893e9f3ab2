/*
 * Shows a one-button alert with a fixed title telling the user a feature needs a login; pressing
 * OK cancels the dialog. The context must be able to host a dialog window, such as an activity.
 */
package com.mivavio.fishinmobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GuestModeAlertMessage {
	
	Context context;
	
	public GuestModeAlertMessage(Context context) {
		this.context =context;
	}
	
	
	public void cannotDoNeedsLogin() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("FishingMobile");
		builder.setMessage("This feature isn't available when not logged in.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}

}
