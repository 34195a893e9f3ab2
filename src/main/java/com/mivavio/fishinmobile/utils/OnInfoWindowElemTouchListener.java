/*
 * Turns raw touches on a view inside a map marker's info window into a confirmed click. onTouch
 * tracks a pressed flag: a down inside the view's bounds starts a press, and an up inside
 * schedules confirmClickTask after 150 ms. A cancel, or any event outside the bounds, ends the
 * press and drops a pending confirmation. Each press change calls showInfoWindow on the marker so
 * the window is drawn again. Subclasses receive onClickConfirmed only when the delayed task still
 * finds the press active.
 */
package com.mivavio.fishinmobile.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener, View.OnClickListener{

    private final View view;

    /**
     * Created with the constructing thread's Looper, so the listener must be built on a thread
     * that has one.
     */
    private final Handler handler = new Handler();

    private Marker marker;

    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view) {
        this.view = view;
    }

    /**
     * The two drawables are accepted but not stored.
     */
    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal,
                                         Drawable bgDrawablePressed) {
        this.view = view;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        // Bounds are in the view's own coordinates; an event at x = -5, for example, falls outside
        // and only ends the press.
        if (0 <= event.getX() && event.getX() <= view.getWidth() &&
                0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;

                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickTask, 150);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // If the touch goes outside of the view's area
            // (like when moving finger out of the pressed button)
            // just release the press
            endPress();
        }
        // Every event is consumed, inside or outside the bounds.
        return true;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickTask);
                if (marker != null)
                    marker.showInfoWindow();

        }
    }


    /**
     * Returns true only when a press was active, which lets confirmClickTask fire at most one
     * click per press.
     */
    private boolean endPress() {
        if (pressed) {
            this.pressed = false;
            handler.removeCallbacks(confirmClickTask);
            if (marker != null)
                marker.showInfoWindow();
            return true;
        } else
            return false;
    }


    private final Runnable confirmClickTask = new Runnable() {
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };


    public void onClick(View v) {

    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
