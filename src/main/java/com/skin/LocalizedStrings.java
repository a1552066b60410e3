package com.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.galsaza.app.WAApplication;

/**
 * Texts of res/values/strings.xml by key, drawables by name, and tinting.
 */
public class LocalizedStrings {

    /** The text under key, or the key itself where strings.xml has none. */
    public static String getString(String key) {
        Context ctx = WAApplication.instance;
        int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        return id == 0 ? key : ctx.getString(id);
    }

    /** The drawable resource named name, or null. */
    public static Drawable getDrawableByName(Context ctx, int theme, String name) {
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        return id == 0 ? null : ctx.getResources().getDrawable(id, null);
    }

    /** A copy that can be tinted without changing the shared drawable. */
    public static Drawable wrap(Drawable drawable) {
        return drawable.mutate();
    }

    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        drawable.setTintList(colors);
        return drawable;
    }

    /** A copy of drawable tinted with color. */
    public static Drawable tintDrawable(Context ctx, Drawable drawable, int color) {
        Drawable copy = drawable.mutate();
        copy.setTint(color);
        return copy;
    }

    /** pressed while pressed or selected, normal otherwise. */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{pressed, pressed, normal});
    }
}
