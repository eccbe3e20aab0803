package com.evsara.mdt.resources;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Placeholder file that reserves disk space for a cache. Its size is kept at max size minus the
 * size of the cached content, so content plus balast adds up to the max size. The max size is part
 * of the file name, so a later run can read it back.
 */
public class CacheBalastFile {
    private String name;            // name of the cache the balast file belongs to
    private String filename;        // fileID of the balast file
    private String filepath;        // filepath of the balast file
    private String folder;          // path to the folder where the balast file is persisted
    private long maxSize;           // max size of the cache - used for the creation of the fileID by instantiating
                                    // arg of this type: cache-balast-file.{max-size}
    private long restrictedMaxSize; // desired balast file size for the given max size is restricted by
                                    // the underlying class (File) and respectively Java VM
    private long desiredSize;       // if the balast size is restricted by max value of the underlying Java type/VM
                                    // the desired size value will be kept here

    private static int sizeOfFillingBuffer = 1024 * 1024;

    /**
     * Size written instead of zero, so that a balast file is never empty.
     */
    private final long valueForNonzeroBalastFileSize = 2;


    /**
     * Reuses the single existing balast file for this name if its recorded max size can hold
     * balastSize and its length matches. Otherwise it removes what it found and creates a new
     * file. balastSize is the size of the cached content, not of the file. Throws OutOfMemoryError
     * when balastSize exceeds suggestedMaxSize or when the device lacks space.
     */
    public CacheBalastFile(String nameOfDevice, String pathToFolder, long balastSize,
                           long suggestedMaxSize, boolean restrictedAddressSpace) throws IOException {
        var stopwatch = new Stopwatch();
        stopwatch.start();

        // Content larger than the max size would give a negative balast size.
        if(balastSize > suggestedMaxSize) {
            Logger.log(5,"balast size:{} > the max size:{}, balast init aborted",
                    balastSize, suggestedMaxSize);
            throw new OutOfMemoryError();
        }

        Logger.log(3,"initializing balast file for cached content of size:{} and suggested max size:{}",
                FileMgr.getSpaceInString(balastSize), FileMgr.getSpaceInString(suggestedMaxSize));

        this.name = nameOfDevice;
        this.folder = pathToFolder;
        this.maxSize = suggestedMaxSize;                         // assume it's what we need now
        if(restrictedAddressSpace) {
            // With a restricted address space the file length is capped at 2^32 - 1 = 4294967295
            // bytes. Any size above that is kept only in desiredSize.
            this.restrictedMaxSize = (1L << 32) - 1;
        } else {
            this.restrictedMaxSize = Long.MAX_VALUE;
        }

        // the max size is encoded in the filename
        this.filename = this.name + "." + String.format("cache-balast-file.%d", this.maxSize);
        this.filepath = this.folder + "/" + this.filename;

        // This local shadows the field; the field is set later by createBalastFile or by the
        // keep-existing branch. Example: max 1000 and content 300 give 700.
        long desiredSize = this.maxSize - balastSize;
        boolean toCreateNewBalast = false;

        // get the existing balast file if available
        String regexSearchStr = this.name + "\\.cache-balast-file\\.[0-9]*";

        List<File> foundFiles = new ArrayList<>(Arrays.asList(FileMgr.searchForFilesUsingRegex(regexSearchStr, this.folder)));

        if(foundFiles.size() == 0) {
            toCreateNewBalast = true;
            Logger.log(2,"new balast file:{} with default settings will be created", this.filepath);
        } else if (foundFiles.size() > 1) { // but in this case delete all and create new
            Logger.log(5,"more than one balast file found");
            for(File f:foundFiles) {
                String fp = this.folder + "/" + f.getName();
                FileMgr.rmFile(fp);
                Logger.log(2,"balast file:{} removed", fp);
            }
            toCreateNewBalast = true;
            Logger.log(3,"new balast file:{} with default settings will be created", this.filepath);
        } else {
            // status where balast file exists and there is only one
            String fID = foundFiles.get(0).getName();
            String fP = this.folder + "/" + fID;
            long existingMaxSize = -1;

            // The last extension holds the recorded max size.
            String existingBalastFileExt = FileMgr.getLastFileExtension(fID);
            // if the extension holds no positive size, a new balast file will be created
            if(existingBalastFileExt != null && getFileSizeFromExtension(existingBalastFileExt) <= 0) {
                toCreateNewBalast = true;
            } else if(existingBalastFileExt != null) {//obtain the max size from the existing balast file name
                existingMaxSize = getFileSizeFromExtension(existingBalastFileExt);
                Logger.log(3,"found balast file, filename:{} extension:{} existing max size:{}",
                        fID, existingBalastFileExt, FileMgr.getSpaceInString(existingMaxSize));
            } else {
                toCreateNewBalast = true;
            }

            Logger.log(3,"Need this info: existingMaxSize:{} balastFileSize:{} cachedContentSize:{}",
                    existingMaxSize, getSize(this.folder + "/" + fID), balastSize);

            // check the existing file against the requested content size
            if(!toCreateNewBalast) {
                long currFreeSpace = FileMgr.getFreeSpaceOnDevice();
                long bufferSpace = AppConfig.getInstance().getSafetySpaceBufferOnDevice();
                long cacheSpace = Long.parseLong(AppConfig.getInstance().getCacheDefaultSize());

                // The recorded max size cannot hold the content. The file is dropped and a new one
                // is built from the suggested max size.
                if (balastSize > existingMaxSize) { // case when existing max size is too small
                    Logger.log(4, "existing balance file not big enough to accomodate cached content, " +
                                    "current max size:{} cached content size:{} ... will remove existing file:{}",
                            FileMgr.getSpaceInString(existingMaxSize),
                            FileMgr.getSpaceInString(balastSize),
                            fID);
                    FileMgr.rmFile(fP);
                    toCreateNewBalast = true;
                } else { //case when existing max size is OK
                    // case when the file size does not match the representation provided by the new cache size settings
                    long existingBalastFileSize = getSize(fP);
                    long existingBalastSizeRepresentation = existingMaxSize - balastSize;
                    // The expected length is the recorded max minus the content, capped at
                    // restrictedMaxSize, because a capped file is never longer than the cap.
                    // Example: max 5000000000, content 0 and a restricted space give 4294967295.
                    if(existingBalastFileSize != Math.min(existingBalastSizeRepresentation, restrictedMaxSize)) { //case when file size != existing max size - size of cached content

                        Logger.log(3,"existing max size:{} size of balast file:{}",
                                existingMaxSize, getSize(fP));

                        // The recorded max size is adopted instead of the suggested one, so the
                        // recreated file keeps the found name.
                        this.filename = fID;
                        this.filepath = this.folder + "/" + this.filename;
                        this.maxSize = existingMaxSize;
                        desiredSize = this.maxSize - balastSize;

                        Logger.log(4, "existing balance file has a different size for cached content, " +
                                        "existing content size representation:{}, passed:{}, current balast:{}, " +
                                        "expected balast:{} current maxSize:{}"  +
                                        "  ... will adjust the balast size",
                                FileMgr.getSpaceInString(existingMaxSize - getSize()),
                                FileMgr.getSpaceInString(balastSize),
                                FileMgr.getSpaceInString(getSize()),
                                FileMgr.getSpaceInString(desiredSize),
                                FileMgr.getSpaceInString(existingMaxSize));

                        long oldFileSize = getSize(fP);

                        // A file created from a zero desired size holds 2 bytes, so a mismatch of
                        // this kind is expected. The file is still recreated.
                        if((oldFileSize) == valueForNonzeroBalastFileSize) {
                            Logger.log(3,"probably the size difference is due to preserving a nonzero " +
                                    "file size for {}", fID);
                            Logger.log(3,"will re-create the same file{} with the same {} size",
                                    fID, valueForNonzeroBalastFileSize);
                        }

                        // filepath now points at the found file, so this removes it before it is
                        // recreated.
                        FileMgr.rmFile(filepath);
                        toCreateNewBalast = true;

                    } else {  //case when the file is just OK
                        //so no need to remove, file is just fine
                        // the existing settings are kept even if they differ from the suggested ones
                        toCreateNewBalast = false;
                        // Adopts the found file's settings; suggestedMaxSize has no effect in this
                        // case.
                        filename = fID;
                        filepath = this.folder + "/" + this.filename;
                        maxSize = existingMaxSize;
                        this.desiredSize = maxSize - balastSize;

                        Logger.log(2,"existing balast file:{} OK, " +
                                        "current settings:{maxSize:{} balast:{}} will be kept " +
                                        "(suggested settings:{maxSize:{} balast:{}})",
                                this.filepath,
                                FileMgr.getSpaceInString(existingMaxSize),
                                FileMgr.getSpaceInString(getSize()),
                                FileMgr.getSpaceInString(suggestedMaxSize),
                                FileMgr.getSpaceInString(desiredSize)
                                );
                    }
                }
            }
        }

        // desiredSize is the local here. After a length mismatch it is based on the recorded max
        // size, not the suggested one.
        if(toCreateNewBalast) {
            // check if we have enough space for allocating balast file
            if (!isEnoughSpaceOnTheDevice(desiredSize)) {
                Logger.log(5, "aborting ... not enough required space:{} for cache",
                        FileMgr.getSpaceInString(desiredSize));
                throw new OutOfMemoryError();
            }

            // Zero is replaced by 2 bytes so the file keeps a nonzero length.
            if(desiredSize == 0L) {
                Logger.log(4, "changing size of 0 bytes for the balast file:{} to {} bytes",
                        this.filepath, valueForNonzeroBalastFileSize);
                desiredSize = valueForNonzeroBalastFileSize;
            }

            Logger.log(2,"creating balast file:{} of size:{} and max size:{} ...", this.filepath,
                    FileMgr.getSpaceInString(desiredSize), FileMgr.getSpaceInString(this.maxSize));
            // On a false result the partial file is removed and the object is left without a file.
            // getSize then returns 0, and trim and grow return false.
            if (!createBalastFile(this.filepath, desiredSize)) {
                Logger.log(5, "could not create successfully cache balast file at:{} ... " +
                        "cleaning and returning nil object", this.filepath);
                FileMgr.rmFileIfExists(this.filepath);
                return;
            }
        }

        stopwatch.stop();

        Logger.log(3, "balast file:{} with settings:{maxSize:{} balast:{}} instantiated for the requested " +
                        "contant size:{} and suggested max size:{}, in time:{}", this.filepath,
                FileMgr.getSpaceInString(this.maxSize), FileMgr.getSpaceInString(this.getSize()),
                FileMgr.getSpaceInString(balastSize),
                FileMgr.getSpaceInString(suggestedMaxSize),
                stopwatch.getRuntimeInString()
                );
    }

    public String getFilepath() {
        return this.filepath;
    }

    /**
     * A missing file counts as 0 bytes.
     */
    private long getRealFileSize() {
        if(!FileMgr.fileExists(this.filepath))
            return 0;
        return FileMgr.getFileSize(this.filepath);
    }

    /**
     * Balast size as accounted. This is the real length, except when the file sits exactly at the
     * cap; then desiredSize holds the size it would have without the cap. Example: cap 4294967295
     * and desired 6000000000 give 6000000000.
     */
    public long getSize() {
        long actualSize = getRealFileSize();
        // in case that the real file size is limited by the max value for the size
        // get the desired size
        if (actualSize == restrictedMaxSize) {
            actualSize = desiredSize;
        }
        return actualSize;
    }

    /**
     * Length of any path, 0 if missing; no cap substitution.
     */
    public long getSize(String filepath) {
        if(!FileMgr.fileExists(filepath))
            return 0;
        return FileMgr.getFileSize(filepath);
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    /**
     * Shrinks the balast by the given bytes to make room for cached content. Returns false if the
     * file is missing or smaller than the reduction. If the reduced size is still above the cap,
     * only desiredSize changes and the file stays at the cap.
     */
    public boolean trim(long sizeToReduceBy) throws IOException {
        if(!FileMgr.fileExists(this.filepath)) {
            Logger.log(5,"reserved space file:{} does not exist", this.filepath);
            return false;
        }

        // open a channel using file output stream which will be later used for the truncating the file
        FileChannel channel = new FileOutputStream(this.filepath, true).getChannel();

        // Compared against the accounted size, which can exceed the real length when capped.
        if(sizeToReduceBy > getSize()) {
            Logger.log(5,"balast file too small ({}) for the proposed reduction of {}",
                    FileMgr.getSpaceInString(getSize()),
                    FileMgr.getSpaceInString(sizeToReduceBy));
            channel.close();
            return false;
        }

        // save desired size, and if not above max value we can make it a real size
        this.desiredSize = getSize() - sizeToReduceBy;
        if (this.desiredSize <= this.restrictedMaxSize) {
            try {
                channel.truncate(this.desiredSize);
            } catch (IOException e) {
                channel.close();
                throw e;
            }
        } else {
            Logger.log(3, "balast file:{} not truncated, desired size {} still above max possible {}",
                    this.filepath, FileMgr.getSpaceInString(this.desiredSize), FileMgr.getSpaceInString(this.restrictedMaxSize));
        }

        channel.close();

        Logger.log(3, "balast file at:{} sucesfully truncated of {}, its current size:{}",
                this.filepath,
                FileMgr.getSpaceInString(sizeToReduceBy),
                FileMgr.getSpaceInString(getSize()));

        return true;
    }

    /**
     * Enlarges the balast by appending zero bytes. Fails when the result would exceed maxSize.
     * Above the cap only the part up to the cap is written, and the full size is kept in
     * desiredSize.
     */
    public boolean grow(long sizeToGrowBy) throws IOException {
        // check if the file exists and if the size, by adding
        // the requested size, is smaller than max allowed

        if(!FileMgr.fileExists(this.filepath)) {
            Logger.log(5,"balast file:{} does not exist ... aborting", this.filepath);
            return false;
        }

        // size the balast would have after growing
        long theoreticalNewSize = getSize() + sizeToGrowBy;

        // first check against max configured size
        if(theoreticalNewSize > this.maxSize) {
            Logger.log(5,"the resulting balast file of size {} larger than the max " +
                            "size of {}, aborting ...",
                    FileMgr.getSpaceInString(theoreticalNewSize),
                    FileMgr.getSpaceInString(this.maxSize));
            return false;
        }

        // second check against max possible needed size by Java, reduce grow requirements to the number possible
        if (theoreticalNewSize >= this.restrictedMaxSize) {
            Logger.log(4, "balast file:{} wanted to grow by {} to {} ...", this.filepath,
                    FileMgr.getSpaceInString(sizeToGrowBy),
                    FileMgr.getSpaceInString(theoreticalNewSize));

            // Grows only up to the cap, measured from the real length because getSize may report
            // desiredSize. Example: real 4000000000 and cap 4294967295 give 294967295 bytes to
            // write.
            sizeToGrowBy = restrictedMaxSize - getRealFileSize();
            Logger.log(4, "balast file:{} but will grow by {} to reach maximum possible of {}/{}",
                    this.filepath,
                    FileMgr.getSpaceInString(sizeToGrowBy),
                    FileMgr.getSpaceInString(getSize() + sizeToGrowBy),
                    FileMgr.getSpaceInString(this.restrictedMaxSize));

            // Records the full size so that getSize reports it once the file sits at the cap.
            this.desiredSize = theoreticalNewSize;
        }

        if(fillReservedSpaceWithContent(this.filepath, sizeToGrowBy)) {
            Logger.log(3,"balast file:{} grown by {} to new size of {} (actual size {})",
                    this.filepath,
                    FileMgr.getSpaceInString(sizeToGrowBy),
                    FileMgr.getSpaceInString(getSize()),
                    FileMgr.getSpaceInString(getRealFileSize()));
            return true;
        } else {
            Logger.log(5,"balast file:{} could NOT be grown by {}, the current size is {}",
                    this.filepath,
                    FileMgr.getSpaceInString(sizeToGrowBy),
                    FileMgr.getSpaceInString(getSize()));
            return false;
        }
    }

    /**
     * A positive value grows; zero or a negative value trims by its absolute value, so zero
     * becomes a trim of 0 bytes.
     */
    public boolean adjust(long Bytes) throws IOException {
        if(Bytes > 0)
            return grow(Bytes);
        else
            return trim(Math.abs(Bytes));
    }

    /**
     * Appends bytesToJunkfill zero bytes in 1 MiB blocks plus one partial block. Example: 2500000
     * bytes give 2 full blocks (2097152 bytes) and a remainder of 402848. Always returns true;
     * write errors surface as IOException.
     */
    private boolean fillReservedSpaceWithContent(String file, long bytesToJunkfill) throws IOException {

        var stopwatch = new Stopwatch();
        stopwatch.start();

        byte [] buffer = new byte[sizeOfFillingBuffer];
        Arrays.fill(buffer, (byte) 0x00);

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file, true));
        try {

        long nBuffsToDownload = bytesToJunkfill / sizeOfFillingBuffer;
        for(int i = 0; i < nBuffsToDownload; i++) {
            bos.write(buffer);
        }

        long remainder = bytesToJunkfill % sizeOfFillingBuffer;

        if(remainder > 0) {
            // The remainder is below the buffer size, so it fits in an int.
            byte [] remainderBuffer = new byte[(int)remainder];
            Arrays.fill(remainderBuffer, (byte) 0x00);
            bos.write(remainderBuffer);
        }
        } finally {
            bos.close();
        }

        stopwatch.stop();
        Logger.log(3, "Adding {} bytes in {}", bytesToJunkfill, stopwatch.getRuntimeInString());

        return true;
    }

    /**
     * Creates and fills the file. desiredSize keeps the requested size, while the written length
     * is capped at restrictedMaxSize.
     */
    private boolean createBalastFile(String filepath, long size) throws IOException {

        FileMgr.createFile(filepath);

        // if large then the max desired size is different to what we try to make
        this.desiredSize = size;
        if (size > restrictedMaxSize) {
            Logger.log(4, "creating balast file:{} restrict desired size:{} to {}",
                    filepath, size, restrictedMaxSize);
            size = restrictedMaxSize;
        }

        return fillReservedSpaceWithContent(filepath, size);
    }

    /**
     * Parses the numeric file-name suffix; throws NumberFormatException on non-digits.
     */
    public long getFileSizeFromExtension(String s) {
        return Long.parseLong(s);
    }

    /**
     * Moves the file to a new max size and a balast of suggestedMaxSize - balastSize. It renames
     * the file when the max size differs, then trims or grows it. Returns false when balastSize
     * exceeds suggestedMaxSize, the rename fails or an IOException occurs.
     */
    public boolean reInit_withSuggestedMaxSize(long balastSize, long suggestedMaxSize) {

        if(balastSize > suggestedMaxSize) {
            Logger.log(5,"balast size:{} > the max size:{}, balast init aborted",
                    balastSize,
                    suggestedMaxSize);
            return false;
        }

        Logger.log(3,
                "re-initializing balast file:{} of max size:{} and balast:{} to fit content of size:{} " +
                        "and suggested max size:{}",
                this.filepath,
                FileMgr.getSpaceInString(this.maxSize), FileMgr.getSpaceInString(this.getSize()),
                FileMgr.getSpaceInString(balastSize),
                FileMgr.getSpaceInString(suggestedMaxSize));


        long desiredSize = suggestedMaxSize - balastSize;

        try {
            // first compare the sizes
            if(this.maxSize != suggestedMaxSize) {

                // if existing balast file is larger than the new max size, first trim it
                if(this.getSize() > suggestedMaxSize) {
                    this.trim(this.getSize() - suggestedMaxSize);
                }

                // The file is renamed so its name carries the new max size.
                String newFilename = this.name + "." + String.format("cache-balast-file.%d", suggestedMaxSize);
                String newFilepath = this.folder + "/" + newFilename;
                if (!FileMgr.mvFile(this.filepath, newFilepath)) {
                    Logger.log(5, "could not rename the balast file:{} to new name:{}",
                            this.filepath, newFilepath);
                    return false;
                }
                this.filename = newFilename;
                this.filepath = newFilepath;
                this.maxSize = suggestedMaxSize;

                Logger.log(2,"new balast file:{} with suggestedMaxSize:{}", this.filepath,
                        FileMgr.getSpaceInString(this.maxSize));
            }

            // Compared against the accounted size, not the real length. maxSize is already updated
            // here, which grow checks against.
            if(desiredSize < this.getSize()) {
                this.trim(this.getSize() - desiredSize);
                Logger.log(2,"trimming balast file:{} by:{} to get to suggested balast of:{}",
                        this.filepath,
                        FileMgr.getSpaceInString(this.getSize() - desiredSize),
                        FileMgr.getSpaceInString(desiredSize));
            } else if(desiredSize > this.getSize()) {
                Logger.log(2,"growing balast file:{} by:{} to get to suggested balast of:{}",
                        this.filepath,
                        FileMgr.getSpaceInString(desiredSize - this.getSize()),
                        FileMgr.getSpaceInString(desiredSize));
                this.grow(desiredSize - this.getSize());
            }

            return true;
        } catch (IOException e) {
            Logger.log(5, "Reinit failed {}", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Changes the max size by renaming the file and trimming or growing the balast by the
     * difference. On failure the file goes back to the old name and the old name, path and max
     * size are restored. Returns true at once when nothing changes.
     */
    public boolean setNewMaxSize(long newMaxSize) {
        Logger.log(2, "Trying to set new max size! {}", newMaxSize);

        boolean success;

        long oldMaxSize = this.maxSize;
        if(oldMaxSize == newMaxSize)
            return true;
        // keep the old name and path to be able to restore them on failure
        String bckupFilename = this.filename;
        String bckupFilepath = this.filepath;


        this.filename = this.name + "." + String.format("cache-balast-file.%d", newMaxSize);
        this.filepath = this.folder + "/" + this.filename;

        try {
            // The rename comes first, so if it fails nothing else has changed yet.
            if (!FileMgr.mvFile(bckupFilepath, this.filepath)) {
                Logger.log(5, "could not rename the existing balast file:{} " +
                        "to new name:{} ... aborting max size adjustment", bckupFilepath, this.filepath);

                this.filename = bckupFilename;
                this.filepath = bckupFilepath;
                this.maxSize = oldMaxSize;
                return false;
            }

            // this.maxSize still holds the old value here. Example: old 1000 and new 600 give a
            // trim of 400.
            if (newMaxSize < this.maxSize) {
                Logger.log(2, "Trying to trim {} from previous max size: {}",
                        newMaxSize, this.maxSize);
                // trimming the size
                success = trim(this.maxSize - newMaxSize);
                Logger.log(2, "trimming file, success:{}, old max:{} new max:{} delta:{}",
                        success, FileMgr.getSpaceInString(this.maxSize),
                        FileMgr.getSpaceInString(newMaxSize),
                        FileMgr.getSpaceInString(this.maxSize - newMaxSize));

                this.maxSize = newMaxSize;
            } else {
                //increasing the size
                long delta = newMaxSize - oldMaxSize;
                // Free space is checked before anything is written; on failure the rename is
                // undone.
                if (!isEnoughSpaceOnTheDevice(delta)) {
                    Logger.log(5, "aborting increasing the cache size by:{}",
                            FileMgr.getSpaceInString(delta));
                    FileMgr.mvFile(this.filepath, bckupFilepath);
                    this.filename = bckupFilename;
                    this.filepath = bckupFilepath;
                    return false;
                }

                // the new max size has to be set before growing, grow checks against it
                this.maxSize = newMaxSize;

                // growing the balast, value of the balast adjusted
                success = this.grow(delta);
                Logger.log(2, "growing file, success:{}, old max:{} new max:{} delta:{}",
                        success, FileMgr.getSpaceInString(oldMaxSize),
                        FileMgr.getSpaceInString(newMaxSize),
                        FileMgr.getSpaceInString(delta)
                        );
            }
        } catch (IOException e) {
            Logger.log(5,
                    "change max size of the existing balast file:{}, returning to the previous settings",
                    bckupFilepath);

            // Renamed back so the file name matches the restored max size.
            FileMgr.mvFile(this.filepath, bckupFilepath);

            this.filename = bckupFilename;
            this.filepath = bckupFilepath;
            this.maxSize = oldMaxSize;
            return false;
        }

        // Only the name, path and max size are restored here; the file's length is not changed.
        if(!success) {
            Logger.log(5,
                    "change max size of the existing balast file:{}, returning to the previous settings",
                    bckupFilepath);

            FileMgr.mvFile(this.filepath, bckupFilepath);
            this.filename = bckupFilename;
            this.filepath = bckupFilepath;
            this.maxSize = oldMaxSize;
        } else {
            Logger.log(2, "changing max size successful old max:{} new max:{}",
                    FileMgr.getSpaceInString(oldMaxSize),
                    FileMgr.getSpaceInString(this.maxSize));
        }

        return success;
    }

    /**
     * True only when free space minus the safety buffer is strictly greater than the request.
     * Example: 10 GB free and a 2 GB buffer let requests under 8 GB pass.
     */
    public boolean isEnoughSpaceOnTheDevice(long sizeOfTheDesiredFileStorage) {
        long freeSpaceOnDevice = FileMgr.getFreeSpaceOnDevice();
        Logger.log(3, "free space on device {} ", "" + FileMgr.getSpaceInMBytes(freeSpaceOnDevice));
        long freeSpaceOnDeviceWithSafetyBuffer = getFreeSpaceOnDeviceWithSafetyBuffer();
        boolean result = freeSpaceOnDeviceWithSafetyBuffer > sizeOfTheDesiredFileStorage;

        if(result) {
            return result;
        }

        Logger.log(5,
                "not enough space of the device (free space:{}) for the requested size of disk space " +
                        "({}) and safety buffer ({})",
                FileMgr.getSpaceInString(freeSpaceOnDeviceWithSafetyBuffer),
                FileMgr.getSpaceInString(sizeOfTheDesiredFileStorage),
                FileMgr.getSpaceInString(AppConfig.getInstance().getSafetySpaceBufferOnDevice()));

        return false;
    }

    /**
     * Free space after subtracting the configured safety buffer, floored at 0.
     */
    private static long getFreeSpaceOnDeviceWithSafetyBuffer() {
        long freeSpaceOnDevice = FileMgr.getFreeSpaceOnDevice();
        long freeSpaceOnDeviceWithSafetyBuffer = AppConfig.getInstance().getSafetySpaceBufferOnDevice();

        if (freeSpaceOnDevice <= freeSpaceOnDeviceWithSafetyBuffer) {
            return 0L;
        }

        // value guaranteed to be positive as the free space is larger than the safety buffer
        return (freeSpaceOnDevice - freeSpaceOnDeviceWithSafetyBuffer);
    }
}
