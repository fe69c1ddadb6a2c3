// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco): holds the one image pipeline.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

/**
 * Only builds the pipeline factory; real Fresco.initialize also sets up Drawee view support.
 */
public class Fresco {
    private static ImagePipelineFactory factory;

    public static void initialize(Context context, ImagePipelineConfig config) {
        factory = new ImagePipelineFactory(context, config);
    }

    public static ImagePipeline getImagePipeline() {
        return factory.getImagePipeline();
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        return factory;
    }
}
