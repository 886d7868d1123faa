/* Stand-in for the Google consent SDK, which is not served here: no consent server; the status is the one that the stand-in form stored on this device. */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

/** A plain dialog with one button for each option that the builder enabled. */
public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean nonPersonalizedOption, personalizedOption;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        nonPersonalizedOption = builder.nonPersonalizedOption;
        personalizedOption = builder.personalizedOption;
    }

    public void load() {
        if (privacyUrl == null) {
            listener.onConsentFormError("The form needs a privacy policy URL");
        } else {
            listener.onConsentFormLoaded();
        }
    }

    public void show() {
        listener.onConsentFormOpened();
        // Shows a plain dialog with fixed English text, where the SDK's form is a web page shown
        // in a WebView.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads consent")
                .setMessage("Choose the ads that you see. Privacy policy: " + privacyUrl)
                .setCancelable(false);
        if (personalizedOption) {
            dialog.setPositiveButton("Personalized ads", choice(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalizedOption) {
            dialog.setNegativeButton("Non-personalized ads", choice(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
    }

    private DialogInterface.OnClickListener choice(final ConsentStatus status) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ConsentInformation.store(context, status);
                // Always passes false for preferring ad-free; the SDK's builder also offers
                // withAdFreeOption, absent here.
                listener.onConsentFormClosed(status, false);
            }
        };
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean nonPersonalizedOption, personalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
