/*
 * Uploads a local file as a multipart form POST with OkHttp and reports the outcome on the main
 * thread through a Callback. uploadFile checks the file, builds a form holding a gameid field (set
 * by the static init) and a file part, and enqueues the call. The upload succeeds only when the
 * HTTP status is successful and the JSON body has StatusCode 0; the remote address is then read
 * from Data.Url. avatarUpload adds a headless PickImageFragment that opens the system content
 * picker, copies the picked image into the cache directory and then calls uploadFile with the
 * avatar endpoint. Failures go through fail, which posts onFailure to the main thread.
 */
package com.dallalia.sdk.uploader;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FileUploader {
    public static final String AVATAR_UPLOAD_URL = "http://cdn.sdk-dev.example:1505/upload";
    private static final String ERROR_TITLE = "upload failed";
    /**
     * One client shared by all instances, so its connection pool and dispatcher are shared too.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Static and empty until init is called; every later upload sends this value as its gameid
     * form field.
     */
    private static String gameId = "";
    private final Context context;
    /**
     * Used so that both callback methods run on the main thread, whichever thread OkHttp calls
     * back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(String remoteUrl, String localPath);

        void onFailure(String errMsg, String errTitle);
    }

    public static void init(String gameId) {
        FileUploader.gameId = gameId;
    }

    public FileUploader(Context context) {
        this.context = context;
    }

    public void uploadFile(final String path, String url, final Callback callback) {
        File file = new File(path);
        // isFile is false for a missing path and for a directory, so either one fails before any
        // network call.
        if (!file.isFile()) {
            fail(callback, "file not found: " + path);
            return;
        }
        Request request;
        try {
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("gameid", gameId)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            request = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP URL;
            // that is turned into a failure callback instead of a crash.
            fail(callback, "bad url: " + url);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Each branch posts exactly one callback, and the finally block closes the
                // response whichever branch is taken.
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, "HTTP " + response.code());
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    // A missing StatusCode counts as -1, so only an explicit 0 means success;
                    // Message becomes the error text, or an empty string if it is absent.
                    if (json.optInt("StatusCode", -1) != 0) {
                        fail(callback, json.optString("Message"));
                        return;
                    }
                    // Throws if Data or Url is missing, and the catch below turns that into a
                    // failure.
                    final String remoteUrl = json.getJSONObject("Data").getString("Url");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(remoteUrl, path);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    public void avatarUpload(Callback callback) {
        // The fields are set before the fragment is added, so they are in place when its onCreate
        // starts the picker; context must be an Activity, otherwise the cast below throws
        // ClassCastException.
        PickImageFragment fragment = new PickImageFragment();
        fragment.uploader = this;
        fragment.callback = callback;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "FileUploaderPickImage").commit();
    }

    /**
     * Always posts to the main handler, so onFailure runs on the main thread even when uploadFile
     * fails synchronously on the caller's thread.
     */
    private void fail(final Callback callback, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(msg, ERROR_TITLE);
            }
        });
    }

    // headless fragment: lets the player pick an image, copies it to the cache dir and uploads it
    public static class PickImageFragment extends Fragment {
        FileUploader uploader;
        Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true); // keeps uploader and callback when the activity is recreated
            // Request code 1 is not checked in onActivityResult, so any result delivered to this
            // fragment is handled.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment removes itself first, so it is gone whatever the outcome.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (uploader == null) {
                return; // restored after the process was killed: the uploader and its callback are gone
            }
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                uploader.fail(callback, "no image picked");
                return;
            }
            Uri uri = data.getData();
            ContentResolver resolver = uploader.context.getContentResolver();
            // The extension comes from the content's MIME type, for example image/png gives png;
            // when no extension is found, the cached file has none.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            // The current time in the name keeps each pick in its own file.
            File file = new File(uploader.context.getCacheDir(), "avatar_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext));
            // try-with-resources closes both streams even when copying fails partway.
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                uploader.fail(callback, e.toString());
                return;
            }
            // The upload runs asynchronously after the fragment is gone; the result reaches the
            // callback through the uploader's main handler.
            uploader.uploadFile(file.getAbsolutePath(), AVATAR_UPLOAD_URL, callback);
        }
    }
}
