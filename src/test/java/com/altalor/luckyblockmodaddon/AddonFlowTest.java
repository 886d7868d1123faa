/*
 * Drives the app's screens under Robolectric as a user would, from a tap on the list through both
 * progress screens to the last screen's buttons and rating dialog. The helpers chain: pickAddon
 * gives the intent that AssetLoadingActivity receives, and throughAssetLoading and
 * throughLoadingAd each run one screen and return the intent it starts. Each test can therefore
 * compare the five extras at every hop. Helpers idle the main looper after acting so that posted
 * callbacks have run before any assert.
 */
package com.altalor.luckyblockmodaddon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddonFlowTest {
    /**
     * extras returns values in this order, which is MainActivity's key, title, description,
     * subtitle and file-name order, so expected arrays must list them the same way.
     */
    private static final String[] EXTRA_KEYS = {"Uzbpr7sah1vb", "Cemxfboge8t", "Cmpgksschxjtcsoq", "Jgzlowmt7tk0oh3", "Xhgpfui"};

    /**
     * setup runs create, start and resume; the extra idle then runs whatever those steps posted to
     * the main looper before the caller asserts.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A missing extra leaves null in its slot, so a dropped key shows up as an array mismatch
     * rather than an exception.
     */
    private static String[] extras(Intent intent) {
        String[] values = new String[EXTRA_KEYS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = intent.getStringExtra(EXTRA_KEYS[i]);
        }
        return values;
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
     * next start; when nothing started it returns null and getComponent throws.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The intent that a tap on the main list's addon at this position sends. */
    static Intent pickAddon(int position) {
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.addon_list);
        // A null view is enough because MainActivity's listener uses only the position.
        list.performItemClick(null, position, position);
        return next(main, AssetLoadingActivity.class);
    }

    /** Presses Start, waits for both phases to end and shows that Continue then appears. */
    private static void runBothPhases(Activity activity, int startId, int continueId, int statusId, String doneStatus)
            throws InterruptedException {
        Button startButton = activity.findViewById(startId);
        Button continueButton = activity.findViewById(continueId);
        startButton.performClick();
        assertFalse(startButton.isEnabled());
        // Polls for at most 3000 rounds of 10 ms, about 30 seconds. Sleeping gives work off the
        // test thread real time, and idling runs what that work posted to the main looper.
        for (int i = 0; i < 3000 && continueButton.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(doneStatus, ((TextView) activity.findViewById(statusId)).getText().toString());
        continueButton.performClick();
        assertTrue(startButton.isEnabled());
    }

    private static Intent throughAssetLoading(AssetLoadingActivity activity) throws Exception {
        runBothPhases(activity, R.id.start_button, R.id.continue_button, R.id.status_text,
                activity.getString(R.string.status_done));
        return next(activity, LoadingAdActivity.class);
    }

    static Intent throughLoadingAd(Intent intent) throws Exception {
        LoadingAdActivity activity = start(LoadingAdActivity.class, intent);
        runBothPhases(activity, R.id.q2zcadzxaw02o8v, R.id.l9abfvx, R.id.Vhtbjftst,
                activity.getString(R.string.Fstea4e2rq));
        return next(activity, AdGateActivity.class);
    }

    @Test
    public void mainListShowsTheBundledAddonsAndATapOpensTheFirstProgressScreen() {
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.addon_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lucky Block Classic", list.getAdapter().getItem(0));

        assertArrayEquals(new String[] {"sky", "Lucky Block Sky", "Lucky blocks that float in the sky, far from the ground.",
                "Blocks and islands", "lucky_block_sky.mcaddon"}, extras(pickAddon(1)));
    }

    @Test
    public void startCopiesTheAddonAndContinueOpensTheSecondProgressScreen() throws Exception {
        Intent pick = pickAddon(0);
        AssetLoadingActivity activity = start(AssetLoadingActivity.class, pick);
        assertNotNull(((ImageView) activity.findViewById(R.id.asset_image)).getDrawable());
        assertEquals("Lucky Block Classic", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        Intent loadingAd = throughAssetLoading(activity);

        // The copy takes the file-name extra's name while the asset read is classic.mcaddon, so
        // the extra names only the target file.
        File copied = new File(activity.getFilesDir(), "lucky_block_classic.mcaddon");
        try (InputStream asset = activity.getAssets().open("classic.mcaddon")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
        }
        // The second screen must receive all five extras unchanged.
        assertArrayEquals(extras(pick), extras(loadingAd));
    }

    @Test
    public void secondProgressScreenRunsBothPhasesAndOpensTheLastScreen() throws Exception {
        Intent pick = pickAddon(1);
        Intent adGate = throughLoadingAd(throughAssetLoading(start(AssetLoadingActivity.class, pick)));
        assertArrayEquals(extras(pick), extras(adGate));
    }

    @Test
    public void lastScreenLaunchesTheGameOnlyWhenInstalledAndContinueReturnsToTheList() throws Exception {
        Intent adGate = throughLoadingAd(throughAssetLoading(start(AssetLoadingActivity.class, pickAddon(0))));
        AdGateActivity activity = start(AdGateActivity.class, adGate);
        assertEquals("Lucky blocks that drop random items when broken.",
                ((TextView) activity.findViewById(R.id.aldv7avvcnx)).getText().toString());
        // The game's package name is a string resource; the launch below must target that
        // package's launcher activity.
        String game = activity.getString(R.string.Piolayjhgprifc9p8);

        activity.findViewById(R.id.N5hi07rc).performClick();
        // With the game not installed, the click starts nothing and instead shows a dialog titled
        // with the Ahuqvzf4r9n2aj string.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog notInstalled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notInstalled.isShowing());
        assertEquals(activity.getString(R.string.Ahuqvzf4r9n2aj),
                ((TextView) notInstalled.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Registering an activity with a MAIN/LAUNCHER filter makes Robolectric's package manager
        // report the game as installed, so the same click now launches it.
        ComponentName gameActivity = new ComponentName(game, game + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gameActivity);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gameActivity, launcher);
        activity.findViewById(R.id.N5hi07rc).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(gameActivity, launched.getComponent());
        // NEW_TASK must be set, which starts the game in a task of its own rather than on top of
        // this screen.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        activity.findViewById(R.id.L4o4jphj).performClick();
        next(activity, MainActivity.class);
    }

    /**
     * Opens AdGateActivity straight from the picker's intent, skipping both progress screens, and
     * answers the rating prompt shown on its start. The prompt must be the newest dialog, and its
     * rating bar is looked up through the dialog's own layout.
     */
    private static AdGateActivity rate(float stars) {
        AdGateActivity activity = start(AdGateActivity.class, pickAddon(0));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.edlmqxrex),
                ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((RatingBar) prompt.findViewById(R.id.oomaioyzkr)).setRating(stars);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void ratingPromptShowsOnceAndAHighRatingOpensTheStoreListing() {
        // 4 stars opens this app's store page while 3 in the next test does not, so the cut-off
        // lies between 3 and 4.
        AdGateActivity activity = rate(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.altalor.luckyblockmodaddon", store.getDataString());

        // A second AdGateActivity shows no new dialog, so having answered once is remembered
        // across activities. Robolectric starts each test with fresh app state, so this does not
        // leak into other tests.
        int dialogsShown = ShadowDialog.getShownDialogs().size();
        start(AdGateActivity.class, pickAddon(0));
        assertEquals(dialogsShown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aLowRatingOnlyThanksTheUser() {
        AdGateActivity activity = rate(3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.Bmgohwc), ShadowToast.getTextOfLatestToast());
    }
}
