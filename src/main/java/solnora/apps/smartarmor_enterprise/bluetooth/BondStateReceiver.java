/*
 * Follows Bluetooth bond-state broadcasts for the SDK. When bonding succeeds it shows an
 * indefinite snackbar through the SDK's global message and opens the GATT link, reusing mGatt if
 * one exists and otherwise creating one on targetDevice with the SDK's gattCallback. When bonding
 * ends with no bond, it retries createBond until the attempt counter passes 5. At that point it
 * stops retrying and resets the counter.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;

import data.remote.api.model.SnackBarMessage;

class BondStateReceiver extends  BroadcastReceiver{
    final LockVueBLESDK sdk;

    BondStateReceiver(LockVueBLESDK sdk){
        this.sdk = sdk;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Check whether the action of the Intent is Bond State changed;
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            // Get the latest Bonding state, default is -1
            final int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            // The extra defaults to -1 when missing, so a negative value means the broadcast
            // carried no bond state.
            if (bond < 0) {
                Log.e(LockVueBLESDK.TAG, "Bonding state = 0. THIS SHOULD NOT HAPPEN");
            } else if (bond == BluetoothDevice.BOND_BONDING) {
                Log.e(LockVueBLESDK.TAG, "Bonding with device now");
            } else if (bond == BluetoothDevice.BOND_BONDED) {
                Log.e(LockVueBLESDK.TAG, "Bonding with device successful. Do whatever now");
                sdk.snackBarMessage = new SnackBarMessage("Lock paired successfully. Opening lock now...", Snackbar.LENGTH_INDEFINITE);
                sdk.sendGlobalMessage("show_snackbar", sdk.snackBarMessage);

                // An existing GATT object is reconnected with connect(); otherwise connectGatt
                // with autoConnect false opens a direct connection, and its result is kept in
                // mGatt.
                if(sdk.mGatt != null){
                    Log.e(LockVueBLESDK.TAG, "mGatt not null");
                    sdk.mGatt.connect();
                }
                else{
                    Log.e(LockVueBLESDK.TAG, "mGatt was null so connecting to gatt now ");
                    sdk.mGatt = sdk.targetDevice.connectGatt(sdk.context, false, sdk.gattCallback);
                }

            } else if (bond == BluetoothDevice.BOND_NONE) {
                Log.e(LockVueBLESDK.TAG, "BOND_NONE = Bonding with device FAILED");
                // Example: with bondAttempts at 2, a failure makes it 3 and createBond runs again.
                // At 5, a failure makes it 6, which exceeds 5, so it resets to 0 and no new bond
                // is requested.
                sdk.bondAttempts++;
                if (sdk.bondAttempts > 5) {
                    Log.e(LockVueBLESDK.TAG, "Bonding failed over 5 times now. Something is not right.");
                    sdk.bondAttempts = 0;
                } else {
                    // A new bond request sends fresh bond-state broadcasts back to this receiver,
                    // which keeps the loop going.
                    sdk.targetDevice.createBond();
                }
            }
        }
    }
}
