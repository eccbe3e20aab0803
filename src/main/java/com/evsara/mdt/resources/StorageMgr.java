package com.evsara.mdt.resources;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Storage configurations handler (internal, external, etc.)
 */
public class StorageMgr {

    /**
     * Constant for the storage location options ("INTERNAL_STORAGE")
     */
    public static final String InternalStorageCARSLKey = "INTERNAL_STORAGE";

    /**
     * Constant for the storage location options ("SD_CARD")
     */
    public static final String SDCardCARSLKey = "SD_CARD";

    /**
     * Cached path of the first SD card directory, shared by all instances. Null means no card was
     * found. It is set on the first get() and refreshed only by changeCARSL, when the cached path
     * is no longer among the current directories.
     */
    private static String SDCardStorageDir = null;
    /**
     * Until this is set, isCARSLInternalStorage reports true and isCARSLSDCard reports false
     * without reading AppConfig.
     */
    private static boolean isInitialized = false;

    /**
     * Obtain an object/instance that manages the device's storage mediums
     *
     * @param context Context container for SDK compatibility
     *
     * @return StorageMgr      The Storage Manager (instance)
     */
    @NonNull
    public static StorageMgr get(@NonNull Context context) {
        StorageMgr storageMgr;

        // The subclass is chosen by API level. From Lollipop removability is checked per
        // directory, on KitKat by comparing volume sizes, and below that only the primary external
        // storage is checked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            storageMgr = new StorageMgrL(context);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            storageMgr = new StorageMgrKK(context);
        } else {
            storageMgr = new StorageMgr();
        }

        // Only the first call fills the cached directory. Later calls return a new instance but
        // leave the cache as it is, even if a card was inserted or removed in between.
        if(!isInitialized) {
            SDCardStorageDir = getFirst(storageMgr.getSdCardStorageDirs());
            isInitialized = true;

            Logger.log(3,"StorageMgr initilized, SDCardPresent?{}", SDCardStorageDir != null);
        }

        return storageMgr;
    }

    /**
     * Check for presence of SD card
     *
     * Returns whether an SD card or its equivalent is present or not
     *
     * @return boolean      True or false depending on presence of SD card
     */
    public boolean isSDCardPresent() {
        // Queries the volumes on every call instead of using the cached directory, so the result
        // can differ from getSDCardRootDirectory.
        return getSdCardStorageDirs() != null;
    }

    /**
     * Get the first element of an array
     *
     * @param elements Array elements to parse
     * @param <T>      Subclass of Object used for array parsing
     * @return <T>     First array element or null if it does not exist
     */
    @Nullable
    private static <T> T getFirst(@Nullable T[] elements) {
        // Subclasses return null rather than an empty array, so index 0 exists whenever the array
        // is non-null.
        return (elements != null) ? elements[0] : null;
    }

    /**
     * Protected Constructor for StorageMgr
     */
    protected StorageMgr(){}

    /**
     * Get the paths/locations of the SD card
     *
     * @return String[]      The SD card directories, or null if there is no SD card
     */
    @Nullable
    public String[] getSdCardStorageDirs() {
        // Both conditions are required: a mounted primary storage that is not removable does not
        // count as an SD card.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {

            // Find/Return the SD card
            File externalFilesDir = Environment.getExternalStorageDirectory();
            if (externalFilesDir != null) {
                return new String[]{ externalFilesDir.getAbsolutePath() };
            }
        }

        return null;
    }

    /**
     * Check whether the known SD card directory is still among the current SD card directories
     * @return boolean      True if accessible or False if not
     */
    public boolean isOldExternalAccessible() {

        // Four cases. No card before and none now gives true. A card that appeared or vanished
        // gives false. Otherwise the result is true only if the cached path equals one of the
        // current paths exactly as a string.
        String[] sdCardStorageDirs = getSdCardStorageDirs();

        if(SDCardStorageDir==null) {
            if(sdCardStorageDirs==null) {
                Logger.log(1,"SDcard check accessible return TRUE {} {}",SDCardStorageDir,sdCardStorageDirs);
                return(true);
            } else {
                Logger.log(1,"SDcard check accessible return FALSE {} {}",SDCardStorageDir,sdCardStorageDirs);
                return(false);
            }
        } else {
            if(sdCardStorageDirs==null) {
                Logger.log(1,"SDcard check accessible return FALSE {} {}",SDCardStorageDir,sdCardStorageDirs);
                return(false);
            } else {
                for (String tmp : sdCardStorageDirs) {
                    if (SDCardStorageDir.equals(tmp)) {
                        Logger.log(1,"SDcard check accessible return TRUE {} {} found:{}",SDCardStorageDir,sdCardStorageDirs,tmp);
                        return (true);
                    }
                }
                Logger.log(1,"SDcard check accessible return FALSE {} {}",SDCardStorageDir,sdCardStorageDirs);
                return (false);
            }
        }
    }

    /**
     * Check whether the Active Resource Storage Location is set to internal storage or not
     *
     * @return boolean      True or False options
     */
    public static boolean isCARSLInternalStorage() {
        // Internal storage is assumed before initialization and whenever the configuration cannot
        // be read.
        if(!isInitialized)
            return(true);

        try {
            return (AppConfig.getInstance().getConfigActiveResourceStorageLocation().equals(InternalStorageCARSLKey));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Check whether the Active Resource Storage Location is set to the SD card or not
     *
     * @return boolean      True or False
     */
    public static boolean isCARSLSDCard()
    {
        // Mirrors isCARSLInternalStorage with the opposite default, so the two are never both
        // true. Both are false when the configured value is neither key.
        if(!isInitialized)
            return(false);

        try {
            return(AppConfig.getInstance().getConfigActiveResourceStorageLocation().equals(SDCardCARSLKey));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Value from the first get() or the last refresh in changeCARSL. It is null before that, or
     * when no card was found.
     */
    @Nullable
    public static String getSDCardRootDirectory() {
        Logger.log(4,"returning {} for SDCardRootDirectory",SDCardStorageDir);
        return(SDCardStorageDir);
    }

    /**
     * Save (and update) the Resource Storage Location and Storage Directory
     *
     * @param StorageLoc                To activate and define the CARSL configuration property
     *
     * @return                          True or false if the resource storage dir/path is found/created
     * @throws IOException              On I/O errors while switching locations
     */
    public boolean changeCARSL(String StorageLoc) throws IOException {
        boolean success = true;

        // Refresh the cached SD directory first if the known card has gone or a card has appeared,
        // so the steps below see the current card.
        if(!isOldExternalAccessible()) {
            SDCardStorageDir = getFirst(getSdCardStorageDirs());
        }

        Logger.log(2,"StorageMgr saveCARSL, SDCardPresent?{}", SDCardStorageDir != null);
        // A null or unknown StorageLoc matches neither key, so the method returns false and leaves
        // the configuration unchanged.
        if (SDCardCARSLKey.equals(StorageLoc)) {

            // Check SD card presence
            if (isSDCardPresent()) {
                // The location is saved before checkAndRepair because checkAndRepairResourceFolder
                // picks the folders to create from the saved setting. It stays saved even if the
                // repair or the move fails.
                AppConfig.getInstance().setConfigActiveResourceStorageLocation(SDCardCARSLKey);
                Logger.log(2,"returning {} for SDCardRootDirectory", FileStructure.getInstance().getSDResourcesDirectory());

                // Repair folders and move the resources to the SD card
                if (checkAndRepair()) {
                    if (!com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().moveCARSL(FileStructure.getInstance().getSDResourcesDirectory(),
                            FileStructure.getInstance().getMDTDecryptedFilesDirectory())) {
                        success = false;
                    }
                } else {
                    success = false;
                }
                return(success);
            }
            else {
                // Change Storage Location (SD card) to Internal Storage
                StorageLoc = InternalStorageCARSLKey;
            }
        }

        if (InternalStorageCARSLKey.equals(StorageLoc)) {

            // Same order as the SD branch: save the setting, create the folders, then move the
            // resources into the internal exams resources directory.
            AppConfig.getInstance().setConfigActiveResourceStorageLocation(InternalStorageCARSLKey);

            if (checkAndRepair()) {
                if (!com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().moveCARSL(FileStructure.getInstance().getMDTVarExamsResourcesDirectory(),
                        FileStructure.getInstance().getMDTDecryptedFilesDirectory())) {
                    success = false;
                }
            } else {
                success = false;
            }
        }
        else {  // Neither Internal Storage nor SD Card
            success = false;
        }
        return(success);
    }

    /**
     * Return the Active Resource Storage Location configuration settings
     *
     * @return String   Settings Information (CARSL File paths and Free Storage Space)
     */
    public static String getCARSLSettingsInfo() {
        return(String.format("CARSL Settings:[%s, resource folder path:%s, balast file path:%s, free storage on CARSL:%s]",
                AppConfig.getInstance().getConfigActiveResourceStorageLocation(),
                com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().getWritableFolder(),
                CacheRegistry.getInstance().getBalastFile().getFilepath(),
                FileMgr.getSpaceInString(FileMgr.getFreeSpaceOnDevice())));
    }

    /**
     * Return the free space (in bytes) on the SD card
     *
     * @return long   The free storage space (in bytes) on the SD card, or 0 if there is none
     */
    public static long getSDFreeSpace() {
        // With no cached card this returns 0 without querying any path.
        if (SDCardStorageDir == null)
            return 0;
        return(FileMgr.getFreeSpaceWithPath(SDCardStorageDir));
    }

    /**
     * Checks Resource Storage Location and checks its existence
     *
     * @return bool     True or false to determine if the folder is created or not
     */
    public static boolean checkAndRepairResourceFolder() {
        Boolean success = false;

        // When the saved setting is neither key, no folder is created and false is returned.
        if (isCARSLInternalStorage()) {

            success = FileMgr.createFolder(FileStructure.getInstance().getExamsResourcesDirectory());
            if (!success) {
                Logger.log(5,"Could not create exam resources folder:{}", FileStructure.getInstance().getExamsResourcesDirectory());
            }
        } else if (isCARSLSDCard()) {

            // Create the SD folder first, then its resources folder
            success = FileMgr.createFolder(FileStructure.getInstance().getSDDirectory());
            if (!success) {
                Logger.log(5,"Could not create SD folder:{}", FileStructure.getInstance().getSDDirectory());
            } else {
                // Attempted only after the parent SD folder exists.
                success = FileMgr.createFolder(FileStructure.getInstance().getSDResourcesDirectory());
                if (!success) {
                    Logger.log(5,"Could not create SD resources folder:{}", FileStructure.getInstance().getSDResourcesDirectory());
                }
            }
        }

        return(success);
    }

    /**
     * Check and repair the resource folder, logging a failure
     *
     * @return boolean      True or false
     * @throws IOException  On I/O errors
     */
    public static boolean checkAndRepair() throws IOException {

        if(!checkAndRepairResourceFolder()) {
            Logger.log(5,"Could not check and repair resource folder");
            return(false);
        }
        return(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class StorageMgrL extends StorageMgr {

        private Context context;

        StorageMgrL(@NonNull Context context) {
            this.context = context;
        }

        @Nullable
        @Override
        public String[] getSdCardStorageDirs() {
            // getExternalFilesDirs can return null entries for volumes that are unavailable;
            // isTrueExternalDir skips them.
            File[] externalFilesDirs = context.getExternalFilesDirs(null);
            ArrayList<String> sdCards = new ArrayList<>(externalFilesDirs.length);

            for (File externalFilesDir : externalFilesDirs) {
                if (isTrueExternalDir(externalFilesDir)) {
                    sdCards.add(externalFilesDir.getAbsolutePath());
                }
            }

            if (!sdCards.isEmpty()) {
                return sdCards.toArray(new String[sdCards.size()]);
            }

            // Returns null, never an empty array, which getFirst and isSDCardPresent rely on.
            return null;
        }

        boolean isTrueExternalDir(@Nullable File dir) {
            if (dir == null) {
                return false;
            }

            // Only removable volumes count, so the non-removable primary storage is left out.
            if (Environment.isExternalStorageRemovable(dir)) {
                return true;
            }

            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class StorageMgrKK extends StorageMgr {

        private long mainMemorySize;
        private Context context;

        StorageMgrKK(@NonNull Context context) {
            // Total size of internal storage, read once at construction and used as the reference
            // by isTrueExternalDir.
            StatFs stats = new StatFs(context.getFilesDir().getAbsolutePath());
            mainMemorySize = stats.getTotalBytes();
            this.context = context;
        }

        @Nullable
        @Override
        public String[] getSdCardStorageDirs() {
            File[] externalFilesDirs = context.getExternalFilesDirs(null);
            ArrayList<String> sdCards = new ArrayList<>(externalFilesDirs.length);

            for (File externalFilesDir : externalFilesDirs) {
                if (isTrueExternalDir(externalFilesDir)) {
                    sdCards.add(externalFilesDir.getAbsolutePath());
                }
            }

            if (!sdCards.isEmpty()) {
                return sdCards.toArray(new String[sdCards.size()]);
            }
            // When no directory sits on a volume of a different size, this falls back to the base
            // check of the primary external storage.
            return super.getSdCardStorageDirs();
        }

        boolean isTrueExternalDir(@Nullable File dir) {
            if (dir == null) {
                return false;
            }

            // a directory on a volume of a different size than internal memory is taken as external
            StatFs stats = new StatFs(dir.getAbsolutePath());
            // Exact byte counts are compared, so only a volume of identical total size is treated
            // as internal.
            if (stats.getTotalBytes() != mainMemorySize) {
                return true;
            }

            return false;
        }
    }
}
