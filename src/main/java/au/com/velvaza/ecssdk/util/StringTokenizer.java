package au.com.velvaza.ecssdk.util;

/**
 * The project's tokenizer. It behaves exactly as java.util.StringTokenizer: runs of delimiters
 * count as one, so empty tokens are never returned, and with returnDelims each delimiter comes
 * back as a token of its own.
 */
public final class StringTokenizer extends java.util.StringTokenizer
{
	public StringTokenizer(String str)
	{
		super(str);
	}

	public StringTokenizer(String str, String delim)
	{
		super(str, delim);
	}

	public StringTokenizer(String str, String delim, boolean returnDelims)
	{
		super(str, delim, returnDelims);
	}
}
