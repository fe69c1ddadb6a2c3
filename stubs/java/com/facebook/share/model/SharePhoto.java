// Stand-in for the Facebook SDK's SharePhoto (com.facebook.share.model): a bitmap to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private Bitmap bitmap;

    public Bitmap getBitmap() { return bitmap; }

    public static class Builder {
        private final SharePhoto p = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) { p.bitmap = bitmap; return this; }

        public SharePhoto build() { return p; }
    }
}
