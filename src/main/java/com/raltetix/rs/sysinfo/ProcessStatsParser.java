package com.raltetix.rs.sysinfo;

import android.app.ActivityManager;

import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.CommandExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProcessStatsParser {

    private ProcessStatsParser() {
    }

    /**
     * Both command sources are decoded once, when the class loads, and read line by line through
     * CommandExecutor.
     */
    private static final String PERCENT_SOURCE = AppUtil.decode("L3N5c3RlbS9iaW4vZHVtcHN5cyBjcHVpbmZv");
    private static final String SIZE_SOURCE = AppUtil.decode("L3N5c3RlbS9iaW4vZHVtcHN5cyBtZW1pbmZv");

    private static final int NOT_FOUND = -1;

    static class ProcessStat {
        final String pid;
        final String processName;
        long usageBytes;
        int usagePercent;

        ProcessStat(int pid, String processName) {
            this.pid = String.valueOf(pid);
            this.processName = processName;
        }
    }

    static List<ProcessStat> toProcessStats(List<ActivityManager.RunningAppProcessInfo> runningProcesses) {
        List<ProcessStat> processStats = new ArrayList<ProcessStat>(runningProcesses.size());
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            processStats.add(new ProcessStat(processInfo.pid, processInfo.processName));
        }
        return processStats;
    }

    /**
     * Each process takes the first positive percent on a line naming both its pid and its name. A
     * line that matches no process and mentions a total sets the return value; if there is none,
     * the result is 0.
     */
    static int readPercents(final List<ProcessStat> processes) {
        final ValueHolder<Integer> totalPercent = new ValueHolder<Integer>(0);
        CommandExecutor.executeAsRoot(PERCENT_SOURCE, new CommandExecutor.LineListener() {
            @Override
            public void onLine(String line) {
                int percent = parsePercent(line);
                if (percent < 0) {
                    return;
                }
                for (ProcessStat ps : processes) {
                    // Plain substring checks: pid "12" also matches a line containing "123", so
                    // the first process in the list that matches wins.
                    if (line.contains(ps.pid) && line.contains(ps.processName)) {
                        // A value already set is kept, so later lines do not overwrite the first
                        // match.
                        if (0 < ps.usagePercent) {
                            return;
                        }
                        ps.usagePercent = percent;
                        return;
                    }
                }
                if (line.contains("TOTAL") || line.contains("Total") || line.contains("total")) {
                    totalPercent.value = percent;
                }
            }
        });
        return totalPercent.value;
    }

    static void readSizes(final List<ProcessStat> processes) {
        CommandExecutor.executeAsRoot(SIZE_SOURCE, new CommandExecutor.LineListener() {
            @Override
            public void onLine(String line) {
                long size = parseSize(line);
                if (size < 0) {
                    return;
                }
                for (ProcessStat ps : processes) {
                    // Unlike readPercents, a later matching line overwrites an earlier size.
                    if (line.contains(ps.pid) && line.contains(ps.processName)) {
                        ps.usageBytes = size;
                        return;
                    }
                }
            }
        });
    }

    static int parsePercent(String str) {
        try {
            int percentIndex = str.indexOf("%");
            // A '%' at index 0 is rejected along with no '%' at all.
            if (percentIndex <= 0) {
                return NOT_FOUND;
            }
            String substr = findPercent(str);
            if (substr == null) {
                return NOT_FOUND;
            }
            // Rounds to the nearest whole percent: "12.6%" gives 13. Forms like ".5%" are accepted
            // too.
            return Math.round(Float.parseFloat(substr.replaceAll("%", "")));
        } catch (Exception ex) {
            return NOT_FOUND;
        }
    }

    static String parseNumber(String str) {
        // Accepts digit runs with optional groups of exactly three after commas, e.g. "1,234,567";
        // "12,34" yields only "12".
        Matcher matcher = Pattern.compile("[0-9]+([,][0-9]{3})*").matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    static String findPercent(String str) {
        Matcher matcher = Pattern.compile("(([\\d]+([\\.](\\d)*)?)|([\\.](\\d)+))%").matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    // Parses the number before the first ':' (thousands separators allowed) and scales it by 1024.
    static long parseSize(String line) {
        try {
            int index = line.indexOf(':');
            if (index <= 0) {
                return NOT_FOUND;
            }
            String numText = ProcessStatsParser.parseNumber(line.substring(0, index));
            if (numText == null) {
                return NOT_FOUND;
            }

            int commaIndex = numText.indexOf(',');
            if (0 <= commaIndex) {
                numText = numText.replaceAll(",", "");
            }
            // Treats the value as kilobytes: "1,234K: name" gives 1234 * 1024 = 1263616 bytes.
            return Long.parseLong(numText) * 1024;
        } catch (Exception e) {
        }
        // Lines with no ':' before the number, or with no number, give -1, and callers skip them.
        return NOT_FOUND;
    }

    private static class ValueHolder<T> {

        T value;

        ValueHolder(T value) {
            this.value = value;
        }
    }
}
