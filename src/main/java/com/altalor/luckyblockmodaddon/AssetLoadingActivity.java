/*
 * Shows an add-on's image and texts taken from the launching intent. Tapping Start copies a
 * bundled asset into app-private storage while a background thread animates two simulated progress
 * phases. Tapping Continue shows a loaded interstitial, if one is held, before opening
 * LoadingAdActivity with the same five extras. Ad requests are personalized or non-personalized
 * ("npa") according to a stored preference, and the options menu can reopen the consent form to
 * change it. The interstitial reloads on each resume when none is held, banner loading follows its
 * load result, and launchDetailOnExit decides whether dismissing the interstitial opens the next
 * screen or finishes the activity.
 */
package com.altalor.luckyblockmodaddon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class AssetLoadingActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate and forwarded unchanged to the next screen in
     * proceedToNextScreen.
     */
    String addonKey, titleText, descriptionText, subtitleText, fileName;

    private TextView titleView, descriptionView, subtitleView, statusView, percentView;
    private ProgressBar progressBar;
    private Button startButton, continueButton;

    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    /**
     * personalizedAds is read from preferences only in onCreate; launchDetailOnExit is set true
     * only by the Continue button and cleared by finish().
     */
    private boolean personalizedAds, launchDetailOnExit;
    private ConsentForm consentForm;
    /**
     * Same preference file name and key as ConsentCheckActivity, so the choice saved there is read
     * here; the stored value is the inverse of the choice, true meaning non-personalized.
     */
    private static final String NON_PERSONALIZED_ADS_KEY = "Cbhpxdnbyoma";
    public static final String PREFS_NAME = "Qmnjqorcvafdwfbqd";

    /**
     * Shared between the background progress thread and the runnables posted to the main thread; a
     * posted runnable reads the value when it runs, not when it was posted.
     */
    private int progress = 0;
    /**
     * Created during activity construction, so posted runnables run on the main thread where views
     * may be touched.
     */
    private Handler handler = new Handler();

    /**
     * If the privacy URL string is malformed the exception is ignored and a null URL is passed to
     * the builder. Load errors are ignored, so the menu action may simply show nothing.
     */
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
                // Any status other than PERSONALIZED is saved as non-personalized. The new choice
                // only affects requests made after personalizedAds is next read in onCreate, not
                // this instance.
                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    savePersonalizedAdsChoice(true);
                } else {
                    savePersonalizedAdsChoice(false);
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {

            }
        }).withNonPersonalizedAdsOption().withPersonalizedAdsOption().build();
        consentForm.load();
    }

    /**
     * Stores the negation: choice true writes false under the key.
     */
    private void savePersonalizedAdsChoice(boolean choice) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean(NON_PERSONALIZED_ADS_KEY, !choice).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_asset_loading, menu);
        return true;
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            // The "npa" = "1" extra on the AdMob adapter bundle is how the request asks for
            // non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAd.loadAd(adRequest);
        // The banner stays hidden until a load succeeds; a failed load leaves its visibility
        // unchanged.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        });
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // The banner is loaded only after this interstitial load either succeeds or fails, so
        // banner display waits on the interstitial attempt.
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
                // Dismissal and show failure both continue to proceedToNextScreen, which opens the
                // next screen or finishes depending on launchDetailOnExit.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        proceedToNextScreen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        interstitialAd = null;
                        proceedToNextScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the reference once shown means each interstitial is shown at
                        // most once, the finish() reached after dismissal takes the real-finish
                        // branch, and onResume loads a fresh one.
                        interstitialAd = null;
                    }
                });
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
                loadBannerAd();
            }
        });
    }

    private void showInterstitialOrProceed() {
        // The banner is hidden before leaving, whether or not an interstitial is shown.
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedToNextScreen();
        }
    }

    private void proceedToNextScreen() {
        // The extras use the same keys this activity reads in onCreate, so the next screen
        // receives identical data. This activity is not finished and stays in the back stack.
        if (launchDetailOnExit) {
            Intent assetDetail = new Intent(this, LoadingAdActivity.class);
            assetDetail.putExtra("Uzbpr7sah1vb", addonKey);
            assetDetail.putExtra("Cemxfboge8t", titleText);
            assetDetail.putExtra("Cmpgksschxjtcsoq", descriptionText);
            assetDetail.putExtra("Jgzlowmt7tk0oh3", subtitleText);
            assetDetail.putExtra("Xhgpfui", fileName);
            startActivity(assetDetail);
        } else {
            finish();
        }
    }

    /**
     * Any finish, including from Back, first clears launchDetailOnExit. If an interstitial is held
     * it is shown instead of finishing. The show callback nulls it, and dismissal calls
     * proceedToNextScreen, which calls finish() again and this time reaches super.finish().
     */
    @Override
    public void finish() {
        launchDetailOnExit = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from the next screen the shown interstitial has been cleared, so a new
        // one is requested here.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_loading);

        // Determine personalization choice
        if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(NON_PERSONALIZED_ADS_KEY, true)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        bannerAd = findViewById(R.id.bannerAdView);

        // Get data passed in the intent
        addonKey = getIntent().getStringExtra("Uzbpr7sah1vb");
        titleText = getIntent().getStringExtra("Cemxfboge8t");
        descriptionText = getIntent().getStringExtra("Cmpgksschxjtcsoq");
        subtitleText = getIntent().getStringExtra("Jgzlowmt7tk0oh3");
        fileName = getIntent().getStringExtra("Xhgpfui");

        // Set content
        ImageView assetImage = findViewById(R.id.asset_image);
        // The drawable is looked up by a name built from addonKey at runtime; getIdentifier
        // returns 0 when no drawable has that name.
        String assetResource = "wlflvgkah" + addonKey + "a";
        assetImage.setImageResource(getResources().getIdentifier(assetResource , "drawable",getPackageName()));
        titleView = findViewById(R.id.title_text);
        descriptionView = findViewById(R.id.description_text);
        subtitleView = findViewById(R.id.subtitle_text);
        titleView.setText(titleText);
        descriptionView.setText(descriptionText);
        subtitleView.setText(subtitleText);

        // Transfer data elements
        startButton = findViewById(R.id.start_button);
        continueButton = findViewById(R.id.continue_button);
        statusView = findViewById(R.id.status_text);
        progressBar = findViewById(R.id.progress_bar);
        percentView = findViewById(R.id.percent_text);
        // Continue stays hidden until the progress task posts its final step.
        continueButton.setVisibility(View.INVISIBLE);

        // Runnable method which creates simulated transfer process with randomized speed
        Runnable progressTask = new Runnable() {
            public void run() {
                SystemClock.sleep(1726);

                while (progress < 100) {
                    int stepDelay = new Random().nextInt(425) + 5;
                    progress++;

                    SystemClock.sleep(stepDelay);

                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            percentView.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                handler.post(new Runnable() {
                    public void run() {
                        // Written explicitly after the loop so the label ends at exactly 100% once
                        // the loop's queued updates have run.
                        percentView.setText("100%");
                        statusView.setText(getString(R.string.status_first_step_done));
                    }
                });

                SystemClock.sleep(1826);
                // Reset between phases so the second loop counts up from 1 again. Steps there wait
                // 5–369 ms.
                progress = 0;
                handler.post(new Runnable() {
                    public void run() {
                        statusView.setText(getString(R.string.status_second_step));
                    }
                });

                while (progress < 100) {
                    int stepDelay = new Random().nextInt(365) + 5;
                    progress++;

                    SystemClock.sleep(stepDelay);

                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            percentView.setText(String.valueOf(progress) + "%");
                        }
                    });
                }

                handler.post(new Runnable() {
                    public void run() {
                        percentView.setText("100%");
                        // Reset on the main thread after the worker has finished, ready for
                        // another run.
                        progress = 0;
                        continueButton.setVisibility(View.VISIBLE);
                        statusView.setText(getString(R.string.status_done));
                    }
                });
            }
        };

        // Start button starts transfer process simulation and moves bundled asset to internal storage
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled so a second progress thread cannot start while one runs; the Continue
                // handler re-enables it.
                startButton.setEnabled(false);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentView.setVisibility(View.VISIBLE);
                statusView.setText(getString(R.string.status_starting));
                statusView.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.INVISIBLE);

                // Launch the task to fake transfer progress
                new Thread(progressTask).start();

                // Move the asset to internalStorage
                String path = addonKey + getString(R.string.asset_file_suffix);

                try (InputStream inputStream = getAssets().open(path); FileOutputStream fileOutputStream = openFileOutput(fileName, MODE_PRIVATE)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at end of stream, which ends the loop; up to 1024 bytes are
                    // written per pass.
                    while ((read = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // An open, read or write failure is only logged; the progress animation and
                    // Continue button still proceed as if the copy succeeded.
                    e.printStackTrace();
                }
            }
        });

        // Continue button resets the transfer views and proceeds to next screen
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restores the initial screen state so Start works again when the user returns to
                // this activity.
                startButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                percentView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progress = 0;
                percentView.setText("");

                // Set before showing the interstitial so its dismissal opens the next screen
                // rather than finishing.
                launchDetailOnExit = true;
                showInterstitialOrProceed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including unrecognized ids. Failures to open the privacy
        // URL, such as no app handling the intent, and failures to build the consent form are
        // silently ignored.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_privacy_policy:
                String url = getString(R.string.privacy_policy_url);
                Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    this.startActivity(privacyPolicyIntent);
                } catch (Exception e) {

                }
                break;
            case R.id.action_consent_settings:
                try {
                    showConsentForm();
                } catch (Exception e) {

                }
        }
        return true;
    }

}
