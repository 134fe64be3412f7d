/*
 * Runs a media browser service that owns a MediaSessionCompat and a foreground playback
 * notification. Notification buttons arrive as start commands. handleIntent forwards each action
 * as an InterfaceUtils event, then drives the session's transport controls. The session callback
 * rebuilds the notification on play and pause, and tears the service down on stop. Headset taps
 * that reach the session are counted and resolved 500 ms after the last tap into play, next or
 * previous. Track details and artwork are read from Globals, and browsing is not offered.
 */
package com.pelvevex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.main.SplashActivity;
import com.pelvevex.toeictest.R;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("deprecation")
public class MediaPlayerService extends MediaBrowserServiceCompat {

    /**
     * Used both for the notification builder and for the channel created on Android O and later;
     * the two must match for the notification to post there.
     */
    private static final String CHANNEL_ID = "9x_music_player";

    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    /**
     * handleIntent maps these to the same play and pause controls as the lowercase actions.
     * sendEvent has no case for them, so they send no InterfaceUtils event.
     */
    public static final String ACTION_PLAY2 = "ACTION_PLAY2";
    public static final String ACTION_PAUSE2 = "ACTION_PAUSE2";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_STOP = "ACTION_STOP";

    private PlaybackStateCompat.Builder mStateBuilder;

    private MediaSessionCompat mMediaSession;
    /**
     * Per-instance tap counter, touched by handleHeadsetTap and clickRunnable on the handler's
     * thread.
     */
    private int pressCount = 0;

    Handler handler;
    /**
     * Resolves the tap count when it fires: 1 plays, 2 skips to next, 3 or more go to previous. It
     * then resets the count to 0.
     */
    Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressCount == 1) {
                sendEvent(ACTION_PLAY);
            }
            else if (pressCount == 2){
                sendEvent(ACTION_NEXT);
            }
            else if (pressCount >= 3) {
                sendEvent(ACTION_PREVIOUS);
            }
            pressCount = 0;
        }
    };

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // A null root refuses every MediaBrowser connection, while the session token set in
        // initMediaSession still lets controllers use the session.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread for a service.
        handler = new Handler();
        initMediaSession();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The session outlives the clients: notification actions still use it, and onDestroy
        // releases it.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending tap resolution so it cannot run against a released session.
        handler.removeCallbacks(clickRunnable);
        mMediaSession.release();
        super.onDestroy();
    }

    /**
     * Runs the event first and the transport control second. A play or pause control then
     * re-enters through the session callback and rebuilds the notification. A stop control ends in
     * stopPlayback.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        sendIntentEvent(intent);
        // equalsIgnoreCase lets the uppercase PLAY2 and PAUSE2 constants share these branches with
        // the lowercase actions.
        if (action.equalsIgnoreCase(ACTION_PLAY) || action.equalsIgnoreCase(ACTION_PLAY2)) {
            mMediaSession.getController().getTransportControls().play();
        }
        else if (action.equalsIgnoreCase(ACTION_PAUSE) || action.equalsIgnoreCase(ACTION_PAUSE2)) {
            mMediaSession.getController().getTransportControls().pause();
        }
        else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            mMediaSession.getController().getTransportControls().skipToPrevious();
        }
        else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            mMediaSession.getController().getTransportControls().skipToNext();
        }
        else if (action.equalsIgnoreCase(ACTION_STOP)) {
            mMediaSession.getController().getTransportControls().stop();
        }
    }

    private void sendIntentEvent(@NonNull Intent intent) {
        String action = intent.getAction();
        sendEvent(action);
    }

    /**
     * Switches on exact strings, unlike handleIntent, so only the five lowercase/STOP constants
     * match and any other action is ignored. The action must not be null, because a switch on a
     * null String throws.
     */
    private void sendEvent(String action) {
        switch (action) {
            case ACTION_PLAY:
                if (Globals.getInstance().mDatabase == null) {
                    ReplaceTo.libraryPage(this);
                }
                else {
                    InterfaceUtils.sendEvent(new String[] { "PLAY", "0", "1", "1" });
                }
                break;
            case ACTION_PAUSE:
                if (Globals.getInstance().mDatabase == null) {
                    ReplaceTo.libraryPage(this);
                }
                else {
                    InterfaceUtils.sendEvent(new String[] { "PLAY", "1", "1", "1" });
                }
                break;
            case ACTION_PREVIOUS:
                if (Globals.getInstance().mDatabase == null) {
                    ReplaceTo.libraryPage(this);
                }
                else {
                    InterfaceUtils.sendEvent(new String[] { "PLAY", "2", "1", "1" });
                }
                break;
            case ACTION_NEXT:
                if (Globals.getInstance().mDatabase == null) {
                    ReplaceTo.libraryPage(this);
                }
                else {
                    InterfaceUtils.sendEvent(new String[] { "PLAY", "3", "1", "1" });
                }
                break;
            // Stop sends its event only when the database exists, and never opens the library
            // page.
            case ACTION_STOP:
                if (Globals.getInstance().mDatabase != null) {
                    InterfaceUtils.sendEvent(new String[] { "PLAY", "4", "1", "1" });
                }
                break;
        }
    }

    /**
     * Every button uses request code 1. The intents differ by action, which is part of
     * PendingIntent identity, so each button keeps its own PendingIntent instead of replacing
     * another.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(intentAction);
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, flag);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * The action argument is the middle play/pause button. Its title encodes the state: onPlay
     * passes "Play" with a pause icon, giving playing=true and STATE_PLAYING. onPause passes
     * "Pause", giving STATE_PAUSED.
     */
    private void buildNotification(NotificationCompat.Action action) {
        try {
            // With no current item nothing is posted, the service does not enter the foreground,
            // and the session metadata is left unchanged.
            if (Globals.getInstance().mCurrentItem == null) {
                return;
            }
            Bitmap largeIcon = Globals.getInstance().mCurrentImage;
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            notificationBuilder
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_music_black)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(Globals.getInstance().mCurrentItem.mDisplayName)
                    .setContentText(Globals.getInstance().mCurrentItem.mArtist)
                    .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP))
                    .setOngoing(false)
                    .setAutoCancel(true);

            // On API 21 or 22 from a manufacturer whose name contains "huawei", the MediaStyle is
            // skipped and the notification shows plain action buttons.
            boolean hide = (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21) && Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei");
            if (!hide) {
                // Compact indices 1, 2 and 3 select play/pause, next and stop from the four
                // actions added below; index 0 is previous. Reordering the addAction calls changes
                // which buttons appear compact.
                notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(1, 2, 3).setShowCancelButton(false));
            }

            notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));
            notificationBuilder.addAction(action);
            notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));
            // The stop button's visible title is the ACTION_STOP constant itself.
            notificationBuilder.addAction(generateAction(android.R.drawable.ic_menu_close_clear_cancel, ACTION_STOP, ACTION_STOP));

            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent;
            int flag = 0;
            // Below M the content intent is one-shot; from M on it is immutable and reusable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_ONE_SHOT;
            }
            else {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is only created on O and later, where this always evaluates to
            // IMPORTANCE_LOW.
            int importance = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_NONE : NotificationManager.IMPORTANCE_LOW;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not change its importance, so
                // repeating this on every rebuild is harmless.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Media playback", importance);
                channel.setDescription("Media playback controls");
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            // The fixed id makes each rebuild replace the same foreground notification instead of
            // adding another.
            startForeground(12346, notificationBuilder.build());
            updateMediaSessionMetaData(Objects.requireNonNull(action.getTitle()).toString().equals("Play"));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ignored) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void initMediaSession() {
        // Builds a new session only when none exists or the current one is inactive. onCreate is
        // the only caller.
        if (mMediaSession == null || !mMediaSession.isActive()) {
            mMediaSession = new MediaSessionCompat(getApplicationContext(), "9x music");
            mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Advertises every transport action the callback and handleIntent rely on; controllers
            // only offer actions listed here.
            mStateBuilder = new PlaybackStateCompat.Builder().setActions(
                    PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT  |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_STOP
            );
            mMediaSession.setPlaybackState(mStateBuilder.build());
            mMediaSession.setActive(true);
            // Only onPlay, onPause and onStop change the notification. Skip requests reach
            // InterfaceUtils through handleIntent or onMediaButtonEvent, and the notification is
            // not rebuilt for them.
            mMediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    buildNotification(generateAction(android.R.drawable.ic_media_pause, "Play", ACTION_PAUSE));
                }

                @Override
                public void onPause() {
                    super.onPause();
                    buildNotification(generateAction(android.R.drawable.ic_media_play, "Pause", ACTION_PLAY));
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    stopPlayback();
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                    if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                        KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                        // requireNonNull throws if a media-button intent carries no key event,
                        // instead of returning as the broadcast receiver does.
                        int action = Objects.requireNonNull(event).getAction();
                        if (action == KeyEvent.ACTION_UP) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                                handleHeadsetTap();
                            }
                            else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                                sendEvent(ACTION_NEXT);
                            }
                            else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                                sendEvent(ACTION_PREVIOUS);
                            }
                        }
                    }
                    // The event is still passed to the default handling after the custom counting.
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }
            });
            setSessionToken(mMediaSession.getSessionToken());
        }
    }

    /**
     * Each tap restarts the 500 ms window. Example: three taps 200 ms apart fire the runnable 500
     * ms after the third tap with a count of 3, which sends ACTION_PREVIOUS.
     */
    private void handleHeadsetTap() {
        pressCount++;
        handler.removeCallbacks(clickRunnable);
        handler.postDelayed(clickRunnable, 500);
    }

    /**
     * Needs Globals' current item to be non-null; buildNotification, its only caller, checks that
     * first. Position and speed are always set to 0.
     */
    private void updateMediaSessionMetaData(boolean playing) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Globals.getInstance().mCurrentItem.mArtist);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Globals.getInstance().mCurrentItem.mAlbum);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Globals.getInstance().mCurrentItem.mDisplayName);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Globals.getInstance().mCurrentItem.mDisplayName);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Utils.convertMinuteToMilisecond(Globals.getInstance().mCurrentItem.mTime));
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, Globals.getInstance().mCurrentImage);

        // The playback state is applied before the metadata, so an OutOfMemoryError from the
        // artwork bitmap still leaves the state updated.
        int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        mStateBuilder.setState(state, 0, 0F);
        mMediaSession.setPlaybackState(mStateBuilder.build());
        try {
            mMediaSession.setMetadata(metadataBuilder.build());
        } catch (OutOfMemoryError ignored) {

        }
    }

    private void stopPlayback() {
        try {
            // Rebuilds the notification in its paused state, so a stop sent as a foreground-service
            // start still enters the foreground, and then removes all of this app's notifications,
            // including that one, and stops the service.
            buildNotification(generateAction(android.R.drawable.ic_media_play, "Pause", ACTION_PLAY));
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();
            // Removes the foreground notification along with the foreground status before the
            // service stops itself.
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
