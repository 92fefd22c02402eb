/*
 * Wraps RSA encryption and decryption around one public key built from a Base64 X.509 string held
 * in the class. A shared instance is created when the class loads and is handed out by
 * getPublicCryptographyEngine, but the constructor is public and each call makes a separate engine
 * that parses the same key. encrypt and decrypt each take the instance's fair lock, build a fresh
 * Cipher, run it once and release the lock in finally. encrypt turns every caught cryptographic
 * failure into a logged null, while decrypt returns null only when the algorithm is missing and
 * raises FevStreamException for the rest.
 */
package com.lanrevel.localcloud.crypto;

import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FevPublicCryptographyEngine {

    private final static String ALGORITHM   = "RSA";

    // Lock on the public key.
    private PublicKey                       publicKey           = null;
    /**
     * Fair lock, so waiting threads get it in arrival order; encrypt and decrypt both hold it, so
     * one instance runs one operation at a time.
     */
    private ReentrantLock                   publicKeyLock       = new ReentrantLock(true);

    // Static (singleton) crypto engine with public key
    private final static String  encodedPublicKeyString
            = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvaMMy7OlEP6gwXMtmPh1SscXB3BPUGN4r6yOWhxd2KLqsNS9ZBHdxxJEfL9sKRGY5UbvISFz645BhHFtGYIqEKL8uXvaCdN/bSMzC/9eFYpTRwLE0Qojg5hx+XAaGczxRQuCAjrnzyW07E+hUrnIeW24LMCSDZHFMsspST5WWlBSCDeP++uclXE1MYx4pUzlIp1PzDYqP0fjT5to9c2s1rFt1qAl4DzAO9BsfWO5O+1glWjR/ghFEUr1R1jHuDYO8SbWe7MfgiQFV67REsY6jvqtSi6vwvDPdh0AbmM2VSHmWb+PnvzUvt3jjFIKsS4yhAWikG5On69nV+IYzqSG/QIDAQAB";

    /**
     * Built during class initialization, so a key parse failure is logged at that point and the
     * shared engine is left with a null key.
     */
    private static FevPublicCryptographyEngine  publicCryptographyEngine = new FevPublicCryptographyEngine();

    static public FevPublicCryptographyEngine getPublicCryptographyEngine() {

        return publicCryptographyEngine;
    }

    public FevPublicCryptographyEngine() {

        byte[]              encodedPublicKey;
        X509EncodedKeySpec  publicKeySpec;
        KeyFactory          keyFactory;

        // Extract the public key (converting it from a string)
        encodedPublicKey = FevString.base64Decode(encodedPublicKeyString);
        try {

            // Create the key factory
            keyFactory =  KeyFactory.getInstance(ALGORITHM);

            // Create the public key
            publicKeySpec =  new X509EncodedKeySpec(encodedPublicKey);
            // If the algorithm is unavailable or the decoded bytes are not a valid key spec, the
            // catch blocks only log, and publicKey stays null.
            publicKey = keyFactory.generatePublic(publicKeySpec);

        } catch (InvalidKeySpecException e) {
            Log.fatal("Exception not handled " + e);
        } catch (NoSuchAlgorithmException e) {
            Log.fatal("Exception not handled " + e);
        }
    }

    /**
     * Encrypts data with the public key.<br>
     *
     * @param unencryptedData Data to encrypt.
     * @return encryptedData Encrypted data.
     */
    public byte[] encrypt(byte[] unencryptedData) {

        byte[]                  encryptedData;
        Cipher                  cipher;

        publicKeyLock.lock();
        try {

            encryptedData = null;

            // A new Cipher per call means no cipher state carries over between calls; the finally
            // block still unlocks on each early return below.
            cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // RSA processes a single block per doFinal, so input too large for the key raises
            // IllegalBlockSizeException, which is caught below and reported as a null result.
            encryptedData = cipher.doFinal(unencryptedData);

        } catch (NoSuchAlgorithmException e) {

            Log.fatal("Exception not handled " + e);
            return null;

        } catch (NoSuchPaddingException e) {

            Log.fatal("Exception not handled " +e);
            return null;

        } catch (InvalidKeyException e) {

            Log.fatal("Exception not handled " +e);
            return null;

        } catch (IllegalBlockSizeException e) {

            Log.fatal("Exception not handled " +e);
            return null;

        } catch (BadPaddingException e) {

            Log.fatal("Exception not handled " +e);
            return null;

        } finally {

            publicKeyLock.unlock();
        }

        return encryptedData;
    }

    /**
     * Decrypts data that was encrypted using the private key.<br>
     *
     * @param encryptedData Encrypted data.
     * @return unencryptedData Unencrypted data.
     */
    public byte[] decrypt(byte[] encryptedData) throws FevStreamException {

        byte[]      unencryptedData;
        Cipher      cipher;

        publicKeyLock.lock();
        try {
            unencryptedData = null;

            cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // Apart from a missing algorithm, every failure is rethrown as FevStreamException with
            // the cause attached, so callers see a stream error rather than a null.
            unencryptedData = cipher.doFinal(encryptedData);

        } catch (NoSuchAlgorithmException e) {

            Log.fatal("No such algorithm in decrypting with private key " + e);

            return null;

        } catch (NoSuchPaddingException e) {

            throw new FevStreamException("Error decrypting data with private key ", e);

        } catch (InvalidKeyException e) {

            throw new FevStreamException("Error decrypting data with private key ", e);

        } catch (IllegalBlockSizeException e) {

            throw new FevStreamException("Error decrypting data with private key ", e);

        } catch (BadPaddingException e) {

            throw new FevStreamException("Error decrypting data with private key ", e);

        } finally {

            publicKeyLock.unlock();
        }

        return unencryptedData;
    }

}
