/*
 * Fills a shared confirm screen in an ApplicationLockActivity for several prompts: the message
 * text, the ok and cancel buttons, and an optional checkbox. Each button is wired to send events
 * over the engine connection's rcpChannel. Every show method except showAssistantPrompt sends
 * event 231/206 and sets AppState.confirmShowing on open. Their handlers send 231/207, clear the
 * flag, mostly start the home launcher and finish the activity. Most handlers cast the activity to
 * ApplicationLockActivity to call resetState, so callers must pass that type. The remaining
 * helpers build lock texts from SupportService.lastMessage and ApplicationLockActivity.savedState.
 */
package com.raltetix.rs.config;

import state.AppState;
import lock.LockPolicy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.activity.lock.ApplicationLockActivity;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.RemoteCallLogger;

import app.resources.ResourceIds;

public class ConfirmDialogs
{
    /**
     * Lock prompt for one mode. The text comes from getLockOptionText. The checkbox shows the lock
     * count text only when ApplicationLockActivity.savedState is above zero. On ok, the checkbox
     * state goes to primaryLockChecked or secondaryLockChecked, as LockPolicy.isPrimaryMode
     * decides, and each branch sends its own 209 event. Cancel leaves both flags unchanged.
     */
    public static void showLockOptions(Activity activity, int mode)
    {
        // Every close path in this method sends the matching 231/207.
        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 206);
        
        // Raised before the views are filled. Only the button handlers below lower it again.
        AppState.confirmShowing = true;
        
        String message = getLockOptionText(activity, mode);
        
        TextView warningTextView = (TextView) activity.findViewById(ResourceIds.DrawableIds.messageText);
        
        TextView messageView = (TextView) activity.findViewById(ResourceIds.DrawableIds.messageText);

        // The message is wrapped in blank lines. For a mode outside 1 to 4 the message is empty,
        // so the view shows only the two newlines.
        String fullMessage = "\n" + message + "\n";
        messageView.setText(fullMessage);
        
        // A count of 0 or less hides the checkbox but keeps its space (INVISIBLE, not GONE). The
        // ok handler still reads its checked state.
        if (ApplicationLockActivity.savedState <= 0)
        {
            (activity.findViewById(ResourceIds.DrawableIds.optionCheck)).setVisibility(View.INVISIBLE);
        }
        else
        {
            (activity.findViewById(ResourceIds.DrawableIds.optionCheck)).setVisibility(View.VISIBLE);
            ((CheckBox) activity.findViewById(ResourceIds.DrawableIds.optionCheck)).setText(getLockCountText(activity));
        }
        
        Button confirmButton = (Button) activity.findViewById(ResourceIds.DrawableIds.okButton);
        // A button missing from the layout is simply left unwired.
        if (confirmButton != null)
        {
            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The checkbox is looked up when ok is clicked, so the saved flag reflects the
                    // user's final choice.
                    final CheckBox checkBox = (CheckBox) activity.findViewById(ResourceIds.DrawableIds.optionCheck);
                    
                    ((ApplicationLockActivity) activity).resetState();
                    
                    if (LockPolicy.isPrimaryMode(mode))
                    {
                        AppState.primaryLockChecked = checkBox.isChecked();
                        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(209, 52);
                    }
                    else
                    {
                        AppState.secondaryLockChecked = checkBox.isChecked();
                        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(209, 54);
                    }
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                    AppState.confirmShowing = false;
                    // The home launcher is started before finish, so the prompt closes onto the
                    // home screen.
                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            
            confirmButton.setText(activity.getResources().getString(ResourceIds.StringIds.ok));
        }
        
        Button cancelButton = (Button) activity.findViewById(ResourceIds.DrawableIds.cancelButton);
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cancel skips resetState and the lock flags; it only sends the closing event
                    // and leaves.
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                    AppState.confirmShowing = false;
                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            cancelButton.setText(activity.getResources().getString(ResourceIds.StringIds.cancel));
        }
    }
    
    /**
     * Notice prompt. SupportService.lastMessage is filled into the serviceNoticeFormat string. Ok
     * sends 209/56 and calls confirmServiceNotice; cancel only closes.
     */
    public static void showServiceNotice(Activity activity)
    {
        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 206);
        
        AppState.confirmShowing = true;

        // lastMessage must be non-null here, because new String with a null String throws
        // NullPointerException.
        Object[] formatArgs = { new String(SupportService.lastMessage) };
        String message = String.format(activity.getResources().getString(ResourceIds.StringIds.serviceNoticeFormat), formatArgs);
        
        TextView textView = (TextView) activity.findViewById(ResourceIds.DrawableIds.messageText);

        if (message != null)
        {
            textView.setText("\n" + message + "\n");
        }
        else
        {
            textView.setText("\n" + activity.getString(ResourceIds.StringIds.serviceNoticeFormat) + "\n");
        }
        
        Button confirmButton = (Button) activity.findViewById(ResourceIds.DrawableIds.okButton);
        if (confirmButton != null)
        {
            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ApplicationLockActivity) activity).resetState();
                    
                    // Order on ok: the 209/56 event, then confirmServiceNotice, then the closing
                    // 231/207.
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(209, 56);
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.confirmServiceNotice();
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                    AppState.confirmShowing = false;

                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            confirmButton.setText(activity.getResources().getString(ResourceIds.StringIds.ok));
        }
        
        Button cancelButton = (Button) activity.findViewById(ResourceIds.DrawableIds.cancelButton);
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                    AppState.confirmShowing = false;

                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            cancelButton.setText(activity.getResources().getString(ResourceIds.StringIds.cancel));
        }
    }
    
    /**
     * Request prompt with a fixed resource text. Ok sends 212/1 and cancel sends 212/2, each
     * followed by the closing 231/207, and both call resetState.
     */
    public static void showRequestConfirm(Activity activity)
    {
        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 206);
        
        AppState.confirmShowing = true;

        String message = activity.getString(ResourceIds.StringIds.requestConfirmMessage);
        
        TextView warningTextView = (TextView) activity.findViewById(ResourceIds.DrawableIds.messageText);
        warningTextView.setText("\n" + message + "\n");
        
        Button confirmButton = (Button) activity.findViewById(ResourceIds.DrawableIds.okButton);
        if (confirmButton != null)
        {
            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ApplicationLockActivity) activity).resetState();
                    
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(212, 1);
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                    AppState.confirmShowing = false;

                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            confirmButton.setText(activity.getResources().getString(ResourceIds.StringIds.ok));
        }
        
        Button cancelButton = (Button) activity.findViewById(ResourceIds.DrawableIds.cancelButton);
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ApplicationLockActivity) activity).resetState();
                    
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(212, 2);
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                    AppState.confirmShowing = false;

                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            cancelButton.setText(activity.getResources().getString(ResourceIds.StringIds.cancel));
        }
    }
    
    /**
     * Offers to open the accessibility settings. Unlike the other prompts it sends no opening
     * event and leaves AppState.confirmShowing untouched. The view ids are crossed: the
     * cancelButton view becomes the settings button and the okButton view becomes the cancel
     * button.
     */
    public static void showAssistantPrompt(final Activity activity)
    {
        TextView textView = (TextView) activity.findViewById(ResourceIds.DrawableIds.messageText);
        textView.setText("\n" + activity.getResources().getString(ResourceIds.StringIds.assistantMessage) + "\n");
        
        Button confirmButton = (Button) activity.findViewById(ResourceIds.DrawableIds.cancelButton);
        if (confirmButton != null)
        {
            // onAssistantConfirmClick finishes this activity and opens the system accessibility
            // settings.
            confirmButton.setOnClickListener(view -> onAssistantConfirmClick(activity, view));
            confirmButton.setText(activity.getResources().getString(ResourceIds.StringIds.assistantSettings));
        }
        
        Button cancelButton = (Button) activity.findViewById(ResourceIds.DrawableIds.okButton);
        if (cancelButton != null)
        {
            // onRemoteConfirmClick sends 202/34 when the channel exists, then returns to the home
            // screen.
            cancelButton.setOnClickListener(view -> onRemoteConfirmClick(activity, view));
            cancelButton.setText(activity.getResources().getString(ResourceIds.StringIds.assistantCancel));
        }
    }
    
    /**
     * Session transfer prompt. Ok sends 213/7 and cancel sends 213/8. In each case 231/207
     * follows, a RemoteCallLogger line names the choice, and then the flag is cleared.
     */
    public static void showSessionTransferConfirm(Activity activity)
    {
        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 206);
        
        AppState.confirmShowing = true;

        String message = activity.getString(ResourceIds.StringIds.sessionTransferMessage);
        
        TextView warningTextView = (TextView) activity.findViewById(ResourceIds.DrawableIds.messageText);
        warningTextView.setText("\n" + message + "\n");
        
        Button confirmButton = (Button) activity.findViewById(ResourceIds.DrawableIds.okButton);
        if (confirmButton != null)
        {
            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ApplicationLockActivity) activity).resetState();
                    
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(213, 7);
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                    // Logged after both events are sent.
                    RemoteCallLogger.info("GlobalFunction", "rcpSessionTransferConfirm");
                    AppState.confirmShowing = false;

                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            confirmButton.setText(activity.getResources().getString(ResourceIds.StringIds.ok));
        }
        
        Button cancelButton = (Button) activity.findViewById(ResourceIds.DrawableIds.cancelButton);
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ApplicationLockActivity) activity).resetState();
                    
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(213, 8);
                    EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                    RemoteCallLogger.info("GlobalFunction", "rcpSessionTransferReject");
                    AppState.confirmShowing = false;

                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            cancelButton.setText(activity.getResources().getString(ResourceIds.StringIds.cancel));
        }
    }
    
    /**
     * Lock confirmation. Ok sends 231/181 and cancel sends 231/182, each followed by 231/207. Ok
     * finishes without starting the home launcher; cancel starts it first.
     */
    public static void showLockConfirm(final Activity activity)
    {
        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 206);
        
        AppState.confirmShowing = true;

        TextView warningTextView = (TextView) activity.findViewById(ResourceIds.DrawableIds.messageText);
        warningTextView.setText("\n" + activity.getResources().getString(ResourceIds.StringIds.lockConfirmMessage) + "\n");
        
        Button confirmButton = (Button) activity.findViewById(ResourceIds.DrawableIds.okButton);
        if (confirmButton != null)
        {
            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ApplicationLockActivity) activity).resetState();
                    
                    // Events and the flag reset run only when the connection and its channel
                    // exist. Otherwise confirmShowing stays true and only finish runs.
                    if (EngineConnectionManager.getOrCreateInstance(null) != null && EngineConnectionManager.getOrCreateInstance(null).rcpChannel != null) {
                        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 181);
                        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                        AppState.confirmShowing = false;
                    }
                    
                    activity.finish();
                }
            });
            confirmButton.setText(activity.getResources().getString(ResourceIds.StringIds.ok));
        }
        
        Button cancelButton = (Button) activity.findViewById(ResourceIds.DrawableIds.cancelButton);
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ApplicationLockActivity) activity).resetState();
                    
                    if (EngineConnectionManager.getOrCreateInstance(null) != null && EngineConnectionManager.getOrCreateInstance(null).rcpChannel != null) {
                        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 182);
                        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(231, 207);
                        AppState.confirmShowing = false;
                    }

                    RCAbstractActivity.startHomeLauncher(activity);
                    activity.finish();
                }
            });
            cancelButton.setText(activity.getResources().getString(ResourceIds.StringIds.cancel));
        }
    }
    
    /**
     * Handler for the settings button of showAssistantPrompt. It sends 202/33 when the channel
     * exists, finishes, logs a Crashlytics breadcrumb, then opens the system accessibility
     * settings.
     */
    private static void onAssistantConfirmClick(Activity activity, View view)
    {
        ((ApplicationLockActivity) activity).resetState();
        
        if (EngineConnectionManager.getOrCreateInstance(null) != null && EngineConnectionManager.getOrCreateInstance(null).rcpChannel != null)
        {
            EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(202, 33);
        }
        activity.finish();
        FirebaseCrashlytics.getInstance().log("GlobalFunction / callAssistantConfirm / #01");

        // This still starts after finish, since finish only schedules the activity to close.
        activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), null);
    }
    
    private static void onRemoteConfirmClick(Activity activity, View view)
    {
        ((ApplicationLockActivity) activity).resetState();
        
        if (EngineConnectionManager.getOrCreateInstance(null) != null && EngineConnectionManager.getOrCreateInstance(null).rcpChannel != null)
        {
            EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(202, 34);
        }
        RCAbstractActivity.startHomeLauncher(activity);
        activity.finish();
    }
    
    /**
     * Opens the system uninstall screen for a package: URI. ACTION_DELETE only asks; nothing is
     * removed unless the user accepts there.
     */
    public static void requestUninstall(Activity activity, Uri packageUri)
    {
        FirebaseCrashlytics.getInstance().log("GlobalFunction / callRemoveAppConfirm / #02");
        activity.startActivity(new Intent("android.intent.action.DELETE", packageUri));
    }
    
    /**
     * Picks one of four format strings by mode (1 to 4) and fills in SupportService.lastMessage.
     * Any other mode returns the empty string. With mode 2 and lastMessage "Notes", the result is
     * lockMessageMode2 formatted with "Notes".
     */
    public static String getLockOptionText(Activity activity, int mode)
    {
        String appName = SupportService.lastMessage;
        String result = "";

        if (mode == 1)
            result = String.format(activity.getResources().getString(ResourceIds.StringIds.lockMessageMode1), appName);
        else if (mode == 2)
            result = String.format(activity.getResources().getString(ResourceIds.StringIds.lockMessageMode2), appName);
        else if (mode == 3)
            result = String.format(activity.getResources().getString(ResourceIds.StringIds.lockMessageMode3), appName);
        else if (mode == 4)
            result = String.format(activity.getResources().getString(ResourceIds.StringIds.lockMessageMode4), appName);

        return result;
    }
    
    /**
     * Formats the current ApplicationLockActivity.savedState into lockCountFormat. A count of 3
     * fills the format's single argument with 3. The count is read at call time, so the text
     * matches the value when the checkbox is shown.
     */
    public static String getLockCountText(Activity activity)
    {
        Object[] formatArgs = new Object[1];
        
        int lockCount = ApplicationLockActivity.savedState;
        
        formatArgs[0] = lockCount;
        return String.format(activity.getResources().getString(ResourceIds.StringIds.lockCountFormat), formatArgs);
    }
    
    public static int getLockLimit()
    {
        return ResourceIds.LayoutIds.lockLimit;
    }
    
    public static int getModeOn()
    {
        return 1;
    }
    
    public static int getModeOff()
    {
        return 0;
    }
    
    /**
     * The drawable is cast to BitmapDrawable, so the icon resource must be a bitmap; any other
     * drawable type throws ClassCastException.
     */
    public static Bitmap loadIconBitmap(View view)
    {
        return ((BitmapDrawable) view.getResources().getDrawable(ResourceIds.DimenIds.icon)).getBitmap();
    }
}
