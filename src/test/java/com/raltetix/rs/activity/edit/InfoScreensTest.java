/*
 * Covers three simple screens. AboutActivity shows a version line that starts with VERSION_PREFIX,
 * and its licence view starts OpenSourceLicenseActivity, whose text is filled in later, so the
 * test polls for it. HelpActivity loads a bundled page with JavaScript on and exposes a "remote"
 * bridge whose finishHelp call closes the screen. FeedbackActivity is only checked to show a
 * layout whose first child reads "Feedback".
 */
package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import resources.R;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicences() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(text(about, R.id.version_text).startsWith(AboutActivity.VERSION_PREFIX));

        about.findViewById(R.id.open_source_license).performClick();
        // The started component's class name is turned into a Class, so the assertion compares
        // classes rather than strings.
        Class<?> opened = Class.forName(shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertEquals(OpenSourceLicenseActivity.class, opened);

        OpenSourceLicenseActivity licences = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup().get();
        // Polls at most 50 times, 20 ms apart (about one second in all), and stops early once the
        // text is filled. The sleep lets other threads go on, and idle() runs whatever they posted
        // to the main looper.
        for (int i = 0; i < 50 && text(licences, R.id.license_text).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text(licences, R.id.license_text).contains("Apache License"));
    }

    @Test
    public void helpLoadsItsPageWhoseCloseButtonEndsTheScreen() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = (WebView) help.findViewById(R.id.help_web_view);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // help.html calls remote.finishHelp(); the page sees only @JavascriptInterface methods
        Object bridge = shadowOf(web).getJavascriptInterface("remote");
        // The bridge is only reachable as an Object, so reflection finds the public finishHelp
        // method by name.
        Method finishHelp = bridge.getClass().getMethod("finishHelp");
        assertNotNull(finishHelp.getAnnotation(JavascriptInterface.class));
        finishHelp.invoke(bridge);
        // Idling runs anything finishHelp posted to the main looper before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
    }

    @Test
    public void feedbackShowsItsLayout() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertFalse(feedback.isFinishing());
        // The content frame's first child is the inflated page, and that page's first child must
        // be a TextView.
        ViewGroup page = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Feedback", ((TextView) page.getChildAt(0)).getText().toString());
    }
}
