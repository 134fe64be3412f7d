/*
 * Keeps one process-wide interstitial ad, using a three-state flag so that only one load request
 * is in flight at a time. loadInterstitial requests an ad only from the idle state. Its callback
 * stores the ad and marks it loaded. showInterstitial then shows the ad at most once per 45
 * seconds. After a shown ad is dismissed, its content callback loads the next one. A failed load
 * returns to idle and clears the last-show time, so the next ad that loads is not held back by the
 * gap.
 */
package com.pelvevex.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialUtils {

    /**
     * Public and static, so every caller shares one state; the load callbacks change it
     * asynchronously.
     */
    public static int adFullState = 0;
    private static final int NOT_LOAD = 0;
    private static final int LOADING = 1;
    private static final int LOADED = 2;
    /**
     * Milliseconds of the last show. At 0, the first check compares the current epoch time against
     * 45000 and passes.
     */
    public static long mCurrentTime = 0;
    private static final long SHOW_TIME = 45 * 1000;
    private static InterstitialAd mAdmob = null;

    public static void loadInterstitial(Context context) {
        // While a request is LOADING, repeated calls do nothing until onAdLoaded or
        // onAdFailedToLoad changes the state.
        if (adFullState == NOT_LOAD) {
            adFullState = LOADING;
            InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd adMob) {
                    adFullState = LOADED;
                    mAdmob = adMob;
                    mAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // showInterstitial has already set the state to NOT_LOAD before the ad
                            // is dismissed, so this reload passes the guard.
                            loadInterstitial(context);
                        }
                    });
                    super.onAdLoaded(adMob);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    adFullState = NOT_LOAD;
                    mCurrentTime = 0;
                    super.onAdFailedToLoad(loadAdError);
                }
            });
        }
    }

    public static void showInterstitial(Activity activity) {
        if (adFullState == LOADED) {
            // Example: last show at 100000 ms and a call at 130000 ms gives a gap of 30000, which
            // is not above 45000, so nothing is shown.
            if (mAdmob != null && System.currentTimeMillis() - mCurrentTime > SHOW_TIME) {
                mCurrentTime = System.currentTimeMillis();
                mAdmob.show(activity);
            }
            // Resets the state even when the 45 second gap blocked the show, so the loaded ad is
            // dropped and the next loadInterstitial call requests a new one.
            adFullState = NOT_LOAD;
        }
    }
}
