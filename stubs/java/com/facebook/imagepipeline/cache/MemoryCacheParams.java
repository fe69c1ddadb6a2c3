// Stand-in for Fresco's MemoryCacheParams (com.facebook.imagepipeline.cache); the stand-in pipeline has no memory cache.
package com.facebook.imagepipeline.cache;

public class MemoryCacheParams {
    /**
     * Fresco keeps these values as fields; this stub drops them.
     */
    public MemoryCacheParams(int maxCacheSize, int maxCacheEntries, int maxEvictionQueueSize,
                             int maxEvictionQueueEntries, int maxCacheEntrySize) {
    }
}
