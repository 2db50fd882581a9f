// Stand-in for Google's ads SDK (an ad service, not rebuilt here): the callbacks MainActivity overrides,
// doing nothing. a(): an ad has loaded; c(): the ad was closed.
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }

    public void c() {
    }
}
