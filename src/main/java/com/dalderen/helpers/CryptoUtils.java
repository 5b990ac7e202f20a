/*
 * Encrypts and decrypts strings with AES-GCM under a key kept in the Android Keystore, and
 * computes Base64 HMACs. encrypt and decrypt both fetch the key through getOrCreateKey, so
 * whichever runs first creates the key. The ciphertext format is Base64 (NO_WRAP) of a 12-byte IV
 * followed by the GCM output, and decrypt splits it at byte 12. Text can only be decrypted with
 * the same keystore key that encrypted it.
 */
package com.dalderen.helpers;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Alias is "com_dalderen_rsa"; getOrCreateKey uses only the AES alias.
     */
    private static final String rsaKeyAlias = "com.dalderen".replace(".", "_") + "_rsa";
    /**
     * Resolves to "com_dalderen_aes", the single keystore alias that encrypt and decrypt rely on.
     */
    private static final String aesKeyAlias = "com.dalderen".replace(".", "_") + "_aes";

    /**
     * Null or empty input comes back unchanged, mirroring encrypt. If the data was altered or a
     * different key is used, doFinal throws because the 128-bit GCM tag fails to verify.
     */
    public static String decrypt(String encryptedData) throws Exception {
        if ((encryptedData == null) || encryptedData.isEmpty()) {
            return encryptedData;
        }

        // The first 12 bytes are the IV written by encrypt, and the remaining bytes are ciphertext
        // with the tag appended.
        byte[] ivAndEncrypted = Base64.decode(encryptedData, Base64.NO_WRAP);
        byte[] iv = Arrays.copyOfRange(ivAndEncrypted, 0, 12);

        // Configure AES-GCM parameters
        GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] encrypted = Arrays.copyOfRange(ivAndEncrypted, 12, ivAndEncrypted.length);

        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), parameterSpec);

        byte[] raw = cipher.doFinal(encrypted);

        return new String(raw);
    }

    public static String hmacSha256(String data, String hmacKey) throws Exception {
        return hmac("HmacSHA256", data, hmacKey);
    }

    /**
     * Both key and data use the platform default charset. For HmacSHA256 the 32-byte result
     * becomes a 44-character Base64 string with no line breaks.
     */
    public static String hmac(String algorithm, String data, String hmacKey) throws Exception {
        final Mac mac = Mac.getInstance(algorithm);
        final SecretKeySpec keySpec = new SecretKeySpec(hmacKey.getBytes(), algorithm);
        mac.init(keySpec);
        byte[] hmacBytes = mac.doFinal(data.getBytes());
        return Base64.encodeToString(hmacBytes, Base64.NO_WRAP);
    }

    /**
     * Loads the AndroidKeyStore and generates the AES key under aesKeyAlias only if that alias is
     * missing, so every later call reuses the same key.
     */
    private static Key getOrCreateKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The keystore has to be loaded before containsAlias or getKey can be called, and
        // AndroidKeyStore takes null here.
        keyStore.load(null);

        // Randomized encryption is turned off because encrypt passes its own IV, which the
        // keystore would otherwise refuse in encrypt mode.
        if (!keyStore.containsAlias(aesKeyAlias)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec keyGenParams = new KeyGenParameterSpec.Builder(
                    aesKeyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false) // We'll use a custom IV
                    .build();
            keyGenerator.init(keyGenParams);
            keyGenerator.generateKey();
        }
        return keyStore.getKey(aesKeyAlias, null);
    }

    // Encrypt: Use Android Keystore and secure IV!
    public static String encrypt(String text) throws Exception {

        // Null or empty text is returned as is without encrypting. For "abc", the output is 3
        // ciphertext bytes plus a 16-byte tag plus a 12-byte IV, which is 31 bytes and encodes to
        // 44 Base64 characters.
        if ((text == null) || text.isEmpty()) {
            return text;
        }

        // Generate a random 12-byte IV
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[12];
        random.nextBytes(iv);

        // Configure AES-GCM parameters
        GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

        // Encrypt your sensitive data
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(), parameterSpec);
        byte[] encrypted = cipher.doFinal(text.getBytes());

        // Store IV + Encrypted data together
        ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + encrypted.length);
        // The IV must come first because decrypt reads exactly the first 12 bytes as the IV.
        byteBuffer.put(iv);
        byteBuffer.put(encrypted);

        return Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
    }
}
