/*
 * Runs the self-check testIcrc of the CRCHelper in this test package. Then it checks that
 * CRC.CRC16WithFile on a 5000-byte temp file equals com.telnoria.common.util.CRCHelper.icrc over
 * the same bytes, read back through FileUtils.getBytesFromFile.
 */
package com.telnoria.common.test;

import static org.junit.Assert.assertEquals;

import com.evsara.mdt.cryptor.CRC;
import com.telnoria.common.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CRCHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checksumsAFile() throws Exception {
		new CRCHelper().testIcrc();

		File f = tmp.newFile("sample.bin");
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			// The cast keeps the low 8 bits, so values wrap: i = 9 gives 286, stored as 30. Since
			// 31 is odd, the pattern repeats every 256 bytes.
			data[i] = (byte) (i * 31 + 7);
		}
		Files.write(f.toPath(), data);
		byte[] read = FileUtils.getBytesFromFile(f);

		assertEquals(CRC.CRC16WithFile(f.getPath()),
				com.telnoria.common.util.CRCHelper.icrc(0, new ByteArrayInputStream(read), (short) 0, 0));
	}
}
