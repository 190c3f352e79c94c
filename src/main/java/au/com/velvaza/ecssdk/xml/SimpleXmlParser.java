package au.com.velvaza.ecssdk.xml;

import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/**
This class will parse the text of a simply formatted XML file and report what it finds through
callbacks to a {@link au.com.velvaza.ecssdk.xml.SimpleXmlHandler SimpleXmlHandler}.
<P>
The XML header, a DOCTYPE declaration and comments are skipped. Opening and closing tags,
attributes (in double or single quotes) and element values are reported to the handler as
they are encountered. Errors are reported through the handler's
{@link SimpleXmlHandler#error error} method together with the current line number.
<P>
The element and attribute names are reported in their raw format, e.g. ns:book or
book. They are <I>not</I> parsed for namespace separators.
*/

public final class SimpleXmlParser
	{
	/**
	The constructor to this class.
	
	@param handler			The object that will receive the parsed XML data.
	*/
	
	public SimpleXmlParser (SimpleXmlHandler handler)
		{
		super ();
		this.handler = handler;
		}
		
		
	/**
	Parse the contents of a string as a simply formatted XML file.
	
	@param	path		The XML text to parse.
	@exception	Exception
		Any exception thrown by the methods of the handler.
	*/
	
	public final synchronized void parse (String path) throws Exception
		{
		parse (new StringReader (path));
		}
		
		
	/**
	Parse the contents of a stream as a simply formatted XML file.
	
	@param	stream		The stream to parse the content of.
	@exception	Exception
		Any exception thrown by the methods of the handler.
	*/
	
	public final synchronized void parse (InputStream stream) throws Exception
		{
		// InputStreamReader decodes with the platform default charset.
		parse (new InputStreamReader (stream));
		}
		
		
	/**
	Parse an opened Reader as a simply formatted XML file.
	
	@param	reader			The reader to parse the content of.
	@exception	Exception
		Any exception thrown by the methods of the handler.
	*/
	
	public final synchronized void parse (Reader reader) throws Exception
		{
		lineNumber = 0;
		tagDepth = 0;
		buffer = new char [0];
		bufferOffset = 0;
		
		// Set while inside a header, DOCTYPE, comment or tag, so running out of input there is
		// reported as an unexpected end rather than a normal end.
		boolean insideSpecialTag = false;
		
		// The loops below have no normal exit. Running out of input raises EOFException, which
		// ends the parse, so empty input gives no callbacks and no error.
		try
			{
			// Skip XML header.
			
			bufferSkipWhiteSpace (reader);
			// This only peeks, so text that is not a header is checked again for DOCTYPE and then
			// parsed as the first element.
			String string = bufferPeekString (reader, 5);
			if (string.equalsIgnoreCase ("<?xml"))
				{
				insideSpecialTag = true;
				while (true)
					{
					char c = bufferReadChar (reader);
					if (c == '>')
						break;
					if (c == '\n')
						lineNumber++;
					bufferSkip (reader, 1);
					}
				insideSpecialTag = false;
				bufferSkip (reader, 1);
				bufferSkipWhiteSpace (reader);
				}
				
			// Skip DOCTYPE header.
			
			string = bufferPeekString (reader, 9);
			if (string.equalsIgnoreCase ("<!doctype"))
				{
				insideSpecialTag = true;
				// The opening '<' of the declaration counts as depth 1, so inner declarations
				// close first. In <!DOCTYPE a [<!ELEMENT a ANY>]> the depth goes 1, 2, 1, 0, and
				// the last '>' ends it.
				int depth = 0;
				while (true)
					{
					char c = bufferReadChar (reader);
					if (c == '<')
						depth += 1;
					else
						if (c == '>')
							{
							depth -= 1;
							if (depth <= 0)
								break;
							}
						else
							if (c == '\n')
								lineNumber++;
					bufferSkip (reader, 1);
					}
				insideSpecialTag = false;
				bufferSkip (reader, 1);
				bufferSkipWhiteSpace (reader);
				}
				
			// Parse each element.
			
			while (true)
				{
				// Skip white space and comments.
				
				char c = bufferReadChar (reader);
				// Lines are counted on line feeds only, so CR LF counts once.
				if (c == '\r')
					{
					bufferSkip (reader, 1);
					continue;
					}
				if (c == '\n')
					{
					lineNumber++;
					bufferSkip (reader, 1);
					continue;
					}
				if (c == ' ' || c == '\t')
					{
					bufferSkip (reader, 1);
					continue;
					}
				c = bufferReadChar (reader);
				if (c == '<' && bufferReadChar (reader, 1) == '!' && bufferReadChar (reader, 2) == '-' && bufferReadChar (reader, 3) == '-')
					{
					insideSpecialTag = true;
					bufferSkip (reader, 4);
					while (true)
						{
						if (bufferReadChar (reader) == '-' && bufferReadChar (reader, 1) == '-' && bufferReadChar (reader, 2) == '>')
							{
							bufferSkip (reader, 3);
							insideSpecialTag = false;
							break;
							}
						if (bufferReadChar (reader) == '\n')
							lineNumber++;
						bufferSkip (reader, 1);
						}
					continue;
					}
					
				// Anything other than a tag is unexpected here.
				
				if (c != '<')
					{
					error ("ECSSDK_MSGFMT_XML_UNEXPECTED_CHARS");
					return;
					}
					
				// Parse the tag name.
				
				boolean tagNameEncountered = false;
				insideSpecialTag = true;
				bufferSkip (reader, 1);
				bufferSkipWhiteSpace (reader);
				boolean elementTerminatingTag;
				if (bufferReadChar (reader) == '/')
					{
					elementTerminatingTag = true;
					bufferSkip (reader, 1);
					bufferSkipWhiteSpace (reader);
					}
				else
					elementTerminatingTag = false;
					
				int length = 0;
				while (true)
					{
					c = bufferReadChar (reader, length);
					if (c == ' ' || c == '\t' || c == '>' || c == '/' || c == '\r' || c == '\n')
						break;
					length += 1;
					}
				if (length == 0)
					{
					error ("ECSSDK_MSGFMT_XML_MISSING_TAG_NAME");
					return;
					}
				String tagName = bufferReadString (reader, length);
				
				if (elementTerminatingTag)
					{
					if (! popTag (tagName))
						{
						error ("ECSSDK_MSGFMT_XML_TAG_MISMATCH");
						return;
						}
					handler.endElement (tagName);
					}
				else
					{
					// The name is pushed before startElement so that the close tag can pop it.
					// That match uses String.equals and is case-sensitive.
					pushTag (tagName);
					// When attributes must come first, startElement waits for '>' or '/>'.
					// tagNameEncountered makes sure it is called exactly once per opening tag.
					if (! attributesBeforeElementStart)
						{
						handler.startElement (tagName);
						tagNameEncountered = true;
						}
					}
					
				// Handle tag attributes.
				
				bufferSkip (reader, length);
				bufferSkipWhiteSpace (reader);
				if (elementTerminatingTag)
					{
					c = bufferReadChar (reader);
					if (c != '>')
						{
						error ("ECSSDK_MSGFMT_XML_UNEXPECTED_CHARS");
						return;
						}
					else
						{
						insideSpecialTag = false;
						bufferSkip (reader, 1);
						continue;
						}
					}
				else
					{
					while (true)
						{
						// End of the opening tag, an empty element, or another attribute.
						
						c = bufferReadChar (reader);
						if (c == '>')
							{
							if (! tagNameEncountered)
								handler.startElement (tagName);
								
							bufferSkip (reader, 1);
							
							// Skip leading line breaks.
							
							while (true)
								{
								c = bufferReadChar (reader);
								if (c == '\n')
									lineNumber++;
								if (c == '\r' || c == '\n')
									bufferSkip (reader, 1);
								else
									break;
								}
								
							// Get the text of the tag.
							
							int valueLength = 0;
							// Element text runs to the next '<' and is reported raw, with entity
							// references not decoded. Empty text gives no value call.
							while (true)
								{
								c = bufferReadChar (reader, valueLength);
								if (c == '<')
									break;
								if (c == '\n')
									lineNumber++;
								valueLength += 1;
								}
								
							while (valueLength > 0)
								{
								c = bufferReadChar (reader, valueLength - 1);
								if (c == '\r' || c == '\n')
									{
									// These line feeds are counted again when skipped later.
									if (c == '\n')
										lineNumber--;
									valueLength -= 1;
									}
								else
									break;
								}
							if (valueLength != 0)
								{
								String value = bufferReadString (reader, valueLength);
									
								handler.value (tagName, value);
								bufferSkip (reader, valueLength);
								}
								
							break;
							}
						else
							if (c == '/')
								{
								// '/>' closes the element at once: startElement if still due, then
								// endElement, with no value call.
								bufferSkip (reader, 1);
								bufferSkipWhiteSpace (reader);
								c = bufferReadChar (reader);
								if (c != '>')
									{
									error ("ECSSDK_MSGFMT_XML_UNEXPECTED_CHARS");
									return;
									}
								if (! tagNameEncountered)
									handler.startElement (tagName);
								
								// Tell the client.
								
								if (! popTag (tagName))
									{
									error ("ECSSDK_MSGFMT_XML_TAG_MISMATCH");
									return;
									}
								handler.endElement (tagName);
									
								insideSpecialTag = false;
								bufferSkip (reader, 1);
								break;
								}
						int nameLength = 0;
						while (true)
							{
							c = bufferReadChar (reader, nameLength);
							if (c == ' ' || c == '\t' || c == '=' || c == '>' || c == '\r' || c == '\n')
								break;
							nameLength += 1;
							}
						String name = bufferReadString (reader, nameLength);
						bufferSkip (reader, nameLength);
						bufferSkipWhiteSpace (reader);
							
						// Know the next character must be an equals.
						
						if (bufferReadChar (reader) != '=')
							{
							error ("ECSSDK_MSGFMT_XML_MISSING_EQUALS");
							return;
							}
						bufferSkip (reader, 1);
						bufferSkipWhiteSpace (reader);
						
						// Know the next character must be a double or single quote, as
						// SapError writes a text holding a double quote in single quotes.
						
						char quote = bufferReadChar (reader);
						if (quote != '"' && quote != '\'')
							{
							error ("ECSSDK_MSGFMT_XML_MISSING_QUOTES");
							return;
							}
						bufferSkip (reader, 1);
						
						// An attribute value ends at the next matching quote, and there is no
						// escape for that quote inside it.
						int valueLength = 0;
						while (true)
							{
							c = bufferReadChar (reader, valueLength);
							if (c == quote)
								break;
							valueLength += 1;
							}
						String value = bufferReadString (reader, valueLength);
						handler.attribute (name, value);
						// Skips the value and its closing quote.
						bufferSkip (reader, valueLength + 1);
						bufferSkipWhiteSpace (reader);
						}
					}
				}
			}
		catch (EOFException e)
			{
			// End of input is normal only outside any tag or comment with every element closed.
			// Otherwise it is reported through the handler.
			if (insideSpecialTag || tagDepth > 0)
				{
				error ("ECSSDK_MSGFMT_XML_UNEXPECTED_END");
				return;
				}
			}
		catch (IOException e)
			{
			// Other read errors go to the handler instead of being thrown.
			error ("ECSSDK_MSGFMT_XML_IO_ERROR");
			return;
			}
		}
		
			
	/**
	Gets the line number that is being processed.
	This method is useful for providing information about an error that is being
	reported by a call to the {@link SimpleXmlHandler#error error} method in 
	the interface through which this class exchanges the parsed XML data.
	
	@return		The line number.
	@see	au.com.velvaza.ecssdk.xml.SimpleXmlHandler#error
	*/

	public final int getLineNumber ()
		{
		return (lineNumber);
		}
		
	private final void bufferSkip (Reader reader, int length) throws IOException
		{
		bufferFill (reader, length);
		bufferOffset += length;
		}
		
		
	/**
	 * Makes at least length characters available from bufferOffset when the reader has them. If
	 * short, the unread rest moves to the front of a new array of at least 4096 characters, and
	 * the reader fills it until it is full or the input ends.
	 */
	private final void bufferFill (Reader reader, int length) throws IOException
		{
		int remainder = Math.max (buffer.length - bufferOffset, 0);
		if (remainder < length)
			{
			int bufferLength = Math.max (4096, length);
			char [] buffer2 = new char [bufferLength];
			if (remainder > 0)
				System.arraycopy (buffer, bufferOffset, buffer2, 0, remainder);
			bufferLength -= remainder;
			int bytesRead = 0;
			while (bytesRead < bufferLength)
				{
				int bytesRead2 = reader.read (buffer2, remainder + bytesRead, bufferLength - bytesRead);
				if (bytesRead2 < 0)
					{
					// EOFException is raised only when the input ends before any character arrives
					// in this call.
					if (bytesRead == 0)
						throw (new EOFException ());
					// The array is cut to the characters actually held, so buffer.length marks the
					// end of the data for the remainder calculation.
					char [] buffer3 = new char [remainder + bytesRead];
					System.arraycopy (buffer2, 0, buffer3, 0, buffer3.length);
					buffer2 = buffer3;
					break;
					}
				bytesRead += bytesRead2;
				}
			buffer = buffer2;
			bufferOffset = 0;
			}
		}
		
		
	private final void bufferSkipWhiteSpace (Reader reader) throws IOException
		{
		while (true)
			{
			char c = bufferReadChar (reader);
			if (c == '\n')
				lineNumber++;
			else
				if (c != ' ' && c != '\t' && c != '\r')
					break;
			bufferSkip (reader, 1);
			}
		}
	
	
	
	private final void pushTag (String text)
		{
		// Capacity doubles when full: 10, then 20, then 40.
		if (tagDepth >= tagNames.length)
			{
			String [] tagNames2 = new String [tagNames.length * 2];
			System.arraycopy (tagNames, 0, tagNames2, 0, tagNames.length);
			tagNames = tagNames2;
			}
		tagNames [tagDepth] = text;
		tagDepth += 1;
		}
		
		
	private final boolean popTag (String text)
		{
		// Returns false on an empty stack or on a name other than the innermost open one, and the
		// stack is then left unchanged.
		if (tagDepth > 0 && tagNames [tagDepth - 1].equals (text))
			tagDepth -= 1;
		else
			return (false);
		return (true);
		}
		
		
	/**
	 * This only peeks. Only bufferSkip advances bufferOffset, so callers read a name or value and
	 * then skip its length.
	 */
	private final String bufferReadString (Reader reader, int length) throws IOException
		{
		bufferFill (reader, length);
		return (new String (buffer, bufferOffset, length));
		}		
		
		
	private final String bufferPeekString (Reader reader, int length) throws IOException
		{
		try
			{
			bufferFill (reader, length);
			}
		catch (EOFException e)
			{
			}
		return (new String (buffer, bufferOffset, Math.min (length, buffer.length - bufferOffset)));
		}
		
		
	private final char bufferReadChar (Reader reader) throws IOException
		{
		bufferFill (reader, 1);
		return (buffer [bufferOffset]);
		}
		
		
	private final char bufferReadChar (Reader reader, int offset) throws IOException
		{
		bufferFill (reader, offset + 1);
		return (buffer [bufferOffset + offset]);
		}
		
		
	/**
	 * The message is looked up by key with the line number as its parameter. Every caller returns
	 * right after, so a parse reports at most one error.
	 */
	private final void error (String description) throws Exception
		{
		String error = Resources.get (description, Converter.integerToString (lineNumber));
		handler.error (error, lineNumber);
		}
		
			
	/**
	Tell the parser whether the element attributes are required, and should therefore
	be delivered prior to the
	{@link SimpleXmlHandler#startElement startElement} method being called.
	
	@param	attributesBeforeElementStart
							<B>_TRUE</B> if the
	{@link SimpleXmlHandler#startElement startElement} method should only be called
	after all the attributes of the element have been delivered by calls to the
	{@link SimpleXmlHandler#attribute attribute} method.
	@see	au.com.velvaza.ecssdk.xml.SimpleXmlHandler#attribute
	@see	au.com.velvaza.ecssdk.xml.SimpleXmlHandler#error
	@see	au.com.velvaza.ecssdk.xml.SimpleXmlHandler#startElement
	*/

	public final void setAttributesBeforeElementStart (boolean attributesBeforeElementStart)
		{
		this.attributesBeforeElementStart = attributesBeforeElementStart;
		}		
		

	private boolean attributesBeforeElementStart = false;
	


	private SimpleXmlHandler handler;
	
	private char [] buffer = new char [0];
	
	private int bufferOffset = 0;
	
	private String [] tagNames = new String [10];
	
	private int tagDepth = 0;
	
	/**
	 * Counts the line feeds passed so far, so an error on the first line reports 0.
	 */
	private int lineNumber = 0;
	}
