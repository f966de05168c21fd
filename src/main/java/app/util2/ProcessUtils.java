/*
 * Reads the current process name from the proc filesystem and caches it, and converts byte arrays
 * to lowercase hex. The process id and name are cached in static fields, so only the first
 * successful read touches the file. A failed read leaves the name null and is retried on the next
 * call.
 */
package app.util2;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public abstract class ProcessUtils {
    private static int pid;
    private static String processName = null;

    /**
     * Returns the current process name if available, or null.
     */
    public static String getProcessName() {
        StringBuilder procBuilder;
        // Caching is not synchronized, so concurrent first calls may each read the file.
        if (ProcessUtils.processName == null) {
            if (ProcessUtils.pid == 0) {
                ProcessUtils.pid = android.os.Process.myPid();
            }

            if (ProcessUtils.pid > 0) {
                BufferedReader procReader = null;
                try {
                    procBuilder = new StringBuilder(25);

                    // For example, pid 1234 gives "/proc/1234/cmdline". The 25-char capacity fits
                    // the 14 fixed characters plus up to 11 digits.
                    procBuilder.append("/proc/").append(ProcessUtils.pid).append("/cmdline");

                    procReader = openProcReader(procBuilder.toString());
                    // cmdline ends in NUL bytes, which trim removes because they are below U+0020.
                    ProcessUtils.processName = procReader.readLine().trim();
                } catch (IOException closeView) {
                } finally {
                    try {
                        if(procReader != null) {
                            procReader.close();
                        }
                    } catch (IOException closeView) {

                    }
                }
            }
        }
        return processName;
    }

    private static final char[] HEX_DIGITS = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String toHex(byte[] data) {
        char[] chars = new char[data.length << 1];
        int c = 0;
        for (int i = 0; i < data.length; i++) {
            // Masking stops sign extension, so byte -1 becomes 0xff and maps to "ff" rather than
            // to an out-of-range index. An empty array gives "".
            int b = data[i] & 0xff;
            chars[c++] = HEX_DIGITS[b >>> 4];
            chars[c++] = HEX_DIGITS[b & 0x0f];
        }
        return new String(chars);
    }

    private static BufferedReader openProcReader(String file) throws FileNotFoundException {
        // Lets this thread read the disk under StrictMode and restores the previous policy in
        // finally, even when the file is missing.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            return new BufferedReader(new FileReader(file));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

}
