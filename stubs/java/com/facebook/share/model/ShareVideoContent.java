// Stand-in for the Facebook SDK's ShareVideoContent (com.facebook.share.model): a video with title,
// description and an optional preview photo.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    private ShareVideo video;
    private String contentDescription, contentTitle;
    private SharePhoto previewPhoto;

    public ShareVideo getVideo() { return video; }

    public String getContentDescription() { return contentDescription; }

    public String getContentTitle() { return contentTitle; }

    public SharePhoto getPreviewPhoto() { return previewPhoto; }

    public static class Builder {
        private final ShareVideoContent c = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) { c.video = video; return this; }

        public Builder setContentDescription(String description) { c.contentDescription = description; return this; }

        public Builder setContentTitle(String title) { c.contentTitle = title; return this; }

        public Builder setPreviewPhoto(SharePhoto photo) { c.previewPhoto = photo; return this; }

        /**
         * Returns the builder's own object on every call, so later setters alter it; the SDK's
         * build() makes a new one.
         */
        public ShareVideoContent build() { return c; }
    }
}
