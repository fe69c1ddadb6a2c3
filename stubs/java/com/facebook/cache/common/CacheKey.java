// Stand-in for Fresco's CacheKey (com.facebook.cache.common).
package com.facebook.cache.common;

public interface CacheKey {
    String getUriString();
}
