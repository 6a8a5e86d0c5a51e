/*
 * Robolectric tests of the assistant consent screen. Accept is enabled only while the checkbox is
 * ticked. Accepting stores true under assistantConfigKey in the shared preferences and finishes
 * the screen. Back shows an Exit dialog: its positive button keeps the screen, and its negative
 * button finishes it without storing consent.
 */
package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import resources.R;

@RunWith(RobolectricTestRunner.class)
public class AssistantAgreeActivityTest {

    /**
     * This is the same preferences file AgreeActivity reads to decide whether consent is still
     * needed.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("raltetix.remotecall.ntt", Context.MODE_PRIVATE);

    private static AssistantAgreeActivity start() {
        // setup runs the activity through create, start and resume before polling for its text.
        AssistantAgreeActivity activity = Robolectric.buildActivity(AssistantAgreeActivity.class).setup().get();
        // the agreement text is read off the main thread
        for (int i = 0; i < 50 && ((TextView) activity.findViewById(R.id.agreement_text)).length() == 0; i++) {
            // The loop makes at most 50 tries 20 ms apart, about one second. Sleeping lets the
            // background read finish, and idling delivers its result. If the text is still empty,
            // the activity is returned anyway and the text assertion fails.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void acceptWorksOnlyWithTheBoxTickedAndIsRemembered() {
        AssistantAgreeActivity activity = start();
        assertTrue(((TextView) activity.findViewById(R.id.agreement_text)).getText().toString()
                .startsWith("Consent to the assistant service"));
        Button accept = (Button) activity.findViewById(R.id.accept_button);
        CheckBox check = (CheckBox) activity.findViewById(R.id.agreement_check);

        // Accept before the checkbox: the button is off.
        assertFalse(accept.isEnabled());
        // performClick on a CheckBox toggles it, and Accept follows each toggle: on, off, then on
        // again at the next click.
        check.performClick();
        assertTrue(accept.isEnabled());
        check.performClick();
        assertFalse(accept.isEnabled());

        check.performClick();
        accept.performClick();
        // The looper is idled so the work posted by the accept click runs before the preference is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(AssistantAgreeActivity.assistantConfigKey, false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeExiting() {
        AssistantAgreeActivity activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertTrue(activity.isFinishing());
        // Leaving through the exit dialog must not store consent.
        assertFalse(prefs.getBoolean(AssistantAgreeActivity.assistantConfigKey, false));
    }
}
