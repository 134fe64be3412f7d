/*
 * In-app browser screen that opens the URL passed in the intent's "path" extra in a WebView, shows
 * a progress bar while pages load, and writes each finished page to the history database through
 * Globals. The title bar doubles as an address box: tapping it swaps in a text field whose input
 * is loaded directly as a URL or appended to a search-engine prefix. curLink is shared state: it
 * starts as the intent path, is replaced on every finished load, and is what addLink saves. A
 * custom WebChromeClient attaches full-screen video views to the window's decor view and restores
 * the window afterwards.
 */
package com.pelvevex.main;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.InterstitialUtils;
import com.pelvevex.utils.KeyUtils;

public class WebviewActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvName;
    private WebView wvMain;
    private ProgressBar pbLoading;
    private Button btnAddToList;
    private EditText etSearch;
    /**
     * URL of the most recently finished page, or the intent's path until the first load completes.
     */
    private String curLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.activity_webview);
        // Get control
        ImageView imgBack = findViewById(R.id.imgBack);
        tvName = findViewById(R.id.tvName);
        wvMain = findViewById(R.id.wvMain);
        pbLoading = findViewById(R.id.pbLoading);
        btnAddToList = findViewById(R.id.btnAddToList);
        etSearch = findViewById(R.id.etSearch);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        ImageView imgShare = findViewById(R.id.imgShare);
        // Get path
        String path = getIntent().getStringExtra("path");
        // Set title
        tvName.setText(path);
        // With page history, the on-screen back arrow calls ViewDialog.showConfirmExit instead of
        // stepping back, unlike the hardware back key in onBackPressed.
        imgBack.setOnClickListener(view -> {
            if (wvMain.canGoBack())
                ViewDialog.showConfirmExit(WebviewActivity.this);
            else finish();
        });
        // Get link
        curLink = path;
        // Init Web view
        initSetting();
        // Add to list
        btnAddToList.setOnClickListener(view -> {
            addLink();
            // No shown code makes the button visible again, so each screen instance offers the add
            // action once.
            btnAddToList.setVisibility(View.GONE);
        });
        // Reload
        imgRefresh.setOnClickListener(view -> wvMain.reload());
        // Share
        imgShare.setOnClickListener(view -> IntentUtils.openLink(WebviewActivity.this, wvMain.getUrl()));
        // Set touch effect
        TouchEffectUtils.attach(btnAddToList);
        TouchEffectUtils.attach(imgRefresh);
        TouchEffectUtils.attach(imgShare);
        // Set on click listener
        tvName.setOnClickListener(this);
        // Init search
        initSearch();
        // Load AD
        InterstitialUtils.loadInterstitial(getApplicationContext());
    }

    /**
     * Saves the page shown to the home search box's suggestions.
     */
    private void addLink() {
        // Stores curLink under the "SEARCH_LOG" key; before any page finishes loading this is
        // still the raw intent path.
        Utils.setArrayPref(getApplicationContext(), "SEARCH_LOG", curLink);
    }

    private void doSearch() {
        Utils.hideKeyboard(this);
        String text = etSearch.getText().toString();
        if (!text.equals("")) {
            if (KeyUtils.isURL(text)) {
                if (!text.startsWith("http"))
                    text = "http://" + text;
                wvMain.loadUrl(text);
            } else
                wvMain.loadUrl(KeyUtils.search_list[Utils.getIntPreferences(getApplicationContext(), "HOME_SEARCH")][2] + text);
            etSearch.setText("");
        }
        tvName.setVisibility(View.VISIBLE);
        etSearch.setVisibility(View.GONE);
    }

    private void initSearch() {
        // Soft-keyboard actions arrive with a null event and only DONE searches. Hardware Enter
        // arrives with an event and IME_NULL, and only the key-down triggers, so one press
        // searches once. Returning false leaves the action unconsumed.
        etSearch.setOnEditorActionListener((v, keyCode, event) -> {
            if (event == null) {
                if (keyCode == EditorInfo.IME_ACTION_DONE)
                    doSearch();
            } else if (event.getAction() == KeyEvent.ACTION_DOWN)
                if (keyCode == EditorInfo.IME_ACTION_DONE
                        || keyCode == EditorInfo.IME_NULL) {
                    doSearch();
                }
            return false;
        });
    }

    private void initSetting() {
        WebViewClient webViewClient = new WebViewClient();
        // The four fields below keep the full-screen video view and the window state it replaced,
        // so onHideCustomView can undo onShowCustomView.
        WebChromeClient webChromeClient = new WebChromeClient() {

            // Non-null if the browser is displaying a video in full screen mode
            private View mCustomView;

            private int mOriginalOrientation;

            private CustomViewCallback mCustomViewCallback;

            private int mOriginalSystemUiVisibility;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                pbLoading.setProgress(progress);
                // The visibility test makes this branch run once per load: it hides the bar, and
                // the else branch shows it again only when a later load reports under 100. So 30
                // shows the bar, 100 records history, and a repeated 100 does nothing.
                if (progress >= 100 && pbLoading.getVisibility() != View.GONE) {
                    tvName.setText(view.getTitle());
                    pbLoading.setVisibility(View.GONE);
                    curLink = view.getUrl();
                    // Save to history
                    try {
                        ItemModel historyItem = new ItemModel();
                        historyItem.mDir = view.getUrl();
                        historyItem.mName = view.getTitle();
                        historyItem.mDisplayName = Utils.getHost(view.getUrl());
                        // Epoch milliseconds stored as a decimal string.
                        historyItem.mTime = String.valueOf(System.currentTimeMillis());
                        historyItem.mDate = Utils.getCurrentDate();
                        historyItem.mArtist = "";
                        historyItem.mType = "";
                        Globals.getInstance().mDatabase.insertHistory(historyItem, true);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Show title
                    tvName.setVisibility(View.VISIBLE);
                    etSearch.setVisibility(View.GONE);
                } else if (progress < 100 && pbLoading.getVisibility() != View.VISIBLE) {
                    pbLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                // Adds the page's touch-icon URL to the "ICON" value of the history entry keyed by
                // the current page URL.
                Globals.getInstance().mDatabase.updateHistory(view.getUrl(), "ICON", url);
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // if a view already exists then hide it instead of showing the new one
                if (mCustomView != null) {
                    // A second show request while one view is attached tears the current one down
                    // rather than stacking a second view; super is still called either way.
                    onHideCustomView();
                } else {
                    view.setBackgroundColor(Color.BLACK);

                    mCustomView = view;
                    // The UI flags and orientation are saved before being overridden so
                    // onHideCustomView can put them back.
                    mOriginalSystemUiVisibility = getWindow().getDecorView()
                            .getSystemUiVisibility();
                    mOriginalOrientation = getRequestedOrientation();

                    mCustomViewCallback = callback;
                    ((FrameLayout) getWindow().getDecorView()).addView(mCustomView);
                    // Immersive full screen, hide status and navigation bars
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
                    // Landscape follows the sensor, so either landscape direction works while the
                    // video is full screen.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                ((FrameLayout) getWindow().getDecorView()).removeView(mCustomView);
                mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(
                        mOriginalSystemUiVisibility);
                setRequestedOrientation(mOriginalOrientation);
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Drops focus left on the WebView by the video view.
                wvMain.clearFocus();
                super.onHideCustomView();
            }

        };
        wvMain.setWebChromeClient(webChromeClient);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        wvMain.setWebViewClient(webViewClient);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        wvMain.getSettings().setBuiltInZoomControls(true);
        wvMain.getSettings().setDisplayZoomControls(false);
        wvMain.getSettings().setDomStorageEnabled(true);
        wvMain.getSettings().setDatabaseEnabled(true);
        wvMain.getSettings().setSupportZoom(true);
        // JavaScript, DOM storage and database storage are on so script-driven pages work.
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvMain.getSettings().setUseWideViewPort(true);
        // With multiple windows unsupported, links that ask for a new window load in this same
        // WebView.
        wvMain.getSettings().setSupportMultipleWindows(false);
        wvMain.getSettings().setAllowContentAccess(true);
        wvMain.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvMain.getSettings().setAllowContentAccess(true);
        wvMain.getSettings().setAllowFileAccess(true);
        // Media may start without a user tap, which lets pages autoplay video.
        wvMain.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // load with url
        wvMain.loadUrl(curLink);
    }

    @Override
    public void onBackPressed() {
        // Hardware back walks the WebView's history first and leaves the screen only when there is
        // none.
        if (wvMain.canGoBack())
            wvMain.goBack();
        else super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the interstitial that onCreate began loading, after this screen is torn down.
        InterstitialUtils.showInterstitial(WebviewActivity.this);
    }

    @Override
    public void onClick(View view) {
        if (view == tvName) {
            // Swaps the title for the search field and opens the keyboard; doSearch swaps them
            // back.
            tvName.setVisibility(View.GONE);
            etSearch.setVisibility(View.VISIBLE);
            etSearch.setFocusable(true);
            etSearch.requestFocus();
            Utils.showKeyboard(WebviewActivity.this);
        }
    }
}
