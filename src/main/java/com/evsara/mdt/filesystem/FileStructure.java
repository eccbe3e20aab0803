package com.evsara.mdt.filesystem;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;

import java.io.File;

/**
 * 
 * This class is used as a single point of reference to answer questions related to the file system structure.
 * It builds the paths of all application folders and creates the missing ones on first use.
 * <p>
 * Folder layout below the application file system root:
 * 
 *                     +system
 *                            +config
 *                            +docs
 *                            +data +exams +pins
 *                                         +resources
 *                                  +var +config
 *                                       +exams +pins +resources +externalpins +bands
 *                                       +sessions
 *                                       +caches
 *                     +logs +archived
 *                           +archived_encrypted
 *
 */
public class FileStructure {

	// Mdt  all files/dir names/constants

	final private static String   SFS_DIR_SYSTEM                  = "system";          //system folder
	final private static String   SFS_DIR_CONFIG                  = "config";          //"config" sub folder of the root directory
	final private static String   SFS_DIR_DATA                    = "data";            //"data"   sub folder of the root directory
	/**
	 * This folder is resolved against the SD card root, not the application file system root.
	 */
	final private static String   SFS_DIR_RESOURCES               = "app-resources";   //"resources"  sub folder of the SD card directory
	final private static String   SFS_DIR_DOCS                    = "docs";            //"docs"  sub folder of the root directory
	final private static String   SFS_DIR_VAR                     = "var";             //"var"  sub folder of system/data directory
	final private static String   SFS_DIR_LOGS                    = "logs";            //"logs"  sub folder of caches (root) directory
	final private static String   SFS_DIR_CACHES                  = "caches";          // caches folder
	final private static String   SFS_DIR_EXAMS                   = "exams";           //"exams" sub folder of system/data directory
	/**
	 * Values containing a slash are two-level relative paths, so the same constant resolves to
	 * data/exams/pins or data/var/exams/pins depending on the base it is appended to.
	 */
	final private static String   SFS_DIR_EXAMS_RESOURCES         = "exams/resources"; //"resources" sub folder of "exams"
	final private static String   SFS_DIR_EXAMS_PINS              = "exams/pins";      //"pins" sub folder of "exams"
	final private static String   SFS_DIR_EXAMS_EXTERNAL_PINS     = "exams/externalpins";      //"externalpins" sub folder of "exams"
	final private static String   SFS_DIR_EXAMS_BANDS             = "exams/bands";      //"bands" sub folder of "exams"
	final private static String   SFS_DIR_SESSIONS                = "sessions";        //"sessions" sub folder of system/data/var folder
	final private static String   SFS_DIR_TEMPLATES               = "templates";       //"templates" sub folder of "system/data/var" folder
	final private static String   SFS_DIR_tmp                     = "tmp";             //"tmp" subfolder of system/data/var
	/**
	 * The leading dot hides the folder on Unix-like systems. It lives under the temporary
	 * directory, not under the application root.
	 */
	final private static String   SFS_DIR_4decryptedFiles         = ".inclear";        //"hidden" subfolder of the temporary directory, holds decrypted files
	final static private String   SFS_DIR_archived                = "archived";        // archived folder
	final static private String   SFS_DIR_archived_encrypted      = "archived_encrypted";        // archived and encrypted folder

	/**
	 * Kept without the dot; getEncryptedFileFilepath inserts the dot when building a path.
	 */
	final static private String   encryptedFileExtension     = "enc" ;  

	// --------------------------------------------------------------------------- 
	final static private float minimumDiskSpaceForTestExecution = 200f;  // minimum disk space for a test execution (in MB)
	/**
	 * Compared in MB against the free space at the sessions path in isEnoughSpaceForTestExecution.
	 */
	final static private float minimumDiskSpaceForTestResponses = 50f; // minimum disk space needed for storing test responses at test time (in MB)

	/**
	 * Assigned only inside the synchronized block of getInstance().
	 */
	private static FileStructure mdtSFS;
	
	/**
	 * Folders are checked one by one and created with their parents when missing. Existing folders
	 * and their content are kept, except the decrypted files folder.
	 */
	private  FileStructure () {
		// constructor is private, to prevent instanciation without use of the getInstance() method. 
		// check/create the folder structure
		 
		if ( FileMgr.isFolder(getMDTVarDirectory()) ) { // we assume here that this is an absolute path; 
			Logger.log(2, " var folder is there it, proceeding ..." );	
		} else {
			Logger.log(2, "var does not exist ... creating in {}", getMDTVarDirectory()  );	
			FileMgr.mkdirWithPath(getMDTVarDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths	
		}
		
		if ( FileMgr.isFolder(getMDTVarConfigDirectory()) ) {
			Logger.log(2, " config folder is there it, proceeding ..." );	
		} else {
			Logger.log(2, "config does not exist ... creating in {}", getMDTVarConfigDirectory() );	
			FileMgr.mkdirWithPath(getMDTVarConfigDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths	
		}

		if ( FileMgr.isFolder(getMDTVarExamsDirectory()) ) {
			Logger.log(2, " var/exams folder is there it, proceeding ..." );	
		} else {
			Logger.log(2, "var/exams does not exist ... creating in {}" , getMDTVarExamsDirectory() );	
			FileMgr.mkdirWithPath(getMDTVarExamsDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths			
		}

		if ( FileMgr.isFolder(getMDTVarExamsResourcesDirectory()) ) {
			Logger.log(2, " var/exams/resources folder is there it, proceeding ..." );	
		} else {
			Logger.log(2, "var/exams/resources does not exist ... craeting in {}", getMDTVarExamsResourcesDirectory()   );	
			FileMgr.mkdirWithPath(getMDTVarExamsResourcesDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths			
		}
		
		if ( FileMgr.isFolder(getMDTVarExamsPinsDirectory()) ) {
			Logger.log(2, " var/exams/pins folder is there it, proceeding ..." );	
		} else {
			Logger.log(2, "var/exams/pins does not exist ... creating in {}", getMDTVarExamsPinsDirectory() );	
			FileMgr.mkdirWithPath(getMDTVarExamsPinsDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths			
		}
		
		if ( FileMgr.isFolder(getMDTVarExamsExternalPinsDirectory()) ) {
			Logger.log(2, " var/exams/externalpins folder is there it, proceeding ..." );	
		} else {
			Logger.log(2, "var/exams/externalpins does not exist ... creating in {}", getMDTVarExamsExternalPinsDirectory() );	
			FileMgr.mkdirWithPath(getMDTVarExamsExternalPinsDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths			
		}
		
		if ( FileMgr.isFolder(getMDTVarExamsBandsDirectory()) ) {
			Logger.log(2, " var/exams/bands folder is there it, proceeding ..." );	
		} else {
			Logger.log(2, "var/exams/bands does not exist ... creating in {}", getMDTVarExamsBandsDirectory() );	
			FileMgr.mkdirWithPath(getMDTVarExamsBandsDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths			
		}

		// check for each pin directory of system/data/exams/pins whether it also exists in var/exams/pins
		if ( FileMgr.isDirectory(getExamsPinsDirectory()) ) {
			// This loop only logs whether each pin folder of system/data/exams/pins has a
			// counterpart under var/exams/pins; nothing is created or copied.
			for (String pinDirectory : FileMgr.getDirContent(getExamsPinsDirectory())) {
				FileMgr.appendPathComponentToPath(pinDirectory, getExamsPinsDirectory() );
				if ( FileMgr.fileExists(FileMgr.appendPathComponentToPath(pinDirectory, getMDTVarExamsPinsDirectory() )) ) {
					Logger.log(2, "{} exists in var/exams/pins, proceeding ... ", pinDirectory );	
				} else {
					Logger.log(2, "{} does not exist in var/exams/pins ", pinDirectory );
				}
			} 
		}

		// - folder for decrypted files, emptied on every initialization
		if ( FileMgr.isFolder(getMDTDecryptedFilesDirectory()) ) {
			// Decrypted copies from an earlier run are removed each time the structure is
			// initialized, so none outlive a restart.
			Logger.log(2, " *** folder is there it, cleaning existing content and proceeding ..." );		
			FileMgr.rmFolderContent(getMDTDecryptedFilesDirectory());

		} else {
			Logger.log(2, " creating *** folder in {}", getMDTDecryptedFilesDirectory() );	
			FileMgr.mkdirWithPath(getMDTDecryptedFilesDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths			
			
		}

		// - "var/sessions"
		if ( FileMgr.isFolder(getMDTVarSessionsDirectory()) ) {
			Logger.log(2, " var/sessions folder is there it, proceeding ..." );		
		} else {
			FileMgr.mkdirWithPath(getMDTVarSessionsDirectory(),true);  // "FileMgr.mkdirWithPath" also creates the paths			
			Logger.log(2, "creating var/sessions in {}" , getMDTVarSessionsDirectory() );	
		}

		// - "var/caches"
		if ( FileMgr.isFolder(getMDTVarCachesDirectory()) ) {
			Logger.log(2, " var/caches folder is there it, proceeding ..." );		
		} else {
			FileMgr.mkdirWithPath(getMDTVarCachesDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths			
			Logger.log(2, "creating var/caches in {}" , getMDTVarCachesDirectory() );	
		}

		if ( FileMgr.isFolder(getMDTLogsDirectory()) ) {
			Logger.log(2, " logs folder is there it, proceeding ..." );		
		} else {
			FileMgr.mkdirWithPath(getMDTLogsDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths			
			Logger.log(2, "creating logs in {}" , getMDTLogsDirectory() );	
		}
		
		if ( FileMgr.isFolder(getMDTLogsArchivedDirectory()) ) {
			Logger.log(2, " archived logs folder is there it, proceeding ..." );
		} else {
			FileMgr.mkdirWithPath(getMDTLogsArchivedDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths
			Logger.log(2, "creating archived logs folder in {}" , getMDTLogsArchivedDirectory() );
		}

		if ( FileMgr.isFolder(getMDTLogsArchivedEncryptedDirectory()) ) {
			Logger.log(2, " archived Encrypted logs folder is there it, proceeding ..." );
		} else {
			FileMgr.mkdirWithPath(getMDTLogsArchivedEncryptedDirectory(),true); // "FileMgr.mkdirWithPath" also creates the paths
			Logger.log(2, "creating archived Encryptedlogs folder in {}", getMDTLogsArchivedEncryptedDirectory() );
		}
		
		// The migration must stay after var/exams/pins has been created, because File.list() on a
		// missing folder yields no array for the loop to read.
		doExamsPinsFolderMigration();
		Logger.log(2, "initialization done " );
	}

	/**
	 * migrate test directories in var/exams/pins named only by pin to directories named by the test key (test code and pin)
	 */
    private void doExamsPinsFolderMigration() {
        File examsPinsFolder = new File(getMDTVarExamsPinsDirectory());
        String[] pinFolders = examsPinsFolder.list();

        for (String pinFolder : pinFolders) {
            File pinDirectory = new File(examsPinsFolder, pinFolder);
            // Folders already named "digits_digits" are skipped, so repeated initializations leave
            // migrated folders alone; plain files are skipped too.
            if (pinDirectory.isDirectory() && isPinDirectoryWithoutTestCode(pinDirectory.getName())) {
            	TestDescriptor pinTest = TestDescriptor.getReadOnlyCopy(pinDirectory.getPath());
            	// A folder whose descriptor cannot be read keeps its pin-only name and is looked
            	// at again on the next initialization.
            	if (pinTest == null) {
            		continue;
            	}
                
                String testKey = TestMgr.constructTestKey(pinTest.getTestCode(), pinTest.getPin());

                File newFolder = new File(examsPinsFolder, testKey);
                // The new name comes from the descriptor's own test code and pin. A folder that
                // cannot be renamed keeps its old name and matches the check again next time.
                pinDirectory.renameTo(newFolder);
            }
        }
    }

    /**
     * returns true if the folder name does not have the form "digits_digits" (e.g. 123_456)
     * 
     * @param folderName
     * @return
     */
    private boolean isPinDirectoryWithoutTestCode(String folderName) {
        // matches() must cover the whole name: "123_456" gives false, while "123456" and
        // "123_456_7" give true.
        return !folderName.matches("\\d+_\\d+");
    }
    
	
    // returns true if there is enough space left on the device for running a test
	static public boolean isEnoughSpaceForTestExecution() {
		// The device needs the AppConfig minimum plus the safety buffer. With a minimum of 200 and
		// a buffer of 50, a free space of 240 fails. The second check below calls getInstance(),
		// which builds the folder tree if no instance exists yet.
		if ( FileMgr.getFreeSpaceOnDevice() < (AppConfig.getInstance().getMinDiskSpaceForTestExecution() + AppConfig.getInstance().getSafetySpaceBufferOnDevice()))  { 
			return false; // not enough space
		}	
		
		// enough space must also be left where the session responses are stored
		if ( FileMgr.getSpaceInMBytes(FileMgr.getFreeSpaceWithPath(FileStructure.getInstance().getMDTVarSessionsDirectory())) < minimumDiskSpaceForTestResponses ) {
			// The sessions path is measured on its own, and fewer than 50 MB free there fails even
			// when the device check passed.
			return false;
		}

		return true;
	}
	
	static public boolean isEnoughSpaceForTestDownload() {
		// Only the AppConfig download minimum applies here; no safety buffer is added, unlike the
		// execution check.
		if (FileMgr.getFreeSpaceOnDevice() < AppConfig.getInstance().getMinDiskSpaceForTestDownload()) {
			return false;
		}
		
		return true;
	}
		
	static public boolean isFileEncrypted(String filepath) {
		// The suffix "enc" is compared together with its leading dot, so only paths ending in
		// ".enc" count as encrypted.
		return filepath.endsWith("." + getEncryptedFileExtension());
	}

	static public String getEncryptedFileFilepath(String filepath) {
		if (isFileEncrypted(filepath)) {
			return filepath;
		}
		
		// The dot is added here: "a/b.txt" becomes "a/b.txt.enc". Paths that already end in the
		// suffix come back unchanged, so calling this twice adds nothing.
		return String.format("%s.%s", filepath, getEncryptedFileExtension());
	}

	static public String getClearFileFilepath(String filepath) {
		if (!isFileEncrypted(filepath)) {
			return filepath;
		}
		
		// Paths without the suffix come back unchanged, so applying this twice never strips a
		// second extension.
		return FileMgr.removeLastFileExtension(filepath);
	}
		
	
	static public FileStructure getInstance(){
		// Locking on the class makes concurrent first calls build exactly one instance, so the
		// folder checks and the cleaning of the decrypted files folder run once per process.
		synchronized (FileStructure.class) {
			if (mdtSFS==null) { // creates the instance on first use
				mdtSFS = new FileStructure();
			}
		}
		
		return mdtSFS;
	}

	/**
	 * Gets the top level cache directory of the application; it is the application file system root.
	 * @return the path as a String
	 */
	public String getCachesDirectory() {
		// Same path as getBundleRoot(); logs are placed under it, outside the "system" tree.
		return FileMgr.getAppFileSystemRoot();
	}
	
	/**
	 * Gets the top level root directory of the application; it is the application file system root.
	 * @return the path as a String
	 */
	public String getBundleRoot() {
		 return FileMgr.getAppFileSystemRoot();
	}
	
	/**
	 * The path of the MDT root ("system") directory
	 */
	public String getDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_SYSTEM, getBundleRoot());
	}
	
	/**
	 * Folder for config files
	 */
	public String getConfigDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_CONFIG, getDirectory());
	}

	/**
	 * Data root directory
	 */
	public String getDataDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_DATA, getDirectory());
	}

	/**
	 * "exams" folder of the data directory
	 */
	public String getDataExamsDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_EXAMS, getDataDirectory());
	}

	/**
	 * "exams/resources" folder of the data directory
	 * @return
	 */
	public String getExamsResourcesDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_EXAMS_RESOURCES, getDataDirectory());
	}

	/**
	 * "exams/pins" folder of the data directory
	 * @return
	 */
	public String getExamsPinsDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_EXAMS_PINS, getDataDirectory());
	}

	/**
	 * Folder for documentation
	 */
	public String getDocsDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_DOCS, getDirectory());
	}
																									                                                                                                              	
	/**
	 * "var" folder of the data directory
	 */
	public String getMDTVarDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_VAR, getDataDirectory());
	}

	public String getMDTVarExamsDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_EXAMS, getMDTVarDirectory());
	}
	
	public String getMDTVarExamsResourcesDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_EXAMS_RESOURCES, getMDTVarDirectory());
	}

	public String getMDTVarExamsPinsDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_EXAMS_PINS, getMDTVarDirectory());
	}
	
	public String getMDTVarExamsBandsDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_EXAMS_BANDS, getMDTVarDirectory());
	}
	
	/**
	 * returns the sessions directory path
	 */
	public String getMDTVarSessionsDirectory() { 
		return FileMgr.appendPathComponentToPath(SFS_DIR_SESSIONS, getMDTVarDirectory());
	}
	 
	/**
	 * returns the caches folder path of the var directory
	 */
	public String getMDTVarCachesDirectory() { 
		return FileMgr.appendPathComponentToPath(SFS_DIR_CACHES, getMDTVarDirectory());
	}

	/**
	 * returns the templates folder path
	 */
	public String getMDTVarTemplatesDirectory() {
		
		return FileMgr.appendPathComponentToPath(SFS_DIR_TEMPLATES, getMDTVarDirectory());

	}
		
	/**
	 * returns "tmp" folder path of the var directory
	 */
	public String getMDTVarTmpDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_tmp, getMDTVarDirectory());
	
	}	
	
	public String getMDTVarConfigDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_CONFIG, getMDTVarDirectory());
	}	
		
	/**
	 * returns the decrypted files folder path, a hidden folder inside the temporary directory
	 */
	public String getMDTDecryptedFilesDirectory() {
		// Resolved against the temporary directory, so it is not below the application root like
		// the other folders.
		return FileMgr.appendPathComponentToPath(SFS_DIR_4decryptedFiles, FileMgr.getTmpDirPath());
	}
	
	/**
	 * "exams/externalpins" folder of the var directory
	 */
	public String getMDTVarExamsExternalPinsDirectory() { 
		return FileMgr.appendPathComponentToPath(SFS_DIR_EXAMS_EXTERNAL_PINS, getMDTVarDirectory());
	} 

	
	/**
	 * Logs folder under the caches directory
	 * @return
	 */
	public String getMDTLogsDirectory() {
		// The logs folder sits directly under the application root, a sibling of "system".
		return FileMgr.appendPathComponentToPath(SFS_DIR_LOGS, getCachesDirectory());
	}
	
	public String getMDTLogsArchivedDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_archived, getMDTLogsDirectory());
	}

	public String getMDTLogsArchivedEncryptedDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_archived_encrypted, getMDTLogsDirectory());
	}
	
	// the path to the SD card root folder
	public String getSDDirectory() {
		return StorageMgr.getSDCardRootDirectory();
	}

	public String getSDResourcesDirectory() {
		return FileMgr.appendPathComponentToPath(SFS_DIR_RESOURCES, getSDDirectory());
	}

	// Returns the encrypted file extention
	static public String getEncryptedFileExtension() {
		return encryptedFileExtension;
	} 

}
