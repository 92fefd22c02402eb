package com.lanrevel.localcloud.crypto;

import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.Log;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FevCryptographyEngine {

    private Cipher                  encryptionCipher;
    private Cipher                  decryptionCipher;

    private ReentrantLock           decryptionLock = new ReentrantLock(true);
    private ReentrantLock           encryptionLock = new ReentrantLock(true);

    public FevCryptographyEngine(String cryptographicKey) {

        SecretKey   secretKey;

        // Derive the AES key from the MD5 digest of the cryptographic key
        secretKey = new SecretKeySpec(getMD5(cryptographicKey), "AES");

        // Initialize the ciphers
        this.initializeCiphers(secretKey);
    }


    /**
     * Initializes the encryption/decryption ciphers
     *
     */
    private void initializeCiphers(SecretKey secretKey) {

        byte[]                      initializationVector;
        AlgorithmParameterSpec      algorithmParameterSpec;

        // Create an initialization vector
        initializationVector    = new byte[]{  0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
                                               0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f};
        algorithmParameterSpec  = new IvParameterSpec(initializationVector);

        try {

            encryptionCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptionCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            encryptionCipher.init(Cipher.ENCRYPT_MODE, secretKey, algorithmParameterSpec);
            decryptionCipher.init(Cipher.DECRYPT_MODE, secretKey, algorithmParameterSpec);

        } catch (Exception e) {

            Log.fatal("Error while creating cipher keys.");
        }
    }

    /**
     * Encrypts data with the symmetric key.<br>
     *
     * @param unEncryptedData Data to encrypt.
     * @return The encrypted data if the call was successful. Null will be returned if the call fails.
     */
    public byte[] encrypt(byte[] unEncryptedData) {

        encryptionLock.lock();

        try {
            return encryptSynchronized(unEncryptedData);
        } finally {
            encryptionLock.unlock();
        }
    }

    /**
     * Encrypts data with the symmetric key.<br>
     *
     * @param unEncryptedData Data to encrypt.
     * @return The encrypted data if the call was successful. Null will be returned if the call fails.
     */
    public byte[] encryptSynchronized(byte[] unEncryptedData) {

        byte[]  encryptedData;

        encryptedData   =   null;

        try {

            encryptedData = encryptionCipher.doFinal(unEncryptedData);

        }catch (IllegalBlockSizeException e) {

            Log.fatal("Block size error during encryption: %s", e);

        }catch (BadPaddingException e) {

            Log.fatal("Bad padding error during encryption: %s", e);

        } catch (Exception e) {

            Log.fatal("Unknown error encrypting data: %s", e);
        }

        return encryptedData;
    }

    /**
     * Decrypts data that was encrypted using the symmetric key
     *
     * @param encryptedData Encrypted data
     * @return The unencrypted data
     */
    public byte[] decrypt(byte[] encryptedData) {

        decryptionLock.lock();

        try {
            return decryptSynchronized(encryptedData);
        } finally {
            decryptionLock.unlock();
        }
    }

    /**
     * Decrypts data that was encrypted using the symmetric key
     *
     * @param encryptedData Encrypted data
     * @return The unencrypted data
     */
    public byte[] decryptSynchronized(byte[] encryptedData) {

        byte[]          unEncryptedData;
        unEncryptedData = null;

        try {

            unEncryptedData = decryptionCipher.doFinal(encryptedData);

        } catch (Exception e) {

            throw new FevErrorException("decryption failed.");
        }

        return unEncryptedData;
    }

    /**
     * Returns the MD5 digest of the input, used as the AES key
     *
     * @param input The input to digest using the MD5 algorithm
     * @return The digest, or null on failure
     */
    private static byte[] getMD5(String input) {

        try {

            byte[] bytesOfMessage = input.getBytes("UTF-8");

            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(bytesOfMessage);

        } catch (Exception e) {
            return null;
        }
    }

}
