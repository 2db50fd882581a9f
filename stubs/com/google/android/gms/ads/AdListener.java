// Stand-in for Google's ads SDK (an ad service, not rebuilt here): the callbacks MainActivity overrides,
// doing nothing.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
