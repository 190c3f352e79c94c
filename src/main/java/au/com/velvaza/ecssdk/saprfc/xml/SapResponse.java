/*
 * Wraps either a SapResult or a SapError in a SAPRESPONSE XML document, with an optional CBADDR
 * attribute. The add and get methods pass through to the wrapped SapResult. When the response
 * holds an error or any other object, they do nothing or return null or false instead.
 */
package au.com.velvaza.ecssdk.saprfc.xml;

import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;

/**
 * Class to reply to a function call in its simplest format
 */
public final class SapResponse
{
	private final static String DOCTYPE_DECLARATION = "<!DOCTYPE SAPRESPONSE SYSTEM \"dtd/sapresponse.dtd\">\015\012";

	/**
	 * The result of a function call - currently takes the form SapResult | SapError
	 */
	private Object result;

	/**
	 * Callback address written out as the CBADDR attribute
	 */
	private String callbackAddress = null;

	public final String toXml()
	{
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append(DOCTYPE_DECLARATION);
		xmlBuffer.append("<SAPRESPONSE");

		if (callbackAddress != null)
		{
			xmlBuffer.append(" CBADDR=\"");
			xmlBuffer.append(callbackAddress);
			xmlBuffer.append("\"");
		}

		xmlBuffer.append(">\015\012");

		// A result that is neither type, including null, produces an empty SAPRESPONSE element.
		if (result instanceof SapResult)
			xmlBuffer.append(((SapResult) result).toXml());
		else if (result instanceof SapError)
			xmlBuffer.append(((SapError) result).toXml());

		xmlBuffer.append("</SAPRESPONSE>\015\012");

		return (xmlBuffer.toString());
	}

	public final String toString()
	{
		return (this.toXml());
	}

	public SapResponse(Object result)
	{
		this.result = result;
	}

	public final boolean getStoredFlag()
	{
		if (!(result instanceof SapResult))
			return false;

		return ((SapResult) result).getStoredFlag();
	}

	/**
	 * Ignored unless the result is a SapResult, so parameters added to an error response are
	 * dropped without notice.
	 */
	public final void addParameter(SapRfcParameter parameter)
	{
		if (result instanceof SapResult)
			((SapResult) result).addParameter(parameter);
	}

	public final boolean isErrorResponse()
	{
		return (result instanceof SapError);
	}

	public final String getCallbackAddress()
	{
		return callbackAddress;
	}

	public final void addTable(SapRfcTable table)
	{
		if (result instanceof SapResult)
			((SapResult) result).addTable(table);
	}

	public final void setCallbackAddress(String callbackAddress)
	{
		this.callbackAddress = callbackAddress;
	}

	/**
	 * The direction is thrown away and only the wrapped object is used. An object that is neither
	 * a parameter nor a table is ignored.
	 */
	public final void addDirectionalParameter(SapRfcDirectionalParameter directionalParameter)
	{
		Object parameter = directionalParameter.getParameter();

		if (parameter instanceof SapRfcParameter)
			addParameter((SapRfcParameter) parameter);
		else if (parameter instanceof SapRfcTable)
			addTable((SapRfcTable) parameter);
	}

	/**
	 * Returns null, not an empty array, for an error response, so callers must check
	 * isErrorResponse or test for null first.
	 */
	public final SapRfcTable[] getTables()
	{
		if (!(result instanceof SapResult))
			return null;

		return ((SapResult) result).getTables();
	}

	public final SapRfcParameter[] getParameters()
	{
		if (!(result instanceof SapResult))
			return null;

		return ((SapResult) result).getParameters();
	}

	public final SapError getError()
	{
		if (result instanceof SapError)
			return (SapError) result;
		else
			return null;
	}
}
