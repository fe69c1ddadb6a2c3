// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): reads a dynamic link from an
// Intent (its "link" parameter, or a *.page.link address itself) and builds long dynamic links.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() { return instance; }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        Uri link = null;
        if (data != null && data.getQueryParameter("link") != null) {
            link = Uri.parse(data.getQueryParameter("link"));
        } else if (data != null && data.getHost() != null && data.getHost().endsWith(".page.link")) {
            link = data;
        }
        // No link gives data whose link is null; Firebase gives a null result.
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }

    public DynamicLink.Builder createDynamicLink() { return new DynamicLink.Builder(); }
}
