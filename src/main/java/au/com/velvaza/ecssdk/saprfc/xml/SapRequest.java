/*
 * Builds a function-call request and turns it into an XML document that starts with a DOCTYPE
 * line. A constructor sets the function name, the store-and-forward action and, optionally, the
 * session encryption details. Parameters and tables are then added through addParameter, addTable
 * or addDirectionalParameter, and each one is wrapped together with its direction. toXml first
 * writes the header attributes, then passes each wrapped item, in the order it was added, to
 * SapRfcXmlConverter along with its direction.
 */
package au.com.velvaza.ecssdk.saprfc.xml;

import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;

/**
 * Class to request a function call in its simplest format
 */
public final class SapRequest
{
	/**
	 * Storeandforward values
	 */
	public final static int SF_STORE = 0;

	/**
	 * toXml writes SF_FAIL as STOREANDFORWARD "N" and SF_IGNORE as "X". SF_STORE, and any other
	 * value, falls through to "Y".
	 */
	public final static int SF_FAIL = 1;

	public final static int SF_IGNORE = 2;

	/**
	 * The line ends with a carriage return and line feed (octal 015 and 012), as every element
	 * line written by toXml does.
	 */
	private final static String DOCTYPE_DECLARATION = "<!DOCTYPE SAPREQUEST SYSTEM \"dtd/saprequest.dtd\">\015\012";

	/**
	 * SAP function name
	 */
	private String functionName;

	/**
	 * Algorithm which will be used to encrypt this session
	 */
	private String sessionEncryptionAlgorithm;

	/**
	 * Session encryption key
	 */
	private String sessionEncryptionKey;

	/**
	 * Storeandforward action
	 */
	private int sfAction;

	/**
	 * Timeout for running a function call
	 */
	private int timeout;

	/**
	 * Input and output parameters
	 */
	private SapRfcDirectionalParameter[] directionalParameters = new SapRfcDirectionalParameter[0];

	public final String toXml()
	{
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append(DOCTYPE_DECLARATION);
		xmlBuffer.append("<SAPREQUEST");

		// The encryption attributes are written only when both the algorithm and the key are set.
		// If either is null, both attributes are left out.
		if ((sessionEncryptionAlgorithm != null) && (sessionEncryptionKey != null))
		{
			xmlBuffer.append(" ENCRYPT_ALGORITHM=\"");
			xmlBuffer.append(sessionEncryptionAlgorithm);
			xmlBuffer.append("\" ENCRYPT_KEY=\"");
			xmlBuffer.append(sessionEncryptionKey);
			xmlBuffer.append("\"");
		}

		xmlBuffer.append(" FUNCTIONNAME=\"");
		xmlBuffer.append(functionName);
		xmlBuffer.append("\" STOREANDFORWARD=\"");

		// Maps the action to its one-letter value. For example, SF_IGNORE (2) gives
		// STOREANDFORWARD="X", while SF_STORE (0) and an unknown value such as 7 both reach
		// default and give "Y".
		switch (sfAction)
		{
			case SF_FAIL:
				xmlBuffer.append("N");
				break;

			case SF_IGNORE:
				xmlBuffer.append("X");
				break;

			default:
				xmlBuffer.append("Y");
				break;
		}

		xmlBuffer.append("\"");

		// A zero or negative timeout writes no TIMEOUT attribute. Every constructor shown sets the
		// timeout to 0.
		if (timeout > 0)
		{
			xmlBuffer.append(" TIMEOUT=\"");
			xmlBuffer.append(timeout);
			xmlBuffer.append("\"");
		}

		xmlBuffer.append(">\015\012");

		for (int i = 0; i < directionalParameters.length; i += 1)
		{
			Object directionalParameter = directionalParameters[i].getParameter();
			int direction = directionalParameters[i].getDirection();

			// The structure test comes before the plain parameter test, so a structure goes to the
			// structure converter. An item of any other type adds nothing to the output.
			if (directionalParameter instanceof SapRfcStructure)
				xmlBuffer.append(SapRfcXmlConverter.rfcStructureToXml((SapRfcStructure) directionalParameter, direction));
			else if (directionalParameter instanceof SapRfcParameter)
				xmlBuffer.append(SapRfcXmlConverter.rfcParameterToXml((SapRfcParameter) directionalParameter, direction));
			else if (directionalParameter instanceof SapRfcTable)
				xmlBuffer.append(SapRfcXmlConverter.rfcTableToXml((SapRfcTable) directionalParameter, direction));
		}

		xmlBuffer.append("</SAPREQUEST>\015\012");

		return (xmlBuffer.toString());
	}

	public final String toString()
	{
		return (this.toXml());
	}

	/**
	 * The function name is set to empty rather than null, so toXml writes FUNCTIONNAME="". The
	 * action defaults to SF_FAIL.
	 */
	public SapRequest(String sessionEncryptionAlgorithm, String sessionEncryptionKey)
	{
		functionName = "";
		this.sessionEncryptionAlgorithm = sessionEncryptionAlgorithm;
		this.sessionEncryptionKey = sessionEncryptionKey;

		sfAction = SF_FAIL;
		timeout = 0;
	}

	public SapRequest(String functionName, int sfAction)
	{
		this.functionName = functionName;
		this.sessionEncryptionAlgorithm = null;
		this.sessionEncryptionKey = null;

		this.sfAction = sfAction;
		timeout = 0;
	}

	public SapRequest(String functionName, int sfAction, SapRfcParameter[] inputParameters, SapRfcParameter[] outputParameters, SapRfcTable[] tables)
	{
		this.functionName = functionName;
		this.sessionEncryptionAlgorithm = null;
		this.sessionEncryptionKey = null;

		this.sfAction = sfAction;
		timeout = 0;

		// Inputs are added before outputs and outputs before tables, which fixes their order in
		// the XML. Tables are marked DIRECTION_BOTH. All three arrays must be non-null, even when
		// empty, or the loops throw NullPointerException.
		for (int i = 0; i < inputParameters.length; i += 1)
			addParameter(inputParameters[i], SapRfcDirectionalParameter.DIRECTION_IN);

		for (int i = 0; i < outputParameters.length; i += 1)
			addParameter(outputParameters[i], SapRfcDirectionalParameter.DIRECTION_OUT);

		for (int i = 0; i < tables.length; i += 1)
			addTable(tables[i], SapRfcDirectionalParameter.DIRECTION_BOTH);
	}

	public final void addParameter(SapRfcParameter parameter, int direction)
	{
		this.addDirectionalParameter(new SapRfcDirectionalParameter(parameter, direction));
	}

	public final void addTable(SapRfcTable table, int direction)
	{
		this.addDirectionalParameter(new SapRfcDirectionalParameter(table, direction));
	}

	/**
	 * Each call grows the array by exactly one and copies the existing entries, so n additions
	 * cost O(n²) copies but keep insertion order. A null argument is stored as is, and toXml later
	 * throws when it reaches it.
	 */
	public final void addDirectionalParameter(SapRfcDirectionalParameter parameter)
	{
		int length = directionalParameters.length;

		SapRfcDirectionalParameter[] newArray = new SapRfcDirectionalParameter[length + 1];

		for (int i = 0; i < length; i += 1)
			newArray[i] = directionalParameters[i];

		newArray[length] = parameter;

		directionalParameters = newArray;
	}

	public final int getSfAction()
	{
		return sfAction;
	}

	public final String getSessionEncryptionKey()
	{
		return sessionEncryptionKey;
	}

	public final String getSessionEncryptionAlgorithm()
	{
		return sessionEncryptionAlgorithm;
	}

	public final int getTimeout()
	{
		return timeout;
	}

	/**
	 * Returns the live array. A later add replaces the field with a new array, so a reference
	 * obtained earlier does not see the addition.
	 */
	public final SapRfcDirectionalParameter[] getDirectionalParameters()
	{
		return directionalParameters;
	}

	public final String getFunctionName()
	{
		return functionName;
	}
}
