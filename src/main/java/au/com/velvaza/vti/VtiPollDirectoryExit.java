package au.com.velvaza.vti;

import java.io.File;

/**
 * 	The template to be extended by all poll directory exits. A poll
 * 	directory calls <B>execute</B> for each file found in its incoming
 * 	directory, after setting the file and its name.
 *
 * 	@see VtiExit
 * 	@see VtiPollDirectoryExitResult
 */

public abstract class VtiPollDirectoryExit extends VtiExit
{
	private String archiveDirectoryName;
	private String errorDirectoryName;
	private File file;
	private String fileName;
	private String incomingDirectoryName;
	private VtiPollDirectory pollDirectory;
	private String workDirectoryName;

	public VtiPollDirectoryExit()
	{
		super(false);
	}

	/**
	 * Processes the current file, which is in the work directory when one is configured and in
	 * the incoming directory otherwise.
	 *
	 * @return the result, or <CODE>null</CODE> for success with the default behaviour
	 * @throws VtiExitException  to fail the file with the exception's message
	 */
	public abstract VtiPollDirectoryExitResult execute() throws VtiExitException;

	/**
	 * Orders the files of one poll. The default is the order of
	 * <B>staticFilePrecedes</B>.
	 *
	 * @param file1  a file
	 * @param file2  another file
	 * @return <CODE>true</CODE> if file1 is to be processed before file2
	 */
	public boolean filePrecedes(File file1, File file2)
	{
		return staticFilePrecedes(file1, file2);
	}

	/**
	 * The default file order: oldest modification time first, then by name.
	 *
	 * @param file1  a file
	 * @param file2  another file
	 * @return <CODE>true</CODE> if file1 is to be processed before file2
	 */
	public static boolean staticFilePrecedes(File file1, File file2)
	{
		long time1 = file1.lastModified();
		long time2 = file2.lastModified();

		if (time1 != time2)
			return (time1 < time2);
		return (file1.getName().compareTo(file2.getName()) < 0);
	}

	/**
	 * Called at every scheduled poll while polling is stopped. By default it does nothing.
	 */
	public void notifyPollingStopped()
	{
	}

	public final String getArchiveDirectoryName()
	{
		return archiveDirectoryName;
	}

	public final String getErrorDirectoryName()
	{
		return errorDirectoryName;
	}

	public final File getFile()
	{
		return file;
	}

	public final String getFileName()
	{
		return fileName;
	}

	public final String getIncomingDirectoryName()
	{
		return incomingDirectoryName;
	}

	public final VtiPollDirectory getPollDirectory()
	{
		return pollDirectory;
	}

	public final String getWorkDirectoryName()
	{
		return workDirectoryName;
	}

	final void setArchiveDirectoryName(String archiveDirectoryName)
	{
		this.archiveDirectoryName = archiveDirectoryName;
	}

	final void setErrorDirectoryName(String errorDirectoryName)
	{
		this.errorDirectoryName = errorDirectoryName;
	}

	final void setFile(File file)
	{
		this.file = file;
	}

	final void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	final void setIncomingDirectoryName(String incomingDirectoryName)
	{
		this.incomingDirectoryName = incomingDirectoryName;
	}

	final void setPollDirectory(VtiPollDirectory pollDirectory)
	{
		this.pollDirectory = pollDirectory;
	}

	final void setWorkDirectoryName(String workDirectoryName)
	{
		this.workDirectoryName = workDirectoryName;
	}
}
