/*
 * Signals a dialup failure in which a phonebook entry is not found, as a final subtype of
 * DialupException that callers can catch on its own; it carries at most a message.
 */
package au.com.velvaza.ecssdk.dialup;

public final class DialupPhonebookEntryNotFoundException extends DialupException
{
	/********************************************************
	 * Construct an instance of <DialupPhonebookEntryNotFoundException>.
	 *******************************************************/
	public DialupPhonebookEntryNotFoundException()
	{
	}

	/********************************************************
	 * Construct an instance of <DialupPhonebookEntryNotFoundException>.
	 *******************************************************/		
	public DialupPhonebookEntryNotFoundException(String message)
	{
		super(message);
	}
}
