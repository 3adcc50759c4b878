package app.base.core.util;

import app.crypto.SecureCodec;

/**
 * Hex conversions for BLE payloads, on SecureCodec's hex.
 */
public class ByteUtils {

    /**
     * Upper-case hex of the bytes; with spaced, the bytes are separated by one space.
     */
    public static String toHexString(byte[] data, boolean spaced) {
        String hex = SecureCodec.toHex(data);
        if (!spaced) {
            return hex;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * Bytes of a hex string of even length (either case).
     */
    public static byte[] hexToBytes(String hex) {
        return SecureCodec.fromHex(hex);
    }
}
