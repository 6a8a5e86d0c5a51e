/*
 * Shows the end-of-session screen and drives manual reconnect from it. onCreate either shows the
 * closed layout and stops SupportService, or, when ConnManager.reconnState is 1, starts a manual
 * reconnect at once. updateReconnectUi reads ConnManager.reconnState and manualReconnType and
 * posts to one of five Handlers; each show method rebuilds the layout through setLayout, relabels
 * the buttons and records uiState for accessibility. ReconnectObserver gets reconnect callbacks
 * from ConnManager and either exits, closes this screen after a success or refreshes the UI. The
 * static wantExit and finishRequested flags and the ConnManager statics carry state between these
 * paths.
 */
package com.raltetix.rs.activity.edit;

import state.AppState;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import resources.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.application.RCApplication;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.ConnManager;
import com.raltetix.rs.util.NetUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import reconnect.ReconnListener;

import logging.Logger;

import java.util.Calendar;
import java.util.TimeZone;

public class CloseActivity extends RCAbstractActivity {
    /**
     * Values for uiState. dispatchPopulateAccessibilityEvent reads them, and each show method sets
     * one, apart from showManualReconnClose.
     */
    private static final int UI_NOTHING = 1;
    private static final int UI_NOTHING_WEB = 2;
    private static final int UI_RECONNING = 3;
    private static final int UI_FAILED = 4;
    private static final int UI_CANCELLED = 5;

    private int uiState;
    private Button primaryButton;
    private Button secondaryButton;
    private Button tertiaryButton;

    private ProgressBar progressBar;

    private TextView titleText;
    private TextView messageText;

    /**
     * Start of this screen in ms, rounded down to a whole second in onCreate and compared against
     * SupportService.startTime for the elapsed time.
     */
    private long startTime;
    private int elapsedMinutes;
    private int elapsedSeconds;
    private boolean finishing;

    public static boolean wantExit;
    private static boolean finishRequested;
    /**
     * All three buttons share this listener and are told apart by view id. Reconnect and stop both
     * go through onManualReconnButton, which toggles on the primary button's label. Reconnect also
     * clears old failure state and registers a new observer first.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 연결 종료
            if (v.getId() == R.id.exit_button) {
                if (wantExit) {
                    wantExit = false;
                }
                if (AppState.webMode) {
                    AnalyticsLogger.getInstance().logManualReconnectUse(false);
                }
                AnalyticsLogger.getInstance().logEndExit();
                requestExit();

            }
            // 원격 시작
            else if (v.getId() == R.id.reconnect_button) {
                wantExit = false;
                resetReconnectState();
                ConnManager.setReconnListener(new ReconnectObserver());
                onManualReconnButton();

                AnalyticsLogger.getInstance().logManualReconnectUse(true);
                AnalyticsLogger.getInstance().setRelaySpeedCheckStart();
            } else if (v.getId() == R.id.stop_button) {
                wantExit = false;
                onManualReconnButton();
            }
        }
    };
    /**
     * Each Handler is built on the thread that builds the activity, so updateReconnectUi can run
     * from any thread and the view changes still happen there.
     */
    private Handler showReconnNothingHandler = new Handler() {
        public void handleMessage(Message message) {
            showManualReconnNothing();
        }
    };
    private Handler showManualReconningHandler = new Handler() {
        public void handleMessage(Message message) {
            showManualReconning();
        }
    };
    private Handler showReconnCancelHandler = new Handler() {
        public void handleMessage(Message message) {
            showManualReconnCancel();
        }
    };
    private Handler showReconnFailHandler = new Handler() {
        public void handleMessage(Message message) {
            showManualReconnFail();
        }
    };
    private Handler showReconnCloseHandler = new Handler() {
        public void handleMessage(Message message) {
            showManualReconnClose();
        }
    };

    /**
     * Does nothing while a reconnect is running, so a run in progress keeps its failure time and
     * finish flags.
     */
    public static void resetReconnectState() {
        if (ConnManager.reconnRunning) {
            return;
        }
        ConnManager.lastFailTime = 0L;
        ConnManager.wantFinish = false;
        finishRequested = false;
    }

    /**
     * Both buttons are disabled here and labelled with the stop text, so the cancel screen cannot
     * start another toggle.
     */
    private void showManualReconnCancel() {
        System.out.println("UI control manualReconnCancel");
        setLayout(false);

        messageText.setText(R.string.reconnect_cancel_message);

        progressBar.setVisibility(View.VISIBLE);
        tertiaryButton.setVisibility(View.VISIBLE); // 중지
        titleText.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE); // 종료
        tertiaryButton.setEnabled(false);
        primaryButton.setEnabled(false);
        tertiaryButton.setText(getString(R.string.reconnect_stop_text));
        primaryButton.setText(getString(R.string.reconnect_stop_text));

        setTitleAndLog(R.string.reconnect_cancel_title);
        uiState = UI_CANCELLED;
    }

    /**
     * Leaves uiState as it was, so accessibility text still follows the state shown before.
     */
    private void showManualReconnClose() {
        System.out.println("UI control manualReconnClose");
        setLayout(true);
        messageText.setText(getTimeText());
        tertiaryButton.setVisibility(View.GONE);

        titleText.setText(getString(R.string.reconnect_close_message));

        progressBar.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setText(getString(R.string.exit_text));
        primaryButton.setEnabled(false);
        primaryButton.setText(getString(R.string.reconnect_text));
    }

    /**
     * While a reconnect is running the current layout is kept. Once shown, the
     * reconnect_fail_message title makes updateReconnectUi return early, so later state changes no
     * longer redraw this screen.
     */
    private void showManualReconnFail() {
        if (ConnManager.reconnRunning) {
            System.out.println("UI control isRunningReconnect");
            return;
        }

        System.out.println("UI control manualReconnFail");
        setLayout(false);
        titleText.setText(R.string.reconnect_fail_message);
        messageText.setText(R.string.reconnect_fail_detail);
        tertiaryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setText(getString(R.string.exit_text));
        primaryButton.setEnabled(true);
        primaryButton.setVisibility(View.GONE);
        primaryButton.setText(getString(R.string.reconnect_text));
        setTitleAndLog(R.string.reconnect_fail_title);
        uiState = UI_FAILED;
    }

    private void showManualReconnNothing() {
        System.out.println("UI control manualReconnNothing");
        setLayout(true);
        progressBar.setVisibility(View.GONE);
        titleText.setText(R.string.session_end_message);
        messageText.setText(getTimeText());

        secondaryButton.setVisibility(View.VISIBLE); // 종료
        tertiaryButton.setVisibility(View.GONE); // 중지
        primaryButton.setEnabled(true);
        primaryButton.setText(getString(R.string.reconnect_text));
        primaryButton.setVisibility(View.VISIBLE);
        // Outside web mode the reconnect button is hidden and only the exit button is offered; web
        // mode replaces the texts with the web variants.
        if (!AppState.webMode) {
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setText(getString(R.string.session_end_exit_text));
            setTitleAndLog(R.string.session_end_title);
            uiState = UI_NOTHING;
        } else {
            titleText.setText(R.string.session_end_web_message);
            messageText.setText(R.string.session_end_web_detail);
            secondaryButton.setText(getString(R.string.exit_text));
            setTitleAndLog(R.string.session_end_web_title);
            uiState = UI_NOTHING_WEB;
        }
    }

    private void showManualReconning() {
        System.out.println("UI control manualReconning");
        // The layout is rebuilt before the wantExit check, so with wantExit set the reconnect
        // layout shows its exit status and none of the changes below.
        setLayout(false);
        if (wantExit) {
            return;
        }

        messageText.setText(R.string.reconnecting_message);

        titleText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tertiaryButton.setVisibility(View.VISIBLE); // 중지
        secondaryButton.setVisibility(View.GONE); // 종료
        primaryButton.setVisibility(View.GONE); // 재시도
        primaryButton.setEnabled(true);
        tertiaryButton.setText(getString(R.string.reconnect_stop_text));
        primaryButton.setText(getString(R.string.reconnect_stop_text));

        setTitleAndLog(R.string.reconnecting_title);
        uiState = UI_RECONNING;
    }

    private void onManualReconnButton() {
        String cancelText = getString(R.string.reconnect_stop_text);
        // The primary button's label is the toggle. When it shows the stop text, setting
        // reconnState to 5 and manualCancelled makes the call below draw the cancel screen.
        // Otherwise a new manual reconnect is started.
        if (primaryButton.getText().toString().equals(cancelText)) {
            ConnManager.reconnState = 5;
            ConnManager.manualCancelled = true;
        } else {
            ConnManager.reconnRunning = false;
            ConnManager.manualCancelled = false;
            ConnManager.procManualReconnect(getApplicationContext());
        }
        updateReconnectUi();
    }

    private void updateReconnectUi() {
        int reconnectType = ConnManager.reconnState;
        RemoteCallLogger.info(logTag, "manualReconnResult : " + reconnectType);
        // Nothing is redrawn while the failure screen's title is showing, which keeps the user on
        // that screen.
        if (titleText != null && titleText.getText().equals(getResources().getText(R.string.reconnect_fail_message))) {
            return;
        }

        // A manualReconnType of 0 always gives the session-ended screen, whatever reconnState
        // holds.
        if (ConnManager.manualReconnType == 0) {
            showReconnNothingHandler.sendEmptyMessage(0);
            return;
        }

        // States map as 0 and 2 to session ended, 1 to reconnecting, 3 and 4 to failed, 5 to
        // cancelled and 6 to closed. For example reconnState 5 posts to showReconnCancelHandler,
        // and a value outside 0 to 6 falls through to session ended.
        switch (reconnectType) {
            case 0:
            case 2:
                showReconnNothingHandler.sendEmptyMessage(0);
                return;
            case 1:
                showManualReconningHandler.sendEmptyMessage(0);
                return;
            case 3:
                showReconnFailHandler.sendEmptyMessage(0);
                return;
            case 4:
                showReconnFailHandler.sendEmptyMessage(0);
                return;
            case 5:
                showReconnCancelHandler.sendEmptyMessage(0);
                return;
            case 6:
                showReconnCloseHandler.sendEmptyMessage(0);
                return;
        }

        showReconnNothingHandler.sendEmptyMessage(0);
    }

    /**
     * Every title change is also passed to NetUtil.logTitleRes with the same resource id.
     */
    private void setTitleAndLog(int resId) {
        setTitle(resId);
        NetUtil.logTitleRes(resId);
    }

    /**
     * Time from the session start kept by SupportService to the moment this screen started.
     */
    public long getElapsedTime() {
        return startTime - SupportService.startTime;
    }

    /**
     * Elapsed time uses whole hours from the arithmetic plus MINUTE and SECOND from Calendar. For
     * example, 3,725,000 ms gives 60 + 2 = 62 minutes and 5 seconds. The Calendar fields use UTC,
     * so no zone offset is added to them.
     */
    public String getTimeText() {
        long elapsed = startTime - SupportService.startTime;

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(elapsed);

        // whole hours of the elapsed time, expressed in minutes
        elapsedMinutes = (int)elapsed / 1000 / 60 / 60 * 60;
        elapsedMinutes += cal.get(Calendar.MINUTE);
        elapsedSeconds = cal.get(Calendar.SECOND);

        // The label is followed by a line break, the minute count, a unit suffix, the second count
        // and another unit suffix; the two counts also stay in their fields.
        return getString(R.string.elapsed_time_label) + "\n" + elapsedMinutes + "\u5206" + elapsedSeconds + "\u79d2";
    }

    /**
     * setContentView replaces every view, so the button, progress and text fields must be looked
     * up again and the listeners attached again after each call. Otherwise they would point at
     * views no longer on screen.
     */
    public void setLayout(boolean isClose) {
        if (isClose) {
            setContentView(R.layout.activity_close);
        } else if (wantExit) {
            setContentView(R.layout.activity_reconnect);
            findViewById(R.id.reconnect_status).setVisibility(View.GONE);
            findViewById(R.id.exit_status).setVisibility(View.VISIBLE);
        } else {
            setContentView(R.layout.activity_reconnect);
        }

        primaryButton = (Button)findViewById(R.id.reconnect_button);
        secondaryButton = (Button)findViewById(R.id.exit_button);

        if (!AppState.webMode) {
            // INVISIBLE keeps the button's space in the layout; show methods may later set it
            // VISIBLE or GONE.
            primaryButton.setVisibility(View.INVISIBLE);
        }

        primaryButton.setOnClickListener(buttonListener);
        secondaryButton.setOnClickListener(buttonListener);

        tertiaryButton = (Button)findViewById(R.id.stop_button);
        tertiaryButton.setOnClickListener(buttonListener);

        AppState.closeVisible = true;

        progressBar = (ProgressBar)findViewById(R.id.reconnect_progress);
        titleText = (TextView)findViewById(R.id.close_title);
        messageText = (TextView)findViewById(R.id.close_message);
    }

    /**
     * closeVisible is cleared before everything is stopped, so other code no longer treats this
     * screen as showing.
     */
    private void requestExit() {
        AppState.closeVisible = false;
        application.stopAll(true);
        finishActivities();
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Only the session-ended, web session-ended and failed states have spoken text; other
        // states add a single space. Returning true marks the event as filled.
        String text = " ";
        int type = uiState;
        if (type == UI_NOTHING) {
            text = getString(R.string.session_end_accessibility);
        } else if (type == UI_NOTHING_WEB) {
            text = getString(R.string.session_end_web_accessibility);
        } else if (type == UI_FAILED) {
            text = getString(R.string.reconnect_fail_accessibility);
        }

        RemoteCallLogger.debug(logTag, "dispatchPopulateAccessibilityEvent() :: type = " + uiState + ", text = " + text);
        event.getText().add(text);
        return true;
    }

    /**
     * Back ends the whole session instead of only leaving this screen.
     */
    public void onBackPressed() {
        RemoteCallLogger.info(logTag, "onBackPressed");
        requestExit();
    }

    public void onCreate(Bundle savedInstanceState) {
        ((RCApplication)getApplication()).stopTaskExecutor();
        setLogTag("CloseActivity");
        super.onCreate(savedInstanceState);

        // A pending user action and a launch from the recents list both leave this screen at once,
        // for the user action screen or the intro screen.
        if (EngineConnectionManager.userActionPending) {
            FirebaseCrashlytics.getInstance().log("CloseActivity / onCreate / #01");
            startActivity(new Intent(this, UserActionActivity.class));
            finishing = true;
            finish();
            return;
        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Logger.info("Activity is launched from history. Start first activity");
            FirebaseCrashlytics.getInstance().log("CloseActivity / onCreate / #02");
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }

        setTitle("");
        AppState.activityStarted = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (ConnManager.reconnState != 1) {
            setContentView(R.layout.activity_close);
            // Rounds down to a whole second, for example 1,234,567 ms gives 1,234,000.
            startTime = System.currentTimeMillis() / 1000L * 1000L;
            // A session id and start time are created only when none exists, so an ongoing session
            // keeps its own start.
            if (SupportService.sessionId == null || SupportService.sessionId.length() < 1) {
                SupportService.sessionId = NetUtil.makeSessionId(startTime);
                SupportService.startTime = startTime;
            }

            primaryButton = (Button)findViewById(R.id.reconnect_button);
            secondaryButton = (Button)findViewById(R.id.exit_button);

            if (!AppState.webMode) {
                primaryButton.setVisibility(View.INVISIBLE);
                AnalyticsLogger.getInstance().logEndCheck(getElapsedTime());
            } else {
                AnalyticsLogger.getInstance().logManualReconnectCheck();
            }

            primaryButton.setOnClickListener(buttonListener);
            secondaryButton.setOnClickListener(buttonListener);

            tertiaryButton = (Button)findViewById(R.id.stop_button);
            tertiaryButton.setOnClickListener(buttonListener);

            AppState.closeVisible = true;

            progressBar = (ProgressBar)findViewById(R.id.reconnect_progress);
            titleText = (TextView)findViewById(R.id.close_title);
            messageText = (TextView)findViewById(R.id.close_message);

            // SupportService is stopped before the first UI update.
            stopService(new Intent(this, SupportService.class));
            updateReconnectUi();
        } else {
            // With reconnState 1 no layout is set here; the show method posted by
            // updateReconnectUi sets it through setLayout when its message is handled.
            startTime = System.currentTimeMillis() / 1000L * 1000L;
            resetReconnectState();
            ConnManager.reconnListener = new ReconnectObserver();
            ConnManager.manualCancelled = false;
            ConnManager.procManualReconnect(getApplicationContext());
            updateReconnectUi();

            if (SupportService.sessionId == null || SupportService.sessionId.length() < 1) {
                SupportService.sessionId = NetUtil.makeSessionId(startTime);
                SupportService.startTime = startTime;
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // The early-exit flag set in onCreate is cleared here.
        if (finishing) {
            finishing = false;
        }
        // The static listener goes with this screen, unless a later screen has set its own.
        if (ConnManager.reconnListener instanceof ReconnectObserver
                && ((ReconnectObserver) ConnManager.reconnListener).screen() == this) {
            ConnManager.reconnListener = null;
        }
    }

    public void onResume() {
        super.onResume();
        // Skips the refresh while this screen is already finishing, for example after an early
        // exit from onCreate.
        if (!isFinishing()) {
            updateReconnectUi();
        }
    }

    /**
     * The listener ConnManager calls back; screen() lets onDestroy tell whether the registered
     * listener belongs to this screen.
     */
    class ReconnectObserver extends ReconnListener.StateListener {
        ReconnectObserver() {
        }

        CloseActivity screen() {
            return CloseActivity.this;
        }

        @Override
        public void onExitRequested() {
            // Exits only when a finish was asked for, through finishRequested or
            // ConnManager.wantFinish.
            if (finishRequested || ConnManager.wantFinish) {
                requestExit();
            }
        }

        @Override
        public void onStateChanged(int reconnState) {
            // A requested finish wins over any reported state.
            if (finishRequested || ConnManager.wantFinish) {
                System.out.println("RECONNECT isWantExit : " + finishRequested);
                System.out.println("RECONNECT isWantFinish : " + ConnManager.wantFinish);
                System.out.println("RECONNECT onChangedState");
                requestExit();
                return;
            }
            // State 0 closes this screen and clears closeVisible instead of redrawing it.
            if (reconnState == 0) {
                System.out.println("RECONNECT OBSERVER_SUCCESS");
                AppState.closeVisible = false;
                finish();
                return;
            }
            // State 1 is also reported to analytics as a manual reconnect failure before the UI
            // refresh.
            if (1 == reconnState) {
                AnalyticsLogger.getInstance().logManualReconnectFail();
            }
            updateReconnectUi();
        }
    }
}
