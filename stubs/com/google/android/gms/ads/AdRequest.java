/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server, ads load at once. */
package com.google.android.gms.ads;

import android.os.Bundle;

/** An ad request; the stand-in sends it nowhere. */
public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
