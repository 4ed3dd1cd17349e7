/*
 * Reads cumulative received and sent byte counts for interface groups 0, 1 and 2. For group 0 on
 * API level 8 or later it uses the TrafficStats mobile totals unless they return -1. Otherwise it
 * takes the group's first interface with a readable carrier file and reads that interface's
 * statistics files under /sys/class/net. A missing interface or a failed read yields 0.
 */
package com.obvizo.dumeter.stats;

import android.net.TrafficStats;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class TrafficCounter {
    /**
     * Candidate names per group, tried in order. The array is static, so the constructor's change
     * applies to every instance.
     */
    private static String[][] interfaceNames = {new String[]{"rmnet0", "pdp0", "ppp0", "ppp1", "wimax0", "gprs", "gannet0", "vsnet0", "vsnet1", "vsnet2", "vsnet3", "rmnet_sdio0", "rmnet_sdio1", "data", "gprs", "rmnet1", "rmnet2"}, new String[]{"eth0", "tiwlan0", "wlan0", "athwlan0", "eth1", "eth2"}, new String[]{"bnep0", "bnep1"}};
    private String resolvedNames[] = {null, null, null};

    public TrafficCounter() {
        if (Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk")) {
            interfaceNames[0][0] = "eth0";
        }
    }

    private static long readCounter(String iface, String statFile) {
        RandomAccessFile randomAccessFile = null;
        File file = new File("/sys/class/net/" + iface + statFile);
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            // If the file has no line, readLine returns null and parseLong rejects it with
            // NumberFormatException, which also gives 0.
            return Long.parseLong(randomAccessFile.readLine());
        } catch (IOException e) {
            return 0L;
        } catch (NumberFormatException e) {
            return 0L;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // The first interface of the group that exposes a carrier file is used.
    private String findInterface(int i) {
        // A found name is cached per instance. When none is found, null is returned and the search
        // repeats on the next call.
        if (this.resolvedNames[i] == null) {
            for (String str : interfaceNames[i]) {
                if (new File("/sys/class/net/" + str + "/carrier").canRead()) {
                    this.resolvedNames[i] = str;
                    return str;
                }
            }
        }
        return this.resolvedNames[i];
    }

    public final long getRxBytes(int i) {
        long mobileRxBytes;
        long j = 0;
        if (i == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && (mobileRxBytes = TrafficStats.getMobileRxBytes()) != -1) {
            return mobileRxBytes;
        }
        String findInterface = findInterface(i);
        if (findInterface != null) {
            j = readCounter(findInterface, "/statistics/rx_bytes");
        }
        return j;
    }

    public final long getTxBytes(int i) {
        long mobileTxBytes;
        long j = 0;
        if (i == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && (mobileTxBytes = TrafficStats.getMobileTxBytes()) != -1) {
            return mobileTxBytes;
        }
        String findInterface = findInterface(i);
        if (findInterface != null) {
            j = readCounter(findInterface, "/statistics/tx_bytes");
        }
        return j;
    }
}
