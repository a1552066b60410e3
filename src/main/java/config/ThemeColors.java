/*
 * Brand colour table parsed once when the class loads. Color.parseColor turns each "#RRGGBB"
 * string into a packed ARGB int with full alpha. The fields are plain mutable statics, so
 * reassigning one recolours only views built afterwards. Several fields hold equal values but are
 * separate, so changing one leaves the others alone.
 */
package config;

import android.graphics.Color;

/** Brand theme colours. */
public class ThemeColors {
    /**
     * SongAdaptersTest tells normal, dark-theme and highlighted rows apart by comparing against
     * textNormal, darkThemeText and textHighlight. Those three must stay distinct for its
     * assertions to mean anything.
     */
    public static int textNormal = Color.parseColor("#212121");
    public static int secondaryText = Color.parseColor("#757575");
    public static int textHighlight = Color.parseColor("#1E88E5");
    public static int darkThemeText = Color.parseColor("#EEEEEE");
    public static int iconAccent = Color.parseColor("#1E88E5");
    public static int iconPressed = Color.parseColor("#90CAF9");
    public static int itemBackground = Color.parseColor("#FFFFFF");
    public static int pageBackgroundColor = Color.parseColor("#FAFAFA");
    public static int bottomBarColor = Color.parseColor("#ECEFF1");
    public static int buttonPressedColor = Color.parseColor("#1565C0");
    public static int buttonTextColor = Color.parseColor("#FFFFFF");
    public static int iconTintColor = Color.parseColor("#E53935");
    public static int highlightColor = Color.parseColor("#1E88E5");
    public static int selectedColor = Color.parseColor("#E53935");
    public static int tintFrom = Color.parseColor("#FFFFFF");
    public static int tintTo = Color.parseColor("#90CAF9");
    public static int backgroundColor = Color.parseColor("#ECEFF1");
    public static int textColor = Color.parseColor("#212121");
    public static int normalColor = Color.parseColor("#757575");
    public static int buttonHighlightColor = Color.parseColor("#1E88E5");
    public static int buttonNormalColor = Color.parseColor("#616161");
    public static int titleColor = Color.parseColor("#FFFFFF");
    public static int disabledColor = Color.parseColor("#BDBDBD");
    /** Phone-music search: the prompt's second line and its icon; the section headers. */
    public static int headerText = Color.parseColor("#757575");
    public static int sectionText = Color.parseColor("#1E88E5");
    public static int dialogButtonColor = Color.parseColor("#1565C0");
    public static int accentTextColor = Color.parseColor("#1E88E5");
    public static int hintTextColor = Color.parseColor("#9E9E9E");
    public static int iconTextColor = Color.parseColor("#757575");
    /**
     * The tint that ThemeFlags.tintBackground applies to page backgrounds.
     */
    public static int tintColor = Color.parseColor("#90CAF9");
    public static int buttonColor = Color.parseColor("#1E88E5");
}
