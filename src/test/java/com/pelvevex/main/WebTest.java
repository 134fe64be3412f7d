/*
 * Robolectric tests follow links and searches from the main activity's search box into
 * WebviewActivity. They check the browsing history kept in the database and the HistoryActivity
 * page that lists it. Activities that one screen starts are read back from the application shadow
 * and then built by hand, because the host launches nothing on its own. A page counts as loaded
 * once the test reports 100 percent progress to its chrome client.
 */
package com.pelvevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.Host;
import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        main = Host.start(null).get();
    }

    /**
     * Takes the oldest activity start not yet read; each call consumes one.
     */
    private static Intent nextAppStart() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the web page that the intent names and lets it finish loading.
     */
    private static ActivityController<WebviewActivity> load(Intent intent) {
        ActivityController<WebviewActivity> web = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        WebView view = web.get().findViewById(R.id.wvMain);
        // Reporting full progress completes the load, which the history checks below rely on.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        return web;
    }

    private static ArrayList<String> history() {
        ArrayList<String> urls = new ArrayList<>();
        // Every stored history URL, as getHistoryList returns them for an empty filter and -1.
        for (ItemModel item : Globals.getInstance().mDatabase.getHistoryList("", -1)) {
            urls.add(item.mDir);
        }
        return urls;
    }

    /**
     * The field is looked up on the given type, so a private superclass field such as
     * AutoCompleteTextView's mPopup can be read from any instance.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void searchFromHome(String text) {
        AutoCompleteTextView search = main.findViewById(R.id.tvName);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
    }

    @Test
    public void aLinkFromTheSearchBoxLoadsIsSavedAndTheTitleBarSearches() {
        searchFromHome("example.com");
        WebviewActivity web = load(nextAppStart()).get();
        WebView view = web.findViewById(R.id.wvMain);
        assertEquals("http://example.com", shadowOf(view).getLastLoadedUrl());
        assertTrue(history().contains("http://example.com"));

        // Clicking the title shows the etSearch box inside the web page.
        web.findViewById(R.id.tvName).performClick();
        EditText search = web.findViewById(R.id.etSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("news.org");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://news.org", shadowOf(view).getLastLoadedUrl());
        // Text that is not a domain becomes a Google search URL.
        search.setText("cats");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://www.google.com/search?q=cats", shadowOf(view).getLastLoadedUrl());

        web.findViewById(R.id.imgRefresh).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // Share sends the current URL as the intent's data.
        web.findViewById(R.id.imgShare).performClick();
        assertEquals("https://www.google.com/search?q=cats", Host.nextStarted(web).getDataString());

        // With back history present, the back button asks first; confirming finishes the activity.
        shadowOf(view).setCanGoBack(true);
        web.findViewById(R.id.imgBack).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void addToListMakesThePageASuggestionThatReopensIt() throws Exception {
        WebviewActivity web = load(new Intent().putExtra("path", "http://example.com/songs")).get();
        // Saving the page hides its add button.
        web.findViewById(R.id.btnAddToList).performClick();
        assertEquals(View.GONE, web.findViewById(R.id.btnAddToList).getVisibility());

        AutoCompleteTextView search = main.findViewById(R.id.tvName);
        // Focusing the home search box opens the suggestion dropdown, where the saved page is the
        // first entry.
        search.getOnFocusChangeListener().onFocusChange(search, true);
        assertTrue(search.isPopupShowing());
        ListPopupWindow dropDown = (ListPopupWindow) field(search, AutoCompleteTextView.class, "mPopup");
        // Picking the suggestion starts the web page again with that URL.
        dropDown.getListView().performItemClick(null, 0, 0);
        Host.idle();
        assertEquals("http://example.com/songs", nextAppStart().getStringExtra("path"));
    }

    @Test
    public void theHistoryPageListsOpensAndDeletesPages() {
        // Two loads give two history rows.
        load(new Intent().putExtra("path", "http://one.example"));
        load(new Intent().putExtra("path", "http://two.example"));
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.mnBrowsingHistory, 0);
        HistoryActivity page = Robolectric.buildActivity(HistoryActivity.class, nextAppStart()).setup().get();
        ListView rows = page.findViewById(R.id.lvHistory);
        // Forces the list to create its rows so that getChildAt works.
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getAdapter().getCount());

        // Clicking a row opens that page, which is still in history.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        String opened = Host.nextStarted(page).getStringExtra("path");
        assertTrue(history().contains(opened));
        // A row's delete button removes the page from both the list and the database, leaving one
        // entry.
        rows.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(!history().contains(opened) && history().size() == 1);
    }
}
