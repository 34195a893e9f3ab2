// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest): no ad service
// here, the request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
