/*
 * Subclasses supply what a row shows through title, subtitle, image and highlighted, and any extra
 * views through bindMore. getView fills a reused item_rhapsody view from them in that order.
 * getCount treats a null data list as empty.
 */
package com.galsaza.adapter.rhapsody;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.adapter.ItemAdapterBase;
import com.utils.glide.GlideMgtUtil;

import java.util.List;

import config.ThemeColors;

/**
 * Rows (or grid cells) of the Rhapsody pages: a picture, a title and a line under it, at most
 * displayCount of them (0: all). A highlighted row is drawn in the highlight colour.
 */
public abstract class RhapsodyItemAdapter<T> extends ItemAdapterBase {
    protected final Fragment fragment;
    protected List<T> data;
    /**
     * Negative values also show every item.
     */
    private int displayCount;

    protected RhapsodyItemAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<T> data) {
        this.data = data;
        // The list is kept, not copied, and the view refreshes at once.
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void setDisplayCount(int count) {
        displayCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 8 items with displayCount 5 give 5 rows; with displayCount 0 they give 8.
        int n = data == null ? 0 : data.size();
        return displayCount > 0 ? Math.min(n, displayCount) : n;
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract String title(T item);

    protected String subtitle(T item) {
        return "";
    }

    /** The picture's URL, or null for none. */
    protected String image(T item) {
        return null;
    }

    protected boolean highlighted(int position, T item) {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rhapsody, parent, false);
        }
        T item = getItem(position);
        TextView title = view.findViewById(R.id.vitem_title);
        title.setText(title(item));
        title.setTextColor(highlighted(position, item) ? ThemeColors.highlightColor : ThemeColors.textColor);
        TextView subtitle = view.findViewById(R.id.vitem_subtitle);
        subtitle.setText(subtitle(item));
        // Hidden when the subclass gives an empty subtitle, so no blank line follows the title.
        subtitle.setVisibility(subtitle.getText().length() == 0 ? View.GONE : View.VISIBLE);
        ImageView img = view.findViewById(R.id.vitem_img);
        String url = image(item);
        // A null from image hides the picture. Visibility is set on every bind, so a recycled row
        // never keeps a picture its new item lacks.
        img.setVisibility(url == null ? View.GONE : View.VISIBLE);
        if (url != null) {
            GlideMgtUtil.loadStringRes(parent.getContext(), img, url, GlideMgtUtil.defConfig, null);
        }
        // Hidden for every row before bindMore runs, so only subclasses that show it in bindMore
        // get the button, and a recycled row never keeps it.
        view.findViewById(R.id.vitem_option).setVisibility(View.GONE);
        bindMore(view, position);
        return view;
    }

    /** Adapters with more per row add it here. */
    protected void bindMore(View view, int position) {
    }
}
