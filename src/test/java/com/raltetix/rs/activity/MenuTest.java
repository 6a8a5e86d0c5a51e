package com.raltetix.rs.activity;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raltetix.rs.activity.edit.AboutActivity;
import com.raltetix.rs.activity.edit.FeedbackActivity;
import com.raltetix.rs.activity.edit.HelpActivity;
import com.raltetix.rs.activity.edit.OpenSourceLicenseActivity;
import com.raltetix.rs.application.Phone;
import com.raltetix.rs.firebase.AnalyticsKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The toolbar's menu from the launcher: each screen it opens has its own title in the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void theMenuOpensAboutItsLicencesHelpAndFeedbackEachUnderItsOwnTitle() throws Exception {
        Phone phone = new Phone();
        try {
            phone.launch();
            phone.settle();
            String[][] steps = {{"Menu", "About"}, {"Open source licences"}, {"Menu", "Help"}, {"Menu", "Feedback"}};
            Class<?>[] screens = {AboutActivity.class, OpenSourceLicenseActivity.class, HelpActivity.class, FeedbackActivity.class};
            String[] titles = {"About", "Open source licences", "Help", "Feedback"};
            for (int i = 0; i < steps.length; i++) {
                for (String label : steps[i]) {
                    phone.press(label);
                }
                assertEquals(screens[i], phone.top().getClass());
                assertEquals(titles[i], ((RCAbstractActivity) phone.top()).getToolbar().getTitle().toString());
            }
            int menuUses = 0;
            for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
                menuUses += event.name.equals(AnalyticsKeys.rseMenuUse) ? 1 : 0;
            }
            assertEquals(3, menuUses);
        } finally {
            phone.stop();
        }
    }
}
