// Stand-in for Fresco's ImagePipelineConfig (com.facebook.imagepipeline.core): the OkHttp client and bitmap config.
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

import okhttp3.OkHttpClient;

public class ImagePipelineConfig {
    /**
     * Keeps only the client and bitmap config; Fresco's config also holds the context, caches and
     * many other settings.
     */
    final OkHttpClient client;
    final Bitmap.Config bitmapsConfig;

    private ImagePipelineConfig(Builder builder) {
        client = builder.client;
        bitmapsConfig = builder.bitmapsConfig;
    }

    public static class Builder {
        private final OkHttpClient client;
        private Bitmap.Config bitmapsConfig = Bitmap.Config.ARGB_8888;

        public Builder(OkHttpClient client) {
            this.client = client;
        }

        // The stand-in keeps no memory cache and never downsamples, so these two change nothing.
        public Builder setBitmapMemoryCacheParamsSupplier(Supplier<MemoryCacheParams> supplier) {
            return this;
        }

        public Builder setDownsampleEnabled(boolean enabled) {
            return this;
        }

        public Builder setBitmapsConfig(Bitmap.Config config) {
            bitmapsConfig = config;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
