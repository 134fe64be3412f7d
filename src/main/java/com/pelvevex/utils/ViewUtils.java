package com.pelvevex.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Album art addresses for Glide.
 */
public class ViewUtils {

    /**
     * The album art URI of the song at path, looked up in the media store; null when it is not
     * there.
     */
    public static String getAlbumImage(Context context, String path) {
        String[] projection = {MediaStore.Audio.AudioColumns.ALBUM_ID};
        // Matches the exact file path in the DATA column. A file the media store has not scanned
        // gives no row, and so null.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return getImageFromAlbumId(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getImageFromAlbumId(String albumId) {
        if (albumId == null) {
            return null;
        }
        return "content://media/external/audio/albumart/" + albumId;
    }
}
