/*
 * Sets up the Fresco image pipeline once, then fetches images through it and hands the caller a
 * local file path for each loaded image. init must run before loadImage: it sets the cache
 * directory, starts Fresco with an OkHttp-backed config and creates the executor that runs fetch
 * callbacks. For each decoded bitmap, the callback looks for the image in Fresco's main disk cache
 * and reports that file's path. If the image is not there, it writes the bitmap as a JPEG under
 * the cache directory through saveImageToSD. Results come back through LoadingListener with a
 * status code.
 */
package com.dallalia.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.uc108.mobile.library.mcagent.DownloadUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Runs the fetch callbacks; its being non-null also marks that init has already run.
     */
    private static Executor executor;

    public static final int LOADSUCCEED = 0;//加载成功
    public static final int LOADFAILED = 1;//加载失败
    public static final int LOADCANCELLED = 2;//加载取消
    /**
     * 50 MiB, that is 50 * 1024 * 1024 = 52,428,800 bytes, used as the byte limits of the bitmap
     * memory cache.
     */
    private static final int MAX_MEM = 50 * 1024 * 1024;
    /**
     * Directory, ending in a slash, where uncached images are written; it is null until init runs.
     */
    private static String IMAGE_PATH;

    /**
     * 初始化Fresco
     *
     * @param context
     */
    public static void init(Context context) {

        // Later calls return here, so Fresco is initialized only once.
        if (executor != null) {
            return;
        }
        IMAGE_PATH = context.getApplicationContext().getCacheDir().getAbsolutePath() + "/comfuncache/images/";

        // In Fresco's argument order these are the maximum cache size, maximum entries, eviction
        // queue size, eviction queue entries and largest single entry: 50 MiB and 100 entries for
        // both the cache and its eviction queue, and no single bitmap above 50 MiB.
        MemoryCacheParams memoryCacheParams = new MemoryCacheParams(MAX_MEM, 100, MAX_MEM, 100, MAX_MEM);
        Supplier<MemoryCacheParams> memoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                // Hands back the same params object on every call, so the limits do not change
                // after init.
                return memoryCacheParams;
            }
        };

        //设置内存最大为50M 可以修改
        ImagePipelineConfig frescoConfig = OkHttpImagePipelineConfigFactory.newBuilder(context.getApplicationContext(), DownloadUtils.okHttpClient()).
                setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier).setDownsampleEnabled(true).setBitmapsConfig(Bitmap.Config.RGB_565).build();

        // RGB_565 stores two bytes per pixel instead of four, and downsampling lets large images
        // decode at a reduced size; both cut memory use.
        Fresco.initialize(context.getApplicationContext(), frescoConfig);

        // Created last, so the early return above only fires once Fresco is fully set up.
        executor = Executors.newFixedThreadPool(100);//创建一个线程池最多100个线程
    }

    /**
     * 下载图片
     *
     * @param loadContext 调用方的上下文对象
     * @param url         图片地址
     * @param listener    下载监听
     */
    public static void loadImage(Object loadContext, final String url, final LoadingListener listener) {
        try {
            ImageDecodeOptions options = ImageDecodeOptions
                    .newBuilder().build();
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setImageDecodeOptions(options)
                    .setAutoRotateEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setProgressiveRenderingEnabled(true)
                    .build();
            // loadContext goes to the pipeline as the caller context and is not otherwise used
            // here.
            final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, loadContext);
            // Callbacks run on the executor, so the listener is called on an executor thread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap != null) {
                        boolean isSucs = true;
                        String filePath = "";

                        FileBinaryResource mainFileCache = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(url));
                        // Example: a url that is not in the disk cache and does not start with
                        // "res" is saved as IMAGE_PATH plus a random UUID plus ".jpg". A "res" url
                        // that is not in the cache skips both branches and reports success with an
                        // empty path.
                        if (mainFileCache == null && !url.startsWith("res")) {//图片未缓存，保存图片到sd卡中
                            filePath = IMAGE_PATH + UUID.randomUUID() + ".jpg";
                            // Quality 100 is the highest JPEG quality; a false result turns the
                            // outcome into LOADFAILED with an empty path.
                            isSucs = saveImageToSD(filePath, bitmap, 100);
                        } else if (null != mainFileCache) {
                            filePath = mainFileCache.getFile().getAbsolutePath();
                        }
                        if (isSucs) {
                            listener.onLoadingComplete(LOADSUCCEED, url, filePath);
                        } else {
                            listener.onLoadingComplete(LOADFAILED, url, "");
                        }
                    } else {
                        listener.onLoadingComplete(LOADFAILED, url, "");
                    }
                    // Closed once a result is handled, releasing the pipeline's reference to the
                    // decoded image.
                    dataSource.close();
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    listener.onLoadingComplete(LOADFAILED, url, "");
                }
            }, executor);

        } catch (OutOfMemoryError e) {
            // Only errors thrown while building the request or subscribing reach here; errors
            // inside the callbacks do not.
            listener.onLoadingComplete(LOADFAILED, url, "");
        }
    }

    //保存图片到sd卡
    public static boolean saveImageToSD(String filePath, Bitmap bm, int quality) {
        // A null bitmap fails at once, without touching the file system.
        if (bm == null) {
            return false;
        }
        boolean isSucs = true;
        BufferedOutputStream os = null;
        try {
            // The parent directory is the part before the last separator, e.g.
            // "/cache/images/a.jpg" gives "/cache/images". filePath must contain a separator, or
            // substring throws.
            File file = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
            if (!file.exists()) {
                file.mkdirs();
            }
            os = new BufferedOutputStream(new FileOutputStream(filePath));
            // compress returns false when encoding fails, and that becomes the result even though
            // no exception is thrown.
            isSucs = bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            isSucs = false;
        } finally {
            // A failure while closing marks the save as failed even if compress succeeded.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                isSucs = false;
            }
        }
        return isSucs;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public static String getVersion() {
        return "1.0.20180816";
    }


    /**
     * 自定义图片下载监听
     */
    public interface LoadingListener {
        /**
         * loadImage only sends LOADSUCCEED or LOADFAILED. path is empty on failure, and it can
         * also be empty on success for an uncached "res" url.
         */
        void onLoadingComplete(int status, String url, String path);
    }
}
