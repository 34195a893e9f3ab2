/*
 * Started service that posts the current conditions once for each start command, then stops
 * itself.
 */
package com.mivavio.fishinmobile.aeris.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivavio.fishinmobile.aeris.fromdemo.DemoNotificationHelper;

/**
 * Run by the 15-minute alarm (before API 26): posts the current conditions, then stops.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        DemoNotificationHelper.showCurrentConditions(this, new Runnable() {
            @Override
            public void run() {
                // Runs only after the asynchronous fetch ends, so the service stays alive until
                // then. stopSelf(startId) stops it only if no newer start has arrived.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
