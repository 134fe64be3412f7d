package com.pelvevex.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvevex.model.ItemModel;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;
import com.pelvevex.utils.ReplaceTo;

import java.util.ArrayList;

/**
 * The pages that the web view saved, newest first. A row opens its page; its delete button
 * removes it.
 */
public class HistoryActivity extends AppCompatActivity {

    private ArrayList<ItemModel> mHistory = new ArrayList<>();
    private HistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Globals.initData(getApplicationContext());
        ListView lvHistory = findViewById(R.id.lvHistory);
        mAdapter = new HistoryAdapter();
        lvHistory.setAdapter(mAdapter);
        lvHistory.setOnItemClickListener((parent, view, position, id) ->
                ReplaceTo.webViewPage(this, mHistory.get(position).mDir));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        mHistory = Globals.getInstance().mDatabase.getHistoryList("", -1);
        mAdapter.notifyDataSetChanged();
    }

    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHistory.size();
        }

        @Override
        public ItemModel getItem(int position) {
            return mHistory.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
            }
            ItemModel item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.mName == null ? item.mDisplayName : item.mName);
            ((TextView) convertView.findViewById(R.id.tvDetail)).setText(item.mDir);
            convertView.findViewById(R.id.imgDelete).setOnClickListener(v -> {
                Globals.getInstance().mDatabase.deleteHistory(item.mDir);
                refresh();
            });
            return convertView;
        }
    }
}
