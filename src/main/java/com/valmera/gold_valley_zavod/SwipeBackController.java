package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Closes the activity on a swipe to the right. The activity passes every touch from its
 * dispatchTouchEvent, before any view takes it; a mostly horizontal move to the right of at least
 * 100 dp between finger down and up finishes it.
 */
public class SwipeBackController {
    private final Activity activity;
    private final float minMasofa;
    private float startX, startY;
    private boolean kuzatilyapti;

    public SwipeBackController(Activity activity) {
        this.activity = activity;
        minMasofa = 100 * activity.getResources().getDisplayMetrics().density;
    }

    /** Returns true when the event ended a swipe and the activity was finished. */
    public boolean processEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                kuzatilyapti = true;
                break;
            case MotionEvent.ACTION_UP:
                if (kuzatilyapti) {
                    kuzatilyapti = false;
                    float dx = event.getX() - startX;
                    float dy = Math.abs(event.getY() - startY);
                    if (dx >= minMasofa && dx > 2 * dy) {
                        activity.finish();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                kuzatilyapti = false;
                break;
        }
        return false;
    }
}
