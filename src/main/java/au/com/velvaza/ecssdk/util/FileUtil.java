package au.com.velvaza.ecssdk.util;

import au.com.velvaza.ecssdk.io.UnicodeCapableInputStreamReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

/**
 * File and directory helpers.
 */
public final class FileUtil
{
	/**
	 * Turns every '/' and '\' into the platform separator, so a name given in either style (in a
	 * configuration file or by a browser upload) works here. Null gives null.
	 */
	public static final String fixFileName(String fileName)
	{
		if (fileName == null)
			return null;
		return fileName.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/**
	 * The canonical path of the file, or its absolute path if that cannot be resolved.
	 */
	public static final String getAbsolutePath(File file)
	{
		try
		{
			return file.getCanonicalPath();
		}
		catch (IOException e)
		{
			return file.getAbsolutePath();
		}
	}

	/**
	 * The working directory of the process.
	 */
	public static final File getCurrentDirectory()
	{
		return new File(getCurrentDirectoryName());
	}

	public static final String getCurrentDirectoryName()
	{
		return System.getProperty("user.dir");
	}

	/**
	 * Reads a whole text file. With unicode set, the encoding is taken from the byte-order mark
	 * (see UnicodeCapableInputStreamReader); otherwise the platform default charset is used, as
	 * FileWriter writes it.
	 */
	public static final String readFile(File file, boolean unicode) throws IOException
	{
		Reader reader = unicode ? (Reader)new UnicodeCapableInputStreamReader(new FileInputStream(file)) : new FileReader(file);
		try
		{
			StringBuffer sb = new StringBuffer((int)file.length());
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer, 0, buffer.length)) > 0)
				sb.append(buffer, 0, count);
			return sb.toString();
		}
		finally
		{
			reader.close();
		}
	}

	public static final String readFile(String fileName, boolean unicode) throws IOException
	{
		return readFile(new File(fileName), unicode);
	}

	/**
	 * Reads a whole file. A missing file throws FileNotFoundException.
	 */
	public static final byte[] readFileBytes(File file) throws IOException
	{
		FileInputStream in = new FileInputStream(file);
		try
		{
			return in.readAllBytes();
		}
		finally
		{
			in.close();
		}
	}

	public static final byte[] readFileBytes(String fileName) throws IOException
	{
		return readFileBytes(new File(fileName));
	}

	/**
	 * Deletes a file, or a directory with everything below it. Symbolic links are deleted, not
	 * followed. Returns false if the path itself could not be deleted.
	 */
	public static final boolean recursiveDelete(File file)
	{
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
		{
			File[] children = file.listFiles();
			if (children != null)
				for (int i = 0; i < children.length; i++)
					recursiveDelete(children[i]);
		}
		return file.delete();
	}

	public static final boolean recursiveDelete(String fileName)
	{
		return recursiveDelete(new File(fileName));
	}

	/**
	 * Sets the file's modification time to now. Returns false if that fails.
	 */
	public static final boolean touch(File file)
	{
		return file.setLastModified(System.currentTimeMillis());
	}
}
