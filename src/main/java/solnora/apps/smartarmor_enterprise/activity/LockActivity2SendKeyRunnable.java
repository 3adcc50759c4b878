package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.util.ByteUtils;

class LockActivity2SendKeyRunnable implements Runnable {
    final LockStatusReceiver2 holder;

    LockActivity2SendKeyRunnable(LockStatusReceiver2 h) {
        holder = h;
    }

    @Override
    public void run() {
        // Builds the current command, then encrypts it with the AES key and IV saved by the unlock
        // callback.
        String cmd = holder.activity.mSmartArmorDevice.buildCommand(holder.activity.mSmartArmorDevice.getLastData());
        byte[] bytes = holder.activity.mSmartArmorDevice.encrypt(ByteUtils.hexToBytes(cmd), holder.activity.scaes, holder.activity.sciv);
        // Assumes mService is bound. There is no null check here.
        holder.activity.mService.writeCommand(bytes);
    }
}
