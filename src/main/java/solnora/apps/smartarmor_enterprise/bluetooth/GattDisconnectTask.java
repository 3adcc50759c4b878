/*
 * Disconnects and closes the GATT link held by one NokeDevice, with a 100 ms pause between the two
 * calls, then clears that device's gatt field so a later connection must open a new one.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

import app.base.core.device.noke.NokeDevice;

class GattDisconnectTask implements Runnable {
    final LockVueBLESDK sdk;
    final NokeDevice lockDevice;

    GattDisconnectTask(LockVueBLESDK sdk, NokeDevice lockDevice){
        this.sdk = sdk;
        this.lockDevice = lockDevice;
    }
    @Override
    public void run() {
        lockDevice.gatt.disconnect();
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        lockDevice.gatt.close();
        lockDevice.gatt = null;
    }
}
