package com.evsara.mdt.media.codec;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * G.711 mu-law codec over a stream. Encoding reads 16-bit signed big-endian PCM and gives one
 * mu-law byte per sample; decoding reads mu-law bytes and gives 16-bit little-endian PCM.
 */
public class UlawCodecHelper {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private final InputStream in;
    private final boolean decode;

    public UlawCodecHelper(InputStream in, boolean decode) {
        this.in = new BufferedInputStream(in);
        this.decode = decode;
    }

    /** Converts the whole stream into out and returns the number of bytes written. */
    public int read(byte[] out) throws IOException {
        int n = 0;
        if (decode) {
            int u;
            while (n + 1 < out.length && (u = in.read()) != -1) {
                short s = decode((byte) u);
                out[n++] = (byte) s;
                out[n++] = (byte) (s >> 8);
            }
        } else {
            int hi;
            while (n < out.length && (hi = in.read()) != -1) {
                int lo = in.read();
                if (lo == -1) break;
                out[n++] = encode((short) ((hi << 8) | lo));
            }
        }
        return n;
    }

    private static byte encode(short pcm) {
        int sample = pcm;
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) sample = -sample;
        if (sample > CLIP) sample = CLIP;
        sample += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static short decode(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int exponent = (u >> 4) & 0x07;
        int sample = ((((u & 0x0F) << 3) + BIAS) << exponent) - BIAS;
        return (short) ((u & 0x80) != 0 ? -sample : sample);
    }
}
