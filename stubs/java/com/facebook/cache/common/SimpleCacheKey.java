// Stand-in for Fresco's SimpleCacheKey (com.facebook.cache.common): a key made of a string (here the URL).
package com.facebook.cache.common;

public class SimpleCacheKey implements CacheKey {
    private final String key;

    public SimpleCacheKey(String key) {
        this.key = key;
    }

    @Override
    public String getUriString() {
        return key;
    }
}
