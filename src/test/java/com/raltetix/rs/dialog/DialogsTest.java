/*
 * Builds MessageDialog, ActionDialog and SimpleDialog over a bare Activity and checks where their
 * title, message and button texts land. It checks that panels left unset are hidden. Button clicks
 * and the Back key must reach the listener with the matching DialogInterface button constant.
 * Every listener is record, which logs which button was pressed and dismisses the dialog, so
 * clicks keeps the order of presses and isShowing shows the dismissal happened.
 */
package com.raltetix.rs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import resources.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity and an
     * empty clicks list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * Dismissing here is why each test can expect isShowing to be false after a press.
     */
    private void record(DialogInterface dialog, int which) {
        clicks.add(which);
        dialog.dismiss();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void messageDialogShowsTitleMessageAndButtons() {
        MessageDialog dialog = new MessageDialog.Builder(activity, "spoken")
                .setTitle("Title")
                .setMessage("Body")
                .setNegativeButton("No", this::record)
                .setPositiveButton("Yes", this::record)
                .setTheme(R.style.DialogTheme)
                .create(false);
        dialog.show();

        assertEquals("Title", text(dialog, R.id.dialog_title));
        assertEquals("Body", text(dialog, R.id.message_text));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.message_view).getVisibility());
        // The click goes through the listener set with setPositiveButton, which records
        // BUTTON_POSITIVE and dismisses.
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());

        // Without a message the message panel stays hidden.
        MessageDialog plain = new MessageDialog.Builder(activity, "spoken").setTitle("Only").create(true);
        // This dialog is never shown, yet its views can be looked up, so they exist once create
        // returns.
        assertEquals(View.GONE, plain.findViewById(R.id.message_view).getVisibility());

        // A message resource with styling shows its text.
        int styled = activity.getResources().getIdentifier("perms_new_perm_prefix", "string", "android");
        MessageDialog bold = new MessageDialog.Builder(activity, "spoken").setMessage(styled).create(true);
        // The styled resource is looked up by name in the platform package; toString drops the
        // styling spans and leaves the plain text.
        assertEquals("NEW: ", text(bold, R.id.message_text));
    }

    @Test
    public void actionDialogHidesWhatWasNotSetAndBackPressesNegative() {
        ActionDialog.Builder builder = new ActionDialog.Builder(activity)
                .setTitle("Title")
                .setNegativeButton("Close", this::record);
        ActionDialog dialog = builder.create();
        dialog.show();

        assertEquals("Title", text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.message_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.positive_button).getVisibility());
        // The builder hands out the button view it made, so its text can be checked without
        // looking it up in the dialog.
        assertEquals("Close", ((TextView) builder.getNegativeButton()).getText().toString());

        // Only the key-down event is sent, and that alone is expected to act as a negative press
        // and dismiss.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertFalse(dialog.isShowing());

        // With no button text the whole button row goes.
        ActionDialog bare = new ActionDialog.Builder(activity).setMessage("Note").create();
        // In ActionDialog the message text goes into message_view, whereas MessageDialog uses
        // message_text.
        assertEquals("Note", text(bare, R.id.message_view));
        assertEquals(View.GONE, bare.findViewById(R.id.button_layout).getVisibility());
    }

    @Test
    public void simpleDialogShowsTitleAndBothButtons() {
        SimpleDialog dialog = new SimpleDialog.Builder(activity)
                .setTitle("Title")
                .setPositiveButton("OK", this::record)
                .setNegativeButton("Cancel", this::record)
                .create();
        dialog.show();

        assertEquals("Title", text(dialog, R.id.dialog_title));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        // performClick returns true only when a click listener is attached, so this also shows the
        // positive button got one even after Back dismissed the dialog; clicks then holds Back's
        // negative before this positive.
        assertTrue(dialog.findViewById(R.id.positive_button).performClick());
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
    }
}
