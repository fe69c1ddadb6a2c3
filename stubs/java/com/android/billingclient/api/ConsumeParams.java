// Stand-in for Google Play Billing's ConsumeParams (com.android.billingclient.api).
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken, developerPayload;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final ConsumeParams p = new ConsumeParams();

        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }

        public Builder setDeveloperPayload(String payload) { p.developerPayload = payload; return this; }

        public ConsumeParams build() { return p; }
    }
}
