/*
 * Shows one tab of the library as rows of a GridView and turns taps into events for the activity.
 * The page index is read from the arguments once in onCreate. swapData reloads that page's rows
 * from Globals into mItems, which the inner adapter reads on every draw. In check mode a tap flips
 * a row's mIsCheck. Otherwise a song tap hands the page's rows to Globals as the play queue and
 * sends PLAY_SONG, and any other row sends FOLDER. The option button of each row opens a popup
 * whose picks send the matching command from OPTIONS.
 */
package com.pelvevex.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;

import java.util.ArrayList;

/**
 * One library tab: the rows of Globals.getItems(mPage) as a list, or as a grid when "SAVE_LIST" is
 * 1. Clicks and row actions go to MainActivity as {command, position, page} events.
 */
public class PageFragment extends Fragment {

    /**
     * The Bundle key under which newInstance stores the page index.
     */
    private static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Row actions: the title shown and the command sent.
     */
    private static final String[][] OPTIONS = {{"Add to Favorite", "AddToFavorite"}, {"Add to playlist", "PLAYLISTS"},
            {"Hide", "HIDDEN"}, {"Share", "Share"}, {"Open with", "OPEN_WITH"}, {"Properties", "Properties"},
            {"Rename", "Rename"}, {"Delete", "_Delete_"}};

    public int mPage;
    /**
     * Kept even while no view exists, so a swapData call made before onCreateView still takes
     * effect when onCreateView calls swapData(mShowCheck).
     */
    private boolean mShowCheck;
    private ArrayList<ItemModel> mItems = new ArrayList<>();
    private ItemAdapter mAdapter;
    private TextView tvBack;

    public static PageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was made without arguments, which newInstance
        // always supplies.
        mPage = requireArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        tvBack = view.findViewById(R.id.tvBack);
        GridView gvItems = view.findViewById(R.id.gvItems);
        // Setting 1 under SAVE_LIST gives three columns. Any other value, including the unset 0,
        // gives one column, which reads as a list.
        gvItems.setNumColumns(Utils.getIntPreferences(requireContext(), "SAVE_LIST") == 1 ? 3 : 1);
        mAdapter = new ItemAdapter();
        gvItems.setAdapter(mAdapter);
        gvItems.setOnItemClickListener((parent, row, position, id) -> onItemClick(position));
        // This event carries only "-1" and no page index, unlike the FOLDER events sent by row
        // taps.
        tvBack.setOnClickListener(v -> InterfaceUtils.sendEvent(new String[]{"FOLDER", "-1"}));
        swapData(mShowCheck);
        return view;
    }

    /**
     * Shows the page's current rows, with checkboxes while showCheck.
     */
    public void swapData(boolean showCheck) {
        mShowCheck = showCheck;
        // Before onCreateView there is no adapter or tvBack to update, so only the flag stored
        // above is kept.
        if (mAdapter == null) {
            return;
        }
        mItems = Globals.getInstance().getItems(mPage);
        // A non-empty SAVE_PAGE<page> preference marks the page as inside a folder, so the back
        // row is shown; for page 2 the key is "SAVE_PAGE2".
        boolean inFolder = !Utils.getStringPreferences(requireContext(), "SAVE_PAGE" + mPage).equals("");
        tvBack.setVisibility(inFolder ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes mItems as last loaded by swapData, the same list the adapter draws.
     */
    private void onItemClick(int position) {
        ItemModel item = mItems.get(position);
        if (mShowCheck) {
            item.mIsCheck = !item.mIsCheck;
            mAdapter.notifyDataSetChanged();
        } else if (item.mMusicType == 0) {
            // A song: this page's rows become the play queue.
            Globals.getInstance().setCurSongs(mItems);
            // Position and page go out as decimal strings, e.g. {"PLAY_SONG", "4", "1"} for the
            // fifth row of page 1.
            InterfaceUtils.sendEvent(new String[]{"PLAY_SONG", "" + position, "" + mPage});
        } else {
            InterfaceUtils.sendEvent(new String[]{"FOLDER", "" + position, "" + mPage});
        }
    }

    private void showOptions(View anchor, int position) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        for (int i = 0; i < OPTIONS.length; i++) {
            // Item id and order are both the OPTIONS index, so the listener maps a pick straight
            // back to its command: id 7 gives "_Delete_".
            popup.getMenu().add(0, i, i, OPTIONS[i][0]);
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            // position is the row captured when the menu was opened.
            InterfaceUtils.sendEvent(new String[]{OPTIONS[menuItem.getItemId()][1], "" + position, "" + mPage});
            return true;
        });
        popup.show();
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ItemModel getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page, parent, false);
            }
            ItemModel item = getItem(position);
            ImageView imgIcon = convertView.findViewById(R.id.imgIcon);
            // With no image string the local resource is shown. Otherwise Glide loads the string
            // and falls back to the same resource on error.
            if (item.mImageString == null) {
                imgIcon.setImageResource(item.mImageId);
            } else {
                Glide.with(imgIcon).load(item.mImageString).error(item.mImageId).into(imgIcon);
            }
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.mDisplayName);
            // Songs show artist and time separated by two spaces. Other rows show mSize as a song
            // count, e.g. "12 songs".
            String detail = item.mMusicType == 0 ? item.mArtist + "  " + item.mTime : item.mSize + " songs";
            ((TextView) convertView.findViewById(R.id.tvDetail)).setText(detail);
            CheckBox cbCheck = convertView.findViewById(R.id.cbCheck);
            cbCheck.setVisibility(mShowCheck ? View.VISIBLE : View.GONE);
            // Removing the old listener first stops setChecked on a recycled view from writing
            // into the item that the view showed before.
            cbCheck.setOnCheckedChangeListener(null);
            cbCheck.setChecked(item.mIsCheck);
            // Ticking the box changes the model directly, without a redraw.
            cbCheck.setOnCheckedChangeListener((button, isChecked) -> item.mIsCheck = isChecked);
            convertView.findViewById(R.id.imgOption).setOnClickListener(v -> showOptions(v, position));
            return convertView;
        }
    }
}
