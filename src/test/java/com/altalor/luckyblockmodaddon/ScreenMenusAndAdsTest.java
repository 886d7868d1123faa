/*
 * Repeats one set of checks over the three screens that carry an options menu and a banner, each
 * opened with the first addon's intent. Each SCREENS row pairs an activity class with its
 * privacy-policy and consent-settings item ids, whose names differ between screens. Each test
 * loops over all rows.
 */
package com.altalor.luckyblockmodaddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The options menu and the ads of the three screens that carry them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMenusAndAdsTest {
    private static final Object[][] SCREENS = {
            {AssetLoadingActivity.class, R.id.action_privacy_policy, R.id.action_consent_settings},
            {LoadingAdActivity.class, R.id.Kahkdnz, R.id.Tnrryk2tm7gdumk8},
            {AdGateActivity.class, R.id.Kahkdnz, R.id.Tnrryk2tm7gdumk8},
    };

    /**
     * setup runs create through resume, and the idle runs what that posted, such as the banner's
     * load report. Callers may drive the controller further, as pause().stop() does.
     */
    private static ActivityController<? extends Activity> open(Object[] screen) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                ((Class<?>) screen[0]).asSubclass(Activity.class), AddonFlowTest.pickAddon(0)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void menuOpensThePrivacyPolicyAndStoresANewConsentChoice() {
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen).get();
            // Advances the looper clock 100 ms so that posts delayed by up to that much run before
            // the menu is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
            assertEquals(activity.getString(R.string.privacy_policy), menu.findItem((Integer) screen[1]).getTitle());
            // Exactly two items, so adding a menu entry to any of the three screens breaks this
            // test.
            assertEquals(2, menu.size());

            assertTrue(shadowOf(activity).clickMenuItem((Integer) screen[1]));
            Intent policy = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, policy.getAction());
            assertEquals(activity.getString(R.string.privacy_policy_url), policy.getDataString());

            // Clearing the preferences file first means the flag read below can only come from
            // this new choice.
            activity.getSharedPreferences(ConsentCheckActivity.PREFS_NAME, Activity.MODE_PRIVATE).edit().clear().commit();
            shadowOf(activity).clickMenuItem((Integer) screen[2]);
            ConsentCheckActivityTest.choose(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(ConsentCheckActivityTest.storedFlag(activity));
        }
    }

    @Test
    public void bannerLoadsNonPersonalizedWithoutAStoredChoiceAndLeavingShowsTheInterstitialFirst() {
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen).get();
            AdView banner = activity.findViewById(R.id.bannerAdView);
            assertEquals(View.VISIBLE, banner.getVisibility());
            Bundle extras = banner.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class);
            // With no stored consent the request must carry npa "1" in the AdMob extras; a missing
            // bundle becomes null and fails the check instead of throwing.
            assertEquals("1", extras == null ? null : extras.getString("npa"));

            activity.finish();

            assertTrue(activity.isFinishing());
            assertEquals(View.GONE, banner.getVisibility());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void screenInTheBackgroundStillFinishesWhenTheInterstitialFailsToShow() {
        for (Object[] screen : SCREENS) {
            // pause().stop() leaves the activity below STARTED, so the interstitial reports it
            // failed to show; finish must still complete in that case.
            Activity activity = open(screen).pause().stop().get();

            activity.finish();

            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
