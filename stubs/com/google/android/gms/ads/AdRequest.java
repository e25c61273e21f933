// Stand-in for AdMob's AdRequest (ads are not available here): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public Builder() {}

        // Builds the request.
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
