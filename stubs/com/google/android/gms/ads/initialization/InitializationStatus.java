// Stand-in for AdMob's InitializationStatus (ads are not available here): carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    public InitializationStatus() {}
}
