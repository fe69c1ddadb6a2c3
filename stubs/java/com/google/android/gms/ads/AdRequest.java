// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads); the code sets no targeting on it.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
