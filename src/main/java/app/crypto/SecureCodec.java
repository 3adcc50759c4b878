package app.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SecureCodec {

    private static byte[] zeroBlock = new byte[16];

    public static byte[] seal(byte[] key, byte[] clear) {
        byte[] padClear = Arrays.copyOf(clear, 16);
        try {
            // encrypt plain data
            byte[] encrypted = encryptBlock(padClear, key);
            // take the last 4 bytes of encrypted data
            byte[] mac = Arrays.copyOfRange(encrypted, encrypted.length - 4, encrypted.length);
            // append the last 4 bytes to the clear data
            return concat(clear, mac);
        } catch (Exception ex) {
            return null;
        }
    }

    public static byte[] open(byte[] key, byte[] cipher) {
        // the last 4 bytes of cipher are the expected mac
        String expectedMac = toHex(Arrays.copyOfRange(cipher, cipher.length - 4, cipher.length));
        // lets take the cipher without the last four bytes
        byte[] cipherData = Arrays.copyOf(cipher, cipher.length - 4);
        // pad it
        cipherData = Arrays.copyOf(cipherData, 16);
        try {

            byte[] encrypted = encryptBlock(cipherData, key);
            byte[] encryptedZero = encryptBlock(cipherData, zeroBlock);
            // take the last four bytes of encrypted as actual mac
            String actualMac = toHex(Arrays.copyOfRange(encrypted, encrypted.length - 4, encrypted.length));
            String actualMacZero = toHex(encryptedZero);

            // check encrypted mac and mac against stated mac
            if (!expectedMac.equals(actualMac) && !expectedMac.equals(actualMacZero))  {
                return null;
            }

            // take first 6 bytes of encrypted data
            byte[] prefix = Arrays.copyOfRange(encrypted, 0, 6);

            // keystream block
            byte[] pk = Arrays.copyOf(prefix, 16);
            byte[] keyStream = encryptBlock(pk, key);

            // take the last four bytes of the keystream block
            byte[] mac = Arrays.copyOfRange(keyStream, keyStream.length - 4, keyStream.length);

            return concat(prefix,  mac);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // utility function to concatenate two byte arrays
    private static byte[] concat(byte[] first, byte[] second) {
        ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
        try {
            outputSteam.write(first);
            outputSteam.write(second);
            return outputSteam.toByteArray();
        } catch (IOException ex) {
            return new byte[10];
        }
    }

    // utility function to perform AES encryption
    private static byte[] encryptBlock(byte[] block, byte[] key) {
        AesCipher cipher = new AesCipher(key);
        byte[] result = null;
        try {
            result = cipher.encrypt(block);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static String toHex(byte [] arr){
        final char[] hexArray = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] chars = new char[2 * arr.length];

        for(int v = 0; v < arr.length; ++v) {
            int unsignedByte = arr[v] & 255;
            chars[v * 2] = hexArray[unsignedByte >>> 4];
            chars[v * 2 + 1] = hexArray[unsignedByte & 15];
        }

        return new String(chars);
    }

    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        int size = 0;
        for (int i = 0; i < hex.length() + 2; i = i + 2) {
            if (i != 0) {
                bytes[size] = (byte) Integer.parseInt("" + hex.charAt(i - 2) + hex.charAt(i - 1), 16);
                size ++;
            }
        }
        return bytes;
    }
}
