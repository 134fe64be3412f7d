/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It loads no ad: every load
 * reports "no fill" through its callback. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
