/*
 * Tracks whether the device is on Wi-Fi (11), another network (3) or none (0), and passes that
 * code to the engine through sendControlCommand with -81 as the second argument. The constructor
 * reads the current code with getNetworkType, sends it once, then registers the receiver. Each
 * later broadcast is handled on the single worker thread. A connectivity broadcast sends only when
 * the code changed to a connected one, and a Wi-Fi disabling broadcast while on Wi-Fi sends -1,
 * the code the log calls transition. unregisterForNetBroadcasts, also reached from finalize,
 * detaches the receiver.
 */
package com.raltetix.rs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.RemoteCallLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkStateMonitor {
	private Context context;
	private EngineConnectionManager remoteCall;
	private final String tag = "NetworkState";

	/**
	 * Last network code this monitor saw: set in the constructor and updated by connectivity
	 * broadcasts, and compared against each new one to suppress repeats.
	 */
	int networkType = 0;
	// one worker thread, while there is work: broadcasts arriving meanwhile wait their turn
	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Set only after registerReceiver returns; unregisterForNetBroadcasts returns early while it
	 * is false.
	 */
	private boolean receiverRegistered;
	/**
	 * Work runs on the worker thread, one broadcast after another in the order they arrived.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action is copied into a final local so the queued Runnable can still read it
			// after onReceive has returned.
			final String action = intent.getAction();
			worker.execute(new Runnable(){
				public void run(){
					if( action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
						// Same mapping as getNetworkType: no active network gives 0, the type name
						// "WIFI" gives 11, and any other type gives 3.
						int netType = networkinfo == null ? 0 : networkinfo.getTypeName().equals("WIFI") ? 11 : 3;

						// A broadcast that reports the type already stored sends nothing and logs
						// nothing.
						if( networkType == netType ) {
							return;
						}
						com.raltetix.rs.util.RemoteCallLogger.info(tag,"[SrnCaller]"+String.format("network(0.none, 11.wifi, 3.3g, -1.transition) : %d -> %d", networkType, netType));
						// The assignment inside the test stores the new code even when it is 0. A
						// drop to no network therefore sends nothing, while a later reconnect such
						// as 0 -> 11 counts as a change and is sent.
						if( (networkType = netType) == 0 ) {
							return;
						}

						remoteCall.sendControlCommand(networkType, -81);
					} else if( action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ) {
						// Only the DISABLING state is acted on; a missing extra reads as UNKNOWN
						// and falls through.
						if( intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLING ) {
							// networkType is left at 11 here; the connectivity broadcast that
							// follows updates it.
							if( networkType == 11 ) {
								com.raltetix.rs.util.RemoteCallLogger.info(tag,"[SrnCaller]disable for block useless screen sending(Wifi->3G)");
								remoteCall.sendControlCommand(-1, -81);
							}
						}
					}
				}
			});
		}
	};

	public NetworkStateMonitor(Context context, EngineConnectionManager remoteCall) {
		this(context, null, remoteCall);
	}

	public NetworkStateMonitor(Context context, Handler serviceHandler, EngineConnectionManager remoteCall) {
		this.context = context;
		this.remoteCall = remoteCall;
		networkType = getNetworkType(context);
		// The first report is sent even when the code is 0, unlike the broadcast path, which skips
		// 0.
		remoteCall.sendControlCommand(networkType, -81);

		// networkType is set before registering, so the first broadcast is compared with the real
		// current state.
		registerForNetBroadcasts();
	}

	private void registerForNetBroadcasts() {
		com.raltetix.rs.util.RemoteCallLogger.info(tag, "registerForNetBroadcasts");
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
		receiverRegistered = true;
	}

	public void unregisterForNetBroadcasts() {
		com.raltetix.rs.util.RemoteCallLogger.info(tag, "unregisterForNetBroadcasts");
		// After a first successful call the receiver is null, so repeat calls, such as the one
		// from finalize, stop here.
		if( receiver == null ) return;
		if(receiverRegistered == false) return;
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			com.raltetix.rs.util.RemoteCallLogger.error(tag, e.getLocalizedMessage());
		}
		receiver = null;
	}

	/**
	 * get current network state
	 * 11 : wifi
	 * 3  : other network
	 * 0  : not connected
	 * @param context context used to look up the connectivity service
	 * @return network type code
	 */
	public int getNetworkType(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		if( networkinfo == null ) return 0;
		// Only the type name "WIFI" maps to 11; every other type, mobile or not, maps to 3.
		return networkinfo.getTypeName().equals("WIFI") ? 11 : 3;
	}

	public boolean isMobileConnected(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null)
		{
			// True only when the active network is of mobile type and connected; any other active
			// type gives false.
			if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				return activeNetInfo.isConnected();
			}
		}
		return false;
	}

	public boolean isWifiConnected(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null)
		{
			if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return activeNetInfo.isConnected();
			}
		}
		return false;
	}

	public boolean isAirplaneModeOn ( Context context ) {
		// A missing setting reads as 0, which counts as airplane mode off.
		return Settings.Global.getInt( context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	@Override
	protected void finalize() throws Throwable {
		unregisterForNetBroadcasts();
		super.finalize();
	}
}
