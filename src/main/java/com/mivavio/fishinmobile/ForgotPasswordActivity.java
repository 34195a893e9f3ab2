/*
 * Password-reset screen: it pre-fills the email field from the launching `Intent`'s "Email" extra,
 * enables submit only while the field has text, and on submit checks the trimmed address against
 * Android's email pattern before starting `PasswordResetTask`. The task shows a progress dialog,
 * sends the address as the "email" parameter to the forgot-password URL off the main thread,
 * parses the reply as JSON, and reports the outcome with a toast on the main thread, closing the
 * screen on success. Creating the screen also sends an app usage ping.
 */
package com.mivavio.fishinmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {

	EditText emailField;
	Button submitButton, cancelButton;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		emailField = (EditText) findViewById(R.id.EDT_EMAIL);
		submitButton = (Button) findViewById(R.id.BTN_SUBMIT);
		cancelButton = (Button) findViewById(R.id.BTN_CANCEL);
		
		// `getExtras` returns null when the `Intent` has no extras, so this screen must be started
		// with an extras bundle; a missing "Email" key only leaves the field empty.
		Bundle b = getIntent().getExtras();
		String emailAddress = b.getString("Email");
		emailField.setText(emailAddress);
		
		// Attached after the pre-fill, so setting the initial text does not run this watcher and
		// the button's starting state comes from the layout.
		emailField.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void afterTextChanged(Editable s) {
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	            // The check is untrimmed: a field of only spaces enables the button, and the click
	            // handler then trims it to "" and shows the invalid-address toast.
	            submitButton.setEnabled(!(emailField.getText().toString().equals("")));

	        }          
	    });
		
		submitButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String emailAddress = emailField.getText().toString().trim();

				// Validation here is using regular expressions builtin to Android
		        if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
					
		            Toast.makeText(getApplicationContext(), "Please enter a valid Email Address.", Toast.LENGTH_LONG).show();
				}
				else {
					// Hide soft keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
					
					// A new task per click, since an `AsyncTask` instance can run only once; the
					// non-cancelable progress dialog it shows blocks further taps until the reply
					// is handled.
					ForgotPasswordActivity.PasswordResetTask passResetTask = new ForgotPasswordActivity.PasswordResetTask();
					passResetTask.execute(emailAddress);
				}
			}
			
		});
		
		cancelButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// do heartbeat request for app
        new AppUsagePingingSystem(this).execute("");
	}
	
	@Override
	public int getMenuId() {
		return 1;
	}
	
	/** 
	 * Asynchronus task for password reset to run on a separate thread
	 */
	/************************** REQUEST PARAMETERS ***************************
	 *  [email]
	 *  	email address of the user seeking password reset
	 *********************** RETURNED JSON RESPONSE **************************
	 *  [success]
	 *  	"1" if the password reset routine was successful
	 *  [error]
	 *  	Otherwise an 'error' describing the routine failure is read
	 *************************************************************************/
	private class PasswordResetTask extends AsyncTask<String, Void, Void> {
		ProgressDialog pd;
		/**
		 * Written in `doInBackground` and read in `onPostExecute`; `AsyncTask` makes these writes
		 * visible on the main thread.
		 */
		String response = null;
		JSONObject jObj = null;
		
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(ForgotPasswordActivity.this, "", "Please wait...");
		}

		@Override
		protected Void doInBackground(String... params) {
			// Initialize call parameters
			String urlString = ConstantURL.FORGOT_PASSWORD_URL;
			String[] paramKeys = {"email"};
			String[] paramVals = {params[0]};
			
			// Send the password reset request
			NetworkConnection serviceConnection = new NetworkConnection(ForgotPasswordActivity.this);
			response = serviceConnection.webServiceCallURL(urlString, paramKeys, paramVals, true);
			try {
				if (response != null) {
					// A `JSONException` leaves `jObj` null, which `onPostExecute` reports with the
					// generic failure toast.
					jObj = new JSONObject(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
	    protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Dismissed first so the dialog closes on every outcome, including the silent return
			// for a null response.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			
			// Check for failed connection
			if (response == null) {
				return;
			}
			
			// Flag set when the response could not be processed
			boolean error = false;
			
			try {
				// Traced outcomes: {"success":"1"} shows the sent toast and finishes;
				// {"success":"0","error":"X"} shows X; a reply without "success", or a non-"1"
				// reply without "error", makes `getString` throw and shows the generic failure
				// toast.
				if (jObj != null) {
					// Check for any returned error messages
					if (jObj.getString("success").equals("1")) {
						Toast.makeText(getApplicationContext(), "A password reset link has been sent to your Email Address.", Toast.LENGTH_SHORT).show();
						// Exit reset password screen
						finish();
					}
					else {
						Toast.makeText(getApplicationContext(), jObj.getString("error"), Toast.LENGTH_LONG).show();
					}
				}
				else {
					error = true;
				}
			}
			catch (JSONException e) {
				error = true;
			}
			
			if (error) {
				Toast.makeText(getApplicationContext(), "Couldn't process your request, please try again later.", Toast.LENGTH_LONG).show();
			}
	    }
	}

	@Override
	public int getLayoutXML() {
		return -1;
	}
}
