package com.raltetix.rs.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {

    @Test
    public void receivedFileOpensInAViewerForItsType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = Files.createTempDirectory("ftp").toFile();
        File pdf = new File(dir, "Manual.PDF");
        File plain = new File(dir, "readme");
        assertTrue(pdf.createNewFile() && plain.createNewFile());

        assertTrue(FileOpener.openWithActivity(pdf, activity));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Uri.fromFile(pdf), viewer.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, viewer.getFlags());

        // no known extension: the system picks the viewer and the call reports false
        assertFalse(FileOpener.openWithActivity(plain, activity));
        viewer = shadowOf(activity).getNextStartedActivity();
        assertNull(viewer.getType());
        assertTrue(viewer.hasCategory(Intent.CATEGORY_DEFAULT));

        // not a file: nothing is started
        assertFalse(FileOpener.openWithActivity(dir, activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
