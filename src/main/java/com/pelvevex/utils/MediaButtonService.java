/*
 * Turns media-button broadcasts into playback commands, and pauses the shared player on a "delete"
 * action. Play, pause and headset-hook taps are counted in a static counter. clickRunnable
 * resolves the count 500 ms after the last tap: one tap plays, two skip to the next track, and
 * three or more go back. The next and previous keys act at once. Stop acts on key-down. sendEvent
 * forwards each command as a string array through InterfaceUtils when the Globals database exists.
 * Otherwise it opens the library page.
 */
package com.pelvevex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.pelvevex.libs.utils.InterfaceUtils;

@SuppressWarnings("deprecation")
public class MediaButtonService extends BroadcastReceiver {

    /**
     * Static because the system may deliver each tap to a new receiver instance, so the count must
     * outlive any single instance.
     */
    static int pressCount = 0;

    /**
     * Static like pressCount, so that a tap delivered to a new receiver instance can cancel the
     * runnable that an earlier instance posted.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    public final String ACTION_PLAY = "action_play";
    public final String ACTION_NEXT = "action_next";
    public final String ACTION_PREVIOUS = "action_previous";

    /**
     * Reads pressCount only when it fires, so every tap made within the window counts, and it
     * resets the count for the next sequence. Example: two taps 300 ms apart fire this 500 ms
     * after the second tap with a count of 2, which sends ACTION_NEXT.
     */
    Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressCount == 1) {
                sendEvent(ACTION_PLAY);
            }
            else if (pressCount == 2) {
                sendEvent(ACTION_NEXT);
            }
            else if (pressCount >= 3) {
                sendEvent(ACTION_PREVIOUS);
            }
            pressCount = 0;
        }
    };

    /**
     * Set on every onReceive and read by sendEvent when the delayed runnable fires, so it is the
     * context of the instance that posted that runnable.
     */
    private Context mContext;

    public MediaButtonService() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String intentAction = intent.getAction();
        // Other actions never reach abortBroadcast; only "delete" does anything, and only if the
        // player exists and is playing.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            if (intentAction.equals("delete")) {
                if (Globals.getInstance().mediaPlayer != null && Globals.getInstance().mediaPlayer.isPlaying()) {
                    Globals.getInstance().mediaPlayer.pause();
                }
            }
            return;
        }
        // A media-button intent without a key event returns early, also without aborting the
        // broadcast.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();
        // Only key-up counts as a tap, so the down/up pair of one press adds just 1 to the count.
        if (action == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                pressCount++;
                // Every tap removes whatever runnable an earlier instance posted on the shared
                // handler, which is what lets every tap restart the 500 ms window.
                if (pressCount >= 1) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(clickRunnable, 500);
                }
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                sendEvent(ACTION_NEXT);
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                sendEvent(ACTION_PREVIOUS);
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                sendEvent(ACTION_PLAY);
            }
        }
        else if (action == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                sendEvent("ACTION_STOP");
            }
        }
        try {
            // Stops lower-priority receivers of an ordered broadcast from also handling this
            // button; any exception the call raises is swallowed.
            abortBroadcast();
        } catch (Exception ignored) {

        }
    }

    /**
     * Play, previous and next all send a "PLAY" array that differs only in its second element.
     * Without a database, each of them opens the library page instead. Stop sends only when the
     * database exists and never redirects.
     */
    private void sendEvent(String action) {
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            if (Globals.getInstance().mDatabase == null) {
                ReplaceTo.libraryPage(mContext);
            }
            else {
                InterfaceUtils.sendEvent(new String[] { "PLAY", "0", "1", "1" });
            }
        }
        else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            if (Globals.getInstance().mDatabase == null) {
                ReplaceTo.libraryPage(mContext);
            }
            else {
                InterfaceUtils.sendEvent(new String[] { "PLAY", "2", "1", "1" });
            }
        }
        else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            if (Globals.getInstance().mDatabase == null) {
                ReplaceTo.libraryPage(mContext);
            }
            else {
                InterfaceUtils.sendEvent(new String[] { "PLAY", "3", "1", "1" });
            }
        }
        else if (action.equalsIgnoreCase("ACTION_STOP")) {
            if (Globals.getInstance().mDatabase != null) {
                InterfaceUtils.sendEvent(new String[] { "ACTION_STOP", "3" });
            }
        }
    }
}
