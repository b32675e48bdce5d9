// Stand-in for Google Mobile Ads' banner AdView (no registry here serves that SDK): an empty view
// that records the request it was given. It shows no ad and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * Stays true after any loadAd, unlike the SDK, where loading ends.
     */
    public boolean isLoading() {
        return request != null;
    }
}
