/*
 * Shows a yes/no alert whose title, message and icon are set through setters; both buttons only
 * dismiss, and they are public so callers can attach their own click listeners.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;

public class CustomAlertDialog extends Dialog {
	public Button btnYes, btnNo;
	private TextView title, message;
	private ImageView icon;

	public CustomAlertDialog(Context ctx) {
		super(ctx, R.style.CustomDialog);
		setContentView(R.layout.alert);

		title = (TextView) findViewById(R.id.TXV_TITLE);
		message = (TextView) findViewById(R.id.TXV_MSG);

		
		btnYes = (Button) findViewById(R.id.BTN_YES_ALERT);
		btnYes.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				dismiss();
			}
		});

		btnNo = (Button) findViewById(R.id.BTN_NO_ALERT);
		btnNo.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				dismiss();
			}
		});

		icon = (ImageView) findViewById(R.id.IMV_ICON);
		// Wraps the window to its content instead of the theme's default size.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * ico is a drawable resource id.
	 */
	public void setIcon(int ico) {
		icon.setImageResource(ico);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setTitle(String ttl) {
		title.setText(ttl);
	}
}
