package au.com.velvaza.vti;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 Statistics for the XML Gateway port.  These statistics are
 stored on a function-by-function basis.
*/

public final class VtiXmlGatewayStatistics
{

    // Constants

    /**
     The timing boundaries, in milliseconds, used to group request
     durations.
    */

    public static final long[] TIMING_BOUNDARIES = new long[7];
    static {
        TIMING_BOUNDARIES[0] = 0;
        TIMING_BOUNDARIES[1] = 100;
        TIMING_BOUNDARIES[2] = 500;
        TIMING_BOUNDARIES[3] = 1000;
        TIMING_BOUNDARIES[4] = 5000;
        TIMING_BOUNDARIES[5] = 10000;
        TIMING_BOUNDARIES[6] = 30000;
    }

    // Member variables

    /**
     The hash table of statistics entries by function name
    */

    private static Hashtable functionEntries = new Hashtable();

    /**
     The statistics entry for no function - these are functions that failed
     or were invalid.
    */

    private static VtiXmlGatewayStatisticsEntry noFunctionEntry = null;

    /**
     Update the port statistics with the results of their work.
     @param functionName the name of the function, or <code>null</code>
     if there is none
     @param duration the time taken, or -1 if unknown
    */

    public static final synchronized void update(
        String functionName,
        long   duration)
    {
        // look for a function entry
        VtiXmlGatewayStatisticsEntry entry;
        if (functionName == null) {
            entry = noFunctionEntry;
            if (entry == null) {
                entry = new VtiXmlGatewayStatisticsEntry(null);
                noFunctionEntry = entry;
            }
        }
        else {
            entry = (VtiXmlGatewayStatisticsEntry)functionEntries.get(functionName);
            if (entry == null) {
                entry = new VtiXmlGatewayStatisticsEntry(functionName);
                functionEntries.put(functionName, entry);
            }
        }

        // update the entry
        entry.update(duration);
    }

    /**
     Get an array of the statistics of all of the functions used.

     @return the array of function statistics entries
     @see au.com.velvaza.vti.VtiXmlGatewayStatisticsEntry
    */

    public static final synchronized VtiXmlGatewayStatisticsEntry[]
                                  getFunctionStatistics()
    {
        Vector functionVector = new Vector();
        Enumeration entries = functionEntries.elements();
        while (entries.hasMoreElements()) {
            functionVector.addElement(entries.nextElement());
        }
        VtiXmlGatewayStatisticsEntry[] result = new VtiXmlGatewayStatisticsEntry[functionVector.size()];
        functionVector.copyInto(result);
        return result;
    }

    /**
     Get the statistics entry for requests without a function name - these
     will typically be invalid requests or requests that didn't process
     correctly.  Note that the returned value may be null if this kind of
     message has not been processed.
     @return the statistics entry for the requests without a function name
    */

    public static final synchronized VtiXmlGatewayStatisticsEntry getNoFunctionStatistics()
    {
        return noFunctionEntry;
    }

}
