/*
 * Keeps a media library, playlists, a recently played list and a browsing history in one local
 * SQLite database, reached through a lazily created singleton. openOrCreateLocalDatabase must run
 * before any other method, because every method works through mLocalDatabase, and createTable
 * builds the tables once on a fresh file. Queries are built by string concatenation with single
 * quotes doubled. The cursor is walked row by row, rows whose file is gone are pruned with
 * deleteTable, and most track lists also skip paths filed under the "HIDDEN" playlist before
 * sorting through ExplorerUtils.sortList. A playlist is a set of PLAYLISTS rows that pair a
 * playlist id with a track path held in name.
 */
package com.pelvevex.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.ExplorerUtils;
import com.pelvevex.utils.KeyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class Database {
    /**
     * Stays null until openOrCreateLocalDatabase runs, so a call made before that fails on a null
     * reference, or comes back empty where the method catches exceptions.
     */
    private SQLiteDatabase mLocalDatabase = null;
    /**
     * Created on the first getInstance call; the method is synchronized so that two first calls
     * still yield one instance, though the instance methods themselves are not synchronized.
     */
    private static Database sInstance;

    public static synchronized Database getInstance() {
        if (sInstance == null) {
            sInstance = new Database();
        }
        return sInstance;
    }

    public void openOrCreateLocalDatabase(Context con) {
        // Mode 0 is Context.MODE_PRIVATE; an existing file is reopened with its tables and rows
        // intact.
        mLocalDatabase = con.openOrCreateDatabase("music_new1.db", 0, null);
    }

    public void createTable() {
        // The statements have no IF NOT EXISTS, so calling this on a database that already has
        // these tables throws at the first statement and the later tables are not attempted.
        mLocalDatabase.execSQL("CREATE TABLE favourite (id INTEGER ,path TEXT , name TEXT)");
        String CREATE_TABLE = "CREATE TABLE Music (id TEXT ,name TEXT , DISPLAY_NAME TEXT , ALBUM TEXT , ";
        CREATE_TABLE += "ARTIST TEXT , ";
        CREATE_TABLE += "GENRE TEXT , ";
        CREATE_TABLE += "FOLDER TEXT , ";
        // The default only applies to inserts that omit COLOR; insertMusic always supplies a
        // randomly chosen colour.
        CREATE_TABLE += "COLOR VARCHAR DEFAULT '#F44336', ";
        CREATE_TABLE += "DURATION LONG, ";
        CREATE_TABLE += "IMAGE TEXT)";
        mLocalDatabase.execSQL(CREATE_TABLE);
        mLocalDatabase.execSQL("CREATE TABLE RECENTS (id TEXT ,DURATION LONG)");
        mLocalDatabase.execSQL("CREATE TABLE PLAYLISTS (id TEXT ,name TEXT)");
        // id is the primary key here, so a second insert with the same path is rejected;
        // insertHistory checks isHistoryExist first and updates instead.
        CREATE_TABLE = "CREATE TABLE HISTORY_TABLE (id TEXT  PRIMARY KEY,name TEXT , ROOT TEXT , TIME LONG , ";
        CREATE_TABLE += "DATE DATE , ";
        CREATE_TABLE += "ICON TEXT , ";
        CREATE_TABLE += "IMAGE TEXT)";
        mLocalDatabase.execSQL(CREATE_TABLE);

        CREATE_TABLE = "CREATE TABLE BOOKMARK_TABLE (id TEXT  PRIMARY KEY,name TEXT , ROOT TEXT , TIME LONG , ";
        CREATE_TABLE += "DATE DATE , ";
        CREATE_TABLE += "ICON TEXT , ";
        CREATE_TABLE += "IMAGE TEXT)";
        mLocalDatabase.execSQL(CREATE_TABLE);
    }


    /**
     * Returns true whenever the Music table can be queried, even if it has zero rows; false comes
     * from the exception raised when the table does not exist yet.
     */
    public boolean isDataExist() {
        try {
            Cursor cursor = mLocalDatabase.rawQuery("SELECT * FROM Music", null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void insertPlaylist(String id, String name) {
        // Guards against duplicates, so a given pair of playlist id and track path is stored at
        // most once.
        if (!isPlayListExist(id, name)) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("name", name);
            mLocalDatabase.insert("PLAYLISTS", null, values);
        }
    }


    /**
     * Works as an upsert keyed by path: DURATION holds the lastModify value, and repeating the
     * call only moves that value. Any failure is swallowed silently.
     */
    public void insertRecent(String path, long lastModify) {
        try {
            ContentValues values = new ContentValues();
            values.put("DURATION", lastModify);
            if (!isIdExist("RECENTS", path)) {
                values.put("id", path);
                mLocalDatabase.insert("RECENTS", null, values);
            } else {
                mLocalDatabase.update("RECENTS", values, "id = '" + path.replace("'", "''") + "'", null);
            }
        } catch (Exception e) {
        }
    }


    public void insertMusic(ItemModel musicModel) {
        // A path already present is left untouched, so re-scanning a file does not refresh its
        // tags, colour or duration.
        if (!isIdExist("Music", musicModel.mDir)) {
            ContentValues values = new ContentValues();
            values.put("id", musicModel.mDir);
            values.put("name", musicModel.mName);
            values.put("DISPLAY_NAME", musicModel.mDisplayName);
            values.put("ALBUM", musicModel.mAlbum);
            values.put("ARTIST", musicModel.mArtist);
            values.put("GENRE", musicModel.mGenres);
            // Draws a random entry from KeyUtils.Color_Bar; Random.nextInt would throw on an empty
            // array.
            values.put("COLOR", KeyUtils.Color_Bar[new Random().nextInt(KeyUtils.Color_Bar.length)]);
            File file = new File(musicModel.mDir);
            // FOLDER is the parent directory of the path, e.g. "/sdcard/Music/a.mp3" gives
            // "/sdcard/Music"; getMusicTypes groups by this column.
            values.put("FOLDER", file.getParent());
            // parseLong throws on a null or non-numeric mTime, and the exception is not caught
            // here, so nothing is inserted and the caller receives it.
            values.put("DURATION", Long.parseLong(musicModel.mTime));
            values.put("IMAGE", musicModel.mImageString);
            mLocalDatabase.insert("Music", null, values);
        }

    }


    public ArrayList<ItemModel> getMusics( Activity con,  String query) {
        // Doubling quotes keeps the term inside the SQL literal: "Don't" becomes "Don''t". An
        // empty query matches every non-null DISPLAY_NAME.
        query = query.replace("'", "''");
        ArrayList<ItemModel> musicList = new ArrayList<>();
        // Both preferences are read once, before the loop, and apply to every row.
        boolean showVideo = Utils.getBooleanPreferences(con.getApplicationContext(), "PLAY_VIDEO");
        boolean showAudio = Utils.getBooleanPreferences(con.getApplicationContext(), "PLAY_AUDIO");
        try {
            Cursor cursor = mLocalDatabase.rawQuery("SELECT * FROM Music where DISPLAY_NAME like '%" + query + "%' order by DISPLAY_NAME", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Column 0 is id, which holds the file's path.
                String path = cursor.getString(0);
                if (path != null) {
                    if (new File(path).exists()) {
                        ItemModel musicModel = ExplorerUtils.getItemsFromCursor(cursor);
                        /* Entries of a media type that is switched off in the preferences are removed */
                        if (musicModel != null) {
                            if (!showVideo && musicModel.mType.equals("Videos")) {
                                // The row is deleted from Music rather than skipped, so switching
                                // the preference back on does not restore it until the file is
                                // inserted again.
                                deleteTable("Music", path);
                            } else if (!showAudio && musicModel.mType.equals("Music")) {
                                deleteTable("Music", path);
                            } else if (!isPlayListExist("HIDDEN", path)) {
                                musicList.add(musicModel);
                            }
                        }

                    } else {
                        // The file is no longer on disk, so its Music row is removed.
                        deleteTable("Music", path);
                    }


                }

                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception ignored) {
            // On any exception the calling activity is finished, yet the rows collected so far are
            // still sorted and returned.
            con.finish();
        }
        return ExplorerUtils.sortList(musicList);
    }

    public ArrayList<ItemModel> getRecents( Activity con,  String query) {
        query = query.replace("'", "''");
        ArrayList<ItemModel> musicList = new ArrayList<>();
        try {
            // Ordered by the stored timestamp, newest first, but the final sortList call may
            // reorder the result.
            Cursor cursor = mLocalDatabase.rawQuery("select m.* from RECENTS r,Music m where r.id=m.id and m.DISPLAY_NAME like '%" + query + "%' order by r.DURATION desc", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String path = cursor.getString(0);
                if (path != null) {
                    if (new File(path).exists()) {

                        if (!isPlayListExist("HIDDEN", path)) {
                            ItemModel musicModel = ExplorerUtils.getItemsFromCursor(cursor);
                            if (musicModel != null) {
                                musicList.add(musicModel);
                            }

                        }

                    } else {
                        // Only the Music row is removed; the RECENTS row remains but no longer
                        // matches the join.
                        deleteTable("Music", path);
                    }


                }
                cursor.moveToNext();
            }

            cursor.close();
        } catch (SQLiteException e) {
            // Only SQLiteException is caught here; other runtime exceptions reach the caller.
            con.finish();
        }

        return ExplorerUtils.sortList(musicList);
    }

    public ArrayList<ItemModel> getPlaylists( String query) {
        query = query.replace("'", "''");
        ArrayList<ItemModel> musicList = new ArrayList<>();
        try {
            // Groups PLAYLISTS rows by playlist id, so each result row is one playlist and
            // count(id) is its number of track rows. "HIDDEN" is listed like any other playlist if
            // it matches.
            String querySQLite = "select id, count(id)  from PLAYLISTS where id like '%" + query + "%' group by id order by id";
            Cursor cursor = mLocalDatabase.rawQuery(querySQLite, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemModel musicItem = new ItemModel();
                musicItem.mMusicType = 1;
                musicItem.mName = cursor.getString(0);
                musicItem.mDisplayName = cursor.getString(0);
                musicItem.mDir = musicItem.mDisplayName;
                // The track count is carried as text, e.g. a playlist with three rows gives "3".
                musicItem.mSize = cursor.getString(1);
                musicItem.mImageId = R.drawable.ic_folder1;
                musicItem.mType = "Music";

                musicList.add(musicItem);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception se) {
            se.printStackTrace();
        }

        return ExplorerUtils.sortList(musicList);
    }

    public ArrayList<ItemModel> getPlaylist( String playlistName,  String query) {
        ArrayList<ItemModel> musicList = new ArrayList<>();
        Cursor cursor;
        try {
            query = query.replace("'", "''");
            // r.name=m.id joins each playlist row to its track by path, so a path missing from
            // Music is not returned.
            String querySQLite = "select m.* from PLAYLISTS r,Music m where r.name=m.id and r.id = '" + playlistName.replace("'", "''") + "' and m.DISPLAY_NAME like '%" + query + "%' order by m.DISPLAY_NAME";
            cursor = mLocalDatabase.rawQuery(querySQLite, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(0);
                if (path != null) {
                    if (new File(path).exists()) {
                        ItemModel songModel = ExplorerUtils.getItemsFromCursor(cursor);
                        if (songModel != null) {
                            musicList.add(songModel);
                        }
                    } else {
                        // Missing files are pruned from Music, which also drops them from every
                        // playlist result through the join.
                        deleteTable("Music", path);
                    }


                }
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception se) {
            se.printStackTrace();
        }

        return ExplorerUtils.sortList(musicList);

    }

    public ItemModel getMusic( String path) {
        ItemModel musicModel = null;
        // An empty path selects all rows; a given path selects at most one, since insertMusic
        // keeps ids unique.
        String querySQLite = path.equals("") ? "SELECT * FROM Music" : "SELECT * FROM Music where id = '" + path.replace("'", "''") + "'";
        querySQLite += " order by DISPLAY_NAME desc";
        try {
            Cursor cursor = mLocalDatabase.rawQuery(querySQLite, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String songPath = cursor.getString(0);
                if (songPath != null) {
                    if (new File(songPath).exists()) {

                        // Each existing row overwrites musicModel, so the last row wins. With the
                        // descending order, rows named "B" then "A" return "A". If no row's file
                        // exists, null is returned.
                        musicModel = ExplorerUtils.getItemsFromCursor(cursor);
                    } else {
                        deleteTable("Music", songPath);
                    }

                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ignored) {
        }

        return musicModel;
    }


    public ArrayList<ItemModel> getMiniTracks( String query) {
        query = query.replace("'", "''");
        ArrayList<ItemModel> songList = new ArrayList<>();
        try {
            // Keeps only rows whose stored DURATION is below 120000, narrowed further by the
            // display-name search.
            Cursor cursor = mLocalDatabase.rawQuery("SELECT * FROM Music where DURATION < 120000 and DISPLAY_NAME like '%" + query + "%'" + " order by DISPLAY_NAME", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String songPath = cursor.getString(0);
                if (songPath != null) {
                    if (new File(songPath).exists()) {

                        if (!isPlayListExist("HIDDEN", songPath)) {
                            ItemModel songModel = ExplorerUtils.getItemsFromCursor(cursor);

                            if (songModel != null) {
                                songList.add(songModel);
                            }

                        }

                    } else {
                        deleteTable("Music", songPath);
                    }


                }

                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ExplorerUtils.sortList(songList);
    }

    public ArrayList<ItemModel> getItemFromType( String type,
                                                 String value,
                                                 String query) {
        ArrayList<ItemModel> songList = new ArrayList<>();
        query = query.replace("'", "''");
        type = type.replace("'", "''");
        value = value.replace("'", "''");
        // type is placed in the SQL as a column name, so it has to be a Music column such as
        // ARTIST, ALBUM, GENRE or FOLDER; value is compared as a quoted literal.
        String querySQLite = "select *  from Music where " + type + "='" + value + "' and DISPLAY_NAME like '%" + query + "%' ";
        querySQLite += " order by DISPLAY_NAME";
        // Unlike the other list queries this has no try/catch, so an SQLiteException reaches the
        // caller.
        Cursor cursor = mLocalDatabase.rawQuery(querySQLite, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String songPath = cursor.getString(0);
            if (songPath != null) {
                if (new File(songPath).exists()) {
                    if (!isPlayListExist("HIDDEN", songPath)) {
                        ItemModel songModel = ExplorerUtils.getItemsFromCursor(cursor);
                        if (songModel != null) {
                            songList.add(songModel);
                        }

                    }

                } else {
                    deleteTable("Music", songPath);
                }


            }

            cursor.moveToNext();
        }

        cursor.close();
        return ExplorerUtils.sortList(songList);
    }

    public ArrayList<ItemModel> getMusicTypes( String type,
                                               String query) {
        query = query.replace("'", "''");
        type = type.replace("'", "''");
        ArrayList<ItemModel> musicList = new ArrayList<>();

        try {
            // Lists each distinct value of the chosen column with its row count. Rows marked
            // "_Delete_" by updateRemoveFromList are excluded, and NULL values never match LIKE,
            // so they are excluded too.
            String querySQLite = "select " + type + ", count(" + type + ")  from Music where " + type + " like '%" + query + "%' and name <>'_Delete_' group by " + type + " order by " + type;
            Cursor cursor = mLocalDatabase.rawQuery(querySQLite, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemModel musicItem = new ItemModel();
                musicItem.mMusicType = 1;
                musicItem.mName = cursor.getString(0);

                // For folders only the last segment is shown, e.g. "/sdcard/Music" shows "Music".
                // mDir keeps the full path so it can be passed back to getItemFromType.
                if (type.equals("FOLDER")) {
                    File file = new File(cursor.getString(0));
                    musicItem.mDisplayName = file.getName();
                    musicItem.mDir = musicItem.mName;
                } else {
                    musicItem.mDisplayName = cursor.getString(0);
                    musicItem.mDir = musicItem.mDisplayName;
                }

                musicItem.mSize = cursor.getString(1);
                musicItem.mImageId = R.drawable.ic_folder1;
                musicItem.mType = "Music";
                musicList.add(musicItem);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception se) {
        }
        return ExplorerUtils.sortList(musicList);
    }

    public boolean isIdExist( String table,  String path) {
        try {
            // Any error, including a missing table, yields false, so callers then try an insert.
            Cursor cursor = mLocalDatabase.rawQuery("SELECT * FROM " + table + " where id = '" + path.replace("'", "''") + "'", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cursor.close();
                return true;
            }
            cursor.close();

        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Both the playlist id and the track path must match; matching only one of them is not enough.
     */
    public boolean isPlayListExist( String id,  String name) {
        try {
            id = id.replace("'", "''");
            name = name.replace("'", "''");
            Cursor cursor = mLocalDatabase.rawQuery("SELECT * FROM PLAYLISTS where id = '" + id + "' and name = '" + name + "'", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Deletes only the rows of the given table whose id equals path; the table itself remains.
     */
    public void deleteTable( String table,  String path) {
        try {
            mLocalDatabase.delete(table, "id = '" + path.replace("'", "''") + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Deletes every Music row whose given column equals the value, e.g. all tracks of one album.
     * Exceptions are not caught here.
     */
    public void deleteStyle( String column,  String path) {

        mLocalDatabase.delete("Music", column + " = '" + path.replace("'", "''") + "'", null);
    }


    public void deletePlaylist( String id,  String name) {
        String where = "id = '" + id.replace("'", "''") + "' and name = '" + name.replace("'", "''") + "'";
        // The name "ALL" widens the delete to every row of the playlist, which removes the
        // playlist entirely.
        if (name.equals("ALL")) {
            where = "id = '" + id.replace("'", "''") + "'";
        }
        mLocalDatabase.delete("PLAYLISTS", where, null);
    }


    /**
     * Sets toColumn on every Music row matching the condition, not only the first one.
     */
    public void updateRename( String whereColumn,  String whereValue,  String toColumn,  String toValue) {
        ContentValues values = new ContentValues();
        values.put(toColumn, toValue);
        mLocalDatabase.update("Music", values, whereColumn + " = '" + whereValue.replace("'", "''") + "'", null);
    }


    /**
     * Marks the track instead of deleting it; getMusicTypes skips marked rows, while the track
     * queries do not filter on name.
     */
    public void updateRemoveFromList( String pathFrom) {
        ContentValues values = new ContentValues();
        values.put("name", "_Delete_");
        mLocalDatabase.update("Music", values, "id = '" + pathFrom.replace("'", "''") + "'", null);
    }


    /**
     * Moves every track row to the new playlist id; if that id already has rows, the two lists
     * merge.
     */
    public void updateRenamePlaylist( String pathFrom,  String pathTo) {
        ContentValues values = new ContentValues();
        values.put("id", pathTo);
        mLocalDatabase.update("PLAYLISTS", values, "id = '" + pathFrom.replace("'", "''") + "'", null);
    }


    public void updateHistory( String path, String column, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(column, value);
            mLocalDatabase.update("HISTORY_TABLE", values, "id = '" + path.replace("'", "''") + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New paths are inserted and the table is then trimmed; existing ones are refreshed only when
     * isUpdate is set, and only TIME, DATE and name change. ICON stores mArtist and IMAGE stores
     * mType, and getHistoryList reads them back the same way.
     */
    public void insertHistory(ItemModel thisCurrentFile, boolean isUpdate) {
        if (!isHistoryExist(thisCurrentFile.mDir)) {
            ContentValues values = new ContentValues();
            values.put("id", thisCurrentFile.mDir);
            values.put("name", thisCurrentFile.mName);
            values.put("ROOT", thisCurrentFile.mDisplayName);
            values.put("TIME", thisCurrentFile.mTime);
            values.put("DATE", thisCurrentFile.mDate);
            values.put("ICON", thisCurrentFile.mArtist);
            values.put("IMAGE", thisCurrentFile.mType);
            mLocalDatabase.insert("HISTORY_TABLE", null, values);
            deleteHistoryLimit();
        } else if (isUpdate) {
            updateHistory(thisCurrentFile.mDir, "TIME", thisCurrentFile.mTime + "");
            updateHistory(thisCurrentFile.mDir, "DATE", thisCurrentFile.mDate);
            updateHistory(thisCurrentFile.mDir, "name", thisCurrentFile.mName);
        }
    }


    private boolean isHistoryExist( String path) {
        try {
            Cursor cursor = mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE where id = '" + path.replace("'", "''") + "'", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return false;
    }


    public ArrayList<ItemModel> getHistoryList( String query, int max) {
        ArrayList<ItemModel> historyItemList = new ArrayList<>();
        try {
            // Matches the term in either name or id, newest TIME first, with at most max rows. In
            // SQLite a LIMIT of 0 returns nothing and a negative LIMIT means no limit.
            Cursor cursor = mLocalDatabase.rawQuery("SELECT * FROM HISTORY_TABLE where name like '%" + query.replace("'", "''") + "%' or id like '%" + query.replace("'", "''") + "%' order by TIME desc limit " + max, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Each row has its own try, so a row that fails to map, e.g. because
                // getColumnIndex returns -1 for an absent column, is skipped without ending the
                // loop.
                try {
                    ItemModel item = new ItemModel();

                    item.mDir = cursor.getString(cursor.getColumnIndex("id"));
                    item.mName = cursor.getString(cursor.getColumnIndex("name"));
                    item.mDisplayName = cursor.getString(cursor.getColumnIndex("ROOT"));
                    item.mTime = cursor.getString(cursor.getColumnIndex("TIME"));
                    item.mDate = cursor.getString(cursor.getColumnIndex("DATE"));
                    item.mArtist = cursor.getString(cursor.getColumnIndex("ICON"));
                    item.mType = cursor.getString(cursor.getColumnIndex("IMAGE"));
                    historyItemList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyItemList;
    }

    public void deleteHistory( String path) {
        try {
            mLocalDatabase.delete("HISTORY_TABLE", "id = '" + path.replace("'", "''") + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteHistoryLimit() {
        try {
            Cursor cursor = mLocalDatabase.rawQuery("SELECT count(*) FROM HISTORY_TABLE", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                int count = cursor.getInt(0);
                cursor.close();
                // Runs after every insert, so one row with the smallest TIME is dropped each time
                // the count passes 5000. Starting from 5000 rows, an insert makes 5001 and this
                // brings it back to 5000.
                if (count > 5000) {
                    // rawQuery prepares lazily; moveToFirst forces the DELETE to execute before
                    // the cursor is closed.
                    Cursor deleteC = mLocalDatabase.rawQuery("Delete FROM HISTORY_TABLE where id in (select id from HISTORY_TABLE order by time limit 1)", null);
                    deleteC.moveToFirst();
                    deleteC.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    
    /**
     * Removes every row but keeps the table and its columns.
     */
    public void clearTable( String table) {
        mLocalDatabase.delete(table, null, null);
    }



}
