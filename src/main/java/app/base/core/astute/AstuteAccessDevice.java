package app.base.core.astute;

import android.bluetooth.BluetoothDevice;

import app.shared.core.access.AdvertisementParser;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An Astute Access lock seen in a scan: the device id and battery level it advertises, and the
 * block cipher of its session (AES/CBC/NoPadding, one block per message, the IV a 128-bit counter).
 */
public class AstuteAccessDevice implements Serializable {

    private String macAddress;
    private final String name;
    private final transient BluetoothDevice device;
    private final int batteryLevel;

    public AstuteAccessDevice(String macAddress, BluetoothDevice device, int batteryLevel) {
        this.macAddress = macAddress;
        this.name = device.getName();
        this.device = device;
        this.batteryLevel = batteryLevel;
    }

    public AstuteAccessDevice(String macAddress, String name, BluetoothDevice device) {
        this.macAddress = macAddress;
        this.name = name;
        this.device = device;
        // the advertised name carries the battery level, as the scan reads it
        this.batteryLevel = (Integer) new AdvertisementParser().parse(name).get("battery");
    }

    public static byte[] decrypt(byte[] block, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(block);
    }

    /**
     * The IV read as an unsigned big-endian number plus n, as a new 16-byte array.
     */
    public static byte[] incrementIv(byte[] iv, int n) {
        byte[] sum = new BigInteger(1, iv).add(BigInteger.valueOf(n)).toByteArray();
        byte[] out = new byte[16];
        int len = Math.min(sum.length, 16);
        System.arraycopy(sum, sum.length - len, out, 16 - len, len);
        return out;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }
}
