package com.evsara.mdt.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.evsara.mdt.filesystem.FileMgr;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for recognising audio files by extension or by their first four header bytes.
 */
public class MusicFileUtils
{
    private static final String SCHEME_FILE = "file";
    private static final String ASSET_PATH_SEGMENT = "android_asset";

    public static boolean isMp3File(String filePath)
    {
        // The extension is compared ignoring case, so "song.MP3" counts as mp3.
        String extension = FileMgr.getLastFileExtension(filePath);
        if ("mp3".equalsIgnoreCase(extension))
        {
            return true;
        }
        return false;
    }

    public static boolean isWavFile(String filePath)
    {
        String extension = FileMgr.getLastFileExtension(filePath);
        if ("wav".equalsIgnoreCase(extension))
        {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the file provided by Uri is a Wav file with au extension.
     *
     * @param context is used for reading from the file.
     * @param mediaSourceUri identifies the media file.
     * @return true if the file has a wav file header.
     */
    public static boolean isWavInAuFile(Context context, Uri mediaSourceUri) throws IOException
    {
        // Only paths ending in .au are opened. Any other extension returns false without reading.
        // Open and read errors propagate to the caller, and the stream is still closed in finally.
        InputStream inputStream = null;
        boolean isWavFile = false;
        try
        {
            String filePath = mediaSourceUri.getPath();
            final String extension = FileMgr.getLastFileExtension(filePath);

            if ("au".equalsIgnoreCase(extension))
            {
                if (isAssetFilePath(mediaSourceUri))
                {
                    if (filePath.startsWith("/"))
                    {
                        filePath = filePath.substring(1);
                    }

                    AssetManager assetManager = context.getAssets();
                    inputStream = assetManager.open(filePath);
                } else {
                    // Non-asset Uris are read through their path as a plain file on disk.
                    inputStream = new FileInputStream(filePath);
                }

                isWavFile = isWavInAuFile(inputStream);
            }
        } finally {
            if (inputStream != null)
            {
                inputStream.close();
            }
        }
        return isWavFile;
    }

    /**
     * We read the first four bytes of the input stream and compare it with the WAVE format
     * specific audio file header "RIFF".
     *
     * @param inputStream The input stream for reading data from the file.
     * @return true if the file has a wave file format header.
     */
    private static boolean isWavInAuFile(InputStream inputStream) throws IOException
    {
        byte[] buffer = new byte[4];
        // read may return fewer than four bytes. The unfilled slots stay zero, so a stream shorter
        // than four bytes never matches.
        inputStream.read(buffer, 0, buffer.length);

        // Each byte is compared as an ASCII character. The stream has advanced past the bytes
        // read.
        return ((char) buffer[0] == 'R' && (char) buffer[1] == 'I'
                && (char) buffer[2] == 'F' && (char) buffer[3] == 'F');
    }

    /**
     * We read the first four bytes of the input stream and compare it with the AU audio format
     * header ".snd".
     *
     * @param inputStream The input stream for reading data from the file.
     * @return true if the file has a sun audio file format header.
     */
    public static boolean isSndAuFile(InputStream inputStream) throws IOException
    {
        // Consumes up to four bytes from the caller's stream. The caller owns the stream and
        // closes it.
        byte[] buffer = new byte[4];
        inputStream.read(buffer, 0, buffer.length);

        return ((char) buffer[0] == '.' && (char) buffer[1] == 's'
                && (char) buffer[2] == 'n' && (char) buffer[3] == 'd');
    }

    /**
     * Checks whether the file provided by Uri is an asset file.
     *
     * @param mediaSourceUri identifies the media file.
     * @return true if the Uri points to an asset file.
     */
    public static boolean isAssetFilePath(Uri mediaSourceUri)
    {
        return SCHEME_FILE.equals(mediaSourceUri.getScheme()) &&
            !mediaSourceUri.getPathSegments().isEmpty() &&
            ASSET_PATH_SEGMENT.equals(mediaSourceUri.getEncodedAuthority());
    }

    /**
     * Checks whether the file provided by Uri is a file path that gives read access.
     *
     * @param mediaSourceUri identifies the media file.
     * @return true if the Uri points to a file that gives read access.
     */
    public static boolean isFilePath(Uri mediaSourceUri)
    {
        // A Uri whose path starts with "/" counts even without the file scheme.
        return mediaSourceUri.getPath().startsWith("/")
            || SCHEME_FILE.equals(mediaSourceUri.getScheme());
    }
}
