/*
 * Builds and posts the current-weather notification. showCurrentConditions gets the place from
 * WeatherRequests.chosenPlace, asks for the closest observation with only the fields post needs,
 * and passes the first response to post. The caller's Runnable runs after success, after failure,
 * and when no place is known, and that is how the job and alarm services know they can finish.
 * post and clearDemoNotifications share NOTIFICATION_ID, so each post replaces the previous
 * notification and a clear removes it.
 */
package com.mivavio.fishinmobile.aeris.fromdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lannebex.aeris.communication.fields.Fields;
import com.lannebex.aeris.communication.fields.ObservationFields;
import com.lannebex.aeris.communication.loaders.ObservationsTask;
import com.lannebex.aeris.communication.loaders.ObservationsTaskCallback;
import com.lannebex.aeris.communication.parameter.ParameterBuilder;
import com.lannebex.aeris.communication.parameter.PlaceParameter;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.Observation;
import com.lannebex.aeris.response.ObservationResponse;
import com.mivavio.fishinmobile.FishingMobileApplication;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.aeris.view.ObservationMarker;
import com.mivavio.fishinmobile.core.fragments.WeatherRequests;

import java.util.List;

/**
 * The current-conditions notification: fetched for the chosen place (or the device's place) and
 * posted on the app's "default" channel; cleared when notifications are turned off.
 */
public class DemoNotificationHelper {

    /**
     * Equal to the app's foreground service notification id, and also used below as the
     * PendingIntent request code, so posting again replaces the shown notification instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = FishingMobileApplication.PRIMARY_FOREGROUND_NOTIF_SERVICE_ID;

    public static void clearDemoNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Fetches the closest observation and posts it; done runs afterwards either way (also when no
     * place is known).
     */
    public static void showCurrentConditions(final Context context, final Runnable done) {
        PlaceParameter place = WeatherRequests.chosenPlace(context);
        // With no chosen place and no known device location nothing is fetched or posted, but done
        // still runs so the calling job or service can finish.
        if (place == null) {
            done.run();
            return;
        }
        // Only the fields that post reads are requested: icon, both temperatures, weather text and
        // place.
        ParameterBuilder builder = new ParameterBuilder().withFields(ObservationFields.ICON, ObservationFields.TEMP_C,
                ObservationFields.TEMP_F, ObservationFields.WEATHER, Fields.PLACE);
        new ObservationsTask(context, new ObservationsTaskCallback() {
            @Override
            public void onObservationsLoaded(List<ObservationResponse> observations) {
                // Only the first response in the list is shown.
                post(context, observations.get(0));
                done.run();
            }

            @Override
            public void onObservationsFailed(AerisError error) {
                // On failure nothing is posted, so any earlier notification stays as it was.
                done.run();
            }
        }).requestClosest(place, builder.build());
    }

    private static void post(Context context, ObservationResponse response) {
        Observation ob = response.getObservation();
        // Same unit rule as the weather screen: "301" is Fahrenheit.
        boolean fahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.temperature_unit_key), "301").equals("301");
        // For example, weather Cloudy and tempF 72 with the Fahrenheit setting give "Cloudy,
        // 72°F", and with no weather text just "72°F". An unset unit preference counts as
        // Fahrenheit.
        String text = (ob.weather != null ? ob.weather + ", " : "") + (fahrenheit ? ob.tempF + "°F" : ob.tempC + "°C");
        String title = response.getPlace() != null && response.getPlace().name != null
                ? response.getPlace().name : "Current conditions";

        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT updates the existing PendingIntent with this request code instead of
        // making a second one. A tap opens the app's launcher screen.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From API 26 a notification needs a channel, and older versions use the constructor
        // without one.
        Notification.Builder notificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, FishingMobileApplication.PRIMARY_NOTIF_CHANNEL)
                : new Notification.Builder(context);
        Notification notification = notificationBuilder
                .setSmallIcon(ObservationMarker.iconResource(context, ob.icon))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
