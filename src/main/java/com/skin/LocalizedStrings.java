/*
 * Looks up resources by name with getIdentifier: strings by key through the application context,
 * and drawables by name. It also tints drawables on mutated copies and builds pressed, selected
 * and normal state lists.
 */
package com.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.galsaza.app.WAApplication;

/**
 * Texts of res/values/strings.xml by key, drawables by name, and tinting.
 */
public class LocalizedStrings {

    /** The text under key, or the key itself where strings.xml has none. */
    public static String getString(String key) {
        Context ctx = WAApplication.instance;
        // getIdentifier returns 0 for an unknown name. For example, a missing key tidal_X comes
        // back as the text "tidal_X".
        int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        return id == 0 ? key : ctx.getString(id);
    }

    /** The drawable resource named name, or null. */
    public static Drawable getDrawableByName(Context ctx, int theme, String name) {
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        // Returns null when the name is unknown. The drawable is loaded with no theme.
        return id == 0 ? null : ctx.getResources().getDrawable(id, null);
    }

    /** A copy that can be tinted without changing the shared drawable. */
    public static Drawable wrap(Drawable drawable) {
        // mutate returns the same object, now with its own state, so tinting it leaves other
        // drawables from the same resource unchanged.
        return drawable.mutate();
    }

    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        // Changes drawable in place. If it wasn't mutated first, the tint can reach other
        // drawables sharing its resource.
        drawable.setTintList(colors);
        return drawable;
    }

    /** A tinted copy of drawable in one colour. */
    public static Drawable tintDrawable(Context ctx, Drawable drawable, int color) {
        Drawable copy = drawable.mutate();
        copy.setTint(color);
        return copy;
    }

    /** The drawable named normal in normalColor, and the one named pressed in pressedColor while pressed; null where normal is missing. */
    public static Drawable getStateDrawable(Context ctx, String normal, int normalColor, String pressed, int pressedColor) {
        Drawable n = getDrawableByName(ctx, 0, normal);
        Drawable p = getDrawableByName(ctx, 0, pressed);
        // Returns null when either name is missing, not only normal.
        if (n == null || p == null) {
            return null;
        }
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable takes the first state that matches, so pressed goes in first and the
        // empty set, which matches everything, goes last as the default.
        states.addState(new int[]{android.R.attr.state_pressed}, tintDrawable(ctx, p, pressedColor));
        states.addState(new int[]{}, tintDrawable(ctx, n, normalColor));
        return states;
    }

    /** pressed while pressed or selected, normal otherwise. */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        // ColorStateList takes the first spec that matches, so the empty spec must be last. For
        // example, a selected view that isn't pressed gets pressed.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{pressed, pressed, normal});
    }
}
