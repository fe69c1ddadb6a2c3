// Stand-in for the Facebook SDK's LoginResult (com.facebook.login): the permissions this login granted.
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final Set<String> granted;

    LoginResult(Set<String> granted) { this.granted = granted; }

    public Set<String> getRecentlyGrantedPermissions() { return granted; }
}
