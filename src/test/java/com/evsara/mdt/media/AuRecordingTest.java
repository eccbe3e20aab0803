/*
 * Runs recorded audio through the whole path: big-endian 16-bit PCM is encoded to mu-law, given a
 * 64-byte header by AudioHeaderManager, and decoded back to little-endian PCM. The header fields
 * and the round-trip error are checked against fixed sample values.
 */
package com.evsara.mdt.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsara.mdt.media.codec.UlawCodecHelper;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuRecordingTest {

    /**
     * Covers zero, small values and both 16-bit extremes, so index 9 is 32767 and index 10 is
     * -32768.
     */
    private static final short[] PCM = {0, 1, -1, 100, -100, 1000, -1000, 12345, -12345, 32767, -32768};

    @Test
    public void recordedPcmBecomesMuLawBehindA64ByteHeaderAndPlaysBack() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File pcm = new File(dir, "rec.pcm");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pcm))) {
            for (short s : PCM) out.writeShort(s);
        }
        // The buffer holds 22 bytes for 11 samples; the encoder gives one byte per sample, so only
        // the first n = 11 are filled.
        byte[] encoded = new byte[(int) pcm.length()];
        int n;
        try (FileInputStream in = new FileInputStream(pcm)) {
            n = new UlawCodecHelper(in, false).read(encoded);
        }
        assertEquals(PCM.length, n);
        // Standard G.711 mu-law codes: 0 encodes to 0xFF, 32767 to 0x80 and -32768 to 0x00.
        assertEquals((byte) 0xFF, encoded[0]);
        assertEquals((byte) 0x80, encoded[9]);
        assertEquals((byte) 0x00, encoded[10]);
        File au = new File(dir, "rec.au");
        try (FileOutputStream out = new FileOutputStream(au)) {
            out.write(encoded, 0, n);
        }

        byte[] header = AudioHeaderManager.createHeaderForFile_andSatId_andLocalCall_andGroupId_andAnsId(au.getPath(), 7, 1001, 3, 4);
        byte[] file = AudioHeaderManager.replaceHeaderForFile_withHeader(au.getPath(), header);
        ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.BIG_ENDIAN);
        assertEquals(".snd", new String(file, 0, 4, StandardCharsets.US_ASCII));
        // Sun .au fields after the magic: data offset 64, data size n, encoding 1 (8-bit mu-law),
        // 8000 Hz and one channel.
        assertEquals(64, b.getInt(4));
        assertEquals(n, b.getInt(8));
        assertEquals(1, b.getInt(12));
        assertEquals(8000, b.getInt(16));
        assertEquals(1, b.getInt(20));
        // In the annotation area, tags sit at 24 and 40, then the four ids passed above follow in
        // argument order at 44 to 56.
        assertEquals("cmet", new String(file, 24, 4, StandardCharsets.US_ASCII));
        assertEquals("rodi", new String(file, 40, 4, StandardCharsets.US_ASCII));
        assertEquals(7, b.getInt(44));
        assertEquals(1001, b.getInt(48));
        assertEquals(3, b.getInt(52));
        assertEquals(4, b.getInt(56));
        assertEquals(64 + n, file.length);

        byte[] decoded = new byte[2 * n];
        assertEquals(2 * n, new UlawCodecHelper(new ByteArrayInputStream(Arrays.copyOfRange(file, 64, file.length)), true).read(decoded));
        ByteBuffer played = ByteBuffer.wrap(decoded).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : PCM) {
            int back = played.getShort();
            // Mu-law error grows with amplitude, so the tolerance is max(8, |s|/16): 8 for small
            // samples, 771 for 12345.
            assertTrue(s + " came back as " + back, Math.abs(back - s) <= Math.max(8, Math.abs(s) / 16));
        }
        assertArrayEquals(Arrays.copyOf(encoded, n), Arrays.copyOfRange(file, 64, file.length));
    }
}
