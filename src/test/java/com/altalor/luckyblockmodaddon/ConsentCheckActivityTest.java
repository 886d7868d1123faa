/*
 * Checks the consent screen. On a first start it shows the form, stores the choice, starts
 * MainActivity and finishes itself. A start after a status was stored skips the form and goes
 * straight on. choose and storedFlag are package-private because ScreenMenusAndAdsTest reuses them
 * for the menu's consent item.
 */
package com.altalor.luckyblockmodaddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentCheckActivityTest {

    private static ConsentCheckActivity start() {
        // No looper idle follows because the form is already showing when setup returns, as the
        // first test asserts.
        return Robolectric.buildActivity(ConsentCheckActivity.class).setup().get();
    }

    static void choose(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the flag Cbhpxdnbyoma from the PREFS_NAME file, false when absent. In these tests the
     * non-personalized choice sets it true and the personalized one leaves it false.
     */
    static boolean storedFlag(Context context) {
        return context.getSharedPreferences(ConsentCheckActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("Cbhpxdnbyoma", false);
    }

    @Test
    public void firstStartShowsFormAndTheChoiceIsStoredBeforeTheMainScreen() {
        ConsentCheckActivity activity = start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        choose(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(storedFlag(activity));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusStoredByAnEarlierStartSkipsTheForm() {
        start();
        choose(DialogInterface.BUTTON_POSITIVE);
        int dialogsShown = ShadowDialog.getShownDialogs().size();

        ConsentCheckActivity again = start();

        assertEquals(dialogsShown, ShadowDialog.getShownDialogs().size());
        assertFalse(storedFlag(again));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
