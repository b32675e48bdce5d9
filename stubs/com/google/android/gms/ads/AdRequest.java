// Stand-in for Google Mobile Ads' AdRequest (no registry here serves that SDK): only the members
// that the app calls. It carries nothing and asks no server.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
