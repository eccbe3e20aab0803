/*
 * Turns one audio file into another file type and format through the Java Sound API. convert
 * checks the file names, resolves the target file type and encoding, and opens the source as an
 * AudioInputStream. It then wraps that stream step by step: decode to PCM, change the channel
 * count, change sample size and byte order, change the sample rate, and encode to the target
 * encoding. Each step runs only when the current stream format differs from the wanted value, and
 * each step that runs is followed by a one-second pause. The private helpers each build one
 * AudioFormat from the current stream and ask AudioSystem for a converting stream.
 */
package com.telnoria.common.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;

/**
 * Converts audio files between encodings, sample sizes, channel counts and
 * sample rates, e.g. to telephony ULaw format.
 */
public class AudioConverter {

    /**
     * Tolerance used by equals when comparing sample rates; 8000.0 against 8000.0 differs by 0 and
     * matches, while any whole-hertz difference is far above it.
     */
    private static final float DELTA = 0.000000001f;
    private static Logger logger = Logger.getLogger(AudioConverter.class);
    /**
     * Encoding names accepted by the encoding argument of convert; getEncoding matches them
     * ignoring case.
     */
    public static final String ULAW_FORMAT = "ULAW";
    public static final String ALAW_FORMAT = "ALAW";
    public static final String PCM_SIGNED_FORMAT = "PCM_SIGNED";
    public static final String PCM_UNSIGNED_FORMAT = "PCM_UNSIGNED";

    public AudioConverter() {
        super();
    }

    /**
     * Throws IllegalArgumentException for a null file name or an unknown target type, and
     * IOException or UnsupportedAudioFileException when Java Sound cannot read the source; a step
     * with no installed converter makes AudioSystem.getAudioInputStream throw
     * IllegalArgumentException.
     */
    public static void convert(String sourcefile, String targetfile,
            String targetTypeName, String encoding, int channels,
            int sampleSizeInBits, float sampleRate) throws UnsupportedAudioFileException,
            IOException {
        // parameters given as AudioSystem.NOT_SPECIFIED are taken from the
        // source; an unknown encoding keeps the source encoding.

        if (sourcefile == null || targetfile == null) {
            logger.error("You have to provide both sourcefile and targetfile names!");
            throw new IllegalArgumentException("You have to provide both sourcefile and targetfile names!");
        }

        File inputFile = new File(sourcefile);
        File outputFile = new File(targetfile);

        // The type name is matched against file extensions, so it must be an extension such as au
        // or wav with exact case; on no match the supported extensions are logged at debug level
        // before the exception.
        AudioFileFormat.Type targetType = AudioUtils.findTargetType(targetTypeName);
        if (targetType == null) {
            logger.error("Unknown target file type. "
                    + "Check the log file for supported Target files.");
            AudioUtils.listSupportedTargetTypes();
            throw new IllegalArgumentException("Unknown target file type: " + targetTypeName);
        }

        // detemine target encoding
        AudioFormat.Encoding targetEncoding = getEncoding(encoding);
        //getting source file info
        AudioFileFormat.Type sourceType =
                AudioSystem.getAudioFileFormat(inputFile).getType();
        // convert
        AudioInputStream sourceStream =
                AudioSystem.getAudioInputStream(inputFile);
        // Everything after opening runs inside this try, so the stream last assigned to
        // sourceStream is closed even when a conversion or the write throws.
        try {
        AudioFormat sourceFormat = sourceStream.getFormat();

        // keep track of property changes
        boolean propertyChangeNeeded = false;

        if (logger.isDebugEnabled()) {
            logger.debug("source format: " + sourceFormat);
        }
        if (targetEncoding == null) {
            // encoding is optional.
            targetEncoding = sourceFormat.getEncoding();
        }

        // config each parameter if needed.
        if (sampleRate == AudioSystem.NOT_SPECIFIED) {
            // Example: a 44100 Hz stereo 16-bit source called with NOT_SPECIFIED for rate, size
            // and channels ends up with 44100, 16 and 2, so only an encoding change can happen
            // below.
            sampleRate = sourceFormat.getSampleRate();
        }
        if (sampleSizeInBits == AudioSystem.NOT_SPECIFIED) {
            sampleSizeInBits = sourceFormat.getSampleSizeInBits();
        }
        if (channels == AudioSystem.NOT_SPECIFIED) {
            channels = sourceFormat.getChannels();
        }

        //important: we need the endianness of the source file to do
        //sample size conversion.
        boolean bigEndian = sourceFormat.isBigEndian();
        // first: decode to PCM if needed.
        if (!AudioUtils.isPcm(sourceFormat.getEncoding())) {
            // do the conversion
            if (logger.isDebugEnabled()) {
                logger.debug("converting to PCM...");
            }
            // 8-bit sources other than ULAW/ALAW decode to unsigned PCM, all others to signed PCM
            AudioFormat.Encoding pcmEncoding = AudioFormat.Encoding.PCM_SIGNED;
            if (sourceFormat.getSampleSizeInBits() == 8
                    && !AudioFormat.Encoding.ULAW.equals(sourceFormat.getEncoding())
                    && !AudioFormat.Encoding.ALAW.equals(sourceFormat.getEncoding())) {
                pcmEncoding = AudioFormat.Encoding.PCM_UNSIGNED;
            }
            // convert
            sourceStream = convertEncoding(pcmEncoding, sourceStream);
            // Pauses the calling thread for one second after the conversion step; the stream
            // itself is not changed by this.
            sleep(1000);
            if (logger.isDebugEnabled()) {
                logger.debug("stream: " + sourceStream);
                logger.debug("format: " + sourceStream.getFormat());
            }

            if (sampleSizeInBits == AudioSystem.NOT_SPECIFIED) {
                sampleSizeInBits = sourceFormat.getSampleSizeInBits();
            }
        }

        // Compared against the current stream rather than the source format, since decoding may
        // already have changed it; the channel step keeps the stream's encoding and bit size.
        if (sourceStream.getFormat().getChannels() != channels) {
            logger.debug("converting channels...");
            sourceStream = convertChannels(channels, sourceStream);
            logger.debug("stream: " + sourceStream);
            logger.debug("format: " + sourceStream.getFormat());
            sleep(1000);
        }
        // second: change the sample size if needed
        propertyChangeNeeded = sourceStream.getFormat().
                getSampleSizeInBits() != sampleSizeInBits;
        boolean endiannessChangeNeeded =
                sourceStream.getFormat().isBigEndian() != bigEndian;

        // Both checks use the stream after channel conversion, and the wanted byte order is always
        // the source file's, so a decode that changed the byte order is put back here together
        // with any size change.
        if (propertyChangeNeeded || endiannessChangeNeeded) {
            logger.debug("converting sample size and endianess...");
            sourceStream = convertSampleSizeAndEndianess(sampleSizeInBits,
                    bigEndian, sourceStream);
            logger.debug("stream: " + sourceStream);
            logger.debug("format: " + sourceStream.getFormat());
            sleep(1000);
        }
        // third: change the sample rate if needed.
        if (!equals(sourceStream.getFormat().getSampleRate(), sampleRate)) {

            // The rate changes after the size and before the final encoding, so resampling works
            // on the PCM stream of the requested bit size; the comparison uses equals within DELTA
            // instead of ==.
            logger.debug("converting sample rate...");
            sourceStream = convertSampleRate(sampleRate, sourceStream);
            logger.debug("stream: " + sourceStream);
            logger.debug("format: " + sourceStream.getFormat());
            sleep(1000);

        }

        // lastly: change the encoding to the target encoding.
        if (!sourceStream.getFormat().getEncoding().equals(targetEncoding)) {
            // For convertToULAW this takes 16-bit signed PCM to ULAW; when no encoding was given,
            // targetEncoding is the source encoding, so a stream decoded above is encoded back to
            // it here.
            logger.debug("converting to " + targetEncoding + "...");
            sourceStream = convertEncoding(targetEncoding, sourceStream);
            logger.debug("stream: " + sourceStream);
            logger.debug("format: " + sourceStream.getFormat());
            sleep(1000);

        }

        int written = -1;
        // AudioSystem.write returns the number of bytes it wrote to the output file, which is only
        // logged.
        written = AudioSystem.write(sourceStream,
                targetType == null ? sourceType : targetType, outputFile);

        logger.debug("Written bytes: " + written + " to file {"
                + outputFile + "}");
        } finally {
            // Closes the stream currently held in sourceStream, which is the outermost conversion
            // wrapper.
            sourceStream.close();
        }

    }

    /**
     * Maps a name to an encoding ignoring case; null or any other name gives null, which convert
     * treats as keeping the source encoding.
     */
    private static AudioFormat.Encoding getEncoding(String encoding) {
        if (ULAW_FORMAT.equalsIgnoreCase(encoding)) {
            return AudioFormat.Encoding.ULAW;
        } else if (ALAW_FORMAT.equalsIgnoreCase(encoding)) {
            return AudioFormat.Encoding.ALAW;
        } else if (PCM_UNSIGNED_FORMAT.equalsIgnoreCase(encoding)) {
            return AudioFormat.Encoding.PCM_UNSIGNED;
        } else if (PCM_SIGNED_FORMAT.equalsIgnoreCase(encoding)) {
            return AudioFormat.Encoding.PCM_SIGNED;
        } else {
            return null;
        }
    }

    /**
     * Asks Java Sound for a stream in the given encoding and leaves the other format values to the
     * chosen converter.
     */
    private static AudioInputStream convertEncoding(
            AudioFormat.Encoding targetEncoding, AudioInputStream sourceStream) {

        // Now we exec format change
        AudioInputStream stream =
                AudioSystem.getAudioInputStream(targetEncoding, sourceStream);
        return stream;
    }

    /**
     * Keeps the encoding, rate, bit size, frame rate and byte order and changes only the channel
     * count, recomputing the frame size; for example, 16-bit stereo to mono gives frames of 2
     * bytes.
     */
    private static AudioInputStream convertChannels(int channels,
            AudioInputStream sourceStream) {

        AudioFormat sourceFormat = sourceStream.getFormat();
        return AudioSystem.getAudioInputStream(new AudioFormat(sourceFormat.getEncoding(),
                sourceFormat.getSampleRate(),
                sourceFormat.getSampleSizeInBits(),
                channels,
                calculateFrameSize(channels,
                sourceFormat.
                getSampleSizeInBits()),
                sourceFormat.getFrameRate(),
                sourceFormat.isBigEndian()),
                sourceStream);
    }

    /**
     * Example: 8-bit mono to 16 bits gives a frame size of (16+7)/8*1 = 2; the byte order comes
     * from the argument, not from the stream.
     */
    private static AudioInputStream convertSampleSizeAndEndianess(int bitsPerSample,
            boolean bigEndian, AudioInputStream sourceStream) {

        AudioFormat sourceFormat = sourceStream.getFormat();
        return AudioSystem.getAudioInputStream(
                new AudioFormat(sourceFormat.getEncoding(),
                sourceFormat.getSampleRate(),
                bitsPerSample,
                sourceFormat.getChannels(),
                calculateFrameSize(sourceFormat.getChannels(), bitsPerSample),
                sourceFormat.getFrameRate(),
                bigEndian),
                sourceStream);
    }

    /**
     * Sets both sample rate and frame rate to the new rate, which matches PCM, where one frame
     * holds one sample per channel; the frame size is kept.
     */
    private static AudioInputStream convertSampleRate(float sampleRate,
            AudioInputStream sourceStream) {
        AudioFormat sourceFormat = sourceStream.getFormat();
        return AudioSystem.getAudioInputStream(new AudioFormat(sourceFormat.getEncoding(),
                sampleRate,
                sourceFormat.getSampleSizeInBits(),
                sourceFormat.getChannels(),
                sourceFormat.getFrameSize(),
                sampleRate,
                sourceFormat.isBigEndian()),
                sourceStream);
    }

    /**
     * Bytes per sample, rounded up, times channels; for example, 12 bits on 2 channels gives
     * (19/8)*2 = 4.
     */
    private static int calculateFrameSize(int channels, int sampleSize) {
        return ((sampleSize + 7) / 8) * channels;
    }

    private static boolean equals(float float1, float float2) {
        return Math.abs(float1 - float2) < DELTA;
    }

    /**
     * Blocks the caller for the given milliseconds; an interrupt ends the pause early and is
     * caught here, so callers never see it.
     */
    public static void sleep(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
        }

    }

    /**
     * Telephony preset: an AU file in ULAW (8 bits a sample), mono, 8000 Hz. Any source goes
     * through the full chain: decode, mix to one channel, 16-bit PCM (what the ULAW encoder
     * takes), resample, then encode.
     */
    public static void convertToULAW(String inputFile, String outputFile)
            throws IOException, UnsupportedAudioFileException {
        // The name au must exactly match the extension of a file type that AudioSystem can write.
        convert(inputFile, outputFile, "au", ULAW_FORMAT, 1, 16, 8000f);
    }
}
