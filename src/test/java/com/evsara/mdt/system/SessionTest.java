/*
 * Starts the framework, creates a test descriptor and a session for one test code and pin, and
 * writes one plain-text response through the session. It then checks what lands on disk: one
 * encrypted file queued in the session folder, named from group, item and a checksum of the clear
 * text, and a descriptor that counts the response. The folders it made are removed at the end.
 */
package com.evsara.mdt.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evsara.mdt.MdtTestSystem;
import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.PlainTextResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SessionTest {

    @Test
    public void aWrittenResponseIsEncryptedAndQueuedForUploadUnderItsChecksum() throws Exception {
        MdtTestSystem.start();
        String testPath = TestMgr.getTestPath("83547007", "23456789");
        new TestDescriptor(testPath);
        // The same "1001" is passed to formSessionFolderPath_localCall below, so that lookup
        // resolves to the folder this session writes to.
        Session session = new Session("1001", "83547007", "23456789", null);
        session.startSession("42");

        PlainTextResponse response = new PlainTextResponse();
        response.setGroupId(3);
        response.setItemId(12);
        response.setFinalText("the answer");
        session.writeResponse(response);

        String sessionPath = Session.formSessionFolderPath_localCall("83547007", "23456789", "1001");
        File[] queued = new File(sessionPath).listFiles();
        assertEquals(1, queued.length);
        byte[] clear = "the answer".getBytes(StandardCharsets.UTF_8);
        // The expected name is group.item.txt plus the checksum of the clear bytes. For example,
        // group 3 and item 12 give "3.12.txt." followed by the CRC of "the answer", so the
        // checksum covers the plain text, not the encrypted file.
        assertEquals("3.12.txt." + CRC.icrc(new ByteArrayInputStream(clear)), queued[0].getName());
        assertArrayEquals(clear, Cryptor.decryptData(Files.readAllBytes(queued[0].toPath())));
        // No clear copy is left in the test folder, yet the descriptor still records the response
        // under "3.12.txt".
        assertFalse(new File(testPath, "3.12.txt").exists());
        TestDescriptor descriptor = TestDescriptor.getReadOnlyCopy(testPath);
        assertEquals(1, descriptor.getResponseCnt());
        assertNotNull(descriptor.getResponses().get("3.12.txt"));
        // The queued file is longer than the 10 clear bytes, so it is not the plain text stored as
        // is.
        assertTrue(queued[0].length() > clear.length);

        // the upload daemon of the started framework is not to find this test
        for (String folder : new String[] {sessionPath, testPath}) {
            FileMgr.rmFolderContent(folder);
            FileMgr.rmFolder(folder);
        }
    }
}
