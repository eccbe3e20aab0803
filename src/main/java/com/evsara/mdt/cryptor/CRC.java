/*
 * Computes file checksums two ways: a CRC-32 from java.util.zip.CRC32 over 32 KB reads, and a
 * 16-bit CRC read one byte at a time through a 256-entry table. A static initializer fills that
 * table with icrc1 once, before any method can run. HIBYTE, LOBYTE and SHORT mask ints so the
 * 16-bit arithmetic stays within bits 0 to 15.
 */
package com.evsara.mdt.cryptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRC {
    private static final int DEFAULT_BUFFER_SIZE = 8192 * 4; //32kB
    private static int icrctbl[] = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Entry i is high byte i shifted through eight rounds: for i=1, 0x0100 reaches 0x8000
            // after seven shifts, and the eighth gives 0x1021.
            icrctbl[i] = icrc1(SHORT(i << 8), (char) 0);
        }
    }

    public static long CRC32WithFile(String fileName) throws IOException {
        CRC32 crc = new CRC32();

        try (FileInputStream fis = new FileInputStream(fileName)) {

        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        int n;
        while ((n = fis.read(buf)) != -1) {
            crc.update(buf, 0, n);
        }
        }

        return crc.getValue();
    }

    public static int CRC16WithFile(String fileName) throws IOException {
        try (FileInputStream fis = new FileInputStream(fileName)) {
            return icrc(fis);
        }
    }


    public static int icrc(InputStream stream) throws IOException {
        // The register starts at 0, so an empty stream returns 0.
        int icrc_var = 0;
        int j;
        int b;
        while ((b = stream.read()) != -1) {
            // table-driven CRC-16 (CCITT polynomial 0x1021) update
            j = icrctbl[b ^ HIBYTE(icrc_var)];
            // The low byte moves into the high position, and SHORT drops the bits pushed past bit
            // 15.
            icrc_var = SHORT(LOBYTE(icrc_var) << 8 ^ j);
        }
        return icrc_var;
    }

    public static int icrc1(int crc, char onech) {
        int i, ul;
        ul = CRC.SHORT((crc ^ (onech << 8)));

        for (i = 0; i < 8; i++) {
            if ((ul & 0x8000) > 0)
                ul = CRC.SHORT((ul << 1)) ^ 0x1021;
            else
                ul = CRC.SHORT((ul << 1));
        }
        return ul;
    }

    public static int HIBYTE(int Integer_variable) {
        return ((Integer_variable >> 8) & 0xff);
    }

    public static int LOBYTE(int Integer_variable) {
        return ((Integer_variable) & 0xff);
    }

    public static int SHORT(int Integer_variable) {
        return (Integer_variable & 0xffff);
    }
}
