package com.evsara.mdt.filesystem;

import android.os.Environment;
import android.os.StatFs;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * File manager operations
 *
 */
public class FileMgr {

	/************************************* File & Folder Utils **************************************/

	public static final int ONE_KB = 1024;
	public static final int ONE_MB = ONE_KB * ONE_KB;
	public static final int ONE_GB = ONE_KB * ONE_MB;
	/**
	 * The cast to long is needed before multiplying: 1024 * 1073741824 = 1099511627776 does not
	 * fit in an int, while ONE_GB (2^30) still does.
	 */
	public static final long ONE_TB = ONE_KB * (long) ONE_GB;
	public static final long ONE_PB = ONE_KB * ONE_TB;

	/**
	 * Move file srcFile to dstFile.
	 * @param srcFile Path to original file
	 * @param dstFile Path to renamed file
	 * @return true if the original file exists, false otherwise.
	 */
	public static boolean mvFile(String srcFile, String dstFile) {
		File orig = new File(srcFile);
		if (orig.exists()) {
			File newf = new File(dstFile);
			orig.renameTo(newf);
			return true;
		}
		return false;
	}

	/**
	 * Convert some size into Binary GB. That is size/(1024^3)
	 * @param size
	 * @return
	 */
	public static double getSpaceInGBytes(long size) {
		// Dividing as double keeps the fraction, e.g. 1610612736 bytes gives 1.5 rather than 1.
		return ((double) size) / ONE_GB;
	}

	/**
	 * Convert some size into Binary MB. That is size/(1024^2)
	 * @param size
	 * @return
	 */
	public static double getSpaceInMBytes(long size) {
		return ((double) size) / ONE_MB;
	}

	/**
	 * Convert some size into Binary KB. That is size/1024.
	 * @param size
	 * @return
	 */
	public static double getSpaceInKBytes(long size) {
		return ((double) size) / ONE_KB;
	}

	/**
	 * Get a string displaying the total size given in bytes in GB, KB, or MB.
	 * Computation is done in Binary GB, etc.
	 * @param size
	 * @return Formatted decimal: GB, MB, KB
	 */
	public static String getSpaceInString(long size) {
		double sizeVal = getSpaceInGBytes(size);
		String s = "";
		// Units are picked by magnitude, so negative sizes format too. 1 GB and above shows GB, 1
		// MB (1/1024 GB) and above shows MB, anything smaller shows KB. Example: 1572864 bytes is
		// about 0.00146 GB and prints as "1.50 MB".
		if (Math.abs(sizeVal) >= 1.0) {
			// String.format uses the default locale, so the decimal separator may be a comma.
			s = String.format("%.02f GB", sizeVal);
		} else if (Math.abs(sizeVal) >= 1 / 1024.0) {
			s = String.format("%.02f MB", sizeVal * ONE_KB);
		} else {
			// Multiplying GB by ONE_MB gives KB, e.g. 512 bytes prints as "0.50 KB".
			s = String.format("%.02f KB", sizeVal * ONE_MB);
		}
		return s;
	}

	/**
	 * @return The root path of the application's internal file system
	 */
	public static String getAppFileSystemRoot() {
		return SystemConfig.getRootDir().getAbsolutePath();
	}

	/**
	 * Appends a SystemPathComponent to the root path of the application's internal file system.
	 * @param component SystemPathComponent to append.
	 * @return The appended path.
	 */
	public static String appendToAppFileSystemRoot(String component) {
		return appendPathComponentToPath(component, getAppFileSystemRoot());
	}

	/**
	 * Get a file relative to the root path of the application's internal file system.
	 * @param component SystemPathComponent of the file.
	 * @return The file.
	 */
	public static File getAppFile(String component){
		return new File(getAppFileSystemRoot(), component);
	}

	/**
	 * Append SystemPathComponent to path.
	 * @param component Component to append.
	 * @param path Path to append component to.
	 * @return Path with appended component.
	 */
	public static String appendPathComponentToPath(String component, String path) {
		// No separators are merged: "/a/" and "b" give "/a//b".
		return String.format("%s%s%s", path, File.separator, component);
	}

	public static String appendSlash(String path){
		// Always appends "/", whatever File.separator is.
		return String.format("%s/", path);
	}

	/**
	 * Not supported.
	 * @throws UnsupportedOperationException always
	 */
	public static String getBundlePath(){
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Not supported.
	 * @throws UnsupportedOperationException always
	 */
	public static String getBundleUrl(){
		throw new UnsupportedOperationException();
	}

	/**
	 * Check if a file exists.
	 * @param filePath the file's path.
	 * @return file exists or not.
	 */
	public static boolean isFileReachable(String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Get the full (including all dots) extension of a file's path.
	 * E.g. test.tar.gz returns tar.gz
	 *
     */
	public static String getFullFileExtension(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Both separator styles count, and a dot only counts if it comes after the last separator,
		// so "dir.d/file" has no extension.
		int indexLastSlash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		int indexFirstDot = fileName.indexOf('.', indexLastSlash + 1);
		String extension = "";
		// Uses the first dot of the file name. "test.tar.gz" gives "tar.gz", and "a..gz" skips
		// the doubled dot and gives "gz".
		if (indexFirstDot > indexLastSlash) {
		    extension = fileName.substring(indexFirstDot + 1);
		    if (extension.startsWith(".")) {
		    	if (extension.length() != 1) {
		    		extension = fileName.substring(indexFirstDot + 2);
				} else {
			    	// A name ending in ".." gives "" rather than ".".
			    	extension = "";
				}
			}
		}
		return extension;
	}

	/**
	 * Get the extension of a file's path.
	 * E.g. test.tar.gz returns gz
	 *
	 * @param fileName
	 * @return
	 */
	public static String getFileExtension(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Returns "" (not null) when there is no dot or the name ends in a dot, e.g. "file." gives
		// "". Null comes back only for null input.
		int indexLastDot = fileName.lastIndexOf('.');
		int indexLastSlash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String extension = "";
		if (indexLastDot > indexLastSlash) {
			extension = fileName.substring((indexLastDot + 1));
		}
		return extension;
	}

	/**
	 * Check if a fileName contains an extension.
	 *
	 * @param fileName The name of the file or folder
	 * @return true if a file extension was found, false otherwise.
	 */
	public static boolean isFileExtension(String fileName) {
		if (fileName == null) {
			return false;
		}

		boolean extensionFound = false;
		int indexLastDot = fileName.lastIndexOf('.');
		int indexLastSlash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		// True even when the extension is empty, e.g. "file.", unlike isFileNonEmptyExtension.
		if (indexLastDot > indexLastSlash) {
			extensionFound = true;
			String extension = fileName.substring((indexLastDot + 1));
		}
		return extensionFound;
	}

	/**
	 * Check if a fileName contains an extension that is not null (and has
	 * length greater than zero).
	 *
	 * @param fileName The name of the file or folder
	 * @return true if a file extension was found, false otherwise.
	 */
	public static boolean isFileNonEmptyExtension(String fileName) {
		String extension = getFileExtension(fileName);
		// The extension is null only when fileName is null.
		return extension != null && extension.length() > 0;
	}

	/**
	 * Extracts and returns the last file extension of fileName (not path) if present.
	 * @param fileName
	 *            The name of the file or folder.
	 * @return The last file extension found.
	 */
	public static String getLastFileExtension(String fileName) {
		return getFileExtension(fileName);
	}


	/**
	 * Get last filename from a file's path
	 *
	 * @param path
	 * @return
	 */
	public static String getFilenameFromPath(String path) {
		// A path without a non-empty extension is returned whole, directories included, so
		// "dir/name" stays "dir/name". Only File.separator splits here.
		if (!isFileNonEmptyExtension(path)) {
			return path;
		}
		int lastIndexSlash = path.lastIndexOf(File.separator);
		String filename = path;
		if (lastIndexSlash != -1) {
			filename = path.substring(lastIndexSlash + 1);
		}
		return filename;
	}

	/**
	 * Get parent folder's path for given file's path
	 *
	 * @param filePath
	 * @return
	 */
	public static String getFolderFromPath(String filePath) {
		File file = new File(filePath);
		// Null when the path has a single relative component; "/a/b.txt" gives "/a".
		return file.getParent();
	}


	/**
	 * Removes the LAST file extension from a path.
	 * @param fileName The name of the file or folder.
	 * @return A string representing the filename.
	 */
	public static String removeLastFileExtension(String fileName) {
		if (!isFileNonEmptyExtension(fileName)) {
			return fileName;
		}
		// Leading directories are dropped first, so "/a/b.tar.gz" gives "b.tar".
		fileName = getFilenameFromPath(fileName);

		int lastIndexDot = fileName.lastIndexOf(".");
		// no file extension found
		if (lastIndexDot == -1) {
			return fileName;
		}
		return fileName.substring(0, lastIndexDot);
	}

	/**
	 * Remove potentially multiple file extensions from a file or folder path.
	 * @param fileName The name of the file or folder.
	 * @return A string representing the filename extension-free file or folder name.
	 */
	public static String removeAllFileExtensions(String fileName) {
		// Each pass removes one non-empty extension, so the loop ends: "x.tar.gz" becomes "x.tar",
		// then "x". "x..gz" stops at "x." because its extension is then empty.
		while (isFileNonEmptyExtension(fileName)) {
			fileName = removeLastFileExtension(fileName);
		}
		return fileName;
	}

	/**
	 * Removes all file extensions until a string is returned with a null or empty extension.
	 *
	 * @param fileName
	 *            The name of the file or folder.
	 * @return A string representing the filename without any non-empty file extension.
	 */
	public static String removeAllNonEmptyFileExtensions(String fileName) {
		// getFileExtension is non-null for non-null input. After one pass the extension is already
		// empty, so the body runs at most once.
		while (fileName != null && getFileExtension(fileName).length() > 0) {
			fileName = removeAllFileExtensions(fileName);
		}
		return fileName;
	}

	/**
	 * Removes characters from a string.
	 * @param str The string.
	 * @param chars A String containing the characters to be removed from the input string.
	 * @return A string with unwanted characters removed.
	 */
	public static String stripChars(String str, String chars) {
		StringBuilder strippedChars = new StringBuilder();
		// Both arguments must be non-null. Every occurrence of each listed char is dropped, e.g.
		// "a-b_c" with "-_" gives "abc".
		for (char ch : str.toCharArray()) {
			if (chars.indexOf(ch) == -1) {
				strippedChars.append(ch);
			}
		}
		return strippedChars.toString();
	}

	/**
	 * Provides a list of all regular files at path,
	 * non-recursively.
	 *
	 * @param path
	 *            The directory that is parsed.
	 * @return A list of file names in the directory
	 */
	public static List<String> getDirContent(String path) {
		return listFilesInDir(path);
	}

	public static List<String> listFilesInDir(String path) {
		if (path == null) {
			return null;
		}
		List<String> files = new ArrayList<String>();
		File f = new File(path);
		// The path must name a readable directory: File.listFiles returns null otherwise and the
		// loop throws NullPointerException. Only names of regular files are collected.
		for (File currentFile : f.listFiles()) {
			if (currentFile.isFile()) {
				files.add(currentFile.getName());
			}
		}
		return files;
	}

	public static List<String> listDirsInDir(String path) {
		if (path == null) {
			return null;
		}
		List<String> files = new ArrayList<String>();
		File f = new File(path);
		// Same directory precondition as listFilesInDir. Only names of subdirectories are
		// collected.
		for (File currentFile : f.listFiles()) {
			if (currentFile.isDirectory()) {
				files.add(currentFile.getName());
			}
		}
		return files;
	}

	/**
	 * Get last component of a path
	 *
	 * @param path
	 * @return
	 */
	public static String getLastPathComponent(String path) {
		File file = new File(path);
		// File drops trailing separators, so "/a/b/" gives "b".
		String lastComponent = file.getName();
		return lastComponent;
	}

	/**
	 * Get all directories in a folder (not recursively)
	 *
	 * @param dirPath
	 * @return
	 */

	public static List<String> getDirsInDir(String dirPath) {
		return listDirsInDir(dirPath);
	}

	/**
	 * Get all directories in a folder (not recursively) with full path
	 *
	 * @param dirPath
	 * @return
	 */
	public static List<String> getDirPathsInDir(String dirPath) {
		List<String> subDirList = getDirsInDir(dirPath);
		List<String> subDirListWithPath = new ArrayList<String>();
		for (String name : subDirList) {
			// Returns full paths joined with File.separator, unlike getDirsInDir, which returns
			// bare names.
			subDirListWithPath.add(appendPathComponentToPath(name, dirPath));
		}
		return subDirListWithPath;
	}

	/**
	 * Checks if a file or directory exists at path.
	 *
	 * @param path
	 *            The absolute or relative file path/directory path.
	 * @return true if the file exists, otherwise false
	 */
	public static boolean fileExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the directory for temporarily storing files.
	 *
	 * @return the systems tmp Directory path
	 */
	public static String getTmpDirPath() {
		return getTmpDir().getAbsolutePath();
	}

	/**
	 * Returns the File object for the directory for temporarily storing files.
	 * @return the systems tmp Dir
	 */
	public static File getTmpDir() {
		return SystemConfig.getCacheDir();
	}

	/**
	 * Gets the size of a file at path in bytes.
	 *
	 * @param path
	 *            The file path.
	 * @return The filesize in bytes or -1 if file does not exist
	 */
	public static long getFileSize(String path) {
		// -1 covers a null path, a missing file and a directory alike.
		long result = -1L;
		if (path == null) {
			return result;
		}
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			result = f.length();
		}
		return result;
	}

	/**
	 * Checks whether a folder exists at the given path.
	 *
	 * @param path
	 * @return True if the file exists and it is a directory.
	 */
	public static boolean isFolder(String path) {
		if (!fileExists(path)) {
			return false;
		}
		File f = new File(path);
		return f.isDirectory();
	}

	/**
	 * @param path
	 * @return True if the file exists and it is a regular file.
	 */
	public static boolean isFile(String path) {
		if (!fileExists(path)) {
			return false;
		}
		File f = new File(path);
		return f.isFile();
	}

	public static boolean isDirectory(String path) {
		return isFolder(path);
	}

	/**
	 * Copies inputFile to outputFile.
	 *
	 * @param inputFile
	 *            The filepath to the file to be copied.
	 * @param outputFile
	 *            The output filepath.
	 * @return true if inputFile is an existing regular file and the copy
	 *         succeeded, false otherwise (copy errors are logged).
	 */
	public static boolean cpFile(String inputFile, String outputFile) {
		if (fileExists(inputFile) && isFile(inputFile)) {
			try (InputStream in = new FileInputStream(inputFile);
					OutputStream out = new FileOutputStream(outputFile)) {
				// Copies in 32 KB chunks (32768 bytes).
				byte[] buf = new byte[32*ONE_KB];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
			} catch (FileNotFoundException ex) {
				Logger.log(5, "exception:{}", ex.getMessage());
				return false;
			} catch (Exception ex) {
				Logger.log(5, "exception:{}", ex.getMessage());
				return false;
			}
			return true;
		}
		return false;
	}

	public static long getTotalSpaceOnDevice() {
		StatFs fsStat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		// Casting each factor to long keeps the product from overflowing, e.g. 1000000 blocks of
		// 4096 bytes is 4096000000, above Integer.MAX_VALUE.
		return (long) fsStat.getBlockCount()
				* (long) fsStat.getBlockSize();
	}

	/**
	 * @return Returns the Free space available for internal or external device in bytes
	 */

	public static long getFreeSpaceOnDevice() {
		if(StorageMgr.isCARSLInternalStorage()){
			//The device that is going to be used is Internal
			return getFreeSpaceWithPath(Environment.getDataDirectory().getAbsolutePath());
		}else if(StorageMgr.isCARSLSDCard()){
			//The device that is going to be used is SDCard
			return StorageMgr.getSDFreeSpace();
		}

		// 0 when neither storage mode applies, which makes hasFreeSpaceOnDevice return false.
		return 0L;
	}

	public static long getFreeSpaceWithPath(String path) {
		StatFs fsStat = new StatFs(path);
		return (long) fsStat.getAvailableBlocks()
				* (long) fsStat.getBlockSize();
	}

	public static long getOccupiedSpaceOnDevice() {
		StatFs fsStat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		// Total minus blocks available to apps, so blocks reserved for the system count as
		// occupied.
		return (long) fsStat.getBlockCount()
				* (long) fsStat.getBlockSize()
				- (long) fsStat.getAvailableBlocks()
				* (long) fsStat.getBlockSize();
	}

	public static boolean rmFile(String inFile) {
		File file = new File(inFile);
		// File.delete fails on a missing path and on a non-empty directory.
		return file.delete();
	}

	public static boolean rmFileIfExists(String filePath) {
		if (fileExists(filePath)) {
			if (rmFile(filePath)) {
				Logger.log(2, "Removed successfully {}", filePath);
				return true;
			} else {
				Logger.log(2, "Remove unsuccessful for file {}",
						filePath);
				return false;
			}
		}
		// A missing file counts as removed.
		return true;
	}

	/**
	 * Sames as FileMgr.mvFile() plus possible overwriting of existing files.
	 *
	 * @param inFile    A file path of a regular file.
	 * @param outFile   A file path of a regular file.
	 * @param overwrite If true, the file under outFile is removed before moving.
	 * @return
	 */
	public static boolean mvFileWithOverwrite(String inFile, String outFile, Boolean overwrite) {
		// Only existence is checked, so a directory source also gets past this point.
		if (!fileExists(inFile)) {
			Logger.log(4, "file {} does not exist or is not a regular file", inFile);
			return false;
		}
		if (fileExists(outFile)) {
			// overwrite is unboxed here and must not be null when outFile exists.
			if (overwrite) {
				if (isFile(outFile)) {
					Logger.log(2, "overwriting file by removing existing file under {}", outFile);
					// The existing destination is deleted first so the rename in mvFile targets a
					// free name.
					rmFile(outFile);
				} else {
					Logger.log(4, "destination file {} is not a regular file", outFile);
					return false;
				}
			} else {
				Logger.log(4, "destination file {} already exists", outFile);
				return false;
			}
		}
		return mvFile(inFile, outFile);
	}

	/**
	 * @param filename
	 * @throws IOException
	 */
	public static List getLinesFromTextFile(String filename) throws IOException {
		String input = readTextFile(filename);
		List lines = null;
		if (input != null) {
			// split drops trailing empty strings and keeps any '\r', e.g. "a\nb\n\n" gives ["a",
			// "b"]. The ArrayList copy makes the list resizable, which Arrays.asList alone is not.
			lines = new ArrayList(Arrays.asList(input.split("\n")));
		}
		return lines;
	}

    /**
     * @param filePath
     * @param logLevel
     * 
     */
	public static void logFileContent(String filePath, int logLevel) {
		try {
			// The file is read twice: once for the log, once for stdout.
			Logger.log(logLevel, "Content for file {}:\n{}", filePath,
					FileMgr.readTextFile(filePath));
            printTextFile2Stdout(filePath);
		} catch (IOException ex) {
            Logger.log(5, "error reading file:{}, exception:{}", filePath, ex.getMessage());
		}

	}
	public static boolean mkdirWithPath(String folderPath,
			boolean createIntermediates) {
		return mkdirWithPath(new File(folderPath),createIntermediates);
	}
	public static boolean mkdirWithPath(File folder, boolean createIntermediates) {

		Boolean result = Boolean.valueOf(false);
		if (createIntermediates) {
			// mkdirs and mkdir return false when the folder already exists, which the log below
			// tells apart by reporting exists().
			result = folder.mkdirs();
		} else {
			result = folder.mkdir();
		}
		if (result) {
			Logger.log(2, "folder {} successfully created",
					folder.getAbsoluteFile());
		} else {
			Logger.log(
					2,
					"folder {} could NOT be created, does the folder exist?:{}",
					folder.getAbsoluteFile(), folder.exists());
		}
		return result;
	}

	/**
	 * Copies a folder including all subfolders from src to dest.
	 * 
	 * @param inParentDir
	 * @param outParentDir
	 * @return
	 * @throws IOException
	 */
	public static boolean cpFolder(String inParentDir, String outParentDir) throws IOException {

		File src = new File(inParentDir);
		File dst = new File(outParentDir);
		if (!src.exists()) {
			return false;
		}
		if (src.isDirectory()) {
			// Copying stops at the first child that fails; children copied before it stay in
			// place.
			if (dst.exists() || dst.mkdirs()) {
				String children[] = src.list();
				for (String childName : children) {
					File in = new File(src, childName);
					File out = new File(dst, childName);
					if (!cpFolder(in.getAbsolutePath(), out.getAbsolutePath())) {
						return false;
					}
				}
			} else {
				return false;
			}
		} else {
			// file copy
			return cpFile(inParentDir, outParentDir);
		}
		return true;
	}

	public static boolean rmFolder(String dirName) {
		Boolean result = Boolean.valueOf(false);

		if (!isDirectory(dirName)) {
			Logger.log(4, "file {} is not a folder", dirName);
			return false;
		}
		File f = new File(dirName);
		// File.delete removes only an empty directory; rmFolderContent removes regular files but
		// leaves subdirectories.
		result = f.delete();
		if (result) {
			Logger.log(2, "folder {} deleted", dirName);
		} else {
			Logger.log(2, "folder {} could NOT be deleted", dirName);
		}
		return result;
	}

	public static boolean rmFolderContent(String dirPath) {
		if (!isDirectory(dirPath))
			return false;

		// Only regular files are listed, so subdirectories are never deleted here.
		List<String> headerList = getDirContent(dirPath);

		if (headerList == null) {
			Logger.log(5, "error in getting content for folder:{}",
					dirPath);
			return false;
		}

		Logger.log(2, "removing folder content for dir:{}", dirPath);

		for (String fileName : headerList) {
			String filePath = dirPath + "/" + fileName;

			Logger.log(2, "deleting file:{}", filePath);

			File file = new File(filePath);

			// Stops at the first failed delete; files deleted earlier stay deleted.
			if (!file.delete()) {
				Logger.log(5,
						"failed to remove file:{}  from folder:{}", filePath,
						dirPath);
				return false;
			}

			Logger.log(1,
					"{} file removed successfully in folder:{}  ", fileName,
					dirPath);

		}

		Logger.log(2, "content removed for dir:{}", dirPath);

		return true;
	}

	public static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 1 KB chunks. Neither stream is flushed or closed; the caller owns both.
		byte[] buffer = new byte[ONE_KB];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static File[] searchForFilesUsingRegex(final String regex, String path) {
		if (!isDirectory(path)) {
			throw new IllegalArgumentException(path + " is no directory.");
		} else {
			File dir = new File(path);
			// Compiled once, outside the filter. matches() needs the whole name to match:
			// "log\\d+" accepts "log12" but not "log12.txt". Only direct children are searched,
			// directories included.
			final Pattern p = Pattern.compile(regex);
			return dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return p.matcher(file.getName()).matches();
				}
			});
		}
	}

	/********************************  Write Data **************************************************/

	public static FileOutputStream openFileForWriting(File file) throws FileNotFoundException {
		// Truncates an existing file; nothing is appended.
		return new FileOutputStream(file);
	}

	/**
	 * Close the given FileOutputStream if it is not null.
	 * @param outputStream The FileOutputStream to close
	 * @throws IOException
	 */
	public static void closeFileForWriting(FileOutputStream outputStream) throws IOException {
		if(outputStream != null){
			outputStream.close();
		}
	}

	/**
	 * Write  byteArray sequentially into a file specified by path and fileName without appending
	 *
	 * @param inArray
	 *            The byte array to be written
	 * @param file
	 *            The filepath the data is written to.
	 * @throws IOException
     */
	public static void writeByteBufferToFile(byte[] inArray, File file) throws IOException {

		// ensures that all folders in path exist
		File parent = file.getParentFile();
		OutputStream outputStreamBuffered = null;

		// getParentFile is null for a bare name, which is then resolved against the working
		// directory. A failed mkdirs shows up as FileNotFoundException when the file is opened.
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream fileOutputStream = null;
		try{
			fileOutputStream =  openFileForWriting(file);
			outputStreamBuffered = new BufferedOutputStream(fileOutputStream);
			outputStreamBuffered.write(inArray);
			// Closing the buffered stream flushes its bytes while the file stream is still open.
			// Per the Closeable contract, closing again in finally has no effect.
			outputStreamBuffered.close();
		}finally{
			closeFileForWriting(fileOutputStream);
			if(outputStreamBuffered != null){
				outputStreamBuffered.close();
			}
		}
	}

	/**
	 * Writes a String into a file.
	 *
	 * @param aString
	 *            The just read String.
	 * @param file
	 *            The output file.
	 * @throws IOException
	 */
	public static void writeStringToFile(String aString, File file) throws IOException {

		// Encoded as UTF-8 to match readTextFile, so text round-trips.
		byte[] bytes = aString.getBytes("UTF-8");
		writeByteBufferToFile(bytes, file);
	}

    /**
     * Create file with given path
     * @param path
     * @throws IOException
     */
    public static boolean createFile(String path) throws IOException {
	// Returns false if the file already exists. The parent folder is not created.
	return new File(path).createNewFile();
    }
    
	/************************************************* Read Data ************************************/
	public static FileInputStream openFileForReading(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	/**
	 * Close the given FileInputStream if it is not null.
	 * @param inputStream The FileInputStream to close
	 * @throws IOException
	 */
	public static void closeFileForReading(FileInputStream inputStream) throws IOException {
		if(inputStream != null){
			inputStream.close();
		}
	}

	public static void printTextFile2Stdout(String path) throws IOException {
		// FileReader decodes with the platform default charset, not the UTF-8 used by
		// readTextFile.
		BufferedReader input =  new BufferedReader(new FileReader(path));
		String line = null;

		try {
			while (( line = input.readLine()) != null){
				System.out.println(line);
			}
		} finally {
			input.close();
		}
	}

	public static String readTextFile(final File file) throws IOException {
		// Invalid UTF-8 sequences become U+FFFD instead of throwing.
		return new String(
				readFile(file), "UTF-8");
	}
	public static String readTextFile(String path) throws IOException {

		return readTextFile(new File(path));
	}
	/**
	 * This method reads the content of the file in path.
	 *
	 * @param path
	 *            The file's path.
	 * @return The content of the file in byte format.
	 * @throws IOException
	 */
	public static byte[] readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	public static String stringFromFile(String path) throws IOException {
        return new String(FileMgr.readFile(path), Charset.forName(
                "UTF-8"));
    }
	/**
	 * Reads the content of a file.
	 *
	 * @param file
	 *            The file to read.
	 * @return The data as byte array.
	 * @throws IOException
	 */
	public static byte[] readFile(File file) throws IOException {
		FileInputStream inputStream = null;
		try {
			inputStream = openFileForReading(file);
			InputStream input = new BufferedInputStream(inputStream);
			byte[] myResult = readAllBytesFromStream(input);
			return myResult;
		} finally {
			closeFileForReading(inputStream);
		}
	}

	/**
	 * Reads up to the first bytesToRead bytes from a file with a single read call.
	 * The returned array always has size bytesToRead; positions not filled by the
	 * read stay zero.
	 *
	 * @param file A file path to a file.
	 * @param bytesToRead Number of bytes to read from the file.
	 * @return A byte[] that contains the bytes read from the file ordered by the regarding indices
	 * @throws IOException
	 */
	public static byte[] readFirstNBytesFromFile(File file, int bytesToRead) throws IOException {
		// bytes[] dataBuffer hosts the read bytes
		byte[] dataBuffer = new byte[bytesToRead];
		InputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(file));
			// A single read may return fewer bytes. For a file shorter than bytesToRead the tail
			// stays zero and cannot be told apart from zero bytes in the file. A negative
			// bytesToRead fails when the array is allocated.
			inputStream.read(dataBuffer, 0, bytesToRead);

		} finally {
			if(inputStream != null){
				inputStream.close();
			}
		}
		return dataBuffer;
	}

	/**
	 * Reads up to the first bytesToRead bytes from a file with a single read call.
	 * The returned array always has size bytesToRead; positions not filled by the
	 * read stay zero.
	 *
	 * @param path A file path to a file.
	 * @param bytesToRead Number of bytes to read from the file.
	 * @return A byte[] that contains the bytes read from the file ordered by the regarding indices
	 * @throws IOException
	 */
	public static byte[] readFirstNBytesFromFile(String path, int bytesToRead) throws IOException {
		return readFirstNBytesFromFile(new File(path), bytesToRead);
	}

	/**
	 * Read all data from a byte stream.
	 *
	 * @param input
	 *            The BufferedInputStream
	 * @return The read data.
	 * @throws IOException
	 */
	public static byte[] readAllBytesFromStream(InputStream input) throws IOException {

		// Reads in 32 KB chunks; the output buffer starts at 32768 bytes and grows as needed.
		byte[] buffer = new byte[32*ONE_KB];
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream(buffer.length);
			int bytesRead = 0;
			while (bytesRead != -1) {
				bytesRead = input.read(buffer);
				// Skips the -1 that marks end of stream.
				if (bytesRead > 0)
					outputStream.write(buffer, 0, bytesRead);
			}
		} finally {
			if(outputStream != null){
				outputStream.close();
			}
		}
		// ByteArrayOutputStream.close has no effect, so toByteArray still works after it.
		byte[] result = outputStream.toByteArray();
		return result;
	}

    /**
     * @param dirName
     * @param logLevel
	 * @throws IOException
	 *
     */
    public static void logFilesInFolder(String dirName, int logLevel) throws IOException {
	int count = 0;
	List<String> headerList = getDirContent(dirName);

	// The entries are bare names of regular files, not paths.
	for (String filePath : headerList) {
	    count=count+1;
	    Logger.log(logLevel, "{}", filePath);
	}
	Logger.log(logLevel, "{} files in folder:{}", count, dirName);
    }
    
    /**
     * Creates the folder at folderPath, including intermediate folders,
     * unless it already exists.
     * 
     * @return true if the folder already exists or was created successfully, else false.
     */
    public static boolean createFolder(String folderPath){

	// If a regular file sits at folderPath, mkdirs fails and false is returned.
	if(isFolder(folderPath)){
	    Logger.log(2, "{} folder is there it, proceeding ...",folderPath);
	    return true;
	}
	
	Logger.log(4, "does not exist ... creating in {}",folderPath);
	return FileMgr.mkdirWithPath(folderPath, true);
	
    }

	public  static  boolean hasFreeSpaceOnDevice() {
		// Needs strictly more than 1 MB (1048576 bytes) free.
		long fsMinSpace = ONE_MB;
		return FileMgr.getFreeSpaceOnDevice() > fsMinSpace;
	}
}
