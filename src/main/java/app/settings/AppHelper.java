/*
 * Static helpers used by the settings code. saveStringMap writes a string map into a named private
 * preferences file in one commit. getAppKeyProperty loads a properties resource bundled with the
 * app once, caches it, and serves lookups from it. countValidSequences walks a demand array and
 * counts ordered splits of the remaining demand with the integer binomial below, subtracting the
 * splits that exceed a capacity. Two small logging helpers are included as well.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

public abstract class AppHelper {

    /**
     * Loaded on the first getAppKeyProperty call and shared by every later caller. It is only
     * assigned while holding the AppHelper class lock.
     */
    private static Properties appKeyProperties;

    /**
     * Marked volatile, so a value written on one thread is visible to readers on other threads
     * without locking.
     */
    public static volatile String channelId;

    public static volatile String appVersion;

    public static void saveStringMap(final Context context, final String key, HashMap<String, String> map) {
        // The preferences file is named after key. All entries go through one editor and one
        // synchronous commit, so the whole map is stored together. Existing keys that are not in
        // the map are left as they are.
        SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            Set<String> keys = map.keySet();
            for (String kk : keys) {
                editor.putString(kk, map.get(kk));
            }
            editor.commit();
        }
    }

    public static void logPair(String key, String value) {
        if (value == null) {
            value = "";
        }
        String.format("[%s][%s]", key, value);
    }

    public static void logThrowable(Throwable throwable) {
        try {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            String exceptionDetails = sw.toString();
        } catch (Throwable ignore) {
        }
    }

    // Binomial coefficient "n over k", computed with integer division along the way
    private static int binomial(int n, int k) {
        // Uses the symmetry C(n,k) = C(n,n-k) so the loop only needs to run over the smaller side.
        // For n=5, k=2: smaller becomes 2 and k becomes 3, and b goes 5/1=5, then 5·4/2=10.
        int smaller = n - k;
        if (smaller > k) {
            int larger = smaller;
            smaller = k;
            k = larger;
        }
        int b = 1;
        int j = 1;
        for (; n > k; n--) {
            b *= n;
            if (j <= smaller) {
                b /= j;
                j++;
            }
        }
        // Divides by any j that the first loop did not reach.
        for (; j <= smaller; j++) {
            b /= j;
        }

        return b;
    }

    public static String getAppKeyProperty(String key) {
        Properties properties;
        synchronized(AppHelper.class) {
            // If the resource is missing or cannot be read, the exception is swallowed and the
            // empty or partly loaded Properties object stays cached. Later lookups then return
            // null without trying again.
            if (appKeyProperties == null) {
                InputStream is = null;

                try {
                    is = AppHelper.class.getResourceAsStream("/assets/appkey.properties");
                    appKeyProperties = new Properties();
                    appKeyProperties.load(is);
                } catch (Exception ignore) {
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ignored) {
                    }

                }
            }

            // The reference is copied to a local variable under the lock, so the lookup below runs
            // outside the lock.
            properties = appKeyProperties;
        }

        return properties.getProperty(key);
    }

    public static int countValidSequences (int[] demand, int capacity, boolean isLoopy) {
        int n = demand.length;

        int result = 0;
        int remainingDemand = 0;
        for (int i=0; i<n; ++i) {
            remainingDemand += demand[i];
        }

        // The bit of the current index stays set only until its first value has been counted
        int usedCustomers = 0;
        for (int index = 0; index<n-1; ++index) {
            int indexMask = 1 << index;
            usedCustomers |= indexMask;

            int demandOfIndex;
            for (demandOfIndex=1; demandOfIndex<demand[index]; demandOfIndex++) {
                int totalPerson = remainingDemand - demandOfIndex;
                int freeCustomers = n - (index+1);

                // This counts the ordered splits of totalPerson into freeCustomers positive parts.
                // For example, 5 over 2 customers gives binomial(4,1)=4: 1+4, 2+3, 3+2, 4+1.
                int numWays = binomial(totalPerson - 1, freeCustomers - 1);

                if (isLoopy && usedCustomers == 0) {
                    if (totalPerson - freeCustomers >= freeCustomers) {
                        int numImpossibleTours =
                                binomial(totalPerson - (freeCustomers + 1), freeCustomers - 1);
                        numWays -= numImpossibleTours;
                    }
                }

                // Each part size that exceeds capacity, from totalPerson-(freeCustomers-1) down to
                // capacity+1, adds binomial(totalPerson-size-1, freeCustomers-2) ways for the
                // remaining parts. The sum is then multiplied by the number of free positions.
                if (freeCustomers > 1) {
                    int countFailures = 0;
                    for (int currFreeCustomers=totalPerson-(freeCustomers-1); currFreeCustomers>capacity; --currFreeCustomers) {
                        countFailures += binomial(totalPerson - currFreeCustomers - 1, freeCustomers - 2);
                    }
                    numWays -= (n-(index+1)) * countFailures;
                } else {
                    // With one free customer, that customer takes all of totalPerson. The single
                    // way is removed when this exceeds capacity.
                    if (totalPerson > capacity) {
                        numWays--;
                    }
                }

                result += numWays;

                usedCustomers &= ~indexMask;
            }
            // After the loop, demandOfIndex equals demand[index] when that value is at least 1,
            // and 1 otherwise. That amount leaves the running total.
            remainingDemand -= demandOfIndex;
        }

        return result;
    }

}
