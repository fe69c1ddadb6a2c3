/*
 * Downloads files over HTTP with OkHttp, resuming from a ".temp" sibling of the destination, and
 * reports progress, success and errors to native code on the GL thread. A Downloader first runs a
 * blocking HEAD request, following up to three redirects, to learn the size and ETag. resume()
 * then enqueues a ranged GET that appends to the temp file and renames it to the final path once
 * its length equals that size. The two download() entry points differ in how events reach native
 * code: one sends named events for a handler through onDownloading, the other calls a native
 * method per event keyed by task id. Registered downloaders live in the shared tasks map, where
 * pause, resume, stop and end look them up by id, and every request goes through the one static
 * client.
 */
package com.uc108.mobile.library.mcagent;

import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class DownloadUtils {
    static final String TAG = DownloadUtils.class.getSimpleName();

    /**
     * Suffix of the partial file, so the partial file for "/d/a.zip" is "/d/a.zip.temp"; the
     * finished file drops it.
     */
    final static String TEMP = ".temp";

    /**
     * Error codes handed to onError and from there to the native side.
     */
    final static int E_FILE_ERROR = 0;
    final static int E_NETWORK = 1;
    final static int E_OKHTTP = 6;
    final static int E_INVALID_URL = 7;
    final static int E_INVALID_PATH = 8;

    /**
     * Single client built once in the static initializer and used by every request in this class.
     */
    static OkHttpClient client;

    /**
     * On API 16 to 21 it installs a Tls12SocketFactory over a TLSv1.2 context with the platform's
     * default trust manager. It also lists connection specs in order of preference: TLS 1.2 only,
     * then compatible TLS, then cleartext. A failure is only logged, and steps already applied
     * stay applied. On any other API level the builder comes back untouched.
     */
    static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source select the provider
                // defaults.
                sc.init(null, null, null);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null keystore makes the factory use the system's default trust store.
                tmf.init((KeyStore) null);
                X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return client;
    }

    static {
        // Both connecting and reading time out after 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);

        client = enableTls12OnPreLollipop(builder).build();
    }

    public static OkHttpClient okHttpClient() {
        return client;
    }

    /**
     * Returns how many bytes of a partial download exist. ".temp" is appended unless the path
     * already ends with it, so "/d/a.zip" checks "/d/a.zip.temp". The result is 0 when that file
     * does not exist.
     */
    public static long checkTemp(String path) {
        String tempPath = !path.endsWith(TEMP) ? path + TEMP : path;
        File file = new File(tempPath);
        return file.exists() ? file.length() : 0;
    }

    /**
     * Learns the size of url with a non-blocking HEAD request, then reports the handler, status
     * code and size to native code on the GL thread through onContentSize. Location redirects are
     * followed at most three times, and all hops share this one callback and its counter.
     */
    public static void getContentSize(final String url, final int handler) {
        Request request = new Request.Builder()
                .head()
                .url(url)
                .build();
        okhttp3.Callback cb = new okhttp3.Callback() {
            // Remaining redirect hops, shared by every request this callback instance handles.
            int depth = 3;
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports code 0 and size -1.
                onContentSize(handler, 0, -1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String location = response.header("Location");
                // Once the hops run out, or when a redirect has no Location, the redirect response
                // itself is reported with its own code.
                if (response.isRedirect() && location != null && depth > 0) {
                    depth--;
                    Request request = new Request.Builder()
                            .head()
                            .url(location)
                            .build();
                    FirebasePerfOkHttpClient.enqueue(client.newCall(request), this);
                } else {
                    // Size stays -1 when Content-Length is absent or larger than
                    // Integer.MAX_VALUE, because the native side takes an int.
                    String clen = response.header("Content-Length");
                    int size = -1;
                    if (clen != null) {
                        long len = Long.valueOf(clen);
                        size = len > Integer.MAX_VALUE ? -1 : (int) len;
                    }
                    onContentSize(handler, code, size);
                }
            }
        };
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), cb);
    }

    /**
     * Both helpers hop to the GL thread before calling native code; with no callback registered in
     * MCAgent, runOnGLThread only logs and the event is lost.
     */
    static void onContentSize(final int handler, final int code, final int size) {
        MCAgent.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnContentSize(handler, code, size);
            }
        });
    }
    static void onDownloading(final int handler, final String event, final Object data) {
        MCAgent.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnDownloading(handler, event, data);
            }
        });
    }
    /**
     * Native entry points: the first two serve the handler-based download, the last three the
     * id-based one.
     */
    static native void nativeOnContentSize(int handler, int code, int size);
    static native void nativeOnDownloading(int handler, String event, Object data);
    static native void nativeOnProgress(String id, String path, long total, long completed);
    static native void nativeOnSuccess(String id, String url, String path);
    static native void nativeOnError(String id, String url, int code, String error);

    // Inserts the grandparent directory name after the last '_' of the file name.
    public static String getDownloadFilename(String url) {
        // Returns an empty string when the url holds fewer than three '/' characters.
        String filename = "";
        String filepath = "";
        String dirname = "";
        int di =  url.lastIndexOf('/');
        if (di != -1) {
            filepath = url.substring(di + 1);
            url = url.substring(0, di);
            di = url.lastIndexOf('/');
            if (di != -1) {
                dirname = url.substring(0, di);
                di = dirname.lastIndexOf('/');
                if (di != -1) {
                    dirname = dirname.substring(di + 1);
                    // With no '_' the index is -1, so the directory name becomes a prefix: "a.zip"
                    // under "pkg" gives "pkg_a.zip".
                    di = filepath.lastIndexOf('_');
                    filename = filepath.substring(0, di + 1) + dirname +'_' + filepath.substring(di + 1);
                }
            }
        }
        return filename;
    }

    /**
     * One resumable transfer of url into path, staged in path + ".temp". init() must succeed
     * before resume(); it does blocking network I/O, so it runs on a worker thread. The three on*
     * hooks are empty here, and the download() variants override them to route events.
     */
    static class Downloader {

        public String id;
        public String url;
        public String path;
        /**
         * total is the size from the HEAD in init(); downloaded is the temp file's length plus
         * bytes written by a running save().
         */
        public long total = 0;
        public long downloaded = 0;
        /**
         * HTTP status of the latest HEAD or GET response, 0 before any.
         */
        public int  status = 0;

        /**
         * ETag from the HEAD response, kept empty when the server sends none; resume() compares
         * the GET's ETag against it.
         */
        String ETag = "";

        File temp;
        /**
         * The in-flight GET. Each finished call is cancelled so that resume() can tell it from a
         * running one.
         */
        Call call = null;

        public Downloader(String url, String path, String id) {
            this.url = url;
            this.path = path;
            this.id = id;
        }

        /**
         * Returns false and reports through onError when the path is empty (E_INVALID_URL) or the
         * HEAD yields no positive size (E_NETWORK). On success total is set and downloaded takes
         * the length of any existing temp file, which is 0 when there is none.
         */
        public boolean init() {
            boolean valid = !path.isEmpty();
            if (valid) {
                Log.d(TAG, "Downloader#url= " + url);
                // Blocking HEAD with up to three redirects; it may also replace url with a
                // redirect target.
                total = checkContentLength(url, 3);
                valid =  total > 0;
                if (valid) {
                    temp = new File(path + TEMP);
                    downloaded = temp.length();
                } else {
                    onError(id, this.url, E_NETWORK, "http error");
                }
            } else {
                onError(id, this.url, E_INVALID_URL, "invalid URL");
            }
            return valid;
        }

        /**
         * Synchronized so that two concurrent calls cannot both start a request. It returns early
         * when a call is live or when the final file is already complete, in which case checkDone
         * has fired onSuccess. Otherwise it asks for the rest of the file from the temp file's
         * current length, e.g. 4096 existing bytes give "bytes=4096-".
         */
        public synchronized void resume() {
            if ((call != null && !call.isCanceled()) || checkDone()) return; // still running: keep that one call

            // Parent directories must exist before save() creates the temp file.
            temp.getParentFile().mkdirs();
            downloaded = temp.length();
            Log.d(TAG, "ETag:" + ETag);
            Request req = new Request.Builder().url(url)
                    .header("RANGE", "bytes=" + downloaded + "-")
                    .build();
            call = client.newCall(req);
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onError#E_OKHTTP" + " url=" + url);
                    e.printStackTrace();
                    call.cancel(); // finished: a later resume() starts a new call
                    onError(id, url, E_OKHTTP, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // status records the GET's code even when the body is rejected afterwards.
                    status = response.code();
                    try {
                        if (response.isSuccessful()) {
                            // A missing ETag header defaults to the stored one, so servers without
                            // ETags pass. A different ETag means the server's file no longer
                            // matches the one the partial bytes came from.
                            String etag = response.header("ETag", ETag);
                            if (etag.equals(ETag)) {
                                onProgress(id, url, total, downloaded);
                                // Progress is throttled. The hook gets the time after each
                                // 1024-byte chunk and reports at most about once a second, with
                                // one extra report before the copy and one after it.
                                save(response, new ISyncProgress() {
                                    long tick = System.currentTimeMillis();

                                    @Override
                                    public void onProgressSync(long current) {
                                        if (current - tick > 1000) {
                                            onProgress(id, url, total, downloaded);
                                            tick = current;
                                        }
                                    }
                                });
                                onProgress(id, url, total, downloaded);
                                // More bytes than the HEAD size make the temp file unusable. It is
                                // deleted and the call is cancelled through stop(id), which only
                                // finds ids registered in tasks, before the error goes out.
                                if (downloaded > total) {
                                    temp.delete(); downloaded = 0;
                                    DownloadUtils.stop(id); // pause.
                                    onError(id, url, E_FILE_ERROR, "more than 100 percent!");
                                }
                            } else {
                                // Discarding the partial file on a changed ETag makes the next
                                // resume() start from byte 0.
                                String errmsg = "ETag." + ETag + " not exist!";
                                Log.e(TAG, errmsg + " new." + etag);
                                onError(id, url, E_OKHTTP, errmsg);
                                temp.delete(); downloaded = 0;
                            }
                        } else {
                            // Non-2xx responses only report an error and keep the temp file for a
                            // later attempt.
                            onError(id, url, E_OKHTTP, "http." + status);
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "onError#E_OKHTTP" + " url=" + url);
                        e.printStackTrace();
                        onError(id, url, E_OKHTTP, e.getMessage());
                    }
                    response.close();

                    downloaded = temp.length(); // fix error size.
                    // Completion is judged by the file on disk rather than the counted bytes, and
                    // the rename happens only when its length equals total exactly.
                    if (downloaded == total) {
                        if (temp.renameTo(new File(path))) {
                            Log.d(TAG, "onSuccess#" + url + " path=" + path);
                            onSuccess(id, url, path);
                        } else {
                            onError(id, url, E_FILE_ERROR, "failed to rename");
                        }
                    }
                    call.cancel(); // finished: a later resume() starts a new call
                }
            });
        }
        /**
         * Cancelling stops the in-flight GET; bytes already written stay in the temp file, so a
         * later resume() continues from there.
         */
        public void pause() {
            if (call != null) call.cancel();
        }

        static interface ISyncProgress {
            public void onProgressSync(long current);
        }
        /**
         * Appends the response body to the temp file in 1024-byte chunks. Each chunk is added to
         * downloaded and then passed to the progress hook. Read and write errors reach onResponse
         * after both streams have been closed.
         */
        private void save(Response response, ISyncProgress progress) throws IOException {
            InputStream is = null;
            byte[] buf = new byte[1024];
            int len = 0;
            FileOutputStream fos = null;
            try {
                is = response.body().byteStream();
                if (!temp.exists()) {
                    temp.createNewFile();
                }
                // Append mode, so new bytes land after the ones the Range header skipped.
                fos = new FileOutputStream(temp, true);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    downloaded += len;
                    if (progress != null) progress.onProgressSync(System.currentTimeMillis());
                }
                fos.flush();
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Blocking HEAD that returns Content-Length, or -1 when the header is missing, the
         * response is not successful or anything throws. On a redirect with depth left it recurses
         * on Location with depth-1. Every level that gets a positive size back writes the Location
         * it followed into url, and the outermost level writes last. With 3 from init(), the first
         * request plus up to three redirected ones are tried.
         */
        private long checkContentLength(String URL, int depth) {
            long len = -1;
            try {
                Request request = new Request.Builder().url(URL).head().build();
                Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                status = response.code();
                if (response.isSuccessful()) {
                    String length = response.header("Content-Length");
                    if (length != null) len = Long.valueOf(length);
                    String etag = response.header("ETag");
                    if (etag != null) ETag = etag;
                } else if (depth > 0) {
                    if (response.isRedirect()) {
                        URL = response.header("Location");
                        if (URL != null) {
                            len = checkContentLength(URL, depth-1);
                            if (len > 0) url = URL; // reset final redirect.
                        }
                    }
                } else {
                    // Reached whenever a depth-0 response is not successful, redirect or not.
                    Log.d(TAG, "URL redirect to many times");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return len;
        }

        /**
         * A final file whose length equals total counts as finished and fires onSuccess. While
         * total is still 0, before init() succeeds, an existing empty file also counts.
         */
        private boolean checkDone() {
            File file = new File(this.path);
            boolean yes = file.exists() && file.length() == total;
            if (yes) {
                onSuccess(id, url, path);
            }
            return yes;
        }

        /**
         * Empty hooks; the download() variants override them to forward events.
         */
        protected void onProgress(String id, String url, long total, long completed) {}
        protected void onSuccess(String id, String url, String path) {}
        protected void onError(String id, String url, int error, String message) {}
    }

    /**
     * Registered downloaders by task id. The download() worker threads add them after init()
     * succeeds, the id-based variant's onError and onSuccess remove them, and end() clears the
     * map.
     */
    static ConcurrentHashMap<String, Downloader> tasks = new ConcurrentHashMap<>();

    /**
     * Linear scan for the first task with an equal url. Since init() may swap url for a redirect
     * target, a task's original URL may no longer match.
     */
    public static Downloader getDownloader(String url) {
        for (Downloader downloader : tasks.values()) {
            if (url.equals(downloader.url)) return downloader;
        }
        return null;
    }

    /**
     * An argument starting with "http" is looked up as a url, anything else as a task id. An
     * unknown url gets a throwaway, unregistered Downloader that runs the blocking HEAD. When the
     * file already exists complete, downloaded is set to total. An unknown id gives empty url and
     * path and zero counters.
     */
    public static Object getDownloadInfo(String argument) {
        Downloader downloader = argument.startsWith("http") ?
                getDownloader(argument) : tasks.get(argument);
        if (argument.startsWith("http") && downloader == null) {
            downloader = new Downloader(argument, getDownloadPath(argument), "");
            if (downloader.init() && downloader.checkDone()) {
                downloader.downloaded = downloader.total; // fix when already downloaded done.
            }
        }
        final Downloader task = downloader != null ? downloader : new Downloader("", "", argument);
        return new Object(){
            String url = task.url;
            String path = task.path;
            long totalSize = task.total;
            long downloaded = task.downloaded;
            int  statusCode = task.status;
        };
    }

    /**
     * Shared directory plus "download/<app code>/", always ending in '/'.
     */
    public static String getDownloadDirectory() {
        return BusinessUtils.getCommonDirectory() + "download/" + BusinessUtils.getAppCode() + "/";
    }

    /**
     * Yields "" rather than the bare directory when no file name can be built.
     */
    public static String getDownloadPath(String url) {
        String filename = getDownloadFilename(url);
        if (!filename.isEmpty()) {
            filename = getDownloadDirectory() + filename;
        }
        return filename;
    }

    /**
     * Handler-based variant: an empty path becomes the download directory plus the URL's last
     * segment, and a path ending in '/' gets that segment appended. init() and the first resume()
     * run on a new thread, and the task is registered only after resume() returns. Until then
     * pause(id) and resume(id) do not find it, and they never do if init() fails. Tasks from this
     * variant stay registered after success or failure until end().
     */
    public static String download(final String url, final int handler, String path) {
        String filename = "", filepath = url;
        int di =  url.lastIndexOf('/');
        if (di > 0) filename = filepath.substring(di + 1);
        if (path.isEmpty()) {
            path = getDownloadDirectory() + filename;
        } else if (path.endsWith("/")) {
            path += filename;
        }
        final String taskId = UUID.randomUUID().toString();
        final Downloader downloader = new Downloader(url, path, taskId) {
            @Override
            protected void onProgress(String id, String url, long size, long completed) {
                onDownloading(handler, "onProgress", new Object(){
                    String target = url;
                    long total = size;
                    long complete = completed;
                });
            }
            @Override
            protected void onError(String id, String url, int error, String message) {
                onDownloading(handler, "onFailure", new Object(){
                    String target = url;
                    String msg = message;
                });
            }
            @Override
            protected void onSuccess(String id, String url, String filePath) {
                onDownloading(handler, "onSuccess", new Object(){
                    String target = url;
                    String path = filePath;
                });
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (downloader.init()) {
                    downloader.resume();
                    tasks.put(taskId, downloader);
                }
            }
        }).start();
        return taskId;
    }

    /**
     * Id-based variant: with an empty path the destination comes from getDownloadPath. An existing
     * task for the same url is resumed and its id returned instead. An empty id gets a random
     * UUID. The task is registered before resume() runs.
     */
    public static String download(final String url, String path, final String id) {
        if (path.isEmpty()) {
            // An empty result makes init() fail with E_INVALID_URL.
            path = getDownloadPath(url);
            Downloader task = getDownloader(url);
            if (task != null) {
                task.resume();
                return task.id;
            }
        }
        final String taskId = id.isEmpty() ? UUID.randomUUID().toString() : id;
        final Downloader downloader = new Downloader(url, path, taskId) {
            @Override
            protected void onProgress(final String id, final String url, final long total, final long completed) {
                MCAgent.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnProgress(id, url, total, completed);
                    }
                });
            }
            @Override
            protected void onError(final String id, final String url, final int error, final String message) {
                // Unregistering before notifying native code means the id is unknown to pause and
                // resume by the time native code hears of the outcome.
                tasks.remove(id);
                MCAgent.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnError(id, url, error, message);
                    }
                });
            }
            @Override
            protected void onSuccess(final String id, final String url, final String path) {
                tasks.remove(id);
                MCAgent.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnSuccess(id, url, path);
                    }
                });
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (downloader.init()) {
                    tasks.put(taskId, downloader);
                    downloader.resume();
                }
            }
        }).start();
        return taskId;
    }

    /**
     * Cancels every registered call and empties the registry; partial temp files stay on disk.
     */
    public synchronized static void end() {
        try {
            for (Downloader item : tasks.values()) {
                item.pause();
            }
            tasks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both return whether the id was registered, not whether a call started or stopped.
     */
    public static boolean resume(String id) {
        Downloader task = tasks.get(id);
        if (task != null) task.resume();
        return task != null;
    }

    public static boolean pause(String id) {
        Downloader task = tasks.get(id);
        if (task != null) task.pause();
        return task != null;
    }

    /**
     * Stopping is the same as pausing, so the temp file is kept.
     */
    public static boolean stop(String id) {
        return pause(id);
    }
}
