/*
 * Holds process-wide state in one lazily created instance. This covers the Database, the
 * MediaPlayer with its equalizer, bass boost and virtualizer, the current item and image, and the
 * item lists. initData must run first: it opens the database, creates the lists and sets the view
 * mode, and ExplorerUtils relies on both. The eight lists are addressed by a number from 0 to 7
 * that getItems, setItems and getType share. getInstance is synchronized, but the fields
 * themselves are read and written without locking.
 */
package com.pelvevex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import com.pelvevex.data.Database;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;

import java.util.ArrayList;

public class Globals {
    /**
     * Holds the view mode from the "view" preference. It is package-private, and ExplorerUtils
     * reads it to decide whether to compute file sizes.
     */
    static String sView;
    public static int sColor;
    public static boolean sIsPickup;
    /**
     * In this class sRoot is only null-checked by initData, so it works as the marker that the
     * lists were already created.
     */
    private static ArrayList<String> sRoot;
    private static Globals mInstance;
    public static ArrayList<String> sItemPaths;
    public Activity sPickActivity;
    public MediaPlayer mediaPlayer;
    public ItemModel mCurrentItem;
    public Database mDatabase;
    public Bitmap mCurrentImage;
    public BassBoost mBassBoost;
    public Virtualizer mVirtualizer;
    public Equalizer mEqualizer;
    public ArrayList<ItemModel> mData;
    private ArrayList<ItemModel> mMiniTracks;
    private ArrayList<ItemModel> mPlaylistData;
    public ArrayList<ItemModel> mRecentData;
    private ArrayList<ItemModel> mFolderData;
    private ArrayList<ItemModel> mAlbumData;
    private ArrayList<ItemModel> mArtistData;
    private ArrayList<ItemModel> mGenreData;
    public ArrayList<ItemModel> mCurSongs;
    /**
     * Holds the history of song positions; setCurSongs empties it whenever the current song list
     * changes.
     */
    public ArrayList<Integer> mPastSongs;


    /**
     * Lazily creates the single instance; because the method is synchronized, concurrent first
     * calls cannot create two instances.
     */
    public static synchronized Globals getInstance() {
        if (mInstance == null) {
            mInstance = new Globals();
        }
        return mInstance;
    }

    /**
     * Opens the database only once. It also creates all lists and the current item only on the
     * first call, detected by sRoot still being null, so later calls keep existing data. The
     * current item starts with an empty mDir rather than null.
     */
    public static void initData(Context context) {
        if (Globals.getInstance().mDatabase == null) {
            Globals.getInstance().mDatabase = new Database();
            Globals.getInstance().mDatabase.openOrCreateLocalDatabase(context);
        }
        if (Globals.sRoot == null) {
            Globals.getInstance().mGenreData = new ArrayList<>();
            Globals.getInstance().mArtistData = new ArrayList<>();
            Globals.getInstance().mAlbumData = new ArrayList<>();
            Globals.getInstance().mData = new ArrayList<>();
            Globals.getInstance().mPlaylistData = new ArrayList<>();
            Globals.getInstance().mRecentData = new ArrayList<>();
            Globals.getInstance().mFolderData = new ArrayList<>();
            Globals.getInstance().mMiniTracks = new ArrayList<>();
            Globals.getInstance().mCurSongs = new ArrayList<>();
            Globals.getInstance().mPastSongs = new ArrayList<>();
            Globals.getInstance().mCurrentItem = new ItemModel();
            Globals.getInstance().mCurrentItem.mDir = "";
            // An empty stored "view" value falls back to "Detail".
            Globals.sView = Utils.getStringPreferences(context, "view");
            if (Globals.sView.equals("")) {
                Globals.sView = "Detail";
            }
            Globals.sRoot = new ArrayList<>();
            Globals.sItemPaths = new ArrayList<>();
        }
    }

    /**
     * The slots are 0 mPlaylistData, 1 mArtistData, 2 mAlbumData, 3 mData, 4 mRecentData, 5
     * mFolderData, 6 mGenreData and 7 mMiniTracks, matching getType's labels. Any other number
     * returns a fresh empty list that is not stored, so items added to it are lost.
     */
    public ArrayList<ItemModel> getItems(int number) {
        switch (number) {
            case 0:
                return mPlaylistData;
            case 1:
                return mArtistData;
            case 2:
                return mAlbumData;
            case 3:
                return mData;
            case 4:
                return mRecentData;
            case 5:
                return mFolderData;
            case 6:
                return mGenreData;
            case 7:
                return mMiniTracks;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Replaces the list in the same numbered slot that getItems reads, storing the caller's
     * reference. Numbers outside 0 to 7 are ignored.
     */
    public void setItems(int number, ArrayList<ItemModel> list) {
        switch (number) {
            case 0:
                mPlaylistData = list;
                break;
            case 1:
                mArtistData = list;
                break;
            case 2:
                mAlbumData = list;
                break;
            case 3:
                mData = list;
                break;
            case 4:
                mRecentData = list;
                break;
            case 5:
                mFolderData = list;
                break;
            case 6:
                mGenreData = list;
                break;
            case 7:
                mMiniTracks = list;
                break;
        }
    }

    /**
     * Compares the lists with List.equals, element by element. Passing a different list with equal
     * items keeps both the current list and the past-song history. Only a changed list replaces
     * mCurSongs and clears mPastSongs, and initData must have run so that mCurSongs is not null.
     */
    public void setCurSongs(ArrayList<ItemModel> mSongs) {
        if (!mCurSongs.equals(mSongs)) {
            Globals.getInstance().mPastSongs = new ArrayList<>();
            mCurSongs = mSongs;
        }
    }

    /**
     * Searches linearly by mDir. It returns 0 both when the path is first and when it is absent,
     * so callers cannot tell these cases apart.
     */
    public int getPos(ArrayList<ItemModel> mSongs, String path) {
        for (int i = 0; i < mSongs.size(); i++) {
            if (mSongs.get(i).mDir.equals(path)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rebuilds audio effects on the current mediaPlayer's session from preferences, so mediaPlayer
     * must already exist. An effect turned off in preferences is disabled, released and set to
     * null.
     */
    public void initEqualizer(Context context) {
        if (Utils.getBooleanPreferences(context, "IS_EDIT_EQUALIZER")) {
            if (Globals.getInstance().mEqualizer != null) {
                Globals.getInstance().mEqualizer.release();
            }
            // The old equalizer is released before a new one is attached, with priority 0, to the
            // player's audio session.
            Globals.getInstance().mEqualizer = new Equalizer(0, Globals.getInstance().mediaPlayer.getAudioSessionId());
            Globals.getInstance().mEqualizer.setEnabled(true);
            Globals.getInstance().mediaPlayer.setAuxEffectSendLevel(1.0f);
            // A stored preset number takes precedence. Otherwise each band gets its saved level
            // from keys counting up from EQUALIZER0, so five bands read EQUALIZER0 to EQUALIZER4,
            // each cast to short.
            if (!Utils.getStringPref(context, "EQUALIZER_PRESET").equals("")) {
                Globals.getInstance().mEqualizer.usePreset(Short.parseShort(Utils.getStringPref(context, "EQUALIZER_PRESET")));
            } else {
                short band = Globals.getInstance().mEqualizer.getNumberOfBands();
                for (short i = 0; i < band; i++) {
                    Globals.getInstance().mEqualizer.setBandLevel(i, (short) Utils.getIntPreferences(context, "EQUALIZER" + i));
                }
            }
        } else {
            if (Globals.getInstance().mEqualizer != null) {
                if (Globals.getInstance().mEqualizer.getEnabled()) {
                    Globals.getInstance().mEqualizer.setEnabled(false);
                }
                Globals.getInstance().mEqualizer.release();
                Globals.getInstance().mEqualizer = null;
            }
        }

        if (Utils.getBooleanPreferences(context, "IS_EDIT_EFFECT")) {
            // Bass boost and virtualizer are each recreated only when their stored strength is
            // nonzero; a zero strength leaves any existing instance as it is.
            if (Utils.getIntPreferences(context, "BASSBOOST") != 0) {
                if (Globals.getInstance().mBassBoost != null) {
                    Globals.getInstance().mBassBoost.release();
                }
                Globals.getInstance().mBassBoost = new BassBoost(0, Globals.getInstance().mediaPlayer.getAudioSessionId());
                Globals.getInstance().mBassBoost.setEnabled(true);
                Globals.getInstance().mBassBoost.setStrength((short) Utils.getIntPreferences(context, "BASSBOOST"));
                Globals.getInstance().mediaPlayer.setAuxEffectSendLevel(1.0f);
            }

            if (Utils.getIntPreferences(context, "VIRTUALIZER") != 0) {
                if (Globals.getInstance().mVirtualizer != null) {
                    Globals.getInstance().mVirtualizer.release();
                }
                Globals.getInstance().mVirtualizer = new Virtualizer(0, Globals.getInstance().mediaPlayer.getAudioSessionId());
                Globals.getInstance().mVirtualizer.setEnabled(true);
                Globals.getInstance().mVirtualizer.setStrength((short) Utils.getIntPreferences(context, "VIRTUALIZER"));
                Globals.getInstance().mediaPlayer.setAuxEffectSendLevel(1.0f);
            }
        } else {
            if (Globals.getInstance().mBassBoost != null) {
                if (Globals.getInstance().mBassBoost.getEnabled()) {
                    Globals.getInstance().mBassBoost.setEnabled(false);
                }
                Globals.getInstance().mBassBoost.release();
                Globals.getInstance().mBassBoost = null;
            }
            if (Globals.getInstance().mVirtualizer != null) {
                if (Globals.getInstance().mVirtualizer.getEnabled()) {
                    Globals.getInstance().mVirtualizer.setEnabled(false);
                }
                Globals.getInstance().mVirtualizer.release();
                Globals.getInstance().mVirtualizer = null;
            }
        }


    }

    /**
     * Gives the label for each numbered slot of getItems; unknown numbers give an empty string.
     */
    public String getType(int number) {
        switch (number) {
            case 0:
                return "PLAYLISTS";
            case 1:
                return "ARTIST";
            case 2:
                return "ALBUM";
            case 3:
                return "PLAY_SONG";
            case 4:
                return "RECENTS";
            case 5:
                return "FOLDER";
            case 6:
                return "GENRE";
            case 7:
                return "DURATION";
        }
        return "";
    }
}
