/*
 * Finds audio and video files on the device, turns them into ItemModel rows and stores them in the
 * database held by Globals, then reads the music list back from that database. getMusic gathers
 * files from MediaStore through getVideoOrAudioPath. scanMusic walks the mount roots from
 * getExternalMounts plus KeyUtils.SDCARD_PATH through the recursive getFiles and reads each file's
 * tags in insertAudioDetails. Both routes skip paths the database already reports and paths under
 * the app-media folder. The static mFileList is shared scan state, so two scans running at once
 * would mix their results.
 */
package com.pelvevex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * All members are static, and mFileList is the only state the class keeps.
 */
public class ExplorerUtils {
    /**
     * Accumulator shared by every recursive getFiles call. Callers reset it before each root so
     * results from one root are not returned twice.
     */
    private static ArrayList<File> mFileList = new ArrayList<>();


    /**
     * Builds a display item from a file on disk, or returns null when the file no longer exists.
     * mPath keeps every segment of the absolute path, including a leading empty string, so
     * "/sdcard/a.mp3" splits into "", "sdcard" and "a.mp3". mMusicType is always 0 and mIsCheck
     * always false here.
     */
    private static ItemModel getItemFromFile(File file) {
        if (!file.exists()) {
            return null;
        }
        ItemModel mModel = new ItemModel();
        mModel.mMusicType = 0;
        mModel.mPath = file.getAbsolutePath().split("/");
        mModel.mName = file.getName();
        mModel.mIsDirectory = file.isDirectory();
        mModel.mIsCheck = false;
        try {
            mModel.mDir = file.getAbsolutePath();
        } catch (Exception e) {
            mModel.mDir = "";
        }
        mModel.mDate = Utils.convertMilisecondToDate(file.lastModified());
        // Directories get an entry count instead of a byte size. When list() returns null, for
        // example because the directory is unreadable, the size shows "0 item". One entry gives "1
        // item", and 12 entries give "12 items".
        if (mModel.mIsDirectory) {
            if (file.list() == null) {
                mModel.mSize = "0 item";
            } else if (Objects.requireNonNull(file.list()).length == 1) {
                mModel.mSize = "1 item";
            } else {
                mModel.mSize = Objects.requireNonNull(file.list()).length + " items";
            }
        } else {
            // Music files get the ic_option icon, while video and unmatched files get ic_file;
            // mImageString points at the file itself.
            mModel.mType = getType(mModel.mName);
            mModel.mImageString = mModel.mDir;
            if (mModel.mType.equals("Music")) {
                mModel.mImageId = R.drawable.ic_option;
            } else {
                mModel.mImageId = R.drawable.ic_file;
            }
            // The byte size is filled only in the "Detail" view, and otherwise mSize stays unset.
            // Globals.sView must already be set by Globals.initData, or this line throws.
            if (Globals.sView.equals("Detail")) {
                mModel.mSize = Utils.convertByte(file.length());
            }
        }
        return mModel;
    }

    /**
     * Reads tags from one file and inserts a Music row, unless the database already reports the
     * path or the path lies under the app-media folder. Any failure, such as an unreadable file,
     * is printed and the file is skipped. The retriever is released in finally on every path.
     */
    public static void insertAudioDetails(Context activity, File file) {
        MediaMetadataRetriever mmr = null;
        try {
            if (!Globals.getInstance().mDatabase.isIdExist("Music", file.getAbsolutePath())) {
                if (!file.getPath().startsWith(KeyUtils.SDCARD_PATH + "/Android/media")) {
                    ItemModel mModel = new ItemModel();
                    mModel.mDir = file.getAbsolutePath();
                    mModel.mName = file.getName().toUpperCase().trim();

                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(file.getAbsolutePath());
                    mModel.mAlbum = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    mModel.mArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    mModel.mDisplayName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    mModel.mGenres = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Missing tags fall back as follows: duration to "0", title to the uppercased
                    // file name, and artist, genre and album to "<unknown>". Title, album and
                    // genre are then uppercased and trimmed, and the artist is title-cased.
                    if (duration == null) {
                        mModel.mTime = "0";
                    } else {
                        mModel.mTime = duration;
                    }
                    if (mModel.mDisplayName == null) {
                        mModel.mDisplayName = mModel.mName;
                    }
                    if (mModel.mArtist == null) {
                        mModel.mArtist = "<unknown>";
                    }
                    if (mModel.mGenres == null) {
                        mModel.mGenres = "<unknown>";
                    }
                    if (mModel.mAlbum == null) {
                        mModel.mAlbum = "<unknown>";
                    }
                    if (mModel.mDisplayName != null)
                        mModel.mDisplayName = mModel.mDisplayName.toUpperCase().trim();
                    if (mModel.mAlbum != null)
                        mModel.mAlbum = mModel.mAlbum.toUpperCase().trim();
                    if (mModel.mGenres != null)
                        mModel.mGenres = mModel.mGenres.toUpperCase().trim();
                    mModel.mArtist = Utils.toTitleCase(mModel.mArtist);
                    // Music files take their artwork from ViewUtils.getAlbumImage on the path;
                    // other files keep their own path as the image string.
                    mModel.mType = getType(mModel.mName);
                    if (mModel.mType.equals("Music")) {
                        mModel.mImageString = ViewUtils.getAlbumImage(activity, mModel.mDir);
                    } else {
                        mModel.mImageString = mModel.mDir;
                    }
                    Globals.getInstance().mDatabase.insertMusic(mModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(mmr);
        }
    }

    /**
     * Accepts a null retriever and swallows errors from release, so a finally block that calls it
     * never throws.
     */
    private static void release(MediaMetadataRetriever mmr) {
        try {
            if (mmr != null) {
                mmr.release();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns "<unknown>" when the file has no genre tag and "" when reading fails.
     */
    private static String getGenre(String path) {
        String genre = "";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            if (genre == null) {
                return "<unknown>";
            }
            genre = genre.toUpperCase().trim();
        } catch (Exception ignored) {
        } finally {
            // The early "<unknown>" return also passes through finally, so the retriever is
            // released on every path.
            release(mmr);
        }
        return genre;
    }

    /**
     * Classifies a name by its ending. The uppercased name is tested against KeyUtils.MUSIC_TYPE
     * first and then against VIDEO_TYPE, so a name that matches both lists counts as Music, and
     * anything else is "None". Only uppercase entries in those arrays can ever match.
     */
    private static String getType(String path) {
        for (int i = 0; i < KeyUtils.MUSIC_TYPE.length; i++) {
            if (path.toUpperCase().endsWith(KeyUtils.MUSIC_TYPE[i])) {
                return "Music";
            }
        }
        for (int i = 0; i < KeyUtils.VIDEO_TYPE.length; i++) {
            if (path.toUpperCase().endsWith(KeyUtils.VIDEO_TYPE[i])) {
                return "Videos";
            }
        }
        return "None";
    }

    /**
     * Audio is queried when the PLAY_AUDIO preference is set and video when PLAY_VIDEO is set.
     * Every found item is inserted, and then the list is read back with getMusics for the given
     * path, so the result also holds rows stored by earlier scans. An exception from either query
     * stops the remaining querying, but items already added to the list are still inserted.
     */
    public static ArrayList<ItemModel> getMusic(Activity activity, String path) {
        boolean isVideo = Utils.getBooleanPreferences(activity.getApplicationContext(), "PLAY_VIDEO");
        boolean isMusic = Utils.getBooleanPreferences(activity.getApplicationContext(), "PLAY_AUDIO");
        mFileList = new ArrayList<>();
        ArrayList<ItemModel> list = new ArrayList<>();
        try {
            if (isMusic) {
                list.addAll(getVideoOrAudioPath(false, activity));
            }
            if (isVideo) {
                list.addAll(getVideoOrAudioPath(true, activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.size(); i++) {
            Globals.getInstance().mDatabase.insertMusic(list.get(i));
        }
        return Globals.getInstance().mDatabase.getMusics(activity, path);
    }

    /**
     * Queries the external video or audio table with no projection or filter. It builds an item
     * for each row whose file exists, is outside the app-media folder and is not already in the
     * database. A null or empty cursor yields an empty list.
     */
    private static ArrayList<ItemModel> getVideoOrAudioPath(boolean isVideo, Context context) {
        ArrayList<ItemModel> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (!isVideo) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                // The per-row try/catch prints a failing row and moves on without ending the loop.
                try {
                    // The path is read from the DATA column for both tables.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    if (path != null) {
                        if (!path.startsWith(KeyUtils.SDCARD_PATH + "/Android/media")) {
                            // When the stored value is not an existing file, it is parsed as a Uri
                            // and resolved with RealPathUtils. If that resolution gives null, new
                            // File throws and the per-row catch drops the row.
                            if (!new File(path).exists()) {
                                // The stored value may be a content URI rather than a file path
                                Uri fileUri;
                                try {
                                    fileUri = Uri.parse(path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Inside a do-while, continue jumps to the moveToNext
                                    // condition, so the bad row is skipped rather than repeated.
                                    continue;
                                }
                                path = RealPathUtils.getPath(context, fileUri);
                            }
                            File file = new File(path);
                            if (file.exists()) {
                                if (!Globals.getInstance().mDatabase.isIdExist("Music", path)) {

                                    String title = null;
                                    String duration = null;
                                    String artist = null;
                                    String album = null;
                                    String albumId = null;
                                    // Each optional column is read only when getColumnIndex finds
                                    // it (not -1). A table that lacks a column leaves that value
                                    // null, and the defaults below apply.
                                    if (cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE) != -1) {
                                        title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                                    }
                                    if (cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION) != -1) {
                                        duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                                    }
                                    if (cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST) != -1) {
                                        artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                                    }
                                    if (cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM) != -1) {
                                        album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                                    }
                                    if (cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID) != -1) {
                                        albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                                    }
                                    ItemModel mModel = new ItemModel();

                                    mModel.mDir = path;
                                    mModel.mName = file.getName().toUpperCase().trim();
                                    // The fallbacks match insertAudioDetails: the uppercased file
                                    // name for a missing title, "<unknown>" for a missing artist,
                                    // "0" for a missing duration, and "<unknown>" for a null or
                                    // blank album.
                                    if (title != null) {
                                        mModel.mDisplayName = title.toUpperCase();
                                    } else {
                                        mModel.mDisplayName = mModel.mName;
                                    }
                                    if (artist != null) {
                                        mModel.mArtist = Utils.toTitleCase(artist);
                                    } else {
                                        mModel.mArtist = "<unknown>";
                                    }
                                    if (duration != null) {
                                        mModel.mTime = duration;
                                    } else {
                                        mModel.mTime = "0";
                                    }
                                    if (album == null || album.trim().equals("")) {
                                        mModel.mAlbum = "<unknown>";
                                    } else {
                                        mModel.mAlbum = album.toUpperCase().trim();
                                    }
                                    // Genre does not come from the cursor; getGenre opens the file
                                    // itself, so each new item costs one extra metadata read.
                                    mModel.mGenres = getGenre(mModel.mDir);
                                    mModel.mType = getType(mModel.mName);
                                    // Music artwork comes from the album id through
                                    // ViewUtils.getImageFromAlbumId; videos and unmatched files
                                    // use their own path.
                                    if (mModel.mType.equals("Music")) {
                                        mModel.mImageString = ViewUtils.getImageFromAlbumId(albumId);
                                    } else {
                                        mModel.mImageString = mModel.mDir;
                                    }
                                    list.add(mModel);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * Indexes media by walking the file system instead of MediaStore, using the same PLAY_VIDEO
     * and PLAY_AUDIO filters. Every external mount root is scanned first, then
     * KeyUtils.SDCARD_PATH. Each collected file goes through insertAudioDetails, which skips
     * stored paths, and the result is read back from the database for the given path.
     */
    public static ArrayList<ItemModel> scanMusic(Activity activity, String path) {
        boolean isVideo = Utils.getBooleanPreferences(activity.getApplicationContext(), "PLAY_VIDEO");
        boolean isMusic = Utils.getBooleanPreferences(activity.getApplicationContext(), "PLAY_AUDIO");
        mFileList = new ArrayList<>();
        ArrayList<String> externalPaths = getExternalMounts();
        ArrayList<File> fileList = new ArrayList<>();
        for (int i = 0; i < externalPaths.size(); i++) {
            // Reset before each root so getFiles's return value holds only that root's files and is
            // not added twice.
            mFileList = new ArrayList<>();
            fileList.addAll(getFiles(externalPaths.get(i), isVideo, isMusic));
        }
        // The accumulator gets the same reset before the primary storage root is scanned.
        mFileList = new ArrayList<>();
        fileList.addAll(getFiles(KeyUtils.SDCARD_PATH, isVideo, isMusic));
        for (int i = 0; i < fileList.size(); i++) {
            insertAudioDetails(activity.getApplicationContext(), fileList.get(i));
        }
        // Dropping the accumulator after the scan releases the File references it held.
        mFileList = new ArrayList<>();
        return Globals.getInstance().mDatabase.getMusics(activity, path);
    }


    // Parses the output of "mount" for writable vold-managed volumes
    private static ArrayList<String> getExternalMounts() {
        ArrayList<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        try {
            // Runs the mount command with stderr merged into stdout and reads its output after the
            // process exits. If starting or reading fails, the error is printed and only the text
            // read so far is parsed, so a failed start gives no paths.
            Process process = new ProcessBuilder()
                    .command("mount")
                    .redirectErrorStream(true)
                    .start();
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, read));
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] lines = sb.toString().split("\n");

        // A line is kept only if it does not mention asec and matches, ignoring case, vold
        // followed later by one of the listed file systems and then rw. For example,
        // "/dev/block/vold/179:1 /storage/sdcard1 vfat rw" adds "/storage/sdcard1". Its first
        // token also starts with "/" but contains vold, so it is left out.
        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold")) {
                                out.add(part);
                            }
                    }
                }
            }
        }
        return out;
    }

    // Recursively collects matching files into mFileList
    private static ArrayList<File> getFiles(String dirPath, boolean isVideo, boolean isMusic) {
        // Only the exact SDCARD_PATH/Android directory is skipped; Android folders under other
        // roots are still walked.
        if (dirPath.equals(KeyUtils.SDCARD_PATH + "/" + "Android")) {
            return new ArrayList<>();
        } else {
            File f = new File(dirPath);
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // The recursive result is ignored because every level appends to the same
                        // static mFileList.
                        getFiles(file.getPath(), isVideo, isMusic);
                    } else {
                        // A file matches by its uppercased ending. Music endings are checked only
                        // when isMusic is set, and video endings only when isVideo is set and no
                        // music ending matched.
                        boolean matches = false;
                        if (isMusic) {
                            for (int i = 0; i < KeyUtils.MUSIC_TYPE.length; i++) {
                                if (file.getName().toUpperCase().endsWith(KeyUtils.MUSIC_TYPE[i])) {
                                    matches = true;
                                    break;
                                }
                            }
                        }
                        if (!matches && isVideo) {
                            for (int i = 0; i < KeyUtils.VIDEO_TYPE.length; i++) {
                                if (file.getName().toUpperCase().endsWith(KeyUtils.VIDEO_TYPE[i])) {
                                    matches = true;
                                    break;
                                }
                            }
                        }
                        if (matches) {
                            mFileList.add(file);
                        }
                    }
                }
            }
            // Returns the shared accumulator itself, not a copy, which is why callers copy it with
            // addAll and reset mFileList before the next root. An empty or unreadable directory
            // returns the accumulator unchanged.
            return mFileList;
        }
    }


    /**
     * Maps one database row by fixed column position: 0 path, 1 name, 2 display name, 3 album, 4
     * artist, 5 genre, 7 colour, 8 duration in milliseconds and 9 image; column 6 is not read. The
     * file must still exist, or null is returned. The stored values then overwrite the fields that
     * getItemFromFile derived from the file.
     */
    public static ItemModel getItemsFromCursor(Cursor cursor) {
        String dir = cursor.getString(0);
        ItemModel itemModel = getItemFromFile(new File(dir));
        if (itemModel != null) {
            itemModel.mDir = dir;
            itemModel.mName = cursor.getString(1);
            itemModel.mDisplayName = cursor.getString(2);
            itemModel.mAlbum = cursor.getString(3);
            itemModel.mArtist = cursor.getString(4);
            itemModel.mGenres = cursor.getString(5);
            itemModel.mColor = cursor.getString(7);
            itemModel.mTime = Utils.convertMilisecondToHours(cursor.getLong(8));
            itemModel.mImageString = cursor.getString(9);
            // Rows named with the "_Delete_" marker are also returned as null, so callers must
            // skip null results.
            if ("_Delete_".equals(itemModel.mName)) {
                itemModel = null;
            }
        }
        return itemModel;
    }

    /**
     * Builds a jump index from each first letter to the first position in mSongs that has that
     * letter, keeping insertion order. Names that don't start with A to Z share one fixed key, and
     * null or empty names are skipped. For example, APPLE, AVOCADO, BANANA, 1UP gives A to 0, B to
     * 2 and the shared key to 3.
     */
    public static HashMap<String, Integer> calculateIndexesForName(ArrayList<ItemModel> mSongs) {
        HashMap<String, Integer> mMap = new LinkedHashMap<>();
        for (int i = 0; i < mSongs.size(); i++) {
            String name = mSongs.get(i).mDisplayName;
            if (name != null && name.length() > 0) {
                String index = name.substring(0, 1).toUpperCase();
                if (!("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(index))) {
                    index = "\u307e";
                }
                if (!mMap.containsKey(index)) {
                    mMap.put(index, i);
                }
            }
        }
        return mMap;
    }

    // Moves items whose name does not start with a latin letter to the end
    public static ArrayList<ItemModel> sortList(ArrayList<ItemModel> data) {
        // Works in place and returns the same list. Both groups keep their relative order, and
        // null items or empty names stay with the latin part. For example, BEE, 1A, ANT becomes
        // BEE, ANT, 1A.
        ArrayList<ItemModel> nonLatin = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String name = null;
            if (data.get(i) != null) {
                name = data.get(i).mDisplayName;
            }
            if (name != null && name.length() > 0) {
                if (!("abcdefghijklmnopqrstuvwxyz".contains(name.substring(0, 1).toLowerCase()))) {
                    data.get(i).mDisplayName = name;
                    nonLatin.add(data.get(i));
                    data.remove(i);
                    // Stepping i back after remove makes the next pass look at the element that
                    // shifted into position i.
                    i = i - 1;
                }
            }
        }
        data.addAll(nonLatin);
        return data;
    }
}
