package com.pelvevex.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the apps: preferences, time, date and size formatting, keyboard, blur
 * and the rating prompt. Unset preferences read as false, 0 and "".
 */
public class Utils {

    private static final String PREFERENCES = "SETTINGS";
    /**
     * Set once the rating prompt has been shown in this run of the process.
     */
    private static boolean sRatingShown;

    private static SharedPreferences getPreferences(Context context) {
        // All helpers share one private "SETTINGS" file, so keys from the library and the apps
        // must not collide.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        // apply() writes to disk in the background, while a following read already sees the new
        // value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPreferences(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getStringPreferences(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setStringPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Same store as getStringPreferences.
     */
    public static String getStringPref(Context context, String key) {
        return getStringPreferences(context, key);
    }

    public static void setStringPref(Context context, String key, String value) {
        setStringPreferences(context, key, value);
    }

    /**
     * The saved list under key, oldest first; empty when nothing was saved.
     */
    public static ArrayList<String> getArrayPref(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        String saved = getStringPreferences(context, key);
        if (!saved.equals("")) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                // Saved text that is not a JSON array gives an empty list.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Appends value to the saved list under key. An empty value or one already there is not added.
     */
    public static void setArrayPref(Context context, String key, String value) {
        ArrayList<String> list = getArrayPref(context, key);
        // The duplicate check runs on the list just read, so a value is stored at most once,
        // case-sensitively.
        if (value == null || value.equals("") || list.contains(value)) {
            return;
        }
        list.add(value);
        setStringPreferences(context, key, new JSONArray(list).toString());
    }

    /**
     * "mm:ss" under an hour, "h:mm:ss" from an hour on; 0 gives "00:00".
     */
    public static String convertMilisecondToHours(long milliseconds) {
        // The value is cut to whole seconds: 3725000 gives "1:02:05" and 205000 gives "03:25".
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    /**
     * The inverse of convertMilisecondToHours: "03:25" gives 205000. Text that is not a time gives 0.
     */
    public static long convertMinuteToMilisecond(String time) {
        if (time == null) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                // Each part shifts the previous ones by 60, so "1:02:05" gives 3725 seconds and a
                // bare "90" gives 90. Empty text or an empty part fails to parse and gives 0.
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    public static String convertMilisecondToDate(long milliseconds) {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(milliseconds));
    }

    public static String getCurrentDate() {
        return convertMilisecondToDate(System.currentTimeMillis());
    }

    /**
     * 1536 gives "1.5 KB", 1572864 gives "1.5 MB".
     */
    public static String convertByte(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Division stops at TB, so larger sizes show values above 1024 TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // At most one decimal: 1024 gives "1 KB" and 1500 gives "1.5 KB".
        return new DecimalFormat("0.#").format(value) + " " + units[unit];
    }

    /**
     * "JOHN DOE" gives "John Doe".
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        boolean startOfWord = true;
        // Lowercased in the default locale. Any whitespace starts a new word, so "a-b" gives
        // "A-b".
        for (char c : text.toLowerCase(Locale.getDefault()).toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * The host of a URL, or the text itself when it has none.
     */
    public static String getHost(String url) {
        String host = Uri.parse(url).getHost();
        // Text without a scheme, such as a bare word, has no host and comes back as it was given.
        return host == null ? url : host;
    }

    /**
     * Whole numbers only, with an optional minus sign: "-1" counts, "1.5" does not.
     */
    public static boolean isNumber(String text) {
        // The whole string must match, so "+1" and " 1" do not count. Digit strings too long for
        // an int or a long still count.
        return text != null && text.matches("-?\\d+");
    }

    /**
     * A random number from start to end, both included, that is not in excluded. When every number
     * is excluded, any number in the range is returned.
     */
    public static int getRandomWithExclusion(int start, int end, List<Integer> excluded) {
        Random random = new Random();
        ArrayList<Integer> allowed = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            if (!excluded.contains(i)) {
                allowed.add(i);
            }
        }
        if (allowed.isEmpty()) {
            // end must be at least start, or nextInt gets a non-positive bound and throws. The
            // loop above visits every number in the range.
            return start + random.nextInt(end - start + 1);
        }
        return allowed.get(random.nextInt(allowed.size()));
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Nothing is shown when no view has focus.
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Blurs by scaling down by radius and back up with filtering, so each output pixel blends
     * about radius x radius input pixels.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap bitmap, int radius) {
        // radius must be at least 1; 0 divides by zero. A 400x300 bitmap with radius 10 shrinks to
        // 40x30 and is stretched back to 400x300.
        int width = Math.max(1, bitmap.getWidth() / radius);
        int height = Math.max(1, bitmap.getHeight() / radius);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * Asks for a rating at most once per run, and never again after Rate, which opens the store
     * page.
     */
    public static void alertRating(final Activity activity, String title, String message) {
        // sRatingShown resets when the process starts again, while "RATED" is stored and stays.
        if (sRatingShown || getBooleanPreferences(activity, "RATED")) {
            return;
        }
        // Set before the dialog is shown, so choosing Later still counts as this run's prompt.
        sRatingShown = true;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Rate", (dialog, which) -> {
                    setBooleanPreferences(activity, "RATED", true);
                    IntentUtils.openGooglePlay(activity, activity.getPackageName());
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
