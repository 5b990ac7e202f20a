// Stand-in for the phone's "AndroidKeyStore" JCA provider, which Robolectric does not have: a
// KeyStore kept in memory and an AES KeyGenerator that stores its key under the spec's alias.
package com.dalderen.stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    private static final String NAME = "AndroidKeyStore";

    // The keys, by alias, for as long as the process runs.
    private static final Map<String, Key> keys = new HashMap<>();

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android Keystore");
        put("KeyStore." + NAME, KeyStoreSpi.class.getName());
        put("KeyGenerator.AES", AesKeyGeneratorSpi.class.getName());
    }

    /**
     * Installs the provider, as a phone has it. A provider of that name left by another class
     * loader (another Robolectric sandbox) is replaced.
     */
    public static synchronized void install() {
        if (Security.getProvider(NAME) instanceof AndroidKeyStoreProvider) {
            return;
        }
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class KeyStoreSpi extends java.security.KeyStoreSpi {

        /**
         * This stub ignores the stream and password, whereas the phone's provider rejects a
         * non-null InputStream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android Keystore is not written to a stream");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (keys) {
                return keys.get(alias);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            synchronized (keys) {
                keys.put(alias, key);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are stored as Key objects");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (keys) {
                keys.remove(alias);
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (keys) {
                return keys.containsKey(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (keys) {
                return Collections.enumeration(new HashMap<>(keys).keySet());
            }
        }

        @Override
        public int engineSize() {
            synchronized (keys) {
                return keys.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        // Only secret keys are kept, so there are no certificates.

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificates are not kept");
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }

    public static final class AesKeyGeneratorSpi extends javax.crypto.KeyGeneratorSpi {

        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is needed");
            }
            this.spec = (KeyGenParameterSpec) params;
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is needed");
        }

        /**
         * A random AES key of the spec's size (128 bits when unset), stored under its alias.
         */
        @Override
        protected SecretKey engineGenerateKey() {
            int bits = spec.getKeySize() > 0 ? spec.getKeySize() : 128;
            byte[] material = new byte[bits / 8];
            random.nextBytes(material);
            // This stub hands back a plain SecretKeySpec holding the raw bytes, so getEncoded
            // gives the material and any cipher mode accepts the key. A key made by the phone's
            // keystore keeps its material inside and may only be used with the purposes, block
            // modes and paddings named in the spec.
            SecretKey key = new SecretKeySpec(material, "AES");
            synchronized (keys) {
                keys.put(spec.getKeystoreAlias(), key);
            }
            return key;
        }
    }
}
