// Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase.iid).
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) { this.token = token; }

    public String getToken() { return token; }
}
