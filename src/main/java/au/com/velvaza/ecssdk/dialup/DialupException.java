package au.com.velvaza.ecssdk.dialup;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Base type for dialup failures. Every native method declares it, so catching it also catches the
 * not-supported and phonebook-entry-not-found subtypes.
 */
public class DialupException extends EnhancedException
{
	//-----------------
	// CONSTRUCTION
	//-----------------

	/********************************************************
	 * Construct an instance of <DialupException>.
	 *******************************************************/
	public DialupException()
	{
		super();
	}

	/********************************************************
	 * Construct an instance of <DialupException>.
	 *******************************************************/
	public DialupException(Throwable cause)
	{
		super(cause);
	}

	/********************************************************
	 * Construct an instance of <DialupException>.
	 *******************************************************/		
	public DialupException(String message)
	{
		super(message);
	}

	/********************************************************
	 * Construct an instance of <DialupException>.
	 *******************************************************/		
	public DialupException(String message, String detail)
	{
		super(message, detail);
	}

	/********************************************************
	 * Construct an instance of <DialupException>.
	 *******************************************************/		
	public DialupException(String message, String detail1, String detail2)
	{
		super(message, detail1, detail2);
	}

	/********************************************************
	 * Construct an instance of <DialupException>.
	 *******************************************************/		
	public DialupException(String message, String[] details)
	{
		// The message and detail strings go unchanged to EnhancedException, which decides how they
		// are kept and shown.
		super(message, details);
	}
}
