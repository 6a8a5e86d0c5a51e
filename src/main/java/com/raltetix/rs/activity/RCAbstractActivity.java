/*
 * Every screen gets the same setup in onCreate: the application object, a place in a static list
 * of open screens, an RCToolbar in the action bar, and the orientation rule. The toolbar's menu
 * logs the choice to analytics and then opens About, Help or Feedback. onCreate adds to the static
 * list, onDestroy removes, and finishActivities finishes a copy, each under the list's own lock.
 * onTitleChanged keeps the toolbar title in step with setTitle, and onResume makes the screen in
 * front AppUtil's context.
 */
package com.raltetix.rs.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.raltetix.rs.activity.edit.AboutActivity;
import com.raltetix.rs.activity.edit.FeedbackActivity;
import com.raltetix.rs.activity.edit.HelpActivity;
import com.raltetix.rs.activity.view.RCToolbar;
import com.raltetix.rs.application.RCApplication;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.NetUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import java.util.ArrayList;
import java.util.List;

import resources.R;

/**
 * Base of the app's screens: RCToolbar in the action bar with its menu (About, Help, Feedback), the
 * log tag, the phone's orientation and the list of open screens that finishActivities closes.
 */
public abstract class RCAbstractActivity extends Activity {
    /**
     * Shared by all screens of the process and holds each one until its onDestroy.
     */
    private static final List<RCAbstractActivity> openActivities = new ArrayList<>();

    /**
     * The onCreate log line uses whatever tag is set before super.onCreate runs.
     */
    protected String logTag = "RCAbstractActivity";
    protected RCApplication application;
    /**
     * Null on a screen whose window has no action bar.
     */
    private RCToolbar toolbar;

    public void setLogTag(String tag) {
        this.logTag = tag;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public RCToolbar getToolbar() {
        return toolbar;
    }

    /** The screen's title, which onTitleChanged also puts in the toolbar. */
    public void setToolbarTitleRes(int resId) {
        // Activity.setTitle calls onTitleChanged, which copies the title into the toolbar.
        setTitle(resId);
    }

    /** Phones stay in portrait; large screens follow the device. */
    protected void updateOrientation() {
        setRequestedOrientation(NetUtil.isLargeScreen(this)
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Sends the user to the home screen; the session goes on in the background. */
    public void goHome() {
        startHomeLauncher(this);
    }

    /** Closes every open screen of the app. */
    public void finishActivities() {
        // The copy is taken under the lock and walked outside it, so adds and removals never
        // change the list being walked.
        List<RCAbstractActivity> activities;
        synchronized (openActivities) {
            activities = new ArrayList<>(openActivities);
        }
        for (RCAbstractActivity activity : activities) {
            // A screen already finishing is left alone.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void startHomeLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Needed because context may be any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteCallLogger.verbose(logTag, "onCreate");
        // Expects the application class to be RCApplication, or the cast throws.
        application = (RCApplication) getApplication();
        synchronized (openActivities) {
            openActivities.add(this);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            toolbar = new RCToolbar(this);
            toolbar.setTitle(getTitle());
            // The platform title is hidden so only the toolbar shows the title copied above.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(toolbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
            RCToolbar.MenuItems menu = new RCToolbar.MenuItems();
            menu.addItem(getString(R.string.about_title), () -> openMenu("about", AboutActivity.class));
            menu.addItem(getString(R.string.help_title), () -> openMenu("help", HelpActivity.class));
            menu.addItem(getString(R.string.feedback_title), () -> openMenu("feedback", FeedbackActivity.class));
            toolbar.setMenu(menu);
        }
        updateOrientation();
    }

    private void openMenu(String type, Class<? extends Activity> screen) {
        AnalyticsLogger.getInstance().logMenuUse(type);
        startActivity(new Intent(this, screen));
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // toolbar is null before onCreate sets it and on screens without an action bar.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /** The screen in front is the context that AppUtil hands on (OperationRecord runs on its thread). */
    @Override
    protected void onResume() {
        super.onResume();
        // Each resumed screen replaces the last, and AppUtil keeps it after it pauses.
        AppUtil.context = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can change the screen size, so the large-screen check runs again.
        updateOrientation();
    }

    @Override
    protected void onDestroy() {
        // After removal finishActivities no longer reaches this screen.
        synchronized (openActivities) {
            openActivities.remove(this);
        }
        super.onDestroy();
    }
}
