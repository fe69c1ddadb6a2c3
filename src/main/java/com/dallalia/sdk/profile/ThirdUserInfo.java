package com.dallalia.sdk.profile;

/**
 * Only records whether the third-party account is bound. The value is false until it is set.
 */
public class ThirdUserInfo {
    private boolean hasBound;

    public boolean hasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }
}
