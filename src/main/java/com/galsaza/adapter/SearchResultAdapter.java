/*
 * Backs a list view of song search results whose rows depend on three settings. sourceType picks
 * the row layout, listType switches rows between songs, singers and albums, and visibility shows
 * or hides the more button. getView binds the title and artist, an HQ marker and a duration for
 * TTPOD rows, and a cover for local-phone rows. It then tints and wires the more button and
 * highlights the row that matches the device's current song. matchLocalPaths is a separate pass
 * that fills each song's albumArtUri from this device's local song map; it changes the songs in
 * place and does not refresh the list itself.
 */
package com.galsaza.adapter;

import config.ThemeColors;
import config.ThemeFlags;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.SongInfo;
import com.galsaza.model.SongDatabase;
import com.galsaza.model.PlayerStatus;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.RegionUtils;
import com.galsaza.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends ItemAdapterBase {
    Context context;
    List<SongInfo> songs = new ArrayList<SongInfo>();
    /**
     * Filled by matchLocalPaths: its keys are matched against song file names, and the matching
     * values become albumArtUri.
     */
    Map<String,String> localSongMap;
    String[] localKeys;
    /**
     * Has no setter in this class; while it is null, getView takes the plain song branch.
     */
    ListType listType;
    Handler handler = new Handler();
    /**
     * Read only when a row is first inflated, so set it before any rows exist; recycled rows keep
     * the layout chosen when they were inflated.
     */
    SourceType sourceType = SourceType.TYPE_LOCAL_PHONE;
    Visibility visibility = Visibility.TYPE_VISIBLE;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Null-safe: after setSongs(null) the list counts as empty instead of throwing.
        return songs == null ? 0 : songs.size();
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
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Only the local-phone layout fills coverImage and only the TTPOD layout fills
            // durationText; the other holder fields stay null, which the later null checks rely
            // on.
            if (sourceType == SourceType.TYPE_LOCAL_PHONE) {
                convertView = inflater.inflate(R.layout.item_msc_search,
                        null);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.vsong_img);
            } else if (sourceType == SourceType.TYPE_TTPOD) {
                convertView = inflater.inflate(R.layout.item_msc_search_ttpod,
                        null);
                holder.durationText = (TextView) convertView.findViewById(R.id.vsong_duration);
            } else {
                convertView = inflater.inflate(R.layout.item_msc_search_third,
                        null);
            }
            holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
            holder.singerText = (TextView) convertView.findViewById(R.id.vsong_singername);
            holder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.rootView = convertView;
            convertView.setTag(holder);
            // Runs once per newly inflated row and is not repeated for recycled rows.
            ViewUtils.adjustLayout((ViewGroup) convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SongInfo song = songs.get(position);
        {

            holder.titleText.setText(song.title);
            String artist = song.artist;
            // The TuneIn source name is matched without regard to case and replaced by the
            // localized string only in a localized region; artist must be non-null.
            if(artist.equalsIgnoreCase("tunein")){
                if (RegionUtils.isLocalizedRegion()) {
                    artist= LocalizedStrings.getString("content_TuneIn");
                }
            }
            holder.singerText.setText(artist);
            if (visibility == Visibility.TYPE_VISIBLE) {
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.moreButton.setVisibility(View.INVISIBLE);
            }
            if (sourceType == SourceType.TYPE_TTPOD) {
                // 设置是否高清
                if (null != holder.titleText && song.bitrate >= 128) {
                    Drawable hqDrawable = context.getResources().getDrawable(R.drawable.icon_music_hq);
                    hqDrawable.setBounds(0, 0, hqDrawable.getMinimumWidth(),hqDrawable.getMinimumHeight());
                    holder.titleText.setCompoundDrawables(null, null, hqDrawable, null);
                } else {
                    holder.titleText.setCompoundDrawables(null, null, null, null);
                }
            }
            if (holder.coverImage != null) {

                int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_100);
                ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(width, width);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.global_images)
                        .setErrorResId(R.drawable.global_images)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(size)
                        .build();
                GlideMgtUtil.loadStringRes(context, holder.coverImage, song.albumArtUri, config, null);
            }
            if (holder.durationText != null) {
                // duration is divided by 1000 using integer division, so 215900 becomes 215 before
                // it is passed on.
                holder.durationText.setText(org.teleal.cling.model.c_2.a(song.duration / 1000L));
            }
        }
        // Singer rows show the artist as the title and songCount below it; album rows show the
        // album over the artist. Both kinds use the plain menu icon and disable the more button.
        if (listType == ListType.TYPE_SINGER) {
            holder.titleText.setText(songs.get(position).artist);
            holder.singerText.setText("" + songs.get(position).songCount);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (listType == ListType.TYPE_SPECIAL) {
            holder.titleText.setText(songs.get(position).album);
            holder.singerText.setText(songs.get(position).artist);
            holder.moreButton.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else {
            // Song rows re-enable the button, because a recycled row may have been disabled as a
            // singer or album row.
            holder.moreButton.setEnabled(true);
            Drawable normal = context.getResources().getDrawable(R.drawable.select_icon_search_more);
            normal = LocalizedStrings.wrap(normal);


            int colorDefult = ThemeColors.textNormal;
            int colorSelected = ThemeColors.iconPressed;
            ColorStateList csl = LocalizedStrings.createColorStateList(colorDefult, colorSelected);
            // The base tint uses textNormal, with iconPressed for the pressed state. With
            // accentIcons, the tinted drawable is tinted again with iconAccent, and that result
            // replaces the first.
            Drawable pressed = LocalizedStrings.tint(normal, csl);

            holder.moreButton.setImageDrawable(pressed);
            if (ThemeFlags.accentIcons) {
                colorDefult = ThemeColors.iconAccent;
                colorSelected = ThemeColors.iconPressed;
                csl = LocalizedStrings.createColorStateList(colorDefult, colorSelected);
                pressed = LocalizedStrings.tint(pressed, csl);
                holder.moreButton.setImageDrawable(pressed);
            }

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onMoreClick(position, getSongs());
                    }
                }
            });
        }

        // With no current device, rows get no highlight, theme color or size change.
        if (WAApplication.instance.currentDevice != null) {
            PlayerStatus status = WAApplication.instance.currentDevice.playerStatus;
            int playingColor = ThemeColors.textHighlight;

            // A row counts as playing when title, album and artist all match exactly, case
            // included. songInfo and these fields must be non-null.
            if (status.songInfo.title.equals(song.title) && status.songInfo.album.equals(song.album)
                    && status.songInfo.artist.equals(song.artist)) {
                holder.titleText.setTextColor(playingColor);
            } else if (ThemeFlags.altTheme) {
                // altTheme sets text sizes only for rows that are not playing; the item background
                // is set only in the default-theme branch.
                holder.titleText.setTextColor(ThemeColors.textNormal);
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
                holder.singerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_15));
            } else if (ThemeFlags.darkTheme) {
                holder.titleText.setTextColor(ThemeColors.darkThemeText);
            } else {
                holder.rootView.setBackgroundColor(ThemeColors.itemBackground);
                holder.titleText.setTextColor(ThemeColors.textNormal);
            }
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position, getSongs());
                }
            }
        });

        return convertView;
    }

    public List<SongInfo> getSongs() {
        return songs;
    }

    public void setSongs(List<SongInfo> songs) {
        this.songs = songs;
    }

    /**
     * Loads the local song map for this device's UDN and takes a snapshot of its keys. For each
     * song, it takes the part of playUri after the last "/" (the whole string if there is none)
     * and looks for it as a substring in each key. The first key in the map's iteration order that
     * contains it wins, and that key's value becomes albumArtUri. For example, "/music/a.mp3"
     * gives "a.mp3", which matches any key containing "a.mp3". Songs with no match keep their
     * albumArtUri, and playUri must be non-null.
     */
    public void matchLocalPaths() {
        String udn = DeviceUtils.getUdn(context);
        localSongMap = SongDatabase.getInstance().getLocalSongMap(udn);
        localKeys = localSongMap.keySet().toArray(new String[]{});

        int totalCount = getCount();
        for (int i = 0; i < totalCount; i++) {
            SongInfo info = songs.get(i);
            String path = info.playUri;
            String onlyName = path.substring(path.lastIndexOf("/") + 1);
            boolean contains = false;
            String keyStr = "";
            for (String key : localKeys) {
                if (key.contains(onlyName)) {
                    contains = true;
                    keyStr = key;
                    break;
                }
            }
            if (contains) {
                info.albumArtUri = localSongMap.get(keyStr);
            }
        }
    }

    /**
     * Optional; clicks are ignored while unset. Listeners receive getSongs() as it stands at click
     * time.
     */
    OnMoreClickListener moreListener;
    OnItemClickListener itemListener;

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setSourceType(SourceType type) {
        this.sourceType = type;
    }

    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
    }

    public interface OnMoreClickListener {
        public void onMoreClick(int position, List<SongInfo> songList);
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, List<SongInfo> songList);
    }

    class ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView singerText;
        ImageView moreButton;
        View rootView;
        TextView durationText;
    }

    /**
     * TYPE_INVISIBLE uses View.INVISIBLE, so the more button still takes up its space in the row.
     */
    public enum Visibility {
        TYPE_VISIBLE,
        TYPE_INVISIBLE;
    }

    /**
     * TYPE_MUSIC and TYPE_UNKNOWN both take the song-row branch in getView.
     */
    public enum ListType {
        TYPE_MUSIC,
        TYPE_SINGER,
        TYPE_SPECIAL,
        TYPE_UNKNOWN;
    }

    /**
     * Picks one of the three row layouts at inflation; TYPE_THIRD rows get neither a cover nor a
     * duration.
     */
    public enum SourceType {
        TYPE_LOCAL_PHONE,
        TYPE_TTPOD,
        TYPE_THIRD;
    }

}
