package app.base.core.lock;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.base.core.util.ByteUtils;

/**
 * A Smart Armor lock seen in a scan, with its cipher (AES/CBC/NoPadding under the server's key and
 * IV, data zero-padded to whole blocks) and the command it answers a session with.
 */
public class SmartArmorDevice implements Serializable {

    private String macAddress;
    private final transient BluetoothDevice device;
    // last session data answered, as hex
    private String lastData = "";

    public SmartArmorDevice(String macAddress, BluetoothDevice device) {
        this.macAddress = macAddress;
        this.device = device;
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * Returns null if the key or IV is not usable.
     */
    public byte[] encrypt(byte[] data, String keyHex, String ivHex) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ByteUtils.hexToBytes(keyHex), "AES"),
                    new IvParameterSpec(ByteUtils.hexToBytes(ivHex)));
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
        } catch (Exception e) {
            Log.e("SmartArmorDevice", "encrypt failed", e);
            return null;
        }
    }

    /**
     * Placeholder layout: opcode 01, then the session bytes, zero-padded to one 16-byte block. Hex
     * in, hex out.
     */
    public String buildCommand(String sessionHex) {
        StringBuilder cmd = new StringBuilder("01").append(sessionHex);
        while (cmd.length() < 32) {
            cmd.append('0');
        }
        return cmd.toString();
    }

    public String getLastData() {
        return lastData;
    }

    public void setLastData(String lastData) {
        this.lastData = lastData;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }
}
