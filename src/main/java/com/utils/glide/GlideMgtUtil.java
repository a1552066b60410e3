/*
 * Image loading helpers on Glide. Both load methods make a request from url and pass it through
 * apply, which copies the config's memory and disk cache, placeholder, error image and size onto
 * it. loadStringRes shows the image in a view: as a Bitmap with listener callbacks when asBitmap
 * is set, else as a drawable with no callbacks. loadBitmap hands a bitmap only to the listener,
 * blurred when the config asks for it.
 */
package com.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.views.view.images.ImageBlurUtil;

/**
 * Loads images with Glide as an ImageLoadConfig says.
 */
public class GlideMgtUtil {
    /**
     * Public, shared and changeable, so any change to it reaches every caller that passes it.
     */
    public static ImageLoadConfig defConfig = new ImageLoadConfig();

    public static void loadStringRes(Context context, ImageView view, String url, ImageLoadConfig config,
                                     final BitmapLoadingListener listener) {
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        // Only this branch calls listener; the drawable branch never reports success or failure.
        if (config.asBitmap) {
            GenericRequestBuilder<String, ?, ?, Bitmap> bitmapRequest = apply(request.asBitmap(), config);
            bitmapRequest.into(new BitmapImageViewTarget(view) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    // super puts the bitmap in the view first, so the listener hears only after
                    // the image is shown.
                    super.onResourceReady(bitmap, animation);
                    if (listener != null) {
                        listener.onSuccess(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                    // super shows the error drawable, if one is set, before the listener is told.
                    super.onLoadFailed(e, errorDrawable);
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        } else {
            apply(request, config).into(view);
        }
    }

    /** Loads url as a Bitmap (blurred where config says) for the listener alone (no view). */
    public static void loadBitmap(Context context, String url, final ImageLoadConfig config, final BitmapLoadingListener listener) {
        // listener must not be null here, unlike in loadStringRes.
        apply(Glide.with(context).load(url).asBitmap(), config).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // radius is used only when blur is set; otherwise the bitmap is passed on
                // unchanged.
                listener.onSuccess(config.blur ? ImageBlurUtil.blur(bitmap, config.radius) : bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                listener.onError();
            }
        });
    }

    static <T extends GenericRequestBuilder<String, ?, ?, ?>> T apply(T request, ImageLoadConfig config) {
        request.skipMemoryCache(config.skipMemoryCache);
        // Resource ids are never 0, so 0 marks the placeholder and error image as unset.
        if (config.placeHolderResId != 0) {
            request.placeholder(config.placeHolderResId);
        }
        if (config.errorResId != 0) {
            request.error(config.errorResId);
        }
        // The conversion goes by name, so every DiskCache constant needs a DiskCacheStrategy
        // constant of the same name, or valueOf throws.
        request.diskCacheStrategy(DiskCacheStrategy.valueOf(config.diskCache.name()));
        if (config.size != null) {
            // Without a size, Glide's default size is used.
            request.override(config.size.width, config.size.height);
        }
        return request;
    }
}
