/*
 * Drives the number keyboard views with synthetic touches and clicks against a plain EditText.
 * RSNumberKeyboard is laid out at 300 x 400, so each of its 3 x 4 keys is a 100-pixel cell. Taps
 * type at the cursor, key 10 deletes, key 11 types nothing, a disabled keyboard ignores touches,
 * and sliding off a key releases it. RSNumberKeyboardEx has gaps between keys, so its touch points
 * are picked by hand, and it must stop reacting after destroy. NumberKeyboard is driven by
 * clicking its children and must leave touch sounds off when the app may not write system
 * settings. CusEditText must measure when built in code.
 */
package com.raltetix.rs.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.raltetix.rs.activity.view.keyboard.RSAbstractKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own resumed Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** Taps the key in the given column and row of a 300 x 400 keyboard (100 x 100 cells). */
    private static void tap(RSAbstractKeyboard keyboard, int column, int row) {
        // Touches the centre of the cell; for example, column 2, row 1 gives (250, 150).
        touch(keyboard, MotionEvent.ACTION_DOWN, column * 100 + 50, row * 100 + 50);
        touch(keyboard, MotionEvent.ACTION_UP, column * 100 + 50, row * 100 + 50);
    }

    @Test
    public void numberKeyboardTypesDigitsAtTheCursorAndDeletes() {
        EditText edit = new EditText(activity);
        RSNumberKeyboard keyboard = new RSNumberKeyboard(activity);
        keyboard.setEditText(edit);
        List<Integer> released = new ArrayList<>();
        keyboard.setKeyEventListener(key -> {
            // Records the code of events in state 101, which the list below shows happens once per
            // tap.
            if (key.getState() == 101) released.add(key.getKeyCode());
        });
        // Gives the keyboard its bounds, which the touch positions below rely on.
        keyboard.layout(0, 0, 300, 400);

        tap(keyboard, 0, 0);   // 1
        tap(keyboard, 1, 1);   // 5
        tap(keyboard, 1, 3);   // 0
        assertEquals("150", edit.getText().toString());

        // Puts the cursor after the first digit, so the next key inserts between 1 and 5.
        edit.setSelection(1);
        tap(keyboard, 2, 2);   // 9 goes in at the cursor
        assertEquals("1950", edit.getText().toString());
        tap(keyboard, 0, 3);   // delete takes the 9 before the cursor
        assertEquals("150", edit.getText().toString());
        tap(keyboard, 2, 3);   // key 11 types nothing
        assertEquals("150", edit.getText().toString());
        // Besides the digits, delete reports code 10 and the blank key reports 11.
        assertEquals(List.of(1, 5, 0, 9, 10, 11), released);

        // A disabled keyboard takes no keys.
        keyboard.setKeyboardEnabled(false);
        tap(keyboard, 0, 0);
        assertEquals("150", edit.getText().toString());

        // A key the finger slides off is let go, also when the finger lifts outside every key.
        keyboard.setKeyboardEnabled(true);
        released.clear();
        // The press on key 1 slides to key 2 at (150, 50) and lifts there, releasing 1 and then 2.
        // The next press on key 1 lifts at y 450, below every row, and still releases 1.
        touch(keyboard, MotionEvent.ACTION_DOWN, 50, 50);
        touch(keyboard, MotionEvent.ACTION_MOVE, 150, 50);
        touch(keyboard, MotionEvent.ACTION_UP, 150, 50);
        touch(keyboard, MotionEvent.ACTION_DOWN, 50, 50);
        touch(keyboard, MotionEvent.ACTION_UP, 50, 450);
        assertEquals(List.of(1, 2, 1), released);
    }

    @Test
    public void editTextMadeInCodeMeasures() {
        // Built with only a context; given an exact width of 300 and an unspecified height, it
        // must take the full width.
        CusEditText edit = new CusEditText(activity);
        edit.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, edit.getMeasuredWidth());
    }

    @Test
    public void numberKeyboardExTypesAndDeletesAndStopsAfterDestroy() {
        EditText edit = new EditText(activity);
        RSNumberKeyboardEx keyboard = new RSNumberKeyboardEx(activity);
        keyboard.setEditText(edit);
        // gaps on a small screen are 3 and 5: keys are (320 - 16) / 3 = 101 wide, (420 - 19) / 4 = 100 high
        keyboard.layout(0, 0, 320, 420);

        touch(keyboard, MotionEvent.ACTION_DOWN, 60, 60);      // 1
        touch(keyboard, MotionEvent.ACTION_UP, 60, 60);
        touch(keyboard, MotionEvent.ACTION_DOWN, 265, 60);     // 3
        touch(keyboard, MotionEvent.ACTION_UP, 265, 60);
        assertEquals("13", edit.getText().toString());
        // Column 1 of the fourth row is delete on this keyboard.
        touch(keyboard, MotionEvent.ACTION_DOWN, 60, 370);     // delete
        touch(keyboard, MotionEvent.ACTION_UP, 60, 370);
        assertEquals("1", edit.getText().toString());

        keyboard.destroy();
        // After destroy, the same touch on key 1 must type nothing.
        touch(keyboard, MotionEvent.ACTION_DOWN, 60, 60);
        touch(keyboard, MotionEvent.ACTION_UP, 60, 60);
        assertEquals("1", edit.getText().toString());
    }

    @Test
    public void numpadKeysEditTheFieldAndCanBeTurnedOff() {
        EditText edit = new EditText(activity);
        // the user's touch sounds are off, and the app may not write system settings: they stay off
        Settings.System.putInt(activity.getContentResolver(), "sound_effects_enabled", 0);
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Building the keyboard must not turn touch sounds back on; the next line must still read
        // 0.
        NumberKeyboard keyboard = new NumberKeyboard(activity, null);
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), "sound_effects_enabled", -1));
        keyboard.setEditText(edit);
        // keys in the order they are added: 1-9, backspace, 0, done
        keyboard.getChildAt(1).performClick();
        keyboard.getChildAt(10).performClick();
        keyboard.getChildAt(6).performClick();
        assertEquals("207", edit.getText().toString());
        keyboard.getChildAt(9).performClick();
        assertEquals("20", edit.getText().toString());

        // Turning the keys off must disable every child, which is checked one by one.
        keyboard.setKeysEnabled(false);
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            assertFalse(keyboard.getChildAt(i).isEnabled());
        }
    }
}
