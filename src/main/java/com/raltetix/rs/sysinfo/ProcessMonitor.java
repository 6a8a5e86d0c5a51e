/*
 * Gathers running-process, memory, disk and CPU figures for the device and turns them into
 * length-prefixed UTF-16LE byte packets, and can stop processes on request. refreshProcesses
 * drives a cycle. It rebuilds the shared static cache from the running-process list, fills in CPU
 * and memory figures, and starts a background thread that loads labels and icons, sorts the cache
 * and republishes the per-process packets. The cache is shared by every instance and its list is
 * guarded by the cache's own monitor. The kill methods run a refresh and then join the updater so
 * the cache matches the processes still alive.
 */
package com.raltetix.rs.sysinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.ByteUtils;
import com.raltetix.rs.util.RemoteCallLogger;

import constants.IgnoredProcesses;
import logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Running-process lists come from EngineConnectionManager first and from ActivityManager when that
 * call throws. Text fields inside each packet are joined with "&/" and groups with "&&".
 */
public class ProcessMonitor {
    /**
     * The current background thread for label and icon loading; it is replaced on each refresh and
     * joined by killCamera and stopProcess.
     */
    public ProcessResourceUpdater updater;
    private static final int ICON_HEIGHT = 30;
    private static final int ICON_WIDTH = 30;
    private static final String TAG = "PI";
    /**
     * Static, so every ProcessMonitor instance reads and writes the same cache.
     */
    private static final ProcessCache processCache = new ProcessCache();
    /**
     * Set as a side effect of readMemoryInfo and read by getProcessFlag; it stays 0 until
     * readMemoryInfo has run once.
     */
    private static long totalMemory;
    private final ActivityManager activityManager;
    private final Context context;

    public ProcessMonitor(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * The gate matches getCpuUsageText. An unprivileged caller with an engine version below 320
     * gets no update here, and getCpuUsageText then asks CpuUsageMonitor per pid instead. Each
     * stat goes to the first cached item with the same process name. Its memory overwrites the
     * value readProcessMemory stored, so refreshProcesses must call this after updateProcessList.
     */
    private void applyProcessStats(List<ActivityManager.RunningAppProcessInfo> processItems) {
        if (!AppUtil.isPrivileged(this.context) && EngineConnectionManager.getOrCreateInstance(null).getRspermVersion() < 320) {
            RemoteCallLogger.error(TAG, "Cannot update Process Information :: RSPerm version is too low");
            return;
        }
        List<ProcessStatsParser.ProcessStat> stats = ProcessStatsParser.toProcessStats(processItems);
        ProcessStatsParser.readPercents(stats);
        ProcessStatsParser.readSizes(stats);
        for (ProcessStatsParser.ProcessStat stat : stats) {
            for (ProcessItem item : processCache.copyItems()) {
                if (item.info.processName.equals(stat.processName)) {
                    item.cpuUsage = String.valueOf(stat.usagePercent);
                    item.memory = stat.usageBytes;
                    break;
                }
            }
        }
    }

    /**
     * Falls back to "0" when applyProcessStats never matched this item, so getProcessFlag always
     * gets a string to parse.
     */
    private static String getCpuUsageText(ProcessItem item, Context context) {
        if (!AppUtil.isPrivileged(context) && EngineConnectionManager.getOrCreateInstance(null).getRspermVersion() < 320) {
            return String.valueOf(CpuUsageMonitor.getInstance().getCpuUsage(item.info.pid));
        }
        String cpuUsage = item.cpuUsage;
        if (cpuUsage == null) {
            return "0";
        }
        return cpuUsage;
    }

    /**
     * The input is lowercased and compared for exact equality, so an entry in
     * IgnoredProcesses.NAMES that holds an uppercase letter can never match.
     */
    private boolean isIgnoredProcess(String processName) {
        int i = 0;
        while (i < IgnoredProcesses.NAMES.length) {
            if (!processName.toLowerCase().equals(IgnoredProcesses.NAMES[i])) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array and null entries are skipped; each remaining package is passed to
     * restartPackage separately and logged.
     */
    private static void killPackages(ActivityManager am, String[] packageNames) {
        if (packageNames == null) {
            return;
        }
        for (String packageName : packageNames) {
            if (packageName != null) {
                am.restartPackage(packageName);
                RemoteCallLogger.info(TAG, "restartPackage : " + packageName);
            }
        }
    }

    private String formatSize(long size) {
        return Formatter.formatFileSize(this.context, size);
    }

    /**
     * Body text is memory percent, "&&", disk percent, "&&", then whatever readPercents returns
     * for an empty list. It is encoded in UTF-16LE with two extra zero bytes, one UTF-16 null code
     * unit, appended as a terminator. The method returns null if the encoding is unavailable.
     */
    private byte[] buildChartBytes() {
        String chartText = ((memoryUsagePercent() + "&&") + diskUsagePercent() + "&&") + ProcessStatsParser.readPercents(new ArrayList<>());
        try {
            byte[] chartBytes = chartText.getBytes("UTF-16LE");
            byte[] out = new byte[(chartBytes.length + 2)];
            System.arraycopy(chartBytes, 0, out, 0, chartBytes.length);
            return out;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocks of the data and external storage filesystems are summed, and the used share is
     * truncated to a whole percent with a floor of 1. For example, 1000 total blocks with 250
     * available gives 750 * 100 / 1000 = 75.
     */
    private int diskUsagePercent() {
        StatFs internal = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long internalTotal = internal.getBlockCountLong();
        long internalAvailable = internal.getAvailableBlocksLong();
        StatFs external = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long totalBlocks = external.getBlockCountLong() + internalTotal;
        return Math.max(1, (int) ((double) ((totalBlocks - (external.getAvailableBlocksLong() + internalAvailable)) * 100L) / totalBlocks));
    }

    /**
     * Takes the {total, used, available} array from readMemoryInfo. It returns "0" once used
     * reaches about 80% of total. Example: total 4000, used 3300 gives 4000 / 10 * 8 = 3200 <=
     * 3300, so "0". With used at 3000 it returns "1".
     */
    private String getMemoryFlag(long[] memoryInfo) {
        return (memoryInfo[0] / 10) * 8 <= memoryInfo[1] ? "0" : "1";
    }

    /**
     * Returns {total, used, available}, with used derived as total minus available.
     */
    private long[] readMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(memoryInfo);
        long totalMem = memoryInfo.totalMem;
        totalMemory = totalMem;
        long availMem = memoryInfo.availMem;
        return new long[]{totalMem, totalMem - availMem, availMem};
    }

    /**
     * Builds text such as "0&/<total>&/&&1&/<used>&/&&2&/<available>&/<flag>", where each size
     * comes from formatSize and the last field comes from getMemoryFlag. It is encoded in UTF-16LE
     * followed by a two-byte zero terminator.
     */
    private byte[] buildMemoryInfoBytes() {
        long[] memoryInfo = readMemoryInfo();
        String memoryText = (((("0&/" + formatSize(memoryInfo[0])) + "&/") + "&&1&/") + formatSize(memoryInfo[1])) + "&/" + "&&2&/" + formatSize(memoryInfo[2]) + "&/" + getMemoryFlag(memoryInfo);
        try {
            byte[] textBytes = memoryText.getBytes("UTF-16LE");
            byte[] out = new byte[(textBytes.length + 2)];
            System.arraycopy(textBytes, 0, out, 0, textBytes.length);
            return out;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result is truncated, so used 3000 of total 4000 gives 75. Any exception from the memory
     * query is logged and yields 0.
     */
    private int memoryUsagePercent() {
        try {
            long[] memoryInfo = readMemoryInfo();
            return (int) ((memoryInfo[1] * 100.0d) / memoryInfo[0]);
        } catch (Exception e) {
            Logger.log("Failed to get memory usage percent :: " + e.getMessage());
            Logger.logException(e);
            return 0;
        }
    }

    /**
     * Returns "0" when CPU text parses above 50 or memory exceeds half of totalMemory, otherwise
     * "1". cpuUsage must parse as a whole number, or Integer.parseInt throws.
     */
    private static String getProcessFlag(String cpuUsage, long memory) {
        return (Integer.parseInt(cpuUsage) > 50 || memory > totalMemory / 2) ? "0" : "1";
    }

    /**
     * The result is never null: the engine's list is returned as is, and the ActivityManager
     * fallback is replaced by an empty list when null.
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        try {
            return EngineConnectionManager.getOrCreateInstance(null).getRunningProcesses();
        } catch (Exception e) {
            Logger.log("Failed to get running app processes :: " + e.getMessage());
            // a null list means nothing is running
            List<ActivityManager.RunningAppProcessInfo> list = this.activityManager.getRunningAppProcesses();
            return list != null ? list : new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
    }

    /**
     * Expects an already-lowercased name, as the callers pass, and matches it exactly against a
     * fixed set of package names.
     */
    private static boolean isRaltetixProcess(String processName) {
        boolean isRalteTix = processName.equals("com.raltetix.uinput");
        if (processName.equals("com.raltetix.input")) {
            isRalteTix = true;
        }
        if (processName.equals("com.raltetix.srn")) {
            isRalteTix = true;
        }
        if (processName.equals("com.raltetix.ktuinput")) {
            isRalteTix = true;
        }
        if (processName.equals("com.raltetix.ktsrn")) {
            isRalteTix = true;
        }
        if (processName.equals("com.raltetix.lguuinput")) {
            isRalteTix = true;
        }
        if (processName.equals("com.raltetix.lgusrn")) {
            isRalteTix = true;
        }
        if (processName.equals("com.raltetix.rsperm")) {
            isRalteTix = true;
        }
        if (processName.equals("com.raltetix.rspermission")) {
            isRalteTix = true;
        }
        if (processName.equals("com.raltetix.rsperm.ntt")) {
            return true;
        }
        return isRalteTix;
    }

    /**
     * True if any running process name matches isRaltetixProcess; the loop keeps scanning after a
     * match but the result does not change.
     */
    public static boolean hasRaltetixProcess(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            list = EngineConnectionManager.getOrCreateInstance(null).getRunningProcesses();
        } catch (Exception e) {
            list = am.getRunningAppProcesses();
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        boolean live = false;
        for (int i = 0; i < list.size(); i++) {
            if (isRaltetixProcess(list.get(i).processName.toLowerCase())) {
                live = true;
            }
        }
        return live;
    }

    /**
     * Only the first process whose lowercased name contains "browser" has its packages restarted;
     * the loop stops there.
     */
    public static void killBrowser(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            list = EngineConnectionManager.getOrCreateInstance(null).getRunningProcesses();
        } catch (Exception e) {
            list = am.getRunningAppProcesses();
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        int i = 0;
        while (true) {
            if (i >= list.size()) {
                break;
            }
            ActivityManager.RunningAppProcessInfo item = list.get(i);
            if (item.processName.toLowerCase().contains("browser")) {
                killPackages(am, item.pkgList);
                RemoteCallLogger.info(TAG, item.processName + " killed");
                break;
            }
            i++;
        }
    }

    /**
     * Unlike killBrowser, every matching process in the list is handled.
     */
    public static void killRaltetixProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            list = EngineConnectionManager.getOrCreateInstance(null).getRunningProcesses();
        } catch (Exception e) {
            list = am.getRunningAppProcesses();
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningAppProcessInfo item = list.get(i);
            String processName = item.processName.toLowerCase();
            if (isRaltetixProcess(processName)) {
                killPackages(am, item.pkgList);
                RemoteCallLogger.info(TAG, processName + " killed");
            }
        }
    }

    /**
     * Reads the whole file at the decoded path built around pid, then looks at text after the last
     * ')' so any ')' earlier in the text is skipped. The chosen token is parsed and multiplied by
     * 4096. A read blocked by a missing file or permission logs a warning and returns 0, and any
     * other error also returns 0.
     */
    private long readProcessMemory(long pid) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(AppUtil.decodeString("L3Byb2Mv") + pid + AppUtil.decodeString("L3N0YXQ="));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            while (true) {
                int bytesRead = fis.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                baos.write(buffer, 0, bytesRead);
            }
            baos.close();
            // Converted with the platform default charset.
            String data = baos.toString();
            if (data != null) {
                String trimmed = data.trim();
                int start = trimmed.lastIndexOf(41);
                if (start != -1) {
                    StringTokenizer st = new StringTokenizer(trimmed.substring(start + 1).trim());
                    int count = 0;
                    String rssPages = null;
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        // Takes the 22nd whitespace-separated token after that ')' (index 21). If
                        // fewer tokens exist, rssPages stays null and the method returns 0.
                        if (count == 21) {
                            rssPages = token;
                        }
                        if (rssPages != null) {
                            break;
                        }
                        count++;
                    }
                    if (rssPages != null) {
                        return Long.parseLong(rssPages) * 4096;
                    }
                }
            }
            return 0;
        } catch (FileNotFoundException | SecurityException e) {
            RemoteCallLogger.warn(TAG, "Cannot read Usage Information(Permission denied) :: pid = " + pid);
            return 0;
        } catch (Exception e) {
            RemoteCallLogger.error(TAG, e.getMessage());
            return 0;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private long readTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(AppUtil.decodeString("L3Byb2MvbWVtaW5mbw==")))), 1024);
            String line;
            do {
                line = reader.readLine();
            } while (line != null && !line.startsWith(AppUtil.decodeString("TWVtVG90YWw=")));
            if (TextUtils.isEmpty(line)) {
                return -1;
            }
            int indexOfColon = line.indexOf(':');
            if (indexOfColon < 0) {
                return -1;
            }
            String valueWithUnit = line.substring(indexOfColon + 1).trim();
            int indexOfSpace = valueWithUnit.lastIndexOf(' ');
            if (indexOfSpace < 0) {
                return -1;
            }
            String unit = valueWithUnit.substring(indexOfSpace + 1);
            try {
                long value = Long.parseLong(valueWithUnit.substring(0, indexOfSpace).trim());
                if ("kb".equalsIgnoreCase(unit)) {
                    value *= 1024;
                } else if ("mb".equalsIgnoreCase(unit)) {
                    value *= 1048576;
                } else if ("gb".equalsIgnoreCase(unit)) {
                    value *= 1073741824;
                } else {
                    RemoteCallLogger.error(TAG, "Unexpected mem unit format: " + valueWithUnit);
                }
                return value;
            } catch (Exception e) {
                RemoteCallLogger.error(TAG, e.getLocalizedMessage());
                return -1;
            }
        } catch (IOException e) {
            RemoteCallLogger.error(TAG, e.getLocalizedMessage());
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Holds the cache monitor, the same lock copyItems and sortItems take as synchronized methods,
     * while the list is cleared and refilled. Items already known in byName are reused, so labels
     * and icons loaded by an earlier updater survive the rebuild. A process counts as restricted
     * when any of its packages is a system app by PackageEntry. Packages the PackageManager cannot
     * find are ignored.
     */
    private void updateProcessList(List<ActivityManager.RunningAppProcessInfo> procInfos) {
        synchronized (processCache) {
            processCache.items.clear();
            PackageManager packageManager = this.context.getPackageManager();
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                String processName = procInfo.processName;
                boolean isSystemApp = false;
                String[] pkgList = procInfo.pkgList;
                for (String pkg : pkgList) {
                    try {
                        if (new PackageEntry(packageManager.getApplicationInfo(pkg, 0)).isSystemApp()) {
                            isSystemApp = true;
                            break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                ProcessItem item = processCache.byName.get(processName);
                if (item == null) {
                    item = new ProcessItem();
                }
                item.info = procInfo;
                item.restricted = isSystemApp;
                item.memory = readProcessMemory(procInfo.pid);
                processCache.items.add(item);
            }
        }
        RemoteCallLogger.info(TAG, "updateProcess_end");
    }

    /**
     * Matches the label when the updater has set one, otherwise the process name, by exact
     * equality.
     */
    public boolean isProcessLive(String targetLabel) {
        RemoteCallLogger.info(TAG, "kill target name : " + targetLabel);

        synchronized ( this.processCache )
        {
        	
        	int sz = this.processCache.items.size();
	        for ( int i = 0; i < sz; i++ )
	        {
	            ProcessMonitor.ProcessItem pi = this.processCache.items.get( i );
	            
	            if(pi.label != null){
	            	RemoteCallLogger.info(TAG, "pi.label : " + pi.label );
	            	
	            	if (targetLabel.equals(pi.label) ){
	                    RemoteCallLogger.info(TAG, pi.label + " is live!!!" );
	                    return true;
	                }
	            } else{
	            	RemoteCallLogger.info(TAG, "pi.procInfo.processName : " + pi.info.processName );
	            
	            	if (targetLabel.equals(pi.info.processName) ){
	                    RemoteCallLogger.info(TAG, pi.info.processName + " is live!!!" );
	                    return true;
	                }
	            }
	        }
	        return false;
        }
    }

    /**
     * Prefixes the chart body with the four bytes ByteUtils.intToBytesLE gives for its length,
     * which includes the two terminator bytes. For example, a 30-byte body becomes a 34-byte
     * packet.
     */
    public byte[] getChartPacket() {
        RemoteCallLogger.info(TAG, "getChartInfoPacket");
        byte[] chartInfoBytes = buildChartBytes();
        byte[] chartInfoBytesWithSize = new byte[(chartInfoBytes.length + 4)];
        System.arraycopy(ByteUtils.intToBytesLE(chartInfoBytes.length), 0, chartInfoBytesWithSize, 0, 4);
        System.arraycopy(chartInfoBytes, 0, chartInfoBytesWithSize, 4, chartInfoBytes.length);
        return chartInfoBytesWithSize;
    }

    /**
     * Layout: byte 0 is 0, bytes 1 to 4 hold the body length, and the body starts at offset 5.
     */
    public byte[] getMemoryInfoPacket() {
        RemoteCallLogger.info(TAG, "getMemoryInfoPacket");
        byte[] memoryInfoBytes = buildMemoryInfoBytes();
        byte[] buffer = new byte[(memoryInfoBytes.length + 5)];
        buffer[0] = 0;
        System.arraycopy(ByteUtils.intToBytesLE(memoryInfoBytes.length), 0, buffer, 1, 4);
        System.arraycopy(memoryInfoBytes, 0, buffer, 5, memoryInfoBytes.length);
        return buffer;
    }

    /**
     * Builds one packet per cached item while holding the cache monitor, so the list cannot be
     * rebuilt mid-loop. The icon is included only when capture is enabled and the icon's exact
     * class is BitmapDrawable or VectorDrawable. A subclass of either is sent without an icon.
     */
    public byte[][] getProcessItemsBytes() {
        byte[] iconBytes;
        byte[] bodyBytes;
        boolean captureIcon = AppUtil.isIconCaptureEnabled();
        // One stream is reused for every icon; baos.reset() at the end of each item keeps earlier
        // icons out of the next toByteArray.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[][] processesBytesArray = null;
        synchronized (processCache) {
            int itemCount = processCache.items.size();
            processesBytesArray = new byte[itemCount][];
            for (int i = 0; i < itemCount; i++) {
                ProcessItem processItem = processCache.items.get(i);
                if (!captureIcon || processItem.icon == null) {
                    iconBytes = null;
                } else if (processItem.icon.getClass().equals(BitmapDrawable.class)) {
                    // Bitmaps are scaled to 30x30 without filtering and compressed to PNG; the
                    // scaled copy is recycled after its bytes are taken.
                    Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) processItem.icon).getBitmap(), ICON_WIDTH, ICON_HEIGHT, false);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    iconBytes = baos.toByteArray();
                    bitmap.recycle();
                    RemoteCallLogger.info(TAG, "bmpBytes LENGTH : " + iconBytes.length);
                } else if (processItem.icon.getClass().equals(VectorDrawable.class)) {
                    Drawable dr = processItem.icon;
                    // Vector icons have no bitmap, so they are drawn onto a fresh 30x30 ARGB
                    // canvas first.
                    Bitmap bitmap = Bitmap.createBitmap(ICON_WIDTH, ICON_HEIGHT, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    dr.draw(canvas);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    iconBytes = baos.toByteArray();
                    bitmap.recycle();
                    RemoteCallLogger.info(TAG, "bmpBytes LENGTH : " + iconBytes.length);
                } else {
                    iconBytes = null;
                }
                // Body text is name, CPU text with " %", formatted memory, restricted flag, then
                // the getProcessFlag result, with fields joined by "&/". The name is the label
                // when set, else the process name.
                String nameAndCpu = (processItem.label != null ? processItem.label + "&/" : processItem.info.processName + "&/") + getCpuUsageText(processItem, this.context) + " %&/";
                String itemText = nameAndCpu + formatSize(processItem.memory) + "&/";
                // "0" marks a system app from updateProcessList; "1" marks any other app.
                if (processItem.restricted) {
                    itemText = itemText + "0&/";
                } else {
                    itemText = itemText + "1&/";
                }
                String bodyText = itemText + getProcessFlag(getCpuUsageText(processItem, this.context), processItem.memory);

                try {
                    byte[] itemInfoBytes = bodyText.getBytes("UTF-16LE");
                    bodyBytes = new byte[(itemInfoBytes.length + 2)];
                    System.arraycopy(itemInfoBytes, 0, bodyBytes, 0, itemInfoBytes.length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    bodyBytes = null;
                }
                // Layout: type byte, body length, icon length, body, icon
                int packetSize = bodyBytes.length + 1 + 4;
                if (iconBytes != null) {
                    packetSize += 4 + iconBytes.length;
                } else {
                    packetSize += 4 + 0;
                }
                // Example: a 40-byte body with a 300-byte icon gives 1 + 4 + 4 + 40 + 300 = 349
                // bytes, with the icon starting at offset 49. Without an icon the icon length
                // field is written as 0.
                byte[] packet = new byte[packetSize];
                // Only the first byte of intToBytesLE(1) is used, as the packet type.
                System.arraycopy(new byte[]{ByteUtils.intToBytesLE(1)[0]}, 0, packet, 0, 1);
                System.arraycopy(ByteUtils.intToBytesLE(bodyBytes.length), 0, packet, 1, 4);
                if (iconBytes != null) {
                    System.arraycopy(ByteUtils.intToBytesLE(iconBytes.length), 0, packet, 5, 4);
                } else {
                    System.arraycopy(ByteUtils.intToBytesLE(0), 0, packet, 5, 4);
                }
                System.arraycopy(bodyBytes, 0, packet, 9, bodyBytes.length);
                int iconOffset = 9 + bodyBytes.length;
                if (iconBytes != null) {
                    System.arraycopy(iconBytes, 0, packet, iconOffset, iconBytes.length);
                }
                processesBytesArray[i] = packet;
                baos.reset();

            }
        }
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RemoteCallLogger.info(TAG, "return processItemsBytes");
        return processesBytesArray;
    }

    /**
     * Acts on the first process whose lowercased name contains "camera". After killing it, it
     * refreshes and joins the new updater, so the cache and packets reflect the change before
     * return.
     */
    public void killCamera() {
        for (ActivityManager.RunningAppProcessInfo item : getRunningProcesses()) {
            if (item.processName.toLowerCase().contains("camera")) {
                killPackages(this.activityManager, item.pkgList);
                refreshProcesses();
                try {
                    this.updater.join();
                } catch (InterruptedException e) {
                    RemoteCallLogger.error(TAG, Log.getStackTraceString(e));
                }
                break;
            }
        }
    }

    /**
     * Does nothing for ignored names or names that match no cached label or process name. A match
     * is looked up in a fresh process list. If that process is foreground or visible, the home
     * launcher is started with no transition animation, then the method waits 2 seconds before
     * killing. If the target is this app's own package, the engine binding is closed instead and
     * no kill or refresh happens.
     */
    public void stopProcess(String targetProcessName) {
        ProcessItem targetItem = null;
        if (!isIgnoredProcess(targetProcessName)) {
            // This reads a snapshot of the cache, so a refresh running on another thread cannot
            // change it underneath.
            ArrayList<ProcessItem> items = processCache.copyItems();
            int itemCount = items.size();
            for (int index = 0; index < itemCount; index++) {
                ProcessItem item = items.get(index);
                String label = item.label;
                if (label == null) {
                    label = item.info.processName;
                }
                if (targetProcessName.equals(label)) {
                    targetItem = item;
                    break;
                }
            }
            if (targetItem != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = getRunningProcesses();
                int size = processes.size();
                for (int i = 0; i < size; i++) {
                    if (!processes.get(i).processName.equals(targetItem.info.processName)) {
                        continue;
                    }
                    if (processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        RemoteCallLogger.info(TAG, targetProcessName + " Importance : FOREGROUND");
                        RemoteCallLogger.info(TAG, "activity name : " + this.context.getClass().getName());
                        RCAbstractActivity.startHomeLauncher(this.context);
                        if (this.context instanceof Activity) {
                            ((Activity) this.context).overridePendingTransition(0, 0);
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            RemoteCallLogger.error(TAG, Log.getStackTraceString(e));
                        }
                    }
                    break;
                }
                if (this.context.getPackageName().equals(targetItem.info.processName)) {
                    EngineConnectionManager.getOrCreateInstance(null).closeBindService(true, true);
                    return;
                }
                killPackages(this.activityManager, targetItem.info.pkgList);
                refreshProcesses();
                try {
                    this.updater.join();
                } catch (InterruptedException e) {
                    RemoteCallLogger.error(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Order matters: the cache is rebuilt before stats are applied, and the old updater is flagged
     * before the new one starts. Both threads share the same cache, and the flag only stops the
     * old one before its next item.
     */
    public void refreshProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processesInfo = getRunningProcesses();
        updateProcessList(processesInfo);
        applyProcessStats(processesInfo);
        if (this.updater != null) {
            this.updater.cancelled = true;
        }
        this.updater = new ProcessResourceUpdater(this.context, processCache);
        this.updater.start();
    }

    /**
     * items is the current snapshot; byName maps each process name to an item whose label and icon
     * lookup has run, and is filled only by ProcessResourceUpdater, so names stay there across
     * refreshes.
     */
    private static final class ProcessCache {
        ArrayList<com.raltetix.rs.sysinfo.ProcessMonitor.ProcessItem> items;

        private ProcessCache() {
            this.byName = new ConcurrentHashMap<>();
            this.items = new ArrayList<>();
        }

        /**
         * The copy lets callers iterate without holding the lock; the items themselves are shared,
         * so field writes still reach the cache.
         */
        synchronized ArrayList<com.raltetix.rs.sysinfo.ProcessMonitor.ProcessItem> copyItems() {
            ArrayList<com.raltetix.rs.sysinfo.ProcessMonitor.ProcessItem> copiedList;
            copiedList = new ArrayList<>();
            copiedList.addAll(this.items);
            return copiedList;
        }

        ConcurrentHashMap<String, com.raltetix.rs.sysinfo.ProcessMonitor.ProcessItem> byName;

        /**
         * Orders by label, or process name when there is no label, using the default locale's
         * Collator.
         */
        synchronized void sortItems() {
            Collections.sort(this.items, new Comparator<com.raltetix.rs.sysinfo.ProcessMonitor.ProcessItem>() {
                Collator collator;

                {
                    this.collator = Collator.getInstance();
                }

                public int compare(com.raltetix.rs.sysinfo.ProcessMonitor.ProcessItem o1, com.raltetix.rs.sysinfo.ProcessMonitor.ProcessItem o2) {
                    String o1String = o1.label;
                    if (o1String == null) {
                        o1String = o1.info.processName;
                    }
                    String o2String = o2.label;
                    if (o2String == null) {
                        o2String = o2.info.processName;
                    }
                    return this.collator.compare(o1String, o2String);
                }
            });
        }
    }

    /**
     * One cached entry per running process. label and icon are set only by the updater; memory and
     * cpuUsage are set by updateProcessList and applyProcessStats.
     */
    private static final class ProcessItem {
        ActivityManager.RunningAppProcessInfo info;
        String label;
        Drawable icon;
        boolean restricted;
        long memory;
        String cpuUsage;

        private ProcessItem() {
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ProcessItem)) {
                return false;
            }
            ProcessItem other = (ProcessItem) obj;
            // Two items are equal when their processes have the same pid, regardless of label or
            // figures.
            return this.info.pid == other.info.pid;
        }
    }

    /**
     * An inner class, so it calls getProcessItemsBytes on the enclosing ProcessMonitor to publish
     * its results.
     */
    public final class ProcessResourceUpdater extends Thread {
        /**
         * Volatile so the flag set by refreshProcesses on another thread is seen here; it is
         * checked only before each item.
         */
        volatile boolean cancelled;
        private ProcessCache cache;
        private PackageManager packageManager;

        ProcessResourceUpdater(Context context, ProcessCache cache) {
            super("ProcessResourceUpdater");
            this.packageManager = context.getPackageManager();
            this.cache = cache;
        }

        @Override
        public void run() {
            // Tracks whether any new item was registered, so the list is sorted only when
            // something changed.
            boolean changed = false;

            // Iterate over a copy of the cached items.
            for (ProcessItem item : this.cache.copyItems()) {
                if (cancelled)
                    return;

                String processName = item.info.processName;
                // A name already in byName has been looked up before and is skipped, even if its
                // lookup found nothing.
                if (this.cache.byName.containsKey(processName)) {
                    continue;
                }

                for (String pkg : item.info.pkgList) {
                    // Only a package whose name equals the process name supplies a label and icon.
                    // A process with no such package keeps both null but is still registered
                    // below.
                    if (processName.equals(pkg)) {
                        try {
                            ApplicationInfo ai = this.packageManager.getApplicationInfo(pkg, 0);
                            CharSequence label = this.packageManager.getApplicationLabel(ai);
                            if (!TextUtils.isEmpty(label)) {
                                item.label = label.toString();
                            }

                            try {
                                Drawable icon = this.packageManager.getApplicationIcon(ai);

                                if (null == icon) {
                                    // Falls back to the default activity icon when the package's
                                    // icon is null.
                                    icon = this.packageManager.getDefaultActivityIcon();
                                }
                                item.icon = icon;
                            } catch (OutOfMemoryError e) {
                                RemoteCallLogger.error(TAG, "OOM when loading : " + pkg + " : " + e.getMessage());
                            }
                        } catch (PackageManager.NameNotFoundException nnf) {
                        }
                    }
                }

                // Registered even after a failed lookup, so the same name is not retried on later
                // refreshes.
                this.cache.byName.put(processName, item);
                changed = true;
            }

            if (changed) {
                this.cache.sortItems();
            }

            RemoteCallLogger.info(TAG, "ResourceUpdaterThread_end");

            if (EngineConnectionManager.getOrCreateInstance(null) != null
                    && EngineConnectionManager.getOrCreateInstance(null).processInfoCache != null) {
                // Rebuilds the per-process packets after sorting, so the published order follows
                // labels.
                EngineConnectionManager.getOrCreateInstance(null).processInfoCache.processItemsBytes = getProcessItemsBytes();
            }
        }
    }
}
