// Stand-in for the ad SDK's AdRequest (stubs/, not the real SDK): a request that no ad answers.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
