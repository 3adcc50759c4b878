/*
 * Turns each broadcast from the lock service into changes on the LockActivity it was built with,
 * branching on the action string. A scan result replaces the found-device lists, and a disconnect
 * clears the connection fields. Smart Armor challenges are answered with an encrypted command.
 * Status and battery updates rewrite the clicked LockEntry. Noke session and app-data broadcasts
 * drive one-step unlock and the locked report. All branches share the activity's fields, chiefly
 * clickedLockPos, connectingTo, sendingCommand and lockStatus. clickedLockPos must point into
 * foundlocks before status or battery broadcasts for that lock arrive.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import app.base.core.device.noke.ByteFormatter;
import app.base.core.device.noke.NokeDevice;
import app.base.core.config.AppConfig;
import app.base.core.util.ByteUtils;
import device.scan.lock.model.DeviceSearchResult;
import data.remote.api.model.LockEntry;
import data.remote.api.model.LockInfo;

/**
 * Reacts to lock SDK broadcasts by updating LockActivity's scan, connection and lock
 * state.
 */
class OfflineLockReceiver extends BroadcastReceiver {
        final LockActivity activity;

        OfflineLockReceiver(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w("lockactivity", "Received Broadcast from LOCKVUEBLESDK: " + action);

            if (action.equals("solnora.apps.astute.lockvue.FOUND_DEVICES")) {
                // Scanning is done. Reset flags.
                activity.isConnecting = false;
                activity.scanning = false;
                // foundlocks is emptied before the result is read. Any clickedLockPos taken from
                // the earlier list does not point at a valid entry until the list is rebuilt.
                activity.foundlocks.clear();
                activity.runOnUiThread(new DismissDialogRunnable(this));
                Bundle b = intent.getExtras();
                DeviceSearchResult result = (DeviceSearchResult)b.getSerializable("solnora.apps.astute.lockvue.FOUND_DEVICES");
                // A missing result leaves the four device lists from the previous scan in place,
                // even though foundlocks has already been cleared.
                if (result != null) {
                    activity.foundNokeDevices = result.getNokeDevices();
                    activity.foundABDevices = result.getAirBoltDevices();
                    activity.foundscdevices = result.getSmartArmorDevices();
                    activity.foundAAdevices = result.getAstuteAccessDevices();
                }
                activity.updateSearchTableDisplay();
            } else if (action.equals("nokeLockSDKService.NOKE_CONNECTED")) {
                Log.w("lockactivity", "Noke connected");
            } else if (action.equals("solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED")) {
                // Disconnect drops the current device, the device type and every found list, and
                // redraws the table before it clears the busy flags.
                activity.mDevice = null;
                activity.connectingTo = "";
                activity.foundlocks = new ArrayList<>();
                activity.foundNokeDevices = null;
                activity.foundABDevices = null;
                activity.foundscdevices = null;
                activity.foundAAdevices = null;
                activity.updateSearchTableDisplay();
                activity.scanning = false;
                activity.sendingCommand = false;
                activity.isConnecting = false;
                // lockStatus is reset to 1, so after reconnecting, a first status of 1 counts as
                // no change and is ignored below, while a status of 0 is handled.
                activity.lockStatus = 1;
            } else if (action.equals("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RESPONSE_CODE_WRITE")) {
                Log.w("lockactivity", "Received auth resp. Reading lock char");
                // Once the auth code write is acknowledged, the lock characteristic is read.
                activity.mService.readLockCharacteristic();
            } else if (action.equals("solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE")) {
                String battery;
                // The battery source depends on connectingTo. "Astute Access" reads the level from
                // the device object, while "AirBolt" and "Smart Armor" read it from the intent
                // bytes. Any other value does nothing.
                if (activity.connectingTo == "Astute Access") {
                    battery = String.valueOf(activity.mAstuteAccessDevice.getBatteryLevel());
                    LockInfo lockInfo = activity.foundlocks.get(activity.clickedLockPos).getLockInfo();
                    lockInfo.setBatteryLevel(battery);
                    activity.searchadapter.notifyDataSetChanged();
                    activity.postLockUnlocked(lockInfo.getLockId(), Integer.valueOf(battery), activity.connectingTo);
                } else if (activity.connectingTo == "AirBolt" || activity.connectingTo == "Smart Armor") {
                    byte[] aData = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");

                    if (aData.length > 0) {
                        String hexBatt = ByteUtils.toHexString(aData, false);
                        // The bytes become one hex string parsed in base 16: the text 5A gives 90
                        // and 01F4 gives 500. A value above 7FFFFFFF throws NumberFormatException.
                        int myInt = Integer.valueOf(hexBatt, 16); // hex to int
                        Log.w("lockactivity", "Batt: " + myInt);
                        battery = String.valueOf(myInt);
                        LockInfo lockInfo = activity.foundlocks.get(activity.clickedLockPos).getLockInfo();
                        lockInfo.setBatteryLevel(battery);
                        activity.searchadapter.notifyDataSetChanged();
                        activity.postLockUnlocked(lockInfo.getLockId(), Integer.valueOf(battery), activity.connectingTo);
                        if (activity.connectingTo == "Smart Armor") {
                            // Only "Smart Armor" schedules a further step: a SendKeyRunnable
                            // posted on mHandler after WAIT_PERIOD.
                            activity.mHandler.postDelayed(new SendKeyRunnable(this), activity.WAIT_PERIOD);
                        }
                    } else {
                        Log.e("lockactivity", "No battery value");
                    }

                }
            } else if (action.equals("solnora.apps.astute.lockvue.ACTION_DATA_AVAILABLE")) {
                byte[] aData = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                String scchallenge = ByteUtils.toHexString(aData, false);
                Log.w("lockactivity", scchallenge);
                // Repeated notifications with the same challenge are skipped. Only a hex string
                // different from getLastData is answered, and it is stored first so the next
                // duplicate is dropped.
                if (!activity.mSmartArmorDevice.getLastData().equals(scchallenge)) {
                    activity.mSmartArmorDevice.setLastData(scchallenge);
                    String command = activity.mSmartArmorDevice.buildCommand(scchallenge);
                    // The command built from the challenge is hex-decoded, encrypted with the
                    // activity's scaes key and sciv vector, and written through mService.
                    byte[] buff = activity.mSmartArmorDevice.encrypt(ByteUtils.hexToBytes(command), activity.scaes, activity.sciv);
                    Log.w("lockactivity", "SC Command: " + command);
                    activity.mService.writeCommand(buff);
                }
            } else if (action.equals("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE")) {
                byte[] aData = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                int status = 0;

                if (aData != null && aData.length > 0) {
                    // Java bytes are signed, so negative values are masked into 0 to 255. A raw
                    // byte of -2 becomes 254 and reaches the error case, while 0, 1 and 2 pass
                    // unchanged.
                    status = aData[0] < 0 ? aData[0] & 0xff : aData[0];
                    Log.w("lockactivity", "lock status: " + status);

                    // Only a change from the last stored status is acted on, so repeated reads of
                    // the same state do not re-mark the entry or re-post.
                    if (activity.lockStatus != status) {
                        LockEntry lockEntry = activity.foundlocks.get(activity.clickedLockPos);
                        LockInfo lockInfo = lockEntry.getLockInfo();
                        switch (status) {
                            case 0:
                                lockEntry.setStatus("unlocked");
                                // Within this receiver, this is the only place readBattery is
                                // requested. The battery branch above then reports the level
                                // through postLockUnlocked.
                                activity.mService.readBattery();
                                break;
                            case 1:
                                // Locked reports the lock's MAC through createlocked and schedules
                                // a StopServiceRunnable after WAIT_PERIOD.
                                activity.createlocked(lockInfo.getMacAddress());
                                lockEntry.setStatus("locked");
                                activity.mHandler.postDelayed(new StopServiceRunnable(this), activity.WAIT_PERIOD);
                                break;
                            case 2:
                                Log.e("lockactivity", "SmartArmor LockStatus code 02");
                                break;
                            case 254:
                                Log.e("lockactivity", "SmartArmor LockStatus Error code: " + status);
                                Toast.makeText(context, "Something went wrong. Disconnecting from device", Toast.LENGTH_LONG).show();
                                if (activity.mService != null) {
                                    activity.mService.disconnect();
                                }
                                break;
                            default:
                                Log.e("lockactivity", "SmartArmor LockStatus Error code: " + status);
                                break;
                        }
                        // The new status is stored for every value, error codes included, so a
                        // repeat of 254 is not handled twice.
                        activity.lockStatus = status;
                        activity.searchadapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e("lockactivity", "No data in lock status.");
                }
            } else if (action.equals("solnora.apps.astute.lockvue.NOKE_STATUS_DATA")) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
                // One-step unlock is off unless the onestepunlock preference is set.
                Boolean isonestep = sp.getBoolean("onestepunlock", false);
                // A new session clears both locked-report flags, the activity's and AppConfig's,
                // so the shutdown code below may send createlocked again.
                activity.createlockedsent = false;
                AppConfig.getInstance().setLockedSent(false);
                // One-step unlock only starts when no command is in flight. While sendingCommand
                // is set, neither branch below runs.
                if (isonestep && !activity.sendingCommand) {
                    String macAddr = intent.getStringExtra("nokeLockSDKService.MAC_ADDRESS");
                    int idx = activity.findMAC(macAddr, activity.allNokeLocks);
                    // The MAC must be a known lock in allNokeLocks, and a scan must have filled
                    // foundNokeDevices.
                    if (idx != -1 && activity.foundNokeDevices != null) {
                        // If no found device matches the MAC, the session is left unused.
                        NokeDevice found = null;
                        // The loop does not stop at a match, so with duplicate MACs the last
                        // device wins.
                        for (NokeDevice n : activity.foundNokeDevices) {
                            if (n.macAddress.equals(macAddr)) {
                                found = n;
                            }
                        }
                        if (found == null) {
                            return;
                        }
                        activity.mDevice = found;
                        activity.connectingTo = "Noke";
                        activity.mDevice.setSession(intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA"));
                        Log.w("lockactivity", "Noke Session string: " + activity.mDevice.getSession());
                        // sendingCommand is set before oneClickUnlock, so later session broadcasts
                        // do not start a second unlock.
                        activity.sendingCommand = true;
                        // clickedLockPos is looked up in foundlocks, while idx, which is passed to
                        // oneClickUnlock, indexes allNokeLocks.
                        activity.clickedLockPos = activity.findMAC(macAddr, activity.foundlocks);
                        activity.oneClickUnlock(idx);
                    }
                } else if (!activity.sendingCommand && activity.mDevice != null) {
                    activity.mDevice.setSession(intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA"));
                    Log.w("lockactivity", "Noke Session string: " + activity.mDevice.getSession());
                    if (activity.connectingTo.equals("Noke")) {
                        int index = activity.findMAC(activity.mDevice.macAddress, activity.allNokeLocks);
                        if (index != -1) {
                            activity.oneClickUnlock(index);
                        }
                    }
                }
            } else if (action.equals("nokeLockSDKService.BLUETOOTH_GATT_ERROR")) {
                // Scan again.
                activity.scanning = false;
                activity.isConnecting = false;
                activity.connectBluetooth();

            } else if (action.equals("nokeLockSDKService.RECEIVED_APP_DATA")) {
                String macAddr = intent.getStringExtra("nokeLockSDKService.MAC_ADDRESS");
                byte[] data = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                Log.w("lockactivity", "APP DATA RECEIVED: " + ByteFormatter.format(data));
                // The second byte is the status code, so data needs at least two bytes. Codes are
                // compared as signed Java bytes.
                byte statusCode = data[1];

                // sendingCommand is cleared for every code, listed or not, which lets the next
                // session broadcast start a command again.
                activity.sendingCommand = false;
                switch (statusCode) {
                    // -1 is the byte 0xFF.
                    case -1:
                        Log.w("lockactivity", "Invalid");
                        break;
                    case 98:
                        Log.w("lockactivity", "Invalid Command");
                        break;
                    case 101:
                        Log.w("lockactivity", "Invalid Data");
                        break;
                    case 97:
                        activity.showMessage("Invalid Key");
                        break;
                    case 99:
                        activity.showMessage("Invalid Permission");
                        break;
                    case 96:
                        Log.w("lockactivity", "Command Success");
                        break;
                    case 100:
                        Log.w("lockactivity", "Shutdown");
                        // The two flags make the locked report go out once per session even when
                        // the shutdown code repeats. The next session broadcast clears them again.
                        if (!activity.createlockedsent && !AppConfig.getInstance().isLockedSent()) {
                            activity.createlockedsent = true;
                            AppConfig.getInstance().setLockedSent(true);
                            activity.createlocked(macAddr);
                        }
                        break;
                }
            }
        }
    }
