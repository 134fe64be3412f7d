/*
 * Builds AlertDialogs for playlists, item properties, search engines and leaving a page. Picks go
 * out as InterfaceUtils string arrays rather than as return values. The playlist list dialog is
 * kept in a static field so that hide_ads can close it later.
 */
package com.pelvevex.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.KeyUtils;

import java.util.ArrayList;

/**
 * The app's dialogs. Choices go back to MainActivity as InterfaceUtils events.
 */
public class ViewDialog {

    /**
     * The row text of the list dialog that asks for a new playlist instead of naming one.
     */
    private static final String NEW_PLAYLIST = "Addddddddddd";
    /**
     * Set by showListDialog and cleared by hide_ads; it holds only the last list dialog shown.
     */
    private static AlertDialog sListDialog;

    /**
     * The playlists, after a "New playlist" row; a pick sends {"PLAYLISTS2", name}.
     */
    public static void showListDialog(Activity activity) {
        ArrayList<ItemModel> playlists = Globals.getInstance().mDatabase.getPlaylists("");
        // names and rows run in parallel and are one longer than the playlist list, so index 0 can
        // hold the new-playlist entry. A playlist "Rock" of size 3 becomes row "Rock (3)" at index
        // 1 with names[1] = "Rock", and picking it sends {"PLAYLISTS2", "Rock"}.
        final String[] names = new String[playlists.size() + 1];
        String[] rows = new String[names.length];
        names[0] = NEW_PLAYLIST;
        rows[0] = "+ New playlist";
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).mDisplayName;
            rows[i + 1] = playlists.get(i).mDisplayName + " (" + playlists.get(i).mSize + ")";
        }
        // The event carries the name and not the visible row text, so the count in brackets is
        // never sent; picking row 0 sends NEW_PLAYLIST.
        sListDialog = new AlertDialog.Builder(activity)
                .setTitle("Add to playlist")
                .setItems(rows, (dialog, which) -> InterfaceUtils.sendEvent(new String[]{"PLAYLISTS2", names[which]}))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Closes the playlist list dialog, if it is open.
     */
    public static void hide_ads() {
        if (sListDialog != null && sListDialog.isShowing()) {
            sListDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so a later call finds nothing to
        // dismiss.
        sListDialog = null;
    }

    public static void showPropertiesDialog(Activity activity, ItemModel item) {
        // Each field is appended as stored, one per line.
        String message = "Name: " + item.mDisplayName
                + "\nPath: " + item.mDir
                + "\nArtist: " + item.mArtist
                + "\nAlbum: " + item.mAlbum
                + "\nGenre: " + item.mGenres
                + "\nDuration: " + item.mTime
                + "\nSize: " + item.mSize
                + "\nModified: " + item.mDate;
        new AlertDialog.Builder(activity)
                .setTitle("Properties")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The search engines of KeyUtils.search_list; a pick sends {"HOME_SEARCH", index}.
     */
    public static void showNoteList(Activity activity) {
        // Only the first entry of each search_list row is shown. The event carries the row index,
        // e.g. "2" for the third engine.
        String[] names = new String[KeyUtils.search_list.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = KeyUtils.search_list[i][0];
        }
        new AlertDialog.Builder(activity)
                .setTitle("Search with")
                .setItems(names, (dialog, which) -> InterfaceUtils.sendEvent(new String[]{"HOME_SEARCH", "" + which}))
                .show();
    }

    public static void showConfirmExit(Activity activity) {
        // Only Leave finishes the activity; Stay does nothing.
        new AlertDialog.Builder(activity)
                .setMessage("Leave this page?")
                .setPositiveButton("Leave", (dialog, which) -> activity.finish())
                .setNegativeButton("Stay", null)
                .show();
    }
}
