// Stand-in for Firebase Instance ID (com.google.firebase.iid): a messaging token made once per process
// (the caller gives no Context to keep it on the device).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() { return instance; }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
