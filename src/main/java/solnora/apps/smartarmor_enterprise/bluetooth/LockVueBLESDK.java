/*
 * Bluetooth LE service bound in-process through LocalBinder. initialize() gets the adapter and
 * registers a bond-state receiver, startScan() fills per-kind device lists and broadcasts them
 * when the scan times out, and the connect methods record the lock kind in deviceType and open a
 * GATT connection with the shared gattCallback. The package-private steps, such as dataAvailable,
 * onConnected, the AirBolt challenge and the Astute Access handshake, are not called within this
 * class; they advance a connection from outside it. Their reads and writes go through
 * commandQueue, and results leave as local broadcasts carrying data and MAC address extras.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import app.base.core.astute.AstuteAccessDevice;
import app.base.core.config.AppConfig;
import app.base.core.device.noke.ByteFormatter;
import app.base.core.device.noke.NokeDevice;
import app.base.core.lock.AirBoltDevice;
import app.base.core.lock.SmartArmorDevice;
import app.base.core.util.ByteUtils;
import app.crypto.AesCipher;
import app.crypto.SecureCodec;
import data.remote.api.model.LockEntry;
import data.remote.api.model.SnackBarMessage;
import device.scan.lock.model.DeviceSearchResult;

/**
 * The lock screens' Bluetooth service: scans for the four kinds of lock, connects to one, hands it
 * the unlock material the server sent, and reports what the lock says through local broadcasts.
 * Everything runs on the main thread.
 */
public class LockVueBLESDK extends Service {

    /**
     * Also the log tag of GattCommandQueue.
     */
    static final String TAG = "LockVueBLESDK";
    /**
     * Milliseconds; scanTimeout is posted with this delay, so a scan lasts ten seconds unless
     * stopScan runs first.
     */
    private static final long SCAN_PERIOD = 10000L;
    private static final UUID SMART_ARMOR_COMMAND_CHAR_UUID = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

    /**
     * Static, so it is shared by every instance of the service; sendAstuteAccessKeys sets it back
     * to 0 for each Astute Access connection.
     */
    static int ivCounter;
    /**
     * Static; sendAirBoltCommand sets it to the target device's Bluetooth name, which is null when
     * the name is not known.
     */
    static String lockName;

    /**
     * Handed out by onBind so an in-process client can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public LockVueBLESDK getService() {
            return LockVueBLESDK.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When the scan period ends, the scan stops and the current device lists are broadcast;
     * startScan and stopScan remove any pending run first, so at most one is queued.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            notifyDevicesChanged();
        }
    };

    // kinds of lock; deviceType always holds one of these instances
    final String nokeType = "noke";
    final String airboltType = "airbolt";
    final String smartArmorType = "smartarmor";
    final String astuteType = "astute";
    /**
     * onConnected and readBattery compare it with ==, so assign it from the fields above; an equal
     * string built elsewhere matches none of them.
     */
    String deviceType = "";
    /**
     * connect() sets it to disconnected; onConnected raises it to connected for every kind but
     * Noke.
     */
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    Context context;
    SharedPreferences preferences;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    private final DeviceScanCallback scanCallback = new DeviceScanCallback(this);
    final LockVueGattCallback gattCallback = new LockVueGattCallback(this);
    private BondStateReceiver bondStateReceiver;
    /**
     * mGatt is the handle connectGatt returned; findCharacteristic, readBattery and
     * finishAuthentication use bluetoothGatt instead, which disconnectBT clears when it closes
     * that same handle.
     */
    BluetoothGatt mGatt;
    BluetoothGatt bluetoothGatt;
    BluetoothDevice targetDevice;
    /**
     * Must be non-null before any method that enqueues through it, such as writeCommand,
     * readLockCharacteristic or the handshake steps.
     */
    GattCommandQueue commandQueue;
    private boolean disconnecting;

    /**
     * Cleared at each startScan; it is public, so callers outside the package can read it.
     */
    public final HashSet<BluetoothDevice> scannedDevices = new HashSet<BluetoothDevice>();
    final ArrayList<NokeDevice> nokeDevices = new ArrayList<NokeDevice>();
    final ArrayList<AirBoltDevice> airBoltDevices = new ArrayList<AirBoltDevice>();
    final ArrayList<SmartArmorDevice> smartArmorDevices = new ArrayList<SmartArmorDevice>();
    final ArrayList<AstuteAccessDevice> accessDevices = new ArrayList<AstuteAccessDevice>();
    // the user's Noke locks, connected at scan time when one-step unlock is on
    final ArrayList<NokeDevice> savedLocks = new ArrayList<NokeDevice>();
    // packets of the Noke command still to write, and the lock's replies to this command
    final ArrayList<byte[]> pendingCommands = new ArrayList<byte[]>();
    /**
     * Holds every reply received through dataAvailable since the last sendNokeCommand, which
     * clears both lists.
     */
    final ArrayList<byte[]> pendingResponses = new ArrayList<byte[]>();

    NokeDevice nokeDevice;

    boolean paired;
    boolean challengeRead;
    String secretKey;
    int bondAttempts;
    SnackBarMessage snackBarMessage;

    String smartArmorKey;
    String smartArmorIv;
    BluetoothGattCharacteristic batteryCharacteristic;
    BluetoothGattCharacteristic commandCharacteristic;

    /**
     * aesKey is decoded from hex in sendAstuteAccessKeys; aesIv must be at least as long as any
     * block writeCommand(String, ...) encrypts, and both decrypted challenge halves need at least
     * 16 bytes for sendChallengeResponse.
     */
    byte[] aesKey;
    byte[] aesIv;
    byte[] readIv;
    private String eKey;
    byte[] aa02Value;
    byte[] aa03Value;
    byte[] aa02Decrypted;
    byte[] aa03Decrypted;
    BluetoothGattCharacteristic aa00Characteristic;
    BluetoothGattCharacteristic aa02Characteristic;
    BluetoothGattCharacteristic aa03Characteristic;
    /**
     * Goes from "inactive", set by sendAstuteAccessKeys, to "startingauthenc" in
     * startAuthentication.
     */
    String authState = "inactive";
    boolean authenticated;
    boolean pendingAa02Read;
    boolean pendingAa03Read;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopScan();
        disconnect();
        // Null when initialize never ran or returned before registering, so unregistering is
        // skipped.
        if (bondStateReceiver != null) {
            unregisterReceiver(bondStateReceiver);
            bondStateReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Returns false when the phone has no Bluetooth.
     */
    public boolean initialize() {
        // Must run before startScan or any connect method, which all use bluetoothAdapter.
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || manager.getAdapter() == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        bluetoothAdapter = manager.getAdapter();
        // Registered once; a second initialize() call keeps the existing receiver instead of
        // registering a duplicate.
        if (bondStateReceiver == null) {
            bondStateReceiver = new BondStateReceiver(this);
            registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
        return true;
    }

    /**
     * Scans for SCAN_PERIOD, then broadcasts the devices found; each new device is broadcast as it
     * is found too.
     */
    public void startScan() {
        // Every list starts empty, so devices from an earlier scan are not reported again.
        scannedDevices.clear();
        nokeDevices.clear();
        airBoltDevices.clear();
        smartArmorDevices.clear();
        accessDevices.clear();
        savedLocks.clear();
        // savedLocks is rebuilt from the server lock list, keeping entries whose manufacturer
        // equals "Noke" exactly, case included.
        ArrayList<LockEntry> locks = AppConfig.getInstance().getLocks();
        if (locks != null) {
            for (LockEntry lock : locks) {
                if ("Noke".equals(lock.getManufacturer())) {
                    savedLocks.add(new NokeDevice(lock.getLockInfo().getNickname(), lock.getLockInfo().getMacAddress()));
                }
            }
        }
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while the adapter is off; the scan then never starts,
        // and no timeout or broadcast follows.
        if (scanner == null) {
            Log.e(TAG, "Bluetooth is off, no scan");
            return;
        }
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    void notifyDevicesChanged() {
        // copies, so a new scan does not empty the lists a screen holds
        DeviceSearchResult result = new DeviceSearchResult();
        result.getNokeDevices().addAll(nokeDevices);
        result.getAirBoltDevices().addAll(airBoltDevices);
        result.getSmartArmorDevices().addAll(smartArmorDevices);
        result.getAstuteAccessDevices().addAll(accessDevices);
        // The action string doubles as the extra key for the DeviceSearchResult.
        Intent intent = new Intent("solnora.apps.astute.lockvue.FOUND_DEVICES");
        intent.putExtra("solnora.apps.astute.lockvue.FOUND_DEVICES", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Connects to a Noke lock; the lock's state then comes as NOKE_STATUS_DATA.
     */
    public boolean connectNoke(NokeDevice device) {
        // A lock that still holds a GATT handle from an earlier connection is disconnected first.
        if (device.gatt != null) {
            new GattDisconnectTask(this, device).run();
        }
        deviceType = nokeType;
        nokeDevice = device;
        // stays disconnected until the state is read, which sends NOKE_STATUS_DATA
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        targetDevice = device.device;
        mGatt = device.device.connectGatt(this, false, gattCallback);
        device.gatt = mGatt;
        // False when connectGatt returned no handle; device.gatt is then null as well.
        return mGatt != null;
    }

    /**
     * Writes the server's command to the Noke lock, split per ByteFormatter.PACKET_SIZE.
     */
    public void sendNokeCommand(NokeDevice device, String command) {
        byte[] data = ByteUtils.hexToBytes(command);
        // Clearing drops any packets and replies left over from an earlier command.
        pendingCommands.clear();
        pendingResponses.clear();
        // One packet per ByteFormatter.PACKET_SIZE bytes, with a shorter last packet: with a size
        // of 20, 45 bytes become bytes 0–19, 20–39 and 40–44. An empty command gives no packets,
        // and nothing is written.
        for (int i = 0; i < data.length; i += ByteFormatter.PACKET_SIZE) {
            pendingCommands.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + ByteFormatter.PACKET_SIZE)));
        }
        writeNokePacket(device.gatt);
    }

    /**
     * Writes one packet per call; the next one goes out only after the lock's reply reaches
     * dataAvailable, so sending is paced by replies rather than by write completions.
     */
    private void writeNokePacket(BluetoothGatt gatt) {
        if (pendingCommands.isEmpty()) {
            return;
        }
        BluetoothGattService service = gatt.getService(ByteFormatter.RX_SERVICE_UUID);
        // Without the RX service or characteristic, the packet stays queued and the screens get
        // INVALID_NOKE_DEVICE instead.
        if (service == null || service.getCharacteristic(ByteFormatter.RX_CHAR_UUID) == null) {
            sendServiceBroadcaster("nokeLockSDKService.INVALID_NOKE_DEVICE");
            return;
        }
        BluetoothGattCharacteristic rx = service.getCharacteristic(ByteFormatter.RX_CHAR_UUID);
        rx.setValue(pendingCommands.remove(0));
        gatt.writeCharacteristic(rx);
    }

    /**
     * A Noke reply: handed to the screens as RECEIVED_APP_DATA, then the next packet goes out.
     */
    void dataAvailable(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        pendingResponses.add(data);
        sendBroadcast("nokeLockSDKService.RECEIVED_APP_DATA", data, gatt.getDevice().getAddress());
        // Each reply releases the next packet; with none left, writeNokePacket returns at once.
        writeNokePacket(gatt);
    }

    void onConnected() {
        // Noke announces NOKE_CONNECTED but stays disconnected until its state is read; the other
        // kinds count as connected now. ACTION_GATT_CONNECTED follows for every kind.
        if (deviceType == nokeType) {
            sendServiceBroadcaster("nokeLockSDKService.NOKE_CONNECTED");
        } else {
            connectionState = BluetoothProfile.STATE_CONNECTED;
        }
        sendServiceBroadcaster("solnora.apps.astute.lockvue.ACTION_GATT_CONNECTED");
    }

    /**
     * Connects to an AirBolt lock with the server's key; the lock's challenge is answered with it.
     */
    public void sendAirBoltCommand(String address, String command) {
        // The server's key is kept in secretKey, and challengeRead is reset for the new
        // connection.
        secretKey = command;
        challengeRead = false;
        connect(address, airboltType);
        // Read after connect() so that targetDevice is the lock just addressed.
        lockName = targetDevice.getName();
    }

    public void sendSmartArmorKeys(String address, String aesKey, String iv) {
        // Only stores the keys and connects; nothing is written to the lock here.
        smartArmorKey = aesKey;
        smartArmorIv = iv;
        connect(address, smartArmorType);
    }

    public void sendAstuteAccessKeys(String address, String aesKey, String eKey) {
        // Resets the handshake state left by any earlier session before connecting; eKey stays as
        // hex and is decoded when the challenge response is built.
        this.aesKey = ByteUtils.hexToBytes(aesKey);
        this.eKey = eKey;
        authState = "inactive";
        authenticated = false;
        pendingAa02Read = false;
        pendingAa03Read = false;
        ivCounter = 0;
        connect(address, astuteType);
    }

    private void connect(String address, String type) {
        // Clearing the cached characteristics keeps the previous device's from being reused;
        // writeCommand looks its characteristic up again, and readBattery reports an empty level
        // until batteryCharacteristic is set again.
        deviceType = type;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        batteryCharacteristic = null;
        commandCharacteristic = null;
        targetDevice = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, so the connection is attempted directly now rather than whenever
        // the device next becomes available.
        mGatt = targetDevice.connectGatt(this, false, gattCallback);
    }

    /**
     * Writes an encrypted Smart Armor command.
     */
    public void writeCommand(byte[] data) {
        // Looked up once per connection and cached until the next connect().
        if (commandCharacteristic == null) {
            commandCharacteristic = findCharacteristic(SMART_ARMOR_COMMAND_CHAR_UUID);
        }
        commandQueue.writeCharacteristic(commandCharacteristic, data);
    }

    /**
     * Sends ACTION_BATTERY_AVAILABLE: for AirBolt after reading the level, for Smart Armor with the
     * level it notified, for Astute Access without data (its level came with the scan).
     */
    public void readBattery() {
        // bluetoothGatt must be set, or this throws before anything is sent.
        final String address = bluetoothGatt.getDevice().getAddress();
        if (deviceType == airboltType) {
            final BluetoothGattCharacteristic level = findCharacteristic(AirBoltDevice.BATTERY_LEVEL_CHAR_UUID);
            // The broadcast runs after the read completes, so level.getValue() holds the fresh
            // reading.
            commandQueue.readCharacteristic(level, new Runnable() {
                @Override
                public void run() {
                    sendBroadcast("solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE", level.getValue(), address);
                }
            });
        } else {
            // An empty array when no battery characteristic has been kept yet.
            byte[] level = batteryCharacteristic == null ? new byte[0] : batteryCharacteristic.getValue();
            sendBroadcast("solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE", level, address);
        }
    }

    /**
     * AirBolt: reads the lock characteristic, whose value comes as ACTION_LOCK_STATUS_AVAILABLE.
     */
    public void readLockCharacteristic() {
        commandQueue.readCharacteristic(findCharacteristic(AirBoltDevice.LOCK_SERVICE_CHAR_UUID));
    }

    /**
     * Closes the connection. The GATT callback calls this again from inside the close, which
     * returns at once.
     */
    public void disconnect() {
        if (disconnecting) {
            return;
        }
        disconnecting = true;
        try {
            new GattCloseTask(this).run();
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        } finally {
            // Cleared in finally so that a close which throws does not leave later disconnect
            // calls ignored.
            disconnecting = false;
        }
    }

    void disconnectBT(BluetoothGatt gatt) {
        // The field is cleared only when it refers to this same handle.
        gatt.close();
        if (gatt == bluetoothGatt) {
            bluetoothGatt = null;
        }
    }

    void removeBond(BluetoothDevice device) {
        try {
            // removeBond is a hidden BluetoothDevice method reached by reflection; any failure is
            // logged and swallowed.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "removeBond failed", e);
        }
    }

    boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // Calls the hidden BluetoothGatt.refresh by reflection and returns false on any
            // exception, including a missing method.
            return (Boolean) gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            Log.e(TAG, "refresh failed", e);
            return false;
        }
    }

    void waitMillis(int millis) {
        // Blocks the calling thread; SystemClock.sleep ignores interrupts.
        SystemClock.sleep(millis);
    }

    void readChallengeCode(String address, BluetoothDevice device) {
        commandQueue.readCharacteristic(findCharacteristic(AirBoltDevice.CHALLENGE_CODE_CHAR_UUID));
    }

    /**
     * Answers the AirBolt challenge; a challenge not signed with the key ends the connection.
     */
    void writeChallengeResponse(String address, byte[] challenge, BluetoothDevice device, byte[] key) {
        // A null result from SecureCodec.open is the mismatch case; otherwise its output is the
        // response written to the lock.
        byte[] response = SecureCodec.open(key, challenge);
        if (response == null) {
            Log.e(TAG, "Challenge of " + address + " does not match the key. Disconnecting");
            disconnect();
            return;
        }
        commandQueue.writeCharacteristic(findCharacteristic(AirBoltDevice.AUTH_RESPONSE_CODE_CHAR_UUID), response);
    }

    void storeLock(String address, String key, String name) {
        // Two entries per lock: the address maps to the key, and the address plus "_name" maps to
        // the name; apply() writes asynchronously.
        preferences.edit().putString(address, key).putString(address + "_name", name).apply();
    }

    /**
     * After the AirBolt accepted the response: the lock characteristic now reports changes.
     */
    void finishAuthentication() {
        paired = true;
        challengeRead = false;
        BluetoothGattCharacteristic lock = findCharacteristic(AirBoltDevice.LOCK_SERVICE_CHAR_UUID);
        // Enables notifications locally; the descriptor write below switches them on at the lock
        // and is queued so it does not overlap another GATT operation.
        bluetoothGatt.setCharacteristicNotification(lock, true);
        BluetoothGattDescriptor descriptor = lock.getDescriptor(ByteFormatter.CCC_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        commandQueue.writeDescriptor(descriptor);
    }

    /**
     * Astute Access: reading AA02 gives the session IV, after which the challenge is asked for.
     */
    void startAuthentication() {
        authState = "startingauthenc";
        // writeCommand(byte[]) now targets AA00 without a lookup.
        commandCharacteristic = aa00Characteristic;
        commandQueue.readCharacteristic(aa02Characteristic);
    }

    /**
     * Encrypts one 16-byte Astute Access command under the session key and IV and writes it.
     */
    void writeCommand(String hex, BluetoothGattCharacteristic characteristic) {
        // 32 hex digits give a 16-byte block; each byte is XORed in place with the IV byte at the
        // same index, so aesIv must be at least that long.
        byte[] block = ByteUtils.hexToBytes(hex);
        for (int i = 0; i < block.length; i++) {
            block[i] ^= aesIv[i];
        }
        // Encryption failures are logged, and nothing is queued.
        try {
            commandQueue.writeCharacteristic(characteristic, new AesCipher(aesKey).encrypt(block));
        } catch (Exception e) {
            Log.e(TAG, "Encrypting command failed", e);
        }
    }

    /**
     * Placeholder formula: the response is AES/ECB under the eKey of
     * the two challenge halves XORed. Then the session is authenticated.
     */
    void sendChallengeResponse() {
        byte[] mixed = new byte[16];
        for (int i = 0; i < 16; i++) {
            mixed[i] = (byte) (aa02Decrypted[i] ^ aa03Decrypted[i]);
        }
        try {
            byte[] response = new AesCipher(ByteUtils.hexToBytes(eKey)).encrypt(mixed);
            // The response goes to AA02 through writeCommand, so it is XORed with the IV and
            // encrypted again under aesKey.
            writeCommand(ByteUtils.toHexString(response, false), aa02Characteristic);
        } catch (Exception e) {
            Log.e(TAG, "Challenge response failed", e);
            // Returning here skips AuthenticateTask; writeCommand handles its own encryption
            // errors, so this catch covers building the eKey response.
            return;
        }
        // Posted after the write is queued, so it runs on a later main-looper turn; it does not
        // wait for the write to complete.
        handler.post(new AuthenticateTask(this));
    }

    /**
     * Astute Access unlock, placeholder opcode 30.
     */
    void unlock() {
        // 32 hex digits, which make one 16-byte block for writeCommand.
        writeCommand("30000000000000000000000000000000", aa00Characteristic);
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        // getServices is empty until service discovery has finished; the first service holding the
        // UUID wins, and null means no service holds it.
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    void sendBroadcast(String action, byte[] data, String address) {
        Intent intent = new Intent(action);
        // Every lock kind uses these nokeLockSDKService extra keys.
        intent.putExtra("nokeLockSDKService.EXTRA_DATA", data);
        intent.putExtra("nokeLockSDKService.MAC_ADDRESS", address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void sendBroadcast(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        intent.putExtra("nokeLockSDKService.EXTRA_DATA", characteristic.getValue());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void sendBroadcast(String action, String address) {
        Intent intent = new Intent(action);
        intent.putExtra("nokeLockSDKService.MAC_ADDRESS", address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void sendServiceBroadcaster(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    void sendGlobalMessage(String action, SnackBarMessage message) {
        Intent intent = new Intent(action);
        intent.putExtra(action, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
