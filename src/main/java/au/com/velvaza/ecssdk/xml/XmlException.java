package au.com.velvaza.ecssdk.xml;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
An exception relating to XML, carrying the line number in the XML source where the
error occurred. The line number is returned by {@link #getLine}.
*/

public final class XmlException extends EnhancedException
	{
	
	/**
	Gets the line number in the XML source document that the error occurred on.
	This value will be relative to the beginning of the source supplied at input.
	
	@return	The line number.
	*/

	public final int getLine ()
		{
		return (line);
		}
	
	
	/**
	Construct an exception.
	
	@param	caption		The caption of the exception.
	@param	line	The line number relating to the input that the exception occurred.
	*/
	
	public XmlException (String caption, int line)
		{
		// Caption and parameters go to EnhancedException. This class adds only the line number.
		super (caption);
		this.line = line;
		}
		
		
	/**
	Construct an exception.
	
	@param	caption		The caption of the exception.
	@param	parameter		A parameter further describing the exception.
	@param	line	The line number relating to the input that the exception occurred.
	*/
	
	public XmlException (String caption, String parameter, int line)
		{
		super (caption, parameter);
		this.line = line;
		}
		
		
	/**
	Construct an exception.
	
	@param	caption		The caption of the exception.
	@param	parameter1		The first parameter further describing the exception.
	@param	parameter2		The second parameter further describing the exception.
	@param	line	The line number relating to the input that the exception occurred.
	*/
	
	public XmlException (String caption, String parameter1, String parameter2, int line)
		{
		super (caption, parameter1, parameter2);
		this.line = line;
		}
		
		
	/**
	Construct an exception.
	
	@param	caption		The caption of the exception.
	@param	parameters		An array of parameters further describing the exception.
	@param	line	The line number relating to the input that the exception occurred.
	*/
	
	public XmlException (String caption, String [] parameters, int line)
		{
		super (caption, parameters);
		this.line = line;
		}
		
		
	/**
	Construct an exception.
	
	@param	exception		The throwable object describing the exception.
	@param	line	The line number relating to the input that the exception occurred.
	*/
	
	public XmlException (Throwable exception, int line)
		{
		// A wrapped throwable still needs the line supplied, since Throwable carries no position
		// in the XML source.
		super (exception);
		this.line = line;
		}	
		
	/**
	 * Set by every constructor and read only by getLine. It is stored as given, with no range
	 * check.
	 */
	private int line;
	}
