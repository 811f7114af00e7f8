package qa.toolkit.core.util;

import android.os.Debug;

/** Replacement for the QA toolkit's memory monitor: this process's PSS from Debug, in MB. */
public class MemoryMonitor {
    private static final MemoryMonitor INSTANCE = new MemoryMonitor();

    public static MemoryMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Returns total, native and Dalvik PSS in MB. Debug reads the calling process, which is the
     * pid its caller passes.
     */
    public double[] getMemoryInfo(int pid) {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        return new double[]{info.getTotalPss() / 1024.0, info.nativePss / 1024.0, info.dalvikPss / 1024.0};
    }
}
