package com.telnoria.common.util;

/**
 * Byte conversions for the audio headers, which are big-endian.
 */
public final class BytesUtil
{
  private BytesUtil()
  {
  }

  public static byte[] intToByteArray(int value)
  {
    return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
  }
}
