package solnora.apps.smartarmor_enterprise.activity;

import app.shared.core.config.ByteUtils;

/**
 * Builds the auth command from the device's auth code, encrypts it with scaes and sciv, and writes
 * it over BLE.
 */
class SendEncryptedCommandTask implements Runnable{
    final LockStatusReceiver owner;

    SendEncryptedCommandTask(LockStatusReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final String authcommand = owner.lockActivity.mSmartArmorDevice.buildAuthCommand(owner.lockActivity.mSmartArmorDevice.getAuthCode());

        final byte[] bytes = owner.lockActivity.mSmartArmorDevice.encrypt(ByteUtils.toBytes(authcommand), owner.lockActivity.scaes, owner.lockActivity.sciv);

        // Throws if mService is null, for example after a disconnect.
        owner.lockActivity.mService.writeData(bytes);
    }
}
