// Stand-in lock of kind Astute Access for tests, on Robolectric's Bluetooth shadows.
package locks;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * An Astute Access lock. It advertises "LKV_" + seed MAC + "_" + battery. Every message is one
 * AES/CBC block under the seed's key and the session IV, a 128-bit counter that starts as the value
 * of AA02 and moves on by 2 after each reply on AA01. Commands (first byte) on AA00: 21 puts the
 * challenge halves in AA02 and AA03 (AA03 under IV + 2), 22 authenticates if the response written
 * to AA02 after an FF was AES/ECB(eKey, half1 XOR half2), 30 opens once authenticated. Replies on
 * AA01: all zero ok, FE opened, EE refused. AAFE notifies 1 open, 0 closed.
 */
public class AstuteAccessLock extends StandInLock {

    private BluetoothGattCharacteristic aa01;
    private BluetoothGattCharacteristic aa02;
    private BluetoothGattCharacteristic aa03;
    private BluetoothGattCharacteristic aafe;
    private byte[] sessionIv;
    private byte[] aa02Value;
    private byte[] half1;
    private byte[] half2;
    private boolean expectResponse;
    private boolean responseOk;
    private boolean authenticated;

    public AstuteAccessLock(String lockId) {
        super(lockId);
    }

    @Override
    protected String name() {
        return "LKV_" + macAddress + "_" + battery;
    }

    @Override
    protected byte[] advertisedData() {
        return new byte[0];
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(uuid("aaff"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        characteristic(service, uuid("aa00"), BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[0]);
        aa01 = characteristic(service, uuid("aa01"), notify, new byte[0]);
        aa02 = characteristic(service, uuid("aa02"), read | BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[0]);
        aafe = characteristic(service, uuid("aafe"), read | notify, new byte[]{(byte) (open ? 1 : 0)});
        aa03 = characteristic(service, uuid("aa03"), read, new byte[16]);
        return Collections.singletonList(service);
    }

    @Override
    protected void onConnected() {
        sessionIv = randomBytes(16);
        aa02Value = sessionIv;
        aa02.setValue(aa02Value);
        expectResponse = false;
        responseOk = false;
        authenticated = false;
    }

    private byte[] encrypt(byte[] block, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", lockKey(), xor(block, iv));
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    private static byte[] plus(byte[] iv, int n) {
        byte[] sum = new BigInteger(1, iv).add(BigInteger.valueOf(n)).toByteArray();
        byte[] out = new byte[16];
        int len = Math.min(sum.length, 16);
        System.arraycopy(sum, sum.length - len, out, 16 - len, len);
        return out;
    }

    private static byte[] command(int opcode) {
        byte[] block = new byte[16];
        block[0] = (byte) opcode;
        return block;
    }

    private void reply(int code) {
        notify(aa01, encrypt(command(code), sessionIv));
        sessionIv = plus(sessionIv, 2);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        byte[] block = xor(aes(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", lockKey(), Arrays.copyOf(value, 16)), sessionIv);
        String id = characteristic.getUuid().toString();
        if (id.contains("aa02")) {
            aa02.setValue(aa02Value);
            if (Arrays.equals(block, command(0xFF))) {
                expectResponse = true;
            } else if (expectResponse) {
                responseOk = Arrays.equals(block, aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", hex(eKey), xor(half1, half2)));
                expectResponse = false;
            }
        } else if (Arrays.equals(block, command(0x21))) {
            half1 = randomBytes(16);
            half2 = randomBytes(16);
            aa02Value = encrypt(half1, sessionIv);
            aa02.setValue(aa02Value);
            aa03.setValue(encrypt(half2, plus(sessionIv, 2)));
            reply(0);
        } else if (Arrays.equals(block, command(0x22))) {
            authenticated = responseOk;
            reply(responseOk ? 0 : 0xEE);
        } else if (Arrays.equals(block, command(0x30)) && authenticated) {
            open = true;
            reply(0xFE);
            notify(aafe, new byte[]{1});
        } else {
            reply(0xEE);
        }
    }

    /** The shackle is pushed closed: AAFE notifies 0. */
    public void close() {
        open = false;
        notify(aafe, new byte[]{0});
    }
}
