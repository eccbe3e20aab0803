/*
 * Checks Cryptor's file and byte-array round trips and the CRC helpers. The clear data is the nine
 * ASCII digits 123456789, and files go in the app's files folder under Robolectric.
 */
package com.evsara.mdt.cryptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptorTest {

    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void aFileEncryptsToRNCryptorV3AndDecryptsBack() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File clear = new File(dir, "r.xml");
        Files.write(clear.toPath(), CHECK);

        // Encrypts into a sibling .enc file; bytes 0 and 1 must be 3 and 1, the RNCryptor v3
        // version and options bytes.
        Cryptor.encryptDataFromFileToFile(clear.getPath(), clear.getPath() + ".enc");
        byte[] encrypted = Files.readAllBytes(new File(clear.getPath() + ".enc").toPath());
        assertEquals(3, encrypted[0]);
        assertEquals(1, encrypted[1]);

        Cryptor.decryptDataFromFileToFile(clear.getPath() + ".enc", dir + "/back.xml");
        assertArrayEquals(CHECK, Files.readAllBytes(new File(dir, "back.xml").toPath()));

        // Only the first half of a valid ciphertext is written, so decrypting it must return
        // false.
        Files.write(new File(dir, "cut.xml.enc").toPath(), Arrays.copyOf(encrypted, encrypted.length / 2));
        assertFalse(Cryptor.decryptDataFromFileToFile(dir + "/cut.xml.enc", dir + "/cut.xml"));
    }

    @Test
    public void tamperedDataDoesNotDecrypt() throws Exception {
        byte[] encrypted = Cryptor.encryptData(CHECK);
        // Flips the lowest bit of the final byte, which lies in the format's trailing HMAC, so
        // decryptData must return null.
        encrypted[encrypted.length - 1] ^= 1;
        assertNull(Cryptor.decryptData(encrypted));
    }

    @Test
    public void checksumsMatchTheirStandardCheckValues() throws Exception {
        // 0xCBF43926 is the standard CRC-32 check value for 123456789; the stream and file forms
        // of the 16-bit CRC must both give 0x31C3.
        assertEquals(0x31C3, CRC.icrc(new ByteArrayInputStream(CHECK)));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "check");
        Files.write(file.toPath(), CHECK);
        assertEquals(0xCBF43926L, CRC.CRC32WithFile(file.getPath()));
        assertEquals(0x31C3, CRC.CRC16WithFile(file.getPath()));
    }
}
