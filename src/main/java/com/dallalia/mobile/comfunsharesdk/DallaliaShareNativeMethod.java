/*
 * Native channel: for the native platform it builds an ACTION_SEND intent from the share
 * parameters and starts it, and it ignores every other platform. Text, link and image types map to
 * MIME types; any other type reports an error before anything is started.
 */
package com.dallalia.mobile.comfunsharesdk;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;

public class DallaliaShareNativeMethod extends DallaliaShareMethod {

    private String getNativeShareType(String shareType) {
        String type;
        if (shareType.equals(DallaliaSharePlatform.SHARE_TYPE_TEXT)) {
            type = "text/plain";
        }
        else if (shareType.equals(DallaliaSharePlatform.SHARE_TYPE_IMAGE)) {
            type = "image/*";
        }
        else if (shareType.equals(DallaliaSharePlatform.SHARE_TYPE_LINK)) {
            type = "text/plain";
        }
        else {
            type = null;
        }
        return type;
    }

    public void shareByPlatform(int platform,HashMap<Object, Object> params,DallaliaShareListener listener) {

        switch (platform) {
            case DallaliaSharePlatform.PLATFORM_NATIVE:
                break;
            default:
                return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Content and url both go into EXTRA_TEXT; because url is written later, a url entry
        // replaces the content text when both are present.
        if (params.containsKey(DallaliaSharePlatform.SHARE_CONTENT)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, safeGetString(params,DallaliaSharePlatform.SHARE_CONTENT));
        }

        if (params.containsKey(DallaliaSharePlatform.SHARE_IMAGE)) {
            File f = new File(safeGetString(params,DallaliaSharePlatform.SHARE_IMAGE));
            // The authority is the package name plus .fileProvider, so a matching provider must be
            // declared and the file must lie in one of its paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(mContext, DallaliaShareSDK.getInstance().getApplicationContext()
                    .getPackageName() + ".fileProvider", f);

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI without its own storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }

        if (params.containsKey(DallaliaSharePlatform.SHARE_TITLE)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, safeGetString(params,DallaliaSharePlatform.SHARE_TITLE));
        }

        if (params.containsKey(DallaliaSharePlatform.SHARE_URL)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, safeGetString(params,DallaliaSharePlatform.SHARE_URL));
        }

        // The type is checked only after the extras are set, so an unsupported type returns an
        // error and starts nothing.
        String type = getNativeShareType(safeGetString(params,DallaliaSharePlatform.SHARE_TYPE));
        if (type == null) {
            listener.onError(DallaliaShareListener.SHARE_ERROR, "sharetype not supported");
            return;
        }

        shareIntent.setType(type);
        mContext.startActivity(shareIntent);

        // Success is reported as soon as the intent is started, not when the target app finishes
        // sharing.
        listener.onComplete(DallaliaShareListener.SHARE_SUCCESS, null);
    }

}
