/*
 * Drops the BLE link after the delay LockStatusReceiver gives it when a lock reports locked. The
 * service is read when the task runs, and a null service skips the call.
 */
package solnora.apps.smartarmor_enterprise.activity;

class DisconnectRunnable implements Runnable {
   final LockStatusReceiver receiver;

   DisconnectRunnable(LockStatusReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public void run() {
      if(this.receiver.activity.mService != null) {
         this.receiver.activity.mService.disconnect();
      }

   }
}
