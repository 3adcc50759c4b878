// Stand-in for the phone's Android Keystore (the "AndroidKeyStore" security provider), which Robolectric lacks.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The provider "AndroidKeyStore": RSA key pairs made with a KeyGenParameterSpec are kept in memory under the
 * spec's alias, each with a certificate that carries the public key. {@link #install()} puts it first in the list.
 */
public class AndroidKeyStore extends Provider {
    static final Map<String, KeyPair> KEYS = new LinkedHashMap<>();

    public AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory Android Keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Replaces any earlier copy and starts with no keys. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.insertProviderAt(new AndroidKeyStore(), 1);
        KEYS.clear();
    }

    /** The self-made certificate of a key pair: only its public key is of use. */
    static final class Cert extends Certificate {
        private final PublicKey key;

        Cert(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }

        @Override
        public byte[] getEncoded() {
            return key.getEncoded();
        }

        @Override
        public void verify(PublicKey k) throws java.security.SignatureException {
            // Always throws here, whereas the Android Keystore's certificate is self-signed and
            // verifies with its own public key.
            throw new java.security.SignatureException("not signed");
        }

        @Override
        public void verify(PublicKey k, String provider) throws java.security.SignatureException {
            throw new java.security.SignatureException("not signed");
        }

        @Override
        public String toString() {
            return "Certificate of " + key;
        }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("the Android Keystore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(spec.getKeySize());
                // A plain software RSA pair: its private key gives its encoding, whereas an
                // Android Keystore private key gives null from getEncoded, and none of the spec's
                // purposes or digests are enforced.
                KeyPair pair = rsa.generateKeyPair();
                KEYS.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair p = KEYS.get(alias);
            return p == null ? null : p.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[]{c};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair p = KEYS.get(alias);
            return p == null ? null : new Cert(p.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null here, whereas the Android Keystore gives the date an entry was made.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, new KeyPair(chain[0].getPublicKey(), (java.security.PrivateKey) key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // Throws here, whereas the Android Keystore can hold trusted certificate entries.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyPair> e : KEYS.entrySet()) {
                if (e.getValue().getPublic().equals(cert.getPublicKey())) {
                    return e.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android Keystore is not stored to a stream");
        }

        /**
         * Ignores both arguments, whereas the Android Keystore rejects a non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
