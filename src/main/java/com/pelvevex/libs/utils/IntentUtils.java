/*
 * Builds and starts intents for common tasks: system screens, links, mail, store pages, social
 * profiles, sharing, photo picking, SMS, search, speech recognition, switching activities and
 * returning a result. Some methods check PackageManager first or catch the failure and show a
 * toast. Others call startActivity directly, so an ActivityNotFoundException reaches the caller.
 * Every method that takes a plain Context sets FLAG_ACTIVITY_NEW_TASK so it can start activities
 * from outside an activity.
 */
package com.pelvevex.libs.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class IntentUtils {
    /**
     * Tries the cast settings action first and falls back to the Wi-Fi display settings action,
     * starting whichever one queryIntentActivities resolves. When neither resolves, or anything
     * throws, a "Device not supported" toast is shown.
     */
    public static void enablingWiFiDisplay(Activity activity) {

        Intent intent = null;
        try {
            intent = new Intent("android.settings.CAST_SETTINGS");
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(
                    intent, 0);
            if (list.size() != 0) {
                activity.startActivity(intent);
            } else {
                intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
                list = packageManager.queryIntentActivities(intent, 0);
                if (list.size() != 0) {
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Device not supported", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), "Device not supported", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * OPEN A WEB URL ON THE BROWSER
     *
     * @param context
     * @param link
     */
    public static void openLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // EXTRA_APPLICATION_ID tags the request with this app's package name so a browser can
        // group links opened by this app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(link));
        // Nothing is caught here, so a link no app can handle throws to the caller.
        context.startActivity(intent);
    }

    /**
     * SEND EMAIL WITH USER DEFINED SUBJECT
     *
     * @param activity
     * @param sendTo
     * @param subject
     * @param title
     */
    public static void sendMail(Activity activity, String sendTo,
                                String subject, String title) {
        // The address is appended to mailto: without encoding; ACTION_SENDTO with a mailto URI
        // lets mail apps answer, and title becomes the chooser's heading.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
                + sendTo));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * OPEN GOOGLE PLAY APP
     */
    public static void openGooglePlay(Activity activity, String appGooglePlayID) {
        // Any launch failure, such as no app handling market: links, is reported as a toast
        // instead of thrown.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appGooglePlayID));
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "ActivityNotFoundException",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * OPEN A FACEBOOK PROFILE
     *
     * @param context
     * @param id
     */
    public static void openFacebook(Context context, String id) {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("fb://profile/" + id));

        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(facebookIntent);
    }

    /**
     * OPEN A TWITTER PROFILE
     *
     * @param context
     * @param id
     */
    public static void openTwitter(Context context, String id) {
        try {
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?screen_name=" + id));
            twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(twitterIntent);
        } catch (Exception e) {
            Intent webIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/#!/" + id));
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }

    /**
     * SHARE LINK ON FACEBOOK
     *
     * @param context
     */
    public static void shareFacebook(Context context, String message) {
        // Looks for the first ACTION_SEND handler whose package name, lowercased, starts with
        // "com.facebook" and pins the intent to it. Without one, it opens the web sharer with the
        // message appended as the u parameter.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_TEXT, message);
        boolean facebookAppFound = false;
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
                i.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + message;
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Opens an image picker whose result reaches the caller's onActivityResult under request code
     * KeyWordUtils.GALLERY_PICTURE; "return-data" asks the picker to include the image data.
     */
    public static void getPhotoPath(Activity activity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT,
                null);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra("return-data", true);
        activity.startActivityForResult(
                photoPickerIntent,
                KeyWordUtils.GALLERY_PICTURE);
    }

    /**
     * SEND SMS MESSAGE WITH USER'S DEFINED CONTENT
     *
     * @param context
     * @param phoneNumber
     * @param message
     */
    public static void sendSMS(Context context, String phoneNumber,
                               String message) {
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
        smsIntent.putExtra("sms_body", message);
        // setType clears the tel: data that was set above, so the number travels as "address".
        smsIntent.putExtra("address", phoneNumber);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only ActivityNotFoundException is caught, so a missing messaging app shows a toast
        // instead of propagating.
        try {
            context.startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Cannot send SMS!", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * USING SEARCH TO SEARCH IN GOOGLE
     *
     * @param context
     * @param sSearch
     */
    public static void searchGoogle(Context context, String sSearch) {
        // sSearch is appended unencoded after "#q=", so it must already be safe for a URL
        // fragment.
        Uri uri = Uri.parse("https://www.google.com/#q=" + sSearch);
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, uri);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(searchIntent);
    }

    /**
     * USING SEARCH FROM SYSTEM TO FIND ANYTHING IN A PACKAGE APP
     *
     * @param context
     * @param sSearch
     */
    public static void searchApp(Context context, String sSearch, String packageId) {
        // setPackage limits ACTION_SEARCH to packageId; if that package has no search activity,
        // startActivity throws and the toast names the query.
        try {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setPackage(packageId);
            intent.putExtra(SearchManager.QUERY, sSearch);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Sorry, Can't search with: " + sSearch + ", please try other!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * USING RECORD FROM SYSTEM
     *
     * @param activity
     */
    public static void record(Activity activity, String language, String titleRecord) {
        // Starts speech recognition only when some activity handles ACTION_RECOGNIZE_SPEECH, and
        // otherwise silently does nothing. Results return to the activity's onActivityResult with
        // request code 101; language is passed as EXTRA_LANGUAGE and titleRecord as the prompt.
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, titleRecord);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * CHANGE CURRENT ACTIVITY TO ANOTHER ACTIVITY
     *
     * @param from
     * @param to
     */
    public static void changeActivity(Context from, Class<?> to) {
        // CLEAR_TOP finishes activities above an existing instance of the target in its task and
        // brings that instance forward; NEW_TASK allows starting from a non-activity context.
        Intent intent = new Intent().setClass(from, to);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * RETURN A FILE PATH AS THE ACTIVITY RESULT AND FINISH
     *
     * @param activity
     * @param path
     */
    public static void backData(Activity activity, String path) {
        Intent returnIntent = new Intent();
        Uri uriFromFile = Uri.fromFile(new File(path));
        returnIntent.setData(uriFromFile);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
