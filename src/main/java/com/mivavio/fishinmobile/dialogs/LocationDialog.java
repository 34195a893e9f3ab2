/*
 * Records where a catch was made, either from the device's GPS or from typed degrees, minutes and
 * seconds with N/S and E/W letters, and passes the result to an OnSaveListener. The constructor
 * wires the views, range-limiting watchers and two opposing mode checkboxes. It then asks the
 * hosting BaseActivity for location permission and, once granted, registers GPS status reporting
 * and location updates. Fixes reach updateLocation, which fills the labels, the coordinate fields
 * and a reverse-geocoded description. The shared manualMode flag decides whether fixes overwrite
 * the fields and which path a save takes, while onStart and onStop add and remove the
 * registrations.
 */
package com.mivavio.fishinmobile.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.BaseActivity;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own LocationListener, so the same instance goes to every requestLocationUpdates call
 * and one removeUpdates(this) cancels them all.
 */
public class LocationDialog extends Dialog implements LocationListener {
    private OnSaveListener saveListener;
    private Context context;
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private EditText latDirection;
    private EditText latDegree;
    private EditText latMinute;
    private EditText latSecond;
    private EditText longDirection;
    private EditText longDegree;
    private EditText longMinute;
    private EditText longSecond;
    private TextView gpsStatusView;
    private TextView gpsTimeView;
    private EditText locDescView;
    public static String locDetail;
    public static boolean description;
    LocationManager locationManager;
    private CheckBox useGpsCheckBox;
    private CheckBox stayInManualCheckBox;
    /**
     * True while the typed coordinate fields are the source. It starts true only when existing log
     * data is passed in, and the checkbox handlers flip it.
     */
    private boolean manualMode = false;
    /**
     * Degree, minute and second strings of the latest fix, split from Location.convert output,
     * with the minus sign removed from the degree part.
     */
    private String[] latParts;
    private String[] lonParts;
    private Button saveButton;
    private Button cancelButton;
    private TextView gpsLatView;
    private TextView gpsLongView;
    /**
     * Kept so onStart and onStop can register and unregister the same callback; it is null until
     * permission has been granted on Android N or later.
     */
    private GnssStatus.Callback gnssStatusCallback;
    /**
     * Set only below Android N after permission is granted, for the same re-add and remove pairing
     * in onStart and onStop.
     */
    private GpsStatus.Listener legacyGpsStatusListener;

    /**
     * Clears the latitude degree field once its whole text parses to an integer above 90. Typing 9
     * then 1 empties it, while 90 itself stays. Text that is not an integer, such as an empty
     * field or 45.5, throws NumberFormatException and is left as typed.
     */
    class LatDegreeWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Clearing s runs this watcher again with empty text, which fails to parse and so
                // ends the chain.
                if (Integer.parseInt(s.toString()) > 90) {
                    s.clear();
                }
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Same rule for latitude minutes with a bound of 60; 60 is accepted and 61 empties the field.
     */
    class LatMinuteWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (Integer.parseInt(s.toString()) > 60) {
                    s.clear();
                }
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Latitude seconds, cleared above 60; fractional input is not parsed by parseInt and so is
     * never cleared here.
     */
    class LatSecondWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (Integer.parseInt(s.toString()) > 60) {
                    s.clear();
                }
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Longitude degrees allow up to 180, twice the latitude bound; 181 empties the field.
     */
    class LongDegreeWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (Integer.parseInt(s.toString()) > 180) {
                    s.clear();
                }
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Longitude minutes, cleared above 60.
     */
    class LongMinuteWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (Integer.parseInt(s.toString()) > 60) {
                    s.clear();
                }
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Longitude seconds, cleared above 60.
     */
    class LongSecondWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (Integer.parseInt(s.toString()) > 60) {
                    s.clear();
                }
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Null fishLogData starts a new entry in GPS mode with locked coordinate fields. Non-null data
     * prefills every field and starts in manual mode with them editable.
     */
    public LocationDialog(Context context, FishLogData fishLogData) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.log_location);
        this.context = context;
        getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);


        SoftKeyBoardHideUtility skb = new SoftKeyBoardHideUtility(context);
        rootLayout = (LinearLayout) findViewById(R.id.LogFishLocationRootLayout);
        rootLayout.setOnClickListener(skb);
        contentLayout = (LinearLayout) findViewById(R.id.LNL_CONTENT);
        contentLayout.setOnClickListener(skb);

        latDirection = (EditText) findViewById(R.id.EDT_LAT_DIR);
        latDegree = (EditText) findViewById(R.id.EDT_LAT_DEGREE);
        latMinute = (EditText) findViewById(R.id.EDT_LAT_MIN);
        latSecond = (EditText) findViewById(R.id.EDT_LAT_SEC);
        longDirection = (EditText) findViewById(R.id.EDT_LONG_DIR);
        longDegree = (EditText) findViewById(R.id.EDT_LONG_DEGREE);
        longMinute = (EditText) findViewById(R.id.EDT_LONG_MIN);
        longSecond = (EditText) findViewById(R.id.EDT_LONG_SEC);
        gpsStatusView = (TextView) findViewById(R.id.TXV_GPS_STATUS);
        gpsTimeView = (TextView) findViewById(R.id.TXV_GPS_TIME);
        locDescView = (EditText) findViewById(R.id.EDT_LOC_DESC);

        // Only the six number fields get range watchers; the two direction fields are checked only
        // when saving.
        latDegree.addTextChangedListener(new LatDegreeWatcher());
        latMinute.addTextChangedListener(new LatMinuteWatcher());
        latSecond.addTextChangedListener(new LatSecondWatcher());
        longDegree.addTextChangedListener(new LongDegreeWatcher());
        longMinute.addTextChangedListener(new LongMinuteWatcher());
        longSecond.addTextChangedListener(new LongSecondWatcher());

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        useGpsCheckBox = (CheckBox) findViewById(R.id.CHB_USE_GPS);
        stayInManualCheckBox = (CheckBox) findViewById(R.id.CHB_STAY_IN_MAN_MODE);

        // if data exists
        if (fishLogData != null) {
            //populating the data from the fishCaughtData object
            locDescView.setText(fishLogData.getCaughtLocDesc());
            latDirection.setText(fishLogData.getCaughtGPSDirectionLat());
            latDegree.setText(fishLogData.getCaughtGPSDegreeLat());
            latMinute.setText(fishLogData.getCaughtGPSFeetLat());
            latSecond.setText(fishLogData.getCaughtGPSInchesLat());
            longDirection.setText(fishLogData.getCaughtGPSDirectionLong());
            longDegree.setText(fishLogData.getCaughtGPSDegreeLong());
            longMinute.setText(fishLogData.getCaughtGPSFeetLong());
            longSecond.setText(fishLogData.getCaughtGPSInchesLong());
            manualMode = true;
            enableLatLon();
        } else {
            disableLatLon();
        }
        // The initial checkbox states are set before the listeners are attached below, so this
        // does not run the mode-switch handlers.
        if (!manualMode) {
            useGpsCheckBox.setChecked(true);
            stayInManualCheckBox.setChecked(false);
        } else {
            useGpsCheckBox.setChecked(false);
            stayInManualCheckBox.setChecked(true);
        }

        // Each handler sets the other box opposite to itself. Because setChecked calls a listener
        // only when the state actually changes, switching either box runs both handlers once and
        // then stops.
        useGpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    disableLatLon();
                    stayInManualCheckBox.setChecked(false);
                    manualMode = false;

                    try {
                        //potential null pointer
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            // The arguments ask for updates at most every 10000 ms and 50 m.
                            // onLocationChanged removes the listener after the first fix.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 50, LocationDialog.this);
                        }
                    } catch (Exception e) {
                    }

                    // Shows the last known GPS position at once instead of waiting for a new fix.
                    updateLocation(null);
                } else {
                    // Values last filled from GPS stay in the now editable fields as a starting
                    // point for manual entry.
                    enableLatLon();
                    stayInManualCheckBox.setChecked(true);
                    useGpsCheckBox.setChecked(false);
                    manualMode = true;
                }
            }
        });
        stayInManualCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableLatLon();
                    useGpsCheckBox.setChecked(false);
                    stayInManualCheckBox.setChecked(true);
                    manualMode = true;
                } else {
                    disableLatLon();
                    useGpsCheckBox.setChecked(true);
                    stayInManualCheckBox.setChecked(false);
                    manualMode = false;

                    try {
                        //potential null pointer
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 50, LocationDialog.this);
                        }
                    } catch (Exception e) {
                    }
                    updateLocation(null);
                }
            }
        });

        // Maps the first-fix and stopped events to label text and colour; any other event code
        // leaves the label unchanged. The GNSS callback below calls it directly, so one listener
        // serves both APIs.
        GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {

                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        gpsStatusView.setText("connected");
                        gpsStatusView.setTextColor(Color.GREEN);
                        break;

                    case GpsStatus.GPS_EVENT_STOPPED:
                        gpsStatusView.setText("connecting");
                        gpsStatusView.setTextColor(Color.parseColor("#ffb39a0b"));
                        break;
                }

            }
        };

        // Permission is requested only when the context is a BaseActivity. With any other context,
        // nothing here registers status reporting or updates.
        List<String> perms = new ArrayList<String>();
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (this.context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) this.context;
            activity.requestPermission(perms, new BaseActivity.PermissionRequestCallback() {
                @Override
                public void permissionRequestCompleted(boolean granted) {
                    if (!granted) {
                        Toast.makeText(LocationDialog.this.context, "FishingMobile doesn\u2019t have permission to access your location.", Toast.LENGTH_LONG).show();
                    } else {
                        // The GPS status label changes only after permission is granted and this
                        // listener is added.
                        // GpsStatus listeners are refused from Android 12 on; GnssStatus reports
                        // the same first-fix and stopped events.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locationManager.registerGnssStatusCallback(gnssStatusCallback = new GnssStatus.Callback() {
                                @Override
                                public void onFirstFix(int ttffMillis) {
                                    gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
                                }

                                @Override
                                public void onStopped() {
                                    gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                                }
                            });
                        } else {
                            locationManager.addGpsStatusListener(gpsStatusListener);
                            legacyGpsStatusListener = gpsStatusListener;
                        }

                        try {
                            //potential null pointer
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                // Only a new entry, which starts in GPS mode, begins listening; an
                                // edited entry waits until the user checks GPS.
                                if (fishLogData == null) {
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 50, LocationDialog.this);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        saveButton = (Button) findViewById(R.id.BTN_SAVE);
        cancelButton = (Button) findViewById(R.id.BTN_CANCEL);
        gpsLatView = (TextView) findViewById(R.id.TXV_GPS_LAT);
        gpsLongView = (TextView) findViewById(R.id.TXV_GPS_LONG);

        // Runs after the GPS label views are looked up, because updateLocation writes to them.
        if (fishLogData == null) {
            updateLocation(null);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationDialog.this.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GPS mode saves the coordinates held by CurrentLocation, unformatted via
                // String.valueOf, not the values shown in this dialog's fields.
                if (!manualMode) {
                    // Without a listener, the button does nothing and the dialog stays open.
                    if (saveListener == null) {
                        return;
                    }
                    // CurrentLocation holds 0,0 until a fix has been obtained
                    if (CurrentLocation.getCurrentLat() != 0 || CurrentLocation.getCurrentLon() != 0) {
                        saveListener.onValueSave(String.valueOf(CurrentLocation.getCurrentLat()), String.valueOf(CurrentLocation.getCurrentLon()), locDescView.getText().toString());
                        LocationDialog.this.dismiss();
                    } else {
                        Toast.makeText(context, "Location not Found", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // In manual mode, all eight fields must be non-empty before anything is
                    // parsed.
                    if (latDirection.getText().toString().equals("") || latDegree.getText().toString().equals("") || latMinute.getText().toString().equals("") || latSecond.getText().toString().equals("")
                            || longDirection.getText().toString().equals("") || longDegree.getText().toString().equals("") || longMinute.getText().toString().equals("") || longSecond.getText().toString().equals("")) {
                        Toast.makeText(context, "Please fill in all the fields", Toast.LENGTH_LONG).show();
                    } else {
                        // A part that does not parse as a number counts as 0 instead of stopping
                        // the save.
                        double latDeg = 0.0, latMin = 0.0, latSec = 0.0, longDeg = 0.0, longMin = 0.0, longSec = 0.0;
                        try {
                            latDeg = Double.parseDouble(latDegree.getText().toString());
                        } catch (NumberFormatException nfe) {
                        }
                        try {
                            latMin = Double.parseDouble(latMinute.getText().toString());
                        } catch (NumberFormatException nfe) {
                        }
                        try {
                            latSec = Double.parseDouble(latSecond.getText().toString());
                        } catch (NumberFormatException nfe) {
                        }
                        try {
                            longDeg = Double.parseDouble(longDegree.getText().toString());
                        } catch (NumberFormatException nfe) {
                        }
                        try {
                            longMin = Double.parseDouble(longMinute.getText().toString());
                        } catch (NumberFormatException nfe) {
                        }
                        try {
                            longSec = Double.parseDouble(longSecond.getText().toString());
                        } catch (NumberFormatException nfe) {
                        }
                        // Converts to decimal degrees: 41, 30 and 36 give 41 + 0.5 + 0.01 = 41.51.
                        double lat = latDeg + (latMin / 60) + (latSec / 3600);
                        double lon = longDeg + (longMin / 60) + (longSec / 3600);

//                      latitude      
                        if (latDirection.getText().toString().equals("S") || latDirection.getText().toString().equals("s")) {
                            lat = -lat;
                        } else if (!latDirection.getText().toString().equals("N") && !latDirection.getText().toString().equals("n")) {
                            Toast.makeText(context, "Enter N or S", Toast.LENGTH_LONG).show();
                            return;
                        }
//                      longitude
                        if (longDirection.getText().toString().equals("W") || longDirection.getText().toString().equals("w")) {
                            lon = -lon;
                        } else if (!longDirection.getText().toString().equals("E") && !longDirection.getText().toString().equals("e")) {
                            Toast.makeText(context, "Enter E or W", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // An empty description is filled by reverse geocoding the typed point; a
                        // description the user typed is kept.
                        if (locDescView.getText().toString() == null || locDescView.getText().toString().equals("")) {


                            Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
                            boolean locationTryComplete = false;
                            int tryCount = 0;
                            // Makes up to three attempts. Each IOException or
                            // IllegalArgumentException counts as one, and any call that returns,
                            // even with no address, ends the loop.
                            while (tryCount < 3 && !locationTryComplete) {
                                try {
                                    List<Address> addressList = geoCoder.getFromLocation(lat, lon, 1);
                                    String locality = "";
                                    String administrativeArea = "";
                                    String country = "";
                                    if (addressList != null && addressList.size() > 0) {
                                        locality = addressList.get(0).getLocality();
                                        administrativeArea = addressList.get(0).getAdminArea();
                                        country = addressList.get(0).getCountryName();
                                    }
                                    // With no address, all three parts stay empty and buildAddress
                                    // returns an empty string, which the check below rejects.
                                    locDescView.setText(buildAddress(locality, administrativeArea, country));
                                    locationTryComplete = true;
                                } catch (IOException e) {
                                    locationTryComplete = false;
                                    tryCount++;
                                } catch (IllegalArgumentException illegalArgumentException) {
                                    locationTryComplete = false;
                                    tryCount++;
                                    illegalArgumentException.printStackTrace();
                                }
                            }
                        }
                        // A save needs a non-empty description, typed or geocoded; otherwise the
                        // dialog stays open with a message.
                        if (locDescView.getText().toString() != null && !locDescView.getText().toString().equals("")) {
                            if (saveListener != null) {
                                // Locale.US keeps a dot as the decimal separator. -41.51 is sent
                                // as "-41.510 ", with three decimals followed by a space.
                                saveListener.onValueSave(String.format(Locale.US, "%.3f ", lat), String.format(Locale.US, "%.3f ", lon), locDescView.getText().toString());
                            }
                            LocationDialog.this.dismiss();
                        } else {
                            Toast.makeText(context, "Location name not found.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });


    }

    /**
     * Joins the non-empty parts in locality, area, country order with ", " between them, skipping
     * null and empty ones. For ("Town", null, "Land"), the area takes "Town" and the result is
     * "Town, Land". With all three null or empty, it returns an empty string.
     */
    private String buildAddress(String locality, String administrativeArea, String country) {
        if (locality == null || locality.equals("")) {
            locality = "";
        }
        if (administrativeArea == null || administrativeArea.equals("")) {
            administrativeArea = locality;
        } else if (locality != null && !locality.equals("")) {
            administrativeArea = locality + ", " + administrativeArea;
        }

        if (country == null || country.equals("")) {
            country = administrativeArea;
        } else if (administrativeArea != null && !administrativeArea.equals("")) {
            country = administrativeArea + ", " + country;
        }

        return country;
    }

    /**
     * Null means the last known GPS position is read; any exception from that read counts as no
     * location, and then nothing on screen changes. Otherwise it fills the GPS labels and time,
     * fills the fields in GPS mode, and replaces the description. Calls are serialized on this
     * dialog.
     */
    private synchronized void updateLocation(Location currentPosition) {
        Location mostRecentLocation = null;
        if (currentPosition == null) {
            try {
                mostRecentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                mostRecentLocation = null;
            }
        } else {
            mostRecentLocation = currentPosition;
        }

        if (mostRecentLocation != null) {
            // FORMAT_SECONDS yields degrees:minutes:seconds with a leading minus for negative
            // values, so -33.5 splits into "-33", "30" and "0".
            String latString = Location.convert(mostRecentLocation.getLatitude(), Location.FORMAT_SECONDS);
            String longString = Location.convert(mostRecentLocation.getLongitude(), Location.FORMAT_SECONDS);
            latParts = latString.split(":");
            lonParts = longString.split(":");

            //                  latitude
            String latDir = "";
            String lonDir = "";
            // The hemisphere is read from the minus in the text rather than from the degree
            // number, which also covers values between -1 and 0 whose degree part is "-0".
            if (latParts[0].contains("-")) {
                latDir = "S";
                latParts[0] = latParts[0].replace("-", "");
            } else {
                latDir = "N";
            }
            if (lonParts[0].contains("-")) {
                lonDir = "W";
                lonParts[0] = lonParts[0].replace("-", "");
            } else {
                lonDir = "E";
            }
            // In manual mode, the typed fields are left alone and only the labels below change.
            if (!manualMode) {
                useGpsCheckBox.setChecked(true);

                latDirection.setText(latDir);
                latDegree.setText(latParts[0]);
                latMinute.setText(latParts[1]);
                latSecond.setText(latParts[2]);
                longDirection.setText(lonDir);
                longDegree.setText(lonParts[0]);
                longMinute.setText(lonParts[1]);
                longSecond.setText(lonParts[2]);
            }

            // The labels show the fix in every mode, for example S 33° 30' 0”.
            gpsLatView.setText(latDir + " " + latParts[0] + "\u00B0 " + latParts[1] + "\' " + latParts[2] + "\u201D");
            gpsLongView.setText(lonDir + " " + lonParts[0] + "\u00B0 " + lonParts[1] + "\' " + lonParts[2] + "\u201D");
            // The time shown is when this method ran, not the fix's own timestamp.
            gpsTimeView.setText(DateTimeDialog.getLongStringFromDate(new Date()));


            Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
            boolean locationTryComplete = false;
            int tryCount = 0;
            // Uses the same three-try reverse geocoding as the manual save, but joins the parts
            // inline and writes the result even when no address came back.
            while (tryCount < 3 && !locationTryComplete) {
                try {
                    String locality = "";
                    List<Address> addressList = geoCoder.getFromLocation(mostRecentLocation.getLatitude(), mostRecentLocation.getLongitude(), 1);
                    if (addressList != null && addressList.size() > 0) {
                        if (addressList.get(0).getLocality() != null) {
                            locality = addressList.get(0).getLocality();
                        }
                        if (addressList.get(0).getAdminArea() != null) {
                            if (locality != null && !locality.equals("")) {
                                locality = locality + ", " + addressList.get(0).getAdminArea();
                            } else {
                                locality = addressList.get(0).getAdminArea();
                            }
                        }
                        if (addressList.get(0).getCountryName() != null) {
                            if (locality != null && !locality.equals("")) {
                                locality = locality + ", " + addressList.get(0).getCountryName();
                            } else {
                                locality = addressList.get(0).getCountryName();
                            }
                        } else if (locality == null || locality.equals("")) {
                            locality = addressList.get(0).getAdminArea();
                        }
                    }
                    locDescView.setText(locality);
                    locationTryComplete = true;
                } catch (IOException e) {
                    locationTryComplete = false;
                    tryCount++;
                } catch (IllegalArgumentException illegalArgumentException) {
                    locationTryComplete = false;
                    tryCount++;
                    illegalArgumentException.printStackTrace();
                }
            }

        }

    }


    /**
     * Locks the eight coordinate fields while GPS supplies them; the description field stays
     * editable.
     */
    protected void disableLatLon() {
        latDirection.setEnabled(false);
        latDegree.setEnabled(false);
        latMinute.setEnabled(false);
        latSecond.setEnabled(false);
        longDirection.setEnabled(false);
        longDegree.setEnabled(false);
        longMinute.setEnabled(false);
        longSecond.setEnabled(false);
    }

    /**
     * Unlocks the same eight fields for manual entry.
     */
    protected void enableLatLon() {
        latDirection.setEnabled(true);
        latDegree.setEnabled(true);
        latMinute.setEnabled(true);
        latSecond.setEnabled(true);
        longDirection.setEnabled(true);
        longDegree.setEnabled(true);
        longMinute.setEnabled(true);
        longSecond.setEnabled(true);
    }


    @Override
    public void onLocationChanged(Location location) {
        // Updates are one-shot: the listener is removed on the first fix. They restart only from
        // onStart, onProviderEnabled or a switch back to GPS mode.
        locationManager.removeUpdates(this);
        if (!manualMode) {
            updateLocation(location);
        }
    }

    /**
     * Updates stay requested: a disabled provider sends none, and onProviderEnabled, which
     * restarts them, arrives only while they are.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Restarts GPS updates when that provider returns and, in GPS mode, shows its last known
     * position at once.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 50, LocationDialog.this);
            } catch (Exception e) {
            }
        }

        if (!manualMode) {
            updateLocation(null);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Re-adds whichever status listener the permission callback stored; before permission is
     * granted, both are null and nothing is added. Updates are requested again only in GPS mode.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (gnssStatusCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.registerGnssStatusCallback(gnssStatusCallback);
        }
        if (legacyGpsStatusListener != null) {
            locationManager.addGpsStatusListener(legacyGpsStatusListener);
        }
        try {
            if (!manualMode && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 50, LocationDialog.this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        // Removes what onStart or the permission callback registered, so no fixes or status events
        // reach the dialog while it is hidden.
        super.onStop();
        locationManager.removeUpdates(this);
        if (gnssStatusCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
        }
        if (legacyGpsStatusListener != null) {
            locationManager.removeGpsStatusListener(legacyGpsStatusListener);
        }
    }

    /**
     * The listener receives latitude, longitude and description strings. Without one, a GPS-mode
     * save does nothing and a manual-mode save just closes.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

}
