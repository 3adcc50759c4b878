// Stand-in for a BLE lock (the part every kind shares) for tests, on Robolectric's Bluetooth shadows.
package locks;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A lock from the lock server's seed file, with the same key, IV, eKey, battery and MAC. place()
 * makes it advertise and accept connections; the phone's writes reach onWrite, and the lock answers
 * with notifications posted to the main looper, as the Bluetooth stack delivers them.
 */
public abstract class StandInLock {

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String lockId;
    public final String macAddress;
    // the seed's unlock material (hex), which the server hands out
    public final String key;
    public final String iv;
    public final String eKey;
    protected final int battery;
    // fixed seed, so every run sees the same session bytes
    protected final Random random;
    protected boolean open;
    private boolean refused;

    protected BluetoothDevice device;
    protected BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected StandInLock(String lockId) {
        JsonObject lock = null;
        for (com.google.gson.JsonElement e : seed().getAsJsonArray("locks")) {
            if (e.getAsJsonObject().get("lockId").getAsString().equals(lockId)) {
                lock = e.getAsJsonObject();
            }
        }
        this.lockId = lockId;
        macAddress = lock.get("macAddress").getAsString();
        key = lock.get("key").getAsString();
        iv = lock.get("iv").getAsString();
        eKey = lock.get("eKey").getAsString();
        int level;
        try {
            level = (int) Float.parseFloat(lock.get("batteryLevel").getAsString());
        } catch (NumberFormatException e) {
            level = 90;
        }
        battery = level;
        random = new Random(lockId.hashCode());
    }

    static JsonObject seed() {
        return new Gson().fromJson(new InputStreamReader(StandInLock.class.getResourceAsStream("/lockserver/seed.json"),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The lock will answer as one holding another key than the server's. */
    public StandInLock refuse() {
        refused = true;
        return this;
    }

    public boolean isOpen() {
        return open;
    }

    /** The key the lock works with: the seed's, or its bytes inverted when it refuses. */
    protected byte[] lockKey() {
        byte[] k = hex(key);
        for (int i = 0; refused && i < k.length; i++) {
            k[i] = (byte) ~k[i];
        }
        return k;
    }

    /** Makes the lock advertise (it is in the result of every later scan) and accept connections. */
    public StandInLock place() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(bluetoothAddress());
        shadowOf(device).setName(name());
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, advertisement()));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -60, 0));
        return this;
    }

    /** The seed's MAC as a Bluetooth address: its 12 hex digits, upper case, paired with colons. */
    String bluetoothAddress() {
        String digits = macAddress.replace(":", "").toUpperCase();
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            address.append(i == 0 ? "" : ":").append(digits, i, i + 2);
        }
        return address.toString();
    }

    protected abstract String name();

    /** The advertisement after the flags: the lock's AD structures. */
    protected abstract byte[] advertisedData();

    protected abstract List<BluetoothGattService> services();

    /** A write of the phone to one of the lock's characteristics. */
    protected abstract void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    protected void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
    }

    protected void onConnected() {
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] data = advertisedData();
        out.write(data, 0, data.length);
        byte[] name = name().getBytes(StandardCharsets.UTF_8);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        appCallback = shadow.getGattCallback();
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
        }
        shadow.setGattCallback(new Link());
        onConnected();
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** The lock drops the connection. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** Notifies the phone of a new value of the characteristic. */
    protected void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        handler.post(() -> {
            characteristic.setValue(value);
            appCallback.onCharacteristicChanged(gatt, characteristic);
        });
    }

    protected void post(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    protected static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties,
                                                                byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    protected byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static byte[] aes(int mode, String transformation, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Passes the phone's GATT events on, letting the lock see each write first. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
            connectionChanged(newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            appCallback.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(c, Arrays.copyOf(c.getValue(), c.getValue().length));
            appCallback.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            StandInLock.this.onDescriptorWrite(d);
            appCallback.onDescriptorWrite(g, d, status);
        }
    }

    /** After the phone saw a connection change. */
    protected void connectionChanged(int newState) {
    }
}
