package au.com.velvaza.ecssdk.saprfc.xml;

/**
 * Class to provide error information about a function call
 */
public final class SapError
{
	/**
	 * Error code
	 */
	private String errorCode;

	/**
	 * User error message
	 */
	private String errorMessage;

	/**
	 * RFC return code, only printed out for RFC errors
	 */
	private int rfcReturnCode;

	/**
	 * Records if RFC error details were supplied
	 */
	private boolean rfcError;

	/**
	 * RFC error text, echoed out to help troubleshooting
	 */
	private String rfcErrorText;

	public final String toXml()
	{
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append("<SAPERROR");

		// RFCCODE and RFCTEXT appear only for objects built with the four-argument constructor.
		if (rfcError)
		{
			xmlBuffer.append(" RFCCODE=\"");
			xmlBuffer.append(rfcReturnCode);
			xmlBuffer.append("\"");

			if (rfcErrorText != null)
			{
				xmlBuffer.append(" RFCTEXT=");

				// A quote is chosen that cannot clash: double quotes if the text has none, else
				// single quotes if it has none. With both present, double quotes become single
				// ones, e.g. say "it's" is written as "say 'it's'".
				if (rfcErrorText.indexOf('"') < 0)
				{
					xmlBuffer.append("\"");
					xmlBuffer.append(rfcErrorText);
					xmlBuffer.append("\"");
				}
				else if (rfcErrorText.indexOf('\'') < 0)
				{
					xmlBuffer.append("'");
					xmlBuffer.append(rfcErrorText);
					xmlBuffer.append("'");
				}
				else
				{
					xmlBuffer.append("\"");
					xmlBuffer.append(rfcErrorText.replace('"', '\''));
					xmlBuffer.append("\"");
				}
			}
		}

		xmlBuffer.append(" CODE=\"");
		xmlBuffer.append(errorCode);
		xmlBuffer.append("\" MESSAGE=");

		// This uses the same quoting rule as RFCTEXT. errorMessage must not be null here, or
		// indexOf throws NullPointerException.
		if (errorMessage.indexOf('"') < 0)
		{
			xmlBuffer.append("\"");
			xmlBuffer.append(errorMessage);
			xmlBuffer.append("\"");
		}
		else if (errorMessage.indexOf('\'') < 0)
		{
			xmlBuffer.append("'");
			xmlBuffer.append(errorMessage);
			xmlBuffer.append("'");
		}
		else
		{
			xmlBuffer.append("\"");
			xmlBuffer.append(errorMessage.replace('"', '\''));
			xmlBuffer.append("\"");
		}

		// \015\012 is CR LF, ending the element line.
		xmlBuffer.append("></SAPERROR>\015\012");

		return (xmlBuffer.toString());
	}

	public final String toString()
	{
		return (this.toXml());
	}

	/**
	 * Creates an SAPError object with details of the specified exception
	 *
	 * @param  errorCode     A general error code defined by the application
	 * @param  errorMessage  Error message describing the exception
	 */
	public SapError(String errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
        // This value is never written by toXml, since rfcError is false for this constructor.
        this.rfcReturnCode = 1;
        this.rfcErrorText = null;

		rfcError = false;
	}

	/**
	 * Creates an SAPError object with details of the specified exception
	 *
	 * @param  errorCode     A general error code defined by the application
	 * @param  errorMessage  Error message describing the exception
	 * @param  rfcReturnCode RFC return code
	 * @param  rfcErrorText RFC error text
	 */
	public SapError(String errorCode, String errorMessage, int rfcReturnCode, String rfcErrorText)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.rfcReturnCode = rfcReturnCode;
		this.rfcErrorText = rfcErrorText;

		rfcError = true;
	}

	public final String getErrorCode()
	{
		return (errorCode);
	}

	public final String getErrorMessage()
	{
		return (errorMessage);
	}

	public final int getRfcReturnCode()
	{
		return rfcReturnCode;
	}

	public final boolean isRfcError()
	{
		return rfcError;
	}

	public final String getRfcErrorText()
	{
		return rfcErrorText;
	}
}
