/*
 * Robolectric tests of the toolbar menu. One test drives a Phone from launch through a fixed
 * sequence of label presses. After each step it checks which activity is on top and the title its
 * toolbar shows. It then counts the menu-use analytics events. The other test builds an RCToolbar
 * on a bare activity and sets its menu twice, checking that the popup shows the replacing menu's
 * item.
 */
package com.raltetix.rs.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raltetix.rs.activity.edit.AboutActivity;
import com.raltetix.rs.activity.edit.FeedbackActivity;
import com.raltetix.rs.activity.edit.HelpActivity;
import com.raltetix.rs.activity.edit.OpenSourceLicenseActivity;
import com.raltetix.rs.activity.view.RCToolbar;
import com.raltetix.rs.application.Phone;
import com.raltetix.rs.firebase.AnalyticsKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;

/** The toolbar's menu from the launcher: each screen it opens has its own title in the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void theMenuOpensAboutItsLicencesHelpAndFeedbackEachUnderItsOwnTitle() throws Exception {
        // The Phone is launched and settled before any press, so the first "Menu" press finds the
        // launcher's toolbar.
        Phone phone = new Phone();
        // The try/finally makes stop run even when an assertion throws partway through the steps.
        try {
            phone.launch();
            phone.settle();
            // Index i of steps, screens and titles belongs to one step. The licences step has no
            // "Menu" press: its label is pressed on the About screen that step 0 left on top.
            String[][] steps = {{"Menu", "About"}, {"Open source licences"}, {"Menu", "Help"}, {"Menu", "Feedback"}};
            Class<?>[] screens = {AboutActivity.class, OpenSourceLicenseActivity.class, HelpActivity.class, FeedbackActivity.class};
            String[] titles = {"About", "Open source licences", "Help", "Feedback"};
            for (int i = 0; i < steps.length; i++) {
                for (String label : steps[i]) {
                    phone.press(label);
                }
                assertEquals(screens[i], phone.top().getClass());
                // The cast assumes every screen in the list extends RCAbstractActivity; any other
                // type throws ClassCastException here.
                assertEquals(titles[i], ((RCAbstractActivity) phone.top()).getToolbar().getTitle().toString());
            }
            int menuUses = 0;
            // The analytics log holds every event logged during this test, and only events named
            // rseMenuUse are counted.
            for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
                menuUses += event.name.equals(AnalyticsKeys.rseMenuUse) ? 1 : 0;
            }
            // Steps 0, 2 and 3 each press "Menu" once and step 1 presses none, giving 3.
            assertEquals(3, menuUses);
        } finally {
            phone.stop();
        }
    }

    @Test
    public void aMenuSetAgainShowsItsNewItems() {
        // The toolbar gets a real activity that has been run through setup as its context.
        RCToolbar toolbar = new RCToolbar(Robolectric.buildActivity(Activity.class).setup().get());
        // "Old" is set first, then "New". The second pass shows that setMenu replaces the items
        // rather than keeping the first menu's.
        for (String label : new String[] {"Old", "New"}) {
            RCToolbar.MenuItems items = new RCToolbar.MenuItems();
            items.addItem(label, () -> { });
            toolbar.setMenu(items);
            // Clicking the menu button shows a dialog, and ShadowDialog.getLatestDialog returns
            // the most recently shown one.
            toolbar.findViewById(ResourceIds.DrawableIds.toolbarMenuButton).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            // This walks the dialog's layout to the first child of the content frame. Its first
            // child is read as the first item's label.
            ViewGroup frame = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(label, ((TextView) frame.getChildAt(0)).getText().toString());
            // The dialog is dismissed so the second pass starts with no menu showing.
            menu.dismiss();
        }
    }
}
