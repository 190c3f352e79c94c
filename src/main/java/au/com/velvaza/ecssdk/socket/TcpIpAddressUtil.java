package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
 * Utility class for manipulating IP addresses.
 *
 * This class provides public static methods for matching TCP/IP addresses
 * and so forth.
 *
 */

public final class TcpIpAddressUtil
{
	/**
	 * Performs an address match against a list of addresses. The address should either
	 * be a human-readable host name or IP address.
	 *
	 * @param hostName the host name to match
	 * @param hostAddr the IP address associated with hostName
	 * @param addrList the list of address patterns to match against
	 * @return true if hostName or hostAddr matches a pattern in addrList
	 * @see #addressMatch(String, String, String)
	 */

	public final static boolean addressMatch(String hostName, String hostAddr, String [] addrList)
	{
		// The first matching pattern wins. An empty list gives false, and a null list throws
		// NullPointerException.
		for (int i = 0; i < addrList.length; i++)
		{
			if (addressMatch(hostName, hostAddr, addrList[i]))
			{
				return(true);
			}
		}

		return(false);
	}

	/**
	 * Performs an address match against an address match pattern.<P>
	 *
	 * The host name and host address are first compared with the pattern exactly.
	 * Otherwise, if they have the same number of . (dot) separated tokens as the
	 * pattern, they are matched token by token, where a "*" token matches anything.
	 * For the host address, a pattern token may also be a numeric range such as
	 * "10-20", "-20" or "10-".
	 *
	 * For example, "*.host.example" matches "www.host.example", and
	 * "203.0.113.1-50" matches "203.0.113.7".
	 *
	 * @param hostName the host name to match
	 * @param hostAddr the IP address associated with hostName
	 * @param addressPattern the address pattern to match a host name
	 * @return true if the host name or host address matches addressPattern
	 */

	public final static boolean addressMatch(String hostName, String hostAddr, String addressPattern)
	{
		// Token matching is tried only when the dot counts are equal, so "*" stands for exactly
		// one token. For example, "*.example" never matches "a.b.example".
		int dotCount = StringUtil.stringCountChar(addressPattern, '.');

		// The name is tried before the address; a null value on either side is skipped.
		if (hostName != null)
		{
			if (hostName.equals(addressPattern))
			{
				return(true);
			}

			if (dotCount == StringUtil.stringCountChar(hostName, '.'))
			{
				// Ranges are off for names, so a "1-5" token in a name pattern must match
				// literally.
				if (addressTokenMatch(hostName, addressPattern, false) == true)
				{
					return(true);
				}
			}
		}

		if (hostAddr != null)
		{
			if (hostAddr.equals(addressPattern))
			{
				return(true);
			}

			if (dotCount == StringUtil.stringCountChar(hostAddr, '.'))
			{
				if (addressTokenMatch(hostAddr, addressPattern, true) == true)
				{
					return(true);
				}
			}
		}

		//
		// No match
		//

		return(false);
	}

	/**
	 * Performs an address match against an address match pattern.
	 *
	 * addrPattern and matchVal are compared token by token, split at dots. If a token in the
	 * address pattern is a *, then it is treated as a "wildcard" matching all values.
	 *
	 * For example, "VNP.*.net" will pass matches for "VNP.a.net" and "VNP.b.net".
	 *
	 * @param matchVal value to match against addrPattern
	 * @param addrPattern address pattern string containing * wildcard characters
	 * @param allowRanges if true, then patterns such as "0-255" and "-20" will match
	 * @return true if addrPattern and matchVal match
	 */

	private final static boolean addressTokenMatch(String matchVal, String addrPattern, boolean allowRanges)
	{
		StringTokenizer pattern = new StringTokenizer(addrPattern, ".");
		StringTokenizer val = new StringTokenizer(matchVal, ".");

		while (pattern.hasMoreTokens() == true)
		{
			String patternToken = pattern.nextToken();
			String valToken = val.nextToken();

			//
			// valToken will be null if matchVal ran out of tokens before pattern did
			// Values cannot be null
			//

			if (valToken == null)
			{
				return(false);
			}

			//
			// "*" matches everything
			//

			if (patternToken.equals("*") == true)
			{
				continue;
			}

			//
			// If ranges are allowed in patterns, then see if a range designator was
			// found in the string
			//

			if (allowRanges == true)
			{
				//
				// Does the pattern contain a range spec (indicated by an embedded hyphen)
				//

				int hyphenPos = patternToken.indexOf('-');

				if (hyphenPos >= 0)
				{
					//
					// Look at the range that was specified to see if it can be parsed
					// into a value. A missing lower bound defaults to 0 and a missing
					// upper bound to 255, so "0-", "-255" and "-" all mean "0-255"
					//

					int rangeBegin = 0;
					// A missing lower bound defaults to 0 and a missing upper bound to 255. For
					// example, "-20" against "25" becomes 0-20 and fails.
					int rangeEnd = 255;

					if (hyphenPos > 0)
					{
						String tmp = (String) patternToken.substring(0, hyphenPos);

						try
						{
							rangeBegin = Converter.stringToInteger(tmp);
						}
						catch (NumberFormatException nfe)
						{
							//
							// Bad pattern
							//

							return(false);
						}
					}

					// A hyphen as the last character leaves the upper bound at 255.
					if (hyphenPos < patternToken.length() - 1)
					{
						String tmp = (String) patternToken.substring(hyphenPos + 1);

						try
						{
							rangeEnd = Converter.stringToInteger(tmp);
						}
						catch (NumberFormatException nfe)
						{
							//
							// Bad pattern
							//

							return(false);
						}
					}

					//
					// Convert the value to be tested to an integer
					//

					int val2;

					try
					{
						// A non-numeric value token never matches a range. For example, "10-20"
						// against "15" matches, but against "x" it does not.
						val2 = Converter.stringToInteger(valToken);
					}
					catch (NumberFormatException nfe)
					{
						//
						// Bad value to test
						//

						return(false);
					}

					//
					// Check to see if the number falls within the range
					//

					if (val2 >= rangeBegin && val2 <= rangeEnd)
					{
						//
						// In range
						//

						continue;
					}

					//
					// No match
					//

					return(false);
				}
			}

			// A token without a hyphen, or any name token, must match exactly, including case.
			if (patternToken.equals(valToken) == false)
			{
				//
				// Token miss, no match
				//

				return(false);
			}
		}

		//
		// Every pattern matched
		//

		return(true);
	}
}
