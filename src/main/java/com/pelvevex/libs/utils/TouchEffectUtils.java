package com.pelvevex.libs.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed. The touch is not consumed, so clicks still reach the view.
 */
public class TouchEffectUtils {

    public static void attach(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL also restores full alpha, for example when a scrolling parent takes over
                // the touch.
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            // Returning false leaves the event to the view's own handling, so clicks and long
            // clicks still fire.
            return false;
        });
    }
}
