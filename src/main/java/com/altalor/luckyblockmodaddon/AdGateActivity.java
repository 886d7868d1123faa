/*
 * Shows one add-on's picture and texts, taken from the launching intent, and puts an interstitial
 * ad before the next step. onResume requests an interstitial, and once that load succeeds or fails
 * a banner is requested; the banner becomes visible only when it loads. The continue button shows
 * a ready interstitial and opens MainActivity after it is dismissed, or opens it at once if no ad
 * is ready, and the overridden finish routes closing through a ready interstitial in the same way.
 * A stored consent choice decides whether requests are personalized, and onCreate may show a
 * one-time rating dialog.
 */
package com.altalor.luckyblockmodaddon;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class AdGateActivity extends AppCompatActivity {
    /**
     * Built anew each time the consent menu item is chosen; the listener shows it as soon as it
     * has loaded.
     */
    private ConsentForm consentForm;
    /**
     * Chooses where proceedToMain goes: true opens MainActivity, false finishes; finish resets it
     * to false.
     */
    private boolean openMainOnClose;
    /**
     * Null means no ad is ready, so onResume requests one and the continue button and finish skip
     * the ad.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * Set only in onCreate, so a consent change saved later takes effect on the next onCreate.
     */
    private boolean personalizedAds;
    public static final String prefsName = "Qmnjqorcvafdwfbqd";
    /**
     * Holds the inverse of the consent choice: true means non-personalized.
     */
    private static final String nonPersonalizedAdsKey = "Cbhpxdnbyoma";
    public static final String ratingPrefsName = "kzsfjljuemsqzv";
    /**
     * Set once the rating dialog has been attempted, so it is offered at most once.
     */
    private static final String ratedKey = "Idkcfhsh";
    private Button launchAppButton;
    private Button continueButton;
    String addonKey;
    String titleText;
    String descriptionText;
    String subtitleText;
    String fileName;
    private TextView titleView;
    private TextView descriptionView;
    private TextView subtitleView;

    private void loadConsentForm(){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.k8odmavijq));
        } catch (MalformedURLException ignored) {}

        // If the resource URL is malformed, privacyUrl stays null and is passed to the builder as
        // is.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus,
                            Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including an unknown one, is saved
                        // as non-personalized.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)){
                            savePersonalizedAdsChoice(true);
                        }else {
                            savePersonalizedAdsChoice(false);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form that fails to load or show counts as declining personalized ads.
                        savePersonalizedAdsChoice(false);
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    // Stores true when the user did not choose personalized ads
    private void savePersonalizedAdsChoice(boolean isPersonalized) {
        // commit writes synchronously, so the value is stored before any later read.
        getSharedPreferences(prefsName, MODE_PRIVATE).edit().putBoolean(nonPersonalizedAdsKey, !isPersonalized).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vzgzqdw, menu);
        return true;
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds){
            adRequest = new AdRequest.Builder().build();
        }else{
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAd.loadAd(adRequest);
        // A failed load leaves the banner's visibility as it was; only onAdLoaded makes it
        // visible.
        bannerAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        });
    }


    private void loadInterstitialAd(){
        AdRequest interstitialAdRequest;
        if (personalizedAds){
            interstitialAdRequest = new AdRequest.Builder().build();
        }else{
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            interstitialAdRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // The banner is loaded only from the callbacks below, so its request always follows the
        // interstitial's outcome.
        InterstitialAd.load(this, getString(R.string.Mt731yvgixrytk0e), interstitialAdRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Goes to MainActivity or closes, depending on openMainOnClose at the
                        // moment of dismissal.
                        proceedToMain();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The field is cleared before proceedToMain so that, if this leads to
                        // finish, finish sees no ad and really closes.
                        interstitialAd = null;
                        proceedToMain();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing it once the ad appears keeps that ad from being shown again and
                        // lets onResume load a fresh one when the user returns.
                        interstitialAd = null;
                    }
                });
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                loadBannerAd();
            }
        });
    }

    /**
     * Hides the banner before any full-screen ad or screen change; with no ready ad the next step
     * is taken at once.
     */
    private void showInterstitialOrProceed() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
        else {
            proceedToMain();
        }
    }

    /**
     * Starting MainActivity does not finish this activity, so it remains beneath MainActivity.
     */
    private void proceedToMain() {
        if (openMainOnClose){
            startActivity(new Intent(this, MainActivity.class));
        }else {
            finish();
        }
    }

    /**
     * With an ad ready, finish only shows it; on dismissal proceedToMain sees the flag false and
     * calls finish again, and because onAdShowedFullScreenContent has nulled the field, that
     * second call reaches super.finish.
     */
    @Override
    public void finish() {
        openMainOnClose = false;
        bannerAd.setVisibility(View.GONE);
        if(interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs after returning from a shown ad, since showing it set the field to null.
        if (interstitialAd == null){
            loadInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdouwwlo);

        // preference stuff
        boolean nonPersonalizedChosen = getSharedPreferences(prefsName, MODE_PRIVATE).getBoolean(nonPersonalizedAdsKey, true);
        // personalizedAds is read only here, so a new consent choice applies from the next
        // onCreate. With no stored value, non-personalized ads are requested.
        if (nonPersonalizedChosen){
            personalizedAds = false;
        }else{
            personalizedAds = true;
        }


        bannerAd = findViewById(R.id.bannerAdView);

        // Ask once for a rating after the configured time
        String imgName;
        // Both sides are seconds: current milliseconds divided by 1000 against the resource value
        // parsed as a long, which must be numeric or parseLong throws here.
        long timeNow = System.currentTimeMillis()/1000;
        long timeSet = Long.parseLong(getString(R.string.okh5vcdzwao85));
        if (timeNow > timeSet && !getSharedPreferences(ratingPrefsName, MODE_PRIVATE)
                .getBoolean(ratedKey, false)){
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(AdGateActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.hmyhyeqy, null);
                RatingBar ratingBar = view.findViewById(R.id.oomaioyzkr);
                builder.setTitle(getString(R.string.edlmqxrex));
                builder.setMessage(getString(R.string.ghjonyk));
                builder.setPositiveButton(getString(R.string.X6xmyg2q), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ratings of 4 or more open the store page; lower ones only show a toast.
                        if (ratingBar.getRating() >= 4){
                            try {
                                // The market scheme needs a store app; without one,
                                // ActivityNotFoundException falls back to the web address.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                            }
                        }else {
                            Toast.makeText(AdGateActivity.this, getString(R.string.Bmgohwc), Toast.LENGTH_LONG).show();
                        }
                    }

                });

                // Not cancelable, so the dialog closes only through its positive button.
                builder.setCancelable(false);
                builder.setView(view);
                builder.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Written after the try, so the flag is set even if building the dialog threw, and
            // whatever rating is given.
            getSharedPreferences(ratingPrefsName, MODE_PRIVATE).edit().putBoolean(ratedKey, true).commit();
        }



        // Each value is null if the starting intent lacks that extra.
        addonKey = getIntent().getStringExtra("Uzbpr7sah1vb");
        titleText = getIntent().getStringExtra("Cemxfboge8t");
        descriptionText = getIntent().getStringExtra("Cmpgksschxjtcsoq");
        subtitleText = getIntent().getStringExtra("Jgzlowmt7tk0oh3");
        fileName = getIntent().getStringExtra("Xhgpfui");

        ImageView iv = findViewById(R.id.bvw8gjge);
        // For addonKey "3" the name is "wlflvgkah3a"; getIdentifier returns 0 when no drawable has
        // that name.
        imgName = "wlflvgkah" + addonKey + "a";
        int resID = getResources().getIdentifier(imgName, "drawable", getPackageName());
        iv.setImageResource(resID);

        titleView = findViewById(R.id.Ptltnvxudfwltb30);
        descriptionView = findViewById(R.id.aldv7avvcnx);
        subtitleView = findViewById(R.id.t2izwjmmluvu);

        titleView.setText(titleText);
        descriptionView.setText(descriptionText);
        subtitleView.setText(subtitleText);

        launchAppButton = findViewById(R.id.N5hi07rc);
        continueButton = findViewById(R.id.L4o4jphj);

        launchAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns null when the package named by the resource is not installed or has no
                // launcher entry, and the dialog is shown instead.
                Intent goIntent = getPackageManager().getLaunchIntentForPackage(getString(R.string.Piolayjhgprifc9p8));
                if (goIntent != null) {
                    // NEW_TASK starts the other app in its own task.
                    goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goIntent);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdGateActivity.this);
                    builder.setTitle(getString(R.string.Ahuqvzf4r9n2aj))
                            .setMessage(getString(R.string.Moou1oad2lz))
                            .setPositiveButton(getString(R.string.unyxyy9cf8), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before showing, so both the dismissal callback and the no-ad path open
                // MainActivity.
                openMainOnClose = true;
                showInterstitialOrProceed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Exceptions from building or loading the form are swallowed so the menu keeps working.
        if (id == R.id.Tnrryk2tm7gdumk8) {
            try {
                loadConsentForm();
            } catch (Exception e) {
            }
        }else if (id == R.id.Kahkdnz){
            // Opens the same URL that the consent form gets as its privacy link.
            Uri uri = Uri.parse(getString(R.string.k8odmavijq));
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
            }
        }

        // Returns true for every item, including unmatched ones, marking them all handled.
        return true;
    }
}
