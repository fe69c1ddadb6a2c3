// Stand-in for Fresco's disk cache (com.facebook.cache.disk.FileCache): one file per key in a folder, named by the
// lowercase MD5 hex of the key's URL.
package com.facebook.cache.disk;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An interface in Fresco; a plain class here.
 */
public class FileCache {
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    public File fileFor(CacheKey key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getUriString().getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public BinaryResource getResource(CacheKey key) {
        File file = fileFor(key);
        return file.exists() ? new FileBinaryResource(file) : null;
    }
}
