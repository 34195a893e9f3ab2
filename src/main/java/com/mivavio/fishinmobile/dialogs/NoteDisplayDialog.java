/*
 * Shows read-only text in a dialog that closes on its single OK button; the caller fills the
 * public textView before showing it.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;

public class NoteDisplayDialog extends Dialog {
	
	private Button okButton;
	/**
	 * Public so callers set the displayed text directly.
	 */
	public TextView textView;
	
	public NoteDisplayDialog(Context context) {
		super(context, R.style.CustomDialog);
        setContentView(R.layout.notes);
       
        textView = (TextView) this.findViewById(R.id.notes_textView);
        okButton = (Button) this.findViewById(R.id.BTN_YES_ALERT);
        okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
