/*
 * Application startup: multidex is installed first, then `onCreate` starts the Facebook SDK on API
 * 15 and above, initializes the Aeris engine, creates a silent default notification channel on API
 * 26 and above, turns the periodic notification work on or off from a stored preference, and sets
 * lightning point parameters on the Aeris maps engine. `enableNotificationService` is the switch
 * for that periodic work: on API 26 and above it hands a persisted job to `JobScheduler`, and on
 * older versions it sets or cancels a repeating `AlarmManager` alarm that starts
 * `NotificationService`.
 */
package com.mivavio.fishinmobile;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.lannebex.aeris.communication.AerisEngine;
import com.lannebex.aeris.logging.Logger;
import com.lannebex.aeris.maps.AerisMapsEngine;
import com.mivavio.fishinmobile.core.prefs.PreferenceHelper;
import com.mivavio.fishinmobile.aeris.fromdemo.DemoNotificationHelper;
import com.mivavio.fishinmobile.aeris.service.NotificationJobService;
import com.mivavio.fishinmobile.aeris.service.NotificationService;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

public class FishingMobileApplication extends MultiDexApplication {
  // Primary notification channel used for system notifications

  public static final String PRIMARY_NOTIF_CHANNEL = "default";
  /**
   * Request code of the alarm `PendingIntent`; cancelling matches the alarm set earlier only
   * because both paths use this same code and an equal `Intent`.
   */
  public static final int PRIMARY_FOREGROUND_NOTIF_SERVICE_ID = 1001;
  /**
   * Job id for the `JobScheduler` path; scheduling again with the same id replaces the pending job
   * rather than adding a second one.
   */
  public static final int NOTIFICATION_JOB_ID = 2001;

  private static final String TAG = FishingMobileApplication.class.getSimpleName();


  public static int activityCounter;

  /**
   * Schedules the notification job on API 26 and above; on older versions
   * sets or cancels the {@link NotificationService} alarm.
   */
  public static void enableNotificationService(Context context,
                                               boolean enable) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Logger.d(TAG, "enableNotificationService() - using JobScheduler");

      ComponentName serviceComponent = new ComponentName(context,
          NotificationJobService.class);
      // Times are in milliseconds: 1000 * 60 * 15 = 900,000 ms minimum delay and 1000 * 60 * 20 =
      // 1,200,000 ms override deadline; `setPersisted(true)` keeps the job across reboots and
      // requires the `RECEIVE_BOOT_COMPLETED` permission.
      JobInfo.Builder builder = new JobInfo.Builder(NOTIFICATION_JOB_ID,
          serviceComponent)
          // approx 15m
          .setMinimumLatency(1000 * 60 * 15)
          // no later than 20m (actual system latency may be larger)
          .setOverrideDeadline(1000 * 60 * 20)
          .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
          .setPersisted(true);

      JobScheduler jobScheduler = (JobScheduler) context.getSystemService(
          Context.JOB_SCHEDULER_SERVICE);
      jobScheduler.schedule(builder.build());

    } else {
      // set up our alarm to blast a notification intent
      Intent intent = new Intent(context.getApplicationContext(),
          NotificationService.class);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(
          Context.ALARM_SERVICE);
      // Built on both enable and disable calls so that `alarmManager.cancel` below receives a
      // `PendingIntent` equal to the one the alarm was set with.
      PendingIntent pIntent = PendingIntent.getService(context,
          PRIMARY_FOREGROUND_NOTIF_SERVICE_ID, intent, 0);

      // fire the notification right away, then roughly once every 15 min
      if (enable) {
        // `ELAPSED_REALTIME` counts from boot and does not wake the device, so a trigger time of 0
        // is already past and the first run comes once the device is awake.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                0,
                (1000 * 60 * 15), pIntent);

      } else {
        // clear out whatever notifications the service has
        DemoNotificationHelper.clearDemoNotifications(context);
        // cancel the alarm and swipe out the pending intent
        alarmManager.cancel(pIntent);

      }
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  /**
   * Returns whether a class with the given name can be loaded.
   */
  public boolean isClass(String name) {

    // `Class.forName` also runs the class's static initializers; only `ClassNotFoundException` and
    // `NoClassDefFoundError` become false, and any other error propagates to the caller.
    boolean rv = true;
    try {
      Class<?> clazz = Class.forName(name);
    } catch (ClassNotFoundException | NoClassDefFoundError e) {
      rv = false;
    }

    return rv;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    int apiVersion = android.os.Build.VERSION.SDK_INT;
    // `ICE_CREAM_SANDWICH_MR1` is API 15, so the Facebook SDK is not initialized below it; request
    // logging is added only when `ConstantURL.DEBUG_MODE` is set.
    if (apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      FacebookSdk.sdkInitialize(getApplicationContext());
      if (ConstantURL.DEBUG_MODE) {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
      }
    }

    // Initialize the Aeris SDK
    {
      AerisEngine.initWithKeys("YOUR_AERIS_CLIENT_ID", "YOUR_AERIS_CLIENT_SECRET", this);
    }


    // create a required notification channel for >= API 26
    if (apiVersion >= Build.VERSION_CODES.O) {
      // `IMPORTANCE_NONE` keeps notifications on this channel from showing. Creating a channel
      // whose id already exists does not change its importance, so edits here do not reach
      // existing installs.
      NotificationManager notificationManager = (NotificationManager) getSystemService(
          Context.NOTIFICATION_SERVICE);
      NotificationChannel notificationChannel = new NotificationChannel(
          PRIMARY_NOTIF_CHANNEL, PRIMARY_NOTIF_CHANNEL,
          NotificationManager.IMPORTANCE_NONE);

      notificationChannel.setLightColor(Color.TRANSPARENT);
      notificationChannel.setLockscreenVisibility(
          Notification.VISIBILITY_SECRET);

      notificationManager.createNotificationChannel(notificationChannel);
    }

    // enable app notifications
    enableNotificationService(this, PreferenceHelper.getBoolean(this,
          getString(R.string.pref_ntf_enabled)));

    // Fetched after `AerisEngine.initWithKeys` has run; the lightning settings are written into
    // the shared instance's default point parameters.
    AerisMapsEngine aerisMapsEngine = AerisMapsEngine.getInstance(this);
    aerisMapsEngine.getDefaultPointParameters().setLightningParameters("dt:-1", 500, null, null);
  }
}
