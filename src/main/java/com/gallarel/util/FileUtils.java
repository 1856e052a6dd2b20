/*
 * Static file-system helpers for the application: picking unused file names, copying files while
 * keeping their modification time, walking directory trees to count, size, copy or delete, keeping
 * a five-slot rotation of project backups, packing folders into zip streams and unpacking
 * archives, reshaping path strings, and estimating free disk space. The class holds no mutable
 * state; its only fields are the logger and the opposite-separator constant. Both unpack methods
 * pass each entry name through resolveZipEntry before writing, so nothing lands outside the chosen
 * folder. createBackupOfProjectFile shifts older backups along before it writes the newest into
 * the first slot.
 */
package com.gallarel.util;

import com.gallarel.dlog.ProgressDialogInterface;
import com.gallarel.framework.OSXAdapter;
import com.gallarel.model.ProjectUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class FileUtils
{
	/**
	 * Used only by unzipFile, to trace folder creation and each entry at debug level.
	 */
	private static Logger log = Logger.getLogger(FileUtils.class);

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private FileUtils()
	{
	}

	/**
	 * Prepends a random number from 0 to 99999998 to the lowercased suggestion and retries until
	 * no such file exists in the folder. For example, "Photo.JPG" may give "4821733photo.jpg". The
	 * file is not created; only its absolute path is returned.
	 */
	public static String generateFilename(String folder, String suggestion)
	{
		Random rand = new Random();
		String filename = null;
		File file = null;

		// Generate filenames until we find one that does not exist

		while (true)
		{
			int rint = rand.nextInt(99999999);
			filename = Integer.toString(rint) + suggestion.toLowerCase();
			file = new File(folder, filename);
			if (! file.exists())
			{
				break;
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * Picks a writable base folder. On macOS this is the preferences folder reported by
	 * OSXAdapter, or Library/Preferences under the home folder if that lookup throws anything.
	 * Elsewhere it is the home folder itself.
	 */
	public static String getUserHomeYBIFolder()
	{
		File prefFolder = null;
		String tempHome = System.getProperty("user.home");
		if (System.getProperty("os.name").startsWith("Mac"))
		{

			try
			{
				// 'pref' four-character folder type code
				String YOImage = OSXAdapter.findFolder(1886545254);
				prefFolder = new File(YOImage);
			}
			catch (Exception e)
			{
				prefFolder = new File (tempHome 
						+ File.separator + "Library" 
						+ File.separator + "Preferences");
			}
		}
		else
		{
			prefFolder = new File(tempHome);
		}
		// A folder that is missing or read-only is replaced by an empty-named File, whose absolute
		// path resolves against the process working directory.
		if (! ((prefFolder.exists()) && (prefFolder.canWrite())))
		{
			prefFolder = new File("");
		}
		return prefFolder.getAbsolutePath();
	}

	/**
	 * Returns the name unchanged when it is free. Otherwise inserts "$" and a counter before the
	 * last dot, counting up from 1: "photo.jpg" becomes "photo$1.jpg", then "photo$2.jpg", and
	 * "README" becomes "README$1".
	 */
	public static String guaranteeUniqueFilename(String folder, String requestedFilename)
	{
		File checkFile = new File(folder, requestedFilename);
		if (! checkFile.exists())
		{
			return checkFile.getAbsolutePath();
		}
		String prefix = "";
		String suffix = requestedFilename;
		int loc = 0;
		loc = requestedFilename.lastIndexOf('.');
		// A leading-dot name such as ".cfg" has loc 0, so the prefix is empty and the result is
		// "$1.cfg".
		if (loc == -1)  //no extension
		{
			prefix = requestedFilename;
			suffix = "";
		}
		else
		{
			suffix = requestedFilename.substring(loc);
			prefix = requestedFilename.substring(0, loc);
		}
		int versionNumber = 1;
		while(true)
		{
			String newFilename = prefix + "$" + versionNumber + suffix;
			checkFile = new File(folder, newFilename);
			if (! checkFile.exists())
			{
				return checkFile.getAbsolutePath();
			}
			versionNumber++;
		}
	}
	public static boolean fileExists (String filename)
	{
		File checkFile = new File (filename);
		return checkFile.exists();
	}

	/**
	 * Counts every entry below the folder, and subfolders count as entries themselves. For
	 * example, two files plus a subfolder holding three files gives 3 + 3 = 6.
	 */
	public static int countFiles(File workingDir)
	{
		File[] contents = workingDir.listFiles();

		int count = contents.length;
		for (int i = 0; i < contents.length; i++)
		{
			if (contents[i].isDirectory())
			{
				count += countFiles(contents[i]);
			}
		}

		return count;
	}

	public static void copyFile(String sourcePath, String destPath)
	{
		File sourceFile = new File(sourcePath);
		File destFile = new File(destPath);
		copyFile(sourceFile, destFile);
	}

	public static void copyFile(File sourceFile, File destFile, boolean allowLarge)
	{
		copyFile(sourceFile, destFile, allowLarge, null);
	}

	/**
	 * Copies byte for byte. Files over 5120000 bytes go to LongCopy when allowLarge is set,
	 * attached to parentFrame when one is given; otherwise a 4 KB loop is used. An IOException
	 * goes to ErrorHandler and is not rethrown, so callers get no failure signal.
	 */
	public static void copyFile(File sourceFile, File destFile, boolean allowLarge,
			Frame parentFrame)
	{
		FileInputStream fIn = null;
		FileOutputStream fOut = null;
		try
		{

			// Read before any writing so the source's time can be stamped onto the copy
			// afterwards.
			long lastModified = sourceFile.lastModified();

			fIn = new FileInputStream(sourceFile);
			fOut = new FileOutputStream(destFile);

			if ((sourceFile.length() > 5120000L) && allowLarge)
			{
				LongCopy copy = null;
				if (parentFrame == null)
				{
					copy = new LongCopy();
				}
				else
				{
					copy = new LongCopy(parentFrame);
				}
				copy.doLongCopy(fIn, fOut);
				copy.dispose();
			}
			else
			{
				int c = 0;
				byte[] buff = new byte[4096];
				while ((c = fIn.read(buff, 0, buff.length)) != -1)
				{
					fOut.write(buff, 0, c);
				}
			}
			// Closed here, and not only in finally, so all writes are finished before the
			// destination's time is set; a later write would move it again. The finally calls then
			// close streams that are already closed, which does nothing.
			fIn.close();
			fOut.close();

			// lastModified returns 0 when the time is unknown, and in that case the copy keeps its
			// own time.
			if (lastModified > 0)
			{
				destFile.setLastModified(lastModified);
			}
		}
		catch (IOException e)
		{
			ErrorHandler.handleError(e);
		}
		finally
		{
			closeQuietly(fIn);
			closeQuietly(fOut);
		}
	}

	/**
	 * Closes a stream that may be null, ignoring a failure to close.
	 */
	public static void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException ignoreMe)
			{
			}
		}
	}

	/**
	 * Large-file handling is on by default in this overload and in the Frame overload.
	 */
	public static void copyFile(File sourceFile, File destFile)
	{
		copyFile(sourceFile, destFile, true);
	}

	public static void copyFile(File sourceFile, File destFile, Frame parentFrame)
	{
		copyFile(sourceFile, destFile, true, parentFrame);
	}

	/**
	* This method merges the already sorted Files passed in and returns them sorted
	* to the caller
	*/
	public static File[] mergeFileArrays(File[] files1, File[] files2)
	{
		// A two-pointer merge using String.compareTo on names, which is case-sensitive (uppercase
		// sorts before lowercase). On equal names files1 wins, which keeps the merge stable. For
		// example, names [a, c] and [b] give [a, b, c]. Only one of the two tail loops below can
		// have work left.
		int files1Index = 0;
		int files2Index = 0;
		int mergeArrayIndex = 0;
		int files1Len = files1.length;
		int files2Len = files2.length;
		File[] mergeArray = new File[files1Len + files2Len];
		while ((files1Index < files1Len) && (files2Index < files2Len))
		{
			if (files1[files1Index].getName().compareTo
					(files2[files2Index].getName()) <= 0)
			{
				mergeArray[mergeArrayIndex] = files1[files1Index];
				files1Index++;
			}
			else
			{
				mergeArray[mergeArrayIndex] = files2[files2Index];
				files2Index++;
			}
			mergeArrayIndex++;
		}
		if (files1Index < files1Len)
		{
			for (int i = files1Index; i < files1Len; i++)
			{
				mergeArray[mergeArrayIndex] = files1[i];
				mergeArrayIndex++;
			}
		}
		else
		{
			for (int i = files2Index; i < files2Len; i++)
			{
				mergeArray[mergeArrayIndex] = files2[i];
				mergeArrayIndex++;
			}
		}
		return mergeArray;
	}

	public static int[] getJavaVersion()
	{
		// This method gets the java major and minor version numbers only.
		// If there are additional dot delineated versions e.g. 6.0.1 then
		// only the major and minor values (6.0) are returned.
		int[] version = new int[2];
		// For example, "1.8.0_292" gives {1, 8}, "17.0.2" gives {17, 0}, and a value with no dot
		// such as "21" gives {21, 0}.
		String versionStr = System.getProperty("java.version");
		StringTokenizer tokens = new StringTokenizer(versionStr, ".");
		int major = Integer.parseInt(tokens.nextToken());
		int minor = 0;
		if (tokens.hasMoreTokens())
		{
			minor = Integer.parseInt(tokens.nextToken());
		}
		version[0] = major;
		version[1] = minor;
		return version;
	}

	/**
	 * Returns free space in kilobytes. It tries File.getUsableSpace first, then parses df on macOS
	 * or dir output elsewhere, and substitutes a fixed default when every probe yields zero.
	 */
	public static long getDiskFreeSpace(File thirdPartyAppsDir)
	{
		long freeKB = 0;
		int[] javaVersion = getJavaVersion();
		if (javaVersion[0] > 0)
		{
			// "1.6.0" passes on the minor field, "17.0" on the major one.
			if (javaVersion[0] > 1 || javaVersion[1] >= 6)
			{
				// Call File.getUsableSpace through reflection
				try
				{
					// Any exception here, including a missing method, is swallowed and the
					// command-line probes below run instead.
					Class execClass = thirdPartyAppsDir.getClass();
					Method javaMethod = execClass.getMethod("getUsableSpace");
					Object javaInfo = javaMethod.invoke(thirdPartyAppsDir);
					if ((javaInfo != null)  && (javaInfo instanceof Long))
					{
						freeKB = ((Long) javaInfo).longValue();
					}
					// Bytes to kilobytes: 10485760 bytes becomes 10240.
					freeKB = freeKB / 1024;
					return freeKB;
				}
				catch (Exception ignoreMe)
				{
				}
			}
		}
		
		if (System.getProperty("os.name").startsWith("Mac"))
		{
			String output = null;
			try
			{
				// Reads at most 1024 bytes of df -k output in a single read call, so only that
				// much output is parsed.
				String[] cmd = { "df", "-k", thirdPartyAppsDir.getAbsolutePath() };
				BufferedInputStream in = null;
				Process proc = Runtime.getRuntime().exec(cmd);
				in = (BufferedInputStream) proc.getInputStream();
				byte[] data = new byte[1024];
				in.read(data, 0, data.length);
				output = new String(data);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if ((output != null)  &&  (output.length() > 0))
			{
				// Keeps the third whitespace token that parses as a long. Header words and values
				// such as "45%" fail to parse and are skipped.
				StringTokenizer tokens = new StringTokenizer(output);
				int cnt = 0;
				while (tokens.hasMoreTokens())
				{
					String token = tokens.nextToken();
					try
					{
					long value = Long.parseLong(token);
					cnt++;
					if (cnt == 3)
					{
						freeKB = value;
					}
					}
					catch (NumberFormatException ignoreMe)
					{
					}
				}
			}
		}
		else
		{
			String outputStr = null;
			try
			{
				PrintWriter out = null;
				String batFileName = "script.bat";
				// Writes a one-line batch file into the temp folder that lists the quoted folder,
				// overwriting any earlier one. It then runs the file and reads its whole output
				// until end of stream.
				File scriptFile = new File(System.getProperty("java.io.tmpdir"), batFileName);
				FileWriter writer = new FileWriter(scriptFile, false);
				out = new PrintWriter(writer);
				out.println("dir \"" + thirdPartyAppsDir.getAbsolutePath() + "\"");
				out.close();
				Process proc = Runtime.getRuntime().exec(scriptFile.getAbsolutePath());
				//Do blocking read
				InputStream is = new BufferedInputStream(proc.getInputStream());
				StringBuilder output = new StringBuilder();
				int character;
				while ((character = is.read())  != -1) 
				{
					output.append((char) character);
				}
				outputStr = output.toString();
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if ((outputStr != null)  &&  (outputStr.length() > 0))
			{
				// Look for the line with the free space count
				StringTokenizer tokens = new StringTokenizer(outputStr, "\n");
				while (tokens.hasMoreTokens())
				{
					String nextLine = tokens.nextToken().trim();
					// Only summary lines in the English or French wording are recognised.
					if ((nextLine.endsWith("bytes free"))  ||
							((nextLine.endsWith("bytes libres"))))
					{
						tokens = new StringTokenizer(nextLine, " ");
						// Skips the first two words of the summary line, such as a directory count
						// and its label.
						tokens.nextToken();
						tokens.nextToken();
						int numTokens = tokens.countTokens();
						// More than three remaining tokens means the number was split into digit
						// groups by spaces. Take "12 345 678 bytes free": the loop reads while
						// more than two tokens remain, building 12, then 12345, then 12345678, and
						// leaves "bytes free". Dividing 12345678 by 1024 gives 12056.
						if (numTokens > 3)
						{
							// Number split by spaces into groups of digits
							for (int t = numTokens; t > 2; t = tokens.countTokens())
							{
								long value = Long.parseLong(tokens.nextToken());
								freeKB = freeKB * 1000 + value;
							}
							freeKB = freeKB / 1024;
						}
						else
						{
							// Single number token, possibly with separators
							String nextToken = tokens.nextToken();
							// Separators are stripped, so "12,345,678" and "12.345.678" both
							// become 12345678, which gives 12056 KB.
							String val1 = nextToken.replace(",", "");
							String freeBytesStr = val1.replace(".", "");
							try
							{
								freeKB = Long.parseLong(freeBytesStr) / 1024;
							}
							catch (NumberFormatException e)
							{
								freeKB = 0;
								ErrorHandler.logError(e);
							}
						}
					}
				}
			}
		}
		// If the disk space could not be determined, assume about 2 GB free
		if (freeKB == 0)
		{
			// A genuine zero reading cannot be told apart from a failed probe, so both get this
			// value.
			freeKB = 2048000;
		}
		return freeKB;
	}

	/**
	 * Keeps the dot: "photo.jpg" gives ".jpg", "archive.tar.gz" gives ".gz", and a name without a
	 * dot gives "".
	 */
	public static String getExtension(String fileName)
	{
		int index = fileName.lastIndexOf('.');
		if (index == -1)
		{
			return "";
		}
		return fileName.substring(index);
	}

	/**
	 * Drops the dot: "photo.jpg" gives "jpg". A trailing dot, as in "name.", or no dot at all
	 * gives "".
	 */
	public static String getExtensionOnly(String fileName)
	{
		int index = fileName.lastIndexOf('.');
		if (index == -1 || index == (fileName.length()-1))
		{
			return "";
		}
		return fileName.substring(index + 1);
	}

	/**
	 * Cuts at the last dot, so "archive.tar.gz" gives "archive.tar".
	 */
	public static String getFileNameExtensionRemoved(String fileName)
	{
		int index = fileName.lastIndexOf('.');
		if (index == -1)
		{
			return fileName;
		}
		return fileName.substring(0, index);
	}

	/**
	 * Splits on "/" first and, when that gives fewer than two pieces, on backslash instead. The
	 * last piece is returned, or the input itself if there are no pieces.
	 */
	public static String getFileNameFromPath(String path)
	{
		String[] segs = Utility.toArray(path, "/");
		if (segs.length < 2)
		{
			segs = Utility.toArray(path, "\\");
		}
		return segs.length > 0 ? segs[segs.length - 1] : path;
	}

	/**
	* Create the Components partial path from a full/absolute path.
	*/
	public static String getComponentsPartialPath(String path)
	{
		// The returned tail starts at the first occurrence of the Res "ComponentsDir" value and
		// includes it. Null means the path is null or does not contain that value.
		if ((path == null) || (! path.contains(Res.get("ComponentsDir"))))
		{
			return null;
		}
		int loc = path.indexOf(Res.get("ComponentsDir"));
		return path.substring(loc);
	}

	/**
	* This is used for replacing the file path separators
	* according to the current OS.
	*/
	public static String normalizePath(String path)
	{
		// Null or empty input is returned as is. Otherwise only the separator foreign to this
		// platform is rewritten, so "a\b" becomes "a/b" where the separator is "/".
		if (path != null && path.length() > 0)
		{
			if (File.separatorChar == '/')
			{
				path = path.replace('\\', File.separatorChar);
			}
			else
			{
				path = path.replace('/', File.separatorChar);
			}
		}
		return path;
	}

	/**
	 * Keeps up to five backups, from bk1.sb$ (newest) to bk5.sb$ (oldest). The older copies are
	 * shifted before the size check, so a project file under 200 bytes still moves existing
	 * backups along, but no new bk1 is written.
	 */
	public static void createBackupOfProjectFile (File proejctFile, String backupDirectoryStr)
	{
		File backupDirectory = new File(backupDirectoryStr);
		if (! backupDirectory.exists())
		{
			backupDirectory.mkdir();
		}
		rotateBackupFiles(backupDirectoryStr);
		if (proejctFile.length() < 200)
		{
			return;
		}
		File destFile = new File(backupDirectory, "bk1.sb$");
		if (destFile.exists())
		{
			destFile.delete();
		}
		copyFile (proejctFile, destFile);
	}

	/**
	 * Deletes bk5, then renames bk4 to bk5, bk3 to bk4, and so on down to bk1 to bk2. Going
	 * downward means each target name has just been vacated before it is reused. Missing slots are
	 * skipped, and each renamed file keeps its original time.
	 */
	public static void rotateBackupFiles(String backupDirectoryStr)
	{
		File backupDirectory = new File(backupDirectoryStr);
		if (! backupDirectory.exists())
		{
			return;
		}
		File oldestBackup = new File(backupDirectory, "bk5.sb$"); 
		if (oldestBackup.exists())
		{
			oldestBackup.delete();
		}
		for (int i = 4; i > 0; i--)
		{
			String fromName = "bk" + i + ".sb$";
			String toName = "bk" + (i + 1) + ".sb$";
			File fromFile = new File(backupDirectory, fromName);
			if (fromFile.exists())
			{
				long lastModified = fromFile.lastModified();
				File toFile = new File(backupDirectory, toName);
				fromFile.renameTo(toFile);
				toFile.setLastModified(lastModified);
			}
		}
	}

	/**
	 * Writes a single copy named after the file with its extension swapped for ".sb_", so
	 * "trip.abc" gives "trip.sb_", replacing any earlier copy. Files under 200 bytes are skipped,
	 * and the copy is only made when the folder is writable.
	 */
	public static void createOpenBackupOfProjectFile(File file, String backupDirectoryStr)
	{
		File backupDirectory = new File(backupDirectoryStr);
		if (! backupDirectory.exists())
		{
			backupDirectory.mkdir();
		}
		if (file.length() < 200)
		{
			return;
		}
		File destFile = new File(backupDirectory, getFileNameExtensionRemoved(file.getName()) + ".sb_");
		if (destFile.exists())
		{
			destFile.delete();
		}
		if (backupDirectory.canWrite())
		{
			copyFile (file, destFile);
		}
	}

	/**
	 * Returns true whenever no exception escapes; copy failures are reported through ErrorHandler
	 * inside copyFile.
	 */
	public static boolean copyDirectoryStructure (String from, String to)
	throws Exception
	{

		File fromDirectory = new File(from);
		File toDirectory = new File(to);
		copyDirectoryRecursive(fromDirectory, toDirectory);
		return true;
	}

	/**
	 * A file source is copied to the destination path, and a folder source is recreated and
	 * walked. A child equal to the current destination is skipped, so copying a folder into one of
	 * its own subfolders does not recurse into the copy being made. A source that is neither a
	 * file nor a directory is ignored.
	 */
	static void copyDirectoryRecursive (File fromDirectory, File toDirectory)
	{
		if (fromDirectory.isFile())
		{
			copyFile(fromDirectory, toDirectory);
		}
		else if (fromDirectory.isDirectory())
		{
			toDirectory.mkdir();
			File[] files = fromDirectory.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				if (! files[i].equals(toDirectory))
				{
					copyDirectoryRecursive(files[i], new File(toDirectory, files[i].getName()));
				}
			}
		}
	}

	/**
	 * Returns false for a plain file. Otherwise it deletes the contents depth-first, children
	 * before their folder, and leaves the given folder itself in place.
	 */
	public static boolean deleteDirectoryStructure (File durectory)
	{
		if (durectory.isFile())
		{
			return false;
		}
		File[] files = durectory.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				deleteDirectoryStructure(files[i]);
			}
			files[i].delete();
		}
		return true;
	}

	/*
	* Hides the "File name:" label and the component it labels
	* within the given container and its children.
	*/
	public static void hideFileNameHack (Container c, boolean succeeded)
	{
		// Once succeeded is true the loop does not run, and the flag is passed unchanged into
		// nested containers. Only a label whose text is exactly "File name:" matches.
		int numberOfComponents = c.getComponentCount();
		Component[] comps = c.getComponents();
		for (int i = 0; (i < numberOfComponents) && (! succeeded); i++)
		{
			if (comps[i] instanceof javax.swing.JLabel)
			{
				javax.swing.JLabel label = (javax.swing.JLabel) comps[i];
				if (label.getText().equals("File name:"))
				{
					label.getLabelFor().setVisible(false);
					label.setVisible(false);
				}
			}
			else if (comps[i] instanceof Container)
			{
				hideFileNameHack((Container) comps[i], succeeded);
			}
		}
	}

	/**
	 * Extracts every entry under parentDir and returns the last file whose name ends with the Res
	 * "project_ext" value, or null if none does. Entries ending in either kind of slash are
	 * treated as folders.
	 */
	public static File extractBkupZipFile (File bkupFile, File parentDir)
	throws IOException
	{
		boolean isMac = false;
		File projectFile = null;
		if (System.getProperty("os.name").startsWith("Mac"))
		{
			isMac = true;
		}
		String projectDirPath = parentDir.getAbsolutePath();

		ZipFile zipFile = new ZipFile(bkupFile.getAbsolutePath());
		try
		{
		Enumeration entries = zipFile.entries();
		while (entries.hasMoreElements()) 
		{
			ZipEntry entry = (ZipEntry) entries.nextElement();
			if ((entry.isDirectory()) ||
				(entry.getName().endsWith("\\")) ||
				(entry.getName().endsWith("/")))
			{
				String entryName = entry.getName();
				File entryFile = resolveZipEntry(new File(projectDirPath), entryName);
				entryFile.mkdirs();					
			}
			else
			{
				InputStream is = zipFile.getInputStream(entry);
				BufferedInputStream bis = new BufferedInputStream(is);
				String zipFileName = entry.getName();
				// Separators in file names are converted to the platform's own before the path is
				// resolved.
				if (isMac)
				{
					zipFileName = zipFileName.replace('\\', '/');
				}
				else
				{
					zipFileName = zipFileName.replace('/', '\\');
				}
				File entryFile = resolveZipEntry(new File(projectDirPath), zipFileName);
				entryFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(entryFile);
				try
				{
				final byte[] inbuff = new byte[1024];
				int totalLen = 0;
				int bytesRead = 0;
				// Copies at most the declared entry size, reading up to 1 KB at a time. A size of
				// zero or less leaves the file empty.
				totalLen = (int)entry.getSize();
				while((totalLen > 0) && (bytesRead = bis.read(inbuff, 0, Math.min(inbuff.length, totalLen))) != -1) 
				{
					fos.write(inbuff, 0, bytesRead);
					totalLen = totalLen - bytesRead;
				}
				}
				finally
				{
					fos.close();
				}
				if (entryFile.getName().endsWith(Res.get("project_ext")))
				{
					projectFile = entryFile;
				}
			}
		}
		}
		finally
		{
			zipFile.close();
		}
		return projectFile;
	}
	
	/**
	 * Sums file lengths recursively; a path that is neither a file nor a listable folder counts as
	 * 0.
	 */
	public static long getFileSize(File file)
	{
		if (file.isFile())
		{
			return file.length();
		}
		File[] listOfFiles = file.listFiles();
		long filesSize = 0;
		if (listOfFiles != null)
		{
			for (int i = 0; i < listOfFiles.length; i++)
			{
				filesSize += getFileSize(listOfFiles[i]);
			}
		}
		
		return filesSize;
	}
	
	/**
	 * Deletes every file in the tree but keeps all folders, including the given one.
	 */
	public static void deleteFiles(File file)
	{
		if (file.isFile())
		{
			file.delete();
		}
		File[] listOfFiles = file.listFiles();
		if (listOfFiles != null)
		{
			for (int i = 0; i < listOfFiles.length; i++)
			{
				deleteFiles(listOfFiles[i]);
			}
		}
	}

	public static String getTempDir()
	{
		// Falls back to the home folder when java.io.tmpdir is unset.
		return System.getProperty("java.io.tmpdir", System.getProperty("user.home"));
	}
	
	/**
	 * A null input, or a non-folder whose parent is missing, gives the platform pictures folder. A
	 * non-folder with an existing parent gives that parent.
	 */
	public static File validateImageDir(File dir)
	{
		if (dir == null)
		{
			return getDefaultPicturesDir();
		}
		
		File temp = dir;
		if (! temp.isDirectory())
		{
			temp = temp.getParentFile();
			if ((temp == null)  ||  (! temp.exists()))
			{
				return getDefaultPicturesDir();
			}
		}
		
		return temp;
	}
	
	private static File getDefaultPicturesDir()
	{
		if (Utility.isMacOS())
		{
			return new File(Prefs.getMacSpecialFolder("Pictures"));
		}
		return new File(Prefs.getWindowsSpecialFolder("My Pictures"));
	}

	/**
	 * Adds each file in the tree as its own entry; folders get no entry of their own, so empty
	 * folders are left out. relativePathStart is passed down unchanged, so names stay relative to
	 * the top folder through relPath. Without it, the file's path as built from dirStr is used.
	 */
	public static void zipDirectory(String dirStr, ZipOutputStream zipStream, OutputStreamCallback callback,
									String relativePathStart)
	throws Throwable
	{
		File dir = new File(dirStr);
		String[] files = dir.list();
		for (int i = 0, len = files.length; i < len; i++)
		{
			File entryFile = new File(dir, files[i]);
			if (entryFile.isDirectory())
			{
				String path = entryFile.getPath();
				zipDirectory(path, zipStream, callback, relativePathStart);
			}
			else
			{
				FileInputStream input = new FileInputStream(entryFile);
				try
				{
				ZipEntry entry;
				if (relativePathStart != null && !relativePathStart.contentEquals(""))
				{
					entry = new ZipEntry(FileUtils.relPath(relativePathStart, entryFile.getPath()));
				}
				else
				{
					entry = new ZipEntry(entryFile.getPath());
				}
				zipStream.putNextEntry(entry);
				// A false from the callback closes the just-opened entry and returns from this
				// level without writing the entry's data.
				if (!callback.setFile(entryFile))
				{
					zipStream.closeEntry();
					return;
				}
				ProjectUtils.streamOutToZip(input, zipStream, callback);
				zipStream.closeEntry();
				}
				finally
				{
					input.close();
				}
			}
		}
	}
	
	/**
	 * Extracts into outputFolder, creating it first, and reports percentage progress. Each
	 * destination goes through resolveZipEntry, and a positive waitMillis pauses before each
	 * entry.
	 */
	public static void unzipFile(File unzipFile, File outputFolder, ProgressDialogInterface progDialog, int waitMillis) throws IOException
	{
		log.debug("checking if output dir exists: " + outputFolder.getAbsolutePath());
		if (! outputFolder.exists())
		{
			log.debug("It does not; creating it...");
			if (! outputFolder.mkdirs())
			{
				throw new IOException("Failed to create zip destination folder: " + outputFolder.getAbsolutePath());
			}
			else
			{
				log.debug("Created output dir");
			}
		}
		
		ZipFile zipFile = new ZipFile(unzipFile);
		try
		{
		
		int expectedNumItems = zipFile.size();
		int itemNumber = 0;
		
		if (progDialog != null)
		{
			progDialog.setCurrentValue(0);
			progDialog.setCurrentMaximum(100);
		}
		
		Enumeration<? extends ZipEntry> zipFileEnum = zipFile.entries();
		while (zipFileEnum.hasMoreElements())
		{
			if (waitMillis > 0)
			{
				try
				{
					Thread.sleep(waitMillis);
				}
				catch (InterruptedException ex)
				{
					// don't care
				}
			}
			
			ZipEntry zEntry = zipFileEnum.nextElement();
			log.debug("Got zip entry: " + zEntry.getName());
			
			File entryDestinationFile = resolveZipEntry(outputFolder, zEntry.getName());
			if (zEntry.isDirectory())
			{
				log.debug("Creating directory: " + entryDestinationFile.getAbsolutePath());
				entryDestinationFile.mkdirs();

				if (progDialog != null)
				{
					// The counter is read before it is incremented, so with 4 entries the values
					// shown are 0, 25, 50 and 75, and 100 is set after the loop. Only folders and
					// newly created files advance it; overwriting an existing file does not.
					progDialog.setCurrentValue((int) (((itemNumber++) / (float) expectedNumItems) * 100));
				}
			}
			else
			{
				// no need to check if its a file; files will always be included explicitly.
				entryDestinationFile.getParentFile().mkdirs();
				if (! entryDestinationFile.exists())
				{
					log.debug("Creating file: " + entryDestinationFile.getAbsolutePath());
					entryDestinationFile.createNewFile();
					
					if (progDialog != null)
					{
						progDialog.setCurrentValue((int) (((itemNumber++) / (float) expectedNumItems) * 100));
					}
				}
				
				IOException copyException = null;
				
				InputStream entryInStream = null;
				FileOutputStream outStream = null;
				try
				{
					entryInStream = zipFile.getInputStream(zEntry);
					outStream = new FileOutputStream(entryDestinationFile);
					
					byte[] buf = new byte[4096];
					int bytesRead;
					while ((bytesRead = entryInStream.read(buf)) != -1)
					{
						outStream.write(buf, 0, bytesRead);
					}
				}
				catch (IOException ex)
				{
					// A copy failure is logged, both streams are closed, and then the same
					// exception is thrown, ending extraction once the zip file is closed.
					ErrorHandler.logError(ex);
					copyException = ex;
				}
				finally
				{
					if (entryInStream != null)
					{
						entryInStream.close();
					}
					if (outStream != null)
					{
						outStream.close();
					}
				}
				
				if (copyException != null)
				{
					throw copyException;
				}
			}
		}
		
		if (progDialog != null)
		{
			progDialog.setCurrentValue(100);
		}
		}
		finally
		{
			zipFile.close();
		}
	}

	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator stops a sibling with a shared prefix from passing. With base "/data/out",
	 * "../outside/x" becomes "/data/outside/x", which does not start with "/data/out/" and is
	 * rejected, while "img/a.png" passes.
	 */
	private static File resolveZipEntry(File baseDir, String entryName) throws IOException
	{
		File entryFile = new File(baseDir, entryName);
		String basePath = baseDir.getCanonicalPath();
		String entryPath = entryFile.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (! entryPath.equals(basePath) && ! entryPath.startsWith(basePrefix))
		{
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
		}
		return entryFile;
	}

	/**
	 * The separator this platform does not use.
	 */
	private static final char otherSeparator = ((File.separatorChar == '/') 
												? '\\' 
												: '/');
	
	/**
	 * Returns the canonical path when it can be computed, or the absolute path if that throws.
	 */
	public static final String getFullPath (File file)
	{
		try
		{
			return file.getCanonicalPath();
		}
		catch (IOException ex)
		{
			return file.getAbsolutePath();
		}
	}

	public static final String getFullPath (String filePath)
	{
		return getFullPath(new File(filePath));
	}

	/**
	 * Returns path relative to basePath after canonicalising both, so base "/a/b" and path
	 * "/a/b/c/d.txt" give "c/d.txt". A path outside the base comes back exactly as passed in.
	 */
	public static String relPath (String basePath, String path)
	{
		String fullPath = FileUtils.getFullPath(path);
		String fullBasePath = FileUtils.getFullPath(basePath);
		if (!fullPath.startsWith(fullBasePath + File.separatorChar))
		{
			return path;
		}
		else
		{
			String relPath = fullPath.substring(fullBasePath.length() + 1);
			// When neither input used the platform separator but one used the other, the result is
			// written with the other one. On Windows, base "C:/proj" and path "C:/proj/img/a.png"
			// canonicalise to backslashes, giving "img\a.png", which this turns back into
			// "img/a.png".
			if (basePath.indexOf(File.separatorChar) < 0 
					&& path.indexOf(File.separatorChar) < 0 
					&& (basePath.indexOf(otherSeparator) >= 0 || path.indexOf(otherSeparator) >= 0))
			{
				return relPath.replace(File.separatorChar, otherSeparator);
			}
			else
			{
				return relPath;
			}
		}
	}
		
	/**
	 * Drops the extension, then keeps what follows the Res "ComponentsDir" value and one
	 * separator. If that begins with the EmbellishmentsDir, ThemesDir, ShapesDir, StampsDir or
	 * BackgroundDir value, that folder is dropped too. For example, if those values were
	 * "Components" and "Themes", ".../Components/Themes/blue/sky.png" gives "blue/sky". Paths
	 * outside the components folder keep everything but the extension.
	 */
	public static String stripDownPath (String fullPath)
	{
		String strippedPath = getFileNameExtensionRemoved(fullPath);
		String componentsDir = Res.get("ComponentsDir");
		if (strippedPath != null  &&  (strippedPath.contains(componentsDir)))
		{
			// folders within the Components folder
			int componentsIndex = strippedPath.indexOf(componentsDir);
			strippedPath = strippedPath.substring(componentsIndex + componentsDir.length() + 1);
			String embellismentsDir = Res.get("EmbellishmentsDir");
			if (strippedPath.startsWith(embellismentsDir))
			{
				// Since the path starts with this value, indexOf returns 0 and the cut falls right
				// after the value and its separator.
				int embellishmentsIndex = strippedPath.indexOf(embellismentsDir);
				return strippedPath.substring(embellishmentsIndex + embellismentsDir.length() + 1);
			}
			String themesDir = Res.get("ThemesDir");
			if (strippedPath.startsWith(themesDir))
			{
				int themesIndex = strippedPath.indexOf(themesDir);
				return strippedPath.substring(themesIndex + themesDir.length() + 1);
			}
			String shapesDir = Res.get("ShapesDir");
			if (strippedPath.startsWith(shapesDir))
			{
				int shapesIndex = strippedPath.indexOf(shapesDir);
				return strippedPath.substring(shapesIndex + shapesDir.length() + 1);
			}
			String stampsDir = Res.get("StampsDir");
			if (strippedPath.startsWith(stampsDir))
			{
				int stampsIndex = strippedPath.indexOf(stampsDir);
				return strippedPath.substring(stampsIndex + stampsDir.length() + 1);
			}
			String backgroundDir = Res.get("BackgroundDir");
			if (strippedPath.startsWith(backgroundDir))
			{
				int backgroundIndex = strippedPath.indexOf(backgroundDir);
				return strippedPath.substring(backgroundIndex + backgroundDir.length() + 1);
			}
		}
		return strippedPath;
	}
	
	/**
	 * Returns a File for the name with no further resolution.
	 */
	public static File checkAndResolveShortcut(String filename)
	{
		return new File(filename);
	}

}
