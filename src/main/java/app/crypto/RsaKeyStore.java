/*
 * Keeps one RSA key pair under a fixed alias in the Android keystore. The constructor creates the
 * pair when the alias is absent, and getPublicKeyXml later exports its public half as an
 * RSAKeyValue XML string. Generation uses KeyPairGeneratorSpec before API 23 and
 * KeyGenParameterSpec from 23 on. Both give 2048-bit keys with a certificate valid for one year
 * from creation. The constructor, hasKeyAlias and getPublicKeyXml catch their own errors and
 * answer with nothing, false or null instead of throwing.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

public class RsaKeyStore {

    private String logTag = "RSAOps";
    private String keyAlias = "com.astute.android.asymkeys";

    public RsaKeyStore(Context context) {
        // The pair persists across instances, so generation runs only when the alias is missing. A
        // failed lookup also reads as missing and triggers generation.
        if (!hasKeyAlias(keyAlias)) {
            try {
                generateKey(context);
            } catch (Exception ex) {
                // If generation fails no key exists, and getPublicKeyXml will then return null.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks whether the 'AndroidKeyStore' contains an entry for the given alias.
     *
     * @return true if the key pair is already in the 'AndroidKeyStore'
     */
    public boolean hasKeyAlias(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");

            // Keystore must be loaded before it can be accessed
            ks.load(null);

            if (ks.containsAlias(alias)) {
                return true;
            }
        } catch (Exception e) {

            // Any keystore error is logged and falls through to false.
            Log.e(logTag, e.getMessage(), e);
        }
        return false;
    }

    public void generateKey(Context context) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 1);
        AlgorithmParameterSpec spec;
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // Build.VERSION_CODES.M is API 23, the first level with KeyGenParameterSpec.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(keyAlias)
                    .setSubject(new X500Principal("CN=${mAlias}, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .setKeySize(2048)
                    .build();

        } else {
            // The key may encrypt and decrypt with OAEP or PKCS#1 padding and needs no user
            // authentication.
            spec = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(new X500Principal("CN=" + keyAlias))
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP, KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setUserAuthenticationRequired(false)
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime())
                    .setKeySize(2048)
                    .build();
        }
        kpg.initialize(spec);
        // The returned pair is discarded; the key is read back later by alias from the keystore.
        kpg.generateKeyPair();
    }

    public String getPublicKeyXml() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            // With no entry under the alias getCertificate yields null, and the resulting
            // NullPointerException is caught below.
            RSAPublicKey pk = (RSAPublicKey)  ks.getCertificate(keyAlias).getPublicKey();
            // toByteArray gives big-endian two's complement. A modulus with its top bit set
            // therefore gains a leading zero byte, and exponent 65537 encodes as bytes 01 00 01.
            String exponent = com.google.android.gms.common.util.Base64Utils.encode(pk.getPublicExponent().toByteArray());
            String res = "<RSAKeyValue><Modulus>" + com.google.android.gms.common.util.Base64Utils.encode(pk.getModulus().toByteArray()) + "</Modulus><Exponent>" + exponent + "</Exponent></RSAKeyValue>";
           Log.e(logTag, res);
            return  res;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
