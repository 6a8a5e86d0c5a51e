/*
 * Checks ClipboardHelper as one shared instance over the system clipboard: it starts empty, then
 * text set through it reads back both from the helper and from the system's primary clip.
 */
package com.raltetix.rs.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperTest {
    @Test
    public void textGoesThroughTheSystemClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardHelper helper = ClipboardHelper.getInstance(context);
        // Once created, getInstance returns that same object even when passed null, so later
        // callers need no context.
        assertSame(helper, ClipboardHelper.getInstance(null));
        assertFalse(helper.hasText());
        // An empty clipboard gives null here, not an empty string.
        assertNull(helper.getText());

        helper.setText("supporter's text");
        assertTrue(helper.hasText());
        assertEquals("supporter's text", helper.getText());
        ClipboardManager system = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text lands as the first item of the primary clip.
        assertEquals("supporter's text", system.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
