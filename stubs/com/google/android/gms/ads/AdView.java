/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server, ads load at once. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/** A banner's place in a layout: a plain view whose ad loads on the main looper's next turn. */
public class AdView extends View {
    private AdListener adListener;
    private AdRequest loadedRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The request of the last load, which a real banner would send to the ad server. */
    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }

    /** Reports the load to the listener that is set by the time the main looper runs it. */
    public void loadAd(AdRequest adRequest) {
        // Always reports onAdLoaded, fetching nothing; the SDK's banner fetches over the network
        // and may report onAdFailedToLoad.
        loadedRequest = adRequest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
