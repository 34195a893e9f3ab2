/*
 * Shows one catch record passed in as a serialized FishLogData, turning each field into a row and
 * hiding rows whose value is blank, "null" or zero. onCreate unpacks the record and reads unit
 * codes from the default SharedPreferences. It then binds the views, wires the media, note, share
 * and navigation buttons, and calls the show methods in turn. Those methods fill views and also
 * set the shared strings that the share click reads later. Media is opened by URL for records
 * flagged "server" and by file path otherwise, and a preference listener re-renders the
 * unit-dependent rows when a unit code changes.
 */
package com.mivavio.fishinmobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivavio.fishinmobile.dialogs.ImageViewDialog;
import com.mivavio.fishinmobile.dialogs.NoteDisplayDialog;
import com.mivavio.fishinmobile.dialogs.VideoViewDialog;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.FishLogConstituentData;
import com.mivavio.fishinmobile.utils.FishLogData;
import com.mivavio.fishinmobile.utils.GuestModeAlertMessage;
import com.mivavio.fishinmobile.utils.Rounding;
import com.mivavio.fishinmobile.utils.SamplingImages;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Extends BaseActivity, which supplies imbRight, imbTitle and sendEvent, and is asked for this
 * screen's layout and menu ids through getLayoutXML and getMenuId.
 */
public class FishLogDetailActivity extends BaseActivity {

    /**
     * Starts as an empty instance and is replaced in onCreate by the "fishData" extra. If the
     * intent has no extras, the show methods read this default instance instead.
     */
    private FishLogData fishLogData = new FishLogData();

    private TextView speciesTextView;
    private TextView weightTextView;
    private TextView lengthTextView;
    private TextView girthTextView;
    private TextView lureTextView;
    private TextView methodTextView;
    private TextView scenarioTextView;
    private TextView structureTextView;
    private TextView riggingTextView;
    private TextView waterTemperatureText;
    private TextView dateTextView;
    private TextView locationTextView;
    private TextView depthTextView;
    private TextView weblogLinkTextView;
    private TextView temperatureTextView;
    private TextView pressureTextView;
    private TextView windSpeedTextView;
    private TextView precipitationText;
    private TextView visibilityText;

    private RelativeLayout localLogLayout;
    private RelativeLayout speciesLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout lengthLayout;
    private RelativeLayout girthLayout;
    private RelativeLayout lureLayout;
    private RelativeLayout methodLayout;
    private RelativeLayout scenarioLayout;
    private RelativeLayout structureLayout;
    private RelativeLayout riggingLayout;
    private RelativeLayout waterTemperatureLayout;
    private RelativeLayout dateLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout depthLayout;
    private RelativeLayout weblogLinkLayout;
    private RelativeLayout temperatureLayout;
    private RelativeLayout pressureLayout;
    private RelativeLayout windSpeedLayout;
    private RelativeLayout precipitationLayout;
    private RelativeLayout visibilityLayout;
    private RelativeLayout conditionLayout;

    private ImageButton noteButton;
    private ImageButton videoButton;
    private ImageButton audioButton;
    private ImageButton photoButton;
    private ImageView backButton;
    private ImageView weatherImageView;

    private LinearLayout riggingItemsLayout;
    private LinearLayout facebookLayout;

    /**
     * Written only by showWeblogLink, and read both by the link's click handler and by the share
     * click. The share click overwrites it with "" when the flag is not "server".
     */
    private String webLogUrl; //Full URL to the fish log on the website.

    /**
     * One player is shared by the local audio click, AudioPlayTask and onDestroy. Each of them
     * releases any existing player before it replaces or drops the reference, so at most one
     * instance is held here at a time.
     */
    private MediaPlayer mediaPlayer;

    private String imagePath; //stores the path from fish log data
    private String videoPath;
    private String audioPath;
    private String noteText;
    /**
     * Only the exact strings "server" and "local" are checked. Any other value, including null
     * from a record without a flag, takes the local file-path branch for media and hides the
     * local-log icon.
     */
    public String flag; //To identify local log or server log
    /**
     * speciesName, lengthText, weightText and locationText are filled as a side effect of the show
     * methods and sent as share extras. Each one stays null if its row was never shown.
     */
    private String speciesName;
    private String lengthText;
    private String weightText;
    private String locationText;
    /**
     * Shared by the local photo click, which decodes on the UI thread, and by ImageLoadTask, which
     * decodes from a URL on a background thread.
     */
    private SamplingImages samplingImages;
    /**
     * Taken from the display metrics in onCreate and passed as the target bounds whenever an image
     * is decoded for the full-screen dialog.
     */
    private int screenWidth, screenHeight;

    /**
     * Holds a code string, not a unit name. The show methods test it against "201", while
     * showVisibility tests against "202", and every other value takes the opposite branch.
     */
    private String measurementUnit; //Measurement unit user preferences
    private String temperatureUnit; //Temperature unit user preferences
    private String speedUnit; //Wind speed unit user preferences
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener; //Listener that listens to changes in SharedPreferences values
    private SharedPreferences sharedPreferences; //App preferences
    private DisplayMetrics displayMetrics;

    public static ArrayList<String> fish_log_title = new ArrayList<String>();

    /**
     * The order of steps matters here. Views are bound before the handlers and show methods use
     * them, and the show methods run before the final check reads their visibility. The preference
     * listener is registered last, so it only re-renders views that are already bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, the media paths, the note and the flag all stay null. The media branch
        // still reads flag, so these fields follow whatever the record carried.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fishLogData = (FishLogData) bundle.getSerializable("fishData");
            imagePath = fishLogData.getImgpath();
            videoPath = fishLogData.getVideopath();
            audioPath = fishLogData.getAudiopath();
            noteText = fishLogData.getNote();
            flag = fishLogData.getFlag();
        }

        // The screen size in pixels is read once and reused later as decode bounds, so a photo
        // opened in the full-screen dialog is sampled to roughly the display size.
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // call class sampling image
        samplingImages = new SamplingImages();

        // Get measurement unit and temperature unit from SharedPreferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The defaults "201", "301" and "401" apply when a key has never been saved. The show
        // methods compare these exact strings, and the listener below reloads them with the same
        // defaults.
        measurementUnit = sharedPreferences.getString(getString(R.string.measurement_unit_key), "201");
        temperatureUnit = sharedPreferences.getString(getString(R.string.temperature_unit_key), "301");
        speedUnit = sharedPreferences.getString(getString(R.string.speed_unit_key), "401");

        weightTextView = (TextView) findViewById(R.id.Weight_desc_textView);
        speciesTextView = (TextView) findViewById(R.id.species_desc_textView1);
        lengthTextView = (TextView) findViewById(R.id.Length_desc_textView);
        girthTextView = (TextView) findViewById(R.id.Girth_desc_textView);
        lureTextView = (TextView) findViewById(R.id.Lure_desc_textView);
        methodTextView = (TextView) findViewById(R.id.Method_desc_textView);
        scenarioTextView = (TextView) findViewById(R.id.Scenario_desc_textView);
        structureTextView = (TextView) findViewById(R.id.Structure_desc_textView);
        riggingTextView = (TextView) findViewById(R.id.Rigging_desc_textView);
        waterTemperatureText = (TextView) findViewById(R.id.WaterTemperature_desc_textView);
        dateTextView = (TextView) findViewById(R.id.Date_desc_textView);
        locationTextView = (TextView) findViewById(R.id.Location_desc_textView);
        depthTextView = (TextView) findViewById(R.id.Depth_desc_textView);
        weblogLinkTextView = (TextView) findViewById(R.id.WeblogLink_desc_textView);
        temperatureTextView = (TextView) findViewById(R.id.Temperature_desc_textView);
        pressureTextView = (TextView) findViewById(R.id.Pressure_desc_textView);
        windSpeedTextView = (TextView) findViewById(R.id.WindSpeed_desc_textView);
        precipitationText = (TextView) findViewById(R.id.Precipitation_desc_textView);
        visibilityText = (TextView) findViewById(R.id.Visibility_desc_textView);

        localLogLayout = (RelativeLayout) findViewById(R.id.LocalLogLayout);
        speciesLayout = (RelativeLayout) findViewById(R.id.speciesLayout);
        weightLayout = (RelativeLayout) findViewById(R.id.WeightLayout);
        lengthLayout = (RelativeLayout) findViewById(R.id.LengthLayout);
        girthLayout = (RelativeLayout) findViewById(R.id.GirthLayout);
        lureLayout = (RelativeLayout) findViewById(R.id.LureLayout);
        methodLayout = (RelativeLayout) findViewById(R.id.MethodLayout);
        scenarioLayout = (RelativeLayout) findViewById(R.id.ScenarioLayout);
        structureLayout = (RelativeLayout) findViewById(R.id.StructureLayout);
        riggingLayout = (RelativeLayout) findViewById(R.id.RiggingLayout);
        waterTemperatureLayout = (RelativeLayout) findViewById(R.id.WaterTemperatureLayout);
        dateLayout = (RelativeLayout) findViewById(R.id.DateLayout);
        locationLayout = (RelativeLayout) findViewById(R.id.LocationLayout);
        depthLayout = (RelativeLayout) findViewById(R.id.DepthLayout);
        weblogLinkLayout = (RelativeLayout) findViewById(R.id.WeblogLinkLayout);
        facebookLayout = (LinearLayout) findViewById(R.id.FaceBookLayout);
        temperatureLayout = (RelativeLayout) findViewById(R.id.TemperatureLayout);
        pressureLayout = (RelativeLayout) findViewById(R.id.PressureLayout);
        windSpeedLayout = (RelativeLayout) findViewById(R.id.WindSpeedLayout);
        precipitationLayout = (RelativeLayout) findViewById(R.id.PrecipitationLayout);
        visibilityLayout = (RelativeLayout) findViewById(R.id.VisibilityLayout);
        RelativeLayout weatherImageLayout = (RelativeLayout) findViewById(R.id.WeatherImgLayout);
        conditionLayout = (RelativeLayout) findViewById(R.id.ConditionLayout);

        backButton = (ImageView) findViewById(R.id.back);
        weatherImageView = (ImageView) findViewById(R.id.weatherImg_imageView);

        // The back arrow only finishes this screen and leaves the activity below it in the stack
        // unchanged.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FishLogDetailActivity.this.finish();
            }
        });

        // Sharing needs a signed-in user. With an empty access token a guest alert is shown
        // instead of starting SocialNetworkActivity.
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AccessToken accessToken = AccessToken.getInstance(FishLogDetailActivity.this);
                if (accessToken.getAccessToken().equals("")) {
                    new GuestModeAlertMessage(FishLogDetailActivity.this).cannotDoNeedsLogin();
                } else {
                    Intent fbShareActivity = new Intent(FishLogDetailActivity.this, SocialNetworkActivity.class);
                    //Put fish log data into the intent besides URL.
                    SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat client = new SimpleDateFormat("MM/dd/yyyy");
                    String date;
                    // The stored date is parsed as year-month-day and written back as
                    // month/day/year. parse reads from the start of the text and ignores anything
                    // after the day, such as a time. A null or unparseable value is caught and
                    // replaced with today's date.
                    try {
                        date = client.format(server.parse(fishLogData.getCaughtDateTime()));
                    } catch (ParseException | NullPointerException e) {
                        date = client.format(new Date());
                    }
                    fbShareActivity.putExtra("species", speciesName);
                    fbShareActivity.putExtra("weight", weightText);
                    fbShareActivity.putExtra("length", lengthText);
                    fbShareActivity.putExtra("location", locationText);
                    fbShareActivity.putExtra("Imgpath", imagePath);
                    fbShareActivity.putExtra("videoPath", videoPath);
                    fbShareActivity.putExtra("flag", flag);
                    fbShareActivity.putExtra("caughtDate", date);
                    // Only server logs have a page on the website, so a local log is shared with
                    // an empty URL. This also clears any value set by showWeblogLink.
                    if (!flag.equals("server")) {
                        webLogUrl = "";
                    }
                    fbShareActivity.putExtra("webLogURL", webLogUrl);
                    startActivity(fbShareActivity);
                }
            }
        });

        // imbRight opens LogFishActivity and then finishes both the list screen held in
        // FishLogActivity.fishLog, when it is set, and this screen. The new log screen is
        // therefore started without these two screens below it.
        imbRight.setBackgroundResource(R.drawable.actionbar_fishlog_bg);
        imbRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FishLogDetailActivity.this, LogFishActivity.class);
                startActivity(intent);
                if (FishLogActivity.fishLog != null) {
                    FishLogActivity.fishLog.finish();
                }
                FishLogDetailActivity.this.finish();
            }
        });
        // imbTitle closes the same two screens without opening anything, returning to whatever
        // activity lies beneath the list.
        imbTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FishLogActivity.fishLog != null) {
                    FishLogActivity.fishLog.finish();
                }
                FishLogDetailActivity.this.finish();
            }
        });

        noteButton = (ImageButton) findViewById(R.id.open_NOTE_btn);
        // A null or empty note shows the disabled icon and attaches no click listener, so tapping
        // the button does nothing.
        if (noteText != null && !noteText.equals("")) {
            noteButton.setBackgroundResource(R.drawable.viewlog_noteattachment);
            noteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog's window attributes are copied, widened to full width with
                    // content height, and applied after show(), once the dialog window is in
                    // place. The note text is filled in last.
                    NoteDisplayDialog noteDisplayDialog = new NoteDisplayDialog(FishLogDetailActivity.this);
                    Window window = noteDisplayDialog.getWindow();
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    noteDisplayDialog.show();
                    window.setAttributes(layoutParams);
                    noteDisplayDialog.textView.setText(noteText);

                }
            });

        } else {
            noteButton.setBackgroundResource(R.drawable.viewlog_noteattachment_disabled);
        }

        videoButton = (ImageButton) findViewById(R.id.open_VIDEO_btn);
        audioButton = (ImageButton) findViewById(R.id.open_AUDIO_btn);
        photoButton = (ImageButton) findViewById(R.id.open_PHOTO_btn);

        // Server records hold URLs for their attachments, so the only check is for a non-empty
        // string. Local records are checked against the file system through isFilePresent.
        if (flag.equals("server")) {//Server logs have URL paths for media attachments.
            // When both ConstantURL flags are set, all three attachment paths are overwritten with
            // fixed URLs before the checks below, so every media button is enabled.
            if (ConstantURL.DEBUG_MODE && ConstantURL.FAKE_MEDIA_FILES) {
                imagePath = "http://upload.wikimedia.org/wikipedia/commons/7/70/Example.png";
                videoPath = "http://download.wavetlan.com/SVV/Media/HTTP/H264/Talkinghead_Media/H264_test1_Talkinghead_mp4_480x360.mp4";
                audioPath = "https://ia600200.us.archive.org/1/items/testmp3testfile/mpthreetest.mp3";
            }
            if (imagePath != null && !imagePath.equals("")) {
                //Display image in a dialog frame in an AsynchronousTask
                photoButton.setBackgroundResource(R.drawable.viewlog_photoattachment);
                photoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same full-screen dialog setup as the local branch. The bitmap is not
                        // decoded here; the dialog's imageView is handed to ImageLoadTask, which
                        // fills it once the download finishes.
                        ImageViewDialog imageViewDialog = new ImageViewDialog(FishLogDetailActivity.this);
                        Window window = imageViewDialog.getWindow();
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(window.getAttributes());
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        imageViewDialog.show();
                        window.setAttributes(layoutParams);
                        new ImageLoadTask().execute(imageViewDialog.imageView);
                    }
                });
            } else {
                photoButton.setBackgroundResource(R.drawable.viewlog_photoattachment_disabled);
            }
            if (videoPath != null && !videoPath.equals("")) {
                videoButton.setBackgroundResource(R.drawable.viewlog_videoattachment);
                videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // VideoViewDialog receives the URL as it is. The local branch passes a
                        // file path to the same constructor instead.
                        VideoViewDialog videoViewDialog = new VideoViewDialog(FishLogDetailActivity.this, videoPath);
                        videoViewDialog.show();
                    }
                });
            } else {
                videoButton.setBackgroundResource(R.drawable.viewlog_videoattachment_disabled);
            }
            if (audioPath != null && !audioPath.equals("")) {
                audioButton.setBackgroundResource(R.drawable.viewlog_audioattachment);
                audioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new task is created on each tap because an AsyncTask instance can be
                        // executed only once. The task releases any player that is already playing
                        // before it starts a new one.
                        AudioPlayTask audioPlayTask = new AudioPlayTask();
                        audioPlayTask.execute();
                    }
                });
            } else {
                audioButton.setBackgroundResource(R.drawable.viewlog_audioattachment_disabled);
            }
        } else { //Local logs have file names for media attachments.
            // isFilePresent requires a real, existing file, so a path that was recorded but whose
            // file was later deleted shows the disabled icon.
            if (isFilePresent(imagePath)) {
                //Display image in a dialog frame
                photoButton.setBackgroundResource(R.drawable.viewlog_photoattachment);
                photoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageViewDialog imageViewDialog = new ImageViewDialog(FishLogDetailActivity.this);
                        Window window = imageViewDialog.getWindow();
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(window.getAttributes());
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        imageViewDialog.show();
                        window.setAttributes(layoutParams);
                        // A local photo is decoded synchronously on the UI thread during the
                        // click, bounded by the screen size. Unlike the server branch, no progress
                        // dialog is shown.
                        Bitmap imageBitmap = samplingImages.decodeBitmapFromPath(imagePath, screenWidth, screenHeight);
                        imageViewDialog.imageView.setImageBitmap(imageBitmap);
                    }
                });
            } else {
                photoButton.setBackgroundResource(R.drawable.viewlog_photoattachment_disabled);
            }
            if (isFilePresent(videoPath)) {
                videoButton.setBackgroundResource(R.drawable.viewlog_videoattachment);
                videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoViewDialog videoViewDialog = new VideoViewDialog(FishLogDetailActivity.this, videoPath);
                        videoViewDialog.show();
                    }
                });
            } else {
                videoButton.setBackgroundResource(R.drawable.viewlog_videoattachment_disabled);
            }
            if (isFilePresent(audioPath)) {
                audioButton.setBackgroundResource(R.drawable.viewlog_audioattachment);
                audioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Releasing the previous player means that repeated taps restart playback
                        // instead of layering several players on top of each other.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();

                        try {
                            // If setDataSource fails, the error is only printed and the player
                            // stays idle. prepare() then throws IllegalStateException, which the
                            // next catch absorbs, so nothing plays.
                            mediaPlayer.setDataSource(audioPath);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            // For local files, prepare() runs synchronously on the UI thread. The
                            // server branch uses AudioPlayTask instead, so that a network prepare
                            // does not block the UI.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                audioButton.setBackgroundResource(R.drawable.viewlog_audioattachment_disabled);
            }
        }


        /**
         * Make the media buttons the same height as button width.
         */
        LinearLayout bottomLayout = ((LinearLayout) findViewById(R.id.LNL_BOTTOM1));
        // The button widths are known only after layout, so the heights are set from a global
        // layout callback and not directly in onCreate.
        ViewTreeObserver vto = bottomLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The heights are taken from the photo button's width, so a 200px wide button
                // gives all four buttons a height of 192px. Setting them asks for another layout
                // pass, so the listener is removed first.
                bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = (int) (photoButton.getWidth() * 0.96f);
                ViewGroup.LayoutParams photoParams = photoButton.getLayoutParams();
                photoParams.height = height;
                photoButton.setLayoutParams(photoParams);
                ViewGroup.LayoutParams videoParams = videoButton.getLayoutParams();
                videoParams.height = height;
                videoButton.setLayoutParams(videoParams);
                ViewGroup.LayoutParams audioParams = audioButton.getLayoutParams();
                audioParams.height = height;
                audioButton.setLayoutParams(audioParams);
                ViewGroup.LayoutParams noteParams = noteButton.getLayoutParams();
                noteParams.height = height;
                noteButton.setLayoutParams(noteParams);
            }
        });

        // Each show method either fills its row or hides it, and none of them makes a row visible
        // again. Some also set the share strings or webLogUrl, so these calls must run before any
        // click can read those fields.
        showLocalLogVisibility();
        showSpecies();
        showWeight();
        showLength();
        showGirth();
        showLure();
        showMethod();
        showRiggingNames();
        showScenario();
        showStructure();
        showWaterTemperature();
        showDepth();
        showDate();
        showLocation();
        showRiggingItems();
        showWeblogLink();
        showTemperature();
        showPressure();
        showWindSpeed();
        showPrecipitation();
        showVisibility();
        showWeatherImage();

        // This check runs once, after all six weather show methods have set their visibility. The
        // section header is hidden only when every one of them is GONE.
        if (temperatureLayout.getVisibility() == View.GONE && pressureLayout.getVisibility() == View.GONE && windSpeedLayout.getVisibility() == View.GONE
                && precipitationLayout.getVisibility() == View.GONE && visibilityLayout.getVisibility() == View.GONE && weatherImageView.getVisibility() == View.GONE) {
            /* No category header if all weather categories are absent. If one of them is present, the category is shown. */
            conditionLayout.setVisibility(View.GONE);
        }

        // Register preference listener
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only rows that depend on the changed key are redrawn. For example, switching the
                // speed code redraws wind speed alone, and changing the temperature code redraws
                // the two temperature rows.
                if (key.equals(getString(R.string.measurement_unit_key))) {
                    measurementUnit = sharedPreferences.getString(getString(R.string.measurement_unit_key), "201");
                    // The rows are made visible again first because the show methods can only
                    // hide. Without this step, a row hidden because one unit's field was empty
                    // would stay hidden after switching to a unit whose field has a value.
                    weightLayout.setVisibility(View.VISIBLE);
                    lengthLayout.setVisibility(View.VISIBLE);
                    girthLayout.setVisibility(View.VISIBLE);
                    depthLayout.setVisibility(View.VISIBLE);
                    pressureLayout.setVisibility(View.VISIBLE);
                    precipitationLayout.setVisibility(View.VISIBLE);
                    visibilityLayout.setVisibility(View.VISIBLE);
                    showWeight();
                    showLength();
                    showGirth();
                    showDepth();
                    showPressure();
                    showPrecipitation();
                    showVisibility();
                } else if (key.equals(getString(R.string.temperature_unit_key))) {
                    temperatureUnit = sharedPreferences.getString(getString(R.string.temperature_unit_key), "301");
                    waterTemperatureLayout.setVisibility(View.VISIBLE);
                    temperatureLayout.setVisibility(View.VISIBLE);
                    showWaterTemperature();
                    showTemperature();
                } else if (key.equals(getString(R.string.speed_unit_key))) {
                    speedUnit = sharedPreferences.getString(getString(R.string.speed_unit_key), "401");
                    windSpeedLayout.setVisibility(View.VISIBLE);
                    showWindSpeed();
                }

            }
        };
        // SharedPreferences keeps its listeners through weak references. Holding the listener in a
        // field keeps it from being garbage collected while this activity is alive.
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        // Starts the usage ping task with a single empty-string argument, after the screen has
        // been fully set up.
        AppUsagePingingSystem appUsage = new AppUsagePingingSystem(this);
        appUsage.execute("");
    }

    /**
     * Checks whether a path was given and file can be found at that path.
     *
     * @param filePath Path to the file in question.
     * @return Whether the file was present at the given file path.
     */
    private boolean isFilePresent(String filePath) {
        // The strings "", " " and "null" are rejected before the file system is checked, so a
        // field saved as the text "null" counts as absent. Otherwise the result is simply
        // File.exists for the path.
        if (!(filePath == null || filePath.equals("") || filePath.equals(" ") || filePath.equals("null"))) {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Estimated fish depth. Displays depth according to user preferences of measurement unit chosen.
     */
    private void showDepth() {
        // Only "201" reads the feet field; any other code reads the metre field. The strings "0"
        // and "0.0" are treated like a missing value, so a depth stored as zero hides the row.
        // Both branches pass 0 places to Rounding.
        if (measurementUnit.equals("201")) { //Displaying imperial measurement units for depth
            if (fishLogData.getdepth_Ft() == null || fishLogData.getdepth_Ft().equals("") || fishLogData.getdepth_Ft().equals("null") || fishLogData.getdepth_Ft().equals("0.0") || fishLogData.getdepth_Ft().equals("0")) {
                depthLayout.setVisibility(View.GONE);
            } else {
                depthTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getdepth_Ft(), 0) + " Feet");
            }
        } else { //Metric depth measurement units are used
            if (fishLogData.getdepth_Mt() == null || fishLogData.getdepth_Mt().equals("") || fishLogData.getdepth_Mt().equals("null") || fishLogData.getdepth_Mt().equals("0.0") || fishLogData.getdepth_Mt().equals("0")) {
                depthLayout.setVisibility(View.GONE);
            } else {
                depthTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getdepth_Mt(), 0) + " m");
            }
        }
    }

    /**
     * Hides the date row when the caught date is null, "", " " or "null". Otherwise it shows the
     * date in month/day/year form using the same conversion as the share click.
     */
    private void showDate() {
        if (fishLogData.getCaughtDateTime() == null || fishLogData.getCaughtDateTime().equals("")
                || fishLogData.getCaughtDateTime().equals(" ") || fishLogData.getCaughtDateTime().equals("null")) {
            dateLayout.setVisibility(View.GONE);
        } else {
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat client = new SimpleDateFormat("MM/dd/yyyy");
            String date;
            try {
                // Unlike the share click, only ParseException is caught here, because the null
                // case was already excluded by the check above. An unparseable date is displayed
                // as today's date.
                date = client.format(server.parse(fishLogData.getCaughtDateTime()));
            } catch (ParseException e) {
                date = client.format(new Date());
            }
            dateTextView.setText(date);
        }
    }

    /**
     * Hides the row for null, "", "null", " " and ", ". The last of these is what a description
     * built from two empty parts joined by a comma would look like.
     */
    private void showLocation() {
        if (fishLogData.getCaughtLocDesc() == null || fishLogData.getCaughtLocDesc().equals("") || fishLogData.getCaughtLocDesc().equals("null")
                || fishLogData.getCaughtLocDesc().equals(" ") || fishLogData.getCaughtLocDesc().equals(", ")) {
            locationLayout.setVisibility(View.GONE);
        } else {
            String location = fishLogData.getCaughtLocDesc();
            if ((fishLogData.getLocationCoordinatesDisplay() != null && !fishLogData.getLocationCoordinatesDisplay().equals("")
                    && !fishLogData.getLocationCoordinatesDisplay().equals("null") && !fishLogData.getLocationCoordinatesDisplay().equals(" ")
                    && !fishLogData.getLocationCoordinatesDisplay().equals(", "))) {
                // Coordinates are added on a second line only when they pass the same blank checks
                // as the description. Coordinates without a description are never shown.
                location = location + "<br>" + fishLogData.getLocationCoordinatesDisplay();
            }
            // The text is run through Html.fromHtml so that the inserted <br> becomes a line
            // break. Any other markup in the description or coordinates is interpreted as HTML as
            // well.
            locationTextView.setText(Html.fromHtml(location));
            // The share extra gets the description alone, without the coordinate line.
            locationText = fishLogData.getCaughtLocDesc();
        }
    }

    /**
     * Girth of fish in English and metric units. Displays girth according to user preferences of
     * measurement unit chosen.
     */
    private void showGirth() {
        // Girth follows the same rules as length: "201" reads inches and other codes read
        // centimetres, and zero strings hide the row. The value is shown with 4 places passed to
        // Rounding.
        if (measurementUnit.equals("201")) { //Displaying imperial measurement units for girth
            if (fishLogData.getGirth_In() == null || fishLogData.getGirth_In().equals("") || fishLogData.getGirth_In().equals("null") || fishLogData.getGirth_In().equals("0.0") || fishLogData.getGirth_In().equals("0")) {
                girthLayout.setVisibility(View.GONE);
            } else {
                girthTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getGirth_In(), 4) + " inches");
            }
        } else { //Metric length measurement units are used
            if (fishLogData.getGirth_Cm() == null || fishLogData.getGirth_Cm().equals("") || fishLogData.getGirth_Cm().equals("null") || fishLogData.getGirth_Cm().equals("0.0") || fishLogData.getGirth_Cm().equals("0")) {
                girthLayout.setVisibility(View.GONE);
            } else {
                girthTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getGirth_Cm(), 4) + " cm");
            }
        }

    }

    /**
     * Length of fish in English and metric units. Displays length according to user preferences of
     * measurement unit chosen.
     */
    private void showLength() {
        // Uses the same field choice and hiding rules as girth, but fills two strings from one
        // value, one for the screen and one for sharing.
        if (measurementUnit.equals("201")) { //Displaying imperial measurement units for length
            if (fishLogData.getLength_In() == null || fishLogData.getLength_In().equals("") || fishLogData.getLength_In().equals("null") || fishLogData.getLength_In().equals("0.0") || fishLogData.getLength_In().equals("0")) {
                lengthLayout.setVisibility(View.GONE);
            } else {
                // The share string is rounded with 0 places, while the on-screen text below uses
                // 4. Shared posts therefore carry a coarser length than the detail row shows.
                lengthText = Rounding.roundToDecimalPlaces(fishLogData.getLength_In(), 0) + " inches";
                lengthTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getLength_In(), 4) + " inches");
            }
        } else { //Metric length measurement units are used
            if (fishLogData.getLength_Cm() == null || fishLogData.getLength_Cm().equals("") || fishLogData.getLength_Cm().equals("null") || fishLogData.getLength_Cm().equals("0.0") || fishLogData.getLength_Cm().equals("0")) {
                lengthLayout.setVisibility(View.GONE);
            } else {
                lengthText = Rounding.roundToDecimalPlaces(fishLogData.getLength_Cm(), 0) + " cm";
                lengthTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getLength_Cm(), 4) + " cm");
            }
        }
    }

    /**
     * Visibility of the local log icon.
     */
    private void showLocalLogVisibility() {
        // The icon is shown only for the exact flag "local". A null flag or any other value hides
        // it.
        if (fishLogData.getFlag() != null && fishLogData.getFlag().equals("local")) {
            localLogLayout.setVisibility(View.VISIBLE);
        } else {
            localLogLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the lure name as stored and hides the row for null, "", "null" or " ".
     */
    private void showLure() {
        if (fishLogData.getLureName() == null || fishLogData.getLureName().equals("") || fishLogData.getLureName().equals("null")
                || fishLogData.getLureName().equals(" ")) {
            lureLayout.setVisibility(View.GONE);
        } else {
            lureTextView.setText(fishLogData.getLureName());
        }
    }

    /**
     * Same blank rules as the lure row, applied to the method name.
     */
    private void showMethod() {
        if (fishLogData.getMethodname() == null || fishLogData.getMethodname().equals("")
                || fishLogData.getMethodname().equals(" ") || fishLogData.getMethodname().equals("null")) {
            methodLayout.setVisibility(View.GONE);
        } else {
            methodTextView.setText(fishLogData.getMethodname());
        }
    }

    private void showPrecipitation() {
        // Only the imperial code "201" reads the inch field here. Any other measurement code reads
        // the millimetre field.
        if (measurementUnit.equals("201")) {
            // As elsewhere, "0" and "0.0" count as no precipitation, so a dry day hides the row.
            // The value is passed to Rounding with 0 places.
            if (fishLogData.getPrecipitationIN() == null || fishLogData.getPrecipitationIN().equals("")
                    || fishLogData.getPrecipitationIN().equals("null") || fishLogData.getPrecipitationIN().equals("0.0")
                    || fishLogData.getPrecipitationIN().equals("0")) {
                precipitationLayout.setVisibility(View.GONE);
            } else {
                precipitationText.setText(Rounding.roundToDecimalPlaces(fishLogData.getPrecipitationIN(), 0) + " inches");
            }
        } else {
            if (fishLogData.getPrecipitationMM() == null || fishLogData.getPrecipitationMM().equals("")
                    || fishLogData.getPrecipitationMM().equals("null") || fishLogData.getPrecipitationMM().equals("0.0")
                    || fishLogData.getPrecipitationMM().equals("0")) {
                precipitationLayout.setVisibility(View.GONE);
            } else {
                precipitationText.setText(Rounding.roundToDecimalPlaces(fishLogData.getPrecipitationMM(), 0) + " mm");
            }
        }
    }

    /**
     * Barometric pressure at the time of fish catch. Displays pressure according to user preferences
     * of measurement unit chosen.
     */
    private void showPressure() {
        // Pressure is stored once, in millibars, and converted for display. The row is hidden for
        // the blank strings and for zero before any parsing happens.
        if (fishLogData.getPressure() == null || fishLogData.getPressure().equals("") || fishLogData.getPressure().equals("null")
                || fishLogData.getPressure().equals("0.0") || fishLogData.getPressure().equals("0")) {
            pressureLayout.setVisibility(View.GONE);
        } else {
            if (measurementUnit.equals("201")) {
                // Imperial display multiplies the millibar value by 0.0295301. For example, "1013"
                // gives about 29.914, which is then passed to Rounding with 3 places and shown
                // with " in". A value that is not numeric makes parseFloat throw here.
                pressureTextView.setText(Rounding.roundToDecimalPlaces("" + Float.parseFloat(fishLogData.getPressure()) * 0.0295301f, 3) + " in");
            } else {
                // Any code other than "201" shows the stored string as it is, with no rounding.
                pressureTextView.setText(fishLogData.getPressure() + " mbar");
            }
        }
    }

    /**
     * Adds a row for each rigging item of the fish log.
     */
    private void showRiggingItems() {
        // Rows are appended to the riggingItems container, not replaced. This method is therefore
        // called once from onCreate and is not part of the preference listener.
        riggingItemsLayout = (LinearLayout) findViewById(R.id.riggingItems);
        ArrayList<FishLogConstituentData> fishRiggings = new ArrayList<FishLogConstituentData>();
        // The empty list created on the line above is replaced at once by the record's display
        // list, so the loop runs over that returned list.
        fishRiggings = fishLogData.getFishRiggingsDisplay();

        // Each item produces one horizontal row holding its icon, its title and its description,
        // in that order. An empty list adds nothing.
        for (int i = 0; i < fishRiggings.size(); i++) {
            //These are the views that need to be created and added:
            LinearLayout riggingContainer = new LinearLayout(FishLogDetailActivity.this);
            LinearLayout.LayoutParams riggingContainerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            riggingContainer.setOrientation(LinearLayout.HORIZONTAL);
            riggingContainer.setBackgroundResource(R.drawable.logitem_bg);
            riggingContainer.setLayoutParams(riggingContainerLayout);

            ImageView rigIconImageView = new ImageView(FishLogDetailActivity.this);
            // getImageId is used as a drawable resource id and set as the icon view's background.
            rigIconImageView.setBackgroundResource(fishRiggings.get(i).getImageId());

            TextView rigNameTextView = new TextView(FishLogDetailActivity.this);
            LinearLayout.LayoutParams rigNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rigNameParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            // Both text views get the same left margin from the scale_5dp dimension, converted to
            // whole pixels by the int cast, and are centred vertically in the row.
            rigNameParams.setMargins((int) getResources().getDimension(R.dimen.scale_5dp), 0, 0, 0);
            rigNameTextView.setLayoutParams(rigNameParams);
            rigNameTextView.setText(fishRiggings.get(i).getTitle());
            rigNameTextView.setTextAppearance(FishLogDetailActivity.this, R.style.riggingTitle);

            TextView detailsTextView = new TextView(FishLogDetailActivity.this);

            LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            detailsParams.setMargins((int) getResources().getDimension(R.dimen.scale_5dp), 0, 0, 0);
            detailsParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            detailsTextView.setLayoutParams(detailsParams);
            detailsTextView.setText(fishRiggings.get(i).getDescription());
            detailsTextView.setTextAppearance(FishLogDetailActivity.this, R.style.riggingDesc);

            riggingContainer.addView(rigIconImageView);
            riggingContainer.addView(rigNameTextView);
            riggingContainer.addView(detailsTextView);

            riggingItemsLayout.addView(riggingContainer);
        }
    }

    /**
     * getRiggingNames is called with this activity as context up to three times. Only null or ""
     * hide the row, so the text "null" would be displayed.
     */
    private void showRiggingNames() {
        if (fishLogData.getRiggingNames(FishLogDetailActivity.this) == null || fishLogData.getRiggingNames(FishLogDetailActivity.this).equals("")) {
            riggingLayout.setVisibility(View.GONE);
        } else {
            riggingTextView.setText(fishLogData.getRiggingNames(FishLogDetailActivity.this));
        }
    }

    private void showScenario() {
        // The check uses contains, not equals, for "null". Any scenario name that has "null"
        // anywhere in it hides the row, not just the exact word.
        if (fishLogData.getScenName(FishLogDetailActivity.this) == null || fishLogData.getScenName(FishLogDetailActivity.this).equals("")
                || fishLogData.getScenName(FishLogDetailActivity.this).contains("null") || fishLogData.getScenName(FishLogDetailActivity.this).equals(" ")) {
            scenarioLayout.setVisibility(View.GONE);
        } else {
            scenarioTextView.setText(fishLogData.getScenName(FishLogDetailActivity.this));
        }
    }

    /**
     * Only null or "" hide the species row, so the text "null" is shown as a name. speciesName is
     * set only when the row is shown.
     */
    private void showSpecies() {
        if (fishLogData.getFishName() == null || fishLogData.getFishName().equals("")) {
            speciesLayout.setVisibility(View.GONE);
        } else {
            speciesTextView.setText(fishLogData.getFishName());
            speciesName = fishLogData.getFishName();
        }
    }

    /**
     * Uses the same blank rules as the lure row, applied to the structure name.
     */
    private void showStructure() {
        if (fishLogData.getStructureName() == null || fishLogData.getStructureName().equals("") || fishLogData.getStructureName().equals("null")
                || fishLogData.getStructureName().equals(" ")) {
            structureLayout.setVisibility(View.GONE);
        } else {
            structureTextView.setText(fishLogData.getStructureName());
        }
    }

    /**
     * Temperature at the time of fish catch. Displays temperature according to user preferences
     * of measurement unit chosen.
     */
    private void showTemperature() {
        // "301" shows Fahrenheit and every other code shows Celsius. A reading stored as "0" or
        // "0.0" hides the row in either scale.
        if (temperatureUnit.equals("301")) { //Displaying imperial measurement units for temperature
            if (fishLogData.getTempF() == null || fishLogData.getTempF().equals("") || fishLogData.getTempF().equals("null")
                    || fishLogData.getTempF().equals("0.0") || fishLogData.getTempF().equals("0")) {
                temperatureLayout.setVisibility(View.GONE);
            } else {
                temperatureTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getTempF(), 0) + " \u00B0F");
            }
        } else { //Metric measurement units are used
            if (fishLogData.getTempC() == null || fishLogData.getTempC().equals("") || fishLogData.getTempC().equals("null")
                    || fishLogData.getTempC().equals("0.0") || fishLogData.getTempC().equals("0")) {
                temperatureLayout.setVisibility(View.GONE);
            } else {
                temperatureTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getTempC(), 0) + " \u00B0C");
            }
        }
    }

    private void showVisibility() {
        // This row tests for "202" instead of "201". The default "201" and any other code fall
        // through to the second branch, which reads the other visibility field.
        if (measurementUnit.equals("202")) {
            if (fishLogData.getVisibilityKm() == null || fishLogData.getVisibilityKm().equals("") || fishLogData.getVisibilityKm().equals("null")
                    || fishLogData.getVisibilityKm().equals("0.0") || fishLogData.getVisibilityKm().equals("0")) {
                visibilityLayout.setVisibility(View.GONE);
            } else {
                visibilityText.setText(Rounding.roundToDecimalPlaces(fishLogData.getVisibilityKm(), 0) + " km");
            }
        } else {
            if (fishLogData.getVisibilityMt() == null || fishLogData.getVisibilityMt().equals("") || fishLogData.getVisibilityMt().equals("null")
                    || fishLogData.getVisibilityMt().equals("0.0") || fishLogData.getVisibilityMt().equals("0")) {
                visibilityLayout.setVisibility(View.GONE);
            } else {
                visibilityText.setText(Rounding.roundToDecimalPlaces(fishLogData.getVisibilityMt(), 0) + " miles");
            }
        }
    }


    /**
     * Temperature of water at depth of fish catch. Displays temperature according to user preferences
     * of temperature unit chosen.
     */
    private void showWaterTemperature() {
        // Uses the same code test and zero rules as the air temperature row, applied to the water
        // temperature fields.
        if (temperatureUnit.equals("301")) { //Displaying imperial measurement units for temperature
            if (fishLogData.getWaterTempF() == null || fishLogData.getWaterTempF().equals("") || fishLogData.getWaterTempF().equals("null")
                    || fishLogData.getWaterTempF().equals("0.0") || fishLogData.getWaterTempF().equals("0")) {
                waterTemperatureLayout.setVisibility(View.GONE);
            } else {
                waterTemperatureText.setText(Rounding.roundToDecimalPlaces(fishLogData.getWaterTempF(), 0) + " \u00B0F");
            }
        } else { //Metric measurement units are used
            if (fishLogData.getWaterTempC() == null || fishLogData.getWaterTempC().equals("") || fishLogData.getWaterTempC().equals("null")
                    || fishLogData.getWaterTempC().equals("0.0") || fishLogData.getWaterTempC().equals("0")) {
                waterTemperatureLayout.setVisibility(View.GONE);
            } else {
                waterTemperatureText.setText(Rounding.roundToDecimalPlaces(fishLogData.getWaterTempC(), 0) + " \u00B0C");
            }
        }
    }

    /**
     * Sets the image corresponding to the weather icon of the fish log.
     */
    private void showWeatherImage() {
        // Hiding the image view itself also counts toward the condition-section check at the end
        // of onCreate.
        if (fishLogData.getWeatherImage() == null || fishLogData.getWeatherImage().equals("")
                || fishLogData.getWeatherImage().equals("null") || fishLogData.getWeatherImage().equals("0.0")
                || fishLogData.getWeatherImage().equals("0")) {
            weatherImageView.setVisibility(View.GONE);
        } else {
            //The image name is stored with its extension, so it is trimmed from the string.
            String imageName = fishLogData.getWeatherImage().substring(0, fishLogData.getWeatherImage().indexOf("."));
            // For a stored name such as "rain.png", the lookup uses "rain" as a drawable name in
            // this package. getIdentifier returns 0 when no drawable has that name, and that case
            // falls back to the sunny image.
            int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
            Log.d("img name: ", fishLogData.getWeatherImage());
            Log.d("res Id: ", String.valueOf(id));
            if (id == 0) {
                weatherImageView.setImageResource(R.drawable.sunny);
            } else {
                weatherImageView.setImageResource(id);
            }
        }
    }

    /**
     * Logic for displaying the correct URL to the fish log.
     */
    private void showWeblogLink() {
        // Hidden for guests (empty token) and for local logs, which have no web page. Otherwise
        // this sets webLogUrl, which the link click and the share click both read later.
        AccessToken accessToken = AccessToken.getInstance(this);
        if (accessToken.getAccessToken().equals("") || fishLogData.getFlag().equals("local")) {
            weblogLinkLayout.setVisibility(View.GONE);
        } else {
            // The link is built from a fixed base plus getIDFish, and the same string is
            // displayed, logged and stored for sharing.
            webLogUrl = "https://logs.example/index.php?page=fishing_my_fish_log_details&show_log_details=" + fishLogData.getIDFish();
            Log.i("WebLogURL", webLogUrl);
            weblogLinkTextView.setText(webLogUrl);
            weblogLinkTextView.setTextColor(getResources().getColor(R.color.color_blue));
            weblogLinkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is sent before the link opens, and the URL is handed to whichever
                    // app handles ACTION_VIEW.
                    sendEvent("Fish log detail", "Website log link");
                    Intent view = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(webLogUrl));
                    startActivity(view);
                }
            });
        }
    }

    /**
     * Weight in English and metric units of fish. Displays weight according to user preferences of
     * measurement unit chosen.
     */
    private void showWeight() {
        // In imperial mode, pounds and ounces are separate fields and either one alone is enough
        // to show the row. For example, pounds "3" and ounces "4" give the pounds part of "3"
        // followed by ", " and the rounded ounces; pounds alone omit the ounce part.
        if (measurementUnit.equals("201")) { //Displaying imperial measurement units for weight
            if (!(fishLogData.getWeight_P() == null || fishLogData.getWeight_P().equals("") || fishLogData.getWeight_P().equals("null")
                    || fishLogData.getWeight_P().equals("0.0") || fishLogData.getWeight_P().equals("0"))) {
                // Pounds go through removeStringDecimalPart, while ounces go through
                // roundToDecimalPlaces with 0 places.
                weightText = Rounding.removeStringDecimalPart(fishLogData.getWeight_P()) + " lbs";
                if (!(fishLogData.getWeight_O() == null || fishLogData.getWeight_O().equals("") || fishLogData.getWeight_O().equals("null")
                        || fishLogData.getWeight_O().equals("0.0") || fishLogData.getWeight_O().equals("0"))) {
                    weightText = weightText + ", " + Rounding.roundToDecimalPlaces(fishLogData.getWeight_O(), 0) + " oz";
                }
                weightTextView.setText(weightText);
            } else if (!(fishLogData.getWeight_O() == null || fishLogData.getWeight_O().equals("") || fishLogData.getWeight_O().equals("null")
                    || fishLogData.getWeight_O().equals("0.0") || fishLogData.getWeight_O().equals("0"))) {
                // Reached when pounds are blank or zero but ounces are present, so only the ounce
                // amount is shown.
                weightText = Rounding.roundToDecimalPlaces(fishLogData.getWeight_O(), 0) + " oz";
                weightTextView.setText(weightText);
            } else {
                weightLayout.setVisibility(View.GONE);
            }
        } else { //Metric weight measurement units are used
            // The row is hidden only when both the kilogram and gram fields are blank or zero. If
            // either has a value, both are parsed and combined.
            if (!((fishLogData.getWeight_K() == null || fishLogData.getWeight_K().equals("") || fishLogData.getWeight_K().equals("null")
                    || fishLogData.getWeight_K().equals("0.0") || fishLogData.getWeight_K().equals("0"))
                    && (fishLogData.getWeight_G() == null || fishLogData.getWeight_G().equals("") || fishLogData.getWeight_G().equals("null")
                    || fishLogData.getWeight_G().equals("0.0") || fishLogData.getWeight_G().equals("0")))) {

                // A field that is null or not numeric, including the text "null", is caught and
                // counts as 0, so a lone gram value still produces a total.
                float kilograms = 0;
                try {
                    kilograms = Float.parseFloat(fishLogData.getWeight_K());
                } catch (NumberFormatException | NullPointerException ex) {

                }
                float grams = 0;
                try {
                    grams = Float.parseFloat(fishLogData.getWeight_G());
                } catch (NumberFormatException | NullPointerException ex) {

                }
                // Grams are folded into kilograms. For example, "2" kg and "500" g give 2 +
                // 500/1000 = 2.5 before rounding with 4 places.
                kilograms += grams / 1000;
                weightTextView.setText(Rounding.roundToDecimalPlaces(kilograms + "", 4) + " kg");
                // The share string is built from the same rounded value as the on-screen text,
                // unlike length, which shares a coarser value.
                weightText = Rounding.roundToDecimalPlaces(kilograms + "", 4) + " kg";
            } else {
                weightLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wind speed in English and metric units. Direction of wind at the time of fish catch. Displays
     * speed according to user preferences of speed unit chosen.
     */
    private void showWindSpeed() {
        // The direction is an optional suffix, and the blank and zero strings drop it. The speed
        // fields decide on their own whether the row is shown.
        String direction;
        if (fishLogData.getWindDirection() == null || fishLogData.getWindDirection().equals("") || fishLogData.getWindDirection().equals("null")
                || fishLogData.getWindDirection().equals("0.0") || fishLogData.getWindDirection().equals("0")) {
            direction = "";
        } else {
            // The direction is trimmed, so a stored " NW " becomes " from NW" after the speed and
            // its unit.
            direction = " from " + fishLogData.getWindDirection().trim();
        }

        // Only "402" shows km/h. The default "401" and every other code show mph.
        if (speedUnit.equals("402")) { //Displaying kilometers per hour unit for wind speed
            if (fishLogData.getWindSpeedKMPH() == null || fishLogData.getWindSpeedKMPH().equals("") || fishLogData.getWindSpeedKMPH().equals("null")
                    || fishLogData.getWindSpeedKMPH().equals("0.0") || fishLogData.getWindSpeedKMPH().equals("0")) {
                windSpeedLayout.setVisibility(View.GONE);
            } else {
                windSpeedTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getWindSpeedKMPH(), 0) + " kph" + direction);
            }
        } else { //Mile per hour unit is used
            if (fishLogData.getWindSpeedMPH() == null || fishLogData.getWindSpeedMPH().equals("") || fishLogData.getWindSpeedMPH().equals("null")
                    || fishLogData.getWindSpeedMPH().equals("0.0") || fishLogData.getWindSpeedMPH().equals("0")) {
                windSpeedLayout.setVisibility(View.GONE);
            } else {
                windSpeedTextView.setText(Rounding.roundToDecimalPlaces(fishLogData.getWindSpeedMPH(), 0) + " mph" + direction);
            }
        }
    }

    /**
     * Supplies BaseActivity with the fishlog_detail layout, the layout that declares the ids
     * looked up in onCreate.
     */
    @Override
    public int getLayoutXML() {
        return R.layout.fishlog_detail;
    }

    @Override
    public int getMenuId() {
        return 1;
    }

    /**
     * Loads an image for display in an {@code ImageView}.
     */
    private class ImageLoadTask extends AsyncTask<ImageView, Void, Bitmap> {

        /**
         * The progress dialog is created in onPreExecute on the UI thread and dismissed in
         * onPostExecute, whether or not the image loaded.
         */
        private ProgressDialog progressDialog;
        /**
         * Captured from the execute argument in doInBackground and used in onPostExecute.
         * AsyncTask makes writes from doInBackground visible to onPostExecute.
         */
        private ImageView imageView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(FishLogDetailActivity.this, "", "Loading...");
        }

        @Override
        protected Bitmap doInBackground(ImageView... image) {
            imageView = image[0];
            Bitmap bitmap = null;
            // A blank or "null" path returns null without a network call, which makes
            // onPostExecute show the noimage placeholder.
            if (imagePath == null || imagePath.equals("") || imagePath.equals("null")) {
                return bitmap;
            }
            try {
                // OutOfMemoryError is caught together with the URL and IO errors. Each of these
                // leaves bitmap null, so a failed download shows the placeholder instead of ending
                // the activity.
                bitmap = samplingImages.decodeBitmapFromServer(imagePath, screenWidth, screenHeight);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Runs on the UI thread. A null result means no path, an error or a failed decode, and
            // all of these show the noimage drawable.
            if (imageView != null) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                } else {
                    imageView.setImageResource(R.drawable.noimage);
                }
            }
            // Dismissed only if it is still showing, so a dialog already closed by the user or the
            // system is left alone.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Loads audio file for playback.
     */
    private class AudioPlayTask extends AsyncTask<Void, Void, Void> implements MediaPlayer.OnPreparedListener {
        /**
         * The progress dialog is shown before the background work starts and dismissed in
         * onPostExecute, after playback has started or failed.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(FishLogDetailActivity.this, "", "Loading...");
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // The previous player is released and replaced from the background thread. The field
            // is shared with the local audio click and onDestroy, which use it on the UI thread.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // Audio is routed to the music stream, so the media volume controls apply. The
            // local-file branch does not set a stream type.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {
                mediaPlayer.setDataSource(audioPath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // prepare() blocks until the remote audio is buffered, which is why this runs in
                // doInBackground. Any failure is printed and playback does not start.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

            // Runs on the UI thread after prepare and start have returned or failed, so the
            // loading dialog covers the whole buffering wait.
            if (progressDialog!= null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPrepared(MediaPlayer player) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Releasing and clearing the shared player stops any playing attachment when the screen is
     * destroyed. The null check covers screens where no audio was ever played.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Back simply finishes this screen, like the back arrow, and leaves the list activity below it
     * in place.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
}
