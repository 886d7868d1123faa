/*
 * Acts as a launch gate: it asks the consent SDK for the user's status under the app's publisher
 * id and turns that status into a personalized or non-personalized choice. It stores the choice in
 * the preference AssetLoadingActivity reads, then starts MainActivity and finishes. Outside the
 * EEA the choice is personalized. Inside the EEA or an unknown region, a known status is saved
 * directly, while UNKNOWN shows the consent form first. A failed status request or form error is
 * saved as non-personalized.
 */
package com.altalor.luckyblockmodaddon;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentCheckActivity extends AppCompatActivity {

    private ConsentForm consentForm;
    /**
     * Must match the name and key in AssetLoadingActivity. The stored value is true when ads
     * should be non-personalized.
     */
    public static final String PREFS_NAME = "Qmnjqorcvafdwfbqd";
    private static final String NON_PERSONALIZED_ADS_KEY = "Cbhpxdnbyoma";

    private void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String publisherId = getString(R.string.publisher_id);
        String[] publisherIds = {publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Only requests located in the EEA or an unknown region depend on the reported
                // status; all others are saved as personalized.
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        case UNKNOWN:
                            showConsentForm();
                            break;
                        case NON_PERSONALIZED:
                            savePersonalizedChoiceAndContinue(false);
                            break;
                        case PERSONALIZED:
                            savePersonalizedChoiceAndContinue(true);
                            break;
                    }
                } else {
                    savePersonalizedChoiceAndContinue(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed status request still moves on to MainActivity, defaulting to
                // non-personalized ads.
                savePersonalizedChoiceAndContinue(false);
            }
        });
    }

    private void savePersonalizedChoiceAndContinue(boolean choice) {
        // Stores the negated choice with commit, which writes synchronously before the next
        // activity is started.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean(NON_PERSONALIZED_ADS_KEY, !choice).commit();

        Intent startApp = new Intent(this, MainActivity.class);
        startActivity(startApp);
        // Finishing removes this gate from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                consentForm.show();
            }

            @Override
            public void onConsentFormOpened() {

            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Any closed status other than PERSONALIZED, including UNKNOWN, is saved as
                // non-personalized.
                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    savePersonalizedChoiceAndContinue(true);
                } else {
                    savePersonalizedChoiceAndContinue(false);
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // A form error still continues to MainActivity rather than leaving the user on
                // this screen.
                savePersonalizedChoiceAndContinue(false);
            }
        }).withNonPersonalizedAdsOption().withPersonalizedAdsOption().build();
        consentForm.load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_check);

        requestConsentInfo();
    }

}
