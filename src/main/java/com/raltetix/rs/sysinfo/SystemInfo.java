package com.raltetix.rs.sysinfo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import state.AppState;

import com.raltetix.rs.container.AppContext;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.sysinfo.telephony.TelephonyMonitor;
import com.raltetix.rs.util.ByteUtils;
import com.raltetix.rs.util.NetUtil;
import com.raltetix.rs.util.RemoteCallLogger;
import com.raltetix.rs.util.RootChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemInfo {

	private static final int ITEM_DISPLAY = 13;
	private static final int ITEM_AIRPLANE_MODE = 19;
	private static final int ITEM_BLUETOOTH = 21;
	private static final int ITEM_LANGUAGE = 22;
	private static final int ITEM_ACCOUNTS = 23;
	private static final int ITEM_BACKGROUND_DATA = 24;
	private static final int ITEM_AUTO_SYNC = 25;
	private static final int ITEM_RINGER_MODE = 26;
	private static final int ITEM_SHOW_PASSWORD = 28;
	private static final int ITEM_DATA_ROAMING = 29;
	private static final int ITEM_RING_VOLUME = 32;
	private static final int ITEM_MUSIC_VOLUME = 33;
	private static final int ITEM_WIFI_NAME = 36;
	private static final int ITEM_VERSION = 37;
	private static final int ITEM_CODE_ID = 38;

	private static final int MEMORY = 100;
	private static final int WIFI_SCAN = 101;
	private static final int WIFI_INFO = 102;
	private static final int BATTERY = 103;

	public static String batteryLevel = "";

	private static String emptyValue = "EMPTY";
	private static String unknownValue = "UNKNOWN";
	private static String codeValue = "1";

	private static final int RSSI_MIN = -100;
	private static final int RSSI_MAX = -55;

	private static String separator = "&&";
	private static String yesText = "YES";
	private static String noText = "NO";
	private static String onText = "ON";
	private static String offText = "OFF";
	private Context context = null;

	private final String usedText = "USE";
	private final String unusedText = "UNUSE";
	private final String externalSdPath = "mnt/sdcard/external_sd/";
	private final String sdcardPath = "mnt/sdcard/";
	private final String extSdCardPath = "mnt/extSdCard/";
	private final String storageEnvName = "EXTERNAL_STORAGE_DOCOMO";
	private final String mountCommand = "mount";
	private TelephonyMonitor telephonyMonitor;
	private com.raltetix.rs.sysinfo.telephony.TelephonyReader telephonyReader;
	private static final String TAG = "SystemInfo";
	private long internalTotal;
	private long internalAvailable;

	private long externalTotal;
	private long externalAvailable;
	private int state = 0;
	private final String permitText = "PERMIT";
	private final String notPermitText = "NOTPERMIT";
	private boolean unregistered;

	private static class MemoryIndex {
		public static final int TOTAL_INDEX = 0;
		public static final int FREE_INDEX = 1;
		public static final int THRESHOLD_INDEX = 3;
		public static final int BUFFERS_INDEX = 4;
		public static final int CACHED_INDEX = 5;

	}

	private static class WifiIndex {
		public static final int BSSID_INDEX = 0;
		public static final int MAC_INDEX = 1;
		public static final int LINK_SPEED_INDEX = 2;
		public static final int RSSI_INDEX = 3;
		public static final int SERVER_INDEX = 4;
		public static final int GATEWAY_INDEX = 5;
		public static final int IP_INDEX = 6;
		public static final int NETMASK_INDEX = 7;
		public static final int DNS1_INDEX = 8;
		public static final int DNS2_INDEX = 9;
		public static final int LEASE_INDEX = 10;

	}

	public static class BatteryInfo {
		public static final int LEVEL_INDEX = 0; 
		public static final int STATUS_INDEX = 1; 
		public static final int TECHNOLOGY_INDEX = 2; 
		public static final int VOLTAGE_INDEX = 3; 
		public static final int TEMPERATURE_INDEX = 4; 
		public static final int PLUGGED_INDEX = 5; 	


		public static String level;
		public static String status;
		public static String technology;
		public static String voltage;
		public static String temperature;
		public static String plugged;

	}

	/**
	 * Starts telephony listening and registers the battery receiver, so each instance must be
	 * paired with unregisterBatteryReceiver to stop both.
	 */
	public SystemInfo(Context context, TelephonyMonitor telephonyMonitor){		
		this.context = context;
		this.telephonyMonitor = telephonyMonitor;
		telephonyMonitor.startListening();
		telephonyReader = new com.raltetix.rs.sysinfo.telephony.TelephonyReaderImpl(context, telephonyMonitor);
		registerBatteryReceiver();
	}

	public byte[] toBatteryBytes() {
		StringBuffer strBuffer = getBatteryBuffer();

		try {
			String str = strBuffer.toString();
			// UTF-16LE plus a zero 16-bit terminator; every byte[] builder in this class follows
			// this layout, so keep them in step when changing the encoding.
			byte[] bytes = str.getBytes("UTF-16LE");
			byte[] returnBytes = new byte[bytes.length + 2];
			System.arraycopy(bytes, 0, returnBytes, 0, bytes.length);
			return returnBytes;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}	

	public StringBuffer getBatteryBuffer(){
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append(formatNestedItem(BatteryInfo.LEVEL_INDEX, BatteryInfo.level));
		strBuffer.append(formatNestedItem(BatteryInfo.PLUGGED_INDEX, BatteryInfo.plugged));
		strBuffer.append(formatNestedItem(BatteryInfo.STATUS_INDEX, BatteryInfo.status));
		strBuffer.append(formatNestedItem(BatteryInfo.TECHNOLOGY_INDEX, BatteryInfo.technology));
		strBuffer.append(formatNestedItem(BatteryInfo.TEMPERATURE_INDEX, BatteryInfo.temperature));
		strBuffer.append(formatNestedItem(BatteryInfo.VOLTAGE_INDEX, BatteryInfo.voltage));

		return strBuffer;
	}

	public int getDisplayWidth(Context context){
		int displayWidth = 0;
		String sdk = Build.VERSION.SDK;

		// Sets the API level thresholds: above 16 it uses getRealSize; from 14 to 16 it
		// reflectively calls getRawWidth, which gives 0 if the call fails; below 14 it uses the
		// default display width.
		if (Integer.parseInt(sdk) > 16) { //JELLY_BEAN_MR1
			displayWidth = getRealWidth();
		} else if (Integer.parseInt(sdk) >= 14) { //ICE_CREAM_SANDWICH
			displayWidth = getLegacyRawWidth();
		} else {
			displayWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		}

		return displayWidth;
	}

	/**
	 * Returns the used share of storage as a whole percent, floored at 1. For example, avail 30
	 * and total 100 give 70; a zero or negative avail or total gives 1, not 0.
	 */
	private int usagePercent(long avail, long total) {
		int pct = 0;
		if (avail > 0 && total > 0) {
			// The double division keeps large byte counts from overflowing or truncating before
			// the multiply by 100.
			pct = (int) (((double) (total - avail)) / total * 100);
		}
		return pct < 1 ? 1 : pct;
	}

	public int getDisplayHeight(Context context){
		String sdk = Build.VERSION.SDK;
		int displayHeight = 0;

		if (Integer.parseInt(sdk) > 16) { //JELLY_BEAN_MR1
			displayHeight = getRealHeight();
		} else if (Integer.parseInt(sdk) >= 14) { //ICE_CREAM_SANDWICH
			displayHeight = getLegacyRawHeight();
		} else {
			displayHeight = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		}
		return displayHeight;					
	}

	private String formatItemSlash(int index, String str) {
		if (TextUtils.isEmpty(str)) {
			str = emptyValue;
		}
		return index + "&/" + str + "&/";
	}

	private String formatNestedItem(int index, String str){

		if(TextUtils.isEmpty(str)) {
			str = emptyValue;
		}
		return index + "||" + str + "//";
	}

	/**
	 * Gets the state of "Airplane Mode".
	 *
	 * @return the raw setting value, non-zero if enabled.
	 */
	public int getAirplaneModeSetting() {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
	}


	public int getBluetoothSetting(){
		return Settings.System.getInt(context.getContentResolver(), Settings.System.BLUETOOTH_ON, 0);

	}

	public int getWifiEnabledSetting(){
		return Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_ON, 0);
	}

	public String toOnOff(int state){
		return state == 0 ? offText : onText;
	}

	public String getManufacturer(){
		return Build.MANUFACTURER;
	}

	public String getModel(){
		return Build.MODEL;
	}

	/**
	 * Falls back to the signal monitor's carrier name when the SIM operator name is blank or the
	 * "EMPTY" marker.
	 */
	public String getCarrierOrFallback(){
		String carrier = getSimOperatorName();

		if(carrier == null || carrier.trim().equals(""))
			carrier = getFallbackCarrier();
		else if(carrier.equals(emptyValue))
			carrier = getFallbackCarrier();

		return carrier;
	}

	private String getFallbackCarrier(){
		return telephonyMonitor.getCarrierName();
	} 

	public String getSimOperatorName() {
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

		if (telephonyManager.getSimOperatorName() == null || telephonyManager.getSimOperatorName().equals("")) {
			return emptyValue;
		}
		return telephonyManager.getSimOperatorName();
	}

	public String getOperatorName() {
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

		if (telephonyManager.getNetworkOperatorName() == null || telephonyManager.getNetworkOperatorName().equals("")) {
			return emptyValue;
		}
		return telephonyManager.getNetworkOperatorName();
	}

	public String getOsName(){
		return "android";
	}

	public String getOsVersion(){
		return System.getProperty("os.version");
	}

	public String getOsReleaseText(){
		return Build.VERSION.RELEASE + " (targetSDK " + Build.VERSION.SDK_INT + ")"; 
	}

	public String getBatteryLevelText(){
		return batteryLevel;   
	}

	public String getDataStorageInfo(){
		long[] sizes = getStorageSizes(Environment.getDataDirectory());
		if (sizes != null) {
			internalTotal = sizes[0];
			internalAvailable = sizes[1];
			return Formatter.formatFileSize(context, sizes[1]) + "(AVAILABLE) / " + Formatter.formatFileSize(context, sizes[0]) + "(TOTAL)";
		} else {
			return emptyValue;
		}
	}

	private String getRoamingStatus() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
			return noText;
		return ni.isRoaming()?yesText:noText;
	}

	private String getAutoSyncStatus(){
		return ContentResolver.getMasterSyncAutomatically() ? yesText : noText;
	}

	public String getWifiSignalPercent(){
		return String.valueOf(rssiToPercent(getWifiManager().getConnectionInfo().getRssi())) + "%"; 
	}

	/**
	 * Grades the Wi-Fi signal: "2" at 80% or above, "1" above 20% and below 80%, otherwise "0". An
	 * RSSI of -1 (unknown) therefore grades "0".
	 */
	private String getWifiSignalGrade(){
		int signalPercent = Integer.parseInt(getWifiSignalPercent().replace("%", ""));
		return signalPercent >= 80 ? "2" : (signalPercent < 80 && signalPercent > 20) ? "1" : "0";
	}

	public String getMemoryAvailableText(){
		memInfo = readMemoryPair();		
		return memInfo[1] + "(AVAILABLE) / " + memInfo[0] + "(TOTAL)";
	}

	/**
	 * Grades free memory against total: "2" if free is at least 80% of total, "1" if it is above
	 * 20%, else "0". The total is first divided by 10 in integer math, so a total of 1029 is
	 * treated as 1020. The inputs are the "N MB" strings in memInfo with only their digits kept.
	 */
	public String getMemoryGrade(){
		int totalInt = Integer.parseInt(NetUtil.parseDigits(memInfo[0].trim()));
		int freeInt = Integer.parseInt(NetUtil.parseDigits(memInfo[1].trim()));

		if ((totalInt / 10) * 8 <= freeInt) {
			return "2";
		} else if ((totalInt / 10) * 8 > freeInt && (totalInt / 10)*2 < freeInt) {
			return "1";
		} else {
			return "0";
		}

	}


	/**
	 * Integer.MAX_VALUE is the RSSI WifiInfo reports when no value is available, and this maps it
	 * to -1 so callers can tell it apart from 0 percent.
	 */
	public int rssiToPercent(int rssi) {
		if (rssi == Integer.MAX_VALUE) {
			return -1;
		}
		return calculateSignalLevel(rssi, 100);

	}

	// Maps an RSSI value linearly onto numLevels levels between RSSI_MIN and RSSI_MAX.
	public int calculateSignalLevel(int rssi, int numLevels) {
		if (rssi > RSSI_MIN && numLevels >= 2) {
			if (rssi >= RSSI_MAX) {
				return numLevels - 1;
			}
			return (int) Math.round((rssi - RSSI_MIN) / (45.0 / (numLevels - 1)));
		}
		return 0;
	}

	public String getPhoneNumber(){
		TelephonyManager telManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		if (telManager.getLine1Number() == null || telManager.getLine1Number().trim().equals("")) {
			return emptyValue;
		}
		return telManager.getLine1Number(); 
	}
	
	public String getSimSerial(){
		String serialNumber;
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			serialNumber = telManager.getSimSerialNumber();
			
			if(TextUtils.isEmpty(serialNumber))
				return emptyValue;					
			 
		} catch (SecurityException e){
			return emptyValue;
		}
		return serialNumber;
	}

	/**
	 * Each /proc/meminfo line is matched by substring, so the first match in the chain wins.
	 * SwapCached is excluded from "cached" so that it does not override Cached. The extra
	 * "Threshold" line comes from readMemInfoText.
	 */
	public StringBuffer getMemoryInfoBuffer(){
		StringBuffer strBuffer = new StringBuffer();
		
		String memoryInfo = readMemInfoText();
		if (memoryInfo == null)
			return null;
		String[] split = memoryInfo.split("\n");

		for (String element : split) {
			if (element.toLowerCase().contains("memtotal")) 
			{
				element = splitField(element, ":" ,2, 1);
				strBuffer.append(formatNestedItem(MemoryIndex.TOTAL_INDEX , element.trim()));
			} else if (element.toLowerCase().contains("memfree")) {
				element = splitField(element, ":" ,2, 1);
				strBuffer.append(formatNestedItem(MemoryIndex.FREE_INDEX , element.trim()));
			} else if (element.toLowerCase().contains("threshold")) {
				element = splitField(element, ":" ,2, 1);
				strBuffer.append(formatNestedItem(MemoryIndex.THRESHOLD_INDEX , element.trim()));
			}  else if (element.toLowerCase().contains("buffers")) {
				element = splitField(element, ":" ,2, 1);
				strBuffer.append(formatNestedItem(MemoryIndex.BUFFERS_INDEX , element.trim()));
			}  else if (element.toLowerCase().contains("cached") && !element.toLowerCase().contains("swapcached")) {
				element = splitField(element, ":" ,2, 1);
				strBuffer.append(formatNestedItem(MemoryIndex.CACHED_INDEX , element.trim()));
			} 
		}	

		return strBuffer;
	}

	public byte[] getMemoryBytes() {
		StringBuffer strBuffer = getMemoryInfoBuffer();

		try {
			String str = strBuffer.toString();
			byte[] bytes = str.getBytes("UTF-16LE");
			byte[] returnBytes = new byte[bytes.length + 2];
			System.arraycopy(bytes, 0, returnBytes, 0, bytes.length);
			return returnBytes;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;

	}

	public byte[] toWifiBytes() {

		StringBuffer strBuffer = getWifiInfoBuffer();

		try {
			String str = strBuffer.toString();
			byte[] bytes = str.getBytes("UTF-16LE");
			byte[] returnBytes = new byte[bytes.length + 2];
			System.arraycopy(bytes, 0, returnBytes, 0, bytes.length);
			return returnBytes;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	private byte[] toUtf16Bytes(StringBuffer strBuffer) {
		byte[] bytes;
		try {
			bytes = strBuffer.toString().getBytes("UTF-16LE");
			byte[] returnBytes = new byte[bytes.length + 2];
			System.arraycopy(bytes, 0, returnBytes, 0, bytes.length);
			return returnBytes;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;		
	}

	/**
	 * Lists Wi-Fi details as "index||value//" only when Wi-Fi is enabled and a Wi-Fi network is
	 * connected or connecting. Otherwise, or on a NullPointerException partway through, it appends
	 * "EMPTY", possibly after fields already written.
	 */
	public StringBuffer getWifiInfoBuffer(){
		WifiManager wifiManager = this.getWifiManager();
		WifiInfo wifiInfo;
		StringBuffer strBuffer = new StringBuffer();

		
		try{
			if (wifiManager.isWifiEnabled() && isWifiConnected()) { 
			wifiInfo = wifiManager.getConnectionInfo();
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

			strBuffer.append(formatNestedItem(WifiIndex.BSSID_INDEX, wifiInfo.getBSSID()));
			strBuffer.append(formatNestedItem(WifiIndex.MAC_INDEX, wifiInfo.getMacAddress()));
			strBuffer.append(formatNestedItem(WifiIndex.LINK_SPEED_INDEX, String.valueOf(wifiInfo.getLinkSpeed())));

			// The RSSI field is the level of the first scan result whose SSID equals the connected
			// SSID, or "Unknown" when none matches. WifiInfo wraps a UTF-8 SSID in quotes, which
			// are dropped for the comparison.
			String signalStrength = String.valueOf("Unknown");
			List<ScanResult> scanResults = scanWifiResults();
			if (scanResults != null) {
				for (ScanResult scanResult : scanResults) {
					if (wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1").equals(scanResult.SSID)) {
						signalStrength = String.valueOf(scanResult.level);
						break;
					}
				}
			}
			
			strBuffer.append(formatNestedItem(WifiIndex.RSSI_INDEX,signalStrength));
			strBuffer.append(formatNestedItem(WifiIndex.SERVER_INDEX,  intToIp(dhcpInfo.serverAddress)));
			strBuffer.append(formatNestedItem(WifiIndex.GATEWAY_INDEX, intToIp(dhcpInfo.gateway)));
			strBuffer.append(formatNestedItem(WifiIndex.IP_INDEX,      intToIp(dhcpInfo.ipAddress)));
			strBuffer.append(formatNestedItem(WifiIndex.NETMASK_INDEX, intToIp(dhcpInfo.netmask)));
			strBuffer.append(formatNestedItem(WifiIndex.DNS1_INDEX,    intToIp(dhcpInfo.dns1)));
			strBuffer.append(formatNestedItem(WifiIndex.DNS2_INDEX,    intToIp(dhcpInfo.dns2)));
			strBuffer.append(formatNestedItem(WifiIndex.LEASE_INDEX,   String.valueOf(dhcpInfo.leaseDuration)));
			}else {
				strBuffer.append(emptyValue);
			}
		} catch (NullPointerException e) {
			strBuffer.append(emptyValue);
		}
	

		return strBuffer;

	}

	/**
	 * DhcpInfo stores IPv4 addresses with the first octet in the low byte. For example, 0x0101A8C0
	 * gives 192.168.1.1.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." +
				((i >> 8) & 0xFF) + "." +
				((i >> 16) & 0xFF) + "." +
				(i >> 24 & 0xFF);
	}

	private String getDhcpIpAddress(DhcpInfo dhcpInfo) {
		String ipAddress = intToIp(dhcpInfo.ipAddress);
		return dhcpInfo.ipAddress == 0 ? getLocalIpAddress() : ipAddress;
	}

	// Returns the first interface address that is not 127.0.0.1.
	private String getLocalIpAddress() {
		String address = "";
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			new Vector<>();
			new Vector<>();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				networkInterface.getDisplayName();
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					address = inetAddresses.nextElement().toString().substring(1);
					if (!address.equals("127.0.0.1")) {
						return address;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return address;
	}

	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress address = inetAddresses.nextElement();
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			RemoteCallLogger.error(TAG, e.getMessage());
		}
		return null;
	}

	private String getKernelVersion() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
			String procVersion;
			try {
				procVersion = reader.readLine();
			} finally {
				reader.close();
			}
			// The four groups are: kernel release, the user@host part of the build, the token
			// after the compiler block, and the remainder of the line.
			Matcher matcher = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\(.*?(?:\\(.*?\\)).*?\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)")
					.matcher(procVersion);
			if (!matcher.matches()) {
				RemoteCallLogger.error("devuser", "Regex did not match on /proc/version: " + procVersion);
				return "Unavailable";
			}
			if (matcher.groupCount() < 4) {
				RemoteCallLogger.error("devuser", "Regex match on /proc/version only returned " + matcher.groupCount() + " groups");
				return "Unavailable";
			}
			return new StringBuilder(matcher.group(1)).append("\n").append(matcher.group(2)).append(" ")
					.append(matcher.group(3)).append("\n").append(matcher.group(4)).toString();
		} catch (IOException e) {
			RemoteCallLogger.error(TAG, "IO Exception when getting kernel version for Device Info screen");
			return "Unavailable";
		}
	}

	// Reads the software version and build date from the output of getprop.
	private String getSoftwareVersion() {
		Runtime runtime = Runtime.getRuntime();
		String version = "";
		try {
			Process process = runtime.exec("getprop");
			if (process.waitFor() == 0) {
				String props = readStreamAsString(process.getInputStream());
				int swVersionIndex = props.indexOf("ro.sw.version");
				int buildDateIndex = props.indexOf("ro.sw.build_date");
				int lgeVersionIndex = props.indexOf("ro.build.lge.version.release");
				if (swVersionIndex == -1 && buildDateIndex == -1) {
					if (lgeVersionIndex == -1) {
						return null;
					}
					int start = props.indexOf("[", lgeVersionIndex);
					version = props.substring(start + 1, props.indexOf("]", start));
				} else {
					if (swVersionIndex != -1) {
						int start = props.indexOf("[", swVersionIndex);
						version = props.substring(start + 1, props.indexOf("]", start));
					} else {
						version = "";
					}
					if (buildDateIndex != -1) {
						int start = props.indexOf("[", buildDateIndex);
						version = version + " " + props.substring(start + 1, props.indexOf("]", start));
					}
				}
			} else {
				version = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (version.trim().equals("")) {
			return null;
		}
		return version;
	}

	public static String readStreamAsString(InputStream stream) throws IOException {
		if (stream == null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		String result = "";
		while (true) {
			int read = stream.read(buffer);
			if (read < 0) {
				return result;
			}
			result = result + new String(buffer, 0, read);
		}
	}

	private String getAirplaneModeStatus(){
		int value;
		try {
			value = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			value = 0;
		}
		return value > 0 ? yesText : noText;
	}	

	private String getCustomCarrier(){
		if(AppState.customCarrier == null) {
			return null;
		} else {
			if(AppState.customCarrier.equals("")) {
				return null;
			} else {
				return AppState.customCarrier;
			}
		}
	}

	public String getLanguageCode() {
		Context localContext = AppContext.getInstance().getAppContext();
		Locale defaultLocale = localContext.getResources().getConfiguration().locale;

		return defaultLocale.getLanguage().toUpperCase();
	}


	public int getShowPasswordSetting(){
		return Settings.System.getInt(context.getContentResolver(), Settings.System.TEXT_SHOW_PASSWORD, 0);
	}

	private String getShowPasswordStatus() {
		int value = 0;
		try {
			value = Settings.System.getInt(context.getContentResolver(), Settings.System.TEXT_SHOW_PASSWORD);
		} catch (Settings.SettingNotFoundException e) {
		}

		return value > 0 ? usedText : unusedText;
	}	

	/**
	 * On API levels above N_MR1, with a fallback value set, account names come from the engine
	 * connection. Otherwise they come from AccountManager, filtered to names containing "@". An
	 * empty result still yields "" rather than "EMPTY" when no name contains "@".
	 */
	private String getAccountNames() {
		if (!NetUtil.isEmpty(NetUtil.FALLBACK_VALUE) && Build.VERSION_CODES.N_MR1 < Build.VERSION.SDK_INT) {
			List<String> names = null;
			try {
				names = EngineConnectionManager.getInstance().getAccounts();
			} catch (Exception e) {}

			if (names == null || names.size() == 0) {
				return emptyValue;
			}

			StringBuilder sb = new StringBuilder();
			Iterator iterator = names.iterator();
			while (iterator.hasNext()) {
				String name = (String)iterator.next();
				sb.append(name)
				.append(", ");
			}

			int length = sb.length();
			// This removes the trailing ", " after the last name.
			if (length > 2) {
				sb.delete(length -2, length);
			}

			return sb.toString();
		} else {
			Account[] accounts = AccountManager.get(this.context).getAccounts();
			if (accounts == null || accounts.length == 0)
				return emptyValue;

			StringBuffer accountNames = new StringBuffer("");
			for (Account account : accounts) {
				if (account.name.contains("@")) {
					accountNames.append(account.name + ", ");
				}
			}

			int length = accountNames.length();
			if (length > 2) {
				accountNames.delete(length -2, length);
			}

			return accountNames.toString();
		}
	}

	private int getLegacyRawWidth(){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = 0;

        try {
        	Method method = Display.class.getMethod("getRawWidth");
   			width = (Integer) method.invoke(display);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return width;
	}

	private int getLegacyRawHeight(){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = 0;
		
        try {
        	Method method = Display.class.getMethod("getRawHeight");
   			height = (Integer) method.invoke(display);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return height;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int getRealWidth(){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		display.getRealSize(size);

		return size.x;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int getRealHeight(){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		display.getRealSize(size);

		return size.y;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public String getRealSizeText(){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		display.getRealSize(size);

		int width = size.x;
		int height = size.y;

		return new String(width + "(W)x" + height  + "(H)");
	}

	private String getDisplayMetricsText(){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int width =  metrics.widthPixels;
		int height =  metrics.heightPixels;

		return new String("" + width + "(W)x" + height + "(H)");
	}



	private String getDisplayInfo(){
		String displayInfo = emptyValue;
		String sdk = Build.VERSION.SDK;
		if (Integer.parseInt(sdk) > 16) { //JELLY_BEAN_MR1
			displayInfo = getRealSizeText();
		} else if (Integer.parseInt(sdk) >= 14) { //ICE_CREAM_SANDWICH
			displayInfo =  getLegacyRawSize();
		} else {
			displayInfo = getDisplayMetricsText();
		}

		return displayInfo;		
	} 

	private String getLegacyRawSize() {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		String result = "";
		Method method;

		try {
			method = Display.class.getMethod("getRawHeight");
			int width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
			int height = (Integer) method.invoke(display);
			result = new String(width + "(W)x" + height + "(H)");
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return result;
	}

	private String getDeviceId() {
		try {
			String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

			// A device ID of "0" is treated as missing, the same as null or empty.
			if (deviceId != null && deviceId.length() > 0 && !deviceId.equals("0")) {
				return deviceId;
			}
		} catch (SecurityException e) {
			return emptyValue;
		}

		return emptyValue;
	}

	/**
	 * Returns null when the line has fewer than tokenCount parts, so callers that call trim on the
	 * result assume every matched meminfo line contains a colon.
	 */
	private String splitField(String line, String seperator, int tokenCount, int index){
		String[] tokens = line.split(seperator);

		if (tokens == null || tokens.length < tokenCount){
			return null;
		}

		return tokens[index];		
	}

	/**
	 * Returns the raw /proc/meminfo text followed by ActivityManager's availMem, lowMemory and
	 * threshold lines. It returns null if the file cannot be read.
	 */
	private String readMemInfoText() {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		StringBuffer strbuffer = new StringBuffer();  

		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			String load = reader.readLine();
			while (load != null) {
				strbuffer.append(load + "\n");
				load = reader.readLine();
			}
		}catch (Exception ex) {
			return null;
		}finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		strbuffer.append( "\nAvailMem : \t" + mi.availMem + " bytes\n");
		strbuffer.append( "LowMemory : \t" + mi.lowMemory + "\n");
		strbuffer.append( "Threshold : \t" + mi.threshold + " bytes\n");

		return strbuffer.toString();
	}

	// Parses a /proc/meminfo line such as "MemTotal: 1024 kB" into bytes.
	public long parseMemValue(String line) {
		if (line == null) {
			return -1;
		}

		int pos = line.indexOf(':');
		if (pos == -1) {
			RemoteCallLogger.error(TAG, "Unexpected mem format: " + line);
			return -1;
		}
		String value = line.substring(pos + 1).trim();
		pos = value.lastIndexOf(' ');
		if (pos == -1) {
			RemoteCallLogger.error(TAG, "Unexpected mem value format: " + value);
			return -1;
		}

		String unit = value.substring(pos + 1);

		try {
			long num = Long.parseLong(value.substring(0, pos).trim());

			long multiplier;
			if ("kb".equalsIgnoreCase(unit)) {
				multiplier = 1024;
			} else if ("mb".equalsIgnoreCase(unit)) {
				multiplier = 1024 * 1024;
			} else if ("gb".equalsIgnoreCase(unit)) {
				multiplier = 1024 * 1024 * 1024;
			} else {
				RemoteCallLogger.info(TAG, "Unexpected mem unit format: " + value);
				return num;
			}

			num *= multiplier;
			return num;
		} catch (Exception e) {
			RemoteCallLogger.error(TAG, e.getLocalizedMessage());
			return -1;
		}
	}

	public String formatMb(long sizeInBytes) {
		long sizeInMb = sizeInBytes / 1048576; 
		return (sizeInMb + " MB");
	}


	/**
	 * Returns {total, available} as "N MB" strings. The total comes from MemTotal, and the
	 * available figure comes from ActivityManager availMem, not MemFree; mem[1] is parsed but not
	 * returned. It returns null on an IOException.
	 */
	public String[] readMemoryPair() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(new File("/proc/meminfo"))
					), 1024);
			String totalLine = null;
			String freeLine = null;

			String current;
			while((current = reader.readLine()) != null) {
				RemoteCallLogger.info(TAG, current);
				if (current.startsWith("MemTotal")) {
					totalLine = current;
				} else if (current.startsWith("MemFree")) {
					freeLine = current;
				}

				// The loop stops as soon as both lines are seen, so the rest of the file is not
				// read.
				if (totalLine != null && freeLine != null) {
					break;
				}
			}

			long[] mem = new long[3];
			mem[0] = parseMemValue(totalLine);
			mem[1] = parseMemValue(freeLine);

			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			mem[2] = mi.availMem;


			String[] results = new String[mem.length - 1];
			results[0] = formatMb(mem[0]);
			results[1] = formatMb(mem[2]);

			return results;
		} catch (IOException e) {
			RemoteCallLogger.error(TAG, e.getLocalizedMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					RemoteCallLogger.error(TAG, e.getLocalizedMessage());
				}
			}
		}

		return null;
	}

	private String getRingerMode(){
		String ringerMode = "";
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		switch(audio.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			ringerMode = "Normal mode";
			break;
		case AudioManager.RINGER_MODE_SILENT:
			ringerMode = "Silent mode";
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			ringerMode = "Vibrate mode";
			break;
		default: 
			ringerMode = "Unknown";
		}

		return ringerMode;
	}	

	public String getRingerOnOff(){
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		return (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) ? "OFF" : "ON";		
	}	

	private int getMusicVolumePercent(){
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// An integer percent of the maximum stream volume, for example 7 of 15 gives 46; a maximum
		// of 0 would throw ArithmeticException.
		return (audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 	
		
	}	

	private int getRingVolumePercent(){
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return (audio.getStreamVolume(AudioManager.STREAM_RING) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_RING)); 	
	}	

	private String getBackgroundDataStatus() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getBackgroundDataSetting() ? yesText : noText;
	}

	private String getDataRoamingStatus() {
		boolean isEnabled = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
				isEnabled = permissionCheck == PackageManager.PERMISSION_GRANTED ? telephonyManager.isDataRoamingEnabled() : false;
			} else {
				isEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING) > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEnabled ? usedText : unusedText;
	}

	/**
	 * The external storage path is taken from the EXTERNAL_STORAGE_DOCOMO environment variable and
	 * used only if the mount output contains it. On success it also fills externalTotal and
	 * externalAvailable; otherwise they keep their previous values.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String getExternalStorageInfo() {
		try {
			RemoteCallLogger.info(TAG, "SDK_INT : " + android.os.Build.VERSION.SDK_INT);
			String sdcardPath = System.getenv(storageEnvName);

			if (sdcardPath == null) {
				RemoteCallLogger.error(TAG, "Sdcard env is null.");
			} else {
				try {
					java.lang.Process mountProcess = Runtime.getRuntime().exec(mountCommand);
					BufferedReader mountReadBuffer = new BufferedReader(
							new InputStreamReader(mountProcess.getInputStream()));

					String mountString = "";
					for (;;) {
						String line = mountReadBuffer.readLine();
						if (line == null) {
							break;
						}
						mountString += line;
					}
					mountReadBuffer.close();
					mountProcess.destroy();

					boolean isSdcardMount = mountString.contains(sdcardPath);
					if (!isSdcardMount) {
						RemoteCallLogger.error(TAG, "SDCARD is not mount. (" + sdcardPath + ")");
						sdcardPath = null;
					}
				} catch (IOException e) {
					RemoteCallLogger.error(TAG, Log.getStackTraceString(e));
					sdcardPath = null;
				}
			}

			if (sdcardPath == null || sdcardPath.trim().equals("")) {
				return emptyValue;
			}
			RemoteCallLogger.info(TAG, "sdcardPath : " + sdcardPath);
			File sdcardFile = new File(sdcardPath);
			long[] sdcardSize = getStorageSizes(sdcardFile);
			if (sdcardSize != null) {
				RemoteCallLogger.info(TAG, sdcardFile.getAbsolutePath() + " : " + sdcardSize[0] + " - " + sdcardSize[1]);
				externalTotal = sdcardSize[0];
				externalAvailable = sdcardSize[1];
				String avail = Formatter.formatFileSize(context, sdcardSize[1]);
				String total = Formatter.formatFileSize(context, sdcardSize[0]);
				return avail + "(AVAILABLE) / " + total + "(TOTAL)";
			}
		} catch (Exception e) {
			RemoteCallLogger.error(TAG, Log.getStackTraceString(e));
		}
		return emptyValue;
	}

	// return : long[] {totalsize, availableSize}
	private long[] getStorageSizes(File file) {
		if (file == null) {
			return null;
		}
		try {
			StatFs stat = new StatFs(file.getAbsolutePath());
			long blockSize = stat.getBlockSize();
			long totalSize = stat.getBlockCount() * blockSize;
			long availableSize = stat.getAvailableBlocks() * blockSize;
			return new long[] {totalSize, availableSize};
		} catch (Exception e) {
			RemoteCallLogger.error(TAG, "Cannot access path: " + file.getAbsolutePath() + ":" + e.getLocalizedMessage());
			return null;
		}
	}

	private boolean isWifiConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return networkInfo.isConnectedOrConnecting();
	}

	private String getCodeValue(){
		return codeValue;			
	}

	public String getBuildDisplay(){
		return Build.DISPLAY;
	}

	/**
	 * Section 18 is emitted only when a custom carrier is set. It starts with its own "&&" because
	 * the preceding report string ends in "&/" without a separator.
	 */
	private String getCarrierSection(){
		if(getCustomCarrier() != null){  	
			return "&&" + "18&/" + getCustomCarrier() + "&/";
		}else{
			return "";
		}
	}

	private String getWifiSsidList(){
		String wifiName;
		List<ScanResult> scanResults = scanWifiResults();

		if (scanResults == null || scanResults.isEmpty()) {
			return emptyValue;
		}
		
		StringBuffer strBuffer = new StringBuffer();
		for (ScanResult scanResult : scanResults) {
			wifiName = scanResult.SSID + "//";
			strBuffer.append(wifiName);
		}
		
		if(strBuffer.length() == 0)
			return emptyValue;
		
		return strBuffer.toString();
	}

	/**
	 * Formats the value as "PERMIT$$ssid" or "NOTPERMIT$$ssid", depending on fine location
	 * permission. The "<unknown ssid>" value WifiInfo gives when the SSID is hidden from the app
	 * becomes "UNKNOWN".
	 */
	private String getWifiNameStatus() {
		WifiManager wifiManager = this.getWifiManager();
		WifiInfo wifiInfo;

		if(wifiManager.isWifiEnabled() && isWifiConnected()){
			String status = isLocationPermissionDenied()? notPermitText : permitText;
			wifiInfo = wifiManager.getConnectionInfo();
			return status + "$$" + (wifiInfo == null ? emptyValue : (wifiInfo.getSSID().toLowerCase().equals("<unknown ssid>")? unknownValue : wifiInfo.getSSID()  )); 
		}else{
			return emptyValue;
		}
	}
	
	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean isLocationPermissionDenied() {
		return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
	}
	
	private static WifiManager getWifiManager(){
		return (WifiManager) AppContext.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
	}
	
	public static String getMacAddress(){
		WifiManager wifiManager = (WifiManager) AppContext.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * Returns "0" when the device is reported rooted and "1" otherwise, which is the inverse of
	 * the YES/NO flag.
	 */
	private String getPermitCode() {
		return getYesNoFlag().equals("YES") ? "0" : "1";
	}
	
	public String getYesNoFlag() {
		return RootChecker.isRooted()?yesText:noText;
		
 }	

	public String getVersionText() {
	    return "ver. " + NetUtil.getVersionName(context);
	}

	/**
	 * Frames the full report as 1 type byte (0), a 4-byte little-endian payload length, then the
	 * payload; e.g. a 200-byte payload gives a 205-byte frame whose bytes 1..4 are C8 00 00 00.
	 * The length counts the two trailing zero bytes the payload already carries.
	 */
	public byte[] buildFramedReport() {
		byte[] payload = buildReportPayload();
		byte type = ByteUtils.intToBytesLE(0)[0];

		byte[] dataLength = ByteUtils.intToBytesLE(payload.length);

		byte[] frame = new byte[payload.length + 5];
		System.arraycopy(new byte[]{type}, 0, frame, 0, 1);
		System.arraycopy(dataLength, 0, frame, 1, 4);
		System.arraycopy(payload, 0, frame, 5, payload.length);

		return frame;
	}

	/**
	 * Older report layout without usage percentages, memory usage or the trailing "&&"-joined item
	 * list. It carries the same ordering dependency between the storage and memory getters.
	 */
	private byte[] buildLegacyReportPayload() {
		try {
			String reportStr = "0&/" + getPhoneNumber()
					+ "&/&&" + "1&/" + getCarrierOrFallback()
					+ "&/&&" + buildPermissionSection()
					+ "3&/" + getModel()
					+ "&/&&" + "4&/" + getOsReleaseText()
					+ "&/&&" + "5&/" + getOsVersion()
					+ "&/&&" + "6&/" + getBatteryLevelText()
					+ "&/&&" + "7&/" + getDataStorageInfo()
					+ "&/&&" + "8&/" + getExternalStorageInfo()
					+ "&/&&" + telephonyReader.getBasebandSection()
					+ "10&/" + getWifiSignalPercent() + "&/" + getWifiSignalGrade()
					+ "&&" + "11&/" + getMemoryAvailableText()
					+ "&/" + getMemoryGrade()
					+ "&&12&/" + getSimSerial()
					+ "&/&&" + "14&/" + getBuildDisplay()
					+ "&/&&" + "15&/" + getPhoneNumber()
					+ "&/&&" + "16&/" + getDeviceId()
					+ "&/";

			byte[] bytes = (reportStr + getCarrierSection()).getBytes("UTF-16LE");
			byte[] returnBytes = new byte[bytes.length + 2];
			System.arraycopy(bytes, 0, returnBytes, 0, bytes.length);
			return returnBytes;
		} catch (UnsupportedEncodingException e) {
			RemoteCallLogger.error(TAG, e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Builds the full device report. Sections are joined by "&&" and each value is wrapped as
	 * "index&/value&/". The order and index numbers are the wire format, so reordering or
	 * renumbering changes what the receiver reads. Sections 2 and 18 appear only when their
	 * AppState flags or values are set.
	 */
	private byte[] buildReportPayload() {
		try {
			String reportStr = "0&/" + getPhoneNumber() // index 0
					+ "&/&&" + "1&/" + getCarrierOrFallback() // index 1
					+ "&/&&" + buildPermissionSection() //  index 2
					+ "3&/" + getModel()	// index 3
					+ "&/&&" + "4&/" + getOsReleaseText() // index 4
					+ "&/&&" + "5&/" + getOsVersion()		// index 5
					+ "&/&&" + "6&/" + getBatteryLevelText() // index 6
					+ "&/&&" + "7&/" + getDataStorageInfo() + "&/&/" + usagePercent(internalAvailable, internalTotal) // DATA STORAGE  // index 7
					+ "&&" + "8&/" + getExternalStorageInfo() + "&/&/" + usagePercent(externalAvailable, externalTotal) // EXTERNAL STORAGE // index 8
					+ "&&" + telephonyReader.getBasebandSection() // index 9
					+ "10&/" + getWifiSignalPercent() + "&/" + getWifiSignalGrade()  // index 10
					+ "&&" + "11&/" + getMemoryAvailableText() // index 11
					+ "&/" + getMemoryGrade() 		// index 11-2
					+ "&/" + getMemoryUsagePercent()// index 11-3
					+ "&&12&/" + getSimSerial()
					+ "&/&&" + "14&/" + getBuildDisplay() 								// index14
					+ "&/&&" + "15&/" + getPhoneNumber() 								// index15
					+ "&/&&" + "16&/" + getDeviceId()									// index 16 : IMEI
					+ "&/";

			String report = reportStr + getCarrierSection();

			// Each extra item is appended as "&&" + "N&/value&/", and an empty value becomes
			// "EMPTY". The nested buffers (Wi-Fi, memory, battery) use "||" and "//" inside, so
			// those separators must stay distinct from "&/" and "&&".
			String fullReport = new StringBuilder().append(report)
					.append(separator).append(formatItemSlash(ITEM_AIRPLANE_MODE, getAirplaneModeStatus()))
					.append(separator).append(formatItemSlash(ITEM_WIFI_NAME, getWifiNameStatus()))
					.append(separator).append(formatItemSlash(ITEM_DISPLAY, getDisplayInfo()))
					.append(separator).append(formatItemSlash(ITEM_BLUETOOTH, getBluetoothSetting() == 0 ? offText : onText))
					.append(separator).append(formatItemSlash(ITEM_LANGUAGE, getLanguageCode()))
					.append(separator).append(formatItemSlash(ITEM_ACCOUNTS, getAccountNames()))
					.append(separator).append(formatItemSlash(ITEM_BACKGROUND_DATA, getBackgroundDataStatus()))
					.append(separator).append(formatItemSlash(ITEM_AUTO_SYNC, getAutoSyncStatus()))
					.append(separator).append(formatItemSlash(ITEM_RINGER_MODE, getRingerMode()))
					.append(separator).append(formatItemSlash(ITEM_SHOW_PASSWORD, getShowPasswordStatus()))
					.append(separator).append(formatItemSlash(ITEM_DATA_ROAMING, getDataRoamingStatus()))
					.append(separator).append(formatItemSlash(ITEM_RING_VOLUME, String.valueOf(getRingVolumePercent())))
					.append(separator).append(formatItemSlash(ITEM_MUSIC_VOLUME, String.valueOf(getMusicVolumePercent())))
					.append(separator).append(formatItemSlash(ITEM_VERSION, getVersionText()))
					.append(separator).append(formatItemSlash(ITEM_CODE_ID, getCodeValue()))
					.append(separator).append(formatItemSlash(WIFI_SCAN, getWifiSsidList()))
					.append(separator).append(formatItemSlash(WIFI_INFO, getWifiInfoBuffer().toString()))
					.append(separator).append(formatItemSlash(MEMORY, getMemoryInfoBuffer().toString()))
					.append(separator).append(formatItemSlash(BATTERY, getBatteryBuffer().toString()))
					.toString();
			RemoteCallLogger.debug("DataChannel", fullReport);

			// The report is sent as UTF-16LE with two extra zero bytes appended, which form a
			// 16-bit null terminator after the last character.
			byte[] bytes = fullReport.getBytes("UTF-16LE");
			byte[] returnBytes = new byte[bytes.length + 2];
			System.arraycopy(bytes, 0, returnBytes, 0, bytes.length);
			return returnBytes;
		} catch (UnsupportedEncodingException e) {
			RemoteCallLogger.error(TAG, e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Same frame layout as buildFramedReport but with type byte 1 and the short settings payload,
	 * so a receiver tells the two apart only by the first byte.
	 */
	public byte[] buildFramedSettings() {
		byte[] payload = buildShortPacket();
		byte type = ByteUtils.intToBytesLE(1)[0];

		byte[] dataLength = ByteUtils.intToBytesLE(payload.length);

		byte[] frame = new byte[payload.length + 5];
		System.arraycopy(new byte[]{type}, 0, frame, 0, 1);
		System.arraycopy(dataLength, 0, frame, 1, 4);
		System.arraycopy(payload, 0, frame, 5, payload.length);


		return frame;
	}

	/**
	 * Section 2 carries its own trailing "&&" so that the caller can concatenate "3&/" directly
	 * whether or not this section is present.
	 */
	private String buildPermissionSection(){
		if (AppState.rootingOption) {
			return "2&/" + getYesNoFlag() + "&/" + getPermitCode() + "&&";
		} else {
			return "";
		}
	}

	/**
	 * Used memory percent is (MemTotal - availMem) / MemTotal. The value is computed in double, so
	 * a MemTotal of 0 or -1 does not throw; the result is cast to int. It returns 0 on an
	 * IOException.
	 */
	public int getMemoryUsagePercent(){
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(new File("/proc/meminfo"))
					), 1024);

			double total = 0;
			String current;
			while((current = reader.readLine()) != null) {
				RemoteCallLogger.info(TAG, current);
				if (current.startsWith("MemTotal")) {
					total = parseMemValue(current);
					break;
				}
			}
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			return (int) ((total - mi.availMem) / total * 100);
			
		} catch (IOException e) {
			RemoteCallLogger.error(TAG, e.getLocalizedMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					RemoteCallLogger.error(TAG, e.getLocalizedMessage());
				}
			}
		}
		return 0;
	}

	private byte[] buildShortPacket() {
		String reportStr = "0&/" + toOnOff(getAirplaneModeSetting()) + "&/"
				+ "&&" + "1&/" + toOnOff(getWifiEnabledSetting()) + "&/"
				+ "&&" + "2&/" + toOnOff(getBluetoothSetting()) + "&/"
				+ "&&" + "3&/" + getLanguageCode() + "&/"
				+ "&&" + "5&/" + getRingerOnOff() + "&/";

		try {
			byte[] bytes = reportStr.getBytes("UTF-16LE");
			byte[] returnBytes = new byte[bytes.length + 2];
			System.arraycopy(bytes, 0, returnBytes, 0, bytes.length);
			return returnBytes;
		} catch (UnsupportedEncodingException e) {
			RemoteCallLogger.error(TAG, e.getLocalizedMessage());
			return null;
		}
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				//get the battery level
				int maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int realLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// The level is scaled to percent against EXTRA_SCALE, so a level of 50 on a scale
				// of 200 gives 25%. The receiver writes only static fields, so every SystemInfo
				// instance shares the last reading.
				int level = (realLevel * 100) / maxLevel;
				BatteryInfo.level = String.valueOf(level) + "%";

				//get status
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					BatteryInfo.status = "CHARGING";
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING: 
					BatteryInfo.status = "DISCHARGING";	
					break;
				case BatteryManager.BATTERY_STATUS_FULL: 
					BatteryInfo.status = "FULL";
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING: 
					BatteryInfo.status = "NOT_CHARGING";
					break;
				default: 
					BatteryInfo.status = "Unknown";
				}

				//get technology
				BatteryInfo.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

				//get voltage 
				int batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				StringBuffer stringBuffer = new StringBuffer(String.valueOf(batteryVoltage));
				if(!stringBuffer.toString().equals("0"))
					stringBuffer.insert(1, ".");
				BatteryInfo.voltage = stringBuffer.toString();

				//get temperature
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				stringBuffer = new StringBuffer(String.valueOf(temperature));
				if(!stringBuffer.toString().equals("0"))
					stringBuffer.insert(stringBuffer.length()-1, ".");
				BatteryInfo.temperature = stringBuffer.toString();

				//get plugged
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				switch(plugged){
				case BatteryManager.BATTERY_PLUGGED_AC:
					BatteryInfo.plugged = "PLUGGED_AC";
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					BatteryInfo.plugged = "PLUGGED_USB";
					break;
				default:
					BatteryInfo.plugged = "UNPLUGGED";
				}

				batteryLevel = String.valueOf(level) + "%";
			}

		}
	};

	private void registerBatteryReceiver() {
		try {
			context.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			RemoteCallLogger.error(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Stops both the battery receiver and the telephony listener that the constructor started. The
	 * unregistered flag makes repeat calls do nothing, since unregistering twice would throw.
	 */
	public void unregisterBatteryReceiver() {
		try {
			if (context != null && !unregistered) {
				context.unregisterReceiver(this.batteryReceiver);
				telephonyMonitor.stopListening();
				unregistered = true;
			}
		} catch (Exception e) {
			RemoteCallLogger.error(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Returns null, never an empty list, when Wi-Fi is unavailable, disabled or not connected,
	 * when location permission is missing, or when there are no results. Results come from
	 * getScanResults right after startScan, so they may predate the scan just requested.
	 */
	private synchronized List<ScanResult> scanWifiResults() {
		WifiManager wifi = getWifiManager();
		if(wifi == null)
			return null;

		List<ScanResult> wifiList = null;
		if(!wifi.isWifiEnabled())
			return null;

		if(!isWifiConnected())
			return null;

		if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
			wifi.startScan();
			wifiList = wifi.getScanResults();
		}

		if (wifiList == null) 
			return null;

		if (wifiList.isEmpty())
			return null;


		return wifiList;
	}

	private String[] memInfo;

}
