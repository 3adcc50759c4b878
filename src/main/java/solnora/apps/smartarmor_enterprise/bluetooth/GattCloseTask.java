/*
 * Tears down the SDK's current GATT link: it disconnects, refreshes the device cache, waits 100
 * ms, then closes. It leaves mGatt null even when none was open.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

class GattCloseTask implements Runnable {
    final LockVueBLESDK sdk;

    GattCloseTask(LockVueBLESDK sdk) {
        this.sdk = sdk;
    }
    @Override
    public void run() {
        if (sdk.mGatt != null) {
            sdk.mGatt.disconnect();
            sdk.refreshDeviceCache(sdk.mGatt);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sdk.mGatt.close();
        }
        sdk.mGatt = null;
    }
}
