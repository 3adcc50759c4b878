package solnora.apps.smartarmor_enterprise.activity;

/**
 * Disconnects only when a service is bound.
 */
class LockActivity2StopServiceRunnable implements Runnable {
    final LockStatusReceiver2 holder;

    LockActivity2StopServiceRunnable(LockStatusReceiver2 h) {
        holder = h;
    }

    @Override
    public void run() {
        if (holder.activity.mService != null)
            holder.activity.mService.disconnect();
    }
}
