// Stand-in for the Facebook SDK's AccessToken (com.facebook): the signed-in account's token,
// set by the LoginManager stand-in; lasts 60 days like a long-lived token.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    /**
     * Held only in memory, so it is gone after a process restart; the SDK caches the current token
     * in SharedPreferences.
     */
    private static volatile AccessToken current;
    private final String token, userId;
    private final Set<String> permissions;
    private final long expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    public static boolean isCurrentAccessTokenActive() { return current != null && !current.isExpired(); }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }

    public boolean isExpired() { return System.currentTimeMillis() >= expires; }
}
