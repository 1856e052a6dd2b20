package com.gallarel.util;

import java.awt.Container;
import java.io.File;

/**
 * File name and file helpers under the names some callers use; the work is done by FileUtils.
 */
public class FileNames
{
	/**
	 * The extension without its dot: "a.svg" gives "svg".
	 */
	public static String getExtension(String fileName)
	{
		return FileUtils.getExtensionOnly(fileName);
	}

	public static String extension(String fileName)
	{
		return FileUtils.getExtensionOnly(fileName);
	}

	public static String baseName(String fileName)
	{
		return FileUtils.getFileNameExtensionRemoved(fileName);
	}

	public static String getBaseName(String fileName)
	{
		return FileUtils.getFileNameExtensionRemoved(fileName);
	}

	public static String removeExtension(String fileName)
	{
		return FileUtils.getFileNameExtensionRemoved(fileName);
	}

	public static String stripExtension(String fileName)
	{
		return FileUtils.getFileNameExtensionRemoved(fileName);
	}

	public static String getDisplayName(String fileName)
	{
		return FileUtils.getFileNameExtensionRemoved(fileName);
	}

	public static String toDisplayName(String fileName)
	{
		return FileUtils.getFileNameExtensionRemoved(fileName);
	}

	public static String getFileName(String path)
	{
		return FileUtils.getFileNameFromPath(path);
	}

	public static String fileName(String path)
	{
		return FileUtils.getFileNameFromPath(path);
	}

	public static String combine(String folder, String name)
	{
		return new File(folder, name).getPath();
	}

	public static String buildPath(String folder, String name)
	{
		return combine(folder, name);
	}

	public static String join(String folder, String name)
	{
		return combine(folder, name);
	}

	/**
	 * A new file in the folder: a random number followed by the given ending, such as "b.png".
	 */
	public static String resolve(String folder, String name)
	{
		return FileUtils.generateFilename(folder, name);
	}

	/**
	 * Replaces every character that is not a letter, digit, dot, dash, underscore or space with an
	 * underscore.
	 */
	public static String sanitize(String name)
	{
		return name.replaceAll("[^\\p{L}\\p{N}._\\- ]", "_");
	}

	/**
	 * A new file name in the folder: a random number followed by the extension.
	 */
	public static String appendExtension(String folder, String extension)
	{
		return FileUtils.generateFilename(folder, extension);
	}

	public static String tempFileName(String folder, String extension)
	{
		return FileUtils.generateFilename(folder, extension);
	}

	public static String tempDirectory()
	{
		return FileUtils.getTempDir();
	}

	/**
	 * The folder itself, or the folder holding the file.
	 */
	public static File getDirectory(File f)
	{
		return f.isDirectory() ? f : f.getParentFile();
	}

	public static File normalize(File f)
	{
		return FileUtils.validateImageDir(f);
	}

	public static File asFolder(File f)
	{
		return FileUtils.validateImageDir(f);
	}

	public static void setupChooser(Container chooser, boolean succeeded)
	{
		FileUtils.hideFileNameHack(chooser, succeeded);
	}

	public static void copy(File source, File dest)
	{
		FileUtils.copyFile(source, dest);
	}

	public static void copyFile(File source, File dest)
	{
		FileUtils.copyFile(source, dest);
	}

	/**
	 * Copies the file into the folder, which is made when missing.
	 */
	public static void copyToDirectory(File source, String folder)
	{
		new File(folder).mkdirs();
		FileUtils.copyFile(source, new File(folder, source.getName()));
	}

	public static void copyDirectory(String from, String to)
	{
		FileUtils.copyDirectoryRecursive(new File(from), new File(to));
	}

	/**
	 * Deletes the files below the folder and leaves the folders.
	 */
	public static void delete(File file)
	{
		FileUtils.deleteFiles(file);
	}

	/**
	 * Deletes the folder with all it holds.
	 */
	public static void deleteTree(File folder)
	{
		FileUtils.deleteDirectoryStructure(folder);
		folder.delete();
	}

	public static long getFreeSpace(File file)
	{
		return FileUtils.getDiskFreeSpace(file);
	}
}
