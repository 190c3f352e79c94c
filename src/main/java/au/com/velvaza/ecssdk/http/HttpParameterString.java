/*
 * Holds name-to-value pairs in a Hashtable, parsed from strings of the form "a=1&b=2" with
 * optional URL-decoding and written back by toString. Because a Hashtable is used, pair order is
 * not kept and a repeated name keeps its last value.
 */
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

	public HttpParameterString(String query)
	{
		this(query, false);
	}

	public HttpParameterString(String query, boolean urlEncoded)
	{
		parameters = new Hashtable();
		// A leading '?', then one trailing '/' and one trailing '&', are removed; "?a=1&b&"
		// becomes a = "1" and b = "".
		if (query.startsWith("?"))
			if (query.length() == 1)
				query = "";
			else
				query = query.substring(1);
		if (query.endsWith("/"))
			query = query.substring(0, query.length() - 1);
		if (query.endsWith("&"))
			query = query.substring(0, query.length() - 1);
		StringTokenizer tokenizer = new StringTokenizer(query, "&");
		do
		{
			if (!tokenizer.hasMoreTokens())
				break;
			String pair = tokenizer.nextToken();
			int equalsIndex = pair.indexOf('=');
			if (equalsIndex >= 0)
			{
				String name = pair.substring(0, equalsIndex);
				String value;
				if (equalsIndex == pair.length() - 1)
					value = "";
				else
					value = pair.substring(equalsIndex + 1);
				if (urlEncoded)
				{
					name = HttpEncoder.staticDecodeToString(name);
					value = HttpEncoder.staticDecodeToString(value);
				}
				parameters.put(name, value);
			} else
			{
				if (urlEncoded)
					pair = HttpEncoder.staticDecodeToString(pair);
				// A token without '=' becomes a name with an empty value.
				parameters.put(pair, "");
			}
		} while (true);
	}

	public final String toString()
	{
		return toString(false);
	}

	/**
	 * Pairs come out in Hashtable enumeration order, and each one gets '=', so a valueless "b" is
	 * written back as "b=".
	 */
	public final String toString(boolean urlEncode)
	{
		StringBuffer buffer = new StringBuffer();
		Enumeration names = parameters.keys();
		boolean first = true;
		for (; names.hasMoreElements(); first = false)
		{
			String name = (String) names.nextElement();
			String value = (String) parameters.get(name);
			buffer.append(first ? "" : "&");
			buffer.append(urlEncode ? HttpEncoder.staticEncode(name) : name);
			buffer.append('=');
			if (urlEncode)
				buffer.append(HttpEncoder.staticEncode(value));
			else
				buffer.append(value);
		}

		return buffer.toString();
	}

	public final Enumeration getParameterNames()
	{
		return parameters.keys();
	}

	public final String getParameter(String name)
	{
		return (String) parameters.get(name);
	}

	/**
	 * A Hashtable rejects null names and values, so passing null here throws NullPointerException.
	 */
	public final void setParameter(String name, String value)
	{
		parameters.put(name, value);
	}

	/**
	 * Merges the given pairs into the existing ones, overwriting values for names already present.
	 */
	public final void setParameters(Hashtable newParameters)
	{
		Enumeration names = newParameters.keys();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			String value = (String) newParameters.get(name);
			parameters.put(name, value);
		}
	}

	private Hashtable parameters;
}
