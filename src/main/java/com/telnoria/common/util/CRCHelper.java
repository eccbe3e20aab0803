package com.telnoria.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksums: icrc is the table-driven 16-bit CRC with polynomial 0x1021 (as in
 * com.evsara.mdt.cryptor.CRC), calculateCRC is CRC-32.
 */
public final class CRCHelper
{
  private static final int[] TABLE = new int[256];
  private static final int[] REVERSED = new int[256];

  static
  {
    for (int i = 0; i < 256; i++)
    {
      int c = i << 8;
      for (int b = 0; b < 8; b++)
        c = ((c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1) & 0xffff;
      TABLE[i] = c;
      REVERSED[i] = Integer.reverse(i) >>> 24;
    }
  }

  private CRCHelper()
  {
  }

  /**
   * Continues crc over the stream. jinit &gt;= 0 starts instead from jinit in both bytes; jrev &lt; 0
   * reverses the bits of each byte and of the result (the reversed CRC).
   */
  public static int icrc(int crc, InputStream in, short jinit, int jrev) throws IOException
  {
    int word = crc & 0xffff;
    if (jinit >= 0)
      word = (jinit & 0xff) | ((jinit & 0xff) << 8);
    else if (jrev < 0)
      word = reverse(word);
    int b;
    while ((b = in.read()) != -1)
      word = (TABLE[(jrev < 0 ? REVERSED[b] : b) ^ (word >>> 8)] ^ (word << 8)) & 0xffff;
    return jrev >= 0 ? word : reverse(word);
  }

  public static long calculateCRC(byte[] bytes)
  {
    CRC32 crc = new CRC32();
    crc.update(bytes);
    return crc.getValue();
  }

  private static int reverse(int word)
  {
    return REVERSED[word >>> 8] | (REVERSED[word & 0xff] << 8);
  }
}
