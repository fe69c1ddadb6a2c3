// Stand-in for Fresco's ImageDecodeOptions (com.facebook.imagepipeline.common); the stand-in decodes with defaults.
package com.facebook.imagepipeline.common;

public class ImageDecodeOptions {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public ImageDecodeOptions build() {
            return new ImageDecodeOptions();
        }
    }
}
