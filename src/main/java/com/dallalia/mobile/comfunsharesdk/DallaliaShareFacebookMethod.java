/*
 * Facebook channel: it shares photos, links and videos through a ShareDialog and sends game
 * requests through a GameRequestDialog. init creates both dialogs on the given context, which must
 * be an Activity. It registers their callbacks on the CallbackManager from
 * FacebookCallbackManager, and results reach them only after the host forwards onActivityResult
 * here. shareByPlatform and inviteByFacebook store the caller's listener in a field before showing
 * a dialog, and the callbacks read that field when they fire. So a newer request replaces the
 * listener that an earlier, unfinished one will report to.
 */
package com.dallalia.mobile.comfunsharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dallalia.sdk.DallaliaSDKManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.HashMap;

public class DallaliaShareFacebookMethod extends DallaliaShareMethod {
    private static final String TAG = "FacebookShare";

    private String shareType = "";

    private ShareDialog shareDialog;
    private GameRequestDialog gameRequestDialog;

    /**
     * Listener of the most recent share; the share callback reports to whatever is stored here
     * when the dialog finishes.
     */
    private DallaliaShareListener mShareListener;

    /**
     * Listener of the most recent invite; read by the game request callback when a result arrives.
     */
    private DallaliaInviteListener mInviteListener;

    /**
     * Both dialogs register on the manager returned here, and onActivityResult forwards results to
     * it; the callbacks fire only through that path.
     */
    private static CallbackManager getCallbackManager(){
        return FacebookCallbackManager.getInstance().getCallbackManager();
    }

    @Override
    public void init(Context context){
        super.init(context);

        // A failing SDK initialisation is only logged; creating the dialogs below still goes
        // ahead.
        try {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each callback wraps the listener call in try/catch, so an exception thrown by the
        // caller's listener is printed instead of escaping into Facebook's result handling.
        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "Canceled");
                try {
                    if (mShareListener != null) {
                        mShareListener.onCancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, String.format("Error: %s", error.toString()));
                try {
                    if (mShareListener != null) {
                        mShareListener.onError(DallaliaShareListener.SHARE_ERROR, error.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "Success!");
                try {
                    if (mShareListener != null) {
                        // No result map is passed on success, so share listeners must accept null.
                        mShareListener.onComplete(DallaliaShareListener.SHARE_SUCCESS, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A non-Activity context fails this cast, and the exception leaves init before either
        // dialog is created.
        shareDialog = new ShareDialog((Activity) context);

        shareDialog.registerCallback(getCallbackManager(), shareCallback);

        gameRequestDialog = new GameRequestDialog((Activity) context);
        gameRequestDialog.registerCallback(getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d(TAG, "Success!");

                String requestId = result.getRequestId();
                Log.d(TAG, "Request id: " + requestId);

                Log.d(TAG, "Recipients:");
                // Counts recipients one by one, so the number passed on is the size of the
                // recipient list; for example, three invited friends give
                // onComplete(INVITE_SUCCESS, 3).
                int number = 0;
                for (String recipient : result.getRequestRecipients()) {
                    Log.d(TAG, recipient);
                    number++;
                }

                try {
                    if (mInviteListener != null) {
                        mInviteListener.onComplete(DallaliaInviteListener.INVITE_SUCCESS, number);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Canceled");
                try {
                    if (mInviteListener != null) {
                        mInviteListener.onCancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, String.format("Error: %s", error.toString()));
                try {
                    if (mInviteListener != null) {
                        mInviteListener.onError(DallaliaInviteListener.INVITE_ERROR, error.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns silently for any platform other than Facebook, because the SDK offers every share to
     * every channel and only one should act.
     */
    public void shareByPlatform(int platform,HashMap<Object, Object> params,DallaliaShareListener listener) {

        switch (platform) {
            case DallaliaSharePlatform.PLATFORM_FACEBOOK:
                break;
            default:
                return;
        }

        // Stored first so that the dialog callback, which fires later, reports to this caller.
        mShareListener = listener;

        ShareContent content = getShareContent(params);
        // A missing or unknown type, including text, gives null content and an immediate error
        // without showing a dialog.
        if (content == null) {
            listener.onError(DallaliaShareListener.SHARE_ERROR, "sharetype not supported");
            return;
        }

        // A form value of web forces the web dialog; any other value, or none, lets the SDK choose
        // the mode.
        if (useWebShare(params)) {
            shareDialog.show(content, ShareDialog.Mode.WEB);
        }

        else {
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * A missing form key gives an empty string from safeGetString, so the answer is then false.
     */
    private boolean useWebShare(HashMap<Object, Object> params) {
        try {
            if (safeGetString(params, DallaliaSharePlatform.SHARE_FORM).equals("web")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Dispatches on the type value: image, link or video each get their own builder, and anything
     * else returns null.
     */
    private ShareContent getShareContent(HashMap<Object, Object> params) {
        ShareContent content = null;
        String shareType = safeGetString(params, DallaliaSharePlatform.SHARE_TYPE);
        if (shareType.equals(DallaliaSharePlatform.SHARE_TYPE_IMAGE)) {
            return getPhotoContent(params);
        }
        else if (shareType.equals(DallaliaSharePlatform.SHARE_TYPE_LINK)) {
            return getLinkContent(params);
        }
        else if (shareType.equals(DallaliaSharePlatform.SHARE_TYPE_VIDEO)) {
            return getVideoContent(params);
        }
        return content;
    }

    private ShareVideoContent getVideoContent(HashMap<Object, Object> params) {

        // The video path becomes a content URI under the authority of the package name plus
        // .fileProvider, so the file must lie in a path that provider exposes or getUriForFile
        // throws.
        File f = new File(safeGetString(params, DallaliaSharePlatform.SHARE_VIDEO));
        Uri uri = FileProvider.getUriForFile(mContext, DallaliaShareSDK.getInstance()
                .getApplicationContext().getPackageName() + ".fileProvider", f);

        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(uri)
                .build();

        SharePhoto photo = null;

        // The preview photo is optional; with no image entry the preview stays null.
        if (!safeGetString(params, DallaliaSharePlatform.SHARE_IMAGE).equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(safeGetString(params, DallaliaSharePlatform.SHARE_IMAGE));
            photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        }

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .setContentDescription(safeGetString(params, DallaliaSharePlatform.SHARE_CONTENT))
                .setContentTitle(safeGetString(params, DallaliaSharePlatform.SHARE_TITLE))
                .setPreviewPhoto(photo)
                .build();
        return content;
    }

    private ShareLinkContent getLinkContent(HashMap<Object, Object> params) {
        // The share title is used as the link's quote, and the url string is parsed into the
        // content URL.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(safeGetString(params, DallaliaSharePlatform.SHARE_TITLE))
                .setContentUrl(Uri.parse(safeGetString(params, DallaliaSharePlatform.SHARE_URL)))
                .build();
        return content;
    }

    private SharePhotoContent getPhotoContent(HashMap<Object, Object> params) {
        // The image entry is a file path; decodeFile returns null if that path cannot be decoded,
        // and that bitmap is passed on as is.
        Bitmap bitmap = BitmapFactory.decodeFile(safeGetString(params, DallaliaSharePlatform.SHARE_IMAGE));
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo).build();
        return content;
    }

    public void inviteByFacebook(HashMap<Object, Object> params,DallaliaInviteListener listener) {
        mInviteListener = listener;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        // The app-non-users filter is dropped only when isDev() is true and the filter entry
        // equals noFilters; in every other case the request targets only friends who do not use
        // the app.
        boolean enableNoFilters = DallaliaSDKManager.getInstance().getConfigurator().isDev();
        String strFilters = "";
        if (params.containsKey(DallaliaSharePlatform.INVITE_FILTER)) {
            strFilters = safeGetString(params, DallaliaSharePlatform.INVITE_FILTER);
        }

        GameRequestContent content;

        if (enableNoFilters && (strFilters != null && strFilters.equals("noFilters"))) {
            content = new GameRequestContent.Builder()
                    .setTitle(safeGetString(params, DallaliaSharePlatform.INVITE_TITLE))
                    .setMessage(safeGetString(params, DallaliaSharePlatform.INVITE_CONTENT))
                    .setData(safeGetString(params, DallaliaSharePlatform.INVITE_DATA))
                    .build();
        }

        else {
            content = new GameRequestContent.Builder()
                    .setTitle(safeGetString(params, DallaliaSharePlatform.INVITE_TITLE))
                    .setMessage(safeGetString(params, DallaliaSharePlatform.INVITE_CONTENT))
                    .setData(safeGetString(params, DallaliaSharePlatform.INVITE_DATA))
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();
        }

        // The outcome reaches mInviteListener through the callback registered in init, once
        // onActivityResult is forwarded.
        gameRequestDialog.show(content);

    }

    /**
     * Forwards to the shared callback manager, which is what triggers the share and invite
     * callbacks registered in init.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
