/*
 * Runs database.delayedWrite in an endless loop, calling snooze(1000) after each pass that
 * succeeds and snooze(10000) after one that throws. halt sets a flag and calls wakeup; the loop
 * exits only after a pass that completes without an exception.
 */
package au.com.velvaza.ecssdk.skydb;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.thread.EnhancedThread;

final class SkyDbWriteThread extends EnhancedThread
{
	private boolean halted = false;
	private SkyDbDatabase database;

	//----------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//----------------------------------------------------------------------------------------------
	SkyDbWriteThread(SkyDbDatabase database)
	{
		super("!ECSSDK_THREAD_NAME_SKYDB_DELAYED_WRITE");
		this.database = database;
	}
	
	public final void runThread()
	{
		while(true)
		{
			// Fire in the hole...
			try
			{
				database.delayedWrite();
			}
			catch(ThreadDeath death)
			{
				// ThreadDeath is rethrown so the catch of Throwable below does not swallow a
				// thread stop.
				throw death;
			}
			catch(Throwable t)
			{
				String message = t.getMessage();
				if( message == null )
					message = t.getClass().getName();
				
				Log.error(message, t);
				
				// Wait longer after a failure, then retry
				snooze(10000);
				// This skips the halted check, so the loop keeps retrying while writes keep
				// failing.
				continue;
			}

			// The flag is checked after a successful write, so one last write runs after halt is
			// called.
			if(halted)
				break;
			
			snooze(1000);
		}
		
	} // runThread
	
	//----------------------------------------------------------------------------------------------
	// HALT
	//----------------------------------------------------------------------------------------------
	final void halt()
	{
		// just need to set this flag
		halted = true;
		wakeup();
	}
	
} // SkyDbWriteThread
