package au.com.velvaza.ecssdk.util;

/**
 * Random whole numbers.
 */
public final class RandomNumberGenerator
{
	/**
	 * A random number from low to high, both included. If high is below low, low is returned.
	 */
	public static final int generate(int low, int high)
	{
		return low + (int)(Math.random() * Math.max(high - low + 1, 0));
	}
}
