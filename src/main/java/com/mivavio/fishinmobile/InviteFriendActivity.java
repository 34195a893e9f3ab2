package com.mivavio.fishinmobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.EmailPatternMatcher;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for inviting one person to FishingMobile by name and email.
 */
public class InviteFriendActivity extends BaseActivity {
	private List<Contact> contacts;
	private EditText nameField;
	private EditText emailField;
	private Button inviteButton;
	private BaseAdapter adapter;
	private ImageButton backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// This class never calls setContentView; getLayoutXML names the layout that imbRight and
		// the findViewById lookups below read from.
		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(InviteFriendActivity.this, LogFishActivity.class));
            }
            
        });
		
		// Initialize buttons and their events
		backButton = (ImageButton)findViewById(R.id.IMB_BACK);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		nameField = (EditText)findViewById(R.id.editTxtName);
		emailField = (EditText)findViewById(R.id.editTxtEmail);
		inviteButton = (Button)findViewById(R.id.btnInvite);
		inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A name made only of spaces passes the check below, and Contact.setName then
				// stores it as "Not Available".
				String name = nameField.getText().toString();
				String email = emailField.getText().toString();
				
				// Validate email and name fields
				if (name == null || name.equals("") || email == null || email.equals("")) {
					AlertDialog alertDialog = new AlertDialog.Builder(InviteFriendActivity.this).setIcon(0).setTitle("Invalid Credentials").setMessage("Name and Email is required.").setNeutralButton("OK", null).show();
		        }
				else if (EmailPatternMatcher.EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
		        	
		            // Contact does not store the id argument.
		            InviteFriendTask inviteFriendToFishingMobile = new InviteFriendTask(new Contact(0, nameField.getText().toString(), emailField.getText().toString()));
		            inviteFriendToFishingMobile.execute();
		        } 
				else {		                	
		        	Toast.makeText(InviteFriendActivity.this, getString(R.string.ENTER_VALID_EMAIL), Toast.LENGTH_LONG).show();
		        }
			}
			
		});		
	}
	
	/**
	 * Asynchronus task to invite a friend to the FishingMobile network
	 * via their name and email
	 */
	private class InviteFriendTask extends AsyncTask<String, Void, String> {
		
		private Contact contact = null;
		
		public InviteFriendTask(Contact contact) {
			super();
			this.contact = contact;
		}
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected String doInBackground(String... params) {
			String urlString = ConstantURL.INVITE_FRIEND_URL;
			String encodedParams = "";
			
			// UTF-8 characters easily handled by URI encoding
		try {
			encodedParams = 
					"name=" + URLEncoder.encode(contact.getName(), "utf-8") + 
					"&email=" + URLEncoder.encode(contact.getEmail(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An empty result makes new JSONObject("") throw in onPostExecute, so an encoding
			// failure ends with the failure message shown to the user.
			return "";}
			
			urlString += encodedParams;
			
			NetworkConnection serviceConnection = new NetworkConnection(InviteFriendActivity.this);
			
			String response = serviceConnection.webServiceCallURL(urlString, null, null, true);
			
			// A failed call is handled the same way: null becomes "", which fails to parse and
			// shows the failure message.
			return response == null ? "" : response;
		}
		
		@Override
	    protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			// A "success" value other than "0" or "1" shows nothing. A missing key throws and
			// shows the failure message.
			try {
				// Convert string to JSON object to parse parameters
				JSONObject jsonObj = new JSONObject(response);
				System.out.println(jsonObj);
				
				// Process the invite response
				if (jsonObj.getString("success").equals("0")) {
					Toast.makeText(getApplicationContext(), contact.getName() + " is already on FishingMobile.", Toast.LENGTH_LONG).show();
					if (contacts != null) {
						contacts.remove(this.contact);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if (jsonObj.getString("success").equals("1")) {
					Toast.makeText(getApplicationContext(), contact.getName() + " has been sent an invite.", Toast.LENGTH_LONG).show();
					if (contacts != null) {
						contacts.remove(this.contact);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch (JSONException e) {
				// JSON exception ocurred, most likely poorly formatted JSON response
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Unable to send an invite to " + contact.getName() + ". Please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Contact object used in list view
	 * to display a user Name and Email
	 */
	public class Contact {
		/**
		 * Both fields start as empty strings, and the setters never store null or blank.
		 */
		private String name = "";
		private String email = "";
		
		public Contact(int id, String name, String email) {
			this.setName(name);
			this.setEmail(email);			
		}

		public String getName() {
			return name;
		}
		
		public String getEmail() {
			return email;
		}
		
		public void setName(String name) {
			// Blank or whitespace-only input, such as "  ", is stored as "Not Available". Other
			// values are kept untrimmed.
			this.name = (name == null || name.trim().equals("")) ? 
							"Not Available" : name;
		}
		
		public void setEmail(String email) {
			this.email = (email == null || email.trim().equals("")) ? 
							"Not Available" : email;
		}
	}
	
	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.invite_friend;
	}
	

}
