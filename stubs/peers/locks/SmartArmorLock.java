// Stand-in lock of kind Smart Armor for tests, on Robolectric's Bluetooth shadows.
package locks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Smart Armor lock. It advertises its seed MAC as its name and the Smart Armor service UUID. Once
 * the phone subscribes to 0x2A46 it notifies a session: 3 bytes, zero-padded to a block, AES/CBC
 * under the seed's key and IV. A write to 0x2A06 of the block 01 + those 3 bytes (zero-padded,
 * same cipher) opens the lock, the next one closes it; 0x2A47 notifies the state (0 open, 1
 * closed, 0xFE a wrong command) in the same cipher. Without a valid command within 10 s of
 * connecting, the lock drops the connection.
 */
public class SmartArmorLock extends StandInLock {

    static final UUID ADVERTISED_UUID = UUID.fromString("BB9D8932-1200-006B-37AD-AA4A2C890000");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID LOCK_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");

    private BluetoothGattCharacteristic session;
    private BluetoothGattCharacteristic status;
    private byte[] sessionData;

    public SmartArmorLock(String lockId) {
        super(lockId);
    }

    @Override
    protected String name() {
        return macAddress;
    }

    @Override
    protected byte[] advertisedData() {
        ByteBuffer uuid = ByteBuffer.allocate(16).putLong(ADVERTISED_UUID.getMostSignificantBits())
                .putLong(ADVERTISED_UUID.getLeastSignificantBits());
        byte[] data = new byte[18];
        data[0] = 17;
        data[1] = 0x07;
        for (int i = 0; i < 16; i++) {
            data[2 + i] = uuid.get(15 - i);
        }
        return data;
    }

    @Override
    protected List<BluetoothGattService> services() {
        int readNotify = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(batteryService, uuid16("2a19"), readNotify, new byte[]{(byte) battery});
        BluetoothGattService lockService = new BluetoothGattService(LOCK_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        session = characteristic(lockService, uuid16("2a46"), readNotify, new byte[16]);
        status = characteristic(lockService, uuid16("2a47"), readNotify, cipher(Cipher.ENCRYPT_MODE, state(open ? 0 : 1)));
        characteristic(lockService, uuid16("2a06"), BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[0]);
        return Arrays.asList(batteryService, lockService);
    }

    private static UUID uuid16(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static byte[] state(int value) {
        byte[] block = new byte[16];
        block[0] = (byte) value;
        return block;
    }

    private byte[] cipher(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(lockKey(), "AES"), new IvParameterSpec(hex(iv)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onConnected() {
        final BluetoothGatt connection = gatt;
        post(() -> {
            if (gatt == connection && !open && shadowOf(connection).isConnected()) {
                disconnect();
            }
        }, 10000);
    }

    @Override
    protected void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
        if (descriptor.getCharacteristic() == session) {
            sessionData = randomBytes(3);
            notify(session, cipher(Cipher.ENCRYPT_MODE, Arrays.copyOf(sessionData, 16)));
        }
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!characteristic.getUuid().equals(uuid16("2a06"))) {
            return;
        }
        byte[] expected = new byte[16];
        expected[0] = 0x01;
        System.arraycopy(sessionData, 0, expected, 1, 3);
        if (value.length == 16 && Arrays.equals(cipher(Cipher.DECRYPT_MODE, value), expected)) {
            open = !open;
            notify(status, cipher(Cipher.ENCRYPT_MODE, state(open ? 0 : 1)));
        } else {
            notify(status, cipher(Cipher.ENCRYPT_MODE, state(0xFE)));
        }
    }

    /** The shackle is pushed closed: 0x2A47 notifies 1. */
    public void close() {
        open = false;
        notify(status, cipher(Cipher.ENCRYPT_MODE, state(1)));
    }
}
