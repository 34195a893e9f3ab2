// Stand-in for Google Maps' map view (com.google.android.gms.maps.MapView): a plain view that draws
// its in-memory GoogleMap and turns touches into taps, long presses, marker drags and pans. The map
// is handed out on the main looper, after the call.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Extends a plain View, unlike the library's MapView, which is a FrameLayout.
 */
public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;
    private Marker dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dragging = map.longPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
                if (dragging == null) {
                    map.pan(distanceX, distanceY);
                }
                return true;
            }
        });
    }

    /**
     * No main-thread check here, unlike the library, which throws IllegalStateException when
     * called off the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    map.drag(dragging, event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Marker marker = dragging;
                    dragging = null;
                    gestures.onTouchEvent(event);
                    map.endDrag(marker);
                    return true;
                default:
                    break;
            }
        }
        return gestures.onTouchEvent(event);
    }
}
