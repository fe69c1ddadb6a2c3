/*
 * Reads a stream to its end in 4 KB chunks and decodes all the bytes as UTF-8 at once, so
 * multi-byte characters split across chunks stay intact.
 */
package com.dallalia.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * Does not close the stream; the caller keeps ownership of it.
     */
    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
