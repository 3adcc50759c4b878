/*
 * Wraps a raw key and runs single-shot AES encryption, building a fresh Cipher on each call. With
 * no padding, input length must be a multiple of the 16-byte block.
 */
package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private byte[] keyBytes;

    public AesCipher(byte[] key){
        keyBytes = key;
    }

    public byte[] encrypt(byte[] clear) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);

        return cipher.doFinal(clear);
    }

    private Cipher createCipher(int mode) throws Exception {
        // Key length must be a valid AES size (16, 24 or 32 bytes), or init throws.
        SecretKeySpec k = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, k);
        return cipher;
    }
}
