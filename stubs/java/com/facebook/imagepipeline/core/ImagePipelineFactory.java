// Stand-in for Fresco's ImagePipelineFactory (com.facebook.imagepipeline.core): the pipeline and its main disk cache,
// a folder under the context's cache dir.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.cache.disk.FileCache;

import java.io.File;

public class ImagePipelineFactory {
    private final FileCache mainFileCache;
    private final ImagePipeline imagePipeline;

    public ImagePipelineFactory(Context context, ImagePipelineConfig config) {
        mainFileCache = new FileCache(new File(context.getCacheDir(), "image_cache"));
        imagePipeline = new ImagePipeline(config.client, config.bitmapsConfig, mainFileCache);
    }

    public ImagePipeline getImagePipeline() {
        return imagePipeline;
    }

    public FileCache getMainFileCache() {
        return mainFileCache;
    }
}
