package au.com.velvaza.ecssdk.http;

import au.com.velvaza.ecssdk.encode.HttpEncoder;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;

public final class HttpParameterString
{

	public HttpParameterString()
	{
		parameters = new Hashtable();
	}

	public HttpParameterString(String s)
	{
		this(s, false);
	}

	public HttpParameterString(String s, boolean flag)
	{
		parameters = new Hashtable();
		if (s.startsWith("?"))
			if (s.length() == 1)
				s = "";
			else
				s = s.substring(1);
		if (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		if (s.endsWith("&"))
			s = s.substring(0, s.length() - 1);
		StringTokenizer stringtokenizer = new StringTokenizer(s, "&");
		do
		{
			if (!stringtokenizer.hasMoreTokens())
				break;
			String s1 = stringtokenizer.nextToken();
			int i = s1.indexOf('=');
			if (i >= 0)
			{
				String s2 = s1.substring(0, i);
				String s3;
				if (i == s1.length() - 1)
					s3 = "";
				else
					s3 = s1.substring(i + 1);
				if (flag)
				{
					s2 = HttpEncoder.staticDecodeToString(s2);
					s3 = HttpEncoder.staticDecodeToString(s3);
				}
				parameters.put(s2, s3);
			} else
			{
				if (flag)
					s1 = HttpEncoder.staticDecodeToString(s1);
				parameters.put(s1, "");
			}
		} while (true);
	}

	public final String toString()
	{
		return toString(false);
	}

	public final String toString(boolean flag)
	{
		StringBuffer stringbuffer = new StringBuffer();
		Enumeration enumeration = parameters.keys();
		boolean flag1 = true;
		for (; enumeration.hasMoreElements(); flag1 = false)
		{
			String s = (String) enumeration.nextElement();
			String s1 = (String) parameters.get(s);
			stringbuffer.append(flag1 ? "" : "&");
			stringbuffer.append(flag ? HttpEncoder.staticEncode(s) : s);
			stringbuffer.append('=');
			if (flag)
				stringbuffer.append(HttpEncoder.staticEncode(s1));
			else
				stringbuffer.append(s1);
		}

		return stringbuffer.toString();
	}

	public final Enumeration getParameterNames()
	{
		return parameters.keys();
	}

	public final String getParameter(String s)
	{
		return (String) parameters.get(s);
	}

	public final void setParameter(String s, String s1)
	{
		parameters.put(s, s1);
	}

	public final void setParameters(Hashtable hashtable)
	{
		Enumeration enumeration = hashtable.keys();
		while (enumeration.hasMoreElements())
		{
			String s = (String) enumeration.nextElement();
			String s1 = (String) hashtable.get(s);
			parameters.put(s, s1);
		}
	}

	private Hashtable parameters;
}
