package com.pelvevex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvevex.main.EqualizerActivity;
import com.pelvevex.main.HistoryActivity;
import com.pelvevex.main.MainActivity;
import com.pelvevex.main.SplashActivity;
import com.pelvevex.main.WebviewActivity;

/**
 * Opens the app's screens. A context that is not an activity starts them in a new task.
 */
public class ReplaceTo {

    private static void start(Context context, Intent intent) {
        // Without FLAG_ACTIVITY_NEW_TASK, startActivity from a context that is not an activity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Restarts the app from the splash page, closing the current screens.
     */
    public static void splashPage(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. It removes every activity of the
        // task, so the splash starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void libraryPage(Context context) {
        start(context, new Intent(context, MainActivity.class));
    }

    /**
     * A link without a scheme is opened as http.
     */
    public static void webViewPage(Context context, String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        start(context, new Intent(context, WebviewActivity.class).putExtra("path", url));
    }

    public static void equalizerPage(Activity activity) {
        start(activity, new Intent(activity, EqualizerActivity.class));
    }

    public static void historyPage(Context context) {
        start(context, new Intent(context, HistoryActivity.class));
    }
}
