package com.telnoria.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * General utility class for managing file IO.
 *
 */
public class FileUtils {
	
	
	////////////////////////////////////////////////////
	///	 INITIALIZE CLASSES
	////////////////////////////////////////////////////

	private static final String PROPERTIES_SUFFIX = ".properties";
	
	private static Logger logger = Logger.getLogger(FileUtils.class);
	
	private static SecretKey key;
	
	static {
        try {
                byte[] keyData = new String("").getBytes();

                DESKeySpec desKeySpec = new DESKeySpec(keyData);
                key = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);

        } catch (Exception e) {
                logger.error(e.getMessage(), e);
        }
	}
	
	
	////////////////////////////////////////////////////
	///	 GENERAL METHODS
	////////////////////////////////////////////////////
	
	/**
	 * This loads the file as a classloader resource.
	 * @param name the resource path, relative or absolute, as a string.
	 * This must be provided.
	 * @param loader the class loader that will be used, this is allowed to be null.
	 * If it's null, we will use the System classloader.
	 * @return an instance of Properties that has data from the loaded file.
	 * If the properties could not be loaded, this will throw an exception.
	 */
	public static Properties loadProperties ( String name, ClassLoader loader ) {
		if ( name == null ) {
			throw new IllegalArgumentException( "null input: name");
		}

		if ( name.startsWith("/") ) {
			name = name.substring(1);
		}

		if ( name.endsWith(PROPERTIES_SUFFIX) ) {
			name = name.substring(0,
					name.length()-PROPERTIES_SUFFIX.length());
		}

		InputStream in = null;
		Properties props = null;

		try {
			// If no classloader was specified, use the system classloader.
			if (loader == null) {
				loader = ClassLoader.getSystemClassLoader();
			}

			name = name.replace('.', '/');
			if ( !name.endsWith( PROPERTIES_SUFFIX ) ) {
				name = name.concat( PROPERTIES_SUFFIX );
			}

			in = loader.getResourceAsStream( name );

			// If we got a valid input stream to read from, load all the properties from the file.
			if ( in != null ) {
				Properties tmp = new Properties();
				tmp.load( in );
				props = tmp;
			}
		} catch ( Exception e ) {
			// This is just absorbed, but we still need to do the finally clause to make sure the file has been closed,
			// if possible.
		} finally {
			try {
				in.close();
			} catch ( Throwable t ) {

			}
		}

		if ( props == null ) {
			throw new IllegalArgumentException( "could not load ["+name+"] as a classloader resource");
		}

		return props;
	}
	
	/**
	 * This loads the file as a classloader resource.
	 * @param name
	 * the resource path, relative or absolute, as a string.
	 * This must be provided.
	 * @return an instance of Properties that has data from the loaded file.
	 * If the properties could not be loaded, this will throw an exception.
	 */
	public static Properties loadProperties(String name) {
		return loadProperties(name, Thread.currentThread().getContextClassLoader());
	}
	
	/**
	 * Compress the given zip file with the given name and all of its
	 * contents and writes to the given file.
	 * 
	 * @param destZipFile
	 * @param contentsDir
	 * @param isEncrypted
	 */
	public static void buildZipFile(File destZipFile, File contentsDir, boolean isEncrypted) throws IOException {
		
		buildZipFile(new FileOutputStream(destZipFile), contentsDir, isEncrypted);
	}
	
	/**
	 * Compress the given zip file with the given name and all of its
	 * contents and writes to the given outputStream.
	 * 
	 * @param outputStream
	 * @param contentsDir
	 * @param isEncrypted
	 */
	public static void buildZipFile(OutputStream outputStream, File contentsDir, boolean isEncrypted) throws IOException {
		
		File tmpFile = File.createTempFile("temp", ".zip");
		ZipOutputStream tmpOut = new ZipOutputStream(new FileOutputStream(tmpFile));
		File[] files = contentsDir.listFiles();
		
		for (int i = 0; i < files.length; i++) {
			
			if (".".equals(files[i].getName()) || "..".equals(files[i].getName())) {
				continue;
			}
			
			InputStream is = new FileInputStream(files[i]);
			addZipEntry(files[i].getName(), is, tmpOut);
			try { is.close(); } catch (Exception e) {}
			files[i].delete();
		}
		
		tmpOut.close();
		
		if (isEncrypted) {
			
			CipherOutputStream targetOut = encryptStream(outputStream);
			copyFile(new FileInputStream(tmpFile), targetOut);
		}
		else {
			
			copyFile(new FileInputStream(tmpFile), outputStream);
		}
		
		tmpFile.delete();
	}
	
	/**
	 * Cleans up the file by trimming white space and applying the
	 * markup replacements of trimMarkupSpaces.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void cleanFile(File file) throws IOException {

		String data = readTextFile(file);

		data = trimMarkupSpaces(data);

		write(data, file);
	}

	public static String cleanFile(String content) {

		return trimMarkupSpaces(content);
	}

	/**
	 * Performs the equivalent of the Unix file copy (cp) command.
	 * 
	 * @param source the source file to copy.
	 * @param dest the dest location to copy the source to
	 * @throws IOException if something goes wrong.  note: the copy does NOT have to be complete
	 *  for the caller to receive an IOException  
	 */
	public static void copyFile(File source, File dest) throws IOException {
		
		// streams are closed by writeToFile()
		FileInputStream in = new FileInputStream(source);
		
		writeToFile(in, dest);
        in.close();
	}
	
	/**
	 * Copy the contents of one stream to another.
	 * @param input Source of data
	 * @param output Destination for data
	 * @throws IOException
	 */
	public static void copyFile(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] bytes = new byte[16384];
			int read;
			while ( (read = input.read(bytes)) != -1 ) {
				output.write(bytes, 0, read);
			}
		} finally {
			if ( output != null ) {
				output.flush();
				output.close();
			}
			
			if ( input != null ) {
				input.close();
			}
		}
	}
	
	/**
	 * Copies the contents of the source folder to the target folder.
	 * 
	 * @param source
	 * @param target
	 * @param overwrite
	 * @throws IOException
	 */
	public static void copyFolderContents( File source, File target, boolean overwrite )
		throws IOException {
		
		if ( !source.isDirectory() ) {
			throw new IOException( "Source folder is not a directory" );
		}
		
		if ( !target.exists() ) {
			target.mkdirs();
		}
		
		if ( !target.isDirectory() ) {
			throw new IOException( "Target folder is not a directory" );
		}
		
		for ( File file : source.listFiles() ) {
			
			if (file.isDirectory()) {
				
				copyFolder(file, target, overwrite);
			}
			else {
			
				File newFile = new File( target, file.getName() );
				
				if ( !newFile.exists() || overwrite ) {
					copyFile( file, newFile );
				}
			}
		}
	}
	
	/**
	 * Copies the contents of the source folder into the target folder as itself.
	 * For example, if you want source/bundles to go to target/bundles, call:
	 * copyFolder(new File("source"), new File("target"), false);
	 * If you simply want to copy all the files in source/bundles
	 * into target/bundles, call copyFolderContents instead.
	 * 
	 * @param source
	 * @param targetDir
	 * @param overwrite
	 *
	 * @throws IOException
	 */
	public static void copyFolder( File source, File targetDir, boolean overwrite )
		throws IOException {
		
		if ( !source.isDirectory() ) {
			throw new IOException( "Source folder is not a directory" );
		}
		
		if ( !targetDir.exists() ) {
			targetDir.mkdirs();
		}
		
		if ( !targetDir.isDirectory() ) {
			throw new IOException( "Target folder is not a directory" );
		}
		
		File newFolder =  new File( targetDir, source.getName());
		
		if ( !newFolder.exists() ) {
			newFolder.mkdir();
		}
		
		for ( File file : source.listFiles() ) {
			
			if (file.isDirectory()) {
				
				copyFolder(file, newFolder, overwrite);
			}
			else {
			
				File newFile =  new File( newFolder, file.getName() );
				
				if ( !newFile.exists() || overwrite ) {
					copyFile( file, newFile );
				}
			}
		}
		
	}
	
	/**
	 * Trims the given markup and applies the tag replacements.
	 * 
	 * @param data the html to clean up
	 * @return the cleaned up html.
	 */
	public static String trimMarkupSpaces(String data) {
		
		return data.trim().replaceAll("&gt;",">").replaceAll("&lt;","<");
	}

	/**
	 * Converts all of the back slashes to forward slashes.
	 * @param string the string to convert
	 * @return a string with all of the back slashes replaced by forward slashes.
	 */
	public static String convertSlashesToUnix ( String string, boolean endWithSlash ) {
		// replaceAll treats all '\' characters in the string as escape sequences instead of plain text,
		// we have to escape the second arg with another '\'.
		string = string.trim().replaceAll( "\\\\", "/" );
		if ( string.startsWith( "/" ) )
			string = string.substring( 1 );
		if ( endWithSlash && !string.endsWith( "/" ) )
			string += "/";
		return string;
	}
	
	/**
	 * Open the input stream with DES security.
	 * 
	 * @param input InputStream to wrap
	 * @return Secure data provider instance
	 */
	public static CipherInputStream decryptStream(InputStream input) throws IOException {
		
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			return new CipherInputStream(input, cipher);
		}
		catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Deletes an entire folder.
	 * 
	 * @param folder
	 * @return The count of files and directories deleted
	 */
	public static int deleteFolder(File folder) {
			
			int deleted = 0;
			
			if (folder == null) {
				return deleted;
			}
			
			if (!folder.exists()) {
				return deleted;
			}
			
			if (!FileSystemView.getFileSystemView().isRoot(folder)) {	// never delete a root partition
				
			deleted = deleted + deleteAll(folder);	
			}
			else {
				logger.warn("Attempted to delete the root partition "+folder.getAbsolutePath());
			}
			
			return deleted;
		}
		
	/**
	 * Recursively deletes a folder and its contents.
	 * 
	 * @param folder
	 * @return The count of files and directories deleted
	 */
	public static int deleteAll(File folder) {
		
		int deleted = 0;
		
		if (folder == null) {
			return deleted;
		}
		
		if (!folder.exists()) {
			return deleted;
		}
		
		if (!folder.isDirectory()) {
			
			if (folder.delete()) {
				deleted++;
			}
			else {
				logger.warn("Failed to delete file "+folder.getAbsolutePath());
			}
		}		
		else {
		
			File[] files = folder.listFiles();
			
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleted = deleted + deleteAll(files[i]);
				}
			}
			
			if (folder.listFiles() == null || folder.listFiles().length <= 0) {
				
				if (folder.delete()) {
					deleted++;
				}
				else {
					logger.warn("Failed to delete directory "+folder.getAbsolutePath());
				}
			}
			else {
				logger.warn("Directory "+folder.getAbsolutePath()+" is not empty. Previous delete failed.");
			}
		}
		
		return deleted;
	}
	
	/**
	 * Deletes the contents of the specified folder. Does not delete 
	 * the folder passed in itself.
	 * 
	 * @param folder
	 * @return The count of files and directories deleted
	 * @throws IllegalArgumentException if dir not a directory
	 */
	public static int deleteFolderContents(File folder) throws IllegalArgumentException {
		
		int deleted = 0;
		
		if (folder == null) {
			return deleted;
		}
		
		if (!folder.exists()) {
			return deleted;
		}
		
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("File "+folder+" is not a directory!");
		}
		
		File[] files = folder.listFiles();
		
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				deleted = deleted + deleteAll(files[i]);
			}
		}
		
		if (folder.listFiles() != null && folder.listFiles().length > 0) {
			logger.warn("Directory "+folder.getAbsolutePath()+" is not empty. Previous delete failed.");
		}
			
		return deleted;
	}
	
	/**
	 * Checks for empty directory. Leaves Directory structure
	 * alone
	 * @param dir
	 * @return true if dir is an existing directory without entries
	 */
	public static boolean empty(File dir){
			int foldercount;
			
			if (dir.exists() && dir.isDirectory()) {
				if (dir.list().length < 1){
					foldercount = 1; 
					}
				else {
					foldercount = 0;
				}
			}
			else 	{	
					 foldercount = 0;
			}
		
		return (foldercount == 1);
	}
	
	/**
	 * Open the output stream with DES security.
	 * 
	 * @param output OutputStream to wrap
	 * @return Secure data provider instance
	 */
	public static CipherOutputStream encryptStream(OutputStream output) throws IOException {
		
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			return new CipherOutputStream(output, cipher);
		}
		catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Returns the file extension of the supplied file. Note: REQUIRES the dot!
	 * Returns null if the file has no extension.
	 * 
	 * @param file
	 * @return The file extension (if it has one), null otherwise.
	 */
	public static String getFileExtension(File file) {
		
		if (file == null) {
			return null;
		}
		else {
			return getFileExtension(file.getName());
		}
	}
	
	/**
	 * Returns the file extension of the supplied file. Note: REQUIRES the dot!
	 * Returns null if the file has no extension.
	 * 
	 * @param fileName
	 * @return The file extension (if it has one), null otherwise.
	 */
	public static String getFileExtension(String fileName) {
				
		String ext = null;
		
		if (fileName == null) {
			return ext;
		}
		
		if (fileName.indexOf(".") != -1) {		// true if file has an extension
			ext = fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		
		return ext;
	}
	
	/**
	 * Returns the file name with no path information.
	 * 
	 * @param filePath
	 * @return The filename without the path.
	 */
	public static String getFileName(String filePath) {
		
		if (filePath == null) {
			return null;
		}
		else {
			File file = new File(filePath);
			return file.getName();
		}
	}
	
	/**
	 * Returns the name of the supplied file without its extension.
	 * 
	 * @param file
	 * @return The file name without the extension, null if file is null.
	 */
	public static String getFileNameSansExtension(File file) {
				
		if (file == null) {
			return null;
		}
		
		String fileName = file.getName();
		
		int dot = fileName.lastIndexOf(".");
		if (dot == -1) {
			return fileName;
		}
		
		return fileName.substring(0, dot);
	}
	
	/**
	 * Returns the name of the file at the supplied path without its extension.
	 * 
	 * @param filePath
	 * @return The file name without the extension, null if filePath is null.
	 */
	public static String getFileNameSansExtension(String filePath) {
				
		if (filePath == null) {
			return null;
		}
		
		File file = new File(filePath);
		
		return getFileNameSansExtension(file);
	}
	
	/**
	 *
	 * Replace the matches of the given pattern with the given replace.
	 *
	 * @param files
	 * @param pattern
	 * @param regex
	 * @param replace
	 * 
	 * @return The number of matches found.
	 * 
	 */
	public static int grepReplace(File[] files, Pattern pattern, String regex, String replace) {
		
		int count = 0;
		
		for (int i = 0; i < files.length; i++) {
			
			try {
				count = count + grepReplace(files[i], pattern, regex, replace);
			}
			catch (IOException e) {
				logger.error("Exception with file "+files[i].getAbsolutePath()+": "+e.getMessage(), e);
			}
		}
		
		return count;
	}
	
	/**
	 *
	 * Replace the matches of the given pattern with the given replace.
	 *
	 * @param file
	 * @param pattern
	 * @param regex
	 * @param replace
	 * 
	 * @return The number of matches found.
	 * 
	 * @throws IOException
	 */
	public static int grepReplace(File file, Pattern pattern, String regex, String replace) throws IOException {
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
		String line = null;
		int count = 0;
		
		Matcher matcher = null;
		
		while ((line = reader.readLine()) != null) {		//read the file, line by line
			
			if (matcher == null) {
				matcher = pattern.matcher(line);
			}
			else {
				matcher.reset(line);
			}
			
			if (matcher.find() == true) {
				line = line.replaceAll(regex, replace);
				count++;
			}
			
			baos.write((line+"\n").getBytes("UTF-8"));
		}

		reader.close();
		
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(baos.toByteArray());
		fos.close();
				
		return count;
	}
	
	/**
	 * Returns the contents of the file in a byte array.
	 * @param file the input file to read from.
	 * @return a byte array containing the file's contents.
	 * @throws IOException File stream problem encountered
	 */
	public static byte[] getBytesFromFile( File file ) throws IOException {
		if ( file == null ) {
			throw new IOException( "File cannot be null" );
		}
		return getBytesFromFile( new FileInputStream( file ) );
	}
	
	/**
	 * Returns the contents of the input stream as a byte array.
	 * @param is the input stream to read from.
	 * @return a byte array containing the file's contents.
	 * @throws IOException File stream problem encountered
	 */
	public static byte[] getBytesFromFile( InputStream is ) throws IOException {
		if ( is == null ) {
			throw new IOException( "InputStream cannot be null" );
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes = new byte[16384];
		int read;
		while ( (read = is.read(bytes)) != -1 ) {
			baos.write( bytes, 0, read );
		} 
		baos.flush();
		byte[] output = baos.toByteArray();
		baos.close();
		is.close();
		return output;
	}
	
	/**
	 * Reads the given input stream with UTF-8 encoding.
	 * 
	 * @param inputStream input stream to read in
	 * @return Data from source
	 * @throws IOException File stream problem encountered
	 */
	public static String read(InputStream inputStream) throws IOException {
		
		return read(inputStream, "UTF-8");
	}
	
	/**
	 * Reads the given input stream with the given encoding.
	 * 
	 * @param inputStream input stream to read in
	 * @param encoding the encoding scheme
	 * @return Data from source
	 * @throws IOException File stream problem encountered
	 */
	public static String read(InputStream inputStream, String encoding) throws IOException {
		
		if (inputStream == null) {
			throw new IOException("InputStream cannot be null");
		}
		
		if (encoding == null) {
			encoding = "UTF-8";
		}
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int read;
		
		while ((read = inputStream.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		} 
		
		bytes.flush();
		String data = bytes.toString(encoding);
		
		bytes.close();
		inputStream.close();
		
		return data;
	}
	
	/**
	 * Reads a text file with UTF-8 encoding.
	 * 
	 * @param file
	 * @return Data from source
	 * @throws IOException File stream problem encountered
	 */
	public static String readTextFile(File file) throws IOException {
		
		if (file == null) {
			throw new IOException("File cannot be null");
		}
		
		return read(new FileInputStream(file), null);
	}
	
	/**
	 * Reads a text file with given encoding.
	 * 
	 * @param file
	 * @param encoding
	 * 
	 * @return Data from source
	 * @throws IOException File stream problem encountered
	 */
	public static String readTextFile(File file, String encoding) throws IOException {
		
		if (file == null) {
			throw new IOException("File cannot be null");
		}
		
		return read(new FileInputStream(file), encoding);
	}
	
	/**
	 * Reads a text file with UTF-8 encoding.
	 * 
	 * @param file
	 * @return Data from source
	 * @throws IOException File stream problem encountered
	 */
	public static String readTextFile(URL file) throws IOException {
		
		if (file == null) {
			throw new IOException("url cannot be null");
		}
		
		return read(file.openStream());
	}
	
	/**
	 * Reads the file at the given path line by line.
	 * Returns the lines read so far if an IOException occurs.
	 */
	public static List<String> readTextFileAsList(String filePath,
			boolean skipComments) {
		List<String> fileContents = new LinkedList<String>();
		BufferedReader in = null;

		try {
			in = new BufferedReader(new FileReader(filePath));
			String str;

			while ((str = in.readLine()) != null) {
				if (skipComments == false) {
					fileContents.add(str);
				} else if (skipComments == true && !str.startsWith("#")) {
					fileContents.add(str);
				}
			}

			in.close();
		} catch (IOException e) {
		}

		return fileContents;
	}
	
	/**
	 * Removes all the meta tags (and the contents therein) from the given file 
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void removeMetaTags(File file) throws IOException {
		
		Pattern p = Pattern.compile("<META .+>{1}");
		
		grepReplace(file, p, p.pattern(), "");
		
		cleanFile(file);
	}
	
	/**
	 * Write the input stream out to the given file.
	 * Effectively, this dumps the input stream to disk.
	 * 
	 * @param is The input stream to write.
	 * @param file The file to write.
	 * @throws IOException File stream problem encountered
	 */
	public static void write( InputStream is, File file ) throws IOException {
		
		if (file == null) {
			throw new IOException("File cannot be null");
		}
		
		if ( file.getParentFile() != null ) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		write( is, new FileOutputStream( file ));
	}
	
	/**
	 * Writes the input stream out to the given output stream.
	 * @param is the input stream to write out.
	 * @param os the output stream to write to.
	 * @throws IOException File stream problem encountered
	 */
	public static void write(InputStream is, OutputStream os) throws IOException {
		
		if (is == null) {
			throw new IOException("InputStream cannot be null");
		}
		
		if (os == null) {
			throw new IOException("File cannot be null");
		}
		
		byte[] bytes = new byte[16384];
		int read;
		
		while ((read = is.read(bytes)) != -1) {
			os.write(bytes, 0, read);
		} 
		
		os.flush();
		os.close();
		is.close();
	}
	
	/**
	 * Writes file to the specified location.
	 * 
	 * 
	 * @param data the file data
	 * @param file the data writer
	 *
	 * @throws IOException if the target location cannot be written to
	 * 
	 * @see java.nio.channels
	 */
	public static void writeToFile(byte[] data, File file) throws IOException {
		
		writeToFile(new ByteArrayInputStream(data), file);
	} 

	/**
	 * Writes file to the specified location.
	 * 
	 * 
	 * @param input Input data location
	 * @param dest Target location for data to be written to
	 *
	 * @throws IOException if the target location cannot be written to
	 * 
	 * @see java.nio.channels
	 */
	public static void writeToFile(InputStream input, File dest) throws IOException {
		
		if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
			if (!dest.getParentFile().mkdirs()) {
				throw new IOException("Unable to create parent directories for file " + dest.getAbsolutePath());
			}
		}
		
		FileOutputStream fos = new FileOutputStream(dest);
		WritableByteChannel channel = fos.getChannel();
		
		ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
		
		byte [] bytes = new byte[16 * 1024];
		int bytesRead = 0;
		
		while ((bytesRead = input.read(bytes, 0, bytes.length)) >= 0) {
			
			if (bytesRead == bytes.length) {
				buffer.put(bytes);
			}
			else {
				buffer.put(bytes, 0, bytesRead);
			}
			
			buffer.flip();
			
			while (buffer.hasRemaining()) {
				 
				channel.write(buffer);
				
				if (!buffer.hasRemaining()) {
					buffer.clear();
					break;
				}
				else {
					buffer.compact();
				}
			}
		}
		
		channel.close();
		input.close();
	}
	
	/**
	 * Writes the contents to the file with UTF-8 encoding.
	 * 
	 * @param contents
	 * @param file
	 * 
	 * @throws IOException
	 */
	public static void write(String contents, File file) throws IOException {
		
		write(contents, file, "UTF-8");
	}
	
	/**
	 * Writes the contents to the file with the given encoding.
	 * 
	 * @param contents
	 * @param file
	 * @param encoding
	 * 
	 * @throws IOException
	 */
	public static void write(String contents, File file, String encoding) throws IOException {
		
		if (file == null) {
			throw new IllegalArgumentException("Missing required argument: file");
		}
		
		if (contents == null || "".equals(contents.trim())) {
			throw new IllegalArgumentException("Missing required argument: data");
		}
		
		if ( file.getParentFile() != null ) {
			file.getParentFile().mkdirs();
			}
		
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(contents.getBytes(encoding));
		fos.flush();
		fos.close();
		
		logger.info("File written to " + file.getAbsolutePath());
	}
	
	/**
	 * Writes the contents to a file indicated by the given path.
	 * 
	 * @param contents
	 * @param path
	 * @return the File (so the caller can examine it) 
	 * @throws IOException
	 */
	public static File write(String contents, String path) throws IOException {
		
		if (path == null || "".equals(path.trim())) {
			throw new IllegalArgumentException("Missing required argument: file");
		}
		
		File file = new File(path);
		
		write(contents, file);
		
		return file;
	}
	
	/**
	 * Write the byte data out to the given file.
	 * Effectively, this dumps the byte data to disk.
	 * 
	 * @param data The bytes to write.
	 * @param file The file to write.
	 * @throws IOException File stream problem encountered
	 */
	public static void write( byte[] data, File file ) throws IOException {
		
		if (file == null) {
			
			throw new IllegalArgumentException("Missing required argument: file");
		}
		
		write(new ByteArrayInputStream(data), file);
	}
	
	/**
	 * Converts the given file to bytes in zip form..
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static byte[] zipFileToByteArray(File file) throws IOException {
		
		final ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();  
		final ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutStream);  
		
		zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
		
        FileInputStream inputStream = new FileInputStream(file);
        addZipEntry(file.getName(), inputStream, zipOutputStream);
        try { inputStream.close(); } catch (Exception e) {}
		
		zipOutputStream.close();

		return byteArrayOutStream.toByteArray();
	}
	
	private static void addZipEntry(String fileName, InputStream inputStream, ZipOutputStream zipOutputStream) throws IOException {
		
		zipOutputStream.putNextEntry(new ZipEntry(fileName));
		
        byte[] bytes = new byte[2048];
        int length;
        
        while ((length = inputStream.read(bytes)) > 0) {
        	zipOutputStream.write(bytes, 0, length);
        }
        
        zipOutputStream.closeEntry();
	}
	
}
