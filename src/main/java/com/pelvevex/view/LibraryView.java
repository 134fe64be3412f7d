/*
 * Builds the main library screen: it inflates the home layout, finds its widgets, and wires the
 * tab pager, the shuffle and repeat buttons, the search field and the ads. The constructor also
 * chooses the starting track: a file handed over by the launching intent wins, then the track
 * saved under SAVE_SONG, then the first track the database returns. The choice goes into the
 * shared Globals instance. Shuffle, repeat, home search and current page are kept as preferences,
 * and the icons are redrawn from those values, so the stored values are what the screen shows.
 */
package com.pelvevex.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelvevex.adapter.SampleFragmentPagerAdapter;
import com.pelvevex.ads.NativeAds;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.KeyWordUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.ExplorerUtils;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;
import com.pelvevex.utils.LocalDataUtils;
import com.pelvevex.utils.RealPathUtils;
import com.pelvevex.utils.ReplaceTo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the home screen's widgets as fields so the owning activity can reach them directly; it
 * listens for clicks only on the shuffle, repeat, mini player and clear-text views.
 */
public class LibraryView extends InterfaceUtils implements View.OnClickListener {

    private final AppCompatActivity mActivity;
    public RelativeLayout rlBottom, rlTopBar;
    private final FrameLayout fmBanner;
    public LinearLayout llSelect;
    public TextView tvSongName, tvArtist, tvTime, tvTotalTime;
    private final ImageView imgRandom, imgRepeat;
    public ImageView imgBackgroundTop, imgBackgroundBottom;
    public ImageView imgMenu, imgSelect, imgThump;
    public FloatingActionButton imgDelete, imgAddToFavorite, imgAddToPlaylist,
            imgShare, imgSelectAll;
    public CardView cvThump;
    public ImageView imgPre, imgPlay, imgNext, imgLove;
    private final ImageView imgSearch;
    private final ImageView imgDeleteET;
    private final ProgressBar pbMain;
    public SeekBar sbMain;
    public VisualizerView waveformView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SwitchCompat sPlayVideo, sPlayAudio;
    public SampleFragmentPagerAdapter mFragmentAdapter;
    public TabLayout tabsStrip;
    public AutoCompleteTextView etName;
    public ViewPager viewPager;
    public DrawerLayout drawer;
    public NavigationView navView;

    /**
     * Must run once, while the activity is being created, because it replaces the activity's
     * content view and then looks up every widget in that layout.
     */
    public LibraryView(AppCompatActivity activity) {
        mActivity = activity;
        // The layout has to be set before any findViewById call, or each lookup below returns
        // null.
        mActivity.setContentView(R.layout.activity_main_home);
        pbMain = activity.findViewById(R.id.pbMain);
        etName = activity.findViewById(R.id.tvName);
        imgMenu = activity.findViewById(R.id.imgMenu);
        llSelect = activity.findViewById(R.id.llSelect);
        imgSelect = activity.findViewById(R.id.imgSelect);
        rlBottom = activity.findViewById(R.id.rlBottom);
        imgAddToFavorite = activity.findViewById(R.id.imgAddToFavorite);
        imgAddToPlaylist = activity.findViewById(R.id.imgAddToPlaylist);
        imgDelete = activity.findViewById(R.id.imgDelete);
        imgDeleteET = activity.findViewById(R.id.imgDeleteET);
        imgShare = activity.findViewById(R.id.imgShare);
        imgSelectAll = activity.findViewById(R.id.imgSelectAll);
        RelativeLayout rlMiniPlay = activity.findViewById(R.id.rlMiniPlay);
        rlTopBar = activity.findViewById(R.id.rlTopBar);
        imgRandom = activity.findViewById(R.id.imgRandom);
        imgRepeat = activity.findViewById(R.id.imgRepeat);
        tvTime = activity.findViewById(R.id.tvTime);
        tvTotalTime = activity.findViewById(R.id.tvTotalTime);
        sbMain = activity.findViewById(R.id.sbMain);
        imgThump = activity.findViewById(R.id.imgThump);
        tvSongName = activity.findViewById(R.id.tvSongName);
        tvArtist = activity.findViewById(R.id.tvArtist);
        imgPre = activity.findViewById(R.id.imgPre);
        imgPlay = activity.findViewById(R.id.imgPlay);
        imgNext = activity.findViewById(R.id.imgNext);
        imgLove = activity.findViewById(R.id.imgFav);
        waveformView = activity.findViewById(R.id.waveformView);
        ImageView mediaRouteButton = activity.findViewById(R.id.media_route_button);
        imgSearch = activity.findViewById(R.id.imgSearch);
        imgBackgroundTop = activity.findViewById(R.id.imgBackgroundTop);
        imgBackgroundBottom = activity.findViewById(R.id.imgBackgroundBottom);
        mSwipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);
        navView = activity.findViewById(R.id.nav_view);
        drawer = activity.findViewById(R.id.drawer_layout);
        // The two switches sit in the navigation drawer header, not in the activity layout, so
        // they are looked up through header view 0.
        sPlayVideo = navView.getHeaderView(0).findViewById(R.id.sPlayVideo);
        sPlayAudio = navView.getHeaderView(0).findViewById(R.id.sPlayAudio);
        fmBanner = activity.findViewById(R.id.fmBanner);
        cvThump = activity.findViewById(R.id.cvThump);

        tvSongName.setSelected(true);
        imgRandom.setOnClickListener(this);
        imgRepeat.setOnClickListener(this);
        rlMiniPlay.setOnClickListener(this);
        imgDeleteET.setOnClickListener(this);
        TouchEffectUtils.attach(imgSearch);
        TouchEffectUtils.attach(imgSelect);
        TouchEffectUtils.attach(imgMenu);
        TouchEffectUtils.attach(imgRandom);
        TouchEffectUtils.attach(imgRepeat);
        TouchEffectUtils.attach(imgPre);
        TouchEffectUtils.attach(imgPlay);
        TouchEffectUtils.attach(imgNext);
        TouchEffectUtils.attach(imgLove);
        TouchEffectUtils.attach(imgDeleteET);
        String colorS = Utils.getStringPreferences(activity.getApplicationContext(), KeyWordUtils.COLOR);
        // An empty stored color becomes 0, so the first launch gets a default instead of a parse
        // failure on an empty string.
        Globals.sColor = Integer.parseInt(colorS.equals("") ? "0" : colorS);
        // Tabs are set up before the track is chosen, and initSongRandom shows the stored shuffle
        // and repeat states on the buttons from the start.
        initTabHost();
        initSongRandom();
        String linkPlay = "";
        // A file opened with the app arrives as the intent data; a shared file arrives as
        // EXTRA_STREAM, which is turned back into a Uri from its string form.
        if (mActivity.getIntent().getData() != null) {
            try {
                linkPlay = RealPathUtils.getPath(activity.getApplicationContext(), mActivity.getIntent().getData());
            } catch (Exception e) {
                // A path that cannot be resolved only logs the error, so linkPlay stays empty and
                // the saved track is used.
                e.printStackTrace();
            }
        } else if (mActivity.getIntent().getExtras() != null && mActivity.getIntent().getExtras().get(Intent.EXTRA_STREAM) != null) {
            linkPlay = RealPathUtils.getPath(activity.getApplicationContext(), Uri.parse(String.valueOf(mActivity.getIntent().getExtras().get(Intent.EXTRA_STREAM))));
        }
        // getPath may give null, and new File(null) would throw, so null is treated as no link.
        if (linkPlay == null) {
            linkPlay = "";
        }
        File file = new File(linkPlay);
        // When the resolved path is not a real file, the Uri path is rebuilt under external
        // storage, skipping the first segment; for example "/x/Music/a.mp3" gives segments [x,
        // Music, a.mp3] and becomes "<external storage>/Music/a.mp3".
        if (!file.exists()) {
            // Rebuild the path on external storage, skipping the first URI segment
            List<String> paths = Uri.parse(linkPlay).getPathSegments();
            // A path with one segment or none keeps its current value, so the second existence
            // check fails and the saved track is used.
            if (paths.size() > 1) {
                linkPlay = Environment.getExternalStorageDirectory() + "";
                for (int i = 1; i < paths.size(); i++) {
                    linkPlay += "/" + paths.get(i);
                }
            }
            file = new File(linkPlay);
        }
        // Only an existing file is added to the audio store and saved as the current song;
        // otherwise SAVE_SONG keeps its previous value.
        if (file.exists()) {
            ExplorerUtils.insertAudioDetails(mActivity.getApplicationContext(), file);
            Utils.setStringPreferences(mActivity.getApplicationContext(), "SAVE_SONG", linkPlay);
        }
        // The database entry for the saved path becomes the current item, and its own directory
        // value is written back so the preference matches the database.
        ItemModel item = Globals.getInstance().mDatabase.getMusic(Utils.getStringPreferences(mActivity.getApplicationContext(), "SAVE_SONG"));
        if (item != null){
            Utils.setStringPreferences(mActivity.getApplicationContext(), "SAVE_SONG", item.mDir);
            Globals.getInstance().mCurrentItem = item;
        } else {
            // With no matching entry, the first track of the unfiltered list is used; with an
            // empty library, mCurrentItem is left unchanged.
            ArrayList<ItemModel> mAudios = Globals.getInstance().mDatabase.getMusics(mActivity, "");
            if (mAudios.size() > 0) {
                item = mAudios.get(0);
                Utils.setStringPreferences(mActivity.getApplicationContext(), "SAVE_SONG", item.mDir);
                Globals.getInstance().mCurrentItem = item;
            }
        }
        mediaRouteButton.setOnClickListener(v -> IntentUtils.enablingWiFiDisplay(mActivity));
        TouchEffectUtils.attach(mediaRouteButton);
        // Each time the field gains focus, its autocomplete suggestions are shown again.
        etName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                LocalDataUtils.showAutoTest(etName);
            }
        });
        etName.setOnEditorActionListener((v, actionId, event) -> {
            // A null event means the soft keyboard's Done action; a hardware Enter arrives with a
            // KeyEvent and is handled only on key down, so the query is not logged twice.
            if (event == null) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The query is saved to the search log, the keyboard is hidden, and
                    // focusability is turned off and back on in touch mode so the field loses
                    // focus but a later tap can focus it again.
                    Utils.setArrayPref(v.getContext(), "SEARCH_LOG", etName.getText().toString());
                    Utils.hideKeyboard(mActivity);
                    etName.setFocusable(false);
                    etName.setFocusableInTouchMode(true);
                    return true;
                }
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.setArrayPref(v.getContext(), "SEARCH_LOG", etName.getText().toString());
                    Utils.hideKeyboard(mActivity);
                    etName.setFocusable(false);
                    etName.setFocusableInTouchMode(true);
                    return true;
                }
            }
            // Any other action returns false so the default editor handling still runs.
            return false;
        });
        imgSearch.setOnClickListener(v -> ViewDialog.showNoteList(mActivity));
        // The icon comes from the search_list row picked by the HOME_SEARCH preference; column 1
        // holds a drawable resource id as text.
        imgSearch.setImageResource(Integer.parseInt(KeyUtils.search_list[Utils.getIntPreferences(mActivity.getApplicationContext(), "HOME_SEARCH")][1]));
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field holds text.
                imgDeleteET.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Attaches the fragment pager to the tab strip and reopens the page index stored under
     * CUR_PAGE.
     */
    private void initTabHost() {
        viewPager = mActivity.findViewById(R.id.viewpager);
        mFragmentAdapter = new SampleFragmentPagerAdapter(mActivity.getSupportFragmentManager());
        viewPager.setAdapter(mFragmentAdapter);
        tabsStrip = mActivity.findViewById(R.id.tabs);
        tabsStrip.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(Utils.getIntPreferences(mActivity.getApplicationContext(), "CUR_PAGE"));
    }

    /**
     * Shuffle flips RANDOM between 0 and 1, and repeat cycles REPEAT through 0, 1, 2 and back to
     * 0; a stored value outside those ranges is left as it is. Each branch then redraws the icons
     * from the new value.
     */
    @Override
    public void onClick(View view) {
        if (view == imgRandom) {
            // Changing shuffle empties the list of past songs.
            Globals.getInstance().mPastSongs = new ArrayList<>();
            if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 0) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "RANDOM", 1);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 1) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "RANDOM", 0);
            }
            initSongRandom();
        } else if (view == imgRepeat) {
            if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 0) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 1);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 1) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 2);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 2) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 0);
            }
            initSongRandom();
        } else if (view == imgDeleteET) {
            imgDeleteET.setVisibility(View.GONE);
            // Clearing the text also hides the button through the text watcher; it is hidden here
            // directly as well.
            etName.setText("");
        }
    }

    /**
     * Sets the shuffle and repeat icons from the stored preferences; for a value with no match,
     * the current icon stays.
     */
    private void initSongRandom() {
        if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 0) {
            imgRandom.setImageResource(R.drawable.ic_random_press);
        } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 1) {
            imgRandom.setImageResource(R.drawable.ic_random);
        }
        switch (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT")) {
            case 0:
                imgRepeat.setImageResource(R.drawable.ic_repeat_all);
                break;
            case 1:
                imgRepeat.setImageResource(R.drawable.ic_repeat_1);
                break;
            case 2:
                imgRepeat.setImageResource(R.drawable.ic_repeat);

                break;
        }
    }

    /**
     * With text in the field, opens a web page whose address is column 2 of the selected
     * search_list row with the typed text appended; an empty field does nothing.
     */
    public void changeSearchOnlineLayout(int index) {
        if (!etName.getText().toString().equals("")) {
            ReplaceTo.webViewPage(mActivity, KeyUtils.search_list[Utils.getIntPreferences(mActivity, "HOME_SEARCH")][2] + etName.getText().toString());
        }
    }

    /**
     * Loads a native ad into the view with id ads.
     */
    public void refreshNativeAds() {
        NativeAds.getView(mActivity.findViewById(R.id.ads), "YOUR_NATIVE_AD_UNIT_ID");
    }

    public void showLoading() {
        pbMain.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        pbMain.setVisibility(View.GONE);
    }

    /**
     * Stores the chosen search provider index and shows its icon; the index must be a valid row of
     * search_list, or the array access throws.
     */
    public void changeHomeSearch(int index) {
        Utils.setIntPreferences(mActivity.getApplicationContext(), "HOME_SEARCH", index);
        imgSearch.setImageResource(Integer.parseInt(KeyUtils.search_list[index][1]));
    }

    /**
     * The adaptive size must be set before loadAd is called; the view is added to the banner frame
     * first and fills it once loaded.
     */
    public void initBanner() {
        AdView mAdView = new AdView(mActivity);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        fmBanner.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdSize(getAdSize());
        mAdView.loadAd(adRequest);
    }

    /**
     * Width is given to the ad in density-independent units; in landscape only half the screen
     * width is used. For example, 1080 px at density 2.75 gives 392, and 2400 px in landscape
     * gives 1200 / 2.75 = 436 after the int cast drops the fraction.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthPixels = widthPixels / 2;
        }

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }
}
