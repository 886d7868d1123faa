/* Stand-in for the Google consent SDK, which is not served here: no consent server; the status is the one that the stand-in form stored on this device. */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
