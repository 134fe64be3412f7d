package com.pelvevex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;


import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelvevex.adapter.PageFragment;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.main.MainActivity;
import com.pelvevex.main.SplashActivity;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.InterstitialUtils;
import com.pelvevex.utils.KeyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;

/**
 * The host's part of running the app under Robolectric: a fresh process state, media files on the
 * emulated external storage that the host's player and tag reader know, the user's answer to the
 * permission request, and the launch through the splash screen.
 */
public class Host {

    /**
     * The same list SplashActivity.getPermissions returns from Android 13 on. The simulated user
     * grants all of them.
     */
    public static final String[] USER_PERMISSIONS = {Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS};

    /**
     * A device with empty storage, running the app for the first time.
     */
    public static void newDevice() throws Exception {
        newProcess();
        // Wipes files left by an earlier test, then recreates the empty root.
        delete(new File(KeyUtils.SDCARD_PATH));
        new File(KeyUtils.SDCARD_PATH).mkdirs();
    }

    /**
     * Children are deleted first, because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Static state outlives a test inside one sandbox, as it would not across app launches: clear
     * what the app keeps for its process.
     */
    public static void newProcess() throws Exception {
        // These are field names looked up by reflection. Renaming one of these fields in the app
        // makes this throw NoSuchFieldException.
        setStatic(Globals.class, "mInstance", null);
        setStatic(Globals.class, "sRoot", null);
        setStatic(Utils.class, "sRatingShown", false);
        setStatic(ViewDialog.class, "sListDialog", null);
        // Looked up by name, so the class need not be visible from this package.
        setStatic(Class.forName("com.pelvevex.utils.MediaButtonService"), "pressCount", 0);
        InterfaceUtils.mListener = null;
        InterstitialUtils.adFullState = 0;
        InterstitialUtils.mCurrentTime = 0;
        // Points the emulated external storage at the path KeyUtils read, so the app and the host
        // agree on the storage root.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(KeyUtils.SDCARD_PATH));
        // Background work runs at once on the calling thread; results still arrive through the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes a static field whatever its access modifier. value must fit the field's type.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A media file under Music/ that the host's player can open and whose tags it reads.
     */
    public static File addSong(String fileName, String title, String artist, String album, String genre,
                               int durationMs) throws IOException {
        return addMedia("Music", fileName, title, artist, album, genre, durationMs);
    }

    public static File addMedia(String folder, String fileName, String title, String artist, String album,
                                String genre, int durationMs) throws IOException {
        File file = new File(KeyUtils.SDCARD_PATH + "/" + folder, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only an "ID3" header is written. The player and tag reader take their data from the
            // registrations in register, not from these bytes.
            out.write(new byte[]{'I', 'D', '3'});
        }
        register(file, title, artist, album, genre, durationMs);
        return file;
    }

    public static void register(File file, String title, String artist, String album, String genre, int durationMs) {
        Application app = RuntimeEnvironment.getApplication();
        String path = file.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        DataSource source = DataSource.toDataSource(path);
        // A null tag is left unregistered, so the app reads no value for it. Duration is always
        // registered.
        if (title != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        }
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        if (album != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
        if (genre != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
        }
        // Duration is stored as a decimal string of milliseconds, such as "200000".
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
    }

    /**
     * Launches the app as the launcher would, with an optional intent from another app, and lets
     * the user allow the permissions asked for. Returns the main screen once it has loaded.
     */
    public static ActivityController<MainActivity> start(Intent launch) {
        Application app = RuntimeEnvironment.getApplication();
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN);
        }
        // setClass sends any intent, VIEW or SEND included, to the splash while keeping its data
        // and extras.
        launch.setClass(app, SplashActivity.class);
        // setup runs create through resume, so onCreate has already either opened the library and
        // finished, or asked for permissions.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Still running means permissions were requested. The answer is delivered with code 100,
        // which matches REQUEST_PERMISSIONS in SplashActivity.
        if (!splash.get().isFinishing()) {
            shadowOf(app).grantPermissions(USER_PERMISSIONS);
            int[] granted = new int[USER_PERMISSIONS.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(100, USER_PERMISSIONS, granted);
        }
        // The splash's only started intent carries the data and stream it forwarded. Robolectric
        // does not start it, so it is built by hand.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Lets the loading posted to the main looper finish before the screen is returned.
        idle();
        return main;
    }

    /**
     * The list of the library tab page, as shown now.
     */
    public static GridView list(MainActivity activity, int page) {
        // Only fragments attached now are searched, so the page's tab must already have been
        // selected.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageFragment && ((PageFragment) fragment).mPage == page) {
                return fragment.requireView().findViewById(R.id.gvItems);
            }
        }
        throw new AssertionError("page " + page + " is not shown");
    }

    /**
     * Picks the tab of page and clicks its row at position.
     */
    public static void clickRow(MainActivity activity, int page, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(page).select();
        idle();
        GridView list = list(activity, page);
        // getChildAt counts drawn rows only, so position must be on screen. The same value is
        // passed as position and as id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /**
     * Opens the option menu of a row and picks the action titled title.
     */
    public static void rowAction(MainActivity activity, int page, int position, String title) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(page).select();
        idle();
        // The row's option button opens a PopupMenu, which is read back from the shadow.
        list(activity, page).getChildAt(position).findViewById(R.id.imgOption).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Every item with the title is performed, not just the first. No match does nothing.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                popup.getMenu().performIdentifierAction(popup.getMenu().getItem(i).getItemId(), 0);
            }
        }
        idle();
    }

    /**
     * Types text into the open text dialog and presses OK.
     */
    public static void typeAndOk(String text) {
        // The latest dialog must contain etContent and rlOK. Otherwise findViewById returns null
        // and the call throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText(text);
        dialog.findViewById(R.id.rlOK).performClick();
        idle();
    }

    /**
     * Picks the row of the open list dialog that shows text.
     */
    public static void pick(String text) {
        // The cast fails unless the latest dialog is an AlertDialog.
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i).toString().equals(text)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        idle();
    }

    public static void idle() {
        // Runs the tasks due now on the main looper. Delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity) {
        // Takes the next recorded intent off the queue, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
