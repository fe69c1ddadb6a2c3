// Stand-in for Firebase Dynamic Links' DynamicLink (com.google.firebase.dynamiclinks): a long dynamic link
// <domainUriPrefix>/?link=..&apn=..&ibi=..&utm_source=..
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) { this.uri = uri; }

    public Uri getUri() { return uri; }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters android;
        private IosParameters ios;
        private GoogleAnalyticsParameters analytics;

        Builder() {
        }

        public Builder setLink(Uri link) { this.link = link; return this; }

        public Builder setDomainUriPrefix(String prefix) { domainUriPrefix = prefix; return this; }

        public Builder setAndroidParameters(AndroidParameters p) { android = p; return this; }

        public Builder setIosParameters(IosParameters p) { ios = p; return this; }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters p) { analytics = p; return this; }

        public DynamicLink buildDynamicLink() {
            // Link, prefix and all three parameter sets must be set before this call, unlike the
            // real builder, where the Android, iOS and analytics parameters are optional.
            return new DynamicLink(Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString())
                    .appendQueryParameter("apn", android.packageName)
                    .appendQueryParameter("ibi", ios.bundleId)
                    .appendQueryParameter("utm_source", analytics.source).build());
        }
    }

    public static final class AndroidParameters {
        private final String packageName;

        private AndroidParameters(String packageName) { this.packageName = packageName; }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) { this.packageName = packageName; }

            public AndroidParameters build() { return new AndroidParameters(packageName); }
        }
    }

    public static final class IosParameters {
        private final String bundleId;

        private IosParameters(String bundleId) { this.bundleId = bundleId; }

        public static final class Builder {
            private final String bundleId;

            public Builder(String bundleId) { this.bundleId = bundleId; }

            public IosParameters build() { return new IosParameters(bundleId); }
        }
    }

    public static final class GoogleAnalyticsParameters {
        private final String source;

        private GoogleAnalyticsParameters(String source) { this.source = source; }

        public static final class Builder {
            private String source;

            /**
             * Only the source is kept, as utm_source; the real builder also takes medium,
             * campaign, term and content.
             */
            public Builder setSource(String source) { this.source = source; return this; }

            public GoogleAnalyticsParameters build() { return new GoogleAnalyticsParameters(source); }
        }
    }
}
