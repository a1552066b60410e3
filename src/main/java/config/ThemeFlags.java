package config;

/** Brand theme switches; the plain theme has them all off. */
public class ThemeFlags {
    public static boolean altTheme = false;
    public static boolean darkTheme = false;
    public static boolean accentIcons = false;
}
