/*
 * A search popup. The keyboard's action, the go button and a tap on a recent keyword all go
 * through submit. submit trims the text, moves it to the front of the recent list and saves at
 * most RECENT entries. That list is stored as newline-joined text under key in the search_history
 * preferences. submit then dismisses the popup and calls the listener. show reloads the list each
 * time it opens, so popups made with the same key share one history.
 */
package com.galsaza.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.AllStream.R;
import com.galsaza.model.SearchKeyword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A search box over the page: the user types a keyword, or taps one of the recent keywords kept
 * under the popup's key, and the listener gets it.
 */
public class SearchPopup extends PopupWindow {
    /**
     * The most keywords kept; on submit, older ones drop off the end.
     */
    static final int RECENT = 5;

    public interface OnSearchListener {
        void onSearch(SearchKeyword info);
    }

    final SharedPreferences prefs;
    final String key;
    final EditText input;
    final ArrayAdapter<String> recent;
    OnSearchListener listener;

    public SearchPopup(Activity activity, String key) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_search, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.key = key;
        prefs = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        input = (EditText) getContentView().findViewById(R.id.vsearch_input);
        // Any editor action submits, not only search. Returning true marks the action as handled.
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit(input.getText().toString());
            return true;
        });
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        getContentView().findViewById(R.id.vsearch_go).setOnClickListener(v -> submit(input.getText().toString()));
        recent = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) getContentView().findViewById(R.id.vsearch_recent);
        list.setAdapter(recent);
        list.setOnItemClickListener((parent, view, position, id) -> submit(recent.getItem(position)));
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setKeyword(String keyword) {
        input.setText(keyword);
        // Moves the cursor after the text, so typing goes on from the end.
        input.setSelection(input.length());
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        recent.clear();
        recent.addAll(recentKeywords());
        showAsDropDown(anchor);
    }

    List<String> recentKeywords() {
        String kept = prefs.getString(key, "");
        // An empty stored value gives an empty list rather than one blank keyword. The result is a
        // mutable ArrayList because submit changes it.
        return kept.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(kept.split("\n")));
    }

    /** Keeps text first among the recent keywords, closes and tells the listener; ignores blank text. */
    void submit(String text) {
        text = text.trim();
        if (text.isEmpty()) {
            return;
        }
        List<String> kept = recentKeywords();
        // Drops an earlier copy so each keyword appears once. For example, kept [b, a, c] with
        // text a becomes [a, b, c].
        kept.remove(text);
        kept.add(0, text);
        // Only the first RECENT entries are saved, so six entries keep the newest five. apply
        // writes without blocking the caller.
        prefs.edit().putString(key, String.join("\n", kept.subList(0, Math.min(RECENT, kept.size())))).apply();
        dismiss();
        // A listener is optional; without one, submit only saves the keyword and closes the popup.
        if (listener != null) {
            listener.onSearch(new SearchKeyword(text));
        }
    }
}
