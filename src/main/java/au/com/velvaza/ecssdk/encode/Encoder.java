/*
 * Defines a codec contract of eight abstract conversions between bytes and strings for subclasses
 * to fill in, and applies it to files in place. encodeFile and decodeFile all lead to
 * transformFile, which either walks a directory by calling those public methods again for each
 * entry, or reads one file, converts its bytes with encodeToBytes or decode, writes them to a
 * sibling ".tmp" file, and then replaces the original with it. Read, decode and write failures
 * come back as false rather than as exceptions.
 */
package au.com.velvaza.ecssdk.encode;

import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*********************************************************************
 * An abstract base class for encoders, that encode raw data + strings
 * to a particular encoding method. It also decodes strings and raw
 * data from an encoded byte[] or String.
 *********************************************************************/
public abstract class Encoder
{
	abstract public String encode(byte[] bytes);
	
	abstract public String encode(String s);
	
	abstract public byte[] encodeToBytes(byte bytes[]);
	
	abstract public byte[] encodeToBytes(String s);
	
	abstract public byte[] decode(byte[] bytes);
	
	abstract public byte[] decode(String s);
	
	abstract public String decodeToString(byte[] bytes);
	
	abstract public String decodeToString(String s);
	
	public boolean encodeFile(String fileName)
	{
		return transformFile(new File(fileName), true);
	}

	public boolean encodeFile(File file)
	{
		return transformFile(file, true);
	}
	
	public boolean decodeFile(String fileName)
	{
		return transformFile(new File(fileName), false);
	}

	public boolean decodeFile(File file)
	{
		return transformFile(file, false);
	}

	private boolean transformFile(File file, boolean encode)
	{
		// A path that does not exist or cannot be written returns false at once; for a directory
		// the check applies to the directory itself, not to its entries.
		if (file.exists() && file.canWrite())
		{
			if (file.isDirectory())
			{
				// allOk ends true only if every entry succeeds, and one failing entry does not
				// stop the rest from being processed; an empty directory, or one whose list()
				// gives null, counts as success.
				boolean allOk = true;
				String[] fileList = file.list();
				
				if (fileList != null)
				{
					StringBuffer sb = new StringBuffer(file.getPath());
					sb.append(File.separator);
					String path = sb.toString();
	
					for (int i = 0; i < fileList.length; i++)
					{
						if (encode)
						{
							// Recursing through the public methods means a subclass override of
							// encodeFile or decodeFile also applies to nested entries.
							if (!encodeFile(path + fileList[i]))
							{
								allOk = false;
							}
						}
						else
						{
							if (!decodeFile(path + fileList[i]))
							{
								allOk = false;
							}
						}
					}
					
					return allOk;
				}
				
				return allOk;
			}
			else
			{
				byte[] bytes = null;
				
				try
				{
					bytes = FileUtil.readFileBytes(file);
				}
				catch (FileNotFoundException fnfe)
				{
					return false;
				}
				catch (IOException ioe)
				{
					return false;
				}

				if (encode)
				{
					bytes = encodeToBytes(bytes);
				}
				else
				{
					// A null result fails the file before anything is written; for example,
					// BackslashEscapeEncoder returns null for an escape above 255 such as \300.
					bytes = decode(bytes);
				}
				
				if (bytes == null)
				{
					// The data could not be decoded. Just fail at this point.
					return false;
				}
				else
				{
					FileOutputStream fos = null;

					// OK, we've got the encoded/decoded data, so let's write it
					// to the temp file.
					String tempPath = file.getPath() + ".tmp";
					File tempFile = new File(tempPath);
					
					// Any leftover temp file is removed first; the new FileOutputStream would
					// truncate it anyway if the delete did not succeed.
					if (tempFile.exists())
					{
						tempFile.delete();
					}

					try
					{
						fos = new FileOutputStream(tempFile);
						fos.write(bytes, 0, bytes.length);
						fos.flush();
						fos.close();
					}
					catch (IOException ioe)
					{
						if (fos != null)
						{
							try { fos.close(); } catch (IOException ioe2) {;}
						}
						
						tempFile.delete();
						return false;
					}
					
					// The original is removed before the rename because renameTo is not guaranteed
					// to replace an existing file; if this delete fails, the temp file is
					// discarded and the original is left as it was.
					if (!file.delete())
					{
						tempFile.delete();
						return false;
					}
					
					// By now the original has been deleted, so if this rename fails, the converted
					// data remains only under the ".tmp" name.
					if (!tempFile.renameTo(file))
					{
						return false;
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
}
