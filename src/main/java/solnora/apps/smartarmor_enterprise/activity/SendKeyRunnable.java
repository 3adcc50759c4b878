package solnora.apps.smartarmor_enterprise.activity;

import app.base.core.util.ByteUtils;

/**
 * Sends the device key to the connected lock, encrypted with the activity's scaes and sciv values.
 */
class SendKeyRunnable implements Runnable {
    final OfflineLockReceiver activity;

    SendKeyRunnable(OfflineLockReceiver activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String keyStr = activity.activity.mSmartArmorDevice.buildCommand(activity.activity.mSmartArmorDevice.getLastData());
        byte[] keymessage = activity.activity.mSmartArmorDevice.encrypt(ByteUtils.hexToBytes(keyStr), activity.activity.scaes, activity.activity.sciv);

        // mService must be set and connected when this runs.
        activity.activity.mService.writeCommand(keymessage);
    }
}
