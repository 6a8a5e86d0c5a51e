/*
 * Robolectric tests of the terms screen. The Agree button stays disabled until the terms scroll
 * view is at its end. Agreeing then steps through the overlay permission, each runtime permission,
 * a settings dialog for a refused one, and the assistant consent, ending at AutoConnActivity.
 * Disagree and Back both ask before exiting, and a returning user gets a short text that is
 * already fully read. Every input is followed by idling the main looper, because the screen reacts
 * through posted work.
 */
package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import resources.R;

/**
 * Each test starts from the activity built in start(). The shared preferences file named here is
 * the one AssistantAgreeActivityTest also uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreeActivityTest {

    /**
     * All three are granted together later so the permission loop can finish and move on to the
     * assistant consent.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS};

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AgreeActivity> controller;
    private AgreeActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume. Idling the looper afterwards runs what the activity
        // posted, such as its scroll check.
        controller = Robolectric.buildActivity(AgreeActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap, which a disabled button does not take. */
    private static void tap(View view) {
        // Down and up share one timestamp at point (1,1) inside the view. Touches pass through the
        // view's own handling, so a disabled view ignores them, unlike performClick, which calls
        // the listener directly.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
            view.dispatchTouchEvent(event);
            // recycle returns the obtained event to the pool once it has been dispatched.
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    private void readToTheEnd() {
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.agree_scroll_view);
        // The child's full height is past the largest scroll offset. ScrollView clamps scrollTo,
        // so this lands exactly at the bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog shownDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The helper checks both the dialog's title and that the dialog is still showing, not just
        // that it was created.
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        return dialog;
    }

    /**
     * Pausing and resuming stands for coming back from settings or a permission prompt. The
     * activity re-checks its state on each resume.
     */
    private void resume() {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeStaysOffUntilTheTermsAreReadToTheEnd() {
        String terms = ((TextView) activity.findViewById(R.id.agree_text)).getText().toString();
        assertTrue(terms.startsWith("Terms of use"));
        assertEquals("Agree", button(R.id.agree_button).getText().toString());
        assertEquals("Disagree", button(R.id.disagree_button).getText().toString());
        assertFalse(button(R.id.agree_button).isEnabled());

        // Agree before scrolling: nothing happens.
        tap(button(R.id.agree_button));
        // getNextStartedActivity removes the intent it returns; null here means the tap started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        ScrollView scroll = (ScrollView) activity.findViewById(R.id.agree_scroll_view);
        // A 10 px scroll does not reach the end, so Agree must still be off.
        scroll.scrollTo(0, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button(R.id.agree_button).isEnabled());

        readToTheEnd();
        assertTrue(button(R.id.agree_button).isEnabled());
    }

    @Test
    public void agreeWalksThroughOverlayPermissionsAndAssistantConsentToAutoConnect() {
        // With overlays not allowed, the overlay dialog is the first thing Agree shows.
        ShadowSettings.setCanDrawOverlays(false);
        readToTheEnd();
        tap(button(R.id.agree_button));

        Dialog overlay = shownDialog("Draw over other apps");
        tap(overlay.findViewById(R.id.positive_button));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Back from the settings with the overlay allowed: each permission is asked in turn.
        ShadowSettings.setCanDrawOverlays(true);
        resume();
        // Only the first requested permission is read each time. Granting it and resuming makes
        // the activity ask for a different one next.
        String first = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        shadowOf(app).grantPermissions(first);
        resume();
        String second = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        assertFalse(first.equals(second));

        // A refused permission is not asked twice: the settings dialog opens the app's details.
        resume();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        tap(refused.findViewById(R.id.positive_button));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // With every permission the assistant consent comes next, until it is accepted.
        shadowOf(app).grantPermissions(PERMISSIONS);
        resume();
        // The consent screen is started while this one keeps running, so it can check the stored
        // consent on the next resume.
        assertEquals(AssistantAgreeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        // commit writes synchronously, so the following resume already sees the consent flag.
        app.getSharedPreferences("raltetix.remotecall.ntt", Context.MODE_PRIVATE).edit()
                .putBoolean(AssistantAgreeActivity.assistantConfigKey, true).commit();
        resume();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoConnActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // After reaching AutoConnActivity the screen records the user as returning, which
        // aReturningUserIsToldSo relies on.
        assertTrue(app.getSharedPreferences("raltetix.remotecall.ntt", Context.MODE_PRIVATE)
                .getBoolean("usedapplication", false));
    }

    @Test
    public void disagreeAndBackAskBeforeExiting() {
        // Disagree is enabled without scrolling, unlike Agree.
        tap(button(R.id.disagree_button));
        Dialog dialog = shownDialog("Do you want to exit the app?");
        // The positive button is labelled Cancel and keeps the app open; the negative button
        // exits.
        assertEquals("Cancel", ((Button) dialog.findViewById(R.id.positive_button)).getText().toString());
        tap(dialog.findViewById(R.id.positive_button));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Back shows the same exit question as Disagree.
        activity.onBackPressed();
        dialog = shownDialog("Do you want to exit the app?");
        tap(dialog.findViewById(R.id.negative_button));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReturningUserIsToldSo() {
        // The flag is written before a second activity is built; the one from start() was created
        // without it.
        app.getSharedPreferences("raltetix.remotecall.ntt", Context.MODE_PRIVATE).edit()
                .putBoolean("usedapplication", true).commit();
        activity = Robolectric.buildActivity(AgreeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.agree_text_returning_user),
                ((TextView) activity.findViewById(R.id.agree_text)).getText().toString());
        // The short text fits, so it counts as read to its end.
        assertTrue(button(R.id.agree_button).isEnabled());
    }
}
