/*
 * Stand-in for the maker's "skyrfc" JNI library and the SAP RFC library under it (neither in the
 * tree): stubs/native/skyrfc.c forwards the open, call/receive and close methods of
 * au.com.velvaza.ecssdk.saprfc.SapRfcConnection (both families) to this class. A connection is a
 * TCP connection to the SAP host's XML gateway at the options' host, port 3300 plus the system
 * number (the SAP gateway service sapgwNN); each call is sent as a <SAPREQUEST> and its
 * <SAPRESPONSE> is copied into the export parameters and tables.
 */
package standin;

import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcConnection;
import au.com.velvaza.ecssdk.saprfc.SapRfcConnectionOptions;
import au.com.velvaza.ecssdk.saprfc.SapRfcConstants;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.saprfc.xml.SapError;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapResponse;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcXmlConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Hashtable;

public final class SkyRfc {
	private static Hashtable connections = new Hashtable ();

	private static long lastHandle = SapRfcConnection.RFC_HANDLE_NULL;

	private Socket socket;

	private BufferedReader reader;

	/** Returns the handle of a new connection, or RFC_HANDLE_NULL when the host cannot be reached. */
	public static synchronized long open (SapRfcConnectionOptions options, boolean traceFlag) {
		SkyRfc connection = new SkyRfc ();
		try {
			connection.socket = new Socket (options.getHost (), 3300 + options.getSystem ());
			connection.reader = new BufferedReader (new InputStreamReader (connection.socket.getInputStream (), "UTF-8"));
		} catch (IOException e) {
			return SapRfcConnection.RFC_HANDLE_NULL;
		}
		connections.put (Long.valueOf (++lastHandle), connection);
		return lastHandle;
	}

	public static int callReceive (long handle, String functionName, SapRfcParameter[] importParameters, SapRfcParameter[] exportParameters,
		SapRfcTable[] tables, StringHandle refRfcException, boolean traceFlag) {
		SkyRfc connection = (SkyRfc) connections.get (Long.valueOf (handle));
		if (connection == null) {
			return SapRfcConstants.RFC_INVALID_HANDLE;
		}
		SapResponse response;
		try {
			SapRequest request = new SapRequest (functionName, SapRequest.SF_FAIL, importParameters, exportParameters, tables);
			connection.socket.getOutputStream ().write (SapRfcXmlConverter.rfcToXml (request).getBytes ("UTF-8"));
			StringBuffer xml = new StringBuffer ();
			String line;
			do {
				line = connection.reader.readLine ();
				if (line == null) {
					refRfcException.set ("connection closed");
					return SapRfcConstants.RFC_CLOSED;
				}
				xml.append (line).append ('\n');
			} while (line.toLowerCase ().indexOf ("</sapresponse>") < 0);
			response = (SapResponse) SapRfcXmlConverter.xmlToRfc (xml.toString ());
		} catch (Exception e) {
			refRfcException.set (e.toString ());
			return SapRfcConstants.RFC_FAILURE;
		}
		SapError error = response.getError ();
		if (error != null) {
			refRfcException.set (error.getErrorMessage ());
			return error.isRfcError () ? error.getRfcReturnCode () : SapRfcConstants.RFC_FAILURE;
		}
		SapRfcParameter[] parameters = response.getParameters ();
		for (int i = 0; i < parameters.length; i++) {
			for (int j = 0; j < exportParameters.length; j++) {
				if (exportParameters[j].getName ().equals (parameters[i].getName ())) {
					if (exportParameters[j] instanceof SapRfcStructure) {
						((SapRfcStructure) exportParameters[j]).setValue ((SapRfcStructure) parameters[i]);
					} else if (exportParameters[j].getHostFormat () == 8) {
						exportParameters[j].setValue (parameters[i].getByteArrayValue ());
					} else {
						exportParameters[j].setValue (parameters[i].getStringValue ());
					}
				}
			}
		}
		SapRfcTable[] responseTables = response.getTables ();
		for (int i = 0; i < responseTables.length; i++) {
			for (int j = 0; j < tables.length; j++) {
				if (tables[j].getName ().equals (responseTables[i].getName ())) {
					copyRows (responseTables[i], tables[j]);
				}
			}
		}
		return SapRfcConstants.RFC_OK;
	}

	public static void close (long handle, boolean traceFlag) {
		SkyRfc connection = (SkyRfc) connections.remove (Long.valueOf (handle));
		try {
			if (connection != null) {
				connection.socket.close ();
			}
		} catch (IOException e) {
		}
	}

	/** Replaces the rows of the target with those of the source, column by column name. */
	private static void copyRows (SapRfcTable source, SapRfcTable target) {
		target.removeAllRows ();
		for (int r = 0; r < source.getRowCount (); r++) {
			SapRfcTableRow sourceRow = source.getRow (r);
			SapRfcTableRow targetRow = target.appendRow ();
			for (int c = 0; c < source.getAttributeCount (); c++) {
				String name = source.getAttributeDefinition (c).getName ();
				if (source.getAttributeDefinition (c).getHostFormat () == 8) {
					targetRow.setAttributeValue (name, sourceRow.getByteArrayAttributeValue (c));
				} else {
					targetRow.setAttributeValue (name, sourceRow.getStringAttributeValue (c));
				}
			}
		}
	}
}
