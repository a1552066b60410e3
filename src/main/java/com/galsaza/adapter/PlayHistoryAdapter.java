/*
 * Shows the play history as a list of songs, each row with a title, an artist, a tinted "more"
 * button and a cover image loaded through GlideMgtUtil. setSongs must supply the list before the
 * list view asks for rows, because getCount reads its size directly. getView reads the current
 * device's player status from WAApplication to highlight the row that matches what is playing, and
 * reads theme flags to pick colors and text sizes. Taps on a row or on its more button go to the
 * listeners set through setOnItemClickListener and setOnMoreClickListener, along with the row
 * position and the song list.
 */
package com.galsaza.adapter;

import config.ThemeColors;
import config.ThemeFlags;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AllStream.R;
import com.galsaza.deviceapi.ui.ClickEffectUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SongInfo;
import com.galsaza.model.PlayerStatus;

import java.util.List;

public class PlayHistoryAdapter extends ItemAdapterBase {
    Context context;
    /**
     * Null until setSongs is called; the click listeners read this field at click time, so they
     * get whichever list is current then.
     */
    List<SongInfo> songs;

    public PlayHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setSongs(List<SongInfo> songs) {
        this.songs = songs;
    }

    public List<SongInfo> getSongs() {
        return songs;
    }

    @Override
    public int getCount() {
        // Throws if setSongs has not been called yet, because songs starts as null.
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its views once per new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_music_play_history, null);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
            holder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.singerText = (TextView) convertView.findViewById(R.id.vsinger);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.vIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind, so the row click listener and the background always act on the
        // view being returned.
        holder.rootView = convertView;

        SongInfo song = songs.get(position);

        holder.titleText.setText(song.title);
        holder.singerText.setText(song.artist);

        // Clears any image source, so only the tinted background drawable set below shows on the
        // button.
        holder.moreButton.setImageResource(0);
        Drawable normal = context.getResources().getDrawable(R.drawable.select_icon_search_more);
        normal = LocalizedStrings.wrap(normal);
        Drawable pressed = null;
        // Tint precedence: accentIcons wins over darkTheme, which wins over the default. Each
        // branch pairs a normal color with ThemeColors.iconPressed for the pressed state.
        if (ThemeFlags.accentIcons) {
            pressed = LocalizedStrings.tint(normal, LocalizedStrings.createColorStateList(ThemeColors.iconAccent, ThemeColors.iconPressed));
        } else if (ThemeFlags.darkTheme) {
            pressed = LocalizedStrings.tint(normal, LocalizedStrings.createColorStateList(ThemeColors.darkThemeText, ThemeColors.iconPressed));
        } else {
            pressed = LocalizedStrings.tint(normal, LocalizedStrings.createColorStateList(ThemeColors.textNormal, ThemeColors.iconPressed));
        }
        if (pressed != null) {
            holder.moreButton.setBackground(pressed);
        }

        holder.coverImage.setVisibility(View.GONE);

        // With no current device, no highlight or background is applied, so a recycled row keeps
        // the colors from its last bind.
        if (WAApplication.instance.currentDevice != null) {
            PlayerStatus status = WAApplication.instance.currentDevice.playerStatus;
            int playingColor = ThemeColors.textHighlight;

            // A row counts as playing when the two play URIs are equal after trimming. Both URIs
            // and the device's playerStatus must be non-null.
            if (status.getPlayUri().trim().equals(song.playUri.trim())) {
                holder.titleText.setTextColor(playingColor);
            } else if (ThemeFlags.darkTheme) {
                holder.titleText.setTextColor(ThemeColors.darkThemeText);
            } else {
                holder.titleText.setTextColor(ThemeColors.textNormal);
            }
            holder.rootView.setBackgroundColor(ThemeColors.itemBackground);
        }

        int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(width, width);
        // Loads the cover as a width_80 square, with getPlaceholderResId() used both while loading
        // and on failure, and with source caching on disk.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(getPlaceholderResId())
                .setErrorResId(getPlaceholderResId())
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.coverImage, song.albumArtUri, config, null);

        // position is captured for each bind, so each listener reports the row it was bound for.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMoreClick(position, songs);
                }
            }
        });
        ClickEffectUtils.applyClickEffect(holder.moreButton);

        // Only altTheme sets explicit text sizes; other themes keep whatever the layout or an
        // earlier bind left.
        if (ThemeFlags.altTheme) {
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
            holder.singerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_15));
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position, songs);
                }
            }
        });

        return convertView;
    }

    /**
     * Both listeners are optional; clicks are ignored while they are null.
     */
    OnMoreClickListener moreListener;
    OnItemClickListener itemListener;

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public interface OnMoreClickListener {
        public void onMoreClick(int position, List<SongInfo> songList);
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, List<SongInfo> songList);
    }

    class ViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView singerText;
        private ImageView moreButton;
        private View rootView;
    }
}
