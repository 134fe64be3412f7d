/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It loads no ad: every load
 * reports "no fill" through its callback. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
