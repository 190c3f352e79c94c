/*
 * Holds the export parameters and tables of a successful call, along with a stored flag, and
 * writes them as a SAPRESULT element nested inside a response. Parameters are written before
 * tables, each with DIRECTION_NONE and in array order.
 */
package au.com.velvaza.ecssdk.saprfc.xml;

import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;

/**
 * Class to return the results of a successful function call
 */
public final class SapResult
{
	/**
	 * Whether the response was stored
	 */
	private boolean stored;

	/**
	 * Export parameters and changing parameters
	 */
	private SapRfcParameter[] parameters;

	/**
	 * Tables
	 */
	private SapRfcTable[] tables;

	public final String toXml()
	{
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append("<SAPRESULT");
		xmlBuffer.append(" STORED=\"");
		xmlBuffer.append(stored ? "Y" : "N");
		xmlBuffer.append("\">\015\012");

		// A structure held in the parameter array goes to the structure converter. Everything else
		// is written as a plain parameter.
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i] instanceof SapRfcStructure)
				xmlBuffer.append(SapRfcXmlConverter.rfcStructureToXml((SapRfcStructure) parameters[i], SapRfcDirectionalParameter.DIRECTION_NONE));
			else
				xmlBuffer.append(SapRfcXmlConverter.rfcParameterToXml(parameters[i], SapRfcDirectionalParameter.DIRECTION_NONE));

		for (int i = 0; i < tables.length; i += 1)
			xmlBuffer.append(SapRfcXmlConverter.rfcTableToXml(tables[i], SapRfcDirectionalParameter.DIRECTION_NONE));

		xmlBuffer.append("</SAPRESULT>\015\012");

		return (xmlBuffer.toString());
	}

	public final String toString()
	{
		return this.toXml();
	}

	public SapResult(boolean stored)
	{
		this.stored = stored;

		this.parameters = new SapRfcParameter[0];
		this.tables = new SapRfcTable[0];
	}

	/**
	 * Keeps the given arrays by reference. Both must be non-null, because toXml and the add
	 * methods read their length.
	 */
	public SapResult(boolean stored, SapRfcParameter[] parameters, SapRfcTable[] tables)
	{
		this.stored = stored;

		this.parameters = parameters;
		this.tables = tables;
	}

	public final boolean getStoredFlag()
	{
		return stored;
	}

	/**
	 * Appends by copying into a new array of length + 1. For example, 2 existing parameters become
	 * a 3-element array with the new one at index 2. Arrays returned earlier by getParameters keep
	 * their old contents.
	 */
	public final void addParameter(SapRfcParameter parameter)
	{
		int length = parameters.length;
		SapRfcParameter[] newArray = new SapRfcParameter[length + 1];

		for (int i = 0; i < length; i += 1)
			newArray[i] = parameters[i];

		newArray[length] = parameter;

		parameters = newArray;
	}

	public final void addTable(SapRfcTable table)
	{
		int length = tables.length;
		SapRfcTable[] newArray = new SapRfcTable[length + 1];

		for (int i = 0; i < length; i += 1)
			newArray[i] = tables[i];

		newArray[length] = table;

		tables = newArray;
	}

	public final SapRfcTable[] getTables()
	{
		return tables;
	}

	public final SapRfcParameter[] getParameters()
	{
		return parameters;
	}
}
