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

        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private Cipher createCipher(int mode) throws Exception {
        byte[] key = keyBytes;
        SecretKeySpec k = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, k);
        return cipher;
    }
}
