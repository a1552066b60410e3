/*
 * Holds the rows' data, a row cap and two tap listeners for Deezer lists. Subclasses build the row
 * views and call the listeners with the position and the whole list.
 */
package com.galsaza.adapter.deezer;

import com.galsaza.adapter.ItemAdapterBase;

import java.util.ArrayList;
import java.util.List;

/** Rows of Deezer items, at most maxCount of them (0: all), telling taps and "more" taps. */
public abstract class DeezerBaseAdapter<T> extends ItemAdapterBase {
    protected List<T> data = new ArrayList<T>();
    /**
     * A value of 0 or less shows every item.
     */
    int maxCount;
    protected OnItemClickListener<T> itemClickListener;
    protected OnMoreClickListener<T> moreClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(int position, List<T> dataList);
    }

    public interface OnMoreClickListener<T> {
        void onMoreClick(int position, List<T> dataList);
    }

    /** Shows list (none for null). */
    public void setData(List<T> list) {
        // The list is kept as given, not copied, so later changes to it show at the next
        // notifyDataSetChanged.
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void setMaxCount(int maxCount) {
        // No refresh here: the new cap shows at the next notifyDataSetChanged.
        this.maxCount = maxCount;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener<T> listener) {
        moreClickListener = listener;
    }

    @Override
    public int getCount() {
        // maxCount 5 with 12 items gives 5 rows; with 3 items it gives 3.
        return maxCount > 0 ? Math.min(maxCount, data.size()) : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
