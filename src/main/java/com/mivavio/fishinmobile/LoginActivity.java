/*
 * Runs the sign-in screen: online login with email and password or with a Facebook token, offline
 * login checked against a salted hash saved at the last online success, guest mode, remember-me
 * auto-login and a sign-up dialog. Guest mode, auto-login, offline login and each successful
 * online login or registration store session data in the "login_prefs" preferences and the
 * AccessToken singleton, then start UpdateTablesAndLocationActivity with request code 12321;
 * onActivityResult opens MainActivity and finishes this screen once that returns RESULT_OK. Server
 * calls run on AsyncTasks whose onPostExecute hands the reply, on the UI thread, to
 * handleLoginResponse or to the registration handler. Tasks and handlers share fields:
 * loginPasswordHash is set before a request and saved only if it succeeds, and latitude/longitude
 * are filled by the permission callback and read by the registration task.
 */
package com.mivavio.fishinmobile;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import trace.tracking.core.TraceTracker;

import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.Constants;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.DatePickerFragment;
import com.mivavio.fishinmobile.utils.EmailPatternMatcher;
import com.mivavio.fishinmobile.utils.LocationOnDemand;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.PreferencesHelper;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getLayoutXML returns -1 because onCreate picks one of two layouts itself, depending on the
 * Android version.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Reassigned to the button of each newly opened sign-up dialog; RegistrationTask disables and
	 * re-enables whichever button this holds.
	 */
	Button registerButton;
	private Button submitButton, forgotPasswordButton;
	private EditText emailEditText, passwordEditText, nickNameEditText;
	private TextView legalAgreementsTextView, privacyPolicyTextView;
	private CheckBox rememberCheckBox;
	private SharedPreferences loginPreferences;
	private LinearLayout loadingLayout;
	/**
	 * Static, so it can be reached without a reference to this activity; each new sign-up dialog
	 * points it at that dialog's date-of-birth field.
	 */
	public static EditText dobEditText;
	private Dialog registerDialog;
	private CallbackManager callbackManager;
	Button guestModeButton;
	/**
	 * Stay 0 until the permission callback gets a fix; registration sends whatever is here at that
	 * moment, so 0,0 goes out as 'N', 'E', degrees "0".
	 */
	double latitude = 0, longitude = 0;
	private LocationOnDemand locationOnDemand;
	// Hash of the password that the running login or registration sent; saved when it succeeds.
	private String loginPasswordHash;

	/**
	 * A salted PBKDF2 hash of the password, as "salt:hash", with a new salt when salt is null. The
	 * offline login compares it with the one saved at the last online login or registration, so
	 * no password is kept. Null when the salt is empty.
	 */
	private static String hashPassword(String password, String salt) {
		try {
			// Base64 text never contains ':', so split(":")[0] on a saved "salt:hash" gives back
			// exactly this salt text.
			if (salt == null) {
				byte[] saltBytes = new byte[16];
				new SecureRandom().nextBytes(saltBytes);
				// 16 random bytes give a 24-character Base64 salt.
				salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP);
			}
			// The salt fed to PBKDF2 is the UTF-8 bytes of the Base64 text, not the decoded bytes,
			// so verification must pass the same text. 10000 iterations and a 256-bit key give 32
			// bytes, 44 Base64 characters.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 10000, 256)).getEncoded();
			return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any exception ends here; the offline check then compares the saved string with null,
			// which is always false, so the login is refused.
			return null;
		}
	}


	/**
	 * Modal error dialog with the localized failure title; its only button just closes it.
	 */
	private void showErrorDialog(String message) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
		dialog.setTitle(getString(R.string.USERLOGIN_ERROR_FAILED));
		dialog.setMessage(message).setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Sets up the IDFishUserId of pre-login logs to the user's id in the server.
	 */
	private void assignUserIdToLogs() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues logRow = new ContentValues();
		logRow.put("IDFishUserId", dbHelper._IDFishUserIdForSQL());
		// Only rows whose user id is still null change, so logs that already carry an id keep it.
		// SQLite matches column names without regard to case, so both spellings name the same
		// column.
		db.update("LogFishtbl", logRow, "IDFishUserID is null", null);
		db.close();
		dbHelper.close();
	}

	/**
	 * Called from the onPostExecute of both login tasks, on the UI thread. A null response (no
	 * reply from the server) shows no dialog: it only signs out of Facebook and hides the loading
	 * layout.
	 */
	private void handleLoginResponse(String loginResponse) {
		SharedPreferences.Editor loginPreferencesEditor;
		if (loginResponse != null) {

			try {
				loginPreferencesEditor = loginPreferences.edit();

				JSONObject jsonObj = new JSONObject(loginResponse);
				// A missing "success" key makes getString throw, which the JSONException branch
				// below handles like malformed JSON.
				if (jsonObj.getString("success").equals("1")) {
					PreferencesHelper preferencesHelper = new PreferencesHelper(this);
					preferencesHelper.saveLoginAndSettingsPreferencesFromJson(jsonObj);
					AccessToken.getInstance(LoginActivity.this).setAccessToken(jsonObj.getString("IDSession"));
					// Remember-me is taken from the checkbox at the time the reply arrives, not
					// when the request was sent.
					loginPreferencesEditor.putBoolean("is_login_key", rememberCheckBox.isChecked());
					// For a Facebook login the hash is null, and putString with null removes the
					// key; a later offline attempt then reads "" and cannot match.
					loginPreferencesEditor.putString("password_hash_key", loginPasswordHash);

					if (loginPreferences.getBoolean("is_logout_key", false) == true)
						loginPreferencesEditor.putBoolean("is_logout_key", false);
					// commit() writes synchronously, so the next activity reads the new values.
					loginPreferencesEditor.commit();

					//update the IDFishUserId of the preLogin logs, whose IDFishUserId is still null
					assignUserIdToLogs();

					Intent intent = new Intent(LoginActivity.this, UpdateTablesAndLocationActivity.class);
					// Returning here leaves the loading layout visible while the next activity
					// works; onActivityResult hides it if that activity does not return RESULT_OK.
					startActivityForResult(intent, 12321);
					return;

				} else { // login failed
					// The same version check that picked the layout with the Facebook button;
					// LoginManager is only touched on those versions.
					if (android.os.Build.VERSION.SDK_INT >= 15) {
						LoginManager.getInstance().logOut();
					}
					String errMsg = "Username and/or password is invalid.";
					showErrorDialog(errMsg);
					// Hidden here because the return skips the hide at the end of the method.
					loadingLayout.setVisibility(View.GONE);
					return;
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key: after the dialog, control falls through to the
				// hide at the end.
				e.printStackTrace();
				if (android.os.Build.VERSION.SDK_INT >= 15) {
					LoginManager.getInstance().logOut();
				}
				String errMsg = "There was an error logging in. If problems persist, contact support@help-desk.example.";
				showErrorDialog(errMsg);

			}
		} else if (android.os.Build.VERSION.SDK_INT >= 15) {
			LoginManager.getInstance().logOut();
		}
		loadingLayout.setVisibility(View.GONE);

	}


	/**
	 * Request 12321 comes from guest mode, auto-login, offline login, online login and
	 * registration. Finishing after starting MainActivity keeps Back from returning here; any
	 * other result hides the loading layout so the user can retry.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 12321 && resultCode == RESULT_OK) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else if (requestCode == 12321) {
			loadingLayout.setVisibility(View.GONE);
		}

		if (callbackManager != null) {

			// Every result is also forwarded to the Facebook CallbackManager, which the
			// LoginButton flow needs to deliver onSuccess, onCancel or onError.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// locationOnDemand is only created inside the permission callback, so it may still be null
		// here.
		super.onDestroy();
		// the location asked for the registration form is not needed any more
		if (locationOnDemand != null)
			locationOnDemand.removeUpdates();
	}

	/**
	 * This is overriding method
	 *
	 * @return the menu id of this activity
	 */
	@Override
	public int getMenuId() {
		return 1;
	}

	/**
	 * This is overriding method
	 *
	 * @return -1, the layout is set in onCreate
	 */
	@Override
	public int getLayoutXML() {
		return -1;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in this order: permissions and location, tracker, version info, layout and
		// listeners, then the possible auto-login, then the usage ping.
		super.onCreate(savedInstanceState);

		//=========== Request permissions, then read the user's location =============//

		final List<String> requiredPermissions = new ArrayList<String>();
		requiredPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
		requiredPermissions.add(Manifest.permission.WAKE_LOCK);
		requiredPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
		requiredPermissions.add(Manifest.permission.INTERNET);
		requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		// For location purposes
		requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		// The location read runs in the callback, after the request finishes, whether or not every
		// permission was granted.
		requestPermission(requiredPermissions, new BaseActivity.PermissionRequestCallback() {
			@Override
			public void permissionRequestCompleted(boolean result) {
				// This toast appears when any requested permission is refused, not only the
				// network one, and the location is still tried.
				if (!result) {
					Toast.makeText(LoginActivity.this, "FishingMobile doesn" +
							"\u2019t have permission to access your network state. This may lead " +
							"to unpredicted behaviour.", Toast.LENGTH_SHORT).show();
				}

				locationOnDemand = new LocationOnDemand(LoginActivity.this);
				// A null location leaves latitude and longitude at 0.
				Location location = locationOnDemand.getLocation();
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}

			}
		});

		// The tracker is started only when Google Play services report SUCCESS.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			TraceTracker tracker = new TraceTracker(this);
			tracker.setLogEnabled(false);
			tracker.setDaysToKeep(7L);
			tracker.setFilesPerUpload(3L);
			tracker.start();
		}
		try {
			// Stored in static fields of Constants so other code can read the running version.
			Constants.APPLICATION_VERSION_CODE = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			Constants.APPLICATION_VERSION_NAME = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		//-------------- get Login Shared Preference---------------------//

		loginPreferences = getSharedPreferences("login_prefs", Context.MODE_PRIVATE);

		// Below API 15 the layout has no Facebook button; every later Facebook use is behind the
		// same check.
		if (android.os.Build.VERSION.SDK_INT < 15) {
			setContentView(R.layout.login_screen_no_fb);
		} else {
			setContentView(R.layout.login_screen);
		}
		loadingLayout = (LinearLayout) findViewById(R.id.LNL_LOADING);
		legalAgreementsTextView = (TextView) findViewById(R.id.TXV_LEGAL_AGREEMENTS);
		// Html.fromHtml renders markup kept in the string resources.
		legalAgreementsTextView.setText(Html.fromHtml(getString(R.string.USERLOGIN_BUTTON_LEGAL_AGREEMENTS)));
		privacyPolicyTextView = (TextView) findViewById(R.id.TXV_PRIVACY_POLICY);
		privacyPolicyTextView.setText(Html.fromHtml(getString(R.string.USERLOGIN_BUTTON_PRIVACY_POLICY)));
		emailEditText = (EditText) findViewById(R.id.EDT_EMAIL);
		passwordEditText = (EditText) findViewById(R.id.EDT_PASSWORD);

		guestModeButton = (Button) findViewById(R.id.BTN_GUEST_MODE);

		// Guest mode stores empty token and user id and clears is_login_key, so the next launch
		// does not auto-login, yet it still goes through the 12321 flow.
		guestModeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendEvent("Login Screen", "Guest mode");
				//set shared preferences values start
				SharedPreferences.Editor editor = loginPreferences.edit();
				editor.putString("username_key", "Guest");
				editor.putString("access_token_key", "");
				editor.putString("name_key", "Guest");
				editor.putString("userId_key", "");
				AccessToken.getInstance(LoginActivity.this).setAccessToken("");
				//set shared preferences values end
				editor.putBoolean("is_login_key", false);
				editor.putBoolean("is_logout_key", false);
				editor.commit();
				Intent intent = new Intent(LoginActivity.this, UpdateTablesAndLocationActivity.class);
				startActivityForResult(intent, 12321);
			}
		});

		//============ to hide the keyboard when pressing anywhere on the LoginScreen ================//

		//Take the root layout
		final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.LoginScreenContentRootLayout);

		//Add listener to the rootLayout
		final SoftKeyBoardHideUtility softKeyboardObj = new SoftKeyBoardHideUtility(this); //instantiate once
		// One SoftKeyBoardHideUtility instance is reused for the sign-up dialog's root layout too.
		rootLayout.setOnClickListener(softKeyboardObj);


		// ============================= Get Data from the remember me ==========================//

		if (loginPreferences.getBoolean("is_login_key", false) == true && loginPreferences.getBoolean("is_logout_key", false) == false && !loginPreferences.getString("username_key", "").equals("") && !loginPreferences.getString("access_token_key", "").equals("")) {
			// if checkbox remember me set true... do all this
			emailEditText.setText(loginPreferences.getString("username_key", ""));
			// Reached only when remember-me was saved, no logout is flagged, and both the username
			// and token are non-empty; the password field receives the saved token, not a
			// password.
			passwordEditText.setText(loginPreferences.getString("access_token_key", ""));
			AccessToken.getInstance(LoginActivity.this).setAccessToken(loginPreferences.getString("access_token_key", ""));

			loadingLayout.setVisibility(View.VISIBLE);

			//put flag to indicate on the next logout
			SharedPreferences.Editor loginPreferencesEditor = loginPreferences.edit();
			loginPreferencesEditor.putBoolean("is_logout_key", false); //reset calling for logout
			loginPreferencesEditor.commit();

			// Only the auto-login path passes shouldSyncUserSettings.
			Intent intent = new Intent(LoginActivity.this, UpdateTablesAndLocationActivity.class);
			intent.putExtra("shouldSyncUserSettings", true);
			startActivityForResult(intent, 12321);

		}
		{
			// This block runs on every create, auto-login or not, so the screen is fully wired if
			// the next activity returns without RESULT_OK.
			rememberCheckBox = (CheckBox) findViewById(R.id.CHB_REMEMBER);
			// Terms and privacy listeners build the same full-screen WebView dialog and differ
			// only in the asset they load.
			legalAgreementsTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LayoutInflater layoutInflater = LayoutInflater.from(LoginActivity.this);
					View promptView = layoutInflater.inflate(R.layout.webview, null);
					final Dialog dialog = new Dialog(LoginActivity.this, R.style.CustomDialog);
					dialog.setContentView(promptView);
					dialog.show();
					Window window = dialog.getWindow();
					// The window is sized to fill the screen after show().
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					//Get Close Dialog From the dialog
					Button closeDialog = (Button) promptView.findViewById(R.id.BTN_CLOSE_DIALOG);
					closeDialog.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					//Dialog Code Completed closeDialog

					String assetName = "termAndCondition.html";
					WebView mywebview = (WebView) promptView.findViewById(R.id.webView);
					mywebview.setBackgroundColor(0xffffffff);
					// Loads the page bundled in the APK's assets folder, so no connection is
					// needed.
					mywebview.loadUrl("file:///android_asset/" + assetName);

				}
			});
			privacyPolicyTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LayoutInflater layoutInflater = LayoutInflater.from(LoginActivity.this);
					View promptView = layoutInflater.inflate(R.layout.webview, null);
					final Dialog dialog = new Dialog(LoginActivity.this, R.style.CustomDialog);
					dialog.setContentView(promptView);
					dialog.show();
					Window window = dialog.getWindow();
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					//Get Close Dialog From the dialog
					Button closeDialog = (Button) promptView.findViewById(R.id.BTN_CLOSE_DIALOG);
					closeDialog.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					//Dialog Code Completed closeDialog
					String assetName = "privacyPolicy.html";
					WebView mywebview = (WebView) promptView.findViewById(R.id.webView);
					mywebview.setBackgroundColor(0xffffffff);
					mywebview.loadUrl("file:///android_asset/" + assetName);
				}
			});

			forgotPasswordButton = (Button) findViewById(R.id.BTN_FORGOT_PASSWORD);
			forgotPasswordButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendEvent("Login Screen", "Forgot password");
					// The typed email, possibly empty, is handed to the forgot-password screen to
					// prefill.
					String email = emailEditText.getText().toString();

					Intent newIntent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
					newIntent.putExtra("Email", email);
					startActivity(newIntent);
				}
			});

			submitButton = (Button) findViewById(R.id.BTN_SUBMIT);
			//Debug mode warning color
			if (ConstantURL.DEBUG_MODE) {
				// A red submit button marks a build that uses the debug server settings.
				submitButton.setBackgroundColor(Color.RED);
			}

			submitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendEvent("Login Screen", "Login");
					String email = emailEditText.getText().toString();
					String inputPassword = passwordEditText.getText().toString();

					final boolean isUsernameSameAsSharedPref = loginPreferences.getString("username_key", "").equals(email);

					//Check Internet Connection
					if (!NetworkConnection.checkInternetConnection(getApplicationContext()) || (ConstantURL.DEBUG_MODE && ConstantURL.SUPER_FAST_INIT && isUsernameSameAsSharedPref)) {
						// Offline login is allowed only in debug fast-init or after an explicit
						// logout; otherwise the user just gets the no-connection alert.
						if ((ConstantURL.DEBUG_MODE && ConstantURL.SUPER_FAST_INIT) || loginPreferences.getBoolean("is_logout_key", false) == true) {
							//Allowing shared pref

							//X Check Blank Username or Password
							if (email == null || email.equals("") || inputPassword == null || inputPassword.equals("")) {
								String message = "Username and password are mandatory.";
								AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setIcon(0).setTitle("Alert")
										.setMessage(message)
										.setNeutralButton("Ok", null).show();
							} else {
								//Validating email with pattern provided
								if (EmailPatternMatcher.EMAIL_ADDRESS_PATTERN.matcher(email).matches() == false) {
									// if email and password pattern does not match
									Toast.makeText(LoginActivity.this, getString(R.string.ENTER_VALID_EMAIL), Toast.LENGTH_LONG).show();
								} else {
									//Validating login against shared pref: the user and the hash of the password
									String savedHash = loginPreferences.getString("password_hash_key", "");
									// Example: savedHash "S:H" gives salt "S"; the typed password
									// is hashed with "S" and the whole "S:H" string is compared.
									// With nothing saved, savedHash is "", the salt is "",
									// hashPassword returns null and the check fails.
									if (loginPreferences.getString("username_key", "").equals(email)
											&& savedHash.equals(hashPassword(inputPassword, savedHash.split(":")[0]))) {
										// The saved token is reused without asking the server.
										AccessToken.getInstance(LoginActivity.this).setAccessToken(loginPreferences.getString("access_token_key", ""));
										loadingLayout.setVisibility(View.VISIBLE);

										//put flag to indicate on the next logout
										SharedPreferences.Editor loginPreferencesEditor = loginPreferences.edit();
										loginPreferencesEditor.putBoolean("is_logout_key", false); //reset calling for logout
										loginPreferencesEditor.commit();

										Intent intent = new Intent(LoginActivity.this, UpdateTablesAndLocationActivity.class);
										startActivityForResult(intent, 12321);
										return;

									} else { //username or password doesn't match.
										// Both a wrong email and a wrong password end here with
										// the same message.
										showErrorDialog("There is no Internet connection to verify your login");
									}
								}
							}

						} else {
							//Alert Connection Not Available. Cant do login without internet connection.
							AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setIcon(0).setTitle("Alert")
									.setMessage("There is no Internet connection to verify your login")
									.setNeutralButton("Ok", null).show();
						}

						// Stops the offline branch from falling through to the server login below.
						return;
					}

					//X Check Blank Username or Password
					if (email == null || email.equals("") || inputPassword == null || inputPassword.equals("")) {
						String message = "Username and password is required.";
						AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setIcon(0).setTitle("Invalid Login")
								.setMessage(message)
								.setNeutralButton("OK", null).show();
						return;
					}

					//X Validating email with pattern provided
					if (EmailPatternMatcher.EMAIL_ADDRESS_PATTERN.matcher(email).matches() == false) {
						// if email and password pattern does not match
						Toast.makeText(LoginActivity.this, getString(R.string.ENTER_VALID_EMAIL), Toast.LENGTH_LONG).show();
						return;
					}

					// Login Call to the server
					String realLoginUrl = ConstantURL.LOGIN_URL;
					// The array order (URL, email, password) is what
					// LoginThreadPreLoader.doInBackground indexes.
					new LoginThreadPreLoader().execute(new String[]{realLoginUrl, email, inputPassword});
				}
			});

			//========================== Code For Facebook =========================================//

			callbackManager = CallbackManager.Factory.create();
			Button button;
			TextView text;
			if (android.os.Build.VERSION.SDK_INT >= 15) {
				LoginButton loginBtn = (LoginButton) findViewById(R.id.BTN_FACEBOOK_LOGIN);
				text = (TextView) findViewById(R.id.LBL_OR);
				// Asks Facebook for the profile and email read permissions.
				loginBtn.setReadPermissions(Arrays.asList("public_profile", "email"));

				loginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// loginResult is not used; the task reads the current Facebook access
						// token in onPreExecute.
						new FacebookLoginAsyncTask().execute();
					}

					@Override
					public void onCancel() {
						// Cancel and error both sign out of Facebook so the next attempt starts
						// fresh.
						loadingLayout.setVisibility(View.GONE);
						LoginManager.getInstance().logOut();
						showErrorDialog("Facebook error: Canceled by user.");
					}

					@Override
					public void onError(FacebookException exception) {
						loadingLayout.setVisibility(View.GONE);
						LoginManager.getInstance().logOut();
						showErrorDialog("Facebook error: " + exception.toString());
					}
				});
			}

			//========================= Registration Process =======================================//

			button = (Button) findViewById(R.id.BTN_REGISTER);
			// A new dialog and views are built on each tap, and registerDialog is overwritten with
			// the latest one.
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendEvent("Login Screen", "Sign up");
					LayoutInflater layoutInflater = LayoutInflater.from(LoginActivity.this);
					View registrationView = layoutInflater.inflate(R.layout.register, null);

					registerDialog = new Dialog(LoginActivity.this, R.style.CustomDialog);

					registerDialog.setContentView(registrationView);
					registerDialog.show();
					Window window = registerDialog.getWindow();
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					final LinearLayout registrationRootLayout = (LinearLayout) registerDialog.findViewById(R.id.RegisterDialogContentRootLayout);

					//Add listener to the registrationRootLayout
					registrationRootLayout.setOnClickListener(softKeyboardObj);

					//Take the EditText
					final EditText username;
					final EditText password;
					final EditText confirmPassword;
					final EditText firstName;
					final EditText lastName;

					// set the text if its available
					username = (EditText) registrationView.findViewById(R.id.username);
					password = (EditText) registrationView.findViewById(R.id.password);
					confirmPassword = (EditText) registrationView.findViewById(R.id.confirmPassword);
					firstName = (EditText) registrationView.findViewById(R.id.firstName);
					lastName = (EditText) registrationView.findViewById(R.id.lastName);

					//prefill with an e-mail address found on the device
					String tempEmail = detectPhoneEmailAddress();
					// detectPhoneEmailAddress returns "" when no account matches or account access
					// throws SecurityException.
					username.setText(tempEmail);

					nickNameEditText = (EditText) registrationView.findViewById(R.id.nickName);
					// A non-empty email on the login screen replaces the detected one; the
					// password is copied as typed.
					if (emailEditText.getText().length() > 0)
						username.setText(emailEditText.getText().toString());
					password.setText(passwordEditText.getText().toString());

					// A suggestion is requested each time the last-name field loses focus, even
					// with empty names, and each one is a new network call.
					lastName.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								String firstname = firstName.getText().toString().trim();
								String lastname = lastName.getText().toString().trim();

								new NicknameSuggestionTask().execute(firstname, lastname);
							}
						}
					});


					//Take spinner from the registrationView
					final Spinner spinner = (Spinner) registrationView.findViewById(R.id.gender);
					// Options come from a resource array; the register listener maps "Male" to
					// "M", "Female" to "F" and anything else to "".
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(LoginActivity.this, R.array.genderArray, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(R.layout.dropdown_item);
					spinner.setAdapter(adapter);


					//Take calendar ImageView and dateOfBirth Editext fields from dialog view
					ImageView calendarImageView = (ImageView) registrationView.findViewById(R.id.calendar);
					// Points the static field at this dialog's field.
					dobEditText = (EditText) registrationView.findViewById(R.id.dob);
					OnClickListener dobOnclick = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both the calendar icon and the date field open the same date picker.
							new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
						}
					};
					calendarImageView.setOnClickListener(dobOnclick);
					dobEditText.setOnClickListener(dobOnclick);

					registerButton = (Button) registrationView.findViewById(R.id.register);
					registerButton.setOnClickListener(new OnClickListener() {


						@Override
						public void onClick(View arg0) {

							// Every field is trimmed, so the hashed and sent password has no outer
							// spaces.
							String usernameString = username.getText().toString().trim();
							String passwordString = password.getText().toString().trim();
							String confirmPasswordString = confirmPassword.getText().toString().trim();
							String nickNameString = nickNameEditText.getText().toString().trim();
							String firstNameString = firstName.getText().toString().trim();
							String lastNameString = lastName.getText().toString().trim();
							String genderString = spinner.getSelectedItem().toString().trim();
							String gender;
							if (genderString.equals("Male"))
								gender = "M";
							else if (genderString.equals("Female"))
								gender = "F";
							else
								gender = "";
							String dobString = dobEditText.getText().toString().trim();

							// validate the form, register the user or show what is missing
							String message;
							// Checks run in a fixed order and the first failure gives the message;
							// for example a valid email with an empty password shows the password
							// label followed by the "required" text.
							if (usernameString != null && !usernameString.equals("")) {
								if (!EmailPatternMatcher.EMAIL_ADDRESS_PATTERN.matcher(usernameString).matches()) {
									message = getString(R.string.ENTER_VALID_EMAIL);
								} else if (passwordString == null || passwordString.equals("")) {
									message = getString(R.string.REGISTRATION_PASSWORD) + " " + getString(R.string.REQUIRED);
								} else if (confirmPasswordString == null || confirmPasswordString.equals("")) {
									message = getString(R.string.REGISTRATION_CONFIRM_PASSWORD) + " " + getString(R.string.REQUIRED);
								} else if (firstNameString == null || firstNameString.equals("")) {
									message = getString(R.string.REGISTRATION_FIRSTNAME) + " " + getString(R.string.REQUIRED);
								} else if (lastNameString == null || lastNameString.equals("")) {
									message = getString(R.string.REGISTRATION_LASTNAME) + " " + getString(R.string.REQUIRED);
								} else if (!confirmPasswordString.equals(passwordString)) {
									message = getString(R.string.REGISTRATION_PASSWORD) + " & "
											+ getString(R.string.REGISTRATION_CONFIRM_PASSWORD) + " not match!";
								} else {
									// Disabled so a second tap cannot send a duplicate request;
									// onPostExecute re-enables it.
									registerButton.setEnabled(false);
									// Argument order must match the first seven names in
									// RegistrationTask's URLParameters.
									new RegistrationTask().execute(usernameString, passwordString, firstNameString, lastNameString, gender, dobString, nickNameString);
									return;
								}
							} else {
								message = getString(R.string.REGISTRATION_USERNAME) + " " + getString(R.string.REQUIRED);
							}
							// Validation messages are shown centered.
							Toast toast = Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 5, 5);
							toast.show();
						}
					});  // -end of register button listener

					Button cancelRegister = (Button) registrationView.findViewById(R.id.cancel);
					cancelRegister.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Cancel and the close button both only dismiss the dialog; typed
							// values are lost.
							if (null != registerDialog && registerDialog.isShowing()) {
								registerDialog.dismiss();
							}
						}
					});

					Button closeSignUpDialog = (Button) registrationView.findViewById(R.id.BTN_CLOSE_SIGN_UP);
					closeSignUpDialog.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != registerDialog && registerDialog.isShowing()) {
								registerDialog.dismiss();
							}
						}
					});

				}
			});
		}

		// Runs at the end of every create, after the screen is wired.
		new AppUsagePingingSystem(this).execute("");
	}


	/*
	 * Returns the first e-mail address among the device's accounts, or an empty string.
	 */
	public String detectPhoneEmailAddress() {
		String possibleEmail = "";
		try {
			// Uses the platform's email pattern, not the app's EmailPatternMatcher.
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;

			AccountManager am = AccountManager.get(this);

			Account[] accounts = null;

			// getAccounts may throw SecurityException when account access is not allowed; the
			// catch below then yields "".
			accounts = am.getAccounts();

			List<String> result = new LinkedList<String>();
			for (Account account : accounts) {
				// Only account names that match the pattern and are not blank are kept, in the
				// order the AccountManager returns them.
				if (emailPattern.matcher(account.name).matches()) {
					String possibleEmails = account.name;
					if (possibleEmails != null && !possibleEmails.trim().equals("")) {
						result.add(possibleEmails);
					}
				}
			}
			if (!result.isEmpty() && result.get(0) != null) {
				// The first match wins.
				possibleEmail = result.get(0);
				String[] parts = possibleEmail.split("@");
				if (parts.length > 0 && parts[0] != null)
					return possibleEmail;
				else
					return "";
			}
		} catch (SecurityException e) {
			/* just ignore this exception */
		}
		return "";
	}

	/*
	* For Login while using Facebook this asynctask will be used
	* */
	public class FacebookLoginAsyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * Filled in onPreExecute on the UI thread and read in doInBackground; AsyncTask runs
		 * onPreExecute first.
		 */
		private String facebookUserId;
		private String facebookAccessToken;

		@Override
		protected String doInBackground(Void... voids) {
			String[] URLParameters = {"facebook_user_id", "facebook_access_token"};
			String[] URLParametersValues = {facebookUserId, facebookAccessToken};

			NetworkConnection networkConnection = new NetworkConnection(LoginActivity.this);

			// Same login URL as the password login, with the Facebook id and token in place of
			// username and pwd.
			return networkConnection.webServiceCallURL(ConstantURL.LOGIN_URL, URLParameters, URLParametersValues, true);
		}

		@Override
		protected void onPostExecute(String response) {
			handleLoginResponse(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set by the Facebook SDK after the LoginButton flow succeeds.
			facebookUserId = com.facebook.AccessToken.getCurrentAccessToken().getUserId();
			facebookAccessToken = com.facebook.AccessToken.getCurrentAccessToken().getToken();
			loginPasswordHash = null; // no password: an offline login is not possible for this user

			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	public class LoginThreadPreLoader extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {
			// Indexes follow the array built by the submit listener: URL, email, password.
			String email = urls[1];
			String inputPassword = urls[2];
			String[] URLParameterValue = {email, inputPassword};
			String[] URLParameter = {"username", "pwd"};
			// PBKDF2 is slow, so the hash is made here off the UI thread; AsyncTask makes this
			// write visible to onPostExecute, which saves it only if the login succeeds.
			loginPasswordHash = hashPassword(inputPassword, null);

			NetworkConnection networkConnection = new NetworkConnection(LoginActivity.this);

			return networkConnection.webServiceCallURL(urls[0], URLParameter, URLParameterValue, true);
		}

		@Override
		protected void onPostExecute(String response) {
			handleLoginResponse(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	private class RegistrationTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;
		/**
		 * Slots 0 to 6 take the seven execute arguments; slots 7 to 14 are filled with the
		 * location parts below.
		 */
		String[] registrationValues = new String[15];

		@Override
		protected String doInBackground(String... values) {
			String[] URLParameters = {"email", "pwd", "firstname", "lastname", "gender", "dob", "Nickname", "GPSDirectionLat", "GPSDirectionLong", "GPSDegreeLat", "GPSDegreeLong", "GPSFeetLat", "GPSFeetLong", "GPSInchesLat", "GPSInchesLong"};

			int count = 0;
			// More than 15 arguments would overflow the array; the register listener passes seven.
			for (String value : values) {
				registrationValues[count] = value;
				count++;
			}
			// values[1] is the trimmed password, so an offline login must match it without outer
			// spaces.
			loginPasswordHash = hashPassword(values[1], null);

			char GPSDirectionLat;
			char GPSDirectionLong;
			// Negative latitude means 'S' and negative longitude 'W'; zero or positive means 'N'
			// or 'E'.
			if (latitude < 0)
				GPSDirectionLat = 'S';
			else
				GPSDirectionLat = 'N';
			if (longitude < 0)
				GPSDirectionLong = 'W';
			else
				GPSDirectionLong = 'E';

			String GPSDegreeLat = "", GPSDegreeLong = "", GPSFeetLat = "", GPSFeetLong = "", GPSInchesLat = "", GPSInchesLong = "";

			// FORMAT_SECONDS gives "degrees:minutes:seconds"; for example 45.5125 becomes
			// "45:30:45", since 0.5125 x 60 = 30.75 minutes and 0.75 x 60 = 45 seconds. A negative
			// value keeps its minus sign on the degrees.
			String latitudeString = Location.convert(latitude, Location.FORMAT_SECONDS);
			String[] latitudes = latitudeString.split(":");
			for (int i = 0; i < latitudes.length; i++) {
				// The first part goes to GPSDegreeLat, the second to GPSFeetLat, the third to
				// GPSInchesLat.
				if (i == 0)
					GPSDegreeLat = latitudes[i];
				else if (i == 1)
					GPSFeetLat = latitudes[i];
				else
					GPSInchesLat = latitudes[i];
			}

			String longitudeString = Location.convert(longitude, Location.FORMAT_SECONDS);
			String[] longitudes = longitudeString.split(":");
			for (int i = 0; i < longitudes.length; i++) {
				if (i == 0)
					GPSDegreeLong = longitudes[i];
				else if (i == 1)
					GPSFeetLong = longitudes[i];
				else
					GPSInchesLong = longitudes[i];
			}

			registrationValues[7] = GPSDirectionLat + "";
			registrationValues[8] = GPSDirectionLong + "";
			registrationValues[9] = GPSDegreeLat;
			registrationValues[10] = GPSDegreeLong;
			registrationValues[11] = GPSFeetLat;
			registrationValues[12] = GPSFeetLong;
			// The seconds may carry a fraction whose separator depends on the locale, so splitting
			// on '.' or ',' keeps whole seconds, e.g. "45.12345" becomes "45".
			registrationValues[13] = GPSInchesLat.split("[.,]")[0];
			registrationValues[14] = GPSInchesLong.split("[.,]")[0];

			NetworkConnection networkConnection = new NetworkConnection(LoginActivity.this);
			// Names and values are sent pairwise by index, so both arrays must stay in the same
			// order.
			return networkConnection.webServiceCallURL(ConstantURL.REGISTER_URL, URLParameters, registrationValues, true);
		}

		@Override
		protected void onPostExecute(String registrationResponse) {
			super.onPostExecute(registrationResponse);

			// Re-enabled whatever the outcome; a null response closes the progress dialog and
			// shows no message.
			registerButton.setEnabled(true);
			if (null != progressDialog && progressDialog.isShowing())
				progressDialog.dismiss();

			if (registrationResponse != null) {
				handleRegistrationResponse(registrationResponse);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "Registering...");
		}

		/**
		 * Success stores the preferences and the hash and marks the user logged in even if
		 * remember-me is unchecked; failure shows the server's "error" text.
		 */
		private void handleRegistrationResponse(String registrationResponse) {
			// the response carries the session token, so its content is not logged
			Log.d("FishingMobile", "Registration response received");
			try {
				JSONObject jsonRegistrationResponse = new JSONObject(registrationResponse);
				if (jsonRegistrationResponse.getString("success").equals("1")) {

					//set shared preferences values start
					PreferencesHelper preferencesHelper = new PreferencesHelper(LoginActivity.this);
					preferencesHelper.saveLoginAndSettingsPreferencesFromJson(jsonRegistrationResponse);
					//set shared preferences values end

					//put flag to indicate on the next logout
					SharedPreferences.Editor loginPreferencesEditor = loginPreferences.edit();
					loginPreferencesEditor.putBoolean("is_login_key", true); //Set login flag
					loginPreferencesEditor.putString("password_hash_key", loginPasswordHash);
					loginPreferencesEditor.putBoolean("is_logout_key", false); //reset Log out flag
					loginPreferencesEditor.commit();

					if (null != registerDialog && registerDialog.isShowing()) {
						registerDialog.dismiss();
					}

					Toast toast = Toast.makeText(LoginActivity.this, "Registration successful!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 5, 5);
					toast.show();

					// Fields are refilled from what PreferencesHelper just stored.
					emailEditText.setText(loginPreferences.getString("username_key", ""));
					passwordEditText.setText(loginPreferences.getString("access_token_key", ""));
					AccessToken.getInstance(LoginActivity.this).setAccessToken(loginPreferences.getString("access_token_key", ""));

                    Intent intent = new Intent(LoginActivity.this, UpdateTablesAndLocationActivity.class);
                    // Goes through the same 12321 flow as a login.
                    startActivityForResult(intent, 12321);
                    return;

				} else { // registration failed
					// A reply without "error" makes getString throw, which ends in the generic
					// sign-up error toast below.
					Toast toastFailed = Toast.makeText(LoginActivity.this, "Registration Failed! " + jsonRegistrationResponse.getString("error"), Toast.LENGTH_LONG);
					toastFailed.setGravity(Gravity.CENTER, 5, 5);
					toastFailed.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(LoginActivity.this, "There was an error signing up. Please try again. If problems persist, contact support@help-desk.example.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 5, 5);
				toast.show();
			}
		}
	}

	private class NicknameSuggestionTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog;
		/**
		 * Two slots, matching the two names the focus listener passes.
		 */
		String[] nicknameValues = new String[2];

		@Override
		protected String doInBackground(String... values) {
			String[] URLParameters = {"firstname", "lastname"};

			int count = 0;
			for (String value : values) {
				nicknameValues[count] = value;
				count++;
			}

			NetworkConnection networkConnection = new NetworkConnection(LoginActivity.this);
			// Sent pairwise with the "firstname" and "lastname" names.
			return networkConnection.webServiceCallURL(ConstantURL.SUGGEST_NICKNAME_URL, URLParameters, nicknameValues, true);
		}

		@Override
		protected void onPostExecute(String suggestUsernameResponse) {
			super.onPostExecute(suggestUsernameResponse);
			if (null != progressDialog && progressDialog.isShowing())
				progressDialog.dismiss();

			if (suggestUsernameResponse != null) {
				Log.d("FishingMobile", "Suggest Username response: " + suggestUsernameResponse);
				try {
					JSONObject jsonObj = new JSONObject(suggestUsernameResponse);
					// A missing "suggestion" key throws and leaves the field unchanged.
					String suggestion = jsonObj.getString("suggestion");
					if (suggestion != null && !suggestion.trim().equalsIgnoreCase("")) {
						// A non-blank suggestion replaces whatever the user typed in the nickname
						// field of the latest dialog.
						nickNameEditText.setText(suggestion.trim());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog blocks input until onPostExecute closes it, even when the request fails.
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "Fetching a username...");
		}
	}
}
