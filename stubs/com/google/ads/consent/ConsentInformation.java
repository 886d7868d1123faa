/* Stand-in for the Google consent SDK, which is not served here: no consent server; the status is the one that the stand-in form stored on this device. */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String STATUS_KEY = "consent_status";
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        // Not shared, unlike the SDK's single instance.
        return new ConsentInformation(context);
    }

    static SharedPreferences storage(Context context) {
        return context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    static void store(Context context, ConsentStatus status) {
        storage(context).edit().putString(STATUS_KEY, status.name()).commit();
    }

    /** Answers at once with the status last stored on this device, UNKNOWN before any. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Never fails; the SDK asks Google's server and may call onFailedToUpdateConsentInfo.
        String stored = storage(context).getString(STATUS_KEY, ConsentStatus.UNKNOWN.name());
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(stored));
    }

    /** With no server to place the device, it is taken to be in the EEA. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
