// Stand-in for AdMob's OnInitializationCompleteListener (ads are not available here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    // Ads initialisation finished.
    void onInitializationComplete(InitializationStatus status);
}
