/*
 * Robolectric tests play three seeded songs from the songs tab (page 3) and check playback through
 * the Globals media player and current item. They also cover the player views, the foreground
 * notification service, media keys, phone calls, the ads and the rating prompt. Each test starts a
 * new device and keeps the activity controller, so lifecycle steps can be driven by hand. Private
 * fields of the activity, the service and the platform media session are read by reflection
 * wherever there is no getter.
 */
package com.pelvevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.pelvevex.Host;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.InterstitialUtils;
import com.pelvevex.utils.MediaButtonService;
import com.pelvevex.utils.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Kept so tests can pause, resume, stop and destroy the activity themselves.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        Host.addSong("a.mp3", "Alpha", "Ann", "First", "Pop", 200000);
        // The last argument is the length in milliseconds: 210000 ms is 3 min 30 s, shown below as
        // 03:30.
        Host.addSong("b.mp3", "Bravo", "Bob", "Second", "Rock", 210000);
        Host.addSong("c.mp3", "Charlie", "Cid", "Third", "Jazz", 220000);
        controller = Host.start(null);
        activity = controller.get();
    }

    /**
     * A row click on the songs page starts that song, unless select mode is on.
     */
    private void playRow(int position) {
        Host.clickRow(activity, 3, position);
    }

    /**
     * Name of the item Globals marks as current, in upper case, such as BRAVO.
     */
    private String current() {
        return Globals.getInstance().mCurrentItem.mDisplayName;
    }

    /**
     * Clicks the view, then drains the main looper so the player has reacted before the next
     * assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    @Test
    public void playPauseAndSeek() {
        playRow(1);
        assertEquals("BRAVO", ((TextView) activity.findViewById(R.id.tvSongName)).getText().toString());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tvArtist)).getText().toString());
        assertEquals("03:30", ((TextView) activity.findViewById(R.id.tvTotalTime)).getText().toString());
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());
        click(R.id.imgPlay);
        assertFalse(Globals.getInstance().mediaPlayer.isPlaying());
        click(R.id.imgPlay);
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());

        SeekBar bar = activity.findViewById(R.id.sbMain);
        // Setting progress alone does not seek; the touch-up ends the drag, and only then does the
        // player move to 60000 ms.
        bar.setProgress(60000);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        assertEquals(60000, Globals.getInstance().mediaPlayer.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousInOrderAndShuffled() {
        // This click leaves shuffle off, as the in-order steps below show; the second click
        // further down turns it on.
        click(R.id.imgRandom);
        playRow(0);
        click(R.id.imgNext);
        assertEquals("BRAVO", current());
        // Next wraps from the last song to the first (Bravo, Charlie, Alpha), and previous wraps
        // back to Charlie.
        click(R.id.imgNext);
        click(R.id.imgNext);
        assertEquals("ALPHA", current());
        click(R.id.imgPre);
        assertEquals("CHARLIE", current());

        // Shuffle plays every song once before any repeats, and previous walks back the history.
        click(R.id.imgRandom);
        HashSet<String> played = new HashSet<>();
        played.add(current());
        click(R.id.imgNext);
        String second = current();
        played.add(second);
        click(R.id.imgNext);
        played.add(current());
        // Three distinct names after two skips show that no song repeated.
        assertEquals(3, played.size());
        click(R.id.imgPre);
        assertEquals(second, current());
    }

    @Test
    public void repeatModesDecideWhatCompletionDoes() {
        ImageView repeat = activity.findViewById(R.id.imgRepeat);
        click(R.id.imgRandom);
        playRow(0);
        // Invoking the completion listener acts as the song ending; in the starting repeat mode,
        // play moves on from Alpha to Bravo.
        shadowOf(Globals.getInstance().mediaPlayer).invokeCompletionListener();
        Host.idle();
        assertEquals("BRAVO", current());

        // The first click selects repeat-one: completion replays Bravo and playback continues.
        click(R.id.imgRepeat);
        assertEquals(R.drawable.ic_repeat_1, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        shadowOf(Globals.getInstance().mediaPlayer).invokeCompletionListener();
        Host.idle();
        assertEquals("BRAVO", current());
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());

        // The next mode, drawn with ic_repeat, keeps Bravo but stops playback at completion.
        click(R.id.imgRepeat);
        assertEquals(R.drawable.ic_repeat, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        shadowOf(Globals.getInstance().mediaPlayer).invokeCompletionListener();
        Host.idle();
        assertEquals("BRAVO", current());
        assertFalse(Globals.getInstance().mediaPlayer.isPlaying());

        // A third click shows ic_repeat_all, so the three clicks pass through three different
        // icons.
        click(R.id.imgRepeat);
        assertEquals(R.drawable.ic_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    /**
     * The host gives no capture size range, which a device has.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Returns a fixed minimum and maximum, so the activity can size and build its visualizer.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[] {128, 1024};
        }
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void visualizersAreReleasedAndTheClockStopsWithTheScreen() throws Exception {
        // Each played song gets its own visualizer; starting another releases the old one, which
        // then throws IllegalStateException on use.
        playRow(0);
        Visualizer first = (Visualizer) field(activity, "visualizer");
        playRow(1);
        assertThrows(IllegalStateException.class, first::getCaptureSize);
        Visualizer second = (Visualizer) field(activity, "visualizer");
        // Tearing the activity down releases the current visualizer as well.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, second::getCaptureSize);
        // After destroy the clock stops: seeking to one minute and letting 300 ms pass leaves
        // tvTime not showing 01:00.
        Globals.getInstance().mediaPlayer.seekTo(60000);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotEquals("01:00", ((TextView) activity.findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void heartTogglesFavorite() {
        playRow(2);
        ImageView heart = activity.findViewById(R.id.imgFav);
        // Each click toggles Charlie in Favorite and swaps the heart drawable to match.
        click(R.id.imgFav);
        String path = Globals.getInstance().mCurrentItem.mDir;
        assertTrue(Globals.getInstance().mDatabase.isPlayListExist("Favorite", path));
        assertEquals(R.drawable.ic_love_press, shadowOf(heart.getDrawable()).getCreatedFromResId());
        click(R.id.imgFav);
        assertFalse(Globals.getInstance().mDatabase.isPlayListExist("Favorite", path));
        assertEquals(R.drawable.ic_love, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    /**
     * The host has no media session service: hand a transport command to the session's callback,
     * as the system does when a controller sends one.
     */
    private static void systemSends(MediaPlayerService service, String command) throws Exception {
        // Walks from the service's MediaSessionCompat to the framework session, to the object
        // holding its callback, and then to the MediaSession.Callback itself.
        MediaSessionCompat compat = (MediaSessionCompat) field(service, "mMediaSession");
        Object handler = field(compat.getMediaSession(), "mCallback");
        MediaSession.Callback callback = (MediaSession.Callback) field(handler, "mCallback");
        // Looks up the no-argument callback method named command, such as onPlay, and calls it.
        MediaSession.Callback.class.getMethod(command).invoke(callback);
        Host.idle();
    }

    /**
     * Only fields declared on the object's own runtime class are found; an inherited field throws
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void press(MediaPlayerService service, Notification notification, int action) {
        // Delivers the intent saved in the pending intent at index action as a start command, as
        // tapping that button would.
        service.onStartCommand(shadowOf(notification.actions[action].actionIntent).getSavedIntent(), 0, 1);
        Host.idle();
    }

    @Test
    public void notificationCarriesTheSongAndItsActionsReachThePlayer() throws Exception {
        playRow(0);
        // Playing a row starts MediaPlayerService with ACTION_PLAY2, and the service is built from
        // that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_PLAY2, started.getAction());
        ServiceController<MediaPlayerService> serviceController =
                Robolectric.buildService(MediaPlayerService.class, started).create().bind().startCommand(0, 1);
        MediaPlayerService service = serviceController.get();
        // A client that leaves takes nothing from the session that the notification follows.
        serviceController.unbind();
        // onPlay makes the service post its foreground notification, titled with the current song.
        systemSends(service, "onPlay");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("ALPHA", notification.extras.getString(Notification.EXTRA_TITLE));
        // Swiping it away reaches the app's media button receiver.
        assertEquals(MediaButtonService.class.getName(),
                shadowOf(notification.deleteIntent).getSavedIntent().getComponent().getClassName());

        // The actions in order: previous, play or pause, next, stop.
        press(service, notification, 1);
        assertFalse(Globals.getInstance().mediaPlayer.isPlaying());
        // The notification is read again after onPause, so the next press uses the button of the
        // redrawn notification.
        systemSends(service, "onPause");
        notification = shadowOf(service).getLastForegroundNotification();
        press(service, notification, 1);
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());
        // Next moves off Alpha, and previous moves off that song again.
        press(service, notification, 2);
        String next = current();
        assertNotEquals("ALPHA", next);
        press(service, notification, 0);
        assertNotEquals(next, current());
        // Stop halts the player, and onStop then takes the service out of the foreground.
        press(service, notification, 3);
        assertFalse(Globals.getInstance().mediaPlayer.isPlaying());
        systemSends(service, "onStop");
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private void mediaKey(int action, int keyCode) {
        // The broadcast is limited to the app's package and carries the key event as
        // EXTRA_KEY_EVENT.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(activity.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        activity.sendBroadcast(intent);
        Host.idle();
    }

    @Test
    public void headsetTapsAndMediaKeys() {
        click(R.id.imgRandom);
        playRow(0);
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // One tap followed by 600 ms of quiet toggles play/pause.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(Globals.getInstance().mediaPlayer.isPlaying());
        // Two quick taps skip to the next song, Bravo, because shuffle is off.
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("BRAVO", current());
        // Taps 300 ms apart, each to a new receiver, still count as one burst.
        for (int i = 0; i < 3; i++) {
            mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // The extra wait ends the burst; three taps go back one song, to Alpha.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("ALPHA", current());
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("BRAVO", current());
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("ALPHA", current());
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());
        // Stop is sent as a key down, while the taps above were sent as key up; it also ends with
        // the service started with ACTION_STOP.
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(Globals.getInstance().mediaPlayer.isPlaying());
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        assertEquals("ACTION_STOP", services.get(services.size() - 1).getAction());
    }

    @Test
    public void callsPauseAndIdleResumes() {
        playRow(0);
        android.telephony.TelephonyManager telephony =
                (android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow telephony manager reports a ringing call, which pauses playback; idle
        // afterwards resumes it.
        shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
        Host.idle();
        assertFalse(Globals.getInstance().mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        Host.idle();
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());
    }

    @Test
    public void adsGetNoFillAndRatingIsAskedOnce() {
        ViewGroup banner = activity.findViewById(R.id.fmBanner);
        // The banner's AdView has no children because no ad fills in the test host, and the ads
        // view stays hidden.
        assertEquals(0, ((AdView) banner.getChildAt(0)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());
        playRow(0);
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());

        // Starting playback brings up the rating prompt.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // Pausing and resuming does not show it again: the latest dialog is still the same one.
        controller.pause().resume();
        assertEquals(rating, ShadowDialog.getLatestDialog());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The positive button opens the app's store page.
        assertEquals("market://details?id=com.pelvevex.toeictest", Host.nextStarted(activity).getDataString());

        // Opening and then destroying a web page leaves adFullState at 0.
        Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("path", "http://example.com"))
                .setup().destroy();
        assertEquals(0, InterstitialUtils.adFullState);
    }
}
