package com.pelvevex.utils;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.pelvevex.libs.utils.Utils;

/**
 * Suggestions of the home search box.
 */
public class LocalDataUtils {

    /**
     * Offers the saved "SEARCH_LOG" entries and opens the list once the field is on screen.
     */
    public static void showAutoTest(AutoCompleteTextView view) {
        view.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_dropdown_item_1line,
                Utils.getArrayPref(view.getContext(), "SEARCH_LOG")));
        // showDropDown needs the field attached to a window. Before that, only the adapter is set.
        if (view.getWindowToken() != null) {
            view.showDropDown();
        }
    }
}
