/*
 * A task the status receiver posts after a delay to close the BLE link through its activity.
 */
package solnora.apps.smartarmor_enterprise.activity;

/**
 * Disconnects only when a service is bound.
 */
class LockActivity2StopServiceRunnable implements Runnable {
    final LockActivity2StatusReceiver receiver;

    LockActivity2StopServiceRunnable(LockActivity2StatusReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // The service is read when the task runs, so an unbind during the delay skips the
        // disconnect.
        if (receiver.activity.mService != null)
            receiver.activity.mService.disconnect();
    }
}
