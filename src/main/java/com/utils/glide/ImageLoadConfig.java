/*
 * The options GlideMgtUtil reads for one image, with a Builder to set them. parseBuilder clones a
 * config, so the builder changes the copy, not the original. build returns that same copy, so
 * setters called after build still change it.
 */
package com.utils.glide;

/**
 * How GlideMgtUtil loads one image.
 */
public class ImageLoadConfig implements Cloneable {
    /**
     * These names must match Glide's DiskCacheStrategy constants, because apply converts by name.
     */
    public enum DiskCache {NONE, SOURCE, RESULT, ALL}

    public static class OverrideSize {
        final int width;
        final int height;

        public OverrideSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    boolean skipMemoryCache;
    boolean asBitmap;
    int placeHolderResId;
    int errorResId;
    /**
     * Caches on disk with ALL unless a builder changes it.
     */
    DiskCache diskCache = DiskCache.ALL;
    OverrideSize size;
    /** loadBitmap hands over a blurred copy (blur radius). */
    boolean blur;
    int radius;

    /** A builder that starts from a copy of config. */
    public static Builder parseBuilder(ImageLoadConfig config) {
        try {
            // The clone is shallow, so size is shared with the original; OverrideSize's final
            // fields keep that from mattering.
            return new Builder((ImageLoadConfig) config.clone());
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public static class Builder {
        final ImageLoadConfig config;

        /**
         * Not public: outside the package, a Builder is only made through parseBuilder.
         */
        Builder(ImageLoadConfig config) {
            this.config = config;
        }

        public Builder setSkipMemoryCache(boolean skip) {
            config.skipMemoryCache = skip;
            return this;
        }

        public Builder setAsBitmap(boolean asBitmap) {
            config.asBitmap = asBitmap;
            return this;
        }

        public Builder setPlaceHolderResId(int resId) {
            config.placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(int resId) {
            config.errorResId = resId;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCache diskCache) {
            config.diskCache = diskCache;
            return this;
        }

        public Builder setSize(OverrideSize size) {
            config.size = size;
            return this;
        }

        public Builder setBlur(boolean blur) {
            config.blur = blur;
            return this;
        }

        public Builder setRadius(int radius) {
            config.radius = radius;
            return this;
        }

        public ImageLoadConfig build() {
            return config;
        }
    }
}
