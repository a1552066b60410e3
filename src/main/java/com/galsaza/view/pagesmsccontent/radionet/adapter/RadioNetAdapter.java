/*
 * Binds each row from the RadioItem at its position, and reads the current device's play URI on
 * every bind to pick the title colour. setItems keeps the caller's list and does not notify, so
 * the owner calls notifyDataSetChanged after it. The play button hands its position and the whole
 * list to the ItemCallback.
 */
package com.galsaza.view.pagesmsccontent.radionet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/**
 * Rows of radio.net stations, podcasts or episodes (at most maxCount): image, title, the place and
 * genres (or publisher), the description of a selected row, and a play button; the item the speaker
 * plays is highlighted. The list's own item click opens a row.
 */
public class RadioNetAdapter extends BaseAdapter {

    public interface ItemCallback {
        void onPlay(int position, List<RadioItem> items);
    }

    private final Activity activity;
    private final int maxCount;
    private List<RadioItem> items = new ArrayList<>();
    private ItemCallback callback;

    public RadioNetAdapter(Activity activity, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }

    public void setItems(List<RadioItem> items) {
        this.items = items;
    }

    public void setItemCallback(ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // Extra items are kept but never shown, e.g. maxCount 5 with 12 items gives 5 rows.
        return Math.min(maxCount, items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled, but every view below is set on each bind, so nothing of an earlier
        // item stays.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_radionet, parent, false);
        }
        RadioItem item = items.get(position);
        TextView title = view.findViewById(R.id.vitem_title);
        title.setText(item.title);
        DeviceItem device = WAApplication.instance.currentDevice;
        // An empty playUri never counts as playing, so unfilled items are not highlighted when the
        // speaker's URI is empty too.
        boolean playing = device != null && device.playerStatus.songInfo.playUri.equals(item.playUri) && !item.playUri.isEmpty();
        title.setTextColor(playing ? ThemeColors.textHighlight : ThemeColors.textNormal);
        List<String> info = new ArrayList<>();
        // With a city the first part is "city, country", otherwise the publisher, and empty parts
        // drop out. Berlin, Germany with genres Pop and Jazz gives "Berlin, Germany · Pop, Jazz".
        for (String part : new String[]{item.city.isEmpty() ? item.artistName : item.city + ", " + item.country, item.getGenres()}) {
            if (!part.isEmpty()) {
                info.add(part);
            }
        }
        ((TextView) view.findViewById(R.id.vitem_info)).setText(String.join(" · ", info));
        TextView description = view.findViewById(R.id.vitem_desc);
        description.setText(item.description);
        description.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images).build();
        GlideMgtUtil.loadStringRes(activity, (ImageView) view.findViewById(R.id.vitem_img), item.imageUrl, config, null);
        // A new listener on every bind captures this row's position; without a callback a tap does
        // nothing.
        view.findViewById(R.id.vitem_play).setOnClickListener(v -> {
            if (callback != null) {
                callback.onPlay(position, items);
            }
        });
        return view;
    }
}
