package com.pelvevex.libs.utils;

/**
 * Preference keys and request codes shared by the library and the apps.
 */
public class KeyWordUtils {
    /**
     * Preference key of the chosen theme colour, stored as a number in a string.
     */
    public static final String COLOR = "COLOR";
    /**
     * Request code of the picture chooser started by IntentUtils.getPhotoPath.
     */
    public static final int GALLERY_PICTURE = 1001;
}
