/*
 * Handles broadcasts from the BLE lock service for LockActivity, choosing a branch by intent
 * action and changing the activity's shared scan and connection state. A scan result refills the
 * device lists and the result table, and a GATT disconnect resets every flag and reconnects.
 * Battery, lock-status and app-data messages update the clicked row and post unlock or lock events
 * once per connection. They may also queue an encrypted command or a delayed disconnect. Several
 * branches index foundlocks by clickedLockPos, so a selection must already be recorded. Any
 * exception is printed and the broadcast dropped.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.base.core.device.noke.ByteFormatter;
import app.base.core.device.noke.NokeDevice;
import app.base.core.config.AppConfig;
import app.base.core.util.ByteUtils;

import device.scan.lock.model.DeviceSearchResult;
import data.remote.api.model.LockEntry;
import data.remote.api.model.LockInfo;

import java.util.ArrayList;

class LockStatusReceiver extends BroadcastReceiver {
   final LockActivity activity;

   LockStatusReceiver(LockActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Each branch ends with break handled or return, and both end onReceive, so only one
      // action's handling runs per broadcast.
      handled: {
         try {
            String action = intent.getAction();
            Log.w("lockactivity", "Received Broadcast from LOCKVUEBLESDK: " + action);
            // Scanning and connecting are marked done and foundlocks is emptied before the result
            // is read. If the result is missing, the previous device lists stay and the table is
            // still redrawn.
            if(action.equals("solnora.apps.astute.lockvue.FOUND_DEVICES")) {
               this.activity.isConnecting = false;
               this.activity.scanning = false;
               this.activity.foundlocks.clear();
               this.activity.runOnUiThread(new DismissDialogTask(this));
               DeviceSearchResult searchResult = (DeviceSearchResult)intent.getExtras().getSerializable("solnora.apps.astute.lockvue.FOUND_DEVICES");
               if(searchResult != null) {
                  this.activity.foundNokeDevices = searchResult.getNokeDevices();
                  this.activity.foundABDevices = searchResult.getAirBoltDevices();
                  this.activity.foundscdevices = searchResult.getSmartArmorDevices();
                  this.activity.foundAAdevices = searchResult.getAstuteAccessDevices();
               }

               this.activity.updateSearchTableDisplay();
               break handled;
            }

            if(action.equals("nokeLockSDKService.NOKE_CONNECTED")) {
               Log.w("lockactivity", "Noke connected");
               break handled;
            }

            // Resets all per-connection state, including both the local and the AppConfig
            // once-only flags, so the next connection can post lock and unlock events again.
            // lockStatus returns to 1, so a first status report of 1 after reconnecting is skipped
            // as unchanged. connectBluetooth then starts over.
            if(action.equals("solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED")) {
               this.activity.mDevice = null;
               this.activity.connectingTo = "";
               this.activity.lockedsentflag = false;
               this.activity.createlockedsent = false;
               this.activity.createUnlockedsent = false;
               AppConfig.getInstance().setLockedSent(false);
               AppConfig.getInstance().setUnlockedSent(false);
               this.activity.foundlocks = new ArrayList<>();
               this.activity.foundNokeDevices = null;
               this.activity.foundABDevices = null;
               this.activity.foundscdevices = null;
               this.activity.foundAAdevices = null;
               this.activity.updateSearchTableDisplay();
               this.activity.scanning = false;
               this.activity.sendingCommand = false;
               this.activity.isConnecting = false;
               this.activity.lockStatus = 1;
               this.activity.connectBluetooth();
               break handled;
            }

            if(action.equals("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RESPONSE_CODE_WRITE")) {
               Log.w("lockactivity", "Received auth resp. Reading lock char");
               this.activity.mService.readLockCharacteristic();
               break handled;
            }

            // Astute Access takes its battery level from the device object, while AirBolt and
            // Smart Armor parse it from the broadcast bytes. Any other connectingTo value is
            // ignored.
            if(action.equals("solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE")) {
               String battery;
               if(this.activity.connectingTo == "Astute Access") {
                  battery = String.valueOf(this.activity.mAstuteAccessDevice.getBatteryLevel());
                  LockInfo lockInfo = this.activity.foundlocks.get(this.activity.clickedLockPos).getLockInfo();
                  lockInfo.setBatteryLevel(battery);
                  this.activity.searchadapter.notifyDataSetChanged();
                  // Unlock is posted only when neither the activity flag nor the AppConfig flag is
                  // set. Both are set before posting, so another battery report in the same
                  // connection posts nothing.
                  if(!this.activity.createUnlockedsent && !AppConfig.getInstance().isUnlockedSent()) {
                     this.activity.createUnlockedsent = true;
                     AppConfig.getInstance().setUnlockedSent(true);
                     this.activity.postLockUnlocked(lockInfo.getLockId(), Integer.valueOf(battery), this.activity.connectingTo);
                     break handled;
                  }
                  break handled;
               }

               if(this.activity.connectingTo != "AirBolt" && this.activity.connectingTo != "Smart Armor") {
                  break handled;
               }

               byte[] batteryData = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
               if(batteryData.length > 0) {
                  // The bytes become a hex string that is parsed in base 16, so the string "64"
                  // gives a level of 100.
                  int batteryLevel = Integer.valueOf(ByteUtils.toHexString(batteryData, false), 16);
                  Log.w("lockactivity", "Batt: " + batteryLevel);
                  battery = String.valueOf(batteryLevel);
                  LockInfo lockInfo = this.activity.foundlocks.get(this.activity.clickedLockPos).getLockInfo();
                  lockInfo.setBatteryLevel(battery);
                  this.activity.searchadapter.notifyDataSetChanged();
                  if(!this.activity.createUnlockedsent && !AppConfig.getInstance().isUnlockedSent()) {
                     this.activity.createUnlockedsent = true;
                     AppConfig.getInstance().setUnlockedSent(true);
                     this.activity.postLockUnlocked(lockInfo.getLockId(), Integer.valueOf(battery), this.activity.connectingTo);
                     // Smart Armor also queues SendEncryptedCommandTask after WAIT_PERIOD, here
                     // and below, whether or not the unlock was just posted.
                     if(this.activity.connectingTo == "Smart Armor") {
                        this.activity.mHandler.postDelayed(new SendEncryptedCommandTask(this), this.activity.WAIT_PERIOD);
                        break handled;
                     }
                     break handled;
                  }

                  if(this.activity.connectingTo == "Smart Armor") {
                     this.activity.mHandler.postDelayed(new SendEncryptedCommandTask(this), this.activity.WAIT_PERIOD);
                     break handled;
                  }

                  break handled;
               } else {
                  Log.e("lockactivity", "No battery value");
                  break handled;
               }
            }

            // Only new data gets a reply. A payload equal to the device's last data is dropped.
            // Otherwise it is stored as the last data, built into a command, encrypted with scaes
            // and sciv, and written. This path uses mSmartArmorDevice whatever connectingTo holds.
            if(action.equals("solnora.apps.astute.lockvue.ACTION_DATA_AVAILABLE")) {
               String data = ByteUtils.toHexString(intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA"), false);
               Log.w("lockactivity", data);
               if(!this.activity.mSmartArmorDevice.getLastData().equals(data)) {
                  this.activity.mSmartArmorDevice.setLastData(data);
                  String command = this.activity.mSmartArmorDevice.buildCommand(data);
                  byte[] encryptedCommand = this.activity.mSmartArmorDevice.encrypt(ByteUtils.hexToBytes(command), this.activity.scaes, this.activity.sciv);
                  Log.w("lockactivity", "SC Command: " + command);
                  this.activity.mService.writeCommand(encryptedCommand);
                  break handled;
               }
               break handled;
            }

            if(action.equals("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE")) {
               byte[] statusData = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
               if(statusData == null || statusData.length <= 0) {
                  Log.e("lockactivity", "No data in lock status.");
                  break handled;
               }

               // Java bytes are signed, so the status is masked into 0 to 255: byte 0xFE reads as
               // -2 and becomes 254.
               int rawStatus = statusData[0];
               int statusCode = rawStatus;
               if(rawStatus < 0) {
                  statusCode = rawStatus & 255;
               }

               Log.w("lockactivity", "lock status: " + statusCode);
               // An unchanged status is skipped, so repeated notifications of the same state are
               // acted on once.
               if(this.activity.lockStatus == statusCode) {
                  break handled;
               }

               LockEntry lockEntry = this.activity.foundlocks.get(this.activity.clickedLockPos);
               LockInfo lockInfo = lockEntry.getLockInfo();
               switch(statusCode) {
               // Status 0 marks the row unlocked and asks the service for the battery level. The
               // unlock event itself is posted in the battery branch above.
               case 0:
                  lockEntry.setStatus("unlocked");
                  this.activity.mService.readBattery();
                  break;
               // Status 1 posts the lock event once per connection through createlocked, marks the
               // row locked, and schedules DisconnectRunnable after WAIT_PERIOD.
               case 1:
                  if(!this.activity.createlockedsent && !AppConfig.getInstance().isLockedSent()) {
                     this.activity.createlockedsent = true;
                     AppConfig.getInstance().setLockedSent(true);
                     this.activity.createlocked(lockInfo.getMacAddress());
                  }

                  lockEntry.setStatus("locked");
                  this.activity.mHandler.postDelayed(new DisconnectRunnable(this), this.activity.WAIT_PERIOD);
                  break;
               case 2:
                  Log.e("lockactivity", "SmartArmor LockStatus code 02");
                  break;
               default:
                  Log.e("lockactivity", "SmartArmor LockStatus Error code: " + statusCode);
                  // Among the remaining codes, only 254 shows a toast and disconnects. The others
                  // are only logged.
                  if(statusCode == 254) {
                     Toast.makeText(context, "Something went wrong. Disconnecting from device", Toast.LENGTH_LONG).show();
                     if(this.activity.mService != null) {
                        this.activity.mService.disconnect();
                     }
                  }
               }

               // The status is stored after the switch, so even error codes become the value the
               // next report is compared with.
               this.activity.lockStatus = statusCode;
               this.activity.searchadapter.notifyDataSetChanged();
               break handled;
            }

            boolean oneStepUnlock;
            // Every session broadcast clears the locked-event flags, so a later response 100 or
            // status 1 may post createlocked again.
            if(action.equals("solnora.apps.astute.lockvue.NOKE_STATUS_DATA")) {
               oneStepUnlock = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext()).getBoolean("onestepunlock", false);
               this.activity.createlockedsent = false;
               AppConfig.getInstance().setLockedSent(false);
               // One-step unlock picks the device by MAC. Without found devices or a device of
               // that MAC, the session is left unused.
               if(oneStepUnlock && !this.activity.sendingCommand) {
                  String macAddress = intent.getStringExtra("nokeLockSDKService.MAC_ADDRESS");
                  int lockIndex = this.activity.findMAC(macAddress, this.activity.allNokeLocks);
                  if(lockIndex != -1 && this.activity.foundNokeDevices != null) {
                     NokeDevice found = null;
                     // If several devices share the MAC, the loop keeps the last match.
                     for(NokeDevice nokeDevice : this.activity.foundNokeDevices) {
                        if(nokeDevice.macAddress.equals(macAddress)) {
                           found = nokeDevice;
                        }
                     }
                     if(found == null) {
                        break handled;
                     }

                     this.activity.mDevice = found;
                     this.activity.connectingTo = "Noke";
                     this.activity.mDevice.setSession(intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA"));
                     Log.w("lockactivity", "Noke Session string: " + this.activity.mDevice.getSession());
                     // sendingCommand blocks further session handling until an app-data response
                     // clears it below.
                     this.activity.sendingCommand = true;
                     // The clicked position becomes the device's index in foundlocks, which the
                     // later battery and status branches read.
                     this.activity.clickedLockPos = this.activity.findMAC(macAddress, this.activity.foundlocks);
                     this.activity.oneClickUnlock(lockIndex);
                     break handled;
                  }
                  break handled;
               }

               // Without one-step unlock, the session goes to the device already chosen. Only a
               // Noke connection whose MAC is in allNokeLocks continues to oneClickUnlock.
               if(!this.activity.sendingCommand && this.activity.mDevice != null) {
                  this.activity.mDevice.setSession(intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA"));
                  Log.w("lockactivity", "Noke Session string: " + this.activity.mDevice.getSession());
                  if(this.activity.connectingTo.equals("Noke")) {
                     int lockIndex = this.activity.findMAC(this.activity.mDevice.macAddress, this.activity.allNokeLocks);
                     if(lockIndex == -1) {
                        break handled;
                     }

                     this.activity.oneClickUnlock(lockIndex);
                     break handled;
                  }
                  break handled;
               }
               break handled;
            }

            // A GATT error stops scanning and connecting, shows the toast through
            // BleRescanRunnable and reconnects. Any action other than app data falls through to
            // break.
            if(!action.equals("nokeLockSDKService.BLUETOOTH_GATT_ERROR")) {
               if(action.equals("nokeLockSDKService.RECEIVED_APP_DATA")) {
                  String macAddress = intent.getStringExtra("nokeLockSDKService.MAC_ADDRESS");
                  byte[] appData = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
                  Log.w("lockactivity", "APP DATA RECEIVED: " + ByteFormatter.format(appData));
                  // The response code is the second byte, compared as signed, so case -1 matches
                  // 0xFF.
                  byte responseCode = appData[1];
                  // Any response clears sendingCommand, so the next session broadcast can run an
                  // unlock.
                  this.activity.sendingCommand = false;
                  switch(responseCode) {
                  case -1:
                     Log.w("lockactivity", "Invalid");
                  default:
                     break;
                  case 96:
                     Log.w("lockactivity", "Command Success");
                     break;
                  case 97:
                     this.activity.showMessage("Invalid Key");
                     break;
                  case 98:
                     Log.w("lockactivity", "Invalid Command");
                     break;
                  case 99:
                     this.activity.showMessage("Invalid Permission");
                     break;
                  case 100:
                     Log.w("lockactivity", "Shutdown");
                     // Response 100 posts the lock event through the same once-only flags as
                     // status 1.
                     if(!this.activity.createlockedsent && !AppConfig.getInstance().isLockedSent()) {
                        this.activity.createlockedsent = true;
                        AppConfig.getInstance().setLockedSent(true);
                        this.activity.createlocked(macAddress);
                        break;
                     }
                     break;
                  case 101:
                     Log.w("lockactivity", "Invalid Data");
                  }

                  return;
               }
               break handled;
            }

            this.activity.scanning = false;
            this.activity.isConnecting = false;
            this.activity.runOnUiThread(new BleRescanRunnable(this));
            this.activity.connectBluetooth();
            return;
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
