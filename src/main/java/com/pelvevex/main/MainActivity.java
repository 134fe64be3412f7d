/*
 * Runs the main screen of a music player: a tabbed library of playlists, artists, albums, songs,
 * recents, folders, genres and mini tracks, plus a player bar with seek bar and waveform
 * visualizer. TaskItem, TaskBackgroundItem and ChangePageTask load pages off the main thread
 * through getPageData into the Globals singleton, and swapData then redraws the matching fragment
 * and tab title. Playback state lives in Globals, so it outlives this activity: the MediaPlayer,
 * the current item, the queue (mCurSongs) and the history (mPastSongs). initPlayer, loadPlayer and
 * playMusic replace, start and pause that player, and play, pause and stop actions go to
 * MediaPlayerService. Other components report back as String arrays through eventCompleted.
 * Multi-select actions pass the checked paths in Globals.sItemPaths, with an action key appended
 * last for resetSelect to dispatch.
 */
package com.pelvevex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.pelvevex.adapter.PageFragment;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.ExplorerUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.MediaPlayerService;
import com.pelvevex.utils.OpenFileUtils;
import com.pelvevex.utils.ReplaceTo;
import com.pelvevex.view.LibraryView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements InterfaceUtils.EventListener, View.OnClickListener,
        View.OnTouchListener, MediaPlayer.OnCompletionListener, Visualizer.OnDataCaptureListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Select-all toggle state. False means the next select-all press checks every item on the
     * current page; true means it unchecks them. resetSelect(true, ...) puts it back to false.
     */
    private boolean isResetData;
    /**
     * Playback position in milliseconds. The ticker and seek-bar touches keep it current,
     * playMusic(true) seeks to it before starting, and backAndNext reads it for the 30-second
     * previous-track rule.
     */
    private int startTime = 0;
    /**
     * Duration in milliseconds of the loaded track, used as the seek bar maximum in loadPlayer.
     */
    private long finalTime = 0;
    /**
     * Bound to the thread that builds the activity, so updateSongTime runs on the main thread and
     * may touch views.
     */
    private final Handler myHandler = new Handler();
    private CustomDialog mCustomDialog;
    private TelephonyManager mTelephonyMgr;
    /**
     * Set only when a call pauses music that was playing. While it is set, PLAY events are
     * ignored; the idle call state clears it and resumes playback.
     */
    private boolean isPhoneComing;
    /**
     * Event array kept from a single-row PLAYLISTS event. PLAYLISTS2 later reads its position
     * (index 1) and page (index 2) when no multi-select paths are queued.
     */
    private String[] mResults;
    private LibraryView mView;
    /**
     * Limits MobileAds.initialize to once per activity instance; later resumes only refresh the
     * native ads.
     */
    private boolean isLoadAd;

    /**
     * Progress ticker. Every 100 ms it copies the player position into startTime, the time label
     * and the seek bar, and turns the thumbnail 2 degrees, one full turn per 18 seconds. It
     * reposts itself only while a player exists, and playMusic removes it before posting again, so
     * only one loop runs.
     */
    private final Runnable updateSongTime = new Runnable() {
        public void run() {
            if (Globals.getInstance().mediaPlayer != null) {
                startTime = Globals.getInstance().mediaPlayer.getCurrentPosition();
                mView.tvTime.setText(Utils.convertMilisecondToHours(startTime));
                mView.sbMain.setProgress(startTime);
                float rotation = mView.cvThump.getRotation();
                rotation += 2f;
                // Keeps the rotation within 0 to 360: for example, 359 + 2 = 361 becomes 1.
                if (rotation > 360) {
                    rotation -= 360;
                }
                mView.cvThump.setRotation(rotation);
                myHandler.postDelayed(this, 100);
            }
        }

    };

    /**
     * Builds the views and listeners, starts the full library load, then sets up the player before
     * the call listener and drawer switches. Globals.initData runs before the view is built and
     * before Globals is read here. mData is reset to an empty list before TaskItem starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getPackageName().equals("com.pelvevex.toeictest")) {
            finish();
        }
        Globals.initData(getApplicationContext());
        mView = new LibraryView(this);
        overridePendingTransition(0, 0);
        mView.imgSelect.setOnClickListener(this);
        mView.imgAddToPlaylist.setOnClickListener(this);
        mView.imgAddToFavorite.setOnClickListener(this);
        mView.imgDelete.setOnClickListener(this);
        mView.imgShare.setOnClickListener(this);
        mView.imgSelectAll.setOnClickListener(this);
        mView.sbMain.setOnTouchListener(this);
        mView.imgPlay.setOnClickListener(this);
        mView.imgNext.setOnClickListener(this);
        mView.imgPre.setOnClickListener(this);
        mView.imgLove.setOnClickListener(this);
        mView.imgMenu.setOnClickListener(this);
        mView.navView.setNavigationItemSelectedListener(this);
        TouchEffectUtils.attach(mView.imgSelectAll);
        TouchEffectUtils.attach(mView.imgSelect);
        TouchEffectUtils.attach(mView.imgAddToPlaylist);
        TouchEffectUtils.attach(mView.imgAddToFavorite);
        TouchEffectUtils.attach(mView.imgDelete);
        TouchEffectUtils.attach(mView.imgShare);
        isPhoneComing = false;
        isResetData = false;
        mCustomDialog = new CustomDialog();
        mCustomDialog.setListener(this);
        // The shared list starts empty; TaskItem and getPageData later fall back to it as the play
        // queue.
        Globals.getInstance().mData = new ArrayList<>();
        new TaskItem().execute();
        search();
        // When opened with a data URI, the current item is loaded and played at once. Otherwise,
        // if the shared player is still playing from an earlier instance, it is reloaded with
        // isCurPlay true so it keeps its position; else the current item is loaded paused.
        if (getIntent().getData() != null) {
            initPlayer(true, false);
        } else {
            if (Globals.getInstance().mediaPlayer != null && Globals.getInstance().mediaPlayer.isPlaying()) {
                initPlayer(true, true);
            } else {
                initPlayer(false, false);
            }
        }
        try {
            // The call listener is registered only on API 23 and above, and any failure here is
            // logged so startup goes on.
            if (Build.VERSION.SDK_INT > 22) {
                mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyMgr != null) {
                    mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pull spinner is hidden at once because TaskItem shows its own loading view while it
        // reloads every page.
        mView.mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mView.mSwipeRefreshLayout.setRefreshing(false);
            new TaskItem().execute();
        });
        initSwitch();
    }

    /**
     * Restores the PLAY_VIDEO and PLAY_AUDIO switches from preferences and wires them the same
     * way. A change recolours the label (accent when on, gray when off), saves the value, reloads
     * every page with TaskItem and closes the drawer if it is open.
     */
    private void initSwitch() {
        // The accent colour is read as a resource string and parsed, so the resource must hold a
        // form that Color.parseColor accepts.
        int color = Color.parseColor(getResources().getString(R.color.colorAccent));
        if (Utils.getBooleanPreferences(getApplicationContext(), "PLAY_VIDEO")) {
            mView.sPlayVideo.setTextColor(color);
            mView.sPlayVideo.setChecked(true);
        }
        mView.sPlayVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                mView.sPlayVideo.setTextColor(Color.GRAY);
            } else {
                mView.sPlayVideo.setTextColor(color);
            }
            Utils.setBooleanPreferences(getApplicationContext(), "PLAY_VIDEO", isChecked);
            new TaskItem().execute();
            if (mView.drawer.isDrawerOpen(Gravity.START)) {
                try {
                    mView.drawer.closeDrawer(Gravity.START);
                } catch (Exception e) {
                }
            }
        });
        if (Utils.getBooleanPreferences(getApplicationContext(), "PLAY_AUDIO")) {
            mView.sPlayAudio.setTextColor(color);
            mView.sPlayAudio.setChecked(true);
        }
        mView.sPlayAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                mView.sPlayAudio.setTextColor(Color.GRAY);
            } else {
                mView.sPlayAudio.setTextColor(color);
            }
            Utils.setBooleanPreferences(getApplicationContext(), "PLAY_AUDIO", isChecked);
            new TaskItem().execute();
            if (mView.drawer.isDrawerOpen(Gravity.START)) {
                try {
                    mView.drawer.closeDrawer(Gravity.START);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Stops the ticker, frees the visualizer and unregisters the call listener. The MediaPlayer
     * lives in Globals and is not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        myHandler.removeCallbacks(updateSongTime);
        if (visualizer != null) {
            visualizer.release();
        }
        try {
            if (mTelephonyMgr != null && Build.VERSION.SDK_INT > 22) {
                mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes this activity the receiver of InterfaceUtils events, so eventCompleted reaches the
     * activity resumed last. It also re-enables the visualizer that onStop turned off.
     */
    @Override
    public void onResume() {
        super.onResume();
        InterfaceUtils.mListener = this;
        if (visualizer != null) {
            visualizer.setEnabled(true);
        }
        Utils.alertRating(this, "Rating app", "If you like this app would you mind take a second to rate it, thanks!");
        if (!isLoadAd) {
            // The banner and the first native ads are built only in the init callback, once
            // MobileAds is ready.
            MobileAds.initialize(this, initializationStatus -> {
                mView.initBanner();
                mView.refreshNativeAds();
            });
            isLoadAd = true;
        } else {
            mView.refreshNativeAds();
        }
    }

    /**
     * Turns the visualizer off while the screen is hidden; onResume turns it back on.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    /**
     * Installs the search and page listeners and runs no search itself.
     */
    public void search() {
        mView.etName.setOnEditorActionListener((v, actionId, event) -> {
            // A null event comes from the soft keyboard, where only the Done action counts. A
            // hardware key counts only on key down with Done or IME_NULL, so the key's up event
            // does not search a second time.
            if (event == null) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doSearch();
                    return true;
                }

            } else if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)) {
                doSearch();
                return true;
            }
            return false;
        });
        // Tapping a suggestion in the search box runs the same search.
        mView.etName.setOnItemClickListener((parent, view, position, rowid) -> doSearch());
        mView.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // CUR_PAGE is what the selection, delete and playlist code read as the current
                // page, so it must follow every page change.
                Utils.setIntPreferences(getApplicationContext(), "CUR_PAGE", page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is off while the pager is dragging or settling, so a sideways
                // swipe is not taken as a pull.
                mView.mSwipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                // Changing page while a search is shown clears the text and reloads the current
                // page without the filter. Once the text is cleared, later state changes skip
                // this.
                if (!mView.etName.getText().toString().equals("")) {
                    mView.etName.setText("");
                    // Reset data after refresh the view
                    new ChangePageTask(mView.viewPager.getCurrentItem()).execute();
                }
            }

            @Override
            public void onPageScrolled(int page, float arg1, int arg2) {
            }
        });
    }

    /**
     * Sets every item on the current page to !isChecked and redraws it; with close it also leaves
     * selection mode. If sItemPaths holds at least one path plus the action key that clickSelect
     * appended, the key is popped and run on the paths. For example, [a, b, "Share"] inside a
     * group shares a and b.
     */
    private void resetSelect(boolean close, boolean isChecked) {
        if (close) {
            // Every check is cleared below, so the next select-all checks again.
            isResetData = false;
            mView.imgSelect.setImageResource(R.drawable.ic_check_all);
            mView.llSelect.setVisibility(View.GONE);
            mView.imgSelectAll.setVisibility(View.GONE);
        }
        int currentPage = Utils.getIntPreferences(getApplicationContext(), "CUR_PAGE");
        ArrayList<ItemModel> dataList = Globals.getInstance().getItems(currentPage);
        // The checks are flipped on the page's own models, so the next addItemPaths or swapData
        // sees them.
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).mIsCheck = !isChecked;
        }
        swapData(currentPage);
        ArrayList<ItemModel> newList = new ArrayList<>();
        // More than one entry means at least one checked path besides the key. With the list
        // empty, as when imgSelect closes a selection it opened empty, nothing is dispatched.
        if (Globals.sItemPaths.size() > 1) {
            String key = Globals.sItemPaths.get(Globals.sItemPaths.size() - 1);
            Globals.sItemPaths.remove(Globals.sItemPaths.size() - 1);
            String curFolder = Utils.getStringPreferences(getApplicationContext(), "SAVE_PAGE" + currentPage);
            String tableName = Globals.getInstance().getType(currentPage);
            // Inside a group, or on a tab whose type is PLAY_SONG, RECENTS or DURATION, the
            // entries are song paths and are turned into models from the database. Paths with no
            // row are skipped.
            if (!curFolder.equals("") || tableName.equals("PLAY_SONG") || tableName.equals("RECENTS") || tableName.equals("DURATION")) {
                for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                    ItemModel itemModel = Globals.getInstance().mDatabase.getMusic(Globals.sItemPaths.get(i));
                    if (itemModel != null) {
                        newList.add(itemModel);
                    }
                }
            } else {
                // At the top level the entries are group names. They are expanded into songs,
                // except for delete, which turns each name into a group model (mMusicType 1) so
                // that deleteItem removes the whole group.
                for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                    if (key.equals("_Delete_")) {
                        ItemModel model = new ItemModel();
                        model.mDir = Globals.sItemPaths.get(i);
                        model.mDisplayName = Globals.sItemPaths.get(i);
                        model.mName = Globals.sItemPaths.get(i);
                        model.mMusicType = 1;
                        newList.add(model);
                    } else {
                        if (tableName.equals("PLAYLISTS")) {
                            newList.addAll(Globals.getInstance().mDatabase.getPlaylist(Globals.sItemPaths.get(i), ""));
                        } else {
                            newList.addAll(Globals.getInstance().mDatabase.getItemFromType(tableName, Globals.sItemPaths.get(i), ""));
                        }
                    }
                }
                // sItemPaths is rebuilt from the expanded songs, so Share and the playlist picker
                // get song paths rather than group names.
                Globals.sItemPaths = new ArrayList<>();
                for (int i = 0; i < newList.size(); i++) {
                    Globals.sItemPaths.add(newList.get(i).mDir);
                }
            }
            switch (key) {
                case "PLAYLISTS":
                    // Only opens the playlist picker. Its answer arrives as a PLAYLISTS2 event,
                    // which adds every path still in sItemPaths.
                    ViewDialog.showListDialog(this);
                    break;
                case "favourite":
                    for (int i = 0; i < newList.size(); i++) {
                        addToPlaylist("Favorite", newList.get(i).mDir, currentPage, newList.get(i).mMusicType);
                    }
                    // Page 0 is reloaded because getPageData lists the playlists, Favorite among
                    // them, on that page.
                    new ChangePageTask(0).execute();
                    break;
                case "_Delete_":
                    Globals.sItemPaths = new ArrayList<>();
                    deleteItem(newList, currentPage);
                    break;
                case "Share":
                    OpenFileUtils.shareMulti(this, Globals.sItemPaths, "audio/*");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        clickSelect(v);
    }

    /**
     * Each branch matches one control. The four bulk actions share one shape: addItemPaths gathers
     * the checked paths, the action key is appended, and resetSelect(true, true) clears the checks
     * and runs the action. Nothing happens when no item is checked.
     */
    private void clickSelect(View v) {
        if (v == mView.imgSelect) {
            // Selection mode starts with no queued paths. swapData redraws the page with check
            // boxes because llSelect is now visible.
            if (mView.llSelect.getVisibility() == View.GONE) {
                mView.imgSelect.setImageResource(R.drawable.ic_clear);
                mView.llSelect.setVisibility(View.VISIBLE);
                mView.imgSelectAll.setVisibility(View.VISIBLE);
                Globals.sItemPaths = new ArrayList<>();
                swapData(Utils.getIntPreferences(getApplicationContext(), "CUR_PAGE"));
            } else {
                resetSelect(true, true);
            }
        } else if (v == mView.imgSelectAll) {
            // The current flag is passed before it is flipped, so presses alternate between
            // checking and unchecking every item.
            resetSelect(false, isResetData);
            isResetData = !isResetData;
        } else if (v == mView.imgLove) {
            // Needs a current item. Toggles its path in the Favorite playlist and switches the
            // heart icon to match, then reloads page 0, where playlists are listed.
            if (Globals.getInstance().mDatabase.isPlayListExist("Favorite", Globals.getInstance().mCurrentItem.mDir)) {
                Globals.getInstance().mDatabase.deletePlaylist("Favorite", Globals.getInstance().mCurrentItem.mDir);
                mView.imgLove.setImageResource(R.drawable.ic_love);
            } else {
                Globals.getInstance().mDatabase.insertPlaylist("Favorite", Globals.getInstance().mCurrentItem.mDir);
                mView.imgLove.setImageResource(R.drawable.ic_love_press);
            }
            new ChangePageTask(0).execute();
        } else if (v == mView.imgMenu) {
            mView.drawer.openDrawer(Gravity.START);
        } else if (v == mView.imgPlay) {
            if (Globals.getInstance().mediaPlayer != null) {
                // Both calls read isPlaying before it changes, because showNotification only sends
                // an intent. The service and the player therefore get the same new state.
                showNotification(!Globals.getInstance().mediaPlayer.isPlaying());
                playMusic(!Globals.getInstance().mediaPlayer.isPlaying());
            }
        } else if (v == mView.imgNext) {
            backAndNext(true);
        } else if (v == mView.imgPre) {
            backAndNext(false);
        } else if (v == mView.imgAddToFavorite) {
            // Favorite and playlist adds are skipped on page 0, the playlists tab; delete and
            // share work on every page.
            if (Utils.getIntPreferences(getApplicationContext(), "CUR_PAGE") != 0) {
                if (addItemPaths()) {
                    Globals.sItemPaths.add("favourite");
                    resetSelect(true, true);
                }
            }
        } else if (v == mView.imgAddToPlaylist) {
            if (Utils.getIntPreferences(getApplicationContext(), "CUR_PAGE") != 0) {
                if (addItemPaths()) {
                    Globals.sItemPaths.add("PLAYLISTS");
                    resetSelect(true, true);
                }
            }
        } else if (v == mView.imgDelete) {
            if (addItemPaths()) {
                Globals.sItemPaths.add("_Delete_");
                resetSelect(true, true);
            }
        } else if (v == mView.imgShare) {
            if (addItemPaths()) {
                Globals.sItemPaths.add("Share");
                resetSelect(true, true);
            }
        }
    }

    /**
     * Flips SAVE_LIST between 0 and 1 and restarts through the splash page, so the library is
     * rebuilt with the new value.
     */
    private void switchList() {
        if (Utils.getIntPreferences(getApplicationContext(), "SAVE_LIST") == 0) {
            Utils.setIntPreferences(getApplicationContext(), "SAVE_LIST", 1);
        } else {
            Utils.setIntPreferences(getApplicationContext(), "SAVE_LIST", 0);
        }
        ReplaceTo.splashPage(this);
    }

    /**
     * Replaces sItemPaths with the mDir of every checked item on the CUR_PAGE page. Returns false
     * when none is checked, which makes the callers do nothing.
     */
    private boolean addItemPaths() {
        Globals.sItemPaths = new ArrayList<>();
        ArrayList<ItemModel> chooseList = Globals.getInstance().getItems(Utils.getIntPreferences(getApplicationContext(), "CUR_PAGE"));
        for (ItemModel model : chooseList) {
            if (model.mIsCheck) {
                Globals.sItemPaths.add(model.mDir);
            }
        }
        return Globals.sItemPaths.size() > 0;
    }

    /**
     * Redraws the first registered fragment showing this page, with check boxes when the selection
     * bar is visible, and rebuilds the tab title with its item count.
     */
    private void swapData(int page) {
        String curFolder = Utils.getStringPreferences(getApplicationContext(), "SAVE_PAGE" + page);
        for (int i = 0; i < mView.mFragmentAdapter.getRegisteredFragmentCount(); i++) {
            PageFragment fragment = mView.mFragmentAdapter.getRegisteredFragment(i);
            if (fragment.mPage == page) {
                fragment.swapData(mView.llSelect.getVisibility() == View.VISIBLE);
                break;
            }
        }
        String name;
        // At the top level the title is the tab name. Inside a group it is the tab name, an
        // underscore and the group, with FOLDER groups shown by their last path segment.
        if (curFolder.equals("")) {
            name = KeyUtils.tabTitles[page];
        } else {
            String folderName;
            if (Globals.getInstance().getType(page).equals("FOLDER")) {
                folderName = new File(curFolder).getName();
            } else {
                folderName = curFolder;
            }
            name = KeyUtils.tabTitles[page] + "_" + folderName;
            // Titles over 25 characters are cut to 25 plus an ellipsis, before the count is added.
            // For example, a 10-character tab name and a 20-character folder make 31 characters,
            // shown as the first 25 followed by three dots.
            if (name.length() > 25) {
                name = name.substring(0, 25) + "...";
            }
        }
        mView.mFragmentAdapter.tabTitles[page] = name + " (" + Globals.getInstance().getItems(page).size() + ")";
        // The pager picks up the new tab titles only after this notification.
        mView.mFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Receives events as String arrays. Index 0 is the action, index 1 a position, and for most
     * actions index 2 the page; some carry a further value at index 3, such as a new name. The
     * item at that position on that page is looked up first, and a failed lookup finishes the
     * activity.
     */
    @Override
    public void eventCompleted(Object object) {
        String[] name = (String[]) object;
        int pos = 0;
        ItemModel itemModel = new ItemModel();
        // A non-numeric index 1, such as a playlist name, leaves pos at 0.
        if (Utils.isNumber(name[1])) {
            pos = Integer.parseInt(name[1]);
        }
        int page = 0;
        // PLAY and PLAYLISTS2 carry no page. For them, and for arrays of only two entries,
        // itemModel stays an empty model and page stays 0.
        if (!name[0].equals("PLAY") && !name[0].equals("PLAYLISTS2") && name.length > 2) {
            page = Integer.parseInt(name[2]);
            try {
                itemModel = Globals.getInstance().getItems(page).get(pos);
            } catch (Exception e) {
                finish();
                return;
            }
        }
        switch (name[0]) {
            case "AddToFavorite":
                addToPlaylist("Favorite", itemModel.mDir, page, itemModel.mMusicType);
                new ChangePageTask(0).execute();
                break;
            case "HIDDEN":
                // HIDDEN is stored as an ordinary playlist. Every page is then reloaded with
                // TaskItem rather than just one.
                addToPlaylist("HIDDEN", itemModel.mDir, page, itemModel.mMusicType);
                Toast.makeText(getApplicationContext(), "This song have been hidden and moved into hidden in the playlists tab", Toast.LENGTH_LONG).show();
                new TaskItem().execute();
                break;
            case "Share":
                // A group row (music type 1) is shared as all of its songs, found with getItems on
                // that page.
                if (itemModel.mMusicType == 1) {
                    ArrayList<String> list = new ArrayList<>();
                    ArrayList<ItemModel> newList = getItems(page, itemModel.mDir);
                    for (int i = 0; i < newList.size(); i++) {
                        list.add(newList.get(i).mDir);
                    }
                    OpenFileUtils.shareMulti(this, list, "audio/*");
                } else {
                    OpenFileUtils.share(this, itemModel.mDir, "audio/*");
                }
                break;
            case "OPEN_WITH":
                OpenFileUtils.openWith(this, itemModel.mDir);
                break;
            case "Properties":
                ViewDialog.showPropertiesDialog(this, itemModel);
                break;
            case "Rename":
                // Rename takes two steps. First sItemPaths is set to [target, "Rename"]; then the
                // dialog answers with a Rename2 event whose index 3 holds the new name. A song is
                // targeted by path, a group by name: mName on FOLDER pages, mDisplayName
                // elsewhere.
                Globals.sItemPaths = new ArrayList<>();
                if (itemModel.mMusicType == 0) {
                    Globals.sItemPaths.add(itemModel.mDir);
                } else {
                    String groupName;
                    if (Globals.getInstance().getType(page).equals("FOLDER")) {
                        groupName = itemModel.mName;
                    } else {
                        groupName = itemModel.mDisplayName;
                    }
                    Globals.sItemPaths.add(groupName);
                }
                Globals.sItemPaths.add(name[0]);
                mCustomDialog.showEditTextDialog(this, "Rename2", "Rename", itemModel.mDisplayName, itemModel.mDisplayName, pos, page);
                break;
            case "_Delete_":
                ArrayList<ItemModel> list = new ArrayList<>();
                list.add(itemModel);
                deleteItem(list, page);
                break;
            case "Rename2":
                // Songs pass "id" and "DISPLAY_NAME" to rename; groups pass the page type as both
                // table and column.
                if (itemModel.mMusicType == 0) {
                    rename("id", "DISPLAY_NAME", name[3], page);
                } else {
                    rename(Globals.getInstance().getType(page), Globals.getInstance().getType(page), name[3], page);
                }
                break;
            case "PLAYLISTS":
                // A single row: paths left queued by an earlier action must not be added instead.
                Globals.sItemPaths = new ArrayList<>();
                // The whole event is kept so that PLAYLISTS2 can find this row after the picker
                // closes.
                mResults = name;
                ViewDialog.showListDialog(this);
                break;
            case "PLAYLISTS2":
                // This fixed index-1 value selects the new-playlist entry. The picker's ads are
                // hidden and a name dialog opens, which answers with another PLAYLISTS2 event.
                if (name[1].equals("Addddddddddd")) {
                    ViewDialog.hide_ads();
                    mCustomDialog.showEditTextDialog(this, "PLAYLISTS2", "New playlist", "New playlist", "New playlist", pos, page);
                } else {
                    String playlist;
                    // An answer from the name dialog carries the typed name at index 3; a pick
                    // from the list carries it at index 1.
                    if (name.length > 3) {
                        playlist = name[3];
                    } else {
                        playlist = name[1];
                    }
                    ViewDialog.hide_ads();
                    // Queued multi-select paths take precedence over the saved single row and are
                    // added as songs (type 0). They are cleared afterwards so they are not added
                    // twice.
                    if (Globals.sItemPaths.size() > 0) {
                        for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                            addToPlaylist(playlist, Globals.sItemPaths.get(i), Utils.getIntPreferences(getApplicationContext(), "CUR_PAGE"), 0);
                        }
                        Globals.sItemPaths = new ArrayList<>();
                    } else {
                        // With no queued paths, the row saved by the PLAYLISTS event is added, and
                        // a group row is expanded into its songs.
                        if (mResults != null) {
                            int pos2 = Integer.parseInt(mResults[1]);
                            int page2 = Integer.parseInt(mResults[2]);
                            ItemModel model = Globals.getInstance().getItems(page2).get(pos2);
                            addToPlaylist(playlist, model.mDir, page2, model.mMusicType);
                        }
                    }
                    new ChangePageTask(0).execute();
                }
                break;
            case "FOLDER":
                try {
                    int currentPage = mView.viewPager.getCurrentItem();
                    // Uses the pager's current page rather than the event's. A pos of -1 clears
                    // SAVE_PAGE for that page and returns it to the top level. Any other pos opens
                    // that row by saving mName on FOLDER pages or mDisplayName elsewhere, which
                    // getPageData then lists.
                    if (pos == -1) {
                        Utils.setStringPreferences(getApplicationContext(), "SAVE_PAGE" + currentPage, "");
                    } else {
                        ItemModel model = Globals.getInstance().getItems(mView.viewPager.getCurrentItem()).get(pos);
                        if (Globals.getInstance().getType(currentPage).equals("FOLDER")) {
                            Utils.setStringPreferences(getApplicationContext(), "SAVE_PAGE" + currentPage, model.mName);
                        } else {
                            Utils.setStringPreferences(getApplicationContext(), "SAVE_PAGE" + currentPage, model.mDisplayName);
                        }
                    }
                    new ChangePageTask(currentPage).execute();
                } catch (Exception e) {
                    finish();
                }
                break;
            case "REFRESH_EDIT_TEXT":
                refreshEditText();
                break;
            case "HOME_SEARCH":
                // Index 1 is parsed as an int here, so it must be numeric.
                mView.changeHomeSearch(Integer.parseInt(name[1]));
                break;
            case "PLAY_SONG":
                // Here pos indexes mCurSongs, the play queue, not the page list.
                Globals.getInstance().mCurrentItem = Globals.getInstance().mCurSongs.get(pos);
                Utils.setStringPreferences(getApplicationContext(), "SAVE_SONG", Globals.getInstance().mCurrentItem.mDir);
                // Random mode
                if (Globals.getInstance().mPastSongs.size() >= Globals.getInstance().mCurSongs.size()) {
                    Globals.getInstance().mPastSongs = new ArrayList<>();
                }
                // The history holds each queue index once. A new index is appended, and a repeated
                // one is moved to the end by swapPos; either way the random draw in backAndNext
                // excludes it.
                if (!Globals.getInstance().mPastSongs.contains(pos)) {
                    Globals.getInstance().mPastSongs.add(pos);
                } else {
                    swapPos(pos);
                }
                initPlayer(true, false);
                break;
            case "PLAY":
                if (!isPhoneComing) {
                    // Codes: 0 toggles play and pause, 1 and 4 pause, 2 goes back, 3 goes forward.
                    switch (pos) {
                        case 0:
                            if (Globals.getInstance().mediaPlayer != null) {
                                playMusic(!Globals.getInstance().mediaPlayer.isPlaying());
                            }
                            break;
                        case 1:
                            playMusic(false);
                            break;
                        case 2:
                            backAndNext(false);
                            break;
                        case 3:
                            backAndNext(true);
                            break;
                        case 4:
                            playMusic(false);
                            break;
                    }
                }
                break;
            case "ACTION_STOP":
                stopNotification();
                break;
        }
    }

    /**
     * A song (type 0) is inserted by path. Any other type is a group, whose songs are looked up
     * with getItems on the given page and inserted one by one.
     */
    private void addToPlaylist(String playlist, String dir, int page, int mMusicType) {
        if (mMusicType == 0) {
            Globals.getInstance().mDatabase.insertPlaylist(playlist, dir);
        } else {
            ArrayList<ItemModel> newList = getItems(page, dir);
            for (int i = 0; i < newList.size(); i++) {
                Globals.getInstance().mDatabase.insertPlaylist(playlist, newList.get(i).mDir);
            }
        }
    }

    /**
     * Outside page 0 this deletes files: a song by its path, a group by all of its songs. On page
     * 0, the playlists tab, no files are touched; a song row is removed from the open playlist,
     * and a group row is removed together with all of its entries. The page is reloaded once at
     * the end.
     */
    private void deleteItem(ArrayList<ItemModel> list, int page) {
        Globals.sItemPaths = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (page != 0) {
                if (list.get(i).mMusicType == 0) {
                    Globals.sItemPaths.add(list.get(i).mDir);
                    deleteItemPaths();
                } else {
                    String name;
                    // Groups on page 5, the FOLDER tab in getPageData, are keyed by mName; others
                    // are keyed by mDisplayName.
                    if (page == 5) {
                        name = list.get(i).mName;
                    } else {
                        name = list.get(i).mDisplayName;
                    }
                    ArrayList<ItemModel> newList = Globals.getInstance().mDatabase.getItemFromType(Globals.getInstance().getType(page), name, "");
                    for (int j = 0; j < newList.size(); j++) {
                        Globals.sItemPaths.add(newList.get(j).mDir);
                    }
                    // The group row is removed only when deleteItemPaths reports that the last file
                    // it tried was deleted.
                    if (deleteItemPaths()) {
                        Globals.getInstance().mDatabase.deleteStyle(Globals.getInstance().getType(page), name);
                    }
                }
            } else {
                String curFolder;
                if (list.get(i).mMusicType == 0) {
                    // A song row on page 0 belongs to the open playlist, whose name is saved under
                    // SAVE_PAGE0.
                    curFolder = Utils.getStringPreferences(getApplicationContext(), "SAVE_PAGE" + page);
                    Globals.getInstance().mDatabase.deletePlaylist(curFolder, list.get(i).mDir);
                } else {
                    curFolder = list.get(i).mDisplayName;
                    // For a group row, the literal "ALL" is passed in place of a song path.
                    Globals.getInstance().mDatabase.deletePlaylist(curFolder, "ALL");
                }
                // Changing the HIDDEN playlist reloads every page, not only page 0.
                if (curFolder.equals("HIDDEN")) {
                    new TaskItem().execute();
                }
            }
        }
        new ChangePageTask(page).execute();
    }

    /**
     * Tries to delete each non-null path in sItemPaths, and passes any path that fails to
     * updateRemoveFromList. Returns the result of the last path tried: [ok, fail] gives false,
     * [fail, ok] gives true, and an empty list gives false.
     */
    private boolean deleteItemPaths() {
        boolean isFlag = false;
        for (int j = 0; j < Globals.sItemPaths.size(); j++) {
            String dir = Globals.sItemPaths.get(j);
            if (dir != null) {
                isFlag = FileUtils.deleteFiles(getApplicationContext(), new File(dir));
                if (!isFlag) {
                    Globals.getInstance().mDatabase.updateRemoveFromList(dir);
                }
            }
        }
        return isFlag;
    }

    /**
     * Applies the new title to every sItemPaths entry except the last, which is the "Rename" key.
     */
    private void rename(String tableName, String columnName, String newTitle, int page) {
        for (int i = 0; i < Globals.sItemPaths.size() - 1; i++) {
            if (tableName.equals("FOLDER")) {
                // FOLDER entries are renamed on disk inside their parent: "/a/b/Old" with title
                // "New" becomes "/a/b/New", and that full path is what the database receives.
                String newPath = Globals.sItemPaths.get(i).substring(0, Globals.sItemPaths.get(i).lastIndexOf("/"));
                newTitle = newPath + "/" + newTitle;
                FileUtils.renameFile(new File(Globals.sItemPaths.get(i)), new File(newTitle));
            }
            if (tableName.equals("PLAYLISTS")) {
                Globals.getInstance().mDatabase.updateRenamePlaylist(Globals.sItemPaths.get(i), newTitle);
            } else {
                Globals.getInstance().mDatabase.updateRename(tableName, Globals.sItemPaths.get(i), columnName, newTitle);
            }
        }
        new ChangePageTask(page).execute();
    }

    /**
     * Lists a group's songs. On PLAYLISTS pages this is the named playlist; otherwise it is the
     * page type's grouping, and the FOLDER branch makes the same call as the fallback.
     */
    private ArrayList<ItemModel> getItems(int page, String dir) {
        ArrayList<ItemModel> newList;
        if (Globals.getInstance().getType(page).equals("FOLDER")) {
            newList = Globals.getInstance().mDatabase.getItemFromType(Globals.getInstance().getType(page), dir, "");
        } else if (Globals.getInstance().getType(page).equals("PLAYLISTS")) {
            newList = Globals.getInstance().mDatabase.getPlaylist(dir, "");
        } else {
            newList = Globals.getInstance().mDatabase.getItemFromType(Globals.getInstance().getType(page), dir, "");
        }
        return newList;
    }

    /**
     * Clears the search and its focus, makes the menu button focusable, and reloads the current
     * page without a filter.
     */
    private void refreshEditText() {
        mView.etName.setText("");
        mView.etName.clearFocus();
        mView.imgMenu.setFocusable(true);
        new ChangePageTask(mView.viewPager.getCurrentItem()).execute();
    }

    /**
     * Set by the first back press at the top level and cleared 2 seconds later; a second press
     * within that window exits.
     */
    boolean doubleBackToExitPressedOnce;

    /**
     * Back undoes one layer at a time: search text first, then selection mode, then the open
     * drawer. Only after those does the two-press exit apply.
     */
    @Override
    public void onBackPressed() {
        if (!mView.etName.getText().toString().equals("")) {
            refreshEditText();
        } else if (mView.llSelect.getVisibility() != View.GONE) {
            resetSelect(true, true);
        } else if (mView.drawer.isDrawerOpen(Gravity.START)) {
            try {
                mView.drawer.closeDrawer(Gravity.START);
            } catch (Exception e) {
            }
        } else {
            if (doubleBackToExitPressedOnce) {
                // Before exiting, HISTORY_PATH is reset to the storage root path. finishAffinity
                // then closes this activity and those below it in the task with the same affinity.
                Utils.setStringPref(getApplicationContext(), "HISTORY_PATH", KeyUtils.SDCARD_PATH);
                finishAffinity();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * Fast first load. Every page is read on a worker thread, then every tab is redrawn and the
     * queue is set to mData if it is still empty. Only then is TaskBackgroundItem started for the
     * storage scan.
     */
    private class TaskItem extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mView.showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With isBackground false, page 3 reads the database and falls back to a storage query
            // only when that returns nothing.
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mView.hideLoading();
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                swapData(i);
            }
            if (Globals.getInstance().mCurSongs.size() == 0) {
                Globals.getInstance().setCurSongs(Globals.getInstance().mData);
            }
            new TaskBackgroundItem().execute();
        }
    }

    /**
     * Second pass that rescans storage for songs and then rebuilds every page.
     */
    private class TaskBackgroundItem extends AsyncTask<Void, Void, Void> {

        /**
         * Size of mData before the scan, taken on the main thread, to tell whether the scan
         * changed anything.
         */
        int size = 0;

        @Override
        protected void onPreExecute() {
            size = Globals.getInstance().mData.size();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The song scan (page 3) runs first, so that the tabs grouped from the songs see
            // what it found.
            for (int i = 3; i < 3 + mView.mFragmentAdapter.tabTitles.length; i++) {
                // The modulo makes the order start at 3 and wrap around: with 8 tabs it runs 3, 4,
                // 5, 6, 7, 0, 1, 2. Only page 3 uses the isBackground flag.
                getPageData(i % mView.mFragmentAdapter.tabTitles.length, true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only update data when have new result
            if (Globals.getInstance().mData.size() != size) {
                // Counts alone are compared, so a scan that ends with the same number of items
                // redraws nothing.
                for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                    swapData(i);
                }
            }
            // Restart from the splash page when no page fragment is registered
            if (mView.mFragmentAdapter.getRegisteredFragmentCount() == 0) {
                ReplaceTo.splashPage(MainActivity.this);
            }
        }
    }

    /**
     * Reloads one page on a worker thread with the current search text, then redraws it and has
     * the view update its search layout for that page.
     */
    private class ChangePageTask extends AsyncTask<Void, Void, Void> {

        int mPage;

        ChangePageTask(int page) {
            mPage = page;
        }

        @Override
        protected void onPreExecute() {
            mView.showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getPageData(mPage, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mView.hideLoading();
            swapData(mPage);
            mView.changeSearchOnlineLayout(mPage);
        }
    }

    /**
     * Replaces the shared MediaPlayer with one for mCurrentItem and wires the screen to it. isPlay
     * decides whether the player ends up playing or paused. isCurPlay keeps the old player's
     * duration and position, so playback continues where it was instead of from the start.
     */
    private void loadPlayer(boolean isPlay, boolean isCurPlay) {
        // The search text is read first, so the recents list is rebuilt with the same filter the
        // page shows.
        String search = mView.etName.getText().toString();
        // A fresh load pauses the old player and stops the ticker. When continuing current
        // playback, the old player runs on until it is released below.
        if (!isCurPlay) {
            playMusic(false);
        }
        // The visualizer is tied to the old audio session, so it is released before that player
        // goes.
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        // The current song is recorded with the current time in milliseconds before the recents
        // list is read back.
        Globals.getInstance().mDatabase.insertRecent(Globals.getInstance().mCurrentItem.mDir, Calendar.getInstance().getTimeInMillis());
        Globals.getInstance().mRecentData = Globals.getInstance().mDatabase.getRecents(this, search);
        // Recents are capped at 30. Each call deletes and drops only the entry at index 30, so a
        // list of 31 becomes 30.
        if (Globals.getInstance().mRecentData.size() > 30) {
            Globals.getInstance().mDatabase.deleteTable("RECENTS", Globals.getInstance().mRecentData.get(30).mDir);
            Globals.getInstance().mRecentData.remove(30);
        }
        // Clears the busy tag that initPlayer set, so the next call to initPlayer can run.
        mView.imgSelect.setTag(mView.imgSelect.getId(), 0);
        // With isCurPlay, these are the values isInitMedia keeps, so the new player is later
        // sought to the old position. The busy tag is already cleared here, so a failure in
        // isInitMedia can move on through backAndNext and initPlayer.
        if (Globals.getInstance().mediaPlayer != null) {
            finalTime = Globals.getInstance().mediaPlayer.getDuration();
            startTime = Globals.getInstance().mediaPlayer.getCurrentPosition();
            Globals.getInstance().mediaPlayer.release();
        }

        // A failed open returns false and leaves the screen as it was.
        if (isInitMedia(isCurPlay)) {
            mView.hideLoading();
            if (!Globals.getInstance().mCurrentItem.mDir.equals("")) {
                // Enable Visualizer
                try {
                    visualizer = new Visualizer(Globals.getInstance().mediaPlayer.getAudioSessionId());
                    // Index 1 of getCaptureSizeRange is the largest capture size. Data arrives at
                    // half the maximum rate, with waveform capture on and FFT capture off.
                    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                    visualizer.setDataCaptureListener(MainActivity.this, Visualizer.getMaxCaptureRate() / 2, true,
                            false);
                    visualizer.setEnabled(true);
                } catch (Exception ne) {
                    visualizer = null;
                }
                // Page 4 is the recents tab, which has just gained this song.
                swapData(4);
                mView.tvTotalTime.setText(Globals.getInstance().mCurrentItem.mTime);
                mView.tvSongName.setText(Globals.getInstance().mCurrentItem.mDisplayName);
                mView.tvTime.setText("00:00");
                mView.tvArtist.setText(Globals.getInstance().mCurrentItem.mArtist);
                mView.sbMain.setMax((int) finalTime);
                mView.sbMain.setProgress(startTime);
                // Change love button color
                if (Globals.getInstance().mDatabase.isPlayListExist("Favorite", Globals.getInstance().mCurrentItem.mDir)) {
                    mView.imgLove.setImageResource(R.drawable.ic_love_press);
                } else {
                    mView.imgLove.setImageResource(R.drawable.ic_love);
                }
                // Start service notification and load thumbnail for notification
                Globals.getInstance().mediaPlayer.start();
                // start() is followed by playMusic(isPlay). With false, the player is paused again
                // at once, so the track is loaded but silent; with true, it is sought to startTime
                // and the ticker starts.
                playMusic(isPlay);
                // The art is loaded as a 512 by 512 centre-cropped bitmap with a 3-second timeout.
                // Both callbacks set mCurrentImage before calling showNotification: a blurred copy
                // of the art on success, or the tinted note icon on failure.
                Glide.with(getApplicationContext()).asBitmap().load(Globals.getInstance().mCurrentItem.mImageString)
                        .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .timeout(3000).priority(Priority.HIGH))
                        .into(new SimpleTarget<Bitmap>(512, 512) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap thumbnail, @Nullable Transition<? super Bitmap> transition) {
                                mView.imgThump.setImageBitmap(thumbnail);
                                Globals.getInstance().mCurrentImage = Utils.blurRenderScript(getApplicationContext(), thumbnail, 20);
                                mView.imgThump.setBackgroundColor(Color.TRANSPARENT);
                                mView.imgBackgroundTop.setVisibility(View.VISIBLE);
                                mView.imgBackgroundTop.setImageBitmap(Globals.getInstance().mCurrentImage);
                                mView.imgBackgroundBottom.setVisibility(View.VISIBLE);
                                mView.imgBackgroundBottom.setImageBitmap(Globals.getInstance().mCurrentImage);
                                showNotification(isPlay);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // On failure, mColor must be a string that Color.parseColor
                                // accepts; it colours the thumbnail, the top bar and the bottom
                                // bar.
                                Globals.getInstance().mCurrentImage = FileUtils.drawableToBitmap(getApplicationContext(), R.drawable.ic_music_black2, Globals.getInstance().mCurrentItem.mColor);
                                mView.imgThump.setBackgroundColor(Color.parseColor(Globals.getInstance().mCurrentItem.mColor));
                                mView.imgThump.setImageResource(R.drawable.ic_note);
                                mView.imgBackgroundTop.setVisibility(View.GONE);
                                mView.imgBackgroundBottom.setVisibility(View.GONE);
                                mView.rlTopBar.setBackgroundColor(Color.parseColor(Globals.getInstance().mCurrentItem.mColor));
                                mView.rlBottom.setBackgroundColor(Color.parseColor(Globals.getInstance().mCurrentItem.mColor));
                                showNotification(isPlay);
                            }
                        });
            }
        }
    }

    /**
     * Counts failed opens in a row, to limit skipping and error toasts; a successful open resets
     * it.
     */
    private int countError;

    /**
     * Creates the player from mCurrentItem's path. MediaPlayer.create returns null when it cannot
     * open the source, so the next call throws and the catch moves on to the next song. Position
     * and duration are taken from the new player only when isCurPlay is false.
     */
    private boolean isInitMedia(boolean isCurPlay) {
        try {
            Globals.getInstance().mediaPlayer = MediaPlayer.create(getApplicationContext(),
                    Uri.parse(Globals.getInstance().mCurrentItem.mDir));
            Globals.getInstance().mediaPlayer.setOnCompletionListener(this);

            if (!isCurPlay) {
                finalTime = Globals.getInstance().mediaPlayer.getDuration();
                startTime = Globals.getInstance().mediaPlayer.getCurrentPosition();
            }
            Globals.getInstance().initEqualizer(getApplicationContext());
            countError = 0;
            return true;
        } catch (Exception e) {
            // A toast shows on the first failure and again once the count reaches queue size minus
            // 1, not for every skipped song. Example with three songs that all fail and RANDOM set
            // to 1: songs 0, 1, 2 and 0 again are tried. The fourth try sees a count of 3, skips
            // no further and resets the count to 0, which ends the chain.
            if (countError == 0 || countError >= Globals.getInstance().mCurSongs.size() - 1) {
                Toast.makeText(getApplicationContext(), "Cannot play " + Globals.getInstance().mCurrentItem.mDisplayName, Toast.LENGTH_LONG).show();
            }
            // The skip goes through backAndNext and initPlayer back into this method, so a run of
            // bad files is handled by recursion.
            if (Globals.getInstance().mCurSongs.size() > 1 && countError < Globals.getInstance().mCurSongs.size()) {
                countError++;
                backAndNext(true);
            }
            if (countError >= Globals.getInstance().mCurSongs.size() - 1) {
                countError = 0;
            }
        }
        return false;
    }

    private void initPlayer(boolean isPlay, boolean isCurPlay) {
        // The tag on imgSelect is a busy flag: null or 0 means idle. It is set to 1 here and
        // cleared in loadPlayer.
        if (mView.imgSelect.getTag(mView.imgSelect.getId()) == null
                || ((int) mView.imgSelect.getTag(mView.imgSelect.getId())) == 0) {
            // While the tag is 1, any further call, such as a quick second tap on next, is dropped
            // rather than queued.
            mView.imgSelect.setTag(mView.imgSelect.getId(), 1);
            loadPlayer(isPlay, isCurPlay);
        }
    }

    /**
     * The ticker is always removed first, so starting never leaves two loops posting. Play seeks
     * to startTime before starting, so a resume continues from the saved position.
     */
    private void playMusic(final boolean isPlay) {
        if (Globals.getInstance().mediaPlayer != null) {
            myHandler.removeCallbacks(updateSongTime);
            if (isPlay) {
                Globals.getInstance().mediaPlayer.seekTo(startTime);
                Globals.getInstance().mediaPlayer.start();
                myHandler.postDelayed(updateSongTime, 100);
                mView.imgPlay.setImageResource(R.drawable.ic_pause);
            } else {
                mView.imgPlay.setImageResource(R.drawable.ic_play);
                Globals.getInstance().mediaPlayer.pause();
            }
        }
    }

    /**
     * Every touch event on the seek bar copies its progress into startTime and seeks the player.
     * Returning false lets the seek bar handle the touch as usual.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == mView.sbMain) {
            startTime = mView.sbMain.getProgress();
            if (Globals.getInstance().mediaPlayer != null) {
                Globals.getInstance().mediaPlayer.seekTo(startTime);
            }
        }
        return false;
    }

    /**
     * startTime is reset so the next load starts at 0. REPEAT 1 reloads and plays the same song, 2
     * reloads it paused, and 0 moves to the next song; any other value does nothing further.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
        startTime = 0;
        int mode = Utils.getIntPreferences(getApplicationContext(), "REPEAT");
        if (mode == 2) {
            initPlayer(false, false);
        } else if (mode == 1) {
            initPlayer(true, false);
        } else if (mode == 0) {
            backAndNext(true);
        }
    }

    /**
     * Picks the next or previous index in mCurSongs and loads that song playing. RANDOM 1 steps in
     * order with wrap-around, while RANDOM 0 draws from indexes not in mPastSongs and goes back
     * through that history. Any other value keeps the current index, so the same song reloads.
     */
    private void backAndNext(boolean isNext) {
        int pos = Globals.getInstance().getPos(Globals.getInstance().mCurSongs, Globals.getInstance().mCurrentItem.mDir);
        if (Utils.getIntPreferences(getApplicationContext(), "RANDOM") == 1) {
            if (isNext) {
                pos++;
                if (pos >= Globals.getInstance().mCurSongs.size()) {
                    pos = 0;
                }
            } else {
                // Previous moves back only within the first 30 seconds; later, pos is kept and the
                // same song restarts from the top. At 45 s it restarts, at 10 s it goes back, and
                // from index 0 it wraps to the last song.
                if (startTime < 30000) {
                    pos--;
                    if (pos < 0) {
                        pos = Globals.getInstance().mCurSongs.size() - 1;
                    }
                }
            }
        } else if (Utils.getIntPreferences(getApplicationContext(), "RANDOM") == 0) {
            if (isNext) {
                // Random mode
                if (Globals.getInstance().mPastSongs.size() >= Globals.getInstance().mCurSongs.size()) {
                    // Once every index has been played, the history starts over. An empty history
                    // is seeded with the current index so the draw does not pick it again.
                    Globals.getInstance().mPastSongs = new ArrayList<>();
                }
                if (Globals.getInstance().mPastSongs.size() == 0) {
                    Globals.getInstance().mPastSongs
                            .add(Globals.getInstance().getPos(Globals.getInstance().mCurSongs, Globals.getInstance().mCurrentItem.mDir));
                }
                // The draw covers 0 to size - 1 and passes the history as the exclusion list; the
                // result is appended to the history.
                pos = Utils.getRandomWithExclusion(0, Globals.getInstance().mCurSongs.size() - 1, Globals.getInstance().mPastSongs);
                Globals.getInstance().mPastSongs.add(pos);
            } else {
                if (startTime < 30000) {
                    // Going back pops the history: [4, 1, 7] gives pos 1 and leaves [4, 1]. With
                    // one entry or none, the current song restarts.
                    if (Globals.getInstance().mPastSongs.size() > 1) {
                        pos = Globals.getInstance().mPastSongs.get(Globals.getInstance().mPastSongs.size() - 2);
                        Globals.getInstance().mPastSongs.remove(Globals.getInstance().mPastSongs.size() - 1);
                    }
                }
            }
        }
        // The bounds check skips the load when the queue is empty or pos lies past its end.
        if (Globals.getInstance().mCurSongs.size() > 0 && Globals.getInstance().mCurSongs.size() > pos) {
            Globals.getInstance().mCurrentItem = Globals.getInstance().mCurSongs.get(pos);
            Utils.setStringPreferences(getApplicationContext(), "SAVE_SONG", Globals.getInstance().mCurrentItem.mDir);
            initPlayer(true, false);
        }
    }

    /**
     * Fills one page's list in Globals, filtered by the search text; the three tasks call it on
     * worker threads. With no saved group, the page index chooses the source: 0 playlists, 1
     * ARTIST, 2 ALBUM, 3 songs, 4 recents, 5 FOLDER, 6 GENRE, 7 mini tracks, and an empty list
     * above 7. With a saved group, page 0 lists that playlist and other pages list that group's
     * songs.
     */
    private void getPageData(int page, boolean isBackground) {
        String curFolder = Utils.getStringPreferences(getApplicationContext(), "SAVE_PAGE" + page);
        ArrayList<ItemModel> data = new ArrayList<>();
        if (curFolder.equals("")) {
            switch (page) {
                case 0:
                    data = Globals.getInstance().mDatabase.getPlaylists(mView.etName.getText().toString());
                    break;
                case 1:
                    data = Globals.getInstance().mDatabase.getMusicTypes("ARTIST", mView.etName.getText().toString());
                    break;
                case 2:
                    data = Globals.getInstance().mDatabase.getMusicTypes("ALBUM", mView.etName.getText().toString());
                    break;
                case 3:
                    if (isBackground) {
                        // Background runs scan storage. Foreground runs read the database and fall
                        // back to a storage query only when it returns nothing.
                        data = ExplorerUtils.scanMusic(this, mView.etName.getText().toString());
                    } else {
                        data = Globals.getInstance().mDatabase.getMusics(this, mView.etName.getText().toString());
                        if (data.size() == 0) {
                            data = ExplorerUtils.getMusic(this, mView.etName.getText().toString());
                        }
                    }
                    break;
                case 4:
                    data = Globals.getInstance().mDatabase.getRecents(this, mView.etName.getText().toString());
                    break;
                case 5:
                    data = Globals.getInstance().mDatabase.getMusicTypes("FOLDER", mView.etName.getText().toString());
                    break;
                case 6:
                    data = Globals.getInstance().mDatabase.getMusicTypes("GENRE", mView.etName.getText().toString());
                    break;
                case 7:
                    data = Globals.getInstance().mDatabase.getMiniTracks(mView.etName.getText().toString());
                    break;
            }
        } else {
            if (page == 0) {
                data = Globals.getInstance().mDatabase.getPlaylist(curFolder, mView.etName.getText().toString());
            } else {
                try {
                    data = Globals.getInstance().mDatabase.getItemFromType(Globals.getInstance().getType(page), curFolder, mView.etName.getText().toString());
                } catch (Exception e) {
                    // A failed group query restarts through the splash page, and this page keeps
                    // an empty list.
                    ReplaceTo.splashPage(this);
                }
            }
        }
        Globals.getInstance().setItems(page, data);
        // For the visible page, the queue becomes its list when that list holds songs (first item
        // of type 0). A list of groups, or an empty list, falls back to mData.
        if (mView.viewPager.getCurrentItem() == page) {
            if (data.size() > 0 && data.get(0).mMusicType == 0) {
                Globals.getInstance().setCurSongs(data);
            } else {
                Globals.getInstance().setCurSongs(Globals.getInstance().mData);
            }
        }
    }

    /**
     * Created per track in loadPlayer and released on the next load and in onDestroy. onResume,
     * onStop and onCompletion switch it on and off.
     */
    private Visualizer visualizer;

    /**
     * Passes each waveform capture straight to the waveform view.
     */
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        mView.waveformView.updateVisualizer(bytes);
    }

    /**
     * FFT capture is turned off in loadPlayer, so this callback receives no data.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }

    /**
     * Pauses for a ringing or active call only if music was playing, and resumes at idle only in
     * that case, so music the user paused stays paused.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (Globals.getInstance().mediaPlayer != null && Globals.getInstance().mediaPlayer.isPlaying()) {
                    isPhoneComing = true;
                    playMusic(false);
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && isPhoneComing) {
                isPhoneComing = false;
                playMusic(true);
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Moves the first occurrence of pos to the end of mPastSongs: [2, 5, 7] with pos 5 gives [2,
     * 7, 5]. remove(i) takes an int here, so it removes by index, not by value.
     */
    private void swapPos(int pos) {
        for (int i = 0; i < Globals.getInstance().mPastSongs.size(); i++) {
            if (Globals.getInstance().mPastSongs.get(i) == pos) {
                Globals.getInstance().mPastSongs.remove(i);
                Globals.getInstance().mPastSongs.add(pos);
                break;
            }
        }
    }

    private static final String ACTION_STOP = "ACTION_STOP";

    /**
     * Pauses the player if it is playing, stops the ticker and shows the play icon, then sends
     * ACTION_STOP to MediaPlayerService. ContextCompat.startForegroundService uses the foreground
     * start where the platform requires it.
     */
    private void stopNotification() {
        if (Globals.getInstance().mediaPlayer != null && Globals.getInstance().mediaPlayer.isPlaying()) {
            myHandler.removeCallbacks(updateSongTime);
            mView.imgPlay.setImageResource(R.drawable.ic_play);
            Globals.getInstance().mediaPlayer.pause();
        }
        Intent notificationIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
        notificationIntent.setAction(ACTION_STOP);
        ContextCompat.startForegroundService(getApplicationContext(), notificationIntent);
    }

    private static final String ACTION_PLAY2 = "ACTION_PLAY2";
    private static final String ACTION_PAUSE2 = "ACTION_PAUSE2";

    /**
     * Sends ACTION_PLAY2 or ACTION_PAUSE2 to MediaPlayerService to match the new state. Nothing is
     * sent without a current item and a player.
     */
    private void showNotification(boolean isPlay) {
        if (Globals.getInstance().mCurrentItem != null && Globals.getInstance().mediaPlayer != null) {
            Intent notificationIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
            if (isPlay) {
                notificationIntent.setAction(ACTION_PLAY2);
            } else {
                notificationIntent.setAction(ACTION_PAUSE2);
            }
            ContextCompat.startForegroundService(getApplicationContext(), notificationIntent);
        }
    }

    /**
     * Menu entries open the equalizer or history page, switch the list display, or launch another
     * app by package name. Returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mnEqualizerAndEffect) {
            ReplaceTo.equalizerPage(this);
        } else if (id == R.id.mnBrowsingHistory) {
            ReplaceTo.historyPage(getApplicationContext());
        } else if (id == R.id.mnSingKaraoke) {
            try {
                mView.drawer.closeDrawer(Gravity.START);
            } catch (Exception e) {
            }
            // getLaunchIntentForPackage returns null when that app is not installed, and then its
            // store page opens instead. The other three app entries work the same way.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.pelvevex.karaokefull");
            if (launchIntent != null) {
                startActivity(launchIntent);
            } else {
                IntentUtils.openGooglePlay(this, "com.pelvevex.karaokefull");
            }
        } else if (id == R.id.mnFileManager) {
            try {
                mView.drawer.closeDrawer(Gravity.START);
            } catch (Exception e) {
            }
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.pelvevex.explorer");
            if (launchIntent != null) {
                startActivity(launchIntent);
            } else {
                IntentUtils.openGooglePlay(this, "com.pelvevex.explorer");
            }
        } else if (id == R.id.mnVoiceChanger) {
            try {
                mView.drawer.closeDrawer(Gravity.START);
            } catch (Exception e) {
            }
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.pelvevex.voice.changer");
            if (launchIntent != null) {
                startActivity(launchIntent);
            } else {
                IntentUtils.openGooglePlay(this, "com.pelvevex.voice.changer");
            }
        } else if (id == R.id.mnVideoPlayer) {
            try {
                mView.drawer.closeDrawer(Gravity.START);
            } catch (Exception e) {
            }
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.pelvevex.congancand");
            if (launchIntent != null) {
                startActivity(launchIntent);
            } else {
                IntentUtils.openGooglePlay(this, "com.pelvevex.congancand");
            }
        } else if (id == R.id.mnSwitchDisplayList) {
            switchList();
        }
        return true;
    }

    /**
     * Logs the query to SEARCH_LOG. A URL opens the web view page; any other text reloads the
     * current page filtered by it. The keyboard is hidden either way.
     */
    private void doSearch() {
        Utils.setArrayPref(getApplicationContext(), "SEARCH_LOG", mView.etName.getText().toString());
        if (!KeyUtils.isURL(mView.etName.getText().toString())) {
            new ChangePageTask(mView.viewPager.getCurrentItem()).execute();
        } else {
            ReplaceTo.webViewPage(getApplicationContext(), mView.etName.getText().toString());
        }
        Utils.hideKeyboard(this);
    }
}
