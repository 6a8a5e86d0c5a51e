/*
 * Checks ControlGestureActivity for every GestureType. For each type, the intent from createIntent
 * picks the gesture, and the screen must show its title and a non-empty description. Its image
 * must hold an AnimationDrawable whose frame durations add up to the type's getDuration. The main
 * looper is then moved on by hand: the animation must be running while the screen is still open,
 * and the screen must close once the full duration has passed. A second test covers the close
 * button and the fall-back to the tap gesture when the type is missing or unknown.
 */
package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetix.rs.activity.edit.ControlGestureActivity.GestureType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import resources.R;

@RunWith(RobolectricTestRunner.class)
public class ControlGestureActivityTest {

    /**
     * setup() runs create, start and resume, so the controller holds a resumed activity.
     */
    private static ActivityController<ControlGestureActivity> start(Intent intent) {
        return Robolectric.buildActivity(ControlGestureActivity.class, intent).setup();
    }

    private static String text(ControlGestureActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachGesturePlaysItsAnimationWithItsTextsAndClosesWhenItHasRun() {
        Context context = RuntimeEnvironment.getApplication();
        // Indexed by getCode(), so this order must match the codes of the enum constants; for
        // example, code 3 expects "Pinch in".
        String[] titles = {"Tap", "Double tap", "Touch and hold", "Pinch in", "Pinch out",
                "Swipe up", "Swipe down", "Swipe left", "Swipe right"};
        for (GestureType type : GestureType.values()) {
            ControlGestureActivity activity = start(ControlGestureActivity.createIntent(context, type)).get();

            assertEquals(titles[type.getCode()], text(activity, R.id.gesture_title_text));
            assertFalse(text(activity, R.id.gesture_description_text).isEmpty());
            AnimationDrawable animation = (AnimationDrawable)
                    ((ImageView) activity.findViewById(R.id.gesture_image)).getDrawable();
            int length = 0;
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                length += animation.getDuration(i);
            }
            // The type's name is the failure message, so a mismatch names the gesture at fault.
            assertEquals(type.name(), type.getDuration(), length);

            // After 600 ms of main-looper time, the animation must already be running and the
            // screen must still be open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(type.name(), animation.isRunning());
            assertFalse(activity.isFinishing());

            // A further getDuration() ms brings the total to duration plus 600 ms, by which point
            // the activity must have called finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(type.getDuration()));
            assertTrue(type.name(), activity.isFinishing());
        }
    }

    @Test
    public void closeButtonFinishesAndAMissingOrUnknownTypeShowsTap() {
        Context context = RuntimeEnvironment.getApplication();
        ControlGestureActivity activity = start(new Intent(context, ControlGestureActivity.class)).get();
        assertEquals("Tap", text(activity, R.id.gesture_title_text));

        activity.findViewById(R.id.gesture_close_button).performClick();
        assertTrue(activity.isFinishing());

        // A code beyond the nine titles above must still fall back to Tap.
        activity = start(new Intent(context, ControlGestureActivity.class).putExtra("type", 42)).get();
        assertEquals("Tap", text(activity, R.id.gesture_title_text));
    }
}
