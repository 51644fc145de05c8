// Stand-in for the Facebook Audience Network SDK class of this name: no network; every load reports no fill.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
