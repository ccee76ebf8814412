/*
 * Turns a vertical fling on the page into a call on MainWeb: upward calls upToBottom, downward
 * calls downToBottom, and short, slow or mostly sideways flings do nothing.
 */
package net.dalnevio.browser;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A fling up on the page shows MainWeb's popup menu, a fling down hides it.
 */
public class WebGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MIN_VELOCITY = 200;
    private final MainWeb mainWeb;

    public WebGestureListener(MainWeb mainWeb) {
        this.mainWeb = mainWeb;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float distanceY = e2.getY() - e1.getY();
        // All three checks must pass. For example, y going from 800 to 600 gives -200, which is at
        // least 120; with 50 pixels sideways and a velocityY of -1500, this counts as an upward
        // fling.
        if (Math.abs(distanceY) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY
                || Math.abs(distanceY) < Math.abs(e2.getX() - e1.getX())) {
            return false;
        }
        if (distanceY < 0) {
            mainWeb.upToBottom();
        } else {
            mainWeb.downToBottom();
        }
        return true;
    }
}
