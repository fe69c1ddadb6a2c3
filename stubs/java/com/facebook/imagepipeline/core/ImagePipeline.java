// Stand-in for Fresco's ImagePipeline (com.facebook.imagepipeline.core): on a background thread, fetches the URL with
// OkHttp into the main disk cache (unless cached) and decodes it with BitmapFactory; no bitmap means failure.
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImagePipeline {
    private final OkHttpClient client;
    private final Bitmap.Config bitmapsConfig;
    private final FileCache cache;

    ImagePipeline(OkHttpClient client, Bitmap.Config bitmapsConfig, FileCache cache) {
        this.client = client;
        this.bitmapsConfig = bitmapsConfig;
        this.cache = cache;
    }

    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext) {
        Source source = new Source();
        String url = request.getSourceUri().toString();
        // Starts a new thread for each request, where Fresco runs fetches on its own executor
        // pools and checks its memory caches first.
        new Thread(() -> source.finish(fetch(url)), "ImagePipeline").start();
        return source;
    }

    private Bitmap fetch(String url) {
        File file = cache.fileFor(new SimpleCacheKey(url));
        try {
            byte[] bytes;
            if (file.exists()) {
                bytes = Files.readAllBytes(file.toPath());
            } else {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    bytes = response.body().bytes();
                }
                file.getParentFile().mkdirs();
                File tmp = File.createTempFile("fetch", ".tmp", file.getParentFile());
                Files.write(tmp.toPath(), bytes);
                tmp.renameTo(file);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = bitmapsConfig;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) {
                file.delete();
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private static class Source implements DataSource<CloseableReference<CloseableImage>> {
        private final List<Runnable> waiting = new ArrayList<>();
        private CloseableReference<CloseableImage> result;
        private boolean finished;

        synchronized void finish(Bitmap bitmap) {
            result = bitmap == null ? null : new CloseableReference<>(new CloseableImage(bitmap));
            finished = true;
            for (Runnable r : waiting) {
                r.run();
            }
            waiting.clear();
        }

        @Override
        public synchronized void subscribe(DataSubscriber<CloseableReference<CloseableImage>> subscriber, Executor executor) {
            Runnable deliver = () -> executor.execute(() -> {
                if (getResult() != null) {
                    subscriber.onNewResult(this);
                } else {
                    subscriber.onFailure(this);
                }
            });
            if (finished) {
                deliver.run();
            } else {
                waiting.add(deliver);
            }
        }

        @Override
        public synchronized CloseableReference<CloseableImage> getResult() {
            return result;
        }

        /**
         * Only drops subscribers not yet notified: the fetch thread keeps running and getResult
         * still returns the bitmap. Fresco's close cancels the request and releases the result.
         */
        @Override
        public synchronized void close() {
            waiting.clear();
        }
    }
}
