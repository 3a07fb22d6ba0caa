/*
 * Holds the suppliers handed to ImageLoader.initWithConfig, built only through Builder. Building
 * with a non-empty list of extra sizes appends them to ImageSizeUtils.presetSizes, a process-wide
 * table, after the built-in entries.
 */
package com.bilibili.lib.image;

import android.graphics.Point;

import com.facebook.common.internal.Supplier;

import app.common.ImageResizer;

import java.util.List;

public final class LoaderConfig {

    private Supplier<ImageResizer> optionsSupplier;
    private Supplier<Boolean> enabledSupplier;

    private LoaderConfig() {
    }

    public Supplier<Boolean> getEnabledSupplier() {
        return enabledSupplier;
    }

    public Supplier<ImageResizer> getOptionsSupplier() {
        return optionsSupplier;
    }

    public static class Builder {

        private Supplier<ImageResizer> optionsSupplier;
        private Supplier<Boolean> enabledSupplier;
        private List<Point> extraSizes;

        public Builder setEnabledSupplier(Supplier<Boolean> supplier) {
            enabledSupplier = supplier;
            return this;
        }

        /**
         * Each call appends extraSizes again, so repeated builds with the same list add the same
         * sizes more than once.
         */
        public LoaderConfig build() {
            LoaderConfig config = new LoaderConfig();
            config.enabledSupplier = enabledSupplier;
            config.optionsSupplier = optionsSupplier;
            if (extraSizes != null && !extraSizes.isEmpty()) {
                ImageSizeUtils.presetSizes.addAll(extraSizes);
            }
            return config;
        }

    }
}
