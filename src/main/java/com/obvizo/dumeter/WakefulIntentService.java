package com.obvizo.dumeter;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

/**
 * Implementation of an IntentService, which holds a PowerManager.WakeLock while doing its work, so
 * that the CPU does not fall asleep.
 * 
 * Implements startWakefulService(), which starts the service and takes care of the PowerManager.WakeLock.
 */
abstract public class WakefulIntentService extends IntentService {
    /**
     * One lock shared by all subclasses. It is reference counted, so every acquire needs a
     * matching release.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Marks an intent sent by startWakefulService, which has acquired the lock for it already.
     */
    private static final String EXTRA_WAKEFUL = "com.obvizo.dumeter.android.wakefulservice.acquired";

    /**
     * Start the service and handle the WakeLock.
     */
    public static void startWakefulService(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz).putExtra(EXTRA_WAKEFUL, true);

        // Fail early with a clear message; acquiring without WAKE_LOCK throws a SecurityException.
        if (PackageManager.PERMISSION_DENIED == context.getPackageManager().checkPermission(
                android.Manifest.permission.WAKE_LOCK, context.getPackageName())) {
            throw new RuntimeException("Application requires the WAKE_LOCK permission!");
        }

        // Acquire before startService so the CPU stays awake until onHandleIntent runs and
        // releases the lock.
        WakefulIntentService.getWakeLock(context).acquire();
        context.startService(intent);
    }

    /**
     * synchronized so concurrent first callers share one lock instance.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "com.obvizo.dumeter.android.wakefulservice");
            wakeLock.setReferenceCounted(true);
        }

        return wakeLock;
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A start that did not come through startWakefulService still gets an acquire, so the
        // release in onHandleIntent is matched.
        if (!intent.getBooleanExtra(EXTRA_WAKEFUL, false)) {
            WakefulIntentService.getWakeLock(this).acquire();
        }
        super.onStart(intent, startId);
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            doWakefulWork();
        } finally {
            // finally makes sure the lock is released even when doWakefulWork throws.
            WakefulIntentService.getWakeLock(this).release();
        }
    }

    /**
     * This is where you do your work. This method is invoked on a background thread, so you do not
     * have to spawn your own background thread here if you have lengthy work to do.
     */
    abstract protected void doWakefulWork();
}
