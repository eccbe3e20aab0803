/*
 * Runs a background thread that periodically ships archived log files to the log-upload service.
 * Each pass waits on Reachability for transfer permission and moves everything from the archived
 * directory into the encrypted directory. It then encrypts each plain "log.gz" file there into a
 * sibling ".enc" file and uploads each ".enc" file with its CRC32. A file is deleted after a
 * successful upload or a non-retryable failure, and a successful response may switch the logger to
 * another level for a limited time. The loop sleeps logUploadDaemonWakeupInterval seconds between
 * passes and ends once shutdown sets the static exit flag.
 */
package com.evsara.mdt.network;

import com.evsara.mdt.archiver.ArchiveMgr;
import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.UploadLog;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cryptonode.jncryptor.CryptorException;

public class NetworkLogUploadMgr extends NetworkStats {

    /**
     * Worker thread; checkDaemons replaces it rather than restarting it, because a finished Thread
     * cannot be started twice.
     */
    private Thread loguploadDaemon;
    /**
     * Static and read again on every pass; NetworkMgr sets it to 33 before constructing, giving 33
     * * 1000 = 33000 ms sleeps. With the default of 0 the loop does not pause between passes.
     */
    public static int logUploadDaemonWakeupInterval;
    /**
     * Static, so one shutdown() call ends the loop of every instance and stops checkDaemons from
     * recreating any of them.
     */
    private static volatile boolean isUploadLogDeamonExit = false;
    /**
     * Delay before the first pass: 5 * 1000 = 5000 ms.
     */
    private static int backOffTimeout = 5; //seconds

    /**
     * The thread starts here, so constructing an instance is enough to begin uploading; there is
     * no separate start call.
     */
    public NetworkLogUploadMgr() {
        loguploadDaemon = new Thread(new Runnable() {
            @Override
            public void run() {
                logUploadDaemon();
            }
        }, "LogUploadDaemon");
        loguploadDaemon.start();
    }

    /**
     * Recreates the daemon when it has died or was never assigned, unless shutdown was requested;
     * a live thread is only logged.
     */
    public void checkDaemons() {
        if (!isUploadLogDeamonExit) {
            if (loguploadDaemon != null) {
                if (!loguploadDaemon.isAlive()) {
                    Logger.log(3, "Restarting a stopped thread");
                    // a terminated thread cannot be started again, so a fresh one is created
                    loguploadDaemon = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            logUploadDaemon();
                        }
                    }, "LogUploadDaemon");
                    loguploadDaemon.start();
                } else {
                    Logger.log(3, "Log Upload looks fine!");
                }
            } else {
                loguploadDaemon = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        logUploadDaemon();
                    }
                }, "LogUploadDaemon");
                loguploadDaemon.start();
                Logger.log(3, "Starting Log Upload, found null!");
            }
        }
    }

    /**
     * Interrupts during either sleep are only logged, so interrupting the thread does not stop it.
     * The exit flag is checked once per pass, so shutdown takes effect after the current pass and
     * its sleep.
     */
    public void logUploadDaemon() {

        try
        {Thread.sleep(backOffTimeout * 1000);}
        catch(InterruptedException e) {Logger.log(5, "Error in Thread sleep", e);}

        while ( ! isUploadLogDeamonExit )
        {
            LoggerContext.setCurrentLogContext();

            // Asks Reachability for permission to transfer to the active log service URL; the pass
            // goes on with file work once this call returns.
            Reachability.getInstance().getTransferPermission(UploadLog.getActiveServiceUrl(), "1001");
            List<String> dirContent = null;

            // make sure that we move all archived logs into the encrypted area
            dirContent = FileMgr.getDirContent(FileStructure.getInstance().getMDTLogsArchivedDirectory());

            Logger.log(3, "Archived Log files to upload {}", dirContent);

            for (String currentFile : dirContent) {
                String originalFilePath = FileMgr.appendPathComponentToPath(currentFile, FileStructure.getInstance().getMDTLogsArchivedDirectory());
                String encryptedFilePath = FileMgr.appendPathComponentToPath(currentFile, FileStructure.getInstance().getMDTLogsArchivedEncryptedDirectory());

                // Overwriting move: a file with the same name already in the encrypted directory
                // is replaced.
                FileMgr.mvFileWithOverwrite(originalFilePath, encryptedFilePath, true);
            }

            // getArchivedLogFiles lists only names ending in "log.gz", so ".enc" files are not
            // picked up again. Example: "a.log.gz" becomes "a.log.gz.enc" and "a.log.gz" is
            // removed.
            for (String fileToEncrypt : getArchivedLogFiles()) {
                try {
                    Logger.log(2, "{} {} {} {}", fileToEncrypt, fileToEncrypt + ".enc", FileMgr.fileExists(fileToEncrypt), FileMgr.fileExists(fileToEncrypt + ".enc"));
                    CryptorMgr.encryptDataFromFileToFile(fileToEncrypt, fileToEncrypt + ".enc");
                    FileMgr.rmFileIfExists(fileToEncrypt);
                } catch (IOException | CryptorException e) {
                    // On an encryption failure the plain file is removed as well, so it is dropped
                    // rather than retried on the next pass.
                    FileMgr.rmFileIfExists(fileToEncrypt);

                }
            }



            for (String logFile : getLogFilesForUpload()) {

                Logger.log(3, "Log files to upload {}", logFile);

                // If the CRC cannot be computed, 0 is sent as the checksum and the upload is still
                // attempted.
                long crc32 = 0;
                try {
                    crc32 = CRC.CRC32WithFile(logFile);
                } catch (IOException e) {
                    Logger.log(5, "Error calculating CRC32 of file {}", logFile);
                }
                // for each file prepare an upload request
                UploadLog ul = new UploadLog();
                // The request URL carries the file name and CRC; an encoding failure is only
                // logged and the upload still goes ahead.
                try
                {ul.setUrl(FileMgr.getFilenameFromPath(logFile), crc32);}
                catch(UnsupportedEncodingException e) {Logger.log(5, "Error encoding Log upload URL", e);}

                Logger.log(2,"transferring log file:{} to:{}", logFile, ul.getUrl());

                ServiceResponse sresp = null;
                // An IOException leaves sresp null. The failure branch below keeps the file for
                // the next pass in that case.
                try
                {sresp = ul.execute(logFile);}
                catch(IOException e) {Logger.log(5, "Error executing NetworkLogUpload for file {}", logFile, e);}


                if ( null != sresp && sresp.isSuccess() )
                {
                    Logger.log(3,"successfully transferred log file: {}, deleting encrypted zipped archive.", FileMgr.getLastFileExtension(logFile));
                    FileMgr.rmFile(logFile);

                    // check if we have a change in the amount of logging allowed!
                    if (sresp.getLogLevel() != null) {
                        // check to see if we need to switch to a different logLevel for this unit
                        int requestLogLevel = 0;
                        // The TTL is used only when the level name maps to a known level.
                        int requestTTL_secs = sresp.getTtl_seconds().intValue();

                        Logger.log(3,"received request to switch to a different log level:{} with duration:{}",sresp.getLogLevel(),requestTTL_secs);

                        // Maps the server's level name to the logger's number, e.g. "DEBUG" gives
                        // 2. Any other string leaves 0, and the check below then skips the change.
                        if (sresp.getLogLevel().equals("ERROR")) requestLogLevel = 5;
                        else if (sresp.getLogLevel().equals("WARNING")) requestLogLevel = 4;
                        else if (sresp.getLogLevel().equals("INFO")) requestLogLevel = 3;
                        else if (sresp.getLogLevel().equals("DEBUG")) requestLogLevel = 2;
                        else if (sresp.getLogLevel().equals("VERBOSE")) requestLogLevel = 1;

                        if ( requestLogLevel >= 1 ) {
                            Logger.setLogLevel_withExpirationInSecs(requestLogLevel, requestTTL_secs);
                        }

                    }

                }
                else
                {
                    if ( null != sresp ) Logger.log(5,"error: {}",sresp.getError());
                    else Logger.log(5, "Error in NetworkLogUploadMgr");

                    // check to see if we have to retry this particular request
                    if ( null != sresp && sresp.getIsTryAgain() == false )
                    {
                        Logger.log(4,"operation should not be retried - the finalization will NOT be re-send");
                        // check if we have to remove the object - to break a potentially loopholing continuous-transmission loop
                        if ( FileMgr.rmFile(logFile) == true ) {
                            Logger.log(3,"removing log:, {}",FileMgr.getFilenameFromPath(logFile));
                        }
                        else {
                            Logger.log(5,"unable to remove log file:{}",FileMgr.getFilenameFromPath(logFile));
                        }

                    }
                }


            } // end-walk over log-files



            // now, sleep for the upload time interval
            try
            {Thread.sleep(logUploadDaemonWakeupInterval * 1000);}
            catch(InterruptedException e) {Logger.log(5, "Error in Thread sleep", e);}
        }
    }

    public void shutdown() {
        isUploadLogDeamonExit = true;
    }

    /**
     * Lists the full paths of archives in the encrypted directory that still await encryption. The
     * listing is taken while holding the ArchiveMgr.class lock, so it does not interleave with
     * other code locking that class.
     */
    public ArrayList<String> getArchivedLogFiles()
    {
        ArrayList<String> ret = new ArrayList<String>();

        synchronized(ArchiveMgr.class) // block on something common to the
        // archiver mechanism
        {
            String archiveDirectory = FileStructure.getInstance().getMDTLogsArchivedEncryptedDirectory();
            List<String> dirContent = FileMgr.getDirContent(archiveDirectory);
            for ( String s: dirContent )
            {
                // endsWith excludes "x.log.gz.enc", which is left for getLogFilesForUpload.
                if ( s.endsWith("log.gz") )
                {
                    ret.add(archiveDirectory + "/" + s);
                }
            }
        }

        // sort the output names
        Collections.sort(ret);

        return ret;
    }

    /*
	 * get an array of available encrypted compressed logs ready for upload
	 */
    public ArrayList<String> getLogFilesForUpload()
    {
        // Uses contains rather than endsWith, so any name holding "log.gz.enc" matches, including
        // ones with further text after it.
        ArrayList<String> ret = new ArrayList<String>();

        synchronized(ArchiveMgr.class) // block on something common to everybody
        {
            String archiveDirectory = FileStructure.getInstance().getMDTLogsArchivedEncryptedDirectory();
            List<String> dirContent = FileMgr.getDirContent(archiveDirectory);
            for ( String s: dirContent )
            {
                if ( s.contains("log.gz.enc") )
                {
                    ret.add(archiveDirectory + "/" + s);
                }
            }
        }

        // sort the output names
        Collections.sort(ret);

        return ret;
    }

}
