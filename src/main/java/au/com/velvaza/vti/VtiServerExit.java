package au.com.velvaza.vti;

/**
 * 	The methods within this class are called by a <B>VTI</B> Server
 * 	when certain events occur. The default implementations do nothing.
 * 	A method may throw a <B>VtiExitException</B> describing a problem.
 *
 * 	@see VtiExit
 */

public abstract class VtiServerExit extends VtiExit
{
	/**
	 * Every hook in this class does nothing, so a subclass overrides only the events it needs.
	 */
	public void stop() throws VtiExitException
	{
		//
		// Nothing specific for Servers...
		//
	}

	/**
	 * Does nothing by default. An override may throw VtiExitException to report a problem.
	 */
	public void connected(String ariKfjId) throws VtiExitException
	{
		//
		// Nothing specific for Servers...
		//
	}

	public VtiServerExit()
	{
		super(false);	// Server...
	}

	/**	This is a blank implementation of the method that is called when a
		backup or restore operation starts. By default it does nothing.

		@param backupRestoreMessageId This is the backup/restore message ID.
	 */

	public void backupRestoreStart(int backupRestoreMessageId)
		throws VtiExitException
	{
	}

	/**	This is a blank implementation of the method that is called when a
		backup or restore operation finishes. By default it does nothing.

		@param backupRestoreMessageId This is the backup/restore message ID.

		@param isBackupInError If this is <B>true</B> then some error occurred
			doing the backup/restore operation.
	 */

	public void backupRestoreFinish(int backupRestoreMessageId,
		boolean isBackupInError) throws VtiExitException
	{
	}

	public void disconnected(String ariKfjId) throws VtiExitException
	{
		//
		// Nothing specific for Servers...
		//
	}

	public void start() throws VtiExitException
	{
		//
		// Nothing specific for Servers...
		//
	}
}
