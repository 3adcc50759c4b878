/*
 * Runnable that builds a command from the device's getLastData(), turns the command's hex text
 * into bytes, encrypts them with the activity's scaes and sciv, and writes the result through
 * mService.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.util.ByteUtils;

class SendKeyRunnable implements Runnable {
    final OfflineLockReceiver receiver;

    SendKeyRunnable(OfflineLockReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        String keyStr = receiver.activity.mSmartArmorDevice.buildCommand(receiver.activity.mSmartArmorDevice.getLastData());
        byte[] keymessage = receiver.activity.mSmartArmorDevice.encrypt(ByteUtils.hexToBytes(keyStr), receiver.activity.scaes, receiver.activity.sciv);

        receiver.activity.mService.writeCommand(keymessage);
    }
}
