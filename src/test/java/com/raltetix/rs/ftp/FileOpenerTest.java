/*
 * Checks that FileOpener.openWithActivity hands a file to a viewer through a content URI with a
 * MIME type taken from its extension, and that it refuses a directory. The test creates real files
 * under Robolectric's external storage, calls the opener, then takes each started intent off the
 * shadow activity's queue in call order.
 */
package com.raltetix.rs.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {

    @Test
    public void receivedFileOpensInAViewerForItsType() throws Exception {
        // as Android does for an app that targets API 24 or higher: a file:// URI may not leave it
        StrictMode.enableDeathOnFileUriExposure();
        // The activity's shadow records started intents in a queue instead of launching anything.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        // mkdirs returns false if the folder already exists, so this also proves the test starts
        // on empty storage.
        assertTrue(dir.mkdirs());
        // The upper-case ".PDF" still yields application/pdf below, so the extension is matched
        // regardless of case.
        File pdf = new File(dir, "Manual.PDF");
        File plain = new File(dir, "readme");
        assertTrue(pdf.createNewFile() && plain.createNewFile());

        assertTrue(FileOpener.openWithActivity(pdf, activity));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The provider path keeps the file's place relative to external storage, here
        // Download/Manual.PDF, under the "external" segment.
        assertEquals("content://com.raltetix.rs.fileprovider/external/Download/Manual.PDF", viewer.getDataString());
        // assertEquals on the flags means exactly these two are set, and the read grant is what
        // lets the viewer open the content URI.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());

        // no known extension: the system picks the viewer
        assertTrue(FileOpener.openWithActivity(plain, activity));
        viewer = shadowOf(activity).getNextStartedActivity();
        assertNull(viewer.getType());
        assertTrue(viewer.hasCategory(Intent.CATEGORY_DEFAULT));

        // not a file: nothing is started
        assertFalse(FileOpener.openWithActivity(dir, activity));
        // The queue returns null when empty, which proves the directory call started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
