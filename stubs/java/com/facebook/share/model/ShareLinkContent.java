// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model): a link with a quote.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private String quote;
    private Uri contentUrl;

    public String getQuote() { return quote; }

    public Uri getContentUrl() { return contentUrl; }

    public static class Builder {
        private final ShareLinkContent c = new ShareLinkContent();

        public Builder setQuote(String quote) { c.quote = quote; return this; }

        public Builder setContentUrl(Uri contentUrl) { c.contentUrl = contentUrl; return this; }

        /**
         * Returns the same object on every call, unlike the SDK, which builds a new one.
         */
        public ShareLinkContent build() { return c; }
    }
}
