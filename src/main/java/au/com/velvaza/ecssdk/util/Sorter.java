package au.com.velvaza.ecssdk.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts arrays in place. Strings are compared with String.compareTo (case-sensitive, by UTF-16
 * code unit).
 */
public final class Sorter
{
	public static final void sort(int[] values)
	{
		Arrays.sort(values);
	}

	public static final void sort(String[] values)
	{
		Arrays.sort(values);
	}

	/**
	 * Sorts into ascending order, or descending order if descending is true (the log search page
	 * lists its files newest first this way).
	 */
	public static final void sort(String[] values, boolean descending)
	{
		if (descending)
			Arrays.sort(values, Collections.reverseOrder());
		else
			Arrays.sort(values);
	}

	/**
	 * Sorts keys into ascending order and moves the entries of index with them, so index[i] then
	 * holds what stood beside the i-th smallest key. Callers fill index with 0..n-1 and so get the
	 * original position of each sorted key. Equal keys keep their order.
	 */
	public static final void sort(final String[] keys, int[] index)
	{
		Integer[] order = new Integer[keys.length];
		for (int i = 0; i < order.length; i++)
			order[i] = Integer.valueOf(i);
		Arrays.sort(order, new Comparator<Integer>()
		{
			public int compare(Integer a, Integer b)
			{
				return keys[a.intValue()].compareTo(keys[b.intValue()]);
			}
		});
		String[] sortedKeys = new String[keys.length];
		int[] sortedIndex = new int[keys.length];
		for (int i = 0; i < order.length; i++)
		{
			sortedKeys[i] = keys[order[i].intValue()];
			sortedIndex[i] = index[order[i].intValue()];
		}
		System.arraycopy(sortedKeys, 0, keys, 0, keys.length);
		System.arraycopy(sortedIndex, 0, index, 0, keys.length);
	}
}
