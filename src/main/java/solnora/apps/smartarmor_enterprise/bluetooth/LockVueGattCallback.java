/*
 * Dispatches Android BLE GATT callbacks into the shared LockVueBLESDK instance, branching on
 * sdk.deviceType against nokeType, airboltType, smartArmorType and astuteType. A connection
 * creates a fresh GattCommandQueue and starts service discovery. Discovery stores characteristics
 * on the sdk and either enables notifications or queues reads. Those reads and later notifications
 * drive each lock family's handshake and broadcast lock status or data. In every branch except
 * nokeType, write and descriptor-write completions go to the command queue, and so do successful
 * reads in the three typed branches. The astuteType path also advances IV state (aesIv, readIv,
 * LockVueBLESDK.ivCounter) and authState, all kept on the sdk.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import app.base.core.astute.AstuteAccessDevice;
import app.crypto.SecureCodec;
import app.base.core.lock.AirBoltDevice;
import app.base.core.lock.SmartArmorDevice;
import app.base.core.device.noke.ByteFormatter;
import app.base.core.util.ByteUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no connection state of its own; every flag, key, IV and characteristic it reads or updates
 * lives on the sdk, so changes here are visible to the sdk's own command methods.
 */
class LockVueGattCallback extends BluetoothGattCallback {

    /**
     * The single owner of shared state; also the target of every broadcast and follow-up command
     * issued from these callbacks.
     */
    final LockVueBLESDK sdk;

    LockVueGattCallback(LockVueBLESDK sdk) {
        this.sdk = sdk;
    }

    /**
     * Used only on the nokeType path, after the state characteristic has been read. If the service
     * or TX characteristic is absent, the device is reported as INVALID_NOKE_DEVICE and nothing
     * else is done. The descriptor is written straight through gatt rather than through
     * sdk.commandQueue, because the nokeType branches never use the queue.
     */
    public void enableTxNotifications(BluetoothGatt gatt) {
        BluetoothGattService RxService = gatt.getService(ByteFormatter.RX_SERVICE_UUID);

        if (RxService == null) {
            Log.e(LockVueBLESDK.TAG, "Rx service not found!");
            sdk.sendServiceBroadcaster("nokeLockSDKService.INVALID_NOKE_DEVICE");
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(ByteFormatter.TX_CHAR_UUID);

        if (TxChar == null) {
            Log.e(LockVueBLESDK.TAG, "Tx charateristic not found!");
            sdk.sendServiceBroadcaster("nokeLockSDKService.INVALID_NOKE_DEVICE");
            return;
        }
        // Enabling notification locally only routes incoming values to this callback; the CCC
        // descriptor write that follows is what asks the remote side to start sending them, so
        // both steps are needed.
        gatt.setCharacteristicNotification(TxChar,true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(ByteFormatter.CCC_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);

    }

    /**
     * Handles values pushed by the remote device once notifications are enabled. The branch is
     * chosen by sdk.deviceType, and within it by characteristic UUID; a UUID that matches no case
     * in a typed branch is silently ignored.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // For nokeType only the TX characteristic carries data; its value is handed to
        // sdk.dataAvailable for parsing.
        if (sdk.deviceType == sdk.nokeType) {
            if(ByteFormatter.TX_CHAR_UUID.equals(characteristic.getUuid())) {
                sdk.dataAvailable(gatt,characteristic);
            }
        }
        else if (sdk.deviceType == sdk.airboltType) {
            // Battery changes on this type are only logged; nothing is broadcast or stored.
            if (AirBoltDevice.BATTERY_LEVEL_CHAR_UUID.equals(characteristic.getUuid())) {
                Log.w(LockVueBLESDK.TAG, "AIRBOLT Battery level updated");
            }
            else if (AirBoltDevice.LOCK_SERVICE_CHAR_UUID.equals(characteristic.getUuid())) {
                Log.w(LockVueBLESDK.TAG, "AIRBOLT button status updated");
                // The raw, unencrypted value is broadcast as lock status together with the
                // device's MAC address.
                sdk.sendBroadcast("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE", characteristic.getValue(), gatt.getDevice().getAddress());
            }
        }
        else if (sdk.deviceType == sdk.smartArmorType) {
            // Session key notification: the payload is decrypted with the hex key and IV held on
            // the sdk and checked before anything is broadcast.
            if (characteristic.getUuid().toString().equals("00002a46-0000-1000-8000-00805f9b34fb")) {
                Log.w(LockVueBLESDK.TAG, "Smart Cube Session Key Char Updated");

                byte[] encryptedSessionData = characteristic.getValue();
                Log.w(LockVueBLESDK.TAG, "SC Session:" + ByteUtils.toHexString(encryptedSessionData, false));

                try {
                    // Decryption itself does not signal success; the check on the next line is the
                    // only acceptance test.
                    byte[] key = SmartArmorDevice.decrypt(encryptedSessionData, ByteUtils.hexToBytes(sdk.smartArmorKey), ByteUtils.hexToBytes(sdk.smartArmorIv));

                    // Accepts the result when its final byte is zero. For example, a 16-byte
                    // plaintext ending in 0x00 passes and its first three bytes are broadcast; one
                    // ending in 0x05 is only logged.
                    if (key[key.length - 1] == 0) {
                        Log.e(LockVueBLESDK.TAG, "Session decrypted successfully");
                        // Remove padding bytes, just need first info bytes

                        byte[] validationBytes = Arrays.copyOfRange(key, 0, 3);
                        // Only the first three bytes of the decrypted block go out, as
                        // ACTION_DATA_AVAILABLE, tagged with the device address.
                        sdk.sendBroadcast("solnora.apps.astute.lockvue.ACTION_DATA_AVAILABLE", validationBytes, gatt.getDevice().getAddress());
                    } else {
                        Log.e(LockVueBLESDK.TAG, "SC Session decrypted: " + ByteUtils.toHexString(key, false));
                    }

                } catch (Exception e) {
                    // Catches any failure from hex parsing, decryption or indexing an empty
                    // result; nothing is broadcast in that case.
                    Log.e(LockVueBLESDK.TAG, e.getLocalizedMessage());
                }

            }
            else if(characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {
                characteristic.getValue();
                // Keeps the latest battery characteristic on the sdk; no broadcast is made for
                // battery changes here.
                sdk.batteryCharacteristic = characteristic;
            }
            else if (characteristic.getUuid().toString().equals("00002a47-0000-1000-8000-00805f9b34fb")) {
                // Lock status notification: unlike the session key, the whole decrypted block is
                // broadcast without any validity check.
                byte[] encryptedSessionData = characteristic.getValue();


                try {
                    byte[] key = SmartArmorDevice.decrypt(encryptedSessionData, ByteUtils.hexToBytes(sdk.smartArmorKey), ByteUtils.hexToBytes(sdk.smartArmorIv));
                    sdk.sendBroadcast("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE", key, gatt.getDevice().getAddress());

                } catch (Exception e) {
                    Log.e(LockVueBLESDK.TAG, e.getLocalizedMessage());
                }
            }
        }
        else if(sdk.deviceType == sdk.astuteType)
        {
            // UUID strings from java.util.UUID are lowercase, so the literal is lowered to "aa01"
            // before the substring match; any UUID containing that substring is treated as AA01.
            if(characteristic.getUuid().toString().contains("AA01".toLowerCase()))
            {
                byte[] encryptedSessionData = characteristic.getValue();
                // The lowercase hex form is used both for logging and for the plain-text marker
                // checks below.
                String session = ByteUtils.toHexString(encryptedSessionData, false).toLowerCase();
                String decryptedData = "";
                Log.e(LockVueBLESDK.TAG, "AA01 received: " + session);


                // Payloads containing either marker are not decrypted and go to the else branch;
                // everything else is treated as an encrypted acknowledgement.
                if(!session.contains("fe0000") && !session.contains("00000000000000000000000000000000554bbbec"))
                {
                    try {
                        // Only the first 16 bytes are decrypted, using the current aesIv, so that
                        // IV must already match the device's position in the exchange.
                        decryptedData = ByteUtils.toHexString(AstuteAccessDevice.decrypt(Arrays.copyOfRange(encryptedSessionData, 0,16), sdk.aesKey, sdk.aesIv), false).toLowerCase();
                        Log.e(LockVueBLESDK.TAG, "AA01 Decrypted:  " + decryptedData);

                        // IV rotation count for next transaction
                        if(decryptedData.contains("fe000000000000000000000000000000")) {
                            // success, need to increment by 2
                            sdk.readIv = sdk.aesIv;
                            // Acknowledgement "fe00…": readIv becomes aesIv advanced by 2. aesIv
                            // then advances by 2 plus 2 for each pending read. For example, with
                            // ivCounter starting at 0 and both reads pending, ivCounter is 6,
                            // aesIv moves by 6 and readIv by 2. The pending flags are not cleared
                            // here, so the reads are not queued on this path.
                            LockVueBLESDK.ivCounter += 2;
                            sdk.readIv = AstuteAccessDevice.incrementIv(sdk.readIv, 2);

                            if (sdk.pendingAa02Read) {
                                LockVueBLESDK.ivCounter += 2;
                            }
                            if (sdk.pendingAa03Read) {
                                LockVueBLESDK.ivCounter += 2;
                            }
                            sdk.aesIv = AstuteAccessDevice.incrementIv(sdk.aesIv, LockVueBLESDK.ivCounter);
                            // Reset so the next acknowledgement counts from zero again.
                            LockVueBLESDK.ivCounter = 0;

                        }
                        else if (decryptedData.contains("00000000000000000000000000000000")) {

                            // All-zero acknowledgement: with no reads pending, both IVs advance by
                            // 2 from aesIv. With reads pending, the IVs are left as they are and
                            // are advanced later by the AA02 and AA03 read handlers.
                            if (sdk.pendingAa02Read||sdk.pendingAa03Read) {

                            }
                            else {
                                sdk.readIv = sdk.aesIv;
                                sdk.readIv = AstuteAccessDevice.incrementIv(
                                        sdk.readIv, 2);
                                sdk.aesIv = AstuteAccessDevice.incrementIv(sdk.aesIv, 2);
                            }
                            // Each flag is cleared before its read is queued, so a later
                            // acknowledgement cannot queue the same read twice. AA02 is queued
                            // before AA03, which the AA03 read handler depends on.
                            if (sdk.pendingAa02Read) {
                                sdk.pendingAa02Read = false;
                                sdk.commandQueue.readCharacteristic(sdk.aa02Characteristic);
                            }
                            if (sdk.pendingAa03Read) {
                                sdk.pendingAa03Read = false;
                                sdk.commandQueue.readCharacteristic(sdk.aa03Characteristic);
                            }
                            // Completes the handshake: the first all-zero acknowledgement seen
                            // while authenticating marks the sdk authenticated and starts the
                            // unlock.
                            if (sdk.authState == "authenticating") {
                                sdk.authenticated = true;
                                sdk.authState = "inactive";
                                Log.e(LockVueBLESDK.TAG, "Woohoo! Authenticated. Now lets unlock");
                                sdk.unlock();
                            }
                        }
                        else {
                            // not FE000000000000000000000000000000 or 00000000000000000000000000000000, fail
                            Log.e(LockVueBLESDK.TAG, "Incorrect command or incorrect decryption. Disconnecting");
                            // Any other plaintext ends the connection.
                            sdk.disconnect();
                        }
                        // Logged after every decrypted branch, including the one that disconnects.
                        Log.e(LockVueBLESDK.TAG, "Incremented IV: " + ByteUtils.toHexString(sdk.aesIv, false));

                    } catch (Exception e) {
                        Log.e(LockVueBLESDK.TAG, e.getLocalizedMessage());
                    }
                }
                else {
                    // The plain-text zero marker is handled like the decrypted all-zero
                    // acknowledgement, minus the authentication step. A payload matching only
                    // "fe0000" falls through with no action.
                    if (session.contains("00000000000000000000000000000000554bbbec")) {
                        // Captured before the flags are cleared below; without it the IV test
                        // would always see both flags false.
                        boolean pendingRead = sdk.pendingAa02Read || sdk.pendingAa03Read;
                        if (sdk.pendingAa02Read) {
                            sdk.pendingAa02Read = false;
                            sdk.commandQueue.readCharacteristic(sdk.aa02Characteristic);

                        }
                        if (sdk.pendingAa03Read) {
                            sdk.pendingAa03Read = false;
                            sdk.commandQueue.readCharacteristic(sdk.aa03Characteristic);
                        }
                        if (pendingRead) {

                        }
                        else {
                            // Same IV step as the decrypted all-zero case: readIv and aesIv each
                            // advance by 2 from the old aesIv.
                            sdk.readIv = sdk.aesIv;
                            sdk.readIv = AstuteAccessDevice.incrementIv(
                                    sdk.readIv, 2);
                            sdk.aesIv = AstuteAccessDevice.incrementIv(sdk.aesIv, 2);
                        }
                    }
                }
            }
            else if (characteristic.getUuid().toString().contains("AAFE".toLowerCase())) {
                Log.e(LockVueBLESDK.TAG, "Char AAFE changed");
                // AAFE carries the lock state; an absent or empty value is logged and dropped.
                byte[] locked_state =  characteristic.getValue();
                if (locked_state == null || locked_state.length == 0) {
                    Log.w(LockVueBLESDK.TAG, "Char AAFE value empty");
                    return;
                }
                // the reported state is inverted before it is broadcast
                if (locked_state[0] == 0) {
                    // Inverts the first byte before broadcasting: 0 becomes 1, and any nonzero
                    // value, e.g. 0x02, becomes 0. The change is made in place in the array
                    // returned by getValue.
                    locked_state[0] = 1;
                }
                else {
                    locked_state[0] = 0;
                }
                sdk.sendBroadcast("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE", locked_state, gatt.getDevice().getAddress());
            }
        }
        else {
            // Reached only when sdk.deviceType matches none of the four types; the whole
            // characteristic object is broadcast.
            Log.w(LockVueBLESDK.TAG, "Couldnt match to any charac, char:" + characteristic.getUuid().toString());
            sdk.sendBroadcast("nokeLockSDKService.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    /**
     * Handles completed reads. Only GATT_SUCCESS results are processed; the other statuses are
     * logged and nothing further is issued from here.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.w(LockVueBLESDK.TAG, "CHARACTERISTIC HAS BEEN READ. UUID: " + characteristic.getUuid().toString() + " Status:" + status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (sdk.deviceType == sdk.nokeType) {
                // State characteristic read, requested directly during discovery: it stores the
                // status bytes on sdk.nokeDevice, then enables TX notifications.
                if(ByteFormatter.STATE_CHAR_UUID.equals(characteristic.getUuid())){

                    Log.w(LockVueBLESDK.TAG, "Read noke state");

                    sdk.nokeDevice.setStatus(characteristic.getValue());
                    Log.w(LockVueBLESDK.TAG, "CurrentNOKE status: " + sdk.nokeDevice.getStatus());

                    // enable TX notifications
                    enableTxNotifications(gatt);
                    Log.d(LockVueBLESDK.TAG, "Connection state: " + sdk.connectionState);
                    // Marks the connection as established only here, so the status broadcast is
                    // sent once; a repeated state read while already connected does not broadcast
                    // again.
                    if(sdk.connectionState != BluetoothProfile.STATE_CONNECTED) {
                        sdk.connectionState = BluetoothProfile.STATE_CONNECTED;
                        sdk.sendBroadcast("solnora.apps.astute.lockvue.NOKE_STATUS_DATA", sdk.nokeDevice.statusData, sdk.nokeDevice.macAddress);
                    }
                }


            }
            else if (sdk.deviceType == sdk.airboltType) {
                // The queue is told of the completion before the value is examined, for every UUID
                // in this branch.
                sdk.commandQueue.onCharacteristicRead(gatt, characteristic, status);
                if (AirBoltDevice.BATTERY_LEVEL_CHAR_UUID.equals(characteristic.getUuid())) {
                    Log.d(LockVueBLESDK.TAG, "Got airbolt battery char");
                    // Kept on the sdk for later use; no broadcast is made for it here.
                    sdk.batteryCharacteristic = characteristic;

                } else if (AirBoltDevice.LOCK_SERVICE_CHAR_UUID.equals(characteristic.getUuid())) {
                    // Unlike the smartArmorType status, this value is broadcast raw as lock
                    // status.
                    sdk.sendBroadcast("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE",characteristic.getValue(),gatt.getDevice().getAddress());
                } else if (AirBoltDevice.TX_POWER_CHAR_UUID.equals(characteristic.getUuid())) {
                    Log.d(LockVueBLESDK.TAG, "Got airbolt power level char");
                    //TX Power char
                } else if (AirBoltDevice.SWITCH_STATUS_CHAR_UUID.equals(characteristic.getUuid())) {
                    Log.d(LockVueBLESDK.TAG, "Got airbolt button status char");
                    //SW Status Char
                } else if (AirBoltDevice.CHALLENGE_CODE_CHAR_UUID.equals(characteristic.getUuid())) {

                    // The challenge value read from the lock is answered using the sdk's hex
                    // secret key; writeChallengeResponse gets the MAC address, challenge bytes,
                    // device and decoded key.
                    sdk.challengeRead = true;
                    // read the challenge code
                    byte[] challengeResponseCode = characteristic.getValue();
                    String deviceMacAddress = gatt.getDevice().getAddress();
                    Log.d("challengeCode ", SecureCodec.toHex(challengeResponseCode));
                    byte[] secretKey = SecureCodec.fromHex(sdk.secretKey);
                    sdk.writeChallengeResponse(deviceMacAddress, challengeResponseCode, gatt.getDevice(), secretKey);


                }
            }
            else if(sdk.deviceType == sdk.smartArmorType) {
                // Each of the three notify characteristics read during discovery gets
                // notifications enabled through the command queue, unlike the nokeType path which
                // writes the descriptor directly.
                sdk.commandQueue.onCharacteristicRead(gatt,characteristic,status);
                if(characteristic.getUuid().toString().equals("00002a46-0000-1000-8000-00805f9b34fb")) {
                    Log.w(LockVueBLESDK.TAG, "Found Smart Cube Session Key Char");
                    {

                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ByteFormatter.CCC_DESCRIPTOR_UUID);

                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        sdk.commandQueue.writeDescriptor(descriptor);
                    }
                } else if (characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")){
                    Log.w(LockVueBLESDK.TAG, "Found Smart Cube batt level Char");
                    // Stored before notifications are enabled so later battery notifications and
                    // sdk code see the same characteristic.
                    sdk.batteryCharacteristic = characteristic;

                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ByteFormatter.CCC_DESCRIPTOR_UUID);

                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    sdk.commandQueue.writeDescriptor(descriptor);
                } else if (characteristic.getUuid().toString().equals("00002a06-0000-1000-8000-00805f9b34fb")){
                    Log.w(LockVueBLESDK.TAG, "Found Smart Cube TI_KEYFOB_COMMAND_CHAR_UUID");
                    // Stored so the sdk can write commands to it later; no notification is enabled
                    // for it.
                    sdk.commandCharacteristic = characteristic;
                } else if (characteristic.getUuid().toString().equals("00002a47-0000-1000-8000-00805f9b34fb")) {
                    Log.w(LockVueBLESDK.TAG, "Found Smart Cube Lock Status Char");

                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ByteFormatter.CCC_DESCRIPTOR_UUID);

                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    sdk.commandQueue.writeDescriptor(descriptor);
                }
            } else if (sdk.deviceType == sdk.astuteType) {
                sdk.commandQueue.onCharacteristicRead(gatt, characteristic, status);
                // AA00 and AA01 reads need no action; AA01 values arrive as notifications instead.
                if (characteristic.getUuid().toString().contains("AA00".toLowerCase())) {

                }
                else if (characteristic.getUuid().toString().contains("AA01".toLowerCase())) {
                    Log.w(LockVueBLESDK.TAG, "Found AA01");

                }
                else if (characteristic.getUuid().toString().contains("AA02".toLowerCase())) {
                    Log.w(LockVueBLESDK.TAG, "Read AA02");
                    try {
                        // The raw value is stored before the state check, so aa02Value is updated
                        // on every AA02 read.
                        sdk.aa02Value = characteristic.getValue();

                            if (sdk.authState == "startingauthenc") {
                                // First AA02 read of a handshake: its first 16 bytes become the
                                // starting aesIv and readIv. Then the "21…" command is written to
                                // AA00, the state moves to readingchallenge, and both reads are
                                // flagged. The next AA01 acknowledgement then queues the AA02 and
                                // AA03 reads.
                                sdk.aesIv = Arrays.copyOfRange(sdk.aa02Value, 0, 16);
                                sdk.readIv = sdk.aesIv;

                                Log.e(LockVueBLESDK.TAG, "New deAESIV: " + ByteUtils.toHexString(sdk.aesIv, false));

                                String challenge = "21000000000000000000000000000000";
                                sdk.writeCommand(challenge, sdk.aa00Characteristic);
                                sdk.authState = "readingchallenge";
                                sdk.pendingAa02Read = true;
                                sdk.pendingAa03Read = true;

                            }

                            else if (sdk.authState == "readingchallenge") {

                                // Second AA02 read: decrypted with readIv, then readIv advances by
                                // 2. For example, if AA02 uses IV N, the following AA03 read
                                // decrypts with N+2; this relies on AA02 being read first.
                                byte[] decrypted = AstuteAccessDevice.decrypt(Arrays.copyOfRange(sdk.aa02Value, 0, 16), sdk.aesKey, sdk.readIv);
                                Log.w(LockVueBLESDK.TAG, "Decrypted AA02: " + ByteUtils.toHexString(decrypted, false));
                                sdk.aa02Decrypted = decrypted;


                                sdk.readIv = AstuteAccessDevice.incrementIv(
                                        sdk.readIv, 2);


                                }


                    } catch (Exception e) {
                        Log.e(LockVueBLESDK.TAG, e.getLocalizedMessage());
                    }

                }

                else if (characteristic.getUuid().toString().contains("AA03".toLowerCase())) {
                    Log.w(LockVueBLESDK.TAG, "Read AA03");
                    try {
                        // The raw value is stored regardless of authState; decryption happens only
                        // while reading the challenge.
                        sdk.aa03Value = characteristic.getValue();

                            if (sdk.authState == "readingchallenge") {
                                Log.w(LockVueBLESDK.TAG, "Reading challenge");

                                // Decrypted with the readIv already advanced by the AA02 handler,
                                // so both decrypted halves are on the sdk before
                                // sendChallengeResponse runs.
                                byte[] decrypted = AstuteAccessDevice.decrypt(Arrays.copyOfRange(sdk.aa03Value, 0, 16), sdk.aesKey, sdk.readIv);
                                Log.w(LockVueBLESDK.TAG, "Decrypted AA03: " + ByteUtils.toHexString(decrypted, false));
                                sdk.aa03Decrypted = decrypted;

                                // aesIv advances by 2 and readIv is realigned to it before the
                                // "FF…" command is written to AA02 and the challenge response is
                                // sent.
                                sdk.aesIv = AstuteAccessDevice.incrementIv(
                                        sdk.aesIv, 2);
                                sdk.readIv = sdk.aesIv;

                                String command = "FF000000000000000000000000000000";
                                sdk.writeCommand(command, sdk.aa02Characteristic);
                                sdk.sendChallengeResponse();
                            }


                    } catch (Exception e) {
                        // Any failure, e.g. a null value or decryption error, is logged and the
                        // handshake does not advance.
                        Log.e(LockVueBLESDK.TAG, "Error with AA003: " + e.getLocalizedMessage());
                    }
                }
                else if (characteristic.getUuid().toString().contains("AAFE".toLowerCase())) {
                    Log.w(LockVueBLESDK.TAG, "Read AAFE");

                }
            }
            else {
                // Unmatched device types pass the whole characteristic on as a data broadcast.
                sdk.sendBroadcast("nokeLockSDKService.ACTION_DATA_AVAILABLE", characteristic);
            }
        }
        else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            Log.d(LockVueBLESDK.TAG,"Unable to get sufficient authentication");
        }
        else if (status == 132) {
            // Only logs; no read is reissued from this callback.
            Log.e(LockVueBLESDK.TAG, " GATT_BUSY 0x0084 (132). Re-reading challenge.");
        }
    }

    /**
     * Handles completed writes. For non-nokeType devices, the queue is notified whatever the
     * status, so a failed write still releases it.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        super.onCharacteristicWrite(gatt, characteristic, status);
        if (sdk.deviceType != sdk.nokeType) {
            sdk.commandQueue.onCharacteristicWrite(gatt,characteristic,status);
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d(LockVueBLESDK.TAG, "Characteristic writing successful, " + characteristic.getUuid().toString());
            // The UUID checks are not limited to airboltType; any device type whose written
            // characteristic matches these UUIDs takes the same branches.
            if (AirBoltDevice.LOCK_SERVICE_CHAR_UUID.equals(characteristic.getUuid())) {
                Log.w(LockVueBLESDK.TAG, "LOCK SERVICE CHAR written");


            } else if (AirBoltDevice.AUTH_REQUEST_CHAR_UUID.equals(characteristic.getUuid())) {

            } else if (AirBoltDevice.AUTH_RESPONSE_CODE_CHAR_UUID.equals(characteristic.getUuid())) {
                Log.w(LockVueBLESDK.TAG, "LOCK AUTH RESP CODE CHAR written");
                // Writing the auth response completes pairing: the lock is stored with its
                // address, the secret key and LockVueBLESDK.lockName, authentication is finished,
                // and the response-code broadcast is sent. The address comes from
                // sdk.bluetoothGatt rather than the gatt argument.
                sdk.storeLock(sdk.bluetoothGatt.getDevice().getAddress(), sdk.secretKey, LockVueBLESDK.lockName);
                sdk.finishAuthentication();
                sdk.sendBroadcast("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RESPONSE_CODE_WRITE", gatt.getDevice().getAddress());
            } else if (AirBoltDevice.AUTH_KEY_VALUE_CHAR_UUID.equals(characteristic.getUuid())) {
                Log.w(LockVueBLESDK.TAG, "LOCK AUTH KEY VALUE CHAR written");

            }
        }
        else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            // Only logs: with no bond it reports bonding as required, otherwise it reports a
            // paired device refusing an unencrypted access. No retry follows.
            if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                Log.e(LockVueBLESDK.TAG, "Bonding required!!!");
            }
            else{
                Log.e(LockVueBLESDK.TAG, "The phone is trying to read from paired device" +
                        " without encryption. Android Bug?");
            }
        }
        else {
            Log.e(LockVueBLESDK.TAG, "Error writing characteristic, status: " + status);
        }
    }

    /**
     * Handles link changes. A status of 133 is handled before newState is examined at all.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.w(LockVueBLESDK.TAG, "On connection state changed. Status: " + status + " New State: " + newState);

        // Closes and drops the stored connection if one exists, broadcasts BLUETOOTH_GATT_ERROR,
        // records DISCONNECTED and returns without any further handling.
        if (status == 133) {
            if (sdk.bluetoothGatt != null ) {
            sdk.bluetoothGatt.disconnect();
            sdk.bluetoothGatt.close();
            sdk.bluetoothGatt = null;
            }
            sdk.sendServiceBroadcaster("nokeLockSDKService.BLUETOOTH_GATT_ERROR");
            sdk.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            Log.e(LockVueBLESDK.TAG, "133 ERROR, EXITING BLUETOOTH GATT CALLBACK");
            return;
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.e(LockVueBLESDK.TAG, "GATT CONNECTED");
            // Each connection gets a new command queue bound to this gatt, so nothing queued on an
            // earlier connection carries over. connectionState is not set to CONNECTED here; the
            // nokeType state read does that.
            sdk.commandQueue = new GattCommandQueue(gatt);
            sdk.bluetoothGatt = gatt;

            if (sdk.deviceType.equals(sdk.airboltType)) {

                // Check and see if device is paired
                if (sdk.paired) {

                    // A paired or already bonded airboltType device waits 1600 ms before
                    // discovery; an unbonded one starts bonding instead and no discovery is
                    // requested here.
                    sdk.waitMillis(1600);
                    sdk.bluetoothGatt.discoverServices();
                } else {
                    if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        sdk.waitMillis(1600);
                        sdk.bluetoothGatt.discoverServices();
                    } else { // Device is not bonded, create bond and wait for bond to complete
                        Log.e(LockVueBLESDK.TAG, "Bondstate not bonded. Current bond state: " + gatt.getDevice().getBondState());
                        // If createBond returns false, the existing bond is removed and bonding is
                        // tried once more, without checking the second result.
                        if (sdk.bluetoothGatt.getDevice().createBond() == true) {
                            Log.e(LockVueBLESDK.TAG, ">>>>>create bond proceeding");

                        } else {
                            Log.e(LockVueBLESDK.TAG, ">>>>>create bond failed");
                            sdk.removeBond(sdk.bluetoothGatt.getDevice());
                            sdk.bluetoothGatt.getDevice().createBond();
                        }
                    }
                }

            } else {
                // The other device types start discovery at once, without any bond check.
                sdk.bluetoothGatt.discoverServices();
            }
            // Called for every connected device type, including an airboltType still bonding.
            sdk.onConnected();

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Clears the sdk's pending command and response lists, so nothing queued is retried on
            // a later connection, then tears down the link and broadcasts the disconnect.
            sdk.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            Log.i(LockVueBLESDK.TAG, "Disconnected from GATT server.");
            sdk.pendingCommands.clear();
            sdk.pendingResponses.clear();
            sdk.disconnectBT(gatt);
            sdk.disconnect();
            sdk.sendServiceBroadcaster("solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED");
            // Disconnected from gatt server

        }
    }

    /**
     * For non-nokeType devices, the queue is told the descriptor write finished; nokeType writes
     * descriptors directly, so the queue is not involved.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (sdk.deviceType != sdk.nokeType) {
            sdk.commandQueue.onDescriptorWrite(gatt,descriptor,status);
        }
        Log.w(LockVueBLESDK.TAG,"On Descriptor Write: " + descriptor.toString() + " Status: " + status);
    }

    /**
     * Runs once discovery completes. Every discovered service is visited in order, and the device
     * type decides which services and characteristics are used.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            List<BluetoothGattService> services = gatt.getServices();
            for (BluetoothGattService mSvc:services){
                List<BluetoothGattCharacteristic> gattCharacteristics = mSvc.getCharacteristics();

                if (sdk.deviceType == sdk.airboltType) { //if airbolt

                    if (mSvc.getUuid().equals(AirBoltDevice.AUTH_SERVICE_UUID)) {
                        Log.d(LockVueBLESDK.TAG, "READ CHALLENGE CODE");

                        // The challenge read starts the airboltType authentication; the loop stops
                        // at the first auth service, so later services are not examined.
                        sdk.readChallengeCode(gatt.getDevice().getAddress(), gatt.getDevice());
                        break;
                    }
                }
                else if (sdk.deviceType == sdk.smartArmorType) { //if smartarmor
                    // Any service whose UUID string contains "180f" has every characteristic
                    // queued for reading; the read handler then stores the battery characteristic
                    // and enables its notifications.
                    if (mSvc.getUuid().toString().contains("180f")) {
                        Log.w(LockVueBLESDK.TAG, "SmartArmor Batt Service Found");
                        for (BluetoothGattCharacteristic sCharacteristic : gattCharacteristics) {
                                                sdk.commandQueue.readCharacteristic(sCharacteristic);
                        }
                    } else if (mSvc.getUuid().toString().contains("00001802-0000-1000-8000-00805f9b34fb")) {
                        Log.w(LockVueBLESDK.TAG, "SmartArmor Service Found");
                        for (BluetoothGattCharacteristic sCharacteristic : gattCharacteristics) {
                            // From this service only the lock status and session key
                            // characteristics are read; their read completions enable
                            // notifications.
                            if (sCharacteristic.getUuid().toString().equals("00002a47-0000-1000-8000-00805f9b34fb")) {
                                sdk.commandQueue.readCharacteristic(sCharacteristic);
                            } else if (sCharacteristic.getUuid().toString().equals("00002a46-0000-1000-8000-00805f9b34fb")) {
                                sdk.commandQueue.readCharacteristic(sCharacteristic);
                            }
                        }

                    }
                } else if (sdk.deviceType == sdk.nokeType) {
                    if (mSvc.getUuid().equals(ByteFormatter.RX_SERVICE_UUID)) {
                        Log.w(LockVueBLESDK.TAG, "Noke Service Found");

                        // Read directly, not queued; its completion triggers enableTxNotifications
                        // and the connected broadcast.
                        gatt.readCharacteristic(mSvc.getCharacteristic(ByteFormatter.STATE_CHAR_UUID));
                        mSvc.getCharacteristic(ByteFormatter.TX_CHAR_UUID);
                    }
                }
                else if (sdk.deviceType== sdk.astuteType) {
                    Log.w(LockVueBLESDK.TAG, "Astute Service Found");

                    // No service filter applies here, so the characteristics of every service are
                    // scanned and matched by substring.
                    for (BluetoothGattCharacteristic astuteCharacteristic : gattCharacteristics) {
                        Log.d(LockVueBLESDK.TAG,"Astute Char found: " + astuteCharacteristic.getUuid().toString());
                        if (astuteCharacteristic.getUuid().toString().contains("AA00".toLowerCase())) {
                            Log.w(LockVueBLESDK.TAG, "Found AA00");
                            sdk.aa00Characteristic = astuteCharacteristic;
                        }
                        else if (astuteCharacteristic.getUuid().toString().contains("AA01".toLowerCase())) {
                            Log.w(LockVueBLESDK.TAG, "Found AA01");
                            // AA01 and AAFE get notifications enabled through the queue, since
                            // their values arrive as notifications.
                            gatt.setCharacteristicNotification(astuteCharacteristic,true);
                            BluetoothGattDescriptor descriptor = astuteCharacteristic.getDescriptor(ByteFormatter.CCC_DESCRIPTOR_UUID);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            sdk.commandQueue.writeDescriptor(descriptor);
                        }
                        else if (astuteCharacteristic.getUuid().toString().contains("AA02".toLowerCase())) {
                            Log.w(LockVueBLESDK.TAG, "Found AA02");
                            sdk.aa02Characteristic = astuteCharacteristic;

                        }
                        else if (astuteCharacteristic.getUuid().toString().contains("AAFE".toLowerCase())) {
                            Log.w(LockVueBLESDK.TAG, "Found AAFE");
                            gatt.setCharacteristicNotification(astuteCharacteristic,true);
                            BluetoothGattDescriptor descriptor = astuteCharacteristic.getDescriptor(ByteFormatter.CCC_DESCRIPTOR_UUID);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            sdk.commandQueue.writeDescriptor(descriptor);
                        }
                        else if (astuteCharacteristic.getUuid().toString().contains("AA03".toLowerCase())) {
                            Log.w(LockVueBLESDK.TAG, "Found AA03");
                            sdk.aa03Characteristic = astuteCharacteristic;
                            // Authentication starts as soon as AA03 is met, so aa00Characteristic
                            // and aa02Characteristic are set by then only if they came earlier in
                            // the iteration order.
                            sdk.startAuthentication();
                        }
                    }
                }

            }

        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            // Discovery failures are only logged; no retry or disconnect is issued.
            Log.e(LockVueBLESDK.TAG, "INSUFFICIENT AUTHENTICATION");
        }

        else {
            Log.w(LockVueBLESDK.TAG, "onServicesDiscovered received: " + status);
        }


    }
}
