/*
 * Keeps a resource's caching state as an "ageBand.referenceCount" string and splices it into file
 * extensions. Two static policy flags are set from AppConfig when the class loads and can be
 * flipped later through the activate and deactivate methods; every instance shares them. The
 * constructor parses a prefix, the count methods rebuild the encoding after each change, and
 * adjustResourceFileExtension places the current encoding ahead of the file-type and encryption
 * extensions.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.utils.StringUtils;

public class SystemResourcePolicyEncoding {
  static boolean isAgeBandCachingPolicy;
  static boolean isReferenceCountingPolicy = true;

  static {
    // Runs once at class load, so AppConfig.getInstance() must already be usable; it overwrites
    // the initial true of the reference-counting flag.
    if (AppConfig.getInstance().getUseRefCount())
      activateReferenceCountingPolicy();
    else
      deactivateReferenceCountingPolicy();
    if (AppConfig.getInstance().getUseCache())
      activateAgeBandCachingPolicy();
    else
      deactivateAgeBandCachingPolicy();
  }

  String ageBand = "NA";
  int referenceCount = 0;
  String encoding = String.format("%s.%d", ageBand, referenceCount);

  public static boolean isAgeBandMgmtPolicyActivated() {return isAgeBandCachingPolicy;}
  public static boolean isReferenceCountingPolicyActivated() {return isReferenceCountingPolicy;}

  public static void activateAgeBandCachingPolicy() {isAgeBandCachingPolicy = true;}
  public static void deactivateAgeBandCachingPolicy() {isAgeBandCachingPolicy = false;}
  public static void activateReferenceCountingPolicy() {isReferenceCountingPolicy = true;}
  public static void deactivateReferenceCountingPolicy() {isReferenceCountingPolicy = false;}

  // primeval SystemResourcePolicyEncoding from the prefix may creep in subsequent policy encodings,
  // such as moving from age-band (around) to cache-mgmt that needs to get inserted properly as the encoding is
  // constructed
  SystemResourcePolicyEncoding(String prefix){
    // For prefix "old.3", the last extension "3" becomes the count and stripping all extensions
    // leaves age band "old". A last part that is not a number gives count 0.
    if ( FileMgr.isFileNonEmptyExtension(prefix) ) {
      // extract reference count
      String possibleReferenceCount = FileMgr.getLastFileExtension(prefix);
      this.referenceCount = StringUtils.evaulate2intWithDefaultValue(possibleReferenceCount, 0);
      this.ageBand = FileMgr.removeAllFileExtensions(prefix);
    } else
      this.ageBand = prefix;
    this.encoding = String.format("%s.%d", this.ageBand, this.referenceCount);
  }

  // gets stringified encoding ageBand.refCount
  public String getEncoding(){
    return this.encoding;
  }

  // increases reference pushing the encoding accordingly
  public int increaseReferenceCount(){
    // With the policy off, the count stays the same, but the encoding is still rebuilt from the
    // current fields.
    if ( isReferenceCountingPolicy ) referenceCount++;
    encoding = String.format("%s.%d", ageBand, referenceCount);
    return referenceCount;
  }

  // decreases reference, if policy then reference count is updated,
  // else encoding becomes re-stringforfied
  public int decreaseReferenceCount(){
    if ( isReferenceCountingPolicy ) referenceCount--;
    // Clamping keeps the count from going negative: a decrease at 0 gives -1 and then 0 again.
    if ( referenceCount < 0 ) referenceCount = 0;
    encoding = String.format("%s.%d", ageBand, referenceCount);
    return referenceCount;
  }

  public int getReferenceCount() {
    return referenceCount;
  }

  /**
   * Keeps only the encryption extension and the last extension before it, so an older encoding in
   * front is dropped. With encoding "NA.2", "x.mp4" becomes "NA.2.mp4", and an empty extension
   * gives "NA.2". A null extension is returned as is.
   */
  String adjustResourceFileExtension(String fileExtension){
    if ( fileExtension == null ) return fileExtension;
    String encryptionExtension = "";
    // remove encryption in the extension
    if ( FileStructure.isFileEncrypted(fileExtension)  ) {
      encryptionExtension = FileMgr.getLastFileExtension(fileExtension);
      fileExtension = FileMgr.removeLastFileExtension(fileExtension);
    }
    // prepend filetype extension
    if ( FileMgr.isFileNonEmptyExtension(fileExtension) ) {
      String fileTypeExtension = FileMgr.getLastFileExtension(fileExtension);
      if ( encryptionExtension.length() > 0 )
        encryptionExtension = String.format("%s.%s", fileTypeExtension, encryptionExtension);
      else
        encryptionExtension = fileTypeExtension;
    }
    if ( encryptionExtension.length() > 0 ) encryptionExtension = String.format("%s.%s", encoding, encryptionExtension);
    else encryptionExtension = encoding;
    return  encryptionExtension;
  }

  @Override
  public String toString() {
    return "SystemResourcePolicyEncoding{" +
            "encoding='" + encoding + '\'' +
            ", ageBand='" + ageBand + '\'' +
            ", referenceCount=" + referenceCount +
            '}';
  }
}
