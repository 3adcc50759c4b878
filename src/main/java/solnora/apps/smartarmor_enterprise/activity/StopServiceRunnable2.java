package solnora.apps.smartarmor_enterprise.activity;

/**
 * Disconnects only when a service is bound.
 */
class StopServiceRunnable2 implements Runnable {
    final LockActivity2StatusReceiver holder;

    StopServiceRunnable2(LockActivity2StatusReceiver h) {
        holder = h;
    }

    @Override
    public void run() {
        if (holder.activity.mService != null)
            holder.activity.mService.disconnect();
    }
}
