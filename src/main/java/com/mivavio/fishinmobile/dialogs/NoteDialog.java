/*
 * Shows an editable note in a custom-styled dialog and hands the text to a listener when Save is
 * tapped. The constructor builds the whole UI: it fills the field from the given notes and wires
 * Cancel, Save, a delete/restore pair that share noteText, and a hidden speech-input button.
 * setNoteString lets the host append text, such as a speech result, to the field.
 * setOnSaveListener must be called before Save for the text to reach anyone.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

/**
 * 
 *
 *	This dialog allows users to write/edit notes with options to save and delete notes.
 */
public class NoteDialog extends Dialog {
	
	private LinearLayout  noteLayout;
	private EditText noteEditText;
	private Context context ;
    /**
     * Request code under which the speech recognizer's result returns to the host activity's
     * onActivityResult, not to this dialog.
     */
    public static final int REQUEST_SPEECH=105;
	private OnSaveListener saveListener ;
	/**
	 * Holds the initial notes and, after Delete, the text that was in the field, so the restore
	 * button can bring it back.
	 */
	private String noteText;
	
	public NoteDialog(Context context,String notes) {
        super(context, R.style.CustomDialog);
        this.context = context;
        noteText = notes;
        setContentView(R.layout.log_note);
        SoftKeyBoardHideUtility softKeyBoardHideUtility=new SoftKeyBoardHideUtility(context);
    	noteLayout=(LinearLayout)findViewById(R.id.enterNoteLayout);
		// Taps on the layout background go to the keyboard-hiding helper.
		noteLayout.setOnClickListener(softKeyBoardHideUtility);
		applyWindowLayout();
		noteEditText = (EditText) findViewById(R.id.EDT_NOTE);
		// Skips the prefill for null, empty or the literal string "null", so a stored "null" never
		// shows as text.
		if (NoteDialog.this.noteText != null && !NoteDialog.this.noteText.equals("") && !NoteDialog.this.noteText.equals("null")) {
			noteEditText.setText(noteText);	
		}
		
  		Button cancel = (Button) this.findViewById(R.id.BTN_CANCEL_DIALOG);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
  		Button save = (Button) this.findViewById(R.id.BTN_SAVE_DIALOG);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String text = noteEditText.getText().toString();
				// With no listener the text is dropped, and the dialog still closes.
				if (saveListener != null) {
					saveListener.onValueSave(text);
				}
				dismiss();	
			}
		});
		
		Button delete = (Button) this.findViewById(R.id.BTN_DELETE_DIALOG);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Keeps the text before clearing it so BTN_NOTE_CLEAR can undo the delete.
				noteText=noteEditText.getText().toString();
				noteEditText.setText("");
			}
		});
		findViewById(R.id.BTN_NOTE_CLEAR).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Restores the last kept value: the initial notes, or the field's text at the
				// latest delete.
				noteEditText.setText(noteText);
			}
		});

		findViewById(R.id.BTN_NOTE_SPEECH).setBackgroundDrawable(null);
		// The speech button is hidden, so its handler below runs only if something else makes it
		// visible.
		findViewById(R.id.BTN_NOTE_SPEECH).setVisibility(View.INVISIBLE);
		findViewById(R.id.BTN_NOTE_SPEECH).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
				// The cast needs the dialog to have been built with an Activity context; the toast
				// covers devices with no speech recognizer.
				try {
					((Activity) context).startActivityForResult(intent, REQUEST_SPEECH);
				} catch (ActivityNotFoundException a) {
					Toast t = Toast.makeText(NoteDialog.this.getContext(), 
							"Oops! Your device doesn't support Speech to Text",
							Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});

	}
	
private void applyWindowLayout() {

	// Full screen width, but only as tall as the content.
	getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

}
	
	
	public void setNoteString(String s) {
		String currentText = noteEditText.getText().toString();
		// Example: the field holds "catch" and s is "bass", which gives "catch bass"; an empty
		// field gives " bass", keeping the leading space.
		currentText += " " + s;
		// Only when both the field and s are empty does this leave a lone space, which is cleared.
		if (currentText.equals(" ")) currentText = "";
		noteEditText.setText(currentText);
	}
	
	public void setOnSaveListener(OnSaveListener listener) {
		this.saveListener = listener;
	}
}
