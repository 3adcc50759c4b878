/*
 * Starts authentication by marking the SDK's authState as authenticating, then writing the fixed
 * hex command shown to its command characteristic.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

import android.util.Log;

class AuthenticateTask implements Runnable {
    final LockVueBLESDK sdk;
    AuthenticateTask(LockVueBLESDK sdk){
        this.sdk = sdk;
    }
    @Override
    public void run() {
        sdk.authState = "authenticating";
        Log.d(LockVueBLESDK.TAG, "Writing cmd22 to char");
        sdk.writeCommand("22000000000000000000000000000000", sdk.commandCharacteristic);
    }
}
