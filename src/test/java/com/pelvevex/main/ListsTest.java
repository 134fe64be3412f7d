/*
 * Robolectric tests drive the main activity's tabbed lists on a device seeded with three songs.
 * They check the result through the tab titles, the item lists held by Globals, the playlists in
 * the database and the song files on disk. Tabs are addressed by page index: the asserted titles
 * show that 0 holds playlists, 1 artists, 3 songs and 5 folders. setUp builds a new device for
 * each test, so favorites, playlists and hidden songs made in one test are gone in the next. A row
 * action names its menu entry by its visible text, and any dialog it opens is answered through
 * Host before the next assertion.
 */
package com.pelvevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.pelvevex.Host;
import com.pelvevex.adapter.PageFragment;
import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Activity started in setUp, built anew for every test.
     */
    private MainActivity activity;
    /**
     * Files of the seeded songs. Alpha and Charlie share artist Ann and album First, so the artist
     * page has two rows and Ann's group holds two songs.
     */
    private File alpha;
    private File bravo;
    private File charlie;

    @Before
    public void setUp() throws Exception {
        // The device is reset before seeding, so the library holds only these three songs when the
        // activity starts.
        Host.newDevice();
        alpha = Host.addSong("a.mp3", "Alpha", "Ann", "First", "Pop", 200000);
        bravo = Host.addSong("b.mp3", "Bravo", "Bob", "Second", "Rock", 90000);
        charlie = Host.addSong("c.mp3", "Charlie", "Ann", "First", "Pop", 220000);
        activity = Host.start(null).get();
    }

    /**
     * Visible title of tab page, which carries the group name and row count, for example "Artists
     * (2)", or "Artists_Ann (2)" once Ann's group is open.
     */
    private String tab(int page) {
        return ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(page).getText().toString();
    }

    /**
     * Display names of the rows Globals holds for page, in list order; the song rows come back in
     * upper case, such as ALPHA.
     */
    private ArrayList<String> rows(int page) {
        ArrayList<String> names = new ArrayList<>();
        for (ItemModel item : Globals.getInstance().getItems(page)) {
            names.add(item.mDisplayName);
        }
        return names;
    }

    /**
     * File paths of the playlist called name, read from the database rather than from a tab, so
     * these checks do not depend on what is on screen.
     */
    private ArrayList<String> playlist(String name) {
        ArrayList<String> paths = new ArrayList<>();
        for (ItemModel item : Globals.getInstance().mDatabase.getPlaylist(name, "")) {
            paths.add(item.mDir);
        }
        return paths;
    }

    /**
     * Leaves an opened group: shows page, clicks the back row of the PageFragment bound to that
     * page, then drains pending work. The last assertion guards that back went up one level and
     * did not close the activity.
     */
    private void back(int page) {
        Host.list(activity, page);
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageFragment && ((PageFragment) fragment).mPage == page) {
                fragment.requireView().findViewById(R.id.tvBack).performClick();
            }
        }
        Host.idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openGroupsAndGoBackOut() {
        // Row 0 of the artist page is Ann; opening it lists her two songs and renames the tab
        // after the group.
        Host.clickRow(activity, 1, 0);
        assertEquals("Artists_Ann (2)", tab(1));
        assertEquals("[ALPHA, CHARLIE]", rows(1).toString());
        back(1);
        assertEquals("Artists (2)", tab(1));

        // All three songs share one Music folder, so the folder page has one row and the opened
        // folder shows three.
        Host.clickRow(activity, 5, 0);
        assertEquals("Folders_Music (3)", tab(5));
        back(5);
        assertEquals("Folders (1)", tab(5));

        // Favorite appears on the playlists page only once something is in it, which is why the
        // count is 1 here.
        Host.rowAction(activity, 3, 1, "Add to Favorite");
        Host.clickRow(activity, 0, 0);
        assertEquals("Playlists_Favorite (1)", tab(0));
        back(0);
        assertEquals("Playlists (1)", tab(0));
    }

    @Test
    public void renameASongThenAddSongsToFavoriteToPlaylistsAndHideOne() {
        // Row 0 of the songs page is Alpha; the new name is checked in the database by file path.
        Host.rowAction(activity, 3, 0, "Rename");
        Host.typeAndOk("Aloha");
        assertEquals("Aloha", Globals.getInstance().mDatabase.getMusic(alpha.getAbsolutePath()).mDisplayName);

        // Row 1 is Bravo.
        Host.rowAction(activity, 3, 1, "Add to Favorite");
        assertEquals("[" + bravo.getAbsolutePath() + "]", playlist("Favorite").toString());
        Host.rowAction(activity, 3, 1, "Add to playlist");
        // The new-playlist entry asks for a name, creates the playlist and adds the song to it.
        Host.pick("+ New playlist");
        Host.typeAndOk("Road");
        assertEquals("[" + bravo.getAbsolutePath() + "]", playlist("Road").toString());
        Host.rowAction(activity, 3, 2, "Add to playlist");
        // Existing playlists are offered with their size, so Road is listed as "Road (1)".
        Host.pick("Road (1)");
        assertEquals(2, playlist("Road").size());

        // Hiding Charlie drops the songs count from 3 to 2 and records its path in the HIDDEN
        // playlist.
        Host.rowAction(activity, 3, 2, "Hide");
        assertEquals("Songs (2)", tab(3));
        assertEquals("[" + charlie.getAbsolutePath() + "]", playlist("HIDDEN").toString());
    }

    @Test
    public void shareOpenWithAndProperties() {
        // One song is shared as a single SEND stream wrapped in a chooser, whose target intent
        // sits in EXTRA_INTENT; the URI carries the app's provider authority.
        Host.rowAction(activity, 3, 0, "Share");
        Intent chooser = Host.nextStarted(activity);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelvevex.toeictest.provider", stream.getAuthority());

        // Sharing the Ann group sends both of her songs in one SEND_MULTIPLE intent.
        Host.rowAction(activity, 1, 0, "Share");
        share = Host.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Android 7 refuses file URIs too.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is put back in finally and a failing assertion cannot
        // leave API 25 in place.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            Host.rowAction(activity, 3, 0, "Share");
            share = Host.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            Host.rowAction(activity, 1, 0, "Share");
            share = Host.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("content", ((Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getScheme());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Open with also goes through a chooser, which wraps a VIEW intent.
        Host.rowAction(activity, 3, 1, "Open with");
        Intent open = Host.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        Host.rowAction(activity, 3, 1, "Properties");
        // Properties shows a dialog whose message includes the file's full path.
        AlertDialog properties = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = properties.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(bravo.getAbsolutePath()));
    }

    @Test
    public void renameAGroup() {
        // Renaming the Ann group rewrites the artist of every song in it, so the rows become Anna
        // and Bob.
        Host.rowAction(activity, 1, 0, "Rename");
        Host.typeAndOk("Anna");
        // Case is ignored, so only the names and their order are compared.
        assertEquals("[ANNA, BOB]".toLowerCase(), rows(1).toString().toLowerCase());
        // Charlie, the second song of the group, is checked to show that the rename reached every
        // song and not only the first.
        assertEquals("Anna", Globals.getInstance().mDatabase.getMusic(charlie.getAbsolutePath()).mArtist);
    }

    @Test
    public void deleteASongAGroupAPlaylistEntryAndAPlaylist() {
        // After these steps Favorite holds Alpha and Bravo, and Gym holds Bravo.
        Host.rowAction(activity, 3, 0, "Add to Favorite");
        Host.rowAction(activity, 3, 1, "Add to Favorite");
        Host.rowAction(activity, 3, 1, "Add to playlist");
        Host.pick("+ New playlist");
        Host.typeAndOk("Gym");
        // Opens Favorite, the first playlist; Alpha is its row 0, and deleting it there removes
        // only the entry.
        Host.clickRow(activity, 0, 0);
        Host.rowAction(activity, 0, 0, "Delete");
        assertEquals("[" + bravo.getAbsolutePath() + "]", playlist("Favorite").toString());
        back(0);
        // Back on the playlist list, row 1 is Gym; deleting a playlist empties it but leaves
        // Bravo's file on disk.
        Host.rowAction(activity, 0, 1, "Delete");
        assertEquals(0, playlist("Gym").size());
        assertTrue(bravo.exists());

        // Deleting from the songs tab removes the file itself.
        Host.rowAction(activity, 3, 1, "Delete");
        assertFalse(bravo.exists());
        assertEquals("Songs (2)", tab(3));
        // Deleting an artist group deletes the files of all of its songs.
        Host.rowAction(activity, 1, 0, "Delete");
        assertFalse(alpha.exists());
        assertFalse(charlie.exists());
    }

    @Test
    public void selectRowsOrAllThenActOnThem() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        Host.idle();
        // imgSelect turns on multi-select and shows the llSelect bar; in this mode a row click
        // selects the row instead of playing it.
        activity.findViewById(R.id.imgSelect).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSelect).getVisibility());
        Host.clickRow(activity, 3, 0);
        Host.clickRow(activity, 3, 2);
        // Acting on the selection adds Alpha and Charlie and closes the selection bar.
        activity.findViewById(R.id.imgAddToFavorite).performClick();
        Host.idle();
        assertEquals(2, playlist("Favorite").size());
        assertEquals(View.GONE, activity.findViewById(R.id.llSelect).getVisibility());

        activity.findViewById(R.id.imgSelect).performClick();
        Host.clickRow(activity, 3, 1);
        // The one selected song, Bravo, is added to Favorite, bringing it to three.
        activity.findViewById(R.id.imgAddToPlaylist).performClick();
        Host.idle();
        Host.pick("Favorite (2)");
        assertEquals(3, playlist("Favorite").size());

        activity.findViewById(R.id.imgSelect).performClick();
        // Select-all marks every song, so the share intent carries all three streams.
        activity.findViewById(R.id.imgSelectAll).performClick();
        activity.findViewById(R.id.imgShare).performClick();
        Host.idle();
        Intent share = Host.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.findViewById(R.id.imgSelect).performClick();
        activity.findViewById(R.id.imgSelectAll).performClick();
        // Deleting the full selection removes every file, and the tab count falls to 0.
        activity.findViewById(R.id.imgDelete).performClick();
        Host.idle();
        assertFalse(alpha.exists() || bravo.exists() || charlie.exists());
        assertEquals("Songs (0)", tab(3));
    }

    @Test
    public void searchFiltersOpensLinksAndUsesTheChosenEngine() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        Host.idle();
        AutoCompleteTextView search = activity.findViewById(R.id.tvName);
        search.setText("rav");
        // Done both filters the songs to those matching the text and starts an online search,
        // whose URL travels in the "path" extra.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
        assertEquals("[BRAVO]", rows(3).toString());
        Intent online = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.google.com/search?q=rav", online.getStringExtra("path"));

        // The engine icon opens a picker; choosing Bing changes the icon and the URL of the next
        // search.
        activity.findViewById(R.id.imgSearch).performClick();
        Host.pick("Bing");
        ImageView engine = activity.findViewById(R.id.imgSearch);
        assertEquals(R.drawable.ic_bing, shadowOf(engine.getDrawable()).getCreatedFromResId());
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
        online = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.bing.com/search?q=rav", online.getStringExtra("path"));

        search.setText("example.com");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.com", page.getStringExtra("path"));
    }
}
