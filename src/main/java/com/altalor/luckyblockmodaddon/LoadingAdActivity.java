/*
 * Shows an item screen whose title, description, subtitle and image come from intent extras, and
 * runs a two-phase progress display on a background thread paced by random delays, after which a
 * continue button appears. Pressing continue shows a loaded interstitial ad, or skips it if none
 * is ready, and then starts AdGateActivity with the same five extras. Ads are requested
 * personalized or non-personalized according to a flag in shared preferences, which the consent
 * form from the options menu writes. An interstitial is requested on each resume while none is
 * held, and the banner is requested only after that load succeeds or fails. finish() is overridden
 * to show a held interstitial first, reusing the ad's dismissal path to close.
 */
package com.altalor.luckyblockmodaddon;

import android.content.Intent;
import android.content.SharedPreferences;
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class LoadingAdActivity extends AppCompatActivity {

    /**
     * Preference key for the stored non-personalized flag; savePersonalizedAdsChoice writes it and
     * onCreate reads it.
     */
    private static final String nonPersonalizedAdsKey = "Cbhpxdnbyoma";
    /**
     * Name of the shared preferences file that holds that flag.
     */
    public static final String prefsName = "Qmnjqorcvafdwfbqd";

    private TextView statusView, percentText, titleView, descriptionView, subtitleView;
    private ProgressBar progressBar;
    private AdView bannerAd;
    /**
     * Set once in onCreate from the stored flag; both ad loaders use it to choose between a plain
     * request and one carrying the "npa" extra.
     */
    private boolean personalizedAds;
    /**
     * Holds a loaded interstitial until it is shown; null means none is ready, which tells
     * onResume to load and finish() to close directly.
     */
    private InterstitialAd interstitialAd;
    /**
     * Chooses the branch in proceedAfterAd: set to true only by the continue button and cleared by
     * finish().
     */
    private boolean launchNextOnExit;
    /**
     * Step counter from 0 to 100 for each progress phase, written by the progress thread and by
     * UI-thread code.
     */
    private int progress = 0;
    private Button startButton, continueButton;
    private Handler uiHandler = new Handler();
    private ConsentForm consentForm;
    /**
     * Read from the incoming intent in onCreate and passed on unchanged to AdGateActivity.
     */
    String addonKey, titleText, descriptionText, subtitleText, fileName;

    /**
     * The form is shown only from its loaded callback, so load() must be called after build(); the
     * user's choice is saved when the form closes.
     */
    private void loadConsentForm() {
        URL url = null;
        try {
            url = new URL(getString(R.string.k8odmavijq));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(LoadingAdActivity.this, url)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, such as NON_PERSONALIZED or UNKNOWN,
                        // is saved as a non-personalized choice.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            savePersonalizedAdsChoice(true);
                        } else {
                            savePersonalizedAdsChoice(false);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withNonPersonalizedAdsOption().withPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    // The stored flag is the inverse of the user's choice: true when personalized ads were not chosen
    private void savePersonalizedAdsChoice(boolean isPersonalized) {
        Boolean adsPref = true;
        if (isPersonalized) {
            adsPref = false;
        }
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefs.edit().putBoolean(nonPersonalizedAdsKey, adsPref).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vzgzqdw, menu);
        return true;
    }

    /**
     * The AdMob "npa" extra with value "1" requests non-personalized ads; the banner stays hidden
     * until a load succeeds and the listener makes it visible.
     */
    private void loadBannerAd() {
        AdRequest bannerAdRequest;
        if (personalizedAds) {
            bannerAdRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            bannerAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        bannerAd.loadAd(bannerAdRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
    }

    private void loadInterstitial() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }

        // Uses the ad unit id from resources; on success the ad is kept and its callbacks are
        // registered, and both outcomes then start the banner load.
        InterstitialAd.load(this, getString(R.string.ci66egvatevq04), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // By the time the ad is dismissed, onAdShowedFullScreenContent has already
                        // cleared interstitialAd, so a later finish() will not show it again.
                        proceedAfterAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        proceedAfterAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                    }
                });
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
                loadBannerAd();
            }
        });
    }

    /**
     * The banner is hidden before the ad shows; when no interstitial is loaded, control goes
     * straight to proceedAfterAd, so a continue press moves on whether or not an ad was ready.
     */
    private void showInterstitial() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(LoadingAdActivity.this);
        } else {
            proceedAfterAd();
        }
    }

    /**
     * When launchNextOnExit is set, the five values are forwarded under the same extra keys
     * onCreate read them from, and this activity is not finished, so it stays on the back stack.
     * Otherwise the path came from finish(), and calling it again closes the activity.
     */
    private void proceedAfterAd() {
        if (launchNextOnExit) {
            Intent creationIntent = new Intent(this, AdGateActivity.class);
            creationIntent.putExtra("Uzbpr7sah1vb", addonKey);
            creationIntent.putExtra("Cemxfboge8t", titleText);
            creationIntent.putExtra("Cmpgksschxjtcsoq", descriptionText);
            creationIntent.putExtra("Jgzlowmt7tk0oh3", subtitleText);
            creationIntent.putExtra("Xhgpfui", fileName);
            startActivity(creationIntent);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Cleared first so that closing the interstitial shown here leads back into finish()
        // rather than launching AdGateActivity; by then onAdShowedFullScreenContent or
        // onAdFailedToShowFullScreenContent has nulled interstitialAd, so the second pass reaches
        // super.finish().
        launchNextOnExit = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(LoadingAdActivity.this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (interstitialAd == null) {
            loadInterstitial();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yumgoyd2xyg87ba3);

        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        // A missing key reads as true, like a non-personalized choice, so until a consent choice
        // has been saved, the requests ask for non-personalized ads.
        if (prefs.getBoolean(nonPersonalizedAdsKey, true)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        bannerAd = findViewById(R.id.bannerAdView);

        addonKey = getIntent().getStringExtra("Uzbpr7sah1vb");
        titleText = getIntent().getStringExtra("Cemxfboge8t");
        descriptionText = getIntent().getStringExtra("Cmpgksschxjtcsoq");
        subtitleText = getIntent().getStringExtra("Jgzlowmt7tk0oh3");
        fileName = getIntent().getStringExtra("Xhgpfui");

        ImageView displayImageView = findViewById(R.id.bvw8gjge);
        // If addonKey is null, the name contains "null". getIdentifier returns 0 when no drawable
        // matches.
        String resourceName = "wlflvgkah" + addonKey + "b";
        // Example: an addonKey of "7" looks up the drawable named "wlflvgkah7b".
        int resourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
        displayImageView.setImageResource(resourceId);

        titleView = findViewById(R.id.Ptltnvxudfwltb30);
        descriptionView = findViewById(R.id.aldv7avvcnx);
        subtitleView = findViewById(R.id.t2izwjmmluvu);

        titleView.setText(titleText);
        descriptionView.setText(descriptionText);
        subtitleView.setText(subtitleText);

        startButton = findViewById(R.id.q2zcadzxaw02o8v);
        continueButton = findViewById(R.id.l9abfvx);
        statusView = findViewById(R.id.Vhtbjftst);
        progressBar = findViewById(R.id.vchrptrho);
        percentText = findViewById(R.id.vzsaay0dehm7o5zaw);
        // Continue stays hidden until the second progress phase posts its final update.
        continueButton.setVisibility(View.INVISIBLE);

        // Runs on a new thread for each start press. It waits 1681 ms, counts to 100 with random
        // sleeps, shows the first done status, waits 1781 ms, resets, and counts to 100 again with
        // shorter sleeps before revealing continue. View changes are posted to uiHandler, which
        // was created with the activity on the main thread, because views must be touched there.
        Runnable progressRunner = new Runnable() {
            public void run() {
                SystemClock.sleep(1681);
                while (progress < 100) {
                    // nextInt(465) gives 0 to 464, so each step sleeps 5 to 469 ms; the mean is
                    // 237 ms, which makes this phase about 23.7 s over 100 steps.
                    final int stepDelay = new Random().nextInt(465) + 5;
                    progress++;
                    SystemClock.sleep(stepDelay);
                    uiHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            percentText.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                uiHandler.post(new Runnable() {
                    public void run() {
                        percentText.setText("100%");
                        statusView.setText(getString(R.string.Cwmrz0dw7));
                    }
                });
                SystemClock.sleep(1781);
                // Reset so that the second loop again runs 100 steps from 0.
                progress = 0;
                uiHandler.post(new Runnable() {
                    public void run() {
                        statusView.setText(getString(R.string.R1fat5drt));
                    }
                });
                while (progress < 100) {
                    // Each step sleeps 5 to 349 ms with a mean of 177 ms, about 17.7 s for this
                    // phase.
                    final int stepDelay = new Random().nextInt(345) + 5;
                    progress++;
                    SystemClock.sleep(stepDelay);
                    uiHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            percentText.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                uiHandler.post(new Runnable() {
                    public void run() {
                        percentText.setText("100%");
                        // Reset on the main thread after both loops, ready for the next run
                        // started by the start button.
                        progress = 0;
                        continueButton.setVisibility(View.VISIBLE);
                        statusView.setText(getString(R.string.Fstea4e2rq));
                    }
                });
            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled so a second thread cannot be started; only the continue button, which
                // is hidden until the run ends, enables it again.
                startButton.setEnabled(false);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                statusView.setText(getString(R.string.Euvhi4md));
                statusView.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                Thread progressThread = new Thread(progressRunner);
                progressThread.start();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progress = 0;
                percentText.setText("");
                // Set before showInterstitial so that the ad callbacks, or the direct call when no
                // ad is loaded, launch AdGateActivity instead of finishing.
                launchNextOnExit = true;
                showInterstitial();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Opens the same URL string the consent form uses; any failure to start a viewer, such as
        // no app handling the link, is ignored.
        if (itemId == R.id.Kahkdnz) {
            Uri privacyPolicyLink = Uri.parse(getString(R.string.k8odmavijq));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, privacyPolicyLink));
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId == R.id.Tnrryk2tm7gdumk8) {
            try {
                loadConsentForm();
            } catch (Exception ignored) {
            }
            return true;
        }
        // Items that match neither id are also reported as handled.
        return true;
    }
}
