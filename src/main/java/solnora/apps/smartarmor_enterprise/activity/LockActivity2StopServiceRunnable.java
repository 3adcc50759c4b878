package solnora.apps.smartarmor_enterprise.activity;

/**
 * Disconnects only when a service is bound.
 */
class LockActivity2StopServiceRunnable implements Runnable {
    final LockStatusReceiver2 receiver;

    LockActivity2StopServiceRunnable(LockStatusReceiver2 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.activity.mService != null)
            receiver.activity.mService.disconnect();
    }
}
