/*
 * Builds a command from the SmartArmor device's getLastData(), turns that hex string into bytes,
 * encrypts them with the activity's scaes and sciv, and writes the result through mService.
 */
package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.util.ByteUtils;

class SendEncryptedCommandTask implements Runnable{
    final LockStatusReceiver owner;

    SendEncryptedCommandTask(LockStatusReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final String authcommand = owner.activity.mSmartArmorDevice.buildCommand(owner.activity.mSmartArmorDevice.getLastData());

        final byte[] bytes = owner.activity.mSmartArmorDevice.encrypt(ByteUtils.hexToBytes(authcommand), owner.activity.scaes, owner.activity.sciv);

        owner.activity.mService.writeCommand(bytes);
    }
}
