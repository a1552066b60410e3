/*
 * Shrinks a bitmap to at most 128 pixels wide and blurs the copy with box averages, returning a
 * new ARGB_8888 bitmap. blur(Bitmap, Context) just applies RADIUS. blur(Bitmap, int) scales the
 * source, copies its pixels into an array and runs boxPass four times: rows, then columns, twice
 * over. Each pass reads one array and returns a fresh one, so no pass sees its own partial output.
 */
package com.views.view.images;

import android.content.Context;
import android.graphics.Bitmap;

/** A box blur (radius 8, two passes) of a scaled-down copy, for cover backgrounds. */
public class ImageBlurUtil {
    static final int RADIUS = 8;

    public static Bitmap blur(Bitmap source, Context context) {
        return blur(source, RADIUS);
    }

    /** The same blur with another radius (in pixels of the scaled-down copy). */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = Math.max(1, Math.min(source.getWidth(), 128));
        // Keeps the aspect ratio at the new width. For example, a 512×256 source gives w = 128 and
        // h = 256 * 128 / 512 = 64; the Math.max calls keep both sides at least 1.
        int h = Math.max(1, source.getHeight() * w / Math.max(1, source.getWidth()));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            px = boxPass(px, w, h, 1, w, radius);
            px = boxPass(px, w, h, w, 1, radius);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with its neighbours along one axis (step) within its line. */
    static int[] boxPass(int[] in, int w, int h, int step, int lineStep, int radius) {
        int[] out = new int[in.length];
        // With step 1 a line is a row (h lines of w pixels, lineStep w); with step w it is a
        // column (w lines of h pixels, lineStep 1).
        int lines = step == 1 ? h : w;
        int len = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line's ends, so edge pixels average fewer
                // neighbours. It always includes k = i, so n is at least 1.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Each channel is averaged on its own with truncating integer division, and alpha
                // is kept in the top byte.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
