/*
 * Runs the main library screen over three songs and checks several things: the tab counts, files
 * handed over by other apps, the drawer's switches and links, the search history, pull to refresh,
 * and leaving with back. setUp fills the device, then each case starts the app on its own through
 * Host.
 */
package com.pelvevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelvevex.Host;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        // Ann, First and Pop each repeat, so artists, albums and genres each count two.
        Host.addSong("a.mp3", "Alpha", "Ann", "First", "Pop", 200000);
        Host.addSong("b.mp3", "Bravo", "Bob", "Second", "Rock", 90000);
        Host.addSong("c.mp3", "Charlie", "Ann", "First", "Pop", 220000);
    }

    private static String tab(MainActivity activity, int page) {
        return ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(page).getText().toString();
    }

    private static String songInBar(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvSongName)).getText().toString();
    }

    @Test
    public void firstStartCreatesTablesAndListsTheSongsInEveryTab() {
        MainActivity activity = Host.start(null).get();
        assertTrue(Globals.getInstance().mDatabase.isDataExist());
        assertTrue(Utils.getBooleanPreferences(activity, "PLAY_AUDIO"));
        assertEquals("Playlists (0)", tab(activity, 0));
        assertEquals("Artists (2)", tab(activity, 1));
        assertEquals("Albums (2)", tab(activity, 2));
        assertEquals("Songs (3)", tab(activity, 3));
        assertEquals("Folders (1)", tab(activity, 5));
        assertEquals("Genres (2)", tab(activity, 6));
        // All three files sit under Music/, which makes one folder. Only Bravo, at 90000 ms, is a
        // short track, so the limit lies between 90000 and 200000 ms.
        assertEquals("Short tracks (1)", tab(activity, 7));
    }

    @Test
    public void aFileOpenedOrSentFromAnotherAppIsLoaded() throws Exception {
        File file = Host.addMedia("Download", "shared.mp3", "Shared", "Sam", "Gift", "Pop", 150000);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/*");
        // The file lies in Download/, outside Music/. Once opened, it still plays, shows its title
        // in capitals and is saved to the database.
        MainActivity activity = Host.start(view).get();
        assertEquals("SHARED", songInBar(activity));
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());
        assertTrue(Globals.getInstance().mDatabase.isIdExist("Music", file.getAbsolutePath()));

        // Clears the app's static state but not the files on storage, as a later launch would.
        Host.newProcess();
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // This time the file arrives as a shared stream, which the splash screen forwards to the
        // main screen.
        activity = Host.start(send).get();
        assertEquals("SHARED", songInBar(activity));

        // A stream that maps to no file leaves the saved song in place.
        Host.newProcess();
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.files/7"));
        activity = Host.start(send).get();
        assertEquals("SHARED", songInBar(activity));
    }

    @Test
    public void drawerSwitchesChooseAudioAndVideo() throws Exception {
        Host.addMedia("Movies", "clip.mp4", "Clip", "Vic", "Films", "Drama", 300000);
        MainActivity activity = Host.start(null).get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Songs (3)", tab(activity, 3));
        ((SwitchCompat) nav.getHeaderView(0).findViewById(R.id.sPlayVideo)).setChecked(true);
        Host.idle();
        // The video in Movies/ joins the Songs tab only while video is on: three songs, then four,
        // then only the video once audio is off.
        assertEquals("Songs (4)", tab(activity, 3));
        ((SwitchCompat) nav.getHeaderView(0).findViewById(R.id.sPlayAudio)).setChecked(false);
        Host.idle();
        assertEquals("Songs (1)", tab(activity, 3));
    }

    @Test
    public void companionAppsOpenOrGoToTheStoreAndSwitchDisplayRestarts() {
        MainActivity activity = Host.start(null).get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.mnSingKaraoke, 0);
        // With the karaoke app absent, the menu entry opens the app's store page instead.
        assertEquals("market://details?id=com.pelvevex.karaokefull", Host.nextStarted(activity).getDataString());

        ComponentName karaoke = new ComponentName("com.pelvevex.karaokefull", "com.pelvevex.karaokefull.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for that package makes the app count as installed, so
        // the same entry now starts it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(karaoke);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(karaoke, launcher);
        nav.getMenu().performIdentifierAction(R.id.mnSingKaraoke, 0);
        assertEquals(karaoke, Host.nextStarted(activity).getComponent());

        nav.getMenu().performIdentifierAction(R.id.mnSwitchDisplayList, 0);
        // The display switch saves list mode 1, restarts through the splash screen and finishes
        // this screen.
        assertEquals(1, Utils.getIntPreferences(activity, "SAVE_LIST"));
        assertEquals(SplashActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // On the next start, page 0 shows a grid of three columns.
        assertEquals(3, Host.list(Host.start(null).get(), 0).getNumColumns());
    }

    @Test
    public void searchBoxSuggestsEarlierSearches() {
        MainActivity activity = Host.start(null).get();
        AutoCompleteTextView search = activity.findViewById(R.id.tvName);
        search.setText("Bravo");
        // Pressing done saves the search text to the history.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
        search.setText("");
        // Focus on the emptied box offers the saved search and opens the list at once.
        search.getOnFocusChangeListener().onFocusChange(search, true);
        assertEquals("Bravo", search.getAdapter().getItem(0));
        assertTrue(search.isPopupShowing());
    }

    @Test
    public void backTwiceExitsAndPullingRefreshesTheTabs() throws Exception {
        MainActivity activity = Host.start(null).get();
        // This song is added after the start, so only a refresh can bring it into the tabs.
        Host.addSong("d.mp3", "Delta", "Dan", "Fourth", "Pop", 100000);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener has no public getter, so it is read from the private field and
        // called the way a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Host.idle();
        assertEquals("Songs (4)", tab(activity, 3));

        // The first back press leaves the screen open; only the second finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
