/*
 * Builds an ACTION_SEND intent for the WhatsApp package from a share-data map, maps the share type
 * to a MIME type, launches it, and reports the result to the listener. Only PLATFORM_WHATSAPP is
 * handled, and any other platform value leaves the listener uncalled.
 */
package com.dallalia.mobile.comfunsharesdk;

import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;

public class DallaliaShareWhatsAppMethod extends DallaliaShareMethod {

	
	private String getNativeShareType(String shareType) {
		String type = null;
		if (shareType.equals("text")) {
			type = "text/plain";
		}else if (shareType.equals("image")) {
			type = "image/*";
		}else if (shareType.equals("link")) {
			type = "text/plain";
		}
		return type;
	}
	
	@Override
	public void shareByPlatform(int platform, HashMap<Object, Object> sharedata,
			DallaliaShareListener listener) {
		switch (platform) {
		case DallaliaSharePlatform.PLATFORM_WHATSAPP:
		{
			Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_SEND);  
            if(sharedata.containsKey("content")) {
            	intent.putExtra(Intent.EXTRA_TEXT, safeGetString(sharedata,"content"));
            }
            if (sharedata.containsKey("image")) {
            	File file=new File(safeGetString(sharedata,"image"));
            	// The authority is the app package name plus ".fileProvider", so a FileProvider
            	// must be declared with that authority. The read-permission flag lets WhatsApp
            	// open the content URI.
            	intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, DallaliaShareSDK.getInstance().getApplicationContext().getPackageName()+".fileProvider", file));
            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}    
            if (sharedata.containsKey("title")) {
            	intent.putExtra(Intent.EXTRA_SUBJECT, safeGetString(sharedata,"title"));
			}
            // This runs after "content" is handled, so when both keys are present the url replaces
            // the content text in EXTRA_TEXT.
            if (sharedata.containsKey("url")) {
            	intent.putExtra(Intent.EXTRA_TEXT, safeGetString(sharedata,"url"));
			}
            String type = getNativeShareType(safeGetString(sharedata,"type"));
            if (type == null) {
            	listener.onError(DallaliaShareListener.SHARE_ERROR, "sharetype not supported");
            	return;
            }
            intent.setType(type); 
            intent.setPackage("com.whatsapp");
            mContext.startActivity(intent);
            // Completion is reported as soon as the launch is requested, not when the user
            // finishes sharing.
            listener.onComplete(platform, null);
		}
			break;
		}
	}

}
