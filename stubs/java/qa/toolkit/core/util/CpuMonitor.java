package qa.toolkit.core.util;

import android.os.Process;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Replacement for the QA toolkit's CPU monitor: a process's share of all cores between two calls,
 * from its CPU time in /proc/&lt;pid&gt;/stat against /proc/uptime; the first call covers the time
 * since the process started.
 */
public class CpuMonitor {
    private static final CpuMonitor INSTANCE = new CpuMonitor();
    /** USER_HZ, the unit of the times in /proc: 100 on every Linux and Android ABI. */
    private static final long TICKS_PER_SECOND = 100;

    private long lastCpuMillis;
    private long lastUptimeMillis = -1;

    public static CpuMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized String getCpuUsage(String pid) {
        try {
            // /proc/self is this process whatever pid the host reports for it.
            String path = pid.equals(String.valueOf(Process.myPid())) ? "/proc/self/stat" : "/proc/" + pid + "/stat";
            String stat = read(path);
            // Fields after the command name in parentheses, from field 3 (state) on.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            long cpuMillis = (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) * 1000 / TICKS_PER_SECOND;
            long uptimeMillis = (long) (Double.parseDouble(read("/proc/uptime").split(" ")[0]) * 1000);
            if (lastUptimeMillis < 0) {
                lastUptimeMillis = Long.parseLong(fields[19]) * 1000 / TICKS_PER_SECOND;
            }
            long wallMillis = Math.max(1, uptimeMillis - lastUptimeMillis);
            double usage = 100.0 * (cpuMillis - lastCpuMillis) / wallMillis / Runtime.getRuntime().availableProcessors();
            lastCpuMillis = cpuMillis;
            lastUptimeMillis = uptimeMillis;
            return String.format("%.1f", usage);
        } catch (IOException | RuntimeException e) {
            return "--";
        }
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII).trim();
    }
}
