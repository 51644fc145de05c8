// Stand-in for the Facebook Audience Network SDK class of this name: no network; every load reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** An empty banner: no listener is ever set on it, so a load tells no one. */
public class AdView extends RelativeLayout implements Ad {
    /**
     * placementId and adSize are ignored.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    public void loadAd() {
    }
}
