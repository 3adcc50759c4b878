/*
 * Rebuilds the Smart Armor command from the device's last data and encrypts it with the activity's
 * scaes and sciv. It then writes the bytes through mService, so those keys must already be set, as
 * LockActivity2SmartArmorUnlockCallback does on a 200 reply.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.util.ByteUtils;

class LockActivity2SendKeyRunnable implements Runnable {
    final LockActivity2StatusReceiver receiver;

    LockActivity2SendKeyRunnable(LockActivity2StatusReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        String cmd = receiver.activity.mSmartArmorDevice.buildCommand(receiver.activity.mSmartArmorDevice.getLastData());
        // buildCommand returns hex text, so it is converted to bytes before encryption.
        byte[] bytes = receiver.activity.mSmartArmorDevice.encrypt(ByteUtils.hexToBytes(cmd), receiver.activity.scaes, receiver.activity.sciv);
        receiver.activity.mService.writeCommand(bytes);
    }
}
