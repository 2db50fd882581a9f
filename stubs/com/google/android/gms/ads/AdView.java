// Stand-in for Google's ads SDK (an ad service, not rebuilt here): a banner that a layout inflates and
// that shows nothing. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This does nothing here, unlike the SDK, which requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
