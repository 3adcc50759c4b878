/*
 * Turns broadcasts from the lock SDK into state changes on LockActivity2: scan results, connection
 * loss, lock status bytes, battery readings, Noke session data and command replies. It reads and
 * writes many activity fields directly (isConnecting, scanning, sendingCommand, lockStatus,
 * clickedLockPos, connectingTo, foundlocks and the device lists) and mirrors the locked/unlocked
 * report flags in AppConfig. An unlock status triggers readBattery, and the
 * ACTION_BATTERY_AVAILABLE branch is where postLockUnlocked is called with the battery level.
 * Dispatch is by intent action string, and one try block covers all branches.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import device.scan.lock.model.DeviceSearchResult;
import data.remote.api.model.LockEntry;
import data.remote.api.model.LockInfo;
import data.remote.api.model.SnackBarMessage;
import app.ui.snackbar.SnackBarDuration;
import app.ui.snackbar.SnackBarType;
import app.base.core.device.noke.ByteFormatter;
import app.base.core.device.noke.NokeDevice;
import app.base.core.config.AppConfig;
import app.base.core.util.ByteUtils;

class LockActivity2StatusReceiver extends BroadcastReceiver {
    final LockActivity2 activity;

    LockActivity2StatusReceiver(LockActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception in a branch, such as a null action, a missing extra or an out-of-range
        // clickedLockPos, is caught and printed, so the rest of that branch is skipped without
        // crashing the receiver.
        try {
            String action = intent.getAction();
            Log.w("lockactivity2", "Received Broadcast from LOCKVUEBLESDK: " + action);
            if (action.equals("solnora.apps.astute.lockvue.FOUND_DEVICES")) {
                // Scan results end both the scanning and connecting phases, which lets
                // LockRowClickListener accept row clicks again.
                activity.isConnecting = false;
                activity.scanning = false;
                activity.foundlocks.clear();

                activity.runOnUiThread(new LockActivity2DismissDialogRunnable(this));

                DeviceSearchResult searchResult = (DeviceSearchResult) intent.getExtras().getSerializable("solnora.apps.astute.lockvue.FOUND_DEVICES");
                // If the extra is absent the four device lists keep their previous values, while
                // foundlocks is already empty before the table is redrawn.
                if (searchResult != null) {
                    activity.foundNokeDevices = searchResult.getNokeDevices();
                    activity.foundABDevices = searchResult.getAirBoltDevices();
                    activity.foundscdevices = searchResult.getSmartArmorDevices();
                    activity.foundAAdevices = searchResult.getAstuteAccessDevices();
                }

                activity.updateSearchTableDisplay();

            } else if (action.equals("nokeLockSDKService.NOKE_CONNECTED")) {
                Log.w("lockactivity2", "Noke connected");
            } else if (action.equals("solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED")) {
                // Connection loss resets all per-connection state, including both the activity and
                // AppConfig copies of the locked/unlocked report flags, so the next connection can
                // report each event once more.
                activity.mDevice = null;
                activity.connectingTo = "";
                activity.lockedsentflag = false;
                activity.createlockedsent = false;
                activity.createUnlockedsent = false;

                AppConfig.getInstance().setLockedSent(false);
                AppConfig.getInstance().setUnlockedSent(false);

                activity.foundlocks = new ArrayList<>();
                activity.foundNokeDevices = null;
                activity.foundABDevices = null;
                activity.foundscdevices = null;
                activity.foundAAdevices = null;
                //set clicked lock pos to -1
                AppConfig.getInstance().setSelectedPosition(-1);
                activity.updateSearchTableDisplay();
                activity.scanning = false;
                activity.sendingCommand = false;
                activity.isConnecting = false;
                // Setting lockStatus to 1 means a first status report of 1 after reconnecting
                // counts as no change and is skipped, while a report of 0 is handled.
                activity.lockStatus = 1;
                activity.showSnackBar("Disconnected from Lock", SnackBarDuration.SHORT, SnackBarType.ERROR);
                activity.connectBluetooth();
            } else if (action.equals("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RESPONSE_CODE_WRITE")) {
                Log.w("lockactivity2", "Received auth resp. Reading lock char");
                activity.mService.readLockCharacteristic();
            } else if (action.equals("solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE")) {
                if (activity.connectingTo == "Astute Access") {
                    String battery = String.valueOf(activity.mAstuteAccessDevice.getBatteryLevel());
                    // clickedLockPos must index foundlocks; an invalid index ends the branch in
                    // the catch block before the battery level is stored.
                    LockInfo lockInfo = activity.foundlocks.get(activity.clickedLockPos).getLockInfo();
                    lockInfo.setBatteryLevel(battery);
                    activity.updateSearchAdapter();

                    // The unlock is posted only when both the activity flag and the AppConfig flag
                    // are false; both are set first, so repeated battery broadcasts in one
                    // connection post it once.
                    if (!activity.createUnlockedsent && !AppConfig.getInstance().isUnlockedSent()) {
                        activity.createUnlockedsent = true;
                        AppConfig.getInstance().setUnlockedSent(true);
                        activity.postLockUnlocked(lockInfo.getLockId(), Integer.valueOf(battery), activity.connectingTo);
                    }
                } else if (activity.connectingTo == "AirBolt" || activity.connectingTo == "Smart Armor") {
                    byte[] data = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                    if (data.length > 0) {
                        // The bytes are read as one hexadecimal number: if the hex string is "5A"
                        // the level is 90, and a two-byte string such as "0164" would give 356.
                        int level = Integer.valueOf(ByteUtils.toHexString(data, false), 16);
                        Log.w("lockactivity2", "Batt: " + level);
                        String battery = String.valueOf(level);
                        LockInfo lockInfo = activity.foundlocks.get(activity.clickedLockPos).getLockInfo();
                        lockInfo.setBatteryLevel(battery);

                        activity.updateSearchAdapter();

                        if (!activity.createUnlockedsent && !AppConfig.getInstance().isUnlockedSent()) {
                            activity.createUnlockedsent = true;
                            AppConfig.getInstance().setUnlockedSent(true);
                            activity.postLockUnlocked(lockInfo.getLockId(), Integer.valueOf(battery), activity.connectingTo);
                        }

                        // scunlockDuration is multiplied by 1000 because postDelayed takes
                        // milliseconds; a value of 5 waits 5000 ms.
                        if (activity.connectingTo == "Smart Armor") {
                            // follow-up command once the unlock duration has passed
                            activity.mHandler.postDelayed(new LockActivity2SendKeyRunnable(this), activity.scunlockDuration * 1000);

                        }



                    } else {
                        Log.e("lockactivity2", "No battery value");
                    }
                }
            } else if (action.equals("solnora.apps.astute.lockvue.ACTION_DATA_AVAILABLE")) {
                String hex = ByteUtils.toHexString(intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA"), false);
                Log.w("lockactivity2", hex);
                // Identical consecutive notifications are ignored: only a hex string different
                // from getLastData is stored and answered with a new command.
                if (!activity.mSmartArmorDevice.getLastData().equals(hex)) {
                    activity.mSmartArmorDevice.setLastData(hex);
                    // The reply is built from the received data, turned into bytes and encrypted
                    // with scaes and sciv before writing, the same steps SendSmartArmorCommandTask
                    // repeats from the stored last data.
                    String command = activity.mSmartArmorDevice.buildCommand(hex);
                    byte[] bytes = ByteUtils.hexToBytes(command);
                    bytes = activity.mSmartArmorDevice.encrypt(bytes, activity.scaes, activity.sciv);
                    Log.w("lockactivity2", "SC Command: " + command);
                    activity.mService.writeCommand(bytes);
                }
            } else if (action.equals("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE")) {

                byte[] data = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                if (data != null && data.length > 0) {
                    // The first byte is signed in Java, so 0xFE arrives as -2; masking with 255
                    // turns it into 254, which the switch handles as the error case.
                    int status = data[0];
                    if (status < 0) status &= 255;
                    Log.w("lockactivity2", "lock status: " + status);

                    // Only a change from the stored lockStatus is acted on; repeated reports of
                    // the same status leave the entry, snack bar and adapter untouched.
                    if (activity.lockStatus != status) {
                        LockEntry lockEntry = activity.foundlocks.get(activity.clickedLockPos);
                        LockInfo lockInfo = lockEntry.getLockInfo();

                        switch (status) {
                            case 0:
                                lockEntry.setStatus("unlocked");
                                activity.showSnackBar("Unlock Successful!", SnackBarDuration.LONG, SnackBarType.SUCCESS);
                                // The battery reading is requested only after an unlock; the
                                // ACTION_BATTERY_AVAILABLE branch above is where the unlock is
                                // posted together with the battery level.
                                activity.mService.readBattery();
                                break;
                            case 1:
                                // createlocked runs once per connection, guarded like the unlock
                                // post by both flags; the disconnect branch and NOKE_STATUS_DATA
                                // clear them.
                                if (!activity.createlockedsent && !AppConfig.getInstance().isLockedSent()) {
                                    activity.createlockedsent = true;
                                    AppConfig.getInstance().setLockedSent(true);
                                    activity.createlocked(lockInfo.getMacAddress());
                                }

                                lockEntry.setStatus("locked");
                                activity.showSnackBar("Status: Locked.", SnackBarDuration.LONG, SnackBarType.WARNING);
                                // LockActivity2StopServiceRunnable is posted to run WAIT_PERIOD
                                // after a locked status.
                                activity.mHandler.postDelayed(new LockActivity2StopServiceRunnable(this), activity.WAIT_PERIOD);
                                break;
                            case 2:
                                Log.e("lockactivity2", "SmartArmor LockStatus code 02");
                                break;
                            case 254:
                                Log.e("lockactivity2", "SmartArmor LockStatus Error code: " + status);
                                activity.showSnackBar("Something went wrong. Disconnecting from device", SnackBarDuration.LONG, SnackBarType.ERROR);
                                // The null check keeps an error report arriving without a service
                                // from throwing before lockStatus is stored.
                                if (activity.mService != null) {
                                    activity.mService.disconnect();
                                }

                                break;

                            default:
                                Log.e("lockactivity2", "SmartArmor LockStatus Error code: " + status);
                                break;
                        }
                        // lockStatus is stored for every code, including 2, 254 and unknown ones,
                        // so the same code repeated later is ignored by the change check.
                        activity.lockStatus = status;
                        activity.updateSearchAdapter();
                    }
                } else {
                    Log.e("lockactivity2", "No data in lock status.");
                }
            } else if (action.equals("solnora.apps.astute.lockvue.NOKE_STATUS_DATA")) {
                boolean isOneStepUnlockEnabled = activity.sharedPreferences.getBoolean("onestepunlock", false);
                // Each new Noke session clears the locked report flags so this session can report
                // a lock again.
                activity.createlockedsent = false;
                AppConfig.getInstance().setLockedSent(false);
                // The one-step path runs only with the onestepunlock preference on and no command
                // in flight; while sendingCommand is true both paths ignore the session.
                if (isOneStepUnlockEnabled && !activity.sendingCommand) {
                    String macAddress = intent.getStringExtra("nokeLockSDKService.MAC_ADDRESS");
                    // pos indexes allNokeLocks and is what oneClickUnlock receives, while
                    // clickedLockPos below indexes foundlocks; the two lists are searched
                    // separately for the same MAC.
                    int pos = activity.findMAC(macAddress, activity.allNokeLocks);
                    if (pos != -1 && activity.foundNokeDevices != null) {
                        // If several devices match, the last one wins; if none matches, the
                        // session is left unused.
                        NokeDevice found = null;
                        for (NokeDevice nokeDevice : activity.foundNokeDevices) {
                            if (nokeDevice.macAddress.equals(macAddress)) {
                                found = nokeDevice;
                            }
                        }
                        if (found == null) {
                            return;
                        }
                        activity.mDevice = found;
                        activity.connectingTo = "Noke";

                        byte[] sessionBytes = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                        activity.mDevice.setSession(sessionBytes);
                        Log.w("lockactivity2", "Noke Session string: " + activity.mDevice.getSession());
                        activity.sendingCommand = true;
                        //send unlock command
                        activity.clickedLockPos = activity.findMAC(macAddress, activity.foundlocks);
                        activity.oneClickUnlock(pos);
                    }
                } else if (!activity.sendingCommand && activity.mDevice != null) {
                    byte[] sessionBytes = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                    activity.mDevice.setSession(sessionBytes);
                    Log.w("lockactivity2", "Noke Session string: " + activity.mDevice.getSession());
                    if (activity.connectingTo.equals("Noke")) {
                        int pos = activity.findMAC(activity.mDevice.macAddress, activity.allNokeLocks);
                        if (pos != -1) {
                            activity.oneClickUnlock(pos);
                        }
                    }
                }
            } else if (action.equals("nokeLockSDKService.BLUETOOTH_GATT_ERROR")) {
                // A GATT error resets scanning, connecting and the selected row, then calls
                // connectBluetooth as the disconnect branch does, but leaves the found device
                // lists as they are.
                activity.scanning = false;
                activity.isConnecting = false;
                AppConfig.getInstance().setSelectedPosition(-1);
                activity.showSnackBar("BLE Error 133. Rescanning...", SnackBarDuration.LONG, SnackBarType.ERROR);
                activity.connectBluetooth();

            } else if (action.equals("nokeLockSDKService.RECEIVED_APP_DATA")) {
                String macAddress = intent.getStringExtra("nokeLockSDKService.MAC_ADDRESS");
                byte[] appData = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                Log.w("lockactivity2", "APP DATA RECEIVED: " + ByteFormatter.format(appData));
                // The status is the second byte, so appData needs at least two bytes; a shorter
                // array throws and ends up in the catch block.
                byte commandStatus = appData[1];
                // sendingCommand is cleared for every reply code, which lets NOKE_STATUS_DATA
                // start a new unlock.
                activity.sendingCommand = false;

                switch (commandStatus) {
                    // The cast makes 0xFF match a byte value of -1; codes with no case, such as
                    // 102, are ignored.
                    case (byte) 0xFF:
                        Log.w("lockactivity2", "Invalid");
                        break;
                    case 100:
                        Log.w("lockactivity2", "Shutdown");
                        // A shutdown reply reports the lock as locked once, using the MAC from
                        // this broadcast rather than mDevice.
                        if (!activity.createlockedsent && !AppConfig.getInstance().isLockedSent()) {
                            activity.createlockedsent = true;
                            AppConfig.getInstance().setLockedSent(true);
                            activity.createlocked(macAddress);
                        }
                        break;
                    case 96:
                        Log.w("lockactivity2", "Command Success");
                        activity.showSnackBar("Unlock Successful!", SnackBarDuration.LONG, SnackBarType.SUCCESS);
                        break;
                    case 98:
                        Log.w("lockactivity2", "Invalid Command");
                        break;
                    case 99:
                        activity.showMessage("Invalid Permission");
                        break;
                    case 97:
                        activity.showMessage("Invalid Key");
                        break;
                    case 101:
                        Log.w("lockactivity2", "Invalid Data");
                        break;
                }
            } else if (action.equals("show_snackbar")) {
                SnackBarMessage snackBarMessage = (SnackBarMessage) intent.getExtras().getSerializable("show_snackbar");
                // Snack bar messages sent through this action stay shown with INFINITE duration.
                activity.showCustomSnackBar(snackBarMessage.getMessage(), SnackBarDuration.INFINITE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
}
