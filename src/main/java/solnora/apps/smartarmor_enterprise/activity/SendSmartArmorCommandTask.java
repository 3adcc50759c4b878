package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.util.ByteUtils;

/**
 * Sends the follow-up Smart Armor command built from the last received data, encrypted with the
 * activity's key and IV.
 */
class SendSmartArmorCommandTask implements Runnable {
    final OfflineLockReceiver2 holder;

    SendSmartArmorCommandTask(OfflineLockReceiver2 hold) {
        this.holder = hold;
    }

    @Override
    public void run() {
        // getLastData must already be set by an earlier data notification.
        String str1 = this.holder.activity.mSmartArmorDevice.buildCommand(this.holder.activity.mSmartArmorDevice.getLastData());
        byte[] arrayOfByte = ByteUtils.hexToBytes(str1);
        arrayOfByte = this.holder.activity.mSmartArmorDevice.encrypt(arrayOfByte, this.holder.activity.scaes, this.holder.activity.sciv);
        holder.activity.mService.writeCommand(arrayOfByte);
    }
}
