package com.pelvevex.utils;

import android.os.Environment;

import com.pelvevex.toeictest.R;

import java.util.regex.Pattern;

/**
 * Constants of the app: tab titles, storage root, search engines, colours and media suffixes.
 */
public class KeyUtils {

    /**
     * One title per library tab, in Globals.getType order.
     */
    public static final String[] tabTitles = {"Playlists", "Artists", "Albums", "Songs", "Recents", "Folders",
            "Genres", "Short tracks"};

    /**
     * Read once, when the class loads. A later change of the external storage directory is not
     * seen here.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Rows of {name, drawable id as a string, search URL prefix}; the HOME_SEARCH preference picks
     * a row.
     */
    public static final String[][] search_list = {
            {"Google", "" + R.drawable.ic_google, "https://www.google.com/search?q="},
            {"Bing", "" + R.drawable.ic_bing, "https://www.bing.com/search?q="},
            {"YouTube", "" + R.drawable.ic_youtube, "https://www.youtube.com/results?search_query="}
    };

    /**
     * Colours given to songs, in a form Color.parseColor accepts.
     */
    public static final String[] Color_Bar = {"#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#009688",
            "#4CAF50", "#FF9800", "#795548", "#607D8B"};

    /**
     * Suffixes are upper case and include the dot, so callers upper-case a file name before
     * endsWith, as AppStart does.
     */
    public static final String[] MUSIC_TYPE = {".MP3", ".WAV", ".M4A", ".AAC", ".OGG", ".FLAC", ".AMR", ".MID",
            ".WMA", ".OPUS"};

    public static final String[] VIDEO_TYPE = {".MP4", ".MKV", ".3GP", ".AVI", ".WEBM", ".MOV", ".FLV", ".WMV"};

    /**
     * A scheme is optional, so "example.com" counts; the domain must end in a letters-only part, so
     * "song.mp3" does not.
     */
    private static final Pattern URL = Pattern.compile(
            "^(https?://)?[\\w-]+(\\.[\\w-]+)*\\.[a-zA-Z]{2,}(:\\d+)?([/?#]\\S*)?$");

    public static boolean isURL(String text) {
        return URL.matcher(text.trim()).matches();
    }
}
