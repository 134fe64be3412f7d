package com.pelvevex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a URI handed to the app into a file path.
 */
public class RealPathUtils {

    /**
     * The path of a file URI or of a bare path, or the _data column of a content URI; null when
     * there is none.
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A URI with no scheme is taken as a bare file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // The cursor is closed on every path. query may return null, which is checked below.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A provider without a _data column gives -1, and the method then returns
                    // null.
                    if (index != -1) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // A failing query is logged and treated as having no path.
                e.printStackTrace();
            }
        }
        // Any other scheme, such as http, also gives null.
        return null;
    }
}
