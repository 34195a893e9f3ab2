/*
 * Keeps the user's profile and app settings in step between local SharedPreferences and a server's
 * flat JSON format. collectSettings reads the default preferences into string pairs, with booleans
 * as "1"/"0" and the unit preferences stripped of a two-character prefix. syncWithServer posts
 * those pairs and hands the reply to saveLoginAndSettingsPreferencesFromResponse, which parses it
 * and calls saveLoginAndSettingsPreferencesFromJson to write both the login store and the default
 * store. Both stores and their editors are opened once in the constructor and shared by every
 * save, and a sync only runs with a network connection and a stored user id.
 */
package com.mivavio.fishinmobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.StringRes;

import com.mivavio.fishinmobile.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesHelper {

    private Activity activity;
    /**
     * Two stores: the app's default preferences hold settings under keys taken from string
     * resources, and the private "login_prefs" file holds session data under literal keys.
     */
    private SharedPreferences defaultPrefs, loginPrefs;
    /**
     * Editors are created once and reused, so edits made by one save call stay pending on the same
     * editor until its next apply.
     */
    private SharedPreferences.Editor defaultEditor, loginEditor;

    /**
     * Lint is suppressed because the editors are obtained here but only applied later, inside the
     * save method.
     */
    @SuppressLint("CommitPrefEdits")
    public PreferencesHelper(Activity act) {
        activity = act;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(act);
        defaultEditor = defaultPrefs.edit();
        loginPrefs = activity.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
    }

    /**
     * Reads each setting, or its default when unset, into the map under the server's field name.
     * The caller passes a LinkedHashMap, so the order of these puts is the order in which the
     * fields are sent.
     */
    private void collectSettings(Map<String, String> data) {
        data.put("Nickname", defaultPrefs.getString(getResourceString(R.string.nickname_key), ""));
        data.put("Firstname", defaultPrefs.getString(getResourceString(R.string.first_name_key), ""));
        data.put("Lastname", defaultPrefs.getString(getResourceString(R.string.last_name_key), ""));
        data.put("Email", defaultPrefs.getString(getResourceString(R.string.email_key), ""));
        data.put("Gender", defaultPrefs.getString(getResourceString(R.string.gender_key), "M"));
        data.put("DOB", defaultPrefs.getString(getResourceString(R.string.dob_key), ""));
        data.put("DateUpdated", defaultPrefs.getString(getResourceString(R.string.settings_last_changed_by_user_key), ""));
        // Unit preferences are stored with a prefix ("20", "30" or "40") that the save method
        // adds, and substring(2) removes it. For example, the default "201" is sent as "1". Stored
        // values must therefore be at least two characters long.
        data.put("IDMeasurement", defaultPrefs.getString(getResourceString(R.string.measurement_unit_key), "201").substring(2));
        data.put("IDTemperature", defaultPrefs.getString(getResourceString(R.string.temperature_unit_key), "301").substring(2));
        data.put("IDSpeed", defaultPrefs.getString(getResourceString(R.string.speed_unit_key), "401").substring(2));

        // Booleans are sent as "1" or "0", the same encoding the save method reads back with
        // equals("1").
        data.put("share_page", defaultPrefs.getBoolean(getResourceString(R.string.share_facebook_twitter), false) ? "1" : "0");
        data.put("share_species", defaultPrefs.getBoolean(getResourceString(R.string.species_facebook_twitter), false) ? "1" : "0");
        data.put("share_weight", defaultPrefs.getBoolean(getResourceString(R.string.weight_facebook_twitter), false) ? "1" : "0");
        data.put("share_length", defaultPrefs.getBoolean(getResourceString(R.string.length_facebook_twitter), false) ? "1" : "0");
        data.put("share_location", defaultPrefs.getBoolean(getResourceString(R.string.location_facebook_twitter), false) ? "1" : "0");

        data.put("should_warn_on_fish_log_reset", defaultPrefs.getBoolean(getResourceString(R.string.log_reset_warning_key), true) ? "1" : "0");
        // The display count is kept as a string preference and is sent unchanged, defaulting to
        // "20".
        data.put("num_of_fish_logs_to_display", defaultPrefs.getString(getResourceString(R.string.index_key), "20"));
        data.put("is_mandatory_fish_log_field_species", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Species_key), true) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_weight", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Weight_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_length", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Length_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_girth", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Girth_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_lure", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Lure_Bait_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_method", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Method_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_rigging", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Rigging_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_scenario", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Scenario_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_structure", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Structure_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_temperature", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Water_Temperature_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_depth", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Depth_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_date_time", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Date_Time_key), false) ? "1" : "0");
        data.put("is_mandatory_fish_log_field_location", defaultPrefs.getBoolean(getResourceString(R.string.log_mandatories_Location_key), false) ? "1" : "0");

        data.put("morse_speed", defaultPrefs.getString(getResourceString(R.string.morse_speed_key), "8"));
    }

    /**
     * Resolves a string resource id to its text through the activity; the settings are stored
     * under these resolved texts.
     */
    private String getResourceString(@StringRes int id) {
        return activity.getString(id);
    }

    /**
     * Returns true only when "success" is "1" and every field below is present. Otherwise it
     * returns false: a missing field makes getString throw JSONException, which is logged, and a
     * "success" other than "1" skips all writes.
     */
    public boolean saveLoginAndSettingsPreferencesFromJson(JSONObject obj) {
        try {
            if (obj.getString("success").equals("1")) {

                // The login store is filled and applied before any settings field is read, so a
                // reply that is missing a settings field still leaves the new session, name and
                // user id stored.
                loginEditor.putString("username_key", obj.getString("Email"));
                loginEditor.putString("access_token_key", obj.getString("IDSession"));
                // The display name joins the two name fields with one space, so "Ann" and "Lee"
                // become "Ann Lee".
                loginEditor.putString("name_key", obj.getString("Firstname")
                        + " " + obj.getString("Lastname"));
                loginEditor.putString("userId_key", obj.getString("Userid"));
                loginEditor.apply();

                defaultEditor.putString(getResourceString(R.string.nickname_key), obj.getString("Nickname"));
                defaultEditor.putString(getResourceString(R.string.first_name_key), obj.getString("Firstname"));
                defaultEditor.putString(getResourceString(R.string.last_name_key), obj.getString("Lastname"));
                defaultEditor.putString(getResourceString(R.string.email_key), obj.getString("Email"));
                defaultEditor.putString(getResourceString(R.string.gender_key), obj.getString("Gender"));
                defaultEditor.putString(getResourceString(R.string.dob_key), obj.getString("DOB"));
                // Restores the prefix that collectSettings strips: an IDMeasurement of "1" is
                // stored as "201", and IDTemperature "2" as "302".
                defaultEditor.putString(getResourceString(R.string.measurement_unit_key), "20" + obj.getString("IDMeasurement"));
                defaultEditor.putString(getResourceString(R.string.temperature_unit_key), "30" + obj.getString("IDTemperature"));
                defaultEditor.putString(getResourceString(R.string.speed_unit_key), "40" + obj.getString("IDSpeed"));

                // Only the exact string "1" gives true; any other value, including "true", is
                // stored as false.
                defaultEditor.putBoolean(getResourceString(R.string.share_facebook_twitter), obj.getString("share_page").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.species_facebook_twitter), obj.getString("share_species").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.weight_facebook_twitter), obj.getString("share_weight").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.length_facebook_twitter), obj.getString("share_length").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.location_facebook_twitter), obj.getString("share_location").equals("1"));

                defaultEditor.putBoolean(getResourceString(R.string.log_reset_warning_key), obj.getString("should_warn_on_fish_log_reset").equals("1"));
                // Stored as a string to match the string preference that collectSettings reads
                // under the same key.
                defaultEditor.putString(getResourceString(R.string.index_key), obj.getString("num_of_fish_logs_to_display"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Species_key), obj.getString("is_mandatory_fish_log_field_species").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Weight_key), obj.getString("is_mandatory_fish_log_field_weight").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Length_key), obj.getString("is_mandatory_fish_log_field_length").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Girth_key), obj.getString("is_mandatory_fish_log_field_girth").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Lure_Bait_key), obj.getString("is_mandatory_fish_log_field_lure").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Method_key), obj.getString("is_mandatory_fish_log_field_method").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Rigging_key), obj.getString("is_mandatory_fish_log_field_rigging").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Scenario_key), obj.getString("is_mandatory_fish_log_field_scenario").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Structure_key), obj.getString("is_mandatory_fish_log_field_structure").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Water_Temperature_key), obj.getString("is_mandatory_fish_log_field_temperature").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Depth_key), obj.getString("is_mandatory_fish_log_field_depth").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Date_Time_key), obj.getString("is_mandatory_fish_log_field_date_time").equals("1"));
                defaultEditor.putBoolean(getResourceString(R.string.log_mandatories_Location_key), obj.getString("is_mandatory_fish_log_field_location").equals("1"));

                defaultEditor.putString(getResourceString(R.string.morse_speed_key), obj.getString("morse_speed"));

                // A single apply after all the puts writes the whole batch of settings together.
                defaultEditor.apply();
                return true;
            }
        } catch (JSONException e) {
            // The log includes the whole received object, so the missing or malformed field can be
            // found from it.
            Log.e("FishingMobile", "Error while saving settings, server returned invalid response or missing data: " + obj.toString(), e);
        }
        return false;
    }

    /**
     * Parses raw response text. Malformed JSON is logged and gives false; otherwise the result of
     * the JSON save is returned as is.
     */
    public boolean saveLoginAndSettingsPreferencesFromResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            return saveLoginAndSettingsPreferencesFromJson(obj);
        } catch (JSONException e) {
            Log.e("FishingMobile", "Error while saving settings, server returned invalid response: " + response, e);
        }
        return false;
    }

    /**
     * Sends the local settings to the server and stores whatever the server returns. It returns
     * false when there is no connection, no stored user id, a null response, or a reply the save
     * method rejects.
     */
    public boolean syncWithServer() {
        if (!NetworkConnection.checkInternetConnection(activity))
            return false;
        // An empty or absent user id means no successful login has been saved, so there is nothing
        // to sync for.
        if (loginPrefs.getString("userId_key", "").equals(""))
            return false;

        Map<String, String> data = new LinkedHashMap<>();
        collectSettings(data);

        // Both arrays come from the same LinkedHashMap, so keys[i] and values[i] always form a
        // pair in insertion order.
        String[] keys = data.keySet().toArray(new String[data.size()]);
        String[] values = data.values().toArray(new String[data.size()]);
        NetworkConnection networkConnection = new NetworkConnection(activity);
        String response = networkConnection.webServiceCallURL(ConstantURL.SYNC_SETTINGS_URL,
                keys,
                values,
                Boolean.FALSE);

        // A null response from the network helper is treated as a failed sync, and the stored
        // preferences stay as they are.
        if (response == null)
            return false;

        // The reply is handled exactly like a login reply, so it must carry "success" and every
        // login and settings field. The server's copy of the settings then overwrites the local
        // one.
        return saveLoginAndSettingsPreferencesFromResponse(response);
    }
}
