/*
 * Counts, for one named function, how many timings fell into each bucket of the shared boundary
 * table, and counts a negative timing as an error.
 */
package au.com.velvaza.vti;

public final class VtiXmlGatewayStatisticsEntry {

	public static final long[] TIMING_BOUNDARIES = VtiXmlGatewayStatistics.TIMING_BOUNDARIES;

	private String function;
	private long timingCounts[];
	private long errorCount;
	
	public VtiXmlGatewayStatisticsEntry(String function) {
		this.function = function;
		this.timingCounts = new long[TIMING_BOUNDARIES.length];
	}
	
	public final long getErrorCount() {
		return errorCount;
	}

	public final long[] getTimingCounts() {
		return timingCounts;
	}

	public final void update(long timing) {
		if (timing < 0) {
			++errorCount;
		} else {
			// Scans from the highest boundary down, so a timing lands in the last bucket whose
			// lower bound it reaches. With boundaries 0, 100 and 1000, a timing of 250 is counted
			// in bucket 1, and a timing below every boundary is not counted.
			for (int index = TIMING_BOUNDARIES.length; index-- > 0;) {
				if (TIMING_BOUNDARIES[index] <= timing) {
					++timingCounts[index];
					break;
				}
			}
		}
	}
	
	public final String getFunction() {
		return function;
	}
	
}
