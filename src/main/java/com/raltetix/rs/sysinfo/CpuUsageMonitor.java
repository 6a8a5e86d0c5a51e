package com.raltetix.rs.sysinfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * CPU use of a process in percent of the whole CPU time since the previous reading for that pid,
 * from /proc/[pid]/stat and /proc/stat. The first reading of a pid counts from the process start.
 */
public class CpuUsageMonitor {
    private static final CpuUsageMonitor instance = new CpuUsageMonitor();

    /** Last {process ticks, total ticks} per pid. */
    private final Map<Integer, long[]> lastTicks = new HashMap<>();

    public static CpuUsageMonitor getInstance() {
        return instance;
    }

    public synchronized int getCpuUsage(int pid) {
        try {
            long process = readProcessTicks(pid);
            long total = readTotalTicks();
            long[] last = lastTicks.put(pid, new long[]{process, total});
            long processDelta = last == null ? process : process - last[0];
            long totalDelta = last == null ? total : total - last[1];
            if (totalDelta <= 0) {
                return 0;
            }
            return (int) (processDelta * 100 / totalDelta);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static String readFirstLine(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("empty " + path);
            }
            return line;
        }
    }

    /** utime + stime; fields counted after the ")" that ends the process name. */
    private static long readProcessTicks(int pid) throws IOException {
        String line = readFirstLine("/proc/" + pid + "/stat");
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
    }

    private static long readTotalTicks() throws IOException {
        String[] fields = readFirstLine("/proc/stat").trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        return total;
    }
}
