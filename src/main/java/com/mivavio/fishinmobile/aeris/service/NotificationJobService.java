package com.mivavio.fishinmobile.aeris.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.mivavio.fishinmobile.FishingMobileApplication;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.aeris.fromdemo.DemoNotificationHelper;
import com.mivavio.fishinmobile.core.prefs.PreferenceHelper;

/**
 * Job 2001 (API 26+): while notifications are on, posts the current conditions and schedules the
 * next run 15-20 minutes later; when they are off, clears the notification and stops repeating.
 */
public class NotificationJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (!PreferenceHelper.getBoolean(this, getString(R.string.pref_ntf_enabled))) {
            DemoNotificationHelper.clearDemoNotifications(this);
            return false;
        }
        DemoNotificationHelper.showCurrentConditions(this, new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
                FishingMobileApplication.enableNotificationService(NotificationJobService.this, true);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        FishingMobileApplication.enableNotificationService(this, true);
        return false;
    }
}
