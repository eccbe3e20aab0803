package com.evsara.mdt.resources;

import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;

/**
 * Class SystemResourceFile represents a file referenced by a SystemResource
 * @see SystemResource
 */
public class SystemResourceFile {
  /**
   * Extension fields start empty rather than null, because
   * persistPropertiesWithAdjustedPolicyEncoding calls length() on them even when no extension was
   * found.
   */
  private String  fileExtension = "";
  private String  encryptionExtension = "";
  private String  fileTypeExtension = "";    // e.g. jpg, mp4, py ...
  /**
   * Stays true unless the first constructor finds the file on disk. The configuration constructor
   * always leaves it true.
   */
  boolean isProxy = true;
  private String fileName;                     // w/o path
  private String storageFolder;                // directory that this file is stored in, absolute path
  private String storageFilePath;             // full path, resource dep.
  private boolean isEncrypted;
  private String executionFilePath;           // full path, resource dep.
  private int sizeEncrypted;
  private int sizeClear;
  private String checksumClear;
  private String checksumEncrypted;

  // PATHS
  private String downloadFilePath;      // full path, resource dep.

  /**
   * Constrcutor SystemResourceFile, builds a resource from present file
   * @param file              file name
   * @param storageFolder     path of storage folder
   * @param executionFolder   path of execution folder
   */
  public SystemResourceFile(String file, String storageFolder, String executionFolder){
    this.fileName = file;
    this.storageFolder = storageFolder;
    this.storageFilePath = FileMgr.appendPathComponentToPath(fileName, this.storageFolder);
    // If no file exists at the storage path, only fileName, storageFolder and storageFilePath are
    // set, and executionFilePath stays null.
    if ( FileMgr.fileExists(storageFilePath) ) {
      isProxy = false;
      long fileSize = FileMgr.getFileSize(storageFilePath);
      extractExtensions();
      if ( FileMgr.isFileNonEmptyExtension(fileName) ) {
        if (FileStructure.isFileEncrypted(fileName)) {
          isEncrypted = true;
          // An encrypted file is executed from a decrypted copy in the execution folder, named
          // without its last extension. For example, clip.mp4.<enc> runs as
          // executionFolder/clip.mp4.
          this.executionFilePath = FileMgr.appendPathComponentToPath(FileMgr.removeLastFileExtension(fileName), executionFolder);
          sizeEncrypted = (int) fileSize;
        } else {
          isEncrypted = false;
          // A clear file is executed in place, so its execution path equals its storage path.
          // finalizeAfterExecution relies on this to keep it.
          this.executionFilePath = FileMgr.appendPathComponentToPath(fileName, storageFolder);
          sizeClear = (int) fileSize;
        }
      } else {
        isEncrypted = false;
        sizeClear = (int)fileSize;
        this.executionFilePath = FileMgr.appendPathComponentToPath(fileName,  storageFolder);
        this.fileExtension = "";
        Logger.log(4, "resource:{} does not have extension", storageFilePath);
      }
    }
  }

  /**
   * Constructor SystemResourceFile, builds structure based on config data of configured resources
   * @param file            name
   * @param downloadFolder  download folder name
   * @param storageFolder   storage folder name
   * @param executionFolder execution folder name
   * @param checksumClear   clear checksum for consitency check
   * @param checksumEncrypted encrypted checksum for consistency check
   * @param sizeClear         clear data size
   * @param sizeEncrypted     encrypted data size
   * @param isEncrypted       boolean indicating whether resource is encrypted
   */
  public SystemResourceFile(String file, String downloadFolder, String storageFolder, String executionFolder,
                            String checksumClear, String checksumEncrypted,  int sizeClear, int sizeEncrypted, boolean isEncrypted){

    this.fileName = file;
    this.storageFolder = storageFolder;
    this.checksumClear = checksumClear;
    this.checksumEncrypted = checksumEncrypted;
    this.sizeClear = sizeClear;
    this.sizeEncrypted = sizeEncrypted;
    this.isProxy = true;
    this.isEncrypted = isEncrypted;
    if ( FileMgr.isFileNonEmptyExtension(this.fileName) ) {
      // Without an extension this branch is skipped, so executionFilePath is set in the else branch
      // and no encryption extension is appended, even when isEncrypted is true.
      if ( this.isEncrypted ) {
        // if this file is encrypted than the file stored will have encryption extension
        this.fileName = String.format("%s.%s", this.fileName, FileStructure.getEncryptedFileExtension());
        this.executionFilePath = FileMgr.appendPathComponentToPath(FileMgr.removeLastFileExtension(this.fileName), executionFolder);
      }
      else {
        this.executionFilePath = FileMgr.appendPathComponentToPath(this.fileName, storageFolder);
      }
      this.fileExtension = FileMgr.getFullFileExtension(this.fileName);
    } else {
      this.executionFilePath = FileMgr.appendPathComponentToPath(this.fileName, this.isEncrypted ? executionFolder : storageFolder);
      this.fileExtension = "";
    }
    this.storageFilePath = FileMgr.appendPathComponentToPath(this.fileName, storageFolder);
    this.downloadFilePath = FileMgr.appendPathComponentToPath(this.fileName, downloadFolder);
    // Fills encryptionExtension and fileTypeExtension, and replaces fileExtension with its own
    // result.
    extractExtensions();
  }

  /**
   * Method isProxy, returns true if resource was built without content file, false otherwise
   * @return
   */
  public boolean isProxy() {
    return this.isProxy;
  }

  /**
   * Method isFile
   * @return
   */
  public boolean isFile() {return !this.isProxy;}

  /**
   * Method isEncrypted
   * @return boolean indicating the encryption of resource content file
   */
  public boolean isEncrypted() {return this.isEncrypted;}

  /**
   * Method getChecksumClear()
   * @return clear checksum
   */
  public String getChecksumClear() {
    return checksumClear;
  }

  /**
   * Method setChecksumClear(String checksumClear)
   * @param checksumClear new clear checksum
   */
  public void setChecksumClear(String checksumClear) {
    this.checksumClear = checksumClear;
  }

  /**
   * Method getChecksumEncrypted
   * @return encrypted checksum
   */
  public String getChecksumEncrypted() {
    return checksumEncrypted;
  }

  /**
   * Method setChecksumEncrypted(String checksumEncrypted)
   * @param checksumEncrypted new encrypted checksum
   */
  public void setChecksumEncrypted(String checksumEncrypted) {
    this.checksumEncrypted = checksumEncrypted;
  }

  /**
   * Method getSizeClear()
   * @return clear size
   */
  public int getSizeClear() {
    return sizeClear;
  }

  /**
   * Method setSizeClear(int sizeClear)
   * @param sizeClear new clear size
   */
  public void setSizeClear(int sizeClear) {
    this.sizeClear = sizeClear;
  }

  /**
   * Method getSizeEncrypted()
   * @return encrypted size
   */
  public int getSizeEncrypted() {
    return sizeEncrypted;
  }

  /**
   * Method setSizeEncrypted(int sizeEncrypted)
   * @param sizeEncrypted new encrypted size
   */
  public void setSizeEncrypted(int sizeEncrypted) {
    this.sizeEncrypted = sizeEncrypted;
  }

  /**
   * Method getExecutionFilePath()
   * @return execution file path
   */
  public String getExecutionFilePath(){
    return executionFilePath;
  }

  /**
   * Method getDownloadFilePath()
   * @return download path
   */
  public String getDownloadFilePath() {
    return downloadFilePath;
  }

  /**
   * Method getStorageFilePath()
   * @return storage file path
   */
  public String getStorageFilePath(){
    return storageFilePath;
  }

  /**
   * Method getStorageFolder()
   * @return storage folder name
   */
  public String getStorageFolder() {
    return storageFolder;
  }

  /**
   * Method setStorageFolder(String storageFolder)
   * @param storageFolder new storage folder name
   */
  public void setStorageFolder(String storageFolder) {
    this.storageFolder = storageFolder;
  }

  /**
   * Method getFileName()
   * @return content file name
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Method getFileExtension()
   * @return content file full extension (including encryption stage extension)
   */
  public String getFileExtension() {return  fileExtension; }

  /**
   * Method getSize()
   * @return file or content file size
   */
  public int getSize() {
    if ( isEncrypted )
      return getSizeEncrypted();
    else
      return getSizeClear();
  }

  /**
   * Method getFileSizeForDownload()
   * @return data for download
   */
  public int getFileSizeForDownload() {
    if ( this.isEncrypted )
      return this.sizeEncrypted;
    else
      return this.sizeClear;
  }

  /**
   * Method completeDownload(CryptorMgr cryptorMgr), verifies the downloaded file checksum and moves it to storage
   * @param cryptorMgr CryptorMgr, not used
   * @return boolean indicating success of execution
   */
  public boolean completeDownload(CryptorMgr cryptorMgr){
    String filePath = this.downloadFilePath;
    long expected, actual = 0;
    try {
      actual = CRC.CRC32WithFile(filePath);
    } catch (IOException e) {}
    String checksumType = "";
    if ( isEncrypted ) {
      // The checksums are parsed as decimal longs. A null or non-numeric value throws
      // NumberFormatException out of this method.
      expected = Long.parseLong(checksumEncrypted);
      checksumType = "encrypted";
    }
    else {
      expected = Long.parseLong(checksumClear);
      checksumType = "clear";
    }
    if ( actual != expected){
      Logger.log(5, "{} file ({}) checksum does not match expected checksum, expected:{} actual {}",
              checksumType, filePath, expected, actual);
      Logger.log(5, this.toString());
      Logger.log(4, "removing encrypted file {}", downloadFilePath);
      FileMgr.rmFile(filePath);
      return false;
    }

    // When the move fails, the downloaded file is not removed here.
    if ( !FileMgr.mvFile(filePath, this.storageFilePath ) ){
      Logger.log(4, "move failed, removing file {} and trying to re-download again", storageFilePath);
      return false;
    }
    return true;
  }

  /**
   * Method prepareForExecution()
   * @return boolean indicating success
   */
  public boolean prepareForExecution() {
    Logger.log(2, "preparing for execution resource:{} execution path:{}", this.toString(), this.getExecutionFilePath());
    // clear file exists? if so then we are done
    if ( FileMgr.fileExists(this.executionFilePath) ) return true;

    // we got here because the clear file does not yet exist and we need to decrypt
    Logger.log(2, "execution file not present yet");
    // Decryption is the only way to produce a missing execution file, so a clear file stops here.
    if ( !isEncrypted ) {
      Logger.log(5, "clear file {} does not have the right execution path set", storageFilePath);
      return false;
    }

    Stopwatch stopwatch = new Stopwatch();
    // we try to decrypt the content file to clear file
    long expected, actual = 0;
    try {
      stopwatch.start();
      Cryptor.decryptDataFromFileToFile(this.storageFilePath, this.executionFilePath);
      stopwatch.stop();
      Logger.log(2, "CRYPT: decrypted file:{} of size:{}KB in:{}", FileMgr.getLastPathComponent(this.executionFilePath), this.getSizeEncrypted()/1024, stopwatch.getRuntimeInString());
    } catch (IOException e) {
      Logger.log(5, "CRYPT: decrypting file {} failed {}...", this.storageFilePath, e.getLocalizedMessage());
      Logger.log(4, "CRYPT: removing clear file {} if exists", this.executionFilePath);
      // Removes any partial output so that the existence check above does not accept it on the
      // next call.
      FileMgr.rmFileIfExists(this.executionFilePath);
      return false;
    }
    // we got back here, the file has been decrypted, we check now the clear file checksum
    try {
      actual = CRC.CRC32WithFile(this.executionFilePath);
    } catch (IOException e) {}
    // After decryption the clear checksum is verified, which means checksumClear must be set even
    // for encrypted files.
    expected = Long.parseLong(checksumClear);
    if ( actual != expected){
      Logger.log(5, "clear file ({}) checksum does not match expected checksum, expected:{} actual {}",
              this.executionFilePath, expected, actual);
      Logger.log(4, "removing clear file {}", this.executionFilePath);
      // Deleted so that the next prepareForExecution decrypts again instead of taking the early
      // return.
      FileMgr.rmFile(this.executionFilePath);
      return false;
    } else {
      Logger.log(2, "clear file ({}) checksum matches expected checksum, expected:{} actual:{}",
              this.executionFilePath, expected, actual);
    }
    stopwatch.stop();
    Logger.log(1, "decryption and checksum executed for file :{} of size:{} in:{}", this.executionFilePath, this.sizeEncrypted, stopwatch.getRuntimeInString());

    return true;
  }

  /**
   * Method finalizeAfterExecution()
   * @return boolean indicating success of operation
   */
  public boolean finalizeAfterExecution() {
    // Only the decrypted copy of an encrypted file is removed. A clear file executed in place is
    // kept. The result is always true.
    if ( FileMgr.fileExists(this.executionFilePath) ) {
      if ( isEncrypted ) {
        Logger.log(2, "removing clear file {}", this.executionFilePath);
        FileMgr.rmFile(this.executionFilePath);
      }
      else
         if ( this.executionFilePath.equals(this.storageFilePath) ) {
           Logger.log(2, "leaving clear file {} as storage path == execution path", this.executionFilePath);
         }
         else  // error
            Logger.log(4, "should not be here ... file {} not originally encrypted but storage path:{} != execution path", this.executionFilePath, this.storageFilePath);
    } else {
      Logger.log(4, "presented file {} does not exist anymore", this.executionFilePath);
    }

    return true;
  }

  /**
   * Method delete(), attemps to delete the content file from file system
   * @return boolean indicating success
   */
  public boolean delete(){
    // TODO: we should account for file being removed and unreferenced
    // this is one place where we remove cashed file from persistent storage
    // before we do, we should be in contract that it is not being used
    boolean isDeleted = FileMgr.rmFile( this.storageFilePath );
    if ( isDeleted ) {
      Logger.log(2, "removed content file {}", this.storageFilePath);
      // After a successful delete, fileName and storageFilePath are null. Renaming or deleting
      // again would then work on null.
      this.storageFilePath = null;
      this.fileName = null;
    } else {
      Logger.log(4, "could not remove resource:{} probably resource stored in read-only folder", this.toString());
    }
    return isDeleted;
  }

  // encoding - policy, counter (encodingPrefix.encodingCounter -> adjusted
  // rename content file accordingly
  /**
   * Method persistPropertiesWithAdjustedPolicyEncoding(String encoding), adjusts encoding structure to prefix consistent with encoding policies configured into
   * file names of resources and renames the stored content file accordingly
   * @param encoding string with encoding to be used with consistency such as age-band.reference-count
   * @return boolean indicating success of the operatino
   */
  public boolean persistPropertiesWithAdjustedPolicyEncoding(String encoding){
    // adjust encoding prefix
    boolean isRenamed = false;
    // A null or empty encoding changes nothing and returns false.
    if ( encoding == null || encoding.length() == 0) return isRenamed;

    // patch file extension
    String newFileExtension = encoding;// e.g. time-based/refcount
    // The new extension is encoding, then type, then encryption. For example, NA.2 with mp4 and
    // <enc> gives NA.2.mp4.<enc>.
    if ( this.fileTypeExtension.length() > 0 )
      newFileExtension = String.format("%s.%s", newFileExtension, this.fileTypeExtension);
    if ( this.encryptionExtension.length() > 0 )
      newFileExtension = String.format("%s.%s", newFileExtension, this.encryptionExtension);
    // fileExtension is replaced even when no rename follows.
    this.fileExtension = newFileExtension;
    String fileNameNoExt = FileMgr.removeAllFileExtensions(this.fileName);
    String oldFileName = this.fileName;
    this.fileName = String.format("%s.%s", fileNameNoExt, this.fileExtension);
    // A false result here means the name was already current. It does not mean the rename failed.
    if ( this.fileName.equals(oldFileName) ) {
      Logger.log(1, "no adjustment necessary for resource file:{} , encoding:{}", oldFileName, encoding);
      return isRenamed;
    } else {
      String oldStorageFilePath = this.storageFilePath;
      // The stored path is updated before the move, so it names the new file even if the move
      // fails. A clear file's execution path follows it; the download path is not changed.
      this.storageFilePath = FileMgr.appendPathComponentToPath(this.fileName, this.storageFolder);
      if ( !this.isEncrypted ) this.executionFilePath = this.storageFilePath;
      isRenamed = FileMgr.mvFile(oldStorageFilePath, this.storageFilePath);
      Logger.log(2, "adjusted resource file: from:{} to:{} for encoding:{} with result:{}", oldStorageFilePath, storageFilePath, encoding, isRenamed);
    }
    return isRenamed;
  }

  /**
   * toString
   * @return string describing the resource
   */
  @Override
  public String toString() {
    return "SystemResourceFile{, fileName="
            + this.fileName
            + ", fileExtension='" + fileExtension + '\''
            + ", isEncrypted=" + isEncrypted
            +", checksumClear='" + checksumClear + '\''
            + ", checksumEncrypted='" + checksumEncrypted + '\''
            + ", sizeClear=" + sizeClear
            + ", sizeEncrypted=" + sizeEncrypted
            +", downloadFilePath='" + downloadFilePath + '\''
            + ", fileName='" + fileName + '\''
            + ", storageFolder='" + storageFolder + '\''
            + ", storageFilePath='" + storageFilePath + '\''
            + ", executionFilePath='" + executionFilePath + '\''
            +", downloadFilePath='" + downloadFilePath + '\''
            + '}';
  }

  /**
   * Method extractExtensions()
   */
  void extractExtensions(){
    // If the name has no extension, the fields keep their earlier values.
    if ( FileMgr.isFileNonEmptyExtension(this.fileName) ) {
      String fullExtension = FileMgr.getFullFileExtension(this.fileName);
      this.fileExtension = fullExtension;
      // remove encryption extension
      String extensionNoEncryption = fullExtension;
      // For clip.NA.2.mp4.<enc>, fileExtension becomes NA.2.mp4.<enc>, encryptionExtension becomes
      // <enc>, and fileTypeExtension becomes mp4.
      if ( FileStructure.isFileEncrypted(this.fileName) ) {
        this.encryptionExtension = FileMgr.getLastFileExtension(fullExtension);
        extensionNoEncryption = FileMgr.removeLastFileExtension(fullExtension);
      }
      // extract file type extension
      if ( FileMgr.isFileNonEmptyExtension(extensionNoEncryption) ) {
        this.fileTypeExtension = FileMgr.getLastFileExtension(extensionNoEncryption);
      }
    }
    Logger.log(1, "extracted extension:{} from filename:{}, encryption extension:{}, filetype extension:{}",
            this.fileExtension, this.fileName, this.encryptionExtension, this.fileTypeExtension);
  }

  /**
   * Method extractEncodingString(), should only be invoked after the rename and adjustment of resource file to appropriate encoding
   * @return string with encoding
   */
  public String extractEncodingString() {
    if ( fileExtension == null ) return "";
    // Strips the encryption extension and then the file type. For example, NA.2.mp4.<enc> yields
    // NA.2.
    String extension = this.fileExtension;
    String encoding = "";
    // remove encryption in the extension
    if ( FileStructure.isFileEncrypted(extension)  )
      extension = FileMgr.removeLastFileExtension(extension);
    // remove filetype extension
    if ( FileMgr.isFileNonEmptyExtension(extension) ) {
      encoding = FileMgr.removeLastFileExtension(extension);
    } else {
      encoding = extension;
    }
    return  encoding;
  }
}
