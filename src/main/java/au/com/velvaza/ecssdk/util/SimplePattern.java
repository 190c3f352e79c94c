package au.com.velvaza.ecssdk.util;

/**
 * A wildcard pattern: '*' stands for any run of characters (also none) and '?' for exactly one
 * character. The whole value must match, e.g. "vti_*.log" matches "vti_1.log" but not
 * "vti_1.log.bak". The static matches does the same with any two wildcard characters, e.g. '%'
 * and '_' for SQL LIKE.
 */
public final class SimplePattern
{
	private String pattern;
	private boolean ignoreCase;

	/**
	 * A case-sensitive pattern.
	 */
	public SimplePattern(String pattern)
	{
		this(pattern, false);
	}

	public SimplePattern(String pattern, boolean ignoreCase)
	{
		this.pattern = ignoreCase ? pattern.toLowerCase() : pattern;
		this.ignoreCase = ignoreCase;
	}

	public final boolean matches(String value)
	{
		return matches(pattern, '*', '?', ignoreCase ? value.toLowerCase() : value);
	}

	/**
	 * Whether the whole value matches the pattern, where multiChar in the pattern stands for any
	 * run of characters (also none) and singleChar for exactly one. There is no escape, so the
	 * two wildcard characters cannot be matched literally.
	 */
	public static final boolean matches(String pattern, char multiChar, char singleChar, String value)
	{
		int p = 0;
		int v = 0;
		// Pattern and value positions just after the last multiChar seen. On a mismatch the
		// multiChar takes one more character and matching resumes from there.
		int multiP = -1;
		int multiV = 0;

		while (v < value.length())
		{
			if (p < pattern.length() && pattern.charAt(p) == multiChar)
			{
				multiP = ++p;
				multiV = v;
			}
			else if (p < pattern.length() && (pattern.charAt(p) == singleChar || pattern.charAt(p) == value.charAt(v)))
			{
				p++;
				v++;
			}
			else if (multiP >= 0)
			{
				p = multiP;
				v = ++multiV;
			}
			else
				return false;
		}

		while (p < pattern.length() && pattern.charAt(p) == multiChar)
			p++;

		return p == pattern.length();
	}
}
