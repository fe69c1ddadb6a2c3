// Stand-in for the Facebook SDK's SharePhotoContent (com.facebook.share.model): photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos = new ArrayList<>();

    public List<SharePhoto> getPhotos() { return photos; }

    public static class Builder {
        private final SharePhotoContent c = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) { c.photos.add(photo); return this; }

        /**
         * Returns the same object on every call; the SDK builds a new one.
         */
        public SharePhotoContent build() { return c; }
    }
}
