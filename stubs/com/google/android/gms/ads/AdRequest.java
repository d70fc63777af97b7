package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad request: an empty request built by its Builder. */
public class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
