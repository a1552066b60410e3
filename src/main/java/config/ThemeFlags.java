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
    /** The brand's own search style (sizes, colours); it asks for no key when the input is empty. */
    public static boolean useCustomTheme = false;
}
