/*
 * Loads one native ad into a container and shows only its headline. On success the container's old
 * views are replaced by a new TextView holding the headline, and the container is made visible. On
 * failure the container is emptied and set to GONE.
 */
package com.pelvevex.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Native ads shown in a container of the screen.
 */
public class NativeAds {

    /**
     * Loads an ad of unitId into container; with no ad the container is emptied and hidden.
     */
    public static void getView(final ViewGroup container, String unitId) {
        // The builder pairs the ad unit with both callbacks before the single load request made
        // below.
        AdLoader adLoader = new AdLoader.Builder(container.getContext(), unitId)
                .forNativeAd(nativeAd -> {
                    TextView headline = new TextView(container.getContext());
                    headline.setText(nativeAd.getHeadline());
                    // Clearing first leaves one headline even when getView is called again on the
                    // same container.
                    container.removeAllViews();
                    container.addView(headline);
                    container.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
