/*
 * Brand look switches as mutable statics that view code checks while building rows and pages.
 * SongAdaptersTest sets darkTheme and altTheme, and resets them after each test because statics
 * outlive a single test.
 */
package config;

/** Brand theme switches; the plain theme has them all off. */
public class ThemeFlags {
    public static boolean altTheme = false;
    public static boolean darkTheme = false;
    public static boolean accentIcons = false;
    public static boolean tintEnabled = false;
    public static boolean tintIcons = false;
    public static boolean coverBackground = false;
    public static boolean grayStyle = false;
    public static boolean tintStyle = false;
    public static boolean tintTextStyle = false;
    /** The Alexa view shows the cover without its shadow and blurred background. */
    public static boolean hideShadow = false;
    /** The iHeartRadio view's back is an icon instead of text. */
    public static boolean iconBackButton = false;
    /** Page backgrounds tinted in ThemeColors.tintColor. */
    public static boolean tintBackground = false;
    /** Questions in a MessageDialog instead of a ConfirmDialog. */
    public static boolean useMessageDialog = false;
}
