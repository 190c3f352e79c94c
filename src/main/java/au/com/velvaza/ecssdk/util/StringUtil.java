package au.com.velvaza.ecssdk.util;

import java.util.Vector;

/**
An assorted collection of function that extend the functionality of the
{@link java.lang.String java.lang.String} class.
<P>
The {@link au.com.velvaza.ecssdk.util.StringUtil#stringCompare stringCompare}
method only orders differing characters of the same kind (digits, upper case letters
or lower case letters). Any other difference is reported as
{@link #COLLATION_SEQUENCE_DEPENDENT COLLATION_SEQUENCE_DEPENDENT}.
*/
public final class StringUtil
{	
	/**
	Determines the sort order of two strings.
	
	@param	string1				The first string to test.
	@param	string2				The second string to test.
	@return	The relationship between the two strings.
	@see	#FIRST_STRING_PRECEDES
	@see	#SECOND_STRING_PRECEDES
	@see	#BOTH_STRINGS_EQUAL
	@see	#COLLATION_SEQUENCE_DEPENDENT
	*/
	
	public static final int stringCompare (String string1, String string2)
		{
		// Both strings must be non-null, since length() on null throws NullPointerException. The
		// signs run opposite to String.compareTo: 1 means the first string comes first.
		final int length1 = string1.length ();
		final int length2 = string2.length ();
		final int length = Math.min (length1, length2);
		for (int index = 0; index < length; index++)
			{
			char char1 = string1.charAt (index);
			char char2 = string2.charAt (index);
			if (char1 != char2)
				{
				// Only two letters of the same case, or two digits, are ordered. Any other
				// mismatch gives COLLATION_SEQUENCE_DEPENDENT. For example "a1" against "aB" gives
				// it, because '1' is a digit and 'B' is not.
				if (Character.isLetter (char1))
					{
					if (! Character.isLetter (char2))
						return (COLLATION_SEQUENCE_DEPENDENT);
					if (Character.isUpperCase (char1) != Character.isUpperCase (char2))
						return (COLLATION_SEQUENCE_DEPENDENT);
					}
				else
					if (Character.isDigit (char1))
						{
						if (! Character.isDigit (char2))
							return (COLLATION_SEQUENCE_DEPENDENT);						 						
						}
					else
						return (COLLATION_SEQUENCE_DEPENDENT);
				// Both characters are of the same kind, so their char codes decide. "abc" against
				// "abd" gives FIRST_STRING_PRECEDES.
				if (char1 < char2)
					return (FIRST_STRING_PRECEDES);
				else
					return (SECOND_STRING_PRECEDES);
				}
			}
		// Every shared position matched, so the shorter string is a prefix and comes first: "ab"
		// precedes "abc".
		if (length1 == length2)
			return (BOTH_STRINGS_EQUAL);
		else
			if (length1 < length2)
				return (FIRST_STRING_PRECEDES);
			else
				return (SECOND_STRING_PRECEDES);
		}
		

	/** 
	Means the first of two strings precedes the second one in an alphabetical sort.
	*/

	public static final int	FIRST_STRING_PRECEDES = 1;
	
	/** 
	Means the second of two strings precedes the first one in an alphabetical sort.
	*/

	public static final int	SECOND_STRING_PRECEDES = -1;
	
	/** 
	Means the two strings are equal.
	*/

	public static final int	BOTH_STRINGS_EQUAL = 0;
	
	/** 
	Means the order in which two strings are sorted is sequence dependent.
	*/

	public static final int	COLLATION_SEQUENCE_DEPENDENT = -2;
	
	
	/**
	Take a floating point number and convert to a string with a specified number of
	decimal places.
		
	@param	f			The number value to use.
	@param	places	The number of decimal places. 
	@return	The number as a string.
	*/

	public static String floatToString (float f, int places)
		{
		return (Converter.doubleToString (f, places));
		}
		
	
	/**
	Take a floating point number and convert to a string with a specified number of
	decimal places.
		
	@param	d			The number value to use.
	@param	places	The number of decimal places. 
	@return	The number as a string.
	*/

	public static final String doubleToString (double d, int places)
		{
		return (Converter.doubleToString (d, places));
		}

		
	/**
	Pad a string on the right to a specified total length.
		
	@param	string	The string to pad.
	@param	length	The total number of characters in which to pad the string into. 
	@return	The padded string of natural length if bigger than length.
	@see	#stringPad(String,int,char)
	@see	#stringPad(String,int,char,boolean)
	*/

	public static final String stringPad (String string, int length)
		{
		return (stringPad (string, length, ' '));
		}
		
	
	/**
	Pad a string to a specified total length with specified characters.
	Padding with '0' is done on the left, any other character on the right.
		
	@param	string	The string to pad.
	@param	length	The total number of characters in which to pad the string into. 
	@param	padChar	The character used for padding. 
	@return	The padded string of natural length if bigger than length.
	@see	#stringPad(String,int)
	@see	#stringPad(String,int,char,boolean)
	*/

	public static final String stringPad (String string, int length, char padChar)
		{
		// Zero padding goes on the left: stringPad("42", 5, '0') gives "00042", while
		// stringPad("ab", 4) gives "ab  ".
		return (stringPad (string, length, padChar, padChar == '0'));
		}
		
	
	/**
	Pad a string to a specified total length with specified characters.
		
	@param	string		The string to pad.
	@param	length		The total number of characters in which to pad the string into. 
	@param	padChar		The character used for padding. 
	@param	padLeft		For right alignment of original string.
	@return	The padded string of natural length if bigger than length.
	@see	#stringPad(String,int)
	@see	#stringPad(String,int,char)
	*/

	public static final String stringPad (String string, int length, char padChar, boolean padLeft)
		{
		StringBuffer b = new StringBuffer (length);
		// This is negative when the string is already longer. Both loops then add nothing, and the
		// string comes back whole, not truncated.
		int padLength = length - string.length ();
		if (padLeft)
			{
			for (int i = 0; i < padLength; i++)
				b.append (padChar);
			b.append (string);
			}
		else
			{
			b.append (string);
			for (int i = 0; i < padLength; i++)
				b.append (padChar);
			}
		return (b.toString ());
		}
		

/**
Parses a string containing command line arguments into an array
of separate strings. An argument normally ends at a space or tab.
If the first character of an argument is a quote (' or "), the quote
is removed and the argument then only ends at the next double quote (")
or at the end of the string, so it may contain spaces, tabs and
single quotes. A quoted argument that is still open at the end of the
string is returned even when it is empty.
<P>
Examples of several input strings and the resulting array of arguments:
<P><PRE><B>
&nbsp; Input String			Returned Parameter Array
-----------					------------------------
&nbsp; abc 123				[0]: abc
&nbsp;						[1]: 123
<P>
&nbsp; 12 34'				[0]: 12
&nbsp;						[1]: 34'
<P>
&nbsp; 'abc					[0]: abc
</B></PRE>
@param	commandLine		The command line containing the command line arguments to parse.
@return	A string array representing the command line arguments.
*/

	public static final String [] stringParseArgs (String commandLine)
		{
		Vector arguments = new Vector ();
	    StringBuffer argument = new StringBuffer ();
		// Leading spaces and tabs are skipped, so the first argument is not empty.
		int index = 0;
		for (; index < commandLine.length (); index++)
			{
			char c = commandLine.charAt (index);
			if ((c != ' ') && (c != '\t'))
				break;
			}
			
		// quoteChar also serves as the terminator. ' ' means unquoted, and the test c == quoteChar
		// then ends the argument at a space. An opening ' or " both set it to '"', so a
		// single-quoted argument ends only at a double quote.
		char quoteChar = ' ';
		if (index < commandLine.length ())
			{
			char c = commandLine.charAt (index);
			if ((c == '\'') || (c == '"'))
				{
				quoteChar = '"';
				index++;
				}
			}
			
		while (index < commandLine.length ())
			{
			char c = commandLine.charAt (index);
			// A tab ends only an unquoted argument. Inside quotes it is kept as text.
			if ((c == quoteChar) || ((c == '\t') && (quoteChar == ' ')))
				{
				arguments.addElement (argument.toString ());
				index++;
				// Runs of spaces and tabs between arguments are skipped, so they never produce
				// empty arguments.
				while (index < commandLine.length ())
					{
					c = commandLine.charAt (index);
					if ((c != ' ') && (c != '\t'))
						break;
					index += 1;
					}
				argument.setLength (0);
				quoteChar = ' ';
				if (index < commandLine.length ())
					{
					c = commandLine.charAt (index);
					if ((c == '\'') || (c == '"'))
						{
						quoteChar = '"';
						index += 1;
						}
					}
				}
			else
				{
				argument.append (c);
				index++;
				}
			}
		// A trailing unquoted argument is kept only when it is non-empty. A quote still open keeps
		// it even when empty, so "a '" gives ["a", ""].
		if ((argument.length () > 0) || (quoteChar != ' '))
			arguments.addElement (argument.toString ());
		String [] parameters = new String [arguments.size ()];
		if (parameters.length > 0)
			arguments.copyInto (parameters);
		return (parameters);
		}
		
		
	/**
	Truncate a string to a specified total length.
		
	@param	string	The string to truncate.
	@param	length	The total number of characters to truncate the string to. 
	@return	The truncated string or the original if shorter than specified length.
	*/

	public static final String stringTruncate (String string, int length)
		{
		return (string.length () <= length ? string : string.substring (0, length));
		}
		
		
		
	/**
	Repeat a character to a specified total length.
		
	@param	c			The character to repeat.
	@param	repeatCount		The total number of times to output the specified character. 
	@return	A string containing the repeated character.
	*/

	public static final String stringRepeat (char c, int repeatCount)
		{
		StringBuffer b = new StringBuffer ();
		for (int i = 0; i < repeatCount; i++)
			b.append (c);
		return (b.toString ());
		}
		
		
		
	/**
	Trim a specified character off the end of a string.
		
	@param	text			The string to be trimmed.
	@param	trimCharacter		The character to be removed from the end of the string. 
	@return	A right hand trimmed string.
	*/

	public static final String stringTrimCharRight (String text, char trimCharacter)
		{
		// Every trailing copy is removed, not just one: trimming '0' from "1.500" gives "1.5".
		int length = text.length ();
		while (length > 0 && text.charAt (length - 1) == trimCharacter)
			length--;
		return (text.substring (0, length));
		}
		
		
		
	/**
	Trim white space from the left of a string.
		
	@param	text			The string to be trimmed.
	@return	A string with white space trimmed from the left.
	*/

	public static final String stringTrimLeft (String text)
		{
		// Only spaces and tabs count as white space here. String.trim also removes line breaks and
		// other control characters.
		int count = 0;
		while (count < text.length () && (text.charAt (count) == ' ' || text.charAt (count) == '\t'))
			count++;
		return (count >= text.length () ? "" : text.substring (count));
		}

		
	/**
	Trim a specified character off the beginning of a string.
		
	@param	text			The string to be trimmed.
	@param	trimCharacter		The character to be removed from the beginning of the string. 
	@return	A left hand trimmed string.
	*/

	public static final String stringTrimCharLeft (String text, char trimCharacter)
		{
		int count = 0;
		while (count < text.length () && text.charAt (count) == trimCharacter)
			count++;
		return (count >= text.length () ? "" : text.substring (count));
		}

				
	/**
	Trim white space from the right of a string.
		
	@param	text			The string to be trimmed.
	@return	A string with white space trimmed from the right.
	*/

	public static final String stringTrimRight (String text)
		{
		int length = text.length ();
		while (length > 0 && (text.charAt (length - 1) == ' ' || text.charAt (length - 1) == '\t'))
			length--;
		return (text.substring (0, length));
		}

		
	/**
	Trim a specified character off both ends of a string.
		
	@param	text			The string to be trimmed.
	@param	repeat		The character to be removed from both ends of the string. 
	@return	A string that has the specified character trimmed from both ends.
	*/

	public static final String stringTrimChar (String text, char repeat)
		{
		return (stringTrimCharLeft (stringTrimCharRight (text, repeat), repeat));
		}
		
		
	/**
	Split a string into potentially multiple sized chunks.
		
		
	@param	text			The string to split.
	@param	chunkSize		The maximum number of characters any of the strings in the output.
	@return	An array of strings.
	*/

	public static final String [] stringSplit (String text, int chunkSize)
		{
		int length = text.length ();
		// The chunk count is rounded up: 10 characters in chunks of 4 give chunks of 4, 4 and 2.
		// Empty text gives an empty array. chunkSize must be positive, since zero throws
		// ArithmeticException.
		int iterations = length / chunkSize;
		if (length % chunkSize != 0)
			iterations++;
		String [] outputs = new String [iterations]; 
		int offset = 0;
		for (int index = 0; index < iterations; index++)
			{
			// The last chunk takes the rest, which is shorter when the length is not a multiple of
			// chunkSize.
			if (index == iterations - 1)
				outputs [index] = text.substring (offset);
			else
				outputs [index] = text.substring (offset, offset + chunkSize);
			offset += chunkSize;
			}
		return (outputs);
		}

		
	/**
	Truncate a string, or pad it on the right with spaces, so that it
	has exactly the specified length.
		
		
	@param	text			The string to shorten or lengthen.
	@param	length		The exact number of characters in resultant string.
	@return	The resultant string.
	*/

	public static final String stringExactLength (String text, int length)
		{
		if (text.length () > length)
			return (text.substring (0, length));
		else
			{
			// stringPad pads with spaces on the right.
			if (text.length () < length)
				return (stringPad (text, length));
			else
				return (text);
			}
		}

				
		
	/**
	Count the number of instances of a character in a string.
		
	@param	searchIn			The string to be searched.
	@param	character		The character to be count the occurrences of.
	@return	The number of times the character occurs in the string.
	*/

	public static final int stringCountChar (String searchIn, char character)
		{
		int count = 0;
		int length = searchIn.length ();
		for (int index = 0; index < length; index++)
			{
			if (searchIn.charAt (index) == character)
				count++;
			}
		return (count);
		}

		
	/**
	Capitalise a text string in a variety of formats.

	@param	text							The string to be capitalised.
	@param	capitalisePartialStrings	== FALSE to capitalise the first letter following each space or tab.
											== TRUE to only capitalise the first letter of the string.
	@param	forceLowerCase				== TRUE to force all non capital letters to be lower case.
											== FALSE to leave letters as they are.
	@return	The resultant string.
	*/

	public static final String stringCapitalise (String text, boolean capitalisePartialStrings, boolean forceLowerCase)
		{
		StringBuffer list = new StringBuffer ();
		// flag means the next letter starts a word. Only a letter clears it, so digits and other
		// non-letters leave it set.
		boolean flag = true;
		for (int index = 0; index < text.length (); index++)
			{
			char c = text.charAt (index);
			// With capitalisePartialStrings false, every space or tab starts a new word, so "hello
			// world" gives "Hello World". With it true, only the first letter of the whole string
			// is raised.
			if (!capitalisePartialStrings && (c == ' ' || c == '\t'))
				{
				list.append (c);
				flag = true;
				}
			else
				{
				if (Character.isLetter (c))
					{
					if (flag)
						{
						// The first letter of a word is raised even when forceLowerCase is set.
						// Only the letters after it are lowered, so "hELLO" gives "Hello".
						list.append (Character.toUpperCase (c));
						flag = false;
						}
					else
						{
						if (forceLowerCase)
							list.append (Character.toLowerCase (c));
						else
							list.append (c);
						}
					}
				else
					list.append (c);
				}
			}
		return (list.toString ());
		}

		
	/**
	Removes multiple occurrences of spaces and tabs from the specified string leaving just a single
	space character. Leading and trailing white space is removed.
	<P>
	This method will, if specified, retain the spaces in a string that is quoted (either single
	or double quotes), leaving the quotes in place.

	@param	text							The string to be compressed.
	@param	ignoreInQuotes			_TRUE to retain spaces within a quoted string.
	@return	The resultant string.
	*/

	public static final String stringCompressWhiteSpace (String text, boolean ignoreInQuotes)
		{
		StringBuffer b = new StringBuffer ();
		boolean spaceOnce = false;
		char quoteChar = ' ';
		// trim removes every leading and trailing character up to U+0020, line breaks included.
		// Inside the text only spaces and tabs are collapsed.
		String text2 = text.trim ();
		for (int index = 0; index < text2.length (); index++)
			{
			char c = text2.charAt (index);
			if (ignoreInQuotes && quoteChar != ' ')
				{
				b.append (c);
				if (c == quoteChar)
					quoteChar = ' ';
				continue;
				}
			// A run of spaces and tabs becomes one space, so "a \t b" gives "a b".
			if (c == ' ' || c == '\t')
				{
				if (! spaceOnce)
					{
					b.append (' ');
					spaceOnce = true;
					}
				}
			else
				{
				if (ignoreInQuotes)
					{
					if (c == quoteChar)
						{
						b.append (c);
						quoteChar = ' ';
						continue;
						}
					else
						if (c == '\'' || c == '"')
							quoteChar = c;
					}
				b.append (c);
				spaceOnce = false;
				}
			}
		return (b.toString ());
		}	
		

	/**
	Replace all occurrences of characters in a string with another character sequence.
		
	@param	searchIn			The string to be searched.
	@param	pattern			The string to be searched for.
	@param	replacement		The replacement string.
	@return	The resultant string.
	*/

	public static final String stringReplace (String searchIn, String pattern, String replacement)
		{
		return (stringReplace (searchIn, pattern, replacement, false, false));
		}

	
	/**
	Replace all occurrences of characters in a string with another character sequence.
		
	@param	searchIn			The string to be searched.
	@param	pattern			The string to be searched for.
	@param	replacement		The replacement string.
	@param	ignoreCase		== TRUE to ignore case - if == FALSE the case must match exactly.
	@return	The resultant string.
	*/

	public static final String stringReplace (String searchIn, String pattern, String replacement, boolean ignoreCase)
		{
		return (stringReplace (searchIn, pattern, replacement, ignoreCase, false));
		}

	
	/**
	Replace all occurrences of characters in a string with another character sequence.
		
	@param	searchIn			The string to be searched.
	@param	pattern			The string to be searched for.
	@param	replacement		The replacement string.
	@param	ignoreCase		== TRUE to ignore case - if == FALSE the case must match exactly.
	@param	onceOnly			== TRUE to only replace the first occurrence.
	@return	The resultant string.
	*/

	public static final String stringReplace (String searchIn, String pattern, String replacement, boolean ignoreCase, boolean onceOnly)
		{
		// Matching runs on the lower-cased copies, but output characters are taken from searchIn,
		// so text outside matches keeps its case.
		String localSearchIn = ignoreCase ? searchIn.toLowerCase () : searchIn;
		String localPattern = ignoreCase ? pattern.toLowerCase () : pattern;
		StringBuffer b = new StringBuffer ();
		int inIndex = 0;
		int lenSearchIn = localSearchIn.length ();
		int lenPattern = localPattern.length ();
		// The scan stops once fewer than lenPattern characters remain, and those are appended
		// after the loop. A pattern longer than searchIn leaves it unchanged.
		for (inIndex = 0; inIndex <= lenSearchIn - lenPattern;)
			{
			if (localSearchIn.charAt (inIndex) == localPattern.charAt (0))
				{
				boolean flag = true;
				for (int index = 0; index < lenPattern; index++)
					{
					if (localSearchIn.charAt (inIndex + index) != localPattern.charAt (index))
						{
						flag = false;
						break;
						}
					}
				if (flag)
					{
					b.append (replacement);
					// Scanning resumes after the match, so matches never overlap: replacing "aa"
					// in "aaa" with "b" gives "ba".
					inIndex += lenPattern;
					// With onceOnly the loop ends here, and the rest of searchIn is appended
					// unchanged below.
					if (onceOnly)
						break;
					}
				else
					b.append (searchIn.charAt (inIndex++));
				}
			else
				b.append (searchIn.charAt (inIndex++));
			}
		if (inIndex < lenSearchIn)
			b.append (searchIn.substring (inIndex));
		return (b.toString ());
		}
	}
