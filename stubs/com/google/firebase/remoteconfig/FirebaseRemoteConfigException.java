// Stand-in for Firebase Remote Config (not served here): values come from the defaults XML; no config server exists, so fetch() fails.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
