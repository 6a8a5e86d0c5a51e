/*
 * Launches one Phone three times against an update server that offers version 2 and records each
 * request. Declining closes the dialog after only the POST; accepting downloads the package for
 * this model and hands it to an ACTION_VIEW install intent; with versionCode 1 no dialog appears.
 * The analytics events for the two answers are checked at the end, and the finally block always
 * stops the phone.
 */
package com.raltetix.rs.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raltetix.rs.application.Phone;
import com.raltetix.rs.firebase.AnalyticsKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import resources.R;
import updateserver.UpdateServer;

/** The update check at the app's start, against the update stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aNewerVersionIsOfferedAndDownloadedOnlyOnYesAndNothingHappensWhenVersionsMatch() throws Exception {
        Phone phone = new Phone();
        try {
            // Version 2 must be newer than the app for the offer to show; the last launch sets 1,
            // which the test treats as the same version.
            phone.update.versionCode = 2;
            phone.update.versionName = "2.0";
            // No: the offer goes, nothing is downloaded
            phone.launch();
            phone.waitFor(() -> phone.dialog() != null);
            assertEquals(phone.app.getString(R.string.update_message, "2.0"),
                    ((TextView) phone.dialog().findViewById(R.id.message_text)).getText().toString());
            phone.press("Later");
            assertNull(phone.dialog());
            // The only request so far is the check itself, so declining downloaded nothing.
            assertEquals(List.of("POST /update"), phone.update.requests);

            // Yes: the package for this model is downloaded and handed to the installer
            phone.launch();
            phone.waitFor(() -> phone.dialog() != null);
            phone.press("Update");
            phone.waitFor(() -> phone.others.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));
            Intent install = phone.others.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent's URI must serve exactly the bytes the server holds for this
            // model and version 2.
            assertArrayEquals(UpdateServer.packageFor(Build.MODEL, "2"), phone.app.getContentResolver().openInputStream(install.getData()).readAllBytes());

            // the same version: no offer
            phone.update.versionCode = 1;
            phone.launch();
            // Four requests by now: the first launch's POST, the second's POST and GET, and this
            // POST, so index 2 is the download; settle then gives any dialog time to appear.
            phone.waitFor(() -> phone.update.requests.size() == 4);
            phone.settle();
            assertNull(phone.dialog());

            List<String> answers = new ArrayList<>();
            for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
                if (event.name.equals(AnalyticsKeys.rseUpdateUse)) {
                    answers.add(event.params.containsKey(AnalyticsKeys.rspYes) ? "yes" : "no");
                }
            }
            // One rseUpdateUse event per answer, told apart by the rspYes key; the third launch
            // logs none.
            assertEquals(List.of("no", "yes"), answers);
            assertTrue(phone.update.requests.get(2).startsWith("GET /files/RSstart.apk?model="));
        } finally {
            phone.stop();
        }
    }
}
