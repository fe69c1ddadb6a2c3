// Stand-in for Fresco's ImageRequest (com.facebook.imagepipeline.request): the image's source Uri.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    public enum RequestLevel {
        FULL_FETCH
    }

    private final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
