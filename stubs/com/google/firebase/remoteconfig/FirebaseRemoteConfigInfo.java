// Stand-in for Firebase Remote Config (not served here): values come from the defaults XML; no config server exists, so fetch() fails.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();
}
