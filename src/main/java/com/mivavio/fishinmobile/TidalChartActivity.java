/*
 * Shows tide predictions for one saved or current location as a scrolling list and a time chart.
 * loadTides either runs loadTidesThread, which fetches the station array into tideStations and
 * caches it, or reads that cached array when offline. One station is parsed at once; several go
 * through a picker dialog. parseStation appends TideRecord entries to m_arrTideData, and
 * updateDisplay then filters them on the main thread. It sets nextTideIndex and rebuilds both the
 * list adapter and the chart. nextTideIndex is shared state: it places the "Upcoming tides" header
 * row in the adapter and offsets chart clicks into list positions. Changing location through the
 * dialog saves it to tidal_prefs and reloads.
 */
package com.mivavio.fishinmobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.dialogs.TideSelectionDialog;
import com.mivavio.fishinmobile.dialogs.WeatherLocationDialog;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnTideStationSaveListener;
import com.mivavio.fishinmobile.utils.OnWeatherSaveLocationListener;
import com.mivavio.fishinmobile.utils.WeatherLocationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TidalChartActivity extends BaseActivity {

	private ListView tideListView;
	private TextView noDataView;
	/**
	 * Inverted sense: true means the chart is currently hidden, which matches initViews hiding the
	 * chart and its label at start. The toggle button flips it.
	 */
	private boolean graphVisible = true;
	private GraphicalView chartView;
	private ImageButton toggleGraphButton;
	private LinearLayout chartContainer;
	private TextView chartLabel;
	private TextView infoLabel;
	private String locationName;
	/**
	 * Both coordinates are replaced in onCreate, from tidal_prefs or from CurrentLocation, before
	 * the first load. getTideStationlist appends them to the query.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private SharedPreferences defaultPrefs;
	private String heightUnit;

	Button locationButton;
	/**
	 * The list position of the header row, which is also the index within the filtered records of
	 * the first upcoming tide. Only updateDisplay assigns it; TideRowAdapter and the chart click
	 * handler read it.
	 */
	private int nextTideIndex = 0;
	/**
	 * Bound to the main looper, so the Runnable posted by updateDisplay touches views on the UI
	 * thread even when the call comes from a dialog callback or task completion.
	 */
	private Handler m_oHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog m_oProgressDialog = null;
	/**
	 * Only onPreExecute clears this list before a network load. parseStation appends to it, and
	 * updateDisplay swaps in a filtered copy that the adapter then reads.
	 */
	private ArrayList<TideRecord> m_arrTideData = new ArrayList<TideRecord>();
	private loadTidesThread tidesTask = null;
	/**
	 * The "response" array from the server or from the cached copy. Each element is read for its
	 * "place", "profile" and "periods" objects.
	 */
	private JSONArray tideStations = null;
	/**
	 * updateDisplay resets both to 0 before scanning, so the y range always includes zero.
	 */
	private double minHeight;
	private double maxHeight;
	private SharedPreferences tidalPrefs;
	/**
	 * Holds whichever instance ran onCreate most recently.
	 */
	public static TidalChartActivity tidalChartActivity;

	/**
	 * One tide event. height keeps its unit suffix (" ft" or " m"), and updateDisplay recovers the
	 * number by cutting at the first space.
	 */
	private class TideRecord {
		Date time;
		String zoneId;
		String tideType;
		String height;
		boolean isUpcoming = false;

	}

	/**
	 * A class used to load tides data in background
	 * 
	 */
	public class loadTidesThread extends AsyncTask<Object, String, Boolean> {
		private Activity m_activity;

		// Constructor
		public loadTidesThread(Activity activity) {
			m_activity = activity;
		}

		// Send request to backend server
		@Override
		protected Boolean doInBackground(Object... obj) {
			// Runs off the main thread; getTideStationlist sets tideStations before onPostExecute
			// reads it.
			return getTideStationlist();
		}

		@Override
		protected void onPostExecute(Boolean response) {
			super.onPostExecute(response);
			// One station is shown directly. With several, the picker's choice later triggers
			// parseStation and updateDisplay. With none, or on failure, updateDisplay runs with
			// the list cleared in onPreExecute, which shows the no-data view.
			if (response) {
				if (tideStations != null && tideStations.length() == 1) {
					parseStation(0);
					updateDisplay();
					
				} else if (tideStations != null && tideStations.length() > 1) {
					showStationPicker();
				} else {
					updateDisplay();
				}
			} else {
				updateDisplay();
			}
			// updateDisplay also dismisses this dialog inside its posted Runnable. In the picker
			// case this is the only dismissal before the user chooses.
			if (m_oProgressDialog != null) {
				if (m_oProgressDialog.isShowing()) {
					m_oProgressDialog.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//show loading dialog while waiting
			m_oProgressDialog = new ProgressDialog(m_activity);
			m_oProgressDialog.setMessage("Loading Data...");
			// show throws BadTokenException when the activity window is no longer valid; the load
			// continues without the dialog.
			try {
				m_oProgressDialog.show();
			} catch (WindowManager.BadTokenException e) {
			}

			// Cleared before the request starts so records from a previous location are not mixed
			// into the new ones.
			m_arrTideData.clear();
		}
	}

	/**
	 * Format data time
	 * @param date
	 * @param zone
	 * @return
	 */
	private String formatTime(Date date, TimeZone zone) {
		String timeStr = "";
		// Uses the default locale. getView relies on this layout to look at fixed character
		// positions, so changing the pattern changes what index 9 holds.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MM/dd/yy h:mm aaa");
		sdf.setTimeZone(zone);
		timeStr = sdf.format(date);
		return timeStr;
	}

	/**
	 * Initial view components
	 */
	private void initViews() {
		// The chart and its label start hidden, consistent with graphVisible starting as true.
		tideListView = (ListView) findViewById(R.id.LSV_HEIGHTS);
		noDataView = (TextView) findViewById(R.id.TXV_NODATA);
		infoLabel = (TextView) findViewById(R.id.TXV_INFO);
		chartLabel = (TextView) findViewById(R.id.TXV_CHART);
		chartContainer = (LinearLayout) findViewById(R.id.LNL_CHART);
		chartLabel.setVisibility(View.GONE);
		chartContainer.setVisibility(View.GONE);

		locationButton = (Button) findViewById(R.id.BTN_LOCATION);

		// An empty or null name leaves the button text from the layout unchanged.
		if (locationName != null && !locationName.equals("")) {
			locationButton.setText("" + locationName);
		}

		locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The location dialog opens only when a connection is available; otherwise a toast
				// is shown and nothing changes.
				if (NetworkConnection
						.checkInternetConnection(getApplicationContext())) {
					WeatherLocationDialog dialog = new WeatherLocationDialog(
							TidalChartActivity.this, latitude, longitude);
					dialog.setOnSaveListener(new OnWeatherSaveLocationListener() {

						@Override
						public void onWeatherLocationSave(
								WeatherLocationData... data) {
							if (data != null && data.length >= 0) {
								// Only the first entry of data is used. SharedPreferences has no
								// double type, so the coordinates are stored as raw long bits, and
								// onCreate turns them back with longBitsToDouble. is_tidal_key
								// makes onCreate prefer this saved location over the current one.
								SharedPreferences.Editor editor = tidalPrefs
										.edit();
								editor.putLong(
										"tidal_latitude",
										Double.doubleToLongBits(data[0]
												.getLatitude()));
								editor.putLong(
										"tidal_longitude",
										Double.doubleToLongBits(data[0]
												.getLongitude()));
								editor.putString("tidal_location",
										data[0].getLocationName());
								Log.e("selectedPosition", ""
										+ data[0].getSelectedPosition());
								editor.putInt("tidal_selectedPosition",
										data[0].getSelectedPosition());
								editor.putBoolean("is_tidal_key", true);
								// commit writes synchronously, so the saved location is in place
								// before loadTides starts the new request.
								editor.commit();
								latitude = data[0].getLatitude();
								longitude = data[0].getLongitude();
								locationName = data[0].getLocationName();
								if (locationName != null
										&& !locationName.equals("")) {
									locationButton.setText(""
											+ data[0].getLocationName());
								} else {
									locationButton.setText(""
											+ getString(R.string.GLOBAL_LOCATION));
								}
								loadTides();

							}
						}
					});
					dialog.show();
				} else {
					Toast.makeText(
							TidalChartActivity.this,
							"Sorry, cannot change location, you are offline now.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageButton imbLeft = (ImageButton) findViewById(R.id.IMB_LEFT);
		imbLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TidalChartActivity.this,
						SettingsActivity.class);
				// NO_HISTORY keeps the settings screen out of the back stack once the user leaves
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		toggleGraphButton = (ImageButton) findViewById(R.id.BTN_TOGGLE_GRAPH);
		toggleGraphButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Showing the chart also sends an analytics event; hiding it does not.
				if (graphVisible) {
					sendEvent("Tidal Chart", "Tidal Graph");
					graphVisible = false;
					toggleGraphButton
							.setImageResource(R.drawable.tidal_chart_on_bg);
					chartLabel.setVisibility(View.VISIBLE);
					chartContainer.setVisibility(View.VISIBLE);
				} else {
					graphVisible = true;
					toggleGraphButton
							.setImageResource(R.drawable.tidal_chart_off_bg);
					chartLabel.setVisibility(View.GONE);
					chartContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	// get tide station form json
	private void parseStation(int position) {
		// Read on every parse, so a unit change in settings takes effect on the next load. "201"
		// is the default and selects feet.
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		heightUnit = defaultPrefs.getString(
				getString(R.string.measurement_unit_key), "201");

		try {
			if (tideStations != null && tideStations.length() > 0) {
				if (tideStations.getJSONObject(position) != null) {
					JSONObject placeObject = tideStations
							.getJSONObject(position).getJSONObject("place");
					// The name is split on commas. Each trimmed part gets an upper-case first
					// letter and a lower-case rest, and the parts are joined with ", ". The
					// upper-cased state and country are appended when non-empty. Example: name
					// "NORTH POINT, pier", state "ab", country "xy" gives "North point, Pier, AB,
					// XY".
					locationName = "";
					String name = placeObject.getString("name");
					String[] locationNameParts = name.split(",");

					for (int j = 0; j < locationNameParts.length; j++) {
						String city = locationNameParts[j].trim();

						// Parts that are empty after trimming are skipped, because substring(0, 1)
						// needs at least one character.
						if (city.length() == 0) {
							continue;
						}
						city = city.substring(0, 1).toUpperCase()
								+ city.substring(1).toLowerCase();
						locationName += city + ", ";
					}
					// Removes the trailing ", " left by the loop. When every part was empty the
					// name stays "".
					if (locationName.length() >= 2) {
						locationName = locationName.substring(0,
								locationName.length() - 2);
					}
					// getString throws JSONException when the key is missing. The catch below then
					// ends this parse, keeping only what was already set.
					String region = placeObject.getString("state").toUpperCase();
					if (!region.equals("")) {
						locationName += ", " + region;
					}
					String country = placeObject.getString("country")
							.toUpperCase();
					if (!country.equals("")) {
						locationName += ", " + country;
					}

					// default to device TZ
					String stationZone = tideStations.getJSONObject(position)
							.getJSONObject("profile").getString("tz");
					if (stationZone == null) {
						stationZone = TimeZone.getDefault().getID();
					}

					JSONArray tidesArray = tideStations.getJSONObject(position)
							.getJSONArray("periods");
					for (int i = 0; i < tidesArray.length(); i++) {
						JSONObject tideData = tidesArray.getJSONObject(i);

						TideRecord tideRecord = new TideRecord();
						Calendar tideTime = Calendar.getInstance(TimeZone
								.getTimeZone(stationZone));
						// A timestamp that does not match this pattern throws ParseException,
						// which ends the loop. Records added before that point stay in
						// m_arrTideData.
						tideRecord.time = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ssZ").parse(tideData
								.getString("dateTimeISO"));
						tideTime.setTime(tideRecord.time);
						tideTime.setTimeZone(TimeZone.getTimeZone(stationZone));

						int year = tideTime.get(Calendar.YEAR);
						int month = tideTime.get(Calendar.MONTH);
						int dayOfMonth = tideTime.get(Calendar.DAY_OF_MONTH);
						int hour = tideTime.get(Calendar.HOUR_OF_DAY);
						int minute = tideTime.get(Calendar.MINUTE);

						tideRecord.zoneId = stationZone;

						// A case-insensitive "l" means low tide; any other non-empty value means
						// high. An empty type stays "" and the record is still kept, because
						// updateDisplay filters only on height.
						String tideType = tideData.getString("type");
						if (tideType != null && !tideType.equals("")) {
							if (tideType.equalsIgnoreCase("l")) {
								tideRecord.tideType = "Low Tide";
							} else {
								tideRecord.tideType = "High Tide";
							}
						} else {
							tideRecord.tideType = "";
						}

						// Example: heightFT "4.2" with the feet unit gives "4.2 ft"; any other
						// unit value uses heightM and " m".
						if (heightUnit.equals("201")) {
							tideRecord.height = tideData.getString("heightFT")
									+ " ft";
						} else {
							tideRecord.height = tideData.getString("heightM")
									+ " m";
						}

						// This is the current instant in epoch milliseconds; the zone does not
						// change it. isUpcoming ends up true when the tide is later than now.
						tideTime.setTime(new Date());
						tideTime.setTimeZone(TimeZone.getTimeZone(stationZone));
						long time = tideTime.getTime().getTime();

						if (time < tideRecord.time.getTime()) {
							tideRecord.isUpcoming = true;
						}

						m_arrTideData.add(tideRecord);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one label per station in the same order as tideStations, so the picker's position
	 * indexes that array directly. A station whose place cannot be read leaves a null label.
	 */
	private void showStationPicker() {
		String[] locations = new String[tideStations.length()];

		for (int j = 0; j < tideStations.length(); j++) {
			try {
				JSONObject placeObject = tideStations.getJSONObject(j)
						.getJSONObject("place");
				String name = placeObject.getString("name");
				locations[j] = WordUtils.capitalize(name.toLowerCase());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		TideSelectionDialog dialog = new TideSelectionDialog(
				TidalChartActivity.this, locations);
		dialog.setOnSaveListener(new OnTideStationSaveListener() {
			@Override
			public void onTideStationSave(int position) {
				// A negative position is ignored and nothing is parsed or displayed.
				if (position >= 0) {
					parseStation(position);
					updateDisplay();
				}
			}
		});
		// Not cancelable, so the picker stays open until a station is chosen.
		dialog.setCancelable(false);

		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * Load tide data via back endpoint, or from the last saved response when offline
	 */
	private void loadTides() {
		// The online path loads asynchronously. The offline path parses the cached array written
		// by getTideStationlist, from this activity's own preferences, on the calling thread.
		if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
			tidesTask = new loadTidesThread(this);
			tidesTask.execute();
			m_oHandler = new Handler(Looper.getMainLooper());
		} else {
			SharedPreferences sharedPref = TidalChartActivity.this
					.getPreferences(Context.MODE_PRIVATE);
			try {
				// With no cache, the empty default string makes JSONArray throw JSONException, and
				// the catch shows whatever updateDisplay finds.
				tideStations = new JSONArray(sharedPref.getString(
						"TidaljsonResponse", ""));
				if (tideStations.length() == 1) {
					parseStation(0);
					updateDisplay();
					Toast.makeText(
							this,
							"You are offline now, showing data based on last saved location.",
							Toast.LENGTH_LONG).show();
				} else if (tideStations != null && tideStations.length() > 1) {
					showStationPicker();
					Toast.makeText(
							this,
							"You are offline now, showing data based on last saved location.",
							Toast.LENGTH_LONG).show();
				} else {
					updateDisplay();
				}
			} catch (JSONException e) {
				updateDisplay();
				e.printStackTrace();
			}
		}
	}

	// Update the tide data on the screen
	private void updateDisplay() {
		// All view changes happen inside this Runnable on the main thread.
		m_oHandler.post(new Runnable() {

			@Override
			public void run() {
				//hide loading dialog before updating the UI
				if (m_oProgressDialog != null) {
					if (m_oProgressDialog.isShowing()) {
						m_oProgressDialog.dismiss();
					}
				}

				// Filter out empty records
				if (m_arrTideData.size() > 0) {
					// nextTideIndex marks the first kept record whose isUpcoming flag is set. The
					// adapter inserts the "Upcoming tides" header row at that position.
					nextTideIndex = -1;
					// Records with an empty height are dropped. Example: kept records past, past,
					// upcoming, upcoming give nextTideIndex 2. The list rows are then rec0, rec1,
					// header, rec2, rec3, five rows in all.
					ArrayList<TideRecord> filteredData = new ArrayList<TideRecord>();
					for (int i = 0; i < m_arrTideData.size(); i++) {
						TideRecord record = m_arrTideData.get(i);
						if (record.height != null && !record.height.equals("")) {
							if (nextTideIndex == -1 && record.isUpcoming) {
								nextTideIndex = filteredData.size();
							}
							filteredData.add(record);
						}
					}

					//if all of data is past.
					if (nextTideIndex == -1) {
						nextTideIndex = 0;
					}

					// Recycle records
					m_arrTideData.clear();
					m_arrTideData = filteredData;

					tideListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					tideListView.setAdapter(new TideRowAdapter());

					String[] titles = new String[] { "" };
					List<Date[]> dateValues = new ArrayList<Date[]>();
					List<double[]> yValues = new ArrayList<double[]>();
					// The station zone comes from the first record, since every record from one
					// parse shares the same zoneId.
					TimeZone stationZone = TimeZone.getDefault();
					TimeZone deviceZone = TimeZone.getDefault();
					Calendar calendar = Calendar.getInstance();
					Date[] xValues = new Date[m_arrTideData.size()];
					double[] yValue = new double[m_arrTideData.size()];
					for (int i = 0; i < m_arrTideData.size(); i++) {
						TideRecord record = m_arrTideData.get(i);
						if (i == 0) {
							stationZone = TimeZone.getTimeZone(record.zoneId);
						}
						// The chart formats times in the device zone, so each time is shifted by
						// the station offset minus the device offset, both taken at the current
						// instant. Example: station UTC-5 and device UTC+1 give a shift of -6h. A
						// tide at 12:00 UTC, shown on the device as 13:00, becomes 07:00, the
						// station's local time.
						calendar.setTime(record.time);
						calendar.add(
								Calendar.MILLISECOND,
								stationZone.getOffset(new Date().getTime())); // get
																		// from
																		// station
																		// TZ
						calendar.add(Calendar.MILLISECOND,
								-deviceZone.getOffset(new Date().getTime())); // get
																		// from
																		// device
																		// TZ
						xValues[i] = calendar.getTime();

						if (record.height.equals("")) {
							yValue[i] = 0;
							continue;
						}
						// Takes the number before the first space: "4.2 ft" gives 4.2.
						int numberEndPos = record.height.indexOf(" ");
						String number = record.height
								.substring(0, numberEndPos);
						yValue[i] = Double.parseDouble(number);
					}

					dateValues.add(xValues);
					yValues.add(yValue);

					// Example: heights from -0.5 to 5.1 give a y axis from -2.5 to 7.1, because
					// setChartSettings receives min-2 and max+2.
					minHeight = 0;
					maxHeight = 0;
					for (double[] heights : yValues) {
						for (double value : heights) {
							if (value < minHeight)
								minHeight = value;
							if (value > maxHeight)
								maxHeight = value;
						}
					}

					// Two colors and styles, one per series. The first is the tide series from
					// buildDateDataset, and the second is the "today" marker series added later.
					int[] colors = new int[] { Color.WHITE, Color.RED };
					PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
							PointStyle.DIAMOND };
					XYMultipleSeriesRenderer renderer = buildRenderer(colors,
							styles);

					// The initial x window covers up to four points, starting one before the first
					// upcoming tide. Example: 10 records with nextTideIndex 3 give end 3, start 2,
					// end 3+2=5 and min(5,9)=5, so points 2 to 5. With nextTideIndex 0 the window
					// is points 0 to 3.
					int xAxisEndIndex = m_arrTideData.size() > 4 ? 3
							: m_arrTideData.size() - 1;

					int xAxisStart = nextTideIndex == 0 ? 0 : nextTideIndex - 1;
					xAxisEndIndex = nextTideIndex == 0 ? xAxisEndIndex : xAxisEndIndex
							+ (nextTideIndex - 1);
					xAxisEndIndex = Math.min(xAxisEndIndex, m_arrTideData.size() - 1);
					setChartSettings(renderer, "", "", "",
							xValues[xAxisStart].getTime(),
							xValues[xAxisEndIndex].getTime(),
							minHeight - 2, maxHeight + 2, Color.GRAY,
							Color.LTGRAY);
					renderer.setXRoundedLabels(true);
					// Recycle old chart view
					if (chartView != null) {
						chartContainer.removeView(chartView);
					}

					XYMultipleSeriesDataset dataset = buildDateDataset(titles,
							dateValues, yValues);

					// The current time, shifted the same way as the tide points, is plotted as two
					// points across the full y range, which draws a vertical "now" line.
					calendar.setTime(new Date());
					calendar.add(Calendar.MILLISECOND,
							stationZone.getOffset(new Date().getTime())); // get from
																	// station
																	// TZ
					calendar.add(Calendar.MILLISECOND,
							-deviceZone.getOffset(new Date().getTime())); // get from
																	// device
																	// TZ
					TimeSeries s = new TimeSeries("today");
					s.add(calendar.getTime(), minHeight - 2);
					s.add(calendar.getTime(), maxHeight + 2);
					dataset.addSeries(s);

					// X-axis labels show the day name on one line and the time below it.
					chartView = ChartFactory.getTimeChartView(
							TidalChartActivity.this, dataset, renderer,
							"EEE \n h:mm aaa");
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					chartContainer.addView(chartView, layoutParams);
					chartView.setZoomRate(1.0f);

					// This renderer is the same object the chart view was built with, so click
					// settings applied after creation still take effect. The buffer widens the
					// touch area around points.
					renderer.setClickEnabled(true);
					renderer.setSelectableBuffer(10);

					// The index within the clicked series gives the list position to scroll to, one
					// further from the "Upcoming tides" row at nextTideIndex on.
					chartView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SeriesSelection seriesSelection = chartView
									.getCurrentSeriesAndPoint();
							if (seriesSelection != null) {
								int seriesIndex = seriesSelection
										.getSeriesIndex();
								int startIndex = dataset.getSeriesAt(seriesIndex)
										.getIndexForKey(seriesSelection
												.getXValue());
								// Example: with nextTideIndex 2, series point 3 maps to list row
								// 4, and point 1 maps to row 1.
								int selection = startIndex >= nextTideIndex ? startIndex + 1 : startIndex;
								tideListView.smoothScrollToPosition(selection);
								tideListView.setSelection(selection);
							}
						}
					});
				} else {
					// With no records the list is hidden, the no-data text is shown and the old
					// chart is removed. The header row and chart are not rebuilt.
					tideListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					// Recycle old chart view
					if (chartView != null) {
						chartContainer.removeView(chartView);
					}
				}

				if (locationName != null && !locationName.equals("")) {
					locationButton.setText("" + locationName);
				} else {
					locationButton.setText("" + getString(R.string.GLOBAL_LOCATION));
				}
				// The labels use locationName as it is, so a null or empty name is shown after the
				// dash as it stands.
				chartLabel.setText(getString(R.string.TIDAL_LABEL_CHART) + " - "
						+ locationName);
				infoLabel.setText(getString(R.string.TIDAL_LABEL_INFO) + " - "
						+ locationName);
			}
		});
	}

	/**
	 * Builds an XY multiple time dataset using the provided values.
	 * 
	 * @param titles
	 *            the series titles
	 * @param xValues
	 *            the x values for the datasets
	 * @param yValues
	 *            the y values for the datasets
	 * @return the XY multiple time dataset
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles,
			List<Date[]> xValues, List<double[]> yValues) {
		// One TimeSeries per title. xValues and yValues must hold, at each title index, arrays of
		// the same length, with points paired by position.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		for (int i = 0; i < titles.length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			Date[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			for (int k = 0; k < xV.length; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	/**
	 * Builds an XY multiple series renderer.
	 * 
	 * @param colors
	 *            the series rendering colors
	 * @param styles
	 *            the series point styles
	 * @return the XY multiple series renderers
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		// One series renderer is added per color. styles must be at least as long as colors, and
		// series renderers match dataset series by index.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(12);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(30);
		renderer.setShowLegend(false);
		renderer.setPointSize(5f);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		int[] margin = new int[] { 20, 30, 15, 20 };
		renderer.setMargins(margin);
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Sets a few of the series renderer settings.
	 * 
	 * @param renderer
	 *            the renderer to set the properties to
	 * @param title
	 *            the chart title
	 * @param xTitle
	 *            the title for the X axis
	 * @param yTitle
	 *            the title for the Y axis
	 * @param xMin
	 *            the minimum value on the X axis
	 * @param xMax
	 *            the maximum value on the X axis
	 * @param yMin
	 *            the minimum value on the Y axis
	 * @param yMax
	 *            the maximum value on the Y axis
	 * @param axesColor
	 *            the axes color
	 * @param labelsColor
	 *            the labels color
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		// Later settings here override buildRenderer: point size becomes 8 instead of 5, and axis
		// title size 20 instead of 12. For that reason this must run after buildRenderer.
		renderer.setChartTitle(title);

		renderer.setPointSize(8f);

		// Panning and zooming are allowed on the x axis only, so the y range from min-2 to max+2
		// stays fixed.
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(true, false);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);

		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);

		renderer.setShowGridX(true);
		renderer.setShowCustomTextGrid(true);

		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);

		renderer.setAxisTitleTextSize(20);

		// Line width and filled points apply to every series renderer present at call time,
		// including the "today" marker.
		int length = renderer.getSeriesRendererCount();

		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			r.setLineWidth(6f);
			r.setFillPoints(true);
		}
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Exposes one more row than there are records: the header at nextTideIndex, with each record
	 * at or after it shifted down by one.
	 */
	private class TideRowAdapter extends BaseAdapter {
		private class RowViewHolder {
			TextView tideText;
		}

		private LayoutInflater mInflater;
		/**
		 * Shared scratch strings, overwritten on every getView call.
		 */
		String formattedStr = "";
		String s_zeroCheck = "";
		String displayTime = "";

		public TideRowAdapter() {
			mInflater = LayoutInflater.from(TidalChartActivity.this);
		}

		private String colorText(String inputText, String colorCode) {
			return "<font color=" + colorCode + ">" + inputText + "</font>";
		}

		@Override
		public TideRecord getItem(int position) {
			// the row at nextTideIndex is the "Upcoming tides" header
			if (position > nextTideIndex) {
				// Rows after the header map back one index. Example: with nextTideIndex 2, row 3
				// returns record 2. At the header position itself getView never calls this method.
				return m_arrTideData.get(position - 1);
			} else {
				return m_arrTideData.get(position);
			}
		}

		@Override
		public int getCount() {
			// Always one extra row for the header. This adapter is only set when there is at least
			// one record.
			return m_arrTideData.size() + 1;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowViewHolder holder;
			// Rows are inflated once and reused by the ListView; the holder caches the TextView
			// lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tidal_data_row, null);

				holder = new RowViewHolder();
				holder.tideText = (TextView) convertView
						.findViewById(R.id.tvTide);
				convertView.setTag(holder);
			} else {
				holder = (RowViewHolder) convertView.getTag();
			}
			if (position == nextTideIndex) {
				holder.tideText.setText("\n" + "Upcoming tides :");
			} else {

				TideRecord record = getItem(position);
				formattedStr = formatTime(record.time,
						TimeZone.getTimeZone(record.zoneId));
				formattedStr = formattedStr.replace("am", "AM");
				formattedStr = formattedStr.replace("pm", "PM");

				// When the character at index 9 is "0", characters 8 and 9 are replaced by two
				// spaces. That index depends on the length of the day name produced by formatTime.
				s_zeroCheck = Character.toString(formattedStr.charAt(9));
				displayTime = "";
				if (s_zeroCheck.equals("0")) {
					displayTime = formattedStr.substring(0, 8) + "  "
							+ formattedStr.substring(10);
				} else {
					displayTime = formattedStr;
				}
				String timeText = displayTime + ": ";
				String heightValue = "(" + record.height + ")";
				boolean isLowTide = record.tideType.equals("Low Tide");
				// Low tides are drawn in red and everything else in white, using a font tag that
				// Html.fromHtml renders.
				String color = isLowTide ? "#FF0000" : "#FFFFFF";
				String tideType = colorText(record.tideType, color);
				holder.tideText.setText(Html.fromHtml(timeText + tideType
						+ heightValue));
			}
			return convertView;
		}
	}

	@Override
	public int getLayoutXML() {
		return R.layout.tidal_chart;
	}

	/**
	 * Runs on the AsyncTask worker thread. The query appends "latitude,longitude" to the base URL.
	 * It returns false when no body came back or the body could not be parsed.
	 */
	public boolean getTideStationlist() {
		String _url = ConstantURL.TIDES_URL;
		// Example: latitude 10.5 and longitude -3.25 append "10.5,-3.25".
		_url += latitude + "," + longitude;
		JSONObject json = null;
		NetworkConnection connection = new NetworkConnection(this);
		String jsonStr = connection.webServiceCallURL(_url, null, null, false);

		try {
			if (jsonStr != null) {
				json = new JSONObject(jsonStr);
				// A body without a "response" array throws JSONException, which returns false and
				// leaves the earlier cache unchanged. A successful result overwrites the cache
				// that offline loads read.
				tideStations = json.getJSONArray("response");
				SharedPreferences sharedPref = TidalChartActivity.this
						.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor sharedEditor = sharedPref.edit();
				sharedEditor.putString("TidaljsonResponse",
						tideStations.toString());
				// apply saves asynchronously, so a crash right after may lose this write.
				sharedEditor.apply();
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This static reference is cleared again in onDestroy.
		tidalChartActivity = this;
		
		tidalPrefs = getSharedPreferences("tidal_prefs", MODE_PRIVATE);
		boolean isTidal = tidalPrefs.getBoolean("is_tidal_key", false);
		// A location saved from the dialog takes priority. Otherwise the device's current location
		// is used, and it is not stored.
		if (isTidal) {
			latitude = Double.longBitsToDouble(tidalPrefs.getLong(
					"tidal_latitude", 0l));
			longitude = Double.longBitsToDouble(tidalPrefs.getLong(
					"tidal_longitude", 0l));
			locationName = tidalPrefs.getString("tidal_location", "");
		} else {
			latitude = CurrentLocation.getCurrentLat();
			longitude = CurrentLocation.getCurrentLon();
			locationName = CurrentLocation.getCurrentLocationName();
		}

		imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
		imbRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opening the log screen also finishes this activity, so Back does not return
				// here.
				Intent intent = new Intent(TidalChartActivity.this,
						LogFishActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// initViews must run before loadTides, because the offline path can call updateDisplay,
		// which uses the views found here.
		initViews();
		loadTides();
		AppUsagePingingSystem appUsagePingingSystem = new AppUsagePingingSystem(this);
		appUsagePingingSystem.execute("");
	}

	@Override
	protected void onDestroy() {
		// Cleared only when it still points at this instance, so a newer instance's reference set
		// in its onCreate is kept.
		if (tidalChartActivity == this) {
			tidalChartActivity = null;
		}
		super.onDestroy();
	}
}
