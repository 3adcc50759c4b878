package solnora.apps.smartarmor_enterprise.activity;

/**
 * Disconnects only when a service is bound.
 */
class StopServiceRunnable2 implements Runnable {
    final LockStatusReceiver2 holder;

    StopServiceRunnable2(LockStatusReceiver2 h) {
        holder = h;
    }

    @Override
    public void run() {
        if (holder.activity.mService != null)
            holder.activity.mService.disconnect();
    }
}
