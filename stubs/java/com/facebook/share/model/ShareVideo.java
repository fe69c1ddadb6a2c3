// Stand-in for the Facebook SDK's ShareVideo (com.facebook.share.model): a local video to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
    private Uri localUrl;

    public Uri getLocalUrl() { return localUrl; }

    public static class Builder {
        private final ShareVideo v = new ShareVideo();

        public Builder setLocalUrl(Uri localUrl) { v.localUrl = localUrl; return this; }

        public ShareVideo build() { return v; }
    }
}
