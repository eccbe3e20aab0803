/*
 * Encrypts a file and moves the ciphertext into place, retrying up to a given count and delegating
 * encryption to Cryptor and file operations to FileMgr. Each attempt first clears both the
 * intermediate and final paths. It then encrypts to the intermediate path and moves that file to
 * the destination with overwrite. The loop stops at the first attempt where both steps succeed.
 * After the loop the intermediate file is always removed, and on failure the destination is
 * removed too.
 */
package com.evsara.mdt.cryptor;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;

import java.io.IOException;

import org.cryptonode.jncryptor.CryptorException;

public class CryptorMgr {
    private String defaultFolder;

    public CryptorMgr(String defaultFolder) throws IllegalArgumentException {
        // Because of this check, defaultFolder is only assigned when FileMgr.isFolder accepts the
        // path.
        if (!FileMgr.isFolder(defaultFolder))
            throw new IllegalArgumentException("Folder does not exist");

        this.defaultFolder = defaultFolder;

    }

    public static boolean encryptDataFromFileToFile(String filePathOrigin, String destinationPath) throws IOException, CryptorException {
        return Cryptor.encryptDataFromFileToFile(filePathOrigin, destinationPath);
    }


    public static boolean encryptAndMoveFile(String originFile, String encryptedFile, String destinationFile, int MaxNumAttempts) throws IOException {
        int numAttempts = 0;
        // Starting as failed means a MaxNumAttempts of zero or less skips the loop and returns
        // false, logging 0 attempts, after the cleanup.
        boolean hasFailed = true;

        for (int i = 0; i < MaxNumAttempts; i++) {
            Logger.log(2, " {} attempt to encrypt file:{} to file:{} and move to file:{}", i + 1, originFile, encryptedFile, destinationFile);
            numAttempts=i+1;
            hasFailed =false;

            // Clearing both paths first keeps leftovers from an earlier attempt from being taken
            // as this attempt's output.
            FileMgr.rmFileIfExists(encryptedFile);
            FileMgr.rmFileIfExists(destinationFile);

            try {
                // Only CryptorException is caught here, so an IOException from reading, writing or
                // the later move escapes the method and skips both the remaining retries and the
                // final cleanup.
                hasFailed = !Cryptor.encryptDataFromFileToFile(originFile, encryptedFile);
            } catch (CryptorException e) {
                hasFailed = true;
                Logger.log(5, "CRYPT: Error in encrypting file {} to file {}", originFile, encryptedFile,e);
            }
            // only move the encrypted file when encryption succeeded
            if (!hasFailed) {
                hasFailed = !FileMgr.mvFileWithOverwrite(encryptedFile, destinationFile,true);
            }

            if (hasFailed) {
                Logger.log(4, "CRYPT: {} time attempt to decrypt and move file {} failed!", i + 1, originFile);
            } else {
                break;
            }
        }

        if (hasFailed) {
            Logger.log(5, "failed on {} attempt(s) to encrypt file:{} to file:{} and move to file:{}", numAttempts, originFile, encryptedFile, destinationFile);
            FileMgr.rmFileIfExists(encryptedFile);
            FileMgr.rmFileIfExists(destinationFile);
        } else {
            Logger.log(2, "success on {} attempt to encrypt file:{} to file:{} and move to file:{}", numAttempts, originFile, encryptedFile, destinationFile);
            FileMgr.rmFileIfExists(encryptedFile);
        }
        return (!hasFailed);
    }
}
