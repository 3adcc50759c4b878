/*
 * Rebuilds a Smart Armor command from the device's last stored data, converts it from hex to
 * bytes, encrypts it with scaes and sciv and writes it through the service. The last data is read
 * when the task runs, not when it is created.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.util.ByteUtils;

class SendSmartArmorCommandTask implements Runnable {
    final LockActivity2OfflineLockReceiver receiver;

    SendSmartArmorCommandTask(LockActivity2OfflineLockReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        String command = this.receiver.activity.mSmartArmorDevice.buildCommand(this.receiver.activity.mSmartArmorDevice.getLastData());
        byte[] bytes = ByteUtils.hexToBytes(command);
        bytes = this.receiver.activity.mSmartArmorDevice.encrypt(bytes, this.receiver.activity.scaes, this.receiver.activity.sciv);
        receiver.activity.mService.writeCommand(bytes);
    }
}
