/*
 * Runnable that disconnects the activity's mService through the receiver, and does nothing while
 * mService is still null.
 */
package solnora.apps.smartarmor_enterprise.activity;

class StopServiceRunnable implements Runnable {
    final OfflineLockReceiver receiver;

    StopServiceRunnable(OfflineLockReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.activity.mService != null) {
            receiver.activity.mService.disconnect();
        }
    }
}
