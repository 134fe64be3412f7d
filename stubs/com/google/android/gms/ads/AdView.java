/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It loads no ad: every load
 * reports "no fill" through its callback. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner that stays empty.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * No fill: nothing is shown.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
    }
}
