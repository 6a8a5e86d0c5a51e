/*
 * Runs a remote-support session from a started service. The first start command creates the
 * session id, binds the capture helper and the accessibility assistant, starts the network
 * monitor, sends the device report and starts the app lock. Every start command also holds a full
 * wake lock and hands its "type" extra to handleIntent, which opens a screen or settings page,
 * answers with app or process data, or locks or unlocks the screen over the engine channel. Shared
 * state is static (sessionId, toastHelper, applicationLock), so other classes and later commands
 * see it. onDestroy releases what was set up, checking each piece for null.
 */
package com.raltetix.rs.service;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.android.plugin.library.RsAccessibilityManager;
import com.raltetix.mediaprojection.ScreenCaptureDeniedActivity;
import com.raltetix.plugin.CallAssistantPlugIn;
import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.activity.edit.ChattingActivity;
import com.raltetix.rs.activity.edit.CloseActivity;
import com.raltetix.rs.activity.edit.ContactPermissionActivity;
import com.raltetix.rs.activity.edit.ControlGestureActivity;
import com.raltetix.rs.activity.edit.UserActionActivity;
import com.raltetix.rs.activity.edit.WifiPermissionActivity;
import com.raltetix.rs.activity.lock.ApplicationLockActivity;
import com.raltetix.rs.activity.lock.ScreenUnlockDialog;
import com.raltetix.rs.application.RCApplication;
import com.raltetix.rs.chat.ChatState;
import com.raltetix.rs.compress.Compressor;
import com.raltetix.rs.ftp.FileOpener;
import com.raltetix.rs.ftp.FtpTransferManager;
import com.raltetix.rs.function.ApplicationLock;
import com.raltetix.rs.function.DevicePhoneResolver;
import com.raltetix.rs.function.ToastHelper;
import com.raltetix.rs.net.channel.ByteSendTask;
import com.raltetix.rs.net.channel.DataChannel;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.receiver.NetworkStateMonitor;
import com.raltetix.rs.sysinfo.AppListManager;
import com.raltetix.rs.sysinfo.ProcessMonitor;
import com.raltetix.rs.sysinfo.SystemInfo;
import com.raltetix.rs.sysinfo.telephony.TelephonyMonitor;
import com.raltetix.rs.util.RemoteCallLogger;
import com.raltetix.rs.util.ToastMessage;
import com.raltetix.rs.util.NetUtil;
import com.raltetix.rsperm.ICaptureService;
import com.raltetix.vd.VDProjection;

import state.AppState;
import session.AppStateHelper;
import app.resources.ResourceIds;

import java.io.File;
import java.nio.charset.StandardCharsets;

import logging.Logger;
import control.TouchHandler;

public class SupportService extends Service {
	private final String tag = "SupportService";
    /**
     * Replaced by initToastHelper, which destroys the previous instance before creating a new one.
     */
    public static ToastHelper toastHelper;
    public static ApplicationLock applicationLock;
    private NetworkStateMonitor networkStateMonitor;
    public static final TouchHandler touchHandler = new TouchHandler();

    /**
     * Null until startSupport runs; a non-null value makes startSupport return at once, so the
     * session is set up only once.
     */
    public static String sessionId = null;
    /**
     * Epoch milliseconds truncated to whole seconds: 1700000123456 becomes 1700000123000.
     */
    public static long startTime = 0;

    public static Context appContext = null;
    public static boolean unlockRequested = false;
    public static Uri lastUri = null;
    public static String lastMessage = null;
    public static String stateText1 = "";
    public static String stateText2 = "";

	/**
	 * Baseline size and orientation from onCreate, compared in onConfigurationChanged to decide
	 * whether to release the engine binding.
	 */
	private Point screenSize = new Point();
	private int orientation = 0;

	public static final String LOCK_SCREEN_ACTION = "LOCK_SCREEN_ACTION";
	public static final String UNLOCK_SCREEN_ACTION = "UNLOCK_SCREEN_ACTION";


	/**
	 * The no-argument Handler takes the Looper of the thread that initializes this class.
	 * runOnMainThread posts there from the worker threads.
	 */
	private static final android.os.Handler mainHandler = new android.os.Handler();

    private PowerManager.WakeLock wakeLock = null;

	/** Captures the screen through the privileged helper once it is bound, and feeds it the supporter's input. */
	private VDProjection projection;
	/**
	 * Result of bindService in startSupport. The capture result receiver is registered only in the
	 * same branch, so onDestroy unbinds and unregisters only when this is true.
	 */
	private boolean captureBound = false;
	/** The device report and process list the supporter gets, and the sequence of what is sent to them. */
	private SystemInfo systemInfo;
	private ProcessMonitor processMonitor;
	/**
	 * Post-incremented for each packet, so the first packet of the session carries 0.
	 */
	private long sendSequence = 0;
	/** The accessibility plug-in's assistant service, bound for the session when the plug-in is enabled. */
	private RsAccessibilityManager accessibilityManager;
	private final ServiceConnection captureConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Each connection builds a new projection on the helper's interface and hands the same
			// interface to the plug-in's control manager.
			ICaptureService service = ICaptureService.Stub.asInterface(binder);
			projection = new VDProjection(SupportService.this);
			projection.setService(service);
			projection.start();
			CallAssistantPlugIn.INSTANCE.initControlManager(SupportService.this, service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A disconnect is only logged; the projection and the binding are kept.
			RemoteCallLogger.warn(tag, "capture service disconnected");
		}
	};
	/** The phone's user refused the helper's screen capture: the denied screen ends the session. */
	private final BroadcastReceiver captureResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "result" extra counts as canceled, so it also opens the denied screen.
			if (intent.getIntExtra("result", Activity.RESULT_CANCELED) != Activity.RESULT_OK)
				ScreenCaptureDeniedActivity.launch(SupportService.this);
		}
	};
	
	/**
	 * Empty; callers get no effect and unlockRequested is not changed here.
	 */
	public static void setScreenLocked(boolean screenLocked) {
	}
	
	/**
	 * Does nothing until initToastHelper has created the helper.
	 */
	public static void applyToastState(boolean chatState) {
		if( toastHelper != null )
			toastHelper.setChatState(chatState);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service is driven only by start commands.
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			// The real size includes system bars, matching the size read in onCreate.
			Point realScreenSize = getRealScreenSize(new Point());
			
			// Orientation is tested first. A rotation releases the binding and returns without
			// calling super or updating screenSize. Only a size change at the same orientation
			// stores the new size and refreshes the toast layout.
			if( orientation != newConfig.orientation ) {
				Logger.info("onConfigurationChanged orientation change");
				orientation = newConfig.orientation;
				EngineConnectionManager.getInstance().releaseBinding();
				return;
			} else if( screenSize.x != realScreenSize.x || screenSize.y != realScreenSize.y) {
				Logger.info("onConfigurationChanged screensize change");
				screenSize = realScreenSize;
				EngineConnectionManager.getInstance().releaseBinding();
				toastHelper.refreshLayout();
			}
		}catch (Exception e) {
			// Any failure here, including a null toastHelper, is logged, and super still runs.
			RemoteCallLogger.errorException("SupportService", e);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// If the engine manager, its ready flag or the application is missing, the app is
		// terminated and onCreate returns before any setup, so every field keeps its default.
		if (EngineConnectionManager.getOrCreateInstance(null) == null || !EngineConnectionManager.ready || NetUtil.application == null) {
			RemoteCallLogger.error(tag, "Invalid State :: " 
						+ EngineConnectionManager.getOrCreateInstance(null) + ", " 
						+ EngineConnectionManager.ready + ", " + NetUtil.application);
			NetUtil.terminate(this); //RemoteCall is not available.
			RemoteCallLogger.error(tag, "Because of unexpected behavior, RemoteCall will be terminated.");
            return;
        }
		FtpTransferManager.initialize();
		appContext = getApplicationContext();
		initToastHelper();
		
		// The baseline must be stored here, before any configuration change can arrive.
		getRealScreenSize(screenSize);
		orientation = getResources().getConfiguration().orientation;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		RemoteCallLogger.info(tag, "onDestroy");
		// A lock that is no longer held keeps its reference; only a held lock is released and
		// cleared.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		}

		// Each piece is checked for null because startSupport may never have run.
		if(toastHelper != null)
			toastHelper.destroy();
		if (networkStateMonitor != null)
			networkStateMonitor.unregisterForNetBroadcasts();
		if (applicationLock != null)
			applicationLock.stop();
		if (systemInfo != null)
			systemInfo.unregisterBatteryReceiver();

		CallAssistantPlugIn.INSTANCE.unRegisterAccessibilityServiceBroadcastReceiver(this);
		if (accessibilityManager != null)
			accessibilityManager.unbindAssistant();
		if (captureBound) {
			if (projection != null)
				projection.finish();
			unbindService(captureConnection);
			unregisterReceiver(captureResultReceiver);
		}
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		RemoteCallLogger.info(tag, "onStart");
		// The string SDK level is parsed. Below ECLAIR (API 5) the session starts from onStart;
		// from ECLAIR on, onStartCommand starts it, so only one path runs on a device.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR){
			startSupport();
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		RemoteCallLogger.info(tag, "onStartCommand");
		// The wake lock is created once per service instance and reacquired on any command that
		// finds it released.
		if (wakeLock == null) {
			wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "SupportService:wakeLock");
		}
		if (wakeLock != null) {
			if (!wakeLock.isHeld()) {
            	    wakeLock.acquire();
        	}
        }
		// The session starts before the intent is handled, so commands that need applicationLock
		// or processMonitor find them created.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR){
			startSupport();
		}
		handleIntent(intent);
		// START_STICKY lets the system recreate the service after it is killed, with a null
		// intent, which handleIntent ignores.
		return START_STICKY;
	}
	
	private Point getRealScreenSize(Point point) {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
		return point;
	}
	
	private void startSupport() {
        RemoteCallLogger.info(tag, "startService");
        // The session is set up only once; application null also skips it, leaving sessionId null
        // so a later command can retry.
        if (sessionId != null) return;
		if (NetUtil.application == null) {
			return;
		}
		
        // Whole seconds are kept so both session-id helpers see the same rounded time.
        startTime = System.currentTimeMillis() / 1000 * 1000;
        sessionId = NetUtil.formatTime(startTime);
        // Overwrites the value from formatTime; only makeSessionId's result is kept.
        sessionId = NetUtil.makeSessionId(startTime);
        
        CallAssistantPlugIn.INSTANCE.registerAccessibilityServiceBroadcastReceiver(this);
        if (CallAssistantPlugIn.INSTANCE.isAccessibilityPluginEnabled(this))
            accessibilityManager = CallAssistantPlugIn.INSTANCE.bindAccessibilityManager(this);
        // The helper is bound by its descriptor action, limited to the helper package;
        // bindService's return value decides whether to wait for a capture result.
        captureBound = bindService(new Intent(ICaptureService.DESCRIPTOR).setPackage(EngineConnectionManager.RSPERM_PACKAGE),
                captureConnection, BIND_AUTO_CREATE);
        if (captureBound)
            registerReceiver(captureResultReceiver, new IntentFilter(RCApplication.screenCaptureResult),
                    RCApplication.screenCapturePermission, null, RECEIVER_EXPORTED);
        // Creating the monitor sends the current network code to the engine at once and starts
        // listening for changes.
        networkStateMonitor = new NetworkStateMonitor(this, mainHandler, EngineConnectionManager.getOrCreateInstance(null));
        sendDeviceReport();
        applicationLock = new ApplicationLock(this);
        applicationLock.start();

		showToastMessage();
		// Replaces the toast helper made in onCreate, destroying it first, so the new one is built
		// with DataChannel.session as it is at session start.
		initToastHelper();
	}

	private void showToastMessage() {
		final ToastMessage toastMessage = new ToastMessage(this);
		toastMessage.setTextResource(ResourceIds.StringIds.supportStartedMessage);
		
		new Thread() {
			@Override
			public void run() {
				// The start message is shown twice, about 1.5 s and 4.5 s after the session
				// starts, from a plain thread so the service is not blocked.
				SystemClock.sleep(1500);
				toastMessage.show();
				
				SystemClock.sleep(3000);
				toastMessage.show();
			}
		}.start();
	}

	private void initToastHelper() {
		// ARGB value: alpha 0xaa over full red, so the banner is partly transparent.
		int bgColor = 0xaaff0000;
		
		if (toastHelper != null)
			toastHelper.destroy();
		toastHelper = new ToastHelper(this, DataChannel.session);

		toastHelper.setBackgroundColor(bgColor);
		toastHelper.show();
	}

	
	private void handleBrowserIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String type = intent.getStringExtra("type");
		
		if (intent != null) {
			if (type.equals("browser")) {
				String url = intent.getStringExtra("url");
				startBrowser(url);
			}
		}
	}
	
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// Commands without a "type" extra do nothing beyond keeping the wake lock and the session.
		if (!intent.hasExtra("type")) {
			return;
		}
		
		String type = intent.getStringExtra("type");
		
		// Exact names and prefixes are tried in order; a prefixed type carries its argument after
		// the colon, e.g. "applist:2" lists apps with filter mode 2.
		if (intent != null) {
			if (type.equals("browser")) {
				String url = intent.getStringExtra("url");
				startBrowser(url);
			} else if (type.equals("camera")) {
				startCamera();
			} else if (type.startsWith("applock")) {
				startAppLockActivity(type);
			} else if (type.startsWith("lockapps:")) {
				// "lockapps:a,b" becomes the array {"a", "b"}; applicationLock exists only after
				// startSupport has run.
				applicationLock.setLockedApps(TextUtils.split(type.replace("lockapps:", ""), ","));
			} else if (type.equals("screenlock")) {
				startScreenLockActivity();
			} else if (type.equals("useraction")) {
				startUserAction();
			} else if (type.equals("close")) {
				startCloseActivity();
			} else if (type.equals("chat")) {
				startChatActivity(intent.getStringExtra("message"));
			} else if (type.startsWith("settings")) {
				handleSettingsAction(type);
			} else if (type.startsWith("gesture:")) {
				// substring(8) drops the eight characters of "gesture:", so "gesture:3" gives code
				// 3; parseInt throws on a non-numeric rest, and that is not caught here.
				startActivity(ControlGestureActivity.createIntent(this, ControlGestureActivity.GestureType.fromCode(Integer.parseInt(type.substring(8)))));
			} else if (type.equals("ftpfiledownload") ) {
				startFtpDownload(intent);
			} else if (type.equals("ftpfileupload") ) {
				startFtpUpload(intent);
			} else if (type.equals("mainsetting") ) {
				openMainSettings();
			} else if (type.equals("userconfirm")) {
				FirebaseCrashlytics.getInstance().log("SupportService / startAgentService / #01");
				Intent selfIntent = ApplicationLockActivity.createIntent(this);
				startActivity(selfIntent);
			} else if (type.equals("home")) {
				launchHome();
			} else if (type.equals(LOCK_SCREEN_ACTION)) {
				startScreenLock();
			} else if (type.equals(UNLOCK_SCREEN_ACTION)) {
				startScreenUnlock();
			} else if (type.equals("phonecall") ) {
				startDialer();
			} else if (type.startsWith("applist:")) {
				sendAppList(Integer.parseInt(type.replace("applist:", "")));
			} else if (type.startsWith("appinfo:")) {
				sendAppDetails(type.replace("appinfo:", ""));
			} else if (type.startsWith("runapp:")) {
				new AppListManager(this).runApp(type.replace("runapp:", ""));
			} else if (type.equals("cpuchart")) {
				// processMonitor is created in sendDeviceReport, which startSupport runs before
				// any command is handled.
				sendToSupporter(processMonitor.getChartPacket());
			} else if (type.equals("meminfo")) {
				sendToSupporter(processMonitor.getMemoryInfoPacket());
			} else if (type.startsWith("killprocess:")) {
				final String name = type.replace("killprocess:", "");
				// Stopping a process runs on its own thread so the start command returns without
				// waiting.
				new Thread(() -> processMonitor.stopProcess(name)).start();
			} else if (type.equals("killcamera")) {
				new Thread(() -> processMonitor.killCamera()).start();
			} else if (type.equals("killbrowser")) {
				ProcessMonitor.killBrowser(this);
			} else if (type.equals("wifipermission") ) {
				startWifiPermission();
			} else if (type.equals("drawpermission") ) {
				requestOverlayPermission();
			} else if (type.equals("contactpermission") ) {
				startContactPermission();
			} else if (type.equals("manualReconnect") ) {
				startRemoteSupport();
			}
		}
	}

	private void startRemoteSupport() {
		// Clearing the reconnect target before bringing up the home screen.
		AppState.reconnectTarget = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		FirebaseCrashlytics.getInstance().log("SupportService / startRemoteSupport / #14");
		startActivity(intent);
	}

	private void startContactPermission() {
		RemoteCallLogger.info("DataChannel", "contactRuntimePermissionCall");

		FirebaseCrashlytics.getInstance().log("SupportService / contactRuntimePermissionCall / #03");
		Intent intent = new Intent(this, ContactPermissionActivity.class);
		startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	private void requestOverlayPermission() {
    	FirebaseCrashlytics.getInstance().log("SupportService / requestDrawPermission / #04");

		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getPackageName()));
		startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void startWifiPermission() {
		FirebaseCrashlytics.getInstance().log("SupportService / wifiRuntimePermissionCall / #02");
        Intent intent = new Intent(this, WifiPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
	}

	private void startDialer() {
		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);

			FirebaseCrashlytics.getInstance().log("SupportService / phoneCallScreen / #01");
			startActivity(callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			Logger.error(e.getMessage());
			return;
		}
	}
	
	private void startFtpUpload(Intent intent) {
		// Only one upload at a time; a command that arrives while one runs is dropped. The
		// download path works the same way.
		if( FtpTransferManager.uploadRunning == true )
			return;
		
		String fullName = intent.getStringExtra("filefullname");
		// A missing "id" extra gives run mode 0.
		int mode = intent.getIntExtra("id", 0);
		
		FtpTransferManager.setRunMode(mode);		
		FileOpener.openWithService(new File(fullName), this);
	}
	
	private void startFtpDownload(Intent intent) {
		if( FtpTransferManager.downloadRunning == true )
			return;
		
		String fullName = intent.getStringExtra("filefullname");
		int mode = intent.getIntExtra("id", 0);
		
		FtpTransferManager.setRunMode(mode);		
		FileOpener.openWithService(new File(fullName), this);
	}

	private void handleSettingsAction(String type) {
		// "settings:5" gives 5. A bare "settings" leaves the text unchanged, and parseInt throws
		// on it.
		int actionCode = Integer.parseInt(type.replace("settings:", ""));
		Logger.info("" + actionCode);
		// Codes 0 to 13 each open one settings page; any other code is only logged.
		switch(actionCode) {
		case 0: // 상위> 무선 & 네트워크
			startActionActivity(Settings.ACTION_WIRELESS_SETTINGS);
			break;
		case 1:	// 상위>기기
			startComponent(DevicePhoneResolver.getInstance().getPhoneComponent());
			break;
		case 2:	// 상위>사운드
			startActionActivity(Settings.ACTION_SOUND_SETTINGS);
			break;
		case 3:	// 상위>디스플레이
			startActionActivity(Settings.ACTION_DISPLAY_SETTINGS);
			break;
		case 4:	// 상위>위치
			startActionActivity(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			break;

		case 5:	// 상위>앱
			startActionActivity(Settings.ACTION_APPLICATION_SETTINGS);
			break;
		case 6:	// 상위>동기화
			startActionActivity(Settings.ACTION_SYNC_SETTINGS);
			break;
		case 7:	// 상위>개인정보 보호
			startActionActivity(Settings.ACTION_PRIVACY_SETTINGS);
			break;
		case 8: // 상위>저장공간
			startActionActivity(Settings.ACTION_MEMORY_CARD_SETTINGS);
			break;
		case 9: // 상위>IME설정
			startActionActivity(Settings.ACTION_INPUT_METHOD_SETTINGS);
			break;
		case 10: // 상위>Language and input
			openInputMethodSettings();
			break;
		case 11: // 상위>접근성
			startActionActivity(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			break;
		case 12: // 상위>날짜 및 시간
			startActionActivity(Settings.ACTION_DATE_SETTINGS);
			break;
		case 13: // 상위>단말기정보
			openDeviceInfoSettings();
			break;
		default : 
			Logger.info("no action : " + actionCode);
		break;
		}
	}

	private void startScreenLockActivity() {
		Logger.info("screenLockHandler");
		
		// The flag is set before the dialog starts, so the dialog can read it when it opens.
		SupportService.unlockRequested = true;
		Intent intent = new Intent(this, ScreenUnlockDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		FirebaseCrashlytics.getInstance().log("SupportService / startScreenLockActivity / #07");
		startActivity(intent);
	}
	
	private void startUserAction() {
		Logger.info("userActionHandler");

		FirebaseCrashlytics.getInstance().log("SupportService / startUserActionActivity / #08");
		Intent intent = new Intent(this, UserActionActivity.class);
		startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	private void startCloseActivity() {
		Logger.info("closeActivityHandler");
		// An active chat screen is finished first, so the close screen does not open behind it.
		if(ChatState.activity != null && ChatState.activity.getActive()) {
			ChatState.activity.finish();
		}
		FirebaseCrashlytics.getInstance().log("SupportService / startCloseActivity / #09");
		Intent intent = new Intent(this, CloseActivity.class);
		startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	/** The supporter's message goes to the chat screen in front, or the screen opens and shows it. */
	private void startChatActivity(String message) {
		Logger.info("chatActivityHandler");
		// A null message skips the update and just opens the chat screen. A message reaching an
		// active chat screen updates it in place, and no new screen is started.
		if (message != null) {
			ChatState.message = message;
			ChatState.messageType = 3;
			if (ChatState.activity != null && ChatState.activity.getActive()) {
				ChatState.activity.requestReceivedUpdate();
				return;
			}
		}

		FirebaseCrashlytics.getInstance().log("SupportService / startChatActivity / #10");
		Intent intent = new Intent(this, ChattingActivity.class);
		startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	


	private void openMainSettings() {
		Logger.info("settingActivityHandler");
		FirebaseCrashlytics.getInstance().log("SupportService / startMainSettingActivity / #11");
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	public void requestMainSettings() {
		// 설정 어플리케이션 실행요청
		Intent settingIntent = new Intent(NetUtil.application, SupportService.class);
		settingIntent.putExtra("type", "mainsetting");
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(settingIntent);
	}

	private void startCamera() {
		Logger.info("cameraHandler");

		try {
			FirebaseCrashlytics.getInstance().log("SupportService / startCameraActivity / #06");
			// Devices without a camera app only log the failure.
			startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch(Exception e) {
			Logger.error("off_CAMERA");
		}
	}
	
	private void startBrowser(String toUrl) {
		try {
			Uri uri = null;
			
    		// A null URL leaves uri null and the intent is sent without data.
    		if (toUrl != null) {
    			// A single slash after the scheme is widened to two, and the later checks are
    			// skipped.
    			if ((!toUrl.startsWith("http://")) && toUrl.startsWith("http:/")) {
                	uri = Uri.parse(toUrl.replaceFirst("http:/", "http://"));
                } else if ((!toUrl.startsWith("https://")) && toUrl.startsWith("https:/")) {
                	uri = Uri.parse(toUrl.replaceFirst("https:/", "https://"));
                } else if ((!toUrl.startsWith("http://")) && toUrl.startsWith("http:")) {
                	uri = Uri.parse(toUrl.replaceFirst("http:", "http://"));
                } else if ((!toUrl.startsWith("https://")) && toUrl.startsWith("https:")) {
                	uri = Uri.parse(toUrl.replaceFirst("https:", "https://"));
                } else if ( !toUrl.startsWith("https://") && toUrl.startsWith("https"))
                {
                	uri = Uri.parse( toUrl.replaceFirst("https", "https://"));
                }else if (toUrl.startsWith("https://")) {
                	uri = Uri.parse(toUrl);
                } else if ((!toUrl.startsWith("http://")) && toUrl.startsWith("http")) {
                	uri = Uri.parse(toUrl.replaceFirst("http", "http://"));
                } else if ((!toUrl.startsWith("http")) && (!toUrl.startsWith("https"))){
                	uri = Uri.parse("http://"+toUrl);
                } else {
                	uri = Uri.parse(toUrl);               	
                }

    		}

			// If no app can open the view intent, the exception is caught and only logged.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(uri);
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FirebaseCrashlytics.getInstance().log("SupportService / startBrowserActivity / #05");
			startActivity(browserIntent);
    		Logger.info("openBrowser");
		} catch (Exception e) {
			Logger.error("Browser can not find");
		}
	}
	
	private void launchHome() {
		RCAbstractActivity.startHomeLauncher(this);
	}

	/**
	 * Sends the device report (report A, then the settings report B, each compressed) and starts
	 * the process list, which the engine reads from its cache. Without a telephony monitor there
	 * is no report.
	 */
	private void sendDeviceReport() {
		TelephonyMonitor monitor = ((RCApplication) getApplication()).getTelephonyMonitor();
		if (monitor != null) {
			systemInfo = new SystemInfo(this, monitor);
			// One Compressor instance compresses both reports, one after the other.
			Compressor compressor = new Compressor();
			sendToSupporter(compressor.compress(systemInfo.buildFramedReport()));
			sendToSupporter(compressor.compress(systemInfo.buildFramedSettings()));
		}
		// The process monitor is created even without a telephony monitor, so the process commands
		// still find it.
		processMonitor = new ProcessMonitor(this);
		processMonitor.refreshProcesses();
	}

	/** One row an app, without icons. */
	private void sendAppList(int filterMode) {
		// Each app row is sent as its own packet from the listing callback.
		new AppListManager(this).listApps(filterMode, false, (pkgName, appInfo, icon) -> sendToSupporter(appInfo));
	}

	/** An app that isn't installed gets no answer; the miss is logged as runApp logs it. */
	private void sendAppDetails(String name) {
		try {
			sendToSupporter(new AppListManager(this).getAppDetails(name));
		} catch (Exception e) {
			Logger.warn("Cannot find the application :: name = " + name + ", msg = " + e.getMessage());
		}
	}

	/** Text goes as the sysinfo packets write it: UTF-16LE ending in a 16-bit zero. */
	private void sendToSupporter(String text) {
		// For example, "ab" becomes six bytes: 61 00 62 00 00 00.
		sendToSupporter((text + "\0").getBytes(StandardCharsets.UTF_16LE));
	}

	private void sendToSupporter(byte[] data) {
		// The task runs on the calling thread; run is called directly, not on a new thread.
		new ByteSendTask(data, sendSequence++, data.length).run();
	}
	
	private void startAppLockActivity(final String lockedPackageName) {

		final String packageName = lockedPackageName.replace("applock:", "");

		new Thread() {
			@Override
			public void run() {
				// Only the messaging package waits 1.5 s before the lock screen is shown; every
				// other package gets it at once.
				if (packageName.equals("com.android.mms")) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// The pending action is set before the activity starts, so it is in place
						// when the activity reads it.
						ApplicationLockActivity.pendingAction = ApplicationLockActivity.ACTION_SESSION;
						FirebaseCrashlytics.getInstance().log("SupportService / startAppLockActivity / #02");
						startActivity(ApplicationLockActivity.createIntent(SupportService.this));
					}
				});
			}
		}.start();
	}
	private void startScreenLock() {
		Logger.debug("startScreenLockAction");
		new Thread(){
			private void performLock() {
				// Any failure throws, and the catch in run shows the failure toast; state changes
				// only after the packet has been sent.
				if( !isEngineReady() ) {
					throw new RuntimeException("Invalid connection");
				}

				EngineConnectionManager remoteCall = EngineConnectionManager.getOrCreateInstance(null);
				if (!remoteCall.rcpChannel.sendEmptyPacket(231, 191)) {
					throw new RuntimeException("Failed to send a message");
				}
				// AppState.locked is set last, so a failure earlier in the sequence leaves it
				// false.
				remoteCall.setSessionOption(false);
				AppStateHelper.applyScreenLock(getApplicationContext());
				ToastHelper.showNotice(getString(ResourceIds.StringIds.screenLockedNotice));
				toastHelper.setPosition(0, 0, 150);
				AppState.locked = true;
			}
			@Override
			public void run() {
				try {
					performLock();
					Logger.debug("Lock Screen Successfully");
					// The success toast waits 1.5 s and is posted to the main thread.
					Thread.sleep(1500);
					runOnMainThread(new Runnable(){

						@Override
						public void run() {
							NetUtil.showToast(ResourceIds.StringIds.screenLockSucceeded);
						}
					});
				} catch( Exception e ) {
					Logger.error("Failed to dataThreadLock screen :: " + e.getMessage());
					Logger.printException(e);

					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							ToastMessage.fromResId(ResourceIds.StringIds.screenLockFailed);
						}
					});
				}
			}
		}.start();
	}

	private void startScreenUnlock() {
		Logger.debug("startScreenUnlockAction");

		new Thread(){
			private void performUnlock() {
				if( !isEngineReady() ) {
					throw new RuntimeException("Invalid connection");
				}

				EngineConnectionManager remoteCall = EngineConnectionManager.getOrCreateInstance(null);
				if( !remoteCall.rcpChannel.sendEmptyPacket(231, 193) ) {
					throw new RuntimeException("Failed to send a message");
				}

				remoteCall.setSessionOption(true);

				AppStateHelper.releaseScreenLock(getApplicationContext());
				ToastHelper.showNotice(getString(ResourceIds.StringIds.screenUnlockedNotice));
				AppState.locked = false;

				// Clears the app lock state once the screen is unlocked.
				com.raltetix.rs.function.ApplicationLock.reset();
			}
			@Override
			public void run() {
				// Unlock runs only while AppState.locked is true; lock has no matching check and
				// can run again.
				if( !AppState.locked ) {
					Logger.warn("Failed to unlock screen :: Screen is already unlocked");
					return;
				}
				try{
					performUnlock();
					Logger.debug("Unlock Screen Successfully");

					Thread.sleep(1500);
					runOnMainThread(new Runnable(){

						@Override
						public void run() {
							NetUtil.showToast(ResourceIds.StringIds.screenUnlockSucceeded);
						}
					});
				} catch( Exception e ) {
					Logger.error("Failed to unlock screen :: " + e.getMessage());
					Logger.printException(e);

					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							ToastMessage.fromResId(ResourceIds.StringIds.screenLockFailed);
						}
					});
				}
			}

		}.start();
	}

	private void startComponent(ComponentName component) {
		if(component != null) {
			startComponentActivity(component.getPackageName(), component.getClassName());
		}
	}
	
	private void startComponentActivity(String pkg, String className) {
		try {
			// On a device without telephony the component is not started, and the "page doesn't
			// exist" toast is shown instead.
			if( DevicePhoneResolver.getInstance().hasTelephony(this) == false ) {
				throw new Exception("This is not Phone Type.");
			}
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(pkg, className));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FirebaseCrashlytics.getInstance().log("SupportService / callActivity / #13");
			startActivity(intent);
		} catch (Exception e) {
			Logger.error(e.getMessage());
			ToastMessage.fromText("The page doesn't exist.");
		}
	}

	private void startActionActivity(String action) {
		try{
			FirebaseCrashlytics.getInstance().log("SupportService / callActivity / #12");
			startActivity(new Intent(action).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch(Exception e){
			Logger.error(e.getMessage());
			ToastMessage.fromText("The page doesn't exist.");
		}
	}
	
	private void openDeviceInfoSettings() {
		// Only releases whose first character is "4" take the first branch: "4.4.2" does, while
		// "10" gives "1" and takes the component path.
		if(Build.VERSION.RELEASE.substring(0, 1).equals("4")) {
			startActionActivity(Settings.ACTION_DEVICE_INFO_SETTINGS);
		} else {
			startComponent(DevicePhoneResolver.getInstance().getAboutPhoneComponent());
		}
	}
	
	private void openInputMethodSettings() {
		if(Build.VERSION.RELEASE.substring(0, 1).equals("4")) {
			startComponentActivity("com.android.settings",
                    "com.android.settings.Settings$InputMethodAndLanguageSettingsActivity");
		} else {
			startComponentActivity("com.android.settings","com.android.settings.VoiceInputOutputSettings");
		}
	}

	private void runOnMainThread(Runnable runnable) {
		// Posts to mainHandler, so the runnable runs later on its Looper thread, not inside the
		// caller.
		mainHandler.post(runnable);
	}
	private boolean isEngineReady() {
		EngineConnectionManager engine = EngineConnectionManager.getOrCreateInstance(null);
		// The engine, its channel and an active connection are all required.
		return engine != null && engine.rcpChannel != null && NetUtil.isConnected();
	}
}
