/*
 * Stand-in for Google Mobile Ads' ad request (see MobileAds): holds nothing and is sent nowhere.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
