/*
 * Lists saved web pages from the database and lets each one be opened or deleted. Globals is
 * initialised before its database is used. onResume reloads the whole list, so changes made
 * elsewhere appear on return, and every delete reloads it again. mDir is both the address that is
 * opened and the key used for deleting.
 */
package com.pelvevex.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

/**
 * The pages that the web view saved, newest first. A row opens its page; its delete button
 * removes it.
 */
public class HistoryActivity extends AppCompatActivity {

    private HistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Called here so that mDatabase exists before the first refresh in onResume.
        Globals.initData(getApplicationContext());
        ListView lvHistory = findViewById(R.id.lvHistory);
        mAdapter = new HistoryAdapter();
        lvHistory.setAdapter(mAdapter);
        lvHistory.setOnItemClickListener((parent, view, position, id) ->
                ReplaceTo.webViewPage(this, mAdapter.getItem(position).mDir));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // Clearing before addAll keeps rows from being duplicated on each resume.
        mAdapter.clear();
        mAdapter.addAll(Globals.getInstance().mDatabase.getHistoryList("", -1));
    }

    private class HistoryAdapter extends ArrayAdapter<ItemModel> {

        HistoryAdapter() {
            super(HistoryActivity.this, R.layout.item_history);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
            }
            // The title falls back to mDisplayName when mName is null, and the detail line shows
            // mDir.
            ItemModel item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.mName == null ? item.mDisplayName : item.mName);
            ((TextView) convertView.findViewById(R.id.tvDetail)).setText(item.mDir);
            convertView.findViewById(R.id.imgDelete).setOnClickListener(v -> {
                // Deletes by mDir, then reloads from the database instead of removing the row
                // locally.
                Globals.getInstance().mDatabase.deleteHistory(item.mDir);
                refresh();
            });
            return convertView;
        }
    }
}
