package solnora.apps.smartarmor_enterprise.activity;

/**
 * Disconnects the Bluetooth service if one was bound; if not, it does nothing.
 */
class StopServiceRunnable implements Runnable {
    final OfflineLockReceiver activity;

    StopServiceRunnable(OfflineLockReceiver activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.activity.mService != null) {
            activity.activity.mService.disconnect();
        }
    }
}
