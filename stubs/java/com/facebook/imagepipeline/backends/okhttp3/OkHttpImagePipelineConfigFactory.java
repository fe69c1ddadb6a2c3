// Stand-in for Fresco's OkHttp backend (com.facebook.imagepipeline.backends.okhttp3): a config that fetches through the client.
package com.facebook.imagepipeline.backends.okhttp3;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

public class OkHttpImagePipelineConfigFactory {
    public static ImagePipelineConfig.Builder newBuilder(Context context, OkHttpClient okHttpClient) {
        // The context is ignored here, unlike Fresco.
        return new ImagePipelineConfig.Builder(okHttpClient);
    }
}
