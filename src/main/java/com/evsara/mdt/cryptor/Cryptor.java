/*
 * Wraps JNCryptor's AES-256 password-based format around one static passphrase to encrypt and
 * decrypt byte arrays, strings and files, with FileMgr doing all file reads and writes. The two
 * directions report errors differently. Encryption lets CryptorException propagate to the caller.
 * Decryption catches it, logs it at level 5 and returns null, and the file-writing decrypt methods
 * turn that null into a false result.
 */
package com.evsara.mdt.cryptor;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.PasswordKey;

public class Cryptor {
    public static final int BUFFER_SIZE = 256;
    private static PasswordKey encryptionKey = null;
    private static PasswordKey hmacKey = null;

    private static String passphrase = "PASSPHRASE_PLACEHOLDER";
    static {
        // Runs when the class loads, so refreshKeys has already been called before any other
        // static method here executes.
        refreshKeys();
    }

    public static void refreshKeys() {
        try {
            encryptionKey = new AES256JNCryptor().getPasswordKey(passphrase.toCharArray());
            hmacKey = new AES256JNCryptor().getPasswordKey(passphrase.toCharArray());
        } catch (CryptorException e) {
        }
    }

    public static byte[] encryptData(byte[] dataToEncrypt) throws CryptorException {
        AES256JNCryptor cryptor = new AES256JNCryptor();
        // A new cryptor per call keeps no state between calls, and decryptData reads the output
        // back with the same passphrase.
        return cryptor.encryptData(dataToEncrypt, passphrase.toCharArray());
    }

    public static byte[] encryptData(String strToEncrypt, Charset charset) throws CryptorException {
        // The charset fixes which bytes are encrypted, so whoever decrypts must decode with the
        // same charset to recover the string.
        return encryptData(strToEncrypt.getBytes(charset));
    }

    public static byte[] encryptDataFromContentsOfFile(String filePathToEncrypt) throws IOException, CryptorException {
        // The whole file is loaded into memory before encryption, and read errors propagate as
        // IOException.
        byte[] dataToEncrypt = FileMgr.readFile(filePathToEncrypt);
        return encryptData(dataToEncrypt);
    }

    public static boolean encryptDataToFile(byte[] dataToEncrypt, String destinationPath) throws IOException, CryptorException {
        byte[] encryptedData = encryptData(dataToEncrypt);
        FileMgr.writeByteBufferToFile(encryptedData, new File(destinationPath));
        // Failure is reported only by an exception, so reaching this line means both encryption
        // and the write completed.
        return true;
    }

    public static boolean encryptDataFromFileToFile(String originFile, String destinationFile) throws IOException, CryptorException {
        byte[] encryptedData = encryptDataFromContentsOfFile(originFile);
        FileMgr.writeByteBufferToFile(encryptedData, new File(destinationFile));

        return true;
    }

    public static byte[] decryptData(byte[] dataToDecrypt) {
        AES256JNCryptor cryptor = new AES256JNCryptor();
        try {
            byte[] decryptedData = cryptor.decryptData(dataToDecrypt, passphrase.toCharArray());
            return decryptedData;
        } catch (CryptorException e) {
            Logger.log(5, e.getLocalizedMessage() + "\n");
            e.printStackTrace();

            // Callers treat null as failure: decryptDataToFile and decryptDataFromFileToFile both
            // return false on it.
            return null;
        }
    }

    public static byte[] decryptDataFromContentsOfFile(String filePathToDecrypt) throws IOException {

        Stopwatch stopwatch = new Stopwatch();
        // Reading and decrypting are timed and logged separately at level 1, so slow disk access
        // can be told apart from slow decryption.
        stopwatch.start();
        byte[] dataToDecrypt = FileMgr.readFile(filePathToDecrypt);
        stopwatch.stop();
        Logger.log(1, "reading file:{} in:{}", filePathToDecrypt, stopwatch.getRuntimeInString());

        stopwatch.start();
        byte[] decryptedData = decryptData(dataToDecrypt);
        stopwatch.stop();
        Logger.log(1, "decrypting file:{} in:{}", filePathToDecrypt, stopwatch.getRuntimeInString());

        // Null here means decryption failed, while read errors throw IOException instead.
        return decryptedData;

    }

    /**
     * The result is false when decryptData returned null, and true otherwise unless an IOException escapes.
     */
    public static boolean decryptDataToFile(byte[] dataToDecrypt, String destinationPath) throws IOException {
        byte[] decryptedData = decryptData(dataToDecrypt);
        if (decryptedData == null) {
            return false;
        }
        FileMgr.writeByteBufferToFile(decryptedData, new File(destinationPath));
        return true;
    }

    public static boolean decryptDataFromFileToFile(String originFile, String destinationFile) throws IOException {
        Logger.log(2, "Decrypting {} to {}", originFile, destinationFile);
        byte[] decryptedData = decryptDataFromContentsOfFile(originFile);
        // Nothing is written to destinationFile on this path, so a failed decryption leaves
        // whatever was at that path untouched.
        if (decryptedData == null) {
            Logger.log(5, "Failed Decrypting {} to {}", originFile, destinationFile);
            return false;
        }
        FileMgr.writeByteBufferToFile(decryptedData, new File(destinationFile));
        Logger.log(2, "Done Decrypting {} to {}", originFile, destinationFile);

        return true;
    }

    public static boolean encryptDataUsingStreamFromFile_toFile(String filePathOrigin, String destinationPath) {
        return false;
    }

    public static boolean decryptDataUsingStream(String filePathToDecrypt, String destinationPath) {
        return false;
    }
}
