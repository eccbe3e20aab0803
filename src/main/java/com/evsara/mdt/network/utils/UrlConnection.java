/*
 * Performs HTTP transfers over HttpURLConnection and records each one through the request-stats
 * methods inherited from NetworkStats. Every transfer method follows the same order: it starts a
 * record, connects, and then reads either the input stream or the error stream depending on
 * whether ErrorHttpError.isResponseOK accepts the status code. It then reads or writes the body,
 * and a finally block closes the record as complete or as an error, closes the streams and
 * disconnects. The string and byte-array downloads open their own connection from a URL string,
 * while download, downloadToFile, upload and uploadFile take a connection the caller has already
 * built and return a UrlResponse. The two ping methods send HEAD requests with a three-second
 * connect timeout.
 */
package com.evsara.mdt.network.utils;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.OutOfDiskSpaceException;
import com.evsara.mdt.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each public method makes one startRecordingRequestStats call and exactly one closing call,
 * either completeRecordingRequestStats or endRecordingRequestStatsWithError, on the state
 * inherited from NetworkStats.
 */
public class UrlConnection extends NetworkStats {

    /**
     * Size of the buffer to read/write data
     */
    private final int DEFAULT_BUFFER_SIZE = (8 * 1024 * 4);

    /**
     * Returns the body even when the status is an error; in that case the bytes come from the
     * error stream and only the stats record marks the failure, so the returned array alone does
     * not tell success from failure.
     */
    public byte[] download2ByteArray(String url) throws IOException {

        URL urlObj = new URL(url);
        HttpURLConnection httpConnection = (HttpURLConnection) urlObj.openConnection();
        // new URL and openConnection run before this call, so a malformed URL throws without ever
        // opening a stats record.
        startRecordingRequestStats();
        InputStream inputStream = null;
        // successfullExecute records that the status check passed, and rec records that the body
        // was fully read. Both must be true for the transfer to be recorded as complete.
        boolean successfullExecute = false, rec = false;
        byte[] content = null;
        try {
            httpConnection.connect();
            //if response code is a valid client or server error, use error sream
            if (ErrorHttpError.isResponseOK(httpConnection.getResponseCode())) {
                inputStream = new BufferedInputStream(httpConnection.getInputStream());
                successfullExecute = true;
            } else {
                inputStream = new BufferedInputStream(httpConnection.getErrorStream());
            }

            content = FileMgr.readAllBytesFromStream(inputStream);
            Logger.log(2, "downloaded {} bytes as content of {} url", content.length, url);
            rec = true;
        } finally {
            // An exception from connect, the status lookup or the read leaves rec false, so the
            // record is closed as an error before the exception propagates; an error status does
            // the same even though its body was read.
            if (!rec || !successfullExecute || content == null) {
                endRecordingRequestStatsWithError();
            } else {
                completeRecordingRequestStats(content.length);
            }
            // inputStream is still null when connect or getResponseCode threw, so there is nothing
            // to close.
            if (inputStream != null) {
                inputStream.close();
            }
            // Runs on every path, including when an exception is propagating, so the connection is
            // never left open by this method.
            httpConnection.disconnect();
        }
        return content;
    }

    public String download2String(String url) throws IOException {
        byte[] data = download2ByteArray(url);
        // Decodes with the JVM's default charset, so non-ASCII text in the body depends on that
        // setting.
        return new String(data);
    }

    /**
     * Request settings such as method, headers and timeouts must be applied to the connection
     * before the call, because connect runs here. The connection is disconnected at the end, so it
     * cannot be reused afterwards.
     */
    public UrlResponse download(HttpURLConnection httpConnection) throws IOException {
        UrlResponse urlResponse = null;
        startRecordingRequestStats();
        InputStream inputStream = null;
        byte[] content = null;
        boolean successfullRequest = false, rec = false;
        try {
            httpConnection.connect();
            //if response code is a valid client or server error, use error sream                        
            if (ErrorHttpError.isResponseOK(httpConnection.getResponseCode())) {
                inputStream = new BufferedInputStream(httpConnection.getInputStream());
                successfullRequest = true;
            } else {
                inputStream = new BufferedInputStream(httpConnection.getErrorStream());
            }
            content = FileMgr.readAllBytesFromStream(inputStream);
            Logger.log(2, "content of {} url in {} bytes", httpConnection.getURL(), content.length);
            // Built inside the try, so a failure in UrlResponse's own getResponseCode call also
            // leaves rec false and records an error.
            urlResponse = new UrlResponse(httpConnection, content, content.length);
            rec = true;
        } finally {
            if (!rec || !successfullRequest || content == null) {
                endRecordingRequestStatsWithError();
            } else {
                completeRecordingRequestStats(content.length);
            }
            if (inputStream != null) {
                inputStream.close();
            }
            httpConnection.disconnect();
        }
        return urlResponse;
    }

    /**
     * A successful body is streamed straight to destFileAbsPath in 32768-byte chunks (8 * 1024 *
     * 4) rather than being held in memory. An error status instead reads the error body into
     * memory and never opens the file.
     */
    public UrlResponse downloadToFile(HttpURLConnection httpConnection, String destFileAbsPath) throws IOException {
        UrlResponse urlResponse = null;
        startRecordingRequestStats();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean successfullRequest = false;
        int totalBytesRead = 0;
        Logger.log(2, "content of {} downloading to file in {} ", httpConnection.getURL(), destFileAbsPath);
        try {
            httpConnection.connect();
            //if response code is a valid client or server error, use error sream                        
            if (ErrorHttpError.isResponseOK(httpConnection.getResponseCode())) {
                inputStream = new BufferedInputStream(httpConnection.getInputStream());
                // Opening the FileOutputStream creates or truncates the destination, so a failure
                // partway through the copy leaves a partial file behind.
                outputStream = new FileOutputStream(destFileAbsPath);

                byte[] dataBuffer = new byte[DEFAULT_BUFFER_SIZE];

                int bytesRead;
                // read returns -1 only at end of stream; each count it returns is written as-is,
                // so a final short chunk of, say, 1200 bytes writes exactly 1200 bytes.
                while ((bytesRead = inputStream.read(dataBuffer)) != -1) {
                    try {
                        outputStream.write(dataBuffer, 0, bytesRead);
                        totalBytesRead = totalBytesRead + bytesRead;
                    } catch (IOException e) {
                        // Any IOException from the write is rethrown as OutOfDiskSpaceException,
                        // while failures reading from the network are not wrapped and propagate
                        // unchanged.
                        throw new OutOfDiskSpaceException(e.getMessage(), e);
                    }
                }
                Logger.log(2, "content of {} downloaded to  to file in {} ", httpConnection.getURL(), destFileAbsPath);
                urlResponse = new UrlResponse(httpConnection, dataBuffer, totalBytesRead);
                // Set only after the whole copy has finished, so an exception during the copy also
                // leads the finally block to record an error.
                successfullRequest = true;
            } else {
                inputStream = new BufferedInputStream(httpConnection.getErrorStream());
                byte[] content = FileMgr.readAllBytesFromStream(inputStream);
                Logger.log(4, "error response from {} url in {} bytes", httpConnection.getURL(), content.length);
                urlResponse = new UrlResponse(httpConnection, content, content.length);
            }
        } finally {
            // Unlike the other transfer methods, this one has no rec flag; the status check
            // together with a completed copy is all that decides the outcome.
            if (!successfullRequest) {
                endRecordingRequestStatsWithError();
            } else {
                completeRecordingRequestStats(totalBytesRead);
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            httpConnection.disconnect();
        }
        return urlResponse;
    }

    /**
     * Posts the payload over the connection and returns the server response
     *
     * @param httpConnection
     * @param payload byte array to post
     */
    public UrlResponse upload(HttpURLConnection httpConnection, byte[] payload) throws IOException {
        UrlResponse urlResponse;
        startRecordingRequestStats();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean successfullRequest = false, rec = false;
        try {
            // Every setting must come before connect, because HttpURLConnection rejects
            // setRequestMethod and setRequestProperty once it is connected.
            httpConnection.setRequestMethod("POST");
            // A null payload throws NullPointerException here, inside the try, so the finally
            // block still records an error and disconnects.
            httpConnection.setRequestProperty("Content-Length", "" + payload.length);
            httpConnection.setUseCaches(false);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);

            //Send request
            httpConnection.connect();
            outputStream = httpConnection.getOutputStream();
            // The whole payload is written and flushed in one call; getResponseCode below then
            // completes the exchange and reads the status.
            outputStream.write(payload);
            outputStream.flush();

            //if response code is a valid client or server error, use error sream                        
            if (ErrorHttpError.isResponseOK(httpConnection.getResponseCode())) {
                successfullRequest = true;
                inputStream = new BufferedInputStream(httpConnection.getInputStream());
            } else {
                successfullRequest = false;
                inputStream = new BufferedInputStream(httpConnection.getErrorStream());
            }

            byte[] content = FileMgr.readAllBytesFromStream(inputStream);
            Logger.log(2, "response from:{} :{}", httpConnection.getURL(), new String(content));

            // payload.length becomes payloadLength, and the response body sets responseLength, so
            // getTransferSize on the result covers both directions.
            urlResponse = new UrlResponse(httpConnection, content, payload.length);
            rec = true;
        } finally {
            if (!rec || !successfullRequest || payload == null) {
                endRecordingRequestStatsWithError();
            } else {
                // The record counts the bytes sent, not the size of the server's reply.
                completeRecordingRequestStats(payload.length);
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            httpConnection.disconnect();
        }

        return urlResponse;
    }

    /**
     * Posts the content of a file over the connection and returns the server response
     *
     * @param httpConnection
     * @param filePath file location to upload
     */
    public UrlResponse uploadFile(HttpURLConnection httpConnection, String filePath) throws IOException {
        UrlResponse urlResponse;
        startRecordingRequestStats();
        InputStream inputStream = null, reflectInputStream = null;
        OutputStream outputStream = null;
        boolean successfullRequest = false, rec = false;
        int totalBytesWritten = 0;
        try {
            httpConnection.setRequestMethod("POST");
            // The size is read twice, once through FileMgr.getFileSize and once through
            // File.length. In fixed-length mode the bytes actually written must equal that length,
            // or the connection fails with an IOException.
            httpConnection.setRequestProperty("Content-Length", "" + FileMgr.getFileSize(filePath));
            // Fixed-length streaming sends the body as it is written instead of buffering the
            // whole file in memory first.
            httpConnection.setFixedLengthStreamingMode(new File(filePath).length());
            httpConnection.setUseCaches(false);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);

            //Send request
            httpConnection.connect();
            outputStream = httpConnection.getOutputStream();

            // The file is opened only after connect, so a missing file throws
            // FileNotFoundException once the connection is already open; the finally block still
            // disconnects it.
            reflectInputStream = new FileInputStream(filePath);

            int bytesRead;
            byte[] dataBuffer = new byte[DEFAULT_BUFFER_SIZE];

            // Read file
            while ((bytesRead = reflectInputStream.read(dataBuffer)) != -1) {
                // totalBytesWritten sums the chunk counts, e.g. a 70000-byte file goes out as
                // 32768 + 32768 + 4464 bytes.
                outputStream.write(dataBuffer, 0, bytesRead);
                totalBytesWritten = totalBytesWritten + bytesRead;
            }

            //if response code is a valid client or server error, use error stream
            if (ErrorHttpError.isResponseOK(httpConnection.getResponseCode())) {
                successfullRequest = true;
                inputStream = new BufferedInputStream(httpConnection.getInputStream());
            } else {
                successfullRequest = false;
                inputStream = new BufferedInputStream(httpConnection.getErrorStream());
            }

            byte[] content = FileMgr.readAllBytesFromStream(inputStream);
            Logger.log(2, "response from:{} :{}", httpConnection.getURL(), new String(content));

            // totalBytesWritten is passed as the payloadLength, so the returned object reports the
            // bytes uploaded alongside the response body length.
            urlResponse = new UrlResponse(httpConnection, content, totalBytesWritten);

            rec = true;
        } finally {
            if (!rec || !successfullRequest) {
                endRecordingRequestStatsWithError();
            } else {
                completeRecordingRequestStats(totalBytesWritten);
            }
            if (reflectInputStream != null) {
                reflectInputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            httpConnection.disconnect();
        }

        return urlResponse;
    }

    /**
     * allow us to ping a url to check only its availability without downloading/checking for the availability of a file
     *
     * @param url
     * @return
     * @throws IOException
     */
    public UrlResponse ping(String url) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection httpConnection = (HttpURLConnection) urlObj.openConnection();
        startRecordingRequestStats();
        boolean successfullRequest = false;
        UrlResponse urlResponse = null;
        try {
            //checks if objects exist
            httpConnection.setRequestMethod("HEAD");
            // Only the connect phase is bounded to 3000 ms; no read timeout is set here, so
            // waiting for the status line is bounded only by whatever read timeout the connection
            // already has.
            httpConnection.setConnectTimeout(3000);
            httpConnection.connect();
            Logger.log(2, "ping {} executed", httpConnection.getURL());
            // The constructor calls getResponseCode, which sends the HEAD request and reads the
            // status. The null body and zero payload mean any error object carries no body text.
            urlResponse = new UrlResponse(httpConnection, null, 0);
            if (ErrorHttpError.isResponseOK(httpConnection.getResponseCode())) {
                successfullRequest = true;
            }
        } catch (IOException e) {
            // Both catch blocks log at level 5 and rethrow the same exception unchanged, and the
            // finally block still runs afterwards.
            Logger.log(5, "io exception:{}", e);
            throw e;
        } catch (Exception e) {
            Logger.log(5, "exception:{}", e);
            throw e;
        } finally {
            // a ping is never recorded as a successful transfer
            endRecordingRequestStatsWithError();
            httpConnection.disconnect();
        }
        return urlResponse;
    }

    /**
     * allow us to ping a url to check only its availability without downloading/checking for the availability of a file;
     * a 400 status is treated as a successful response
     *
     * @param url
     * @return
     * @throws IOException
     */
    public UrlResponse pingProxy(String url) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection httpConnection = (HttpURLConnection) urlObj.openConnection();
        startRecordingRequestStats();
        boolean successfullRequest = false;
        UrlResponse urlResponse = null;
        try {
            //checks if objects exist
            httpConnection.setRequestMethod("HEAD");
            httpConnection.setConnectTimeout(3000);
            httpConnection.connect();
            Logger.log(2, "ping {} executed", httpConnection.getURL());
            // Passing 400 as the excluded code makes a 400 answer to the HEAD request come back
            // stored as status 200, so the returned object reports success. The isResponseOK check
            // below still sees the real code.
            urlResponse = new UrlResponse(httpConnection, null, 0, 400);
            if (ErrorHttpError.isResponseOK(httpConnection.getResponseCode())) {
                successfullRequest = true;
            }
        } catch (IOException e) {
            Logger.log(5, "io exception:{}", e);
            throw e;
        } catch (Exception e) {
            Logger.log(5, "exception:{}", e);
            throw e;
        } finally {
            // a ping is never recorded as a successful transfer
            endRecordingRequestStatsWithError();
            httpConnection.disconnect();
        }
        return urlResponse;
    }


}
