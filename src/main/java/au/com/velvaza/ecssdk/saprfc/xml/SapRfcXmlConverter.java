package au.com.velvaza.ecssdk.saprfc.xml;

import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.xml.SimpleXmlParser;
import au.com.velvaza.ecssdk.xml.XmlException;

import java.io.Reader;
import java.io.StringReader;

/**
 * This class contains generally useful functions for converting
 * between some other format and an xml-based format.
 */
public final class SapRfcXmlConverter
	{
	/**
	 * Generate an XML fragment for a summary of a SapRfcTable
	 */
	public static final String rfcTableToXml(SapRfcTable table, int direction)
		{
		StringBuffer xml = new StringBuffer();

		xml.append("<TABLE");
		xml.append(" NAME=\"");
		xml.append(table.getName());
		xml.append("\"");
		xml.append(directionToXml(direction));
		xml.append(">\r\n");

		xml.append("<TDEF>\r\n");
		for (int idef = 0; idef < table.getAttributeCount(); ++idef)
			{
			SapRfcParameterDefinition def = table.getAttributeDefinition(idef);
			xml.append("<TCOL ");
			xml.append(definitionToXml(def));
			xml.append("></TCOL>\r\n");
			}
		xml.append("</TDEF>\r\n");

		xml.append("<TCNT");
		xml.append(" ROWS=\"");
		// ROWS is taken from the same row count the loop below uses, so it always matches the
		// number of TROW elements written.
		xml.append(table.getRowCount());
		xml.append("\">\r\n");
		for (int irow = 0; irow < table.getRowCount(); ++irow)
			{
			SapRfcTableRow row = table.getRow(irow);
			xml.append("<TROW>");
			// Each row is written as the single character value fetched with index 1, escaped,
			// rather than column by column; the TDEF block above carries the column layout.
			char[] chars = row.getCharArrayValue(1);
			xml.append(BackslashEscapeEncoder.staticEncode(new String(chars)));
			xml.append("</TROW>\r\n");
			}
		xml.append("</TCNT>\r\n");

		xml.append("</TABLE>\r\n");

		return xml.toString();
		}

	/**
	 * Generate an XML fragment for a SapRfcParameter
	 */
	public static final String rfcParameterToXml(
		SapRfcParameter param, 
		int direction)
		{
		StringBuffer xml = new StringBuffer();

		xml.append("<PARAM ");
		xml.append(definitionToXml(param.getDefinition()));
		xml.append(directionToXml(direction));
		xml.append(">");

		String value;
		// host format 8 is raw bytes
		if (param.getHostFormat() == 8)
			{
			value = BackslashEscapeEncoder.staticEncode(param.getByteArrayValue());
			}
		else
			{
			// Trailing blanks are trimmed before escaping, whereas raw bytes in host format 8 are
			// escaped untrimmed, so their padding bytes are kept.
			value = BackslashEscapeEncoder.staticEncode(StringUtil.stringTrimRight(param.getStringValue()));
			}
		xml.append(value);
		xml.append("</PARAM>\r\n");

		return xml.toString();
		}

	/**
	 * Generate an XML fragment for a parameter definition
	 */
	private static final String definitionToXml(SapRfcParameterDefinition def)
		{
		StringBuffer xml = new StringBuffer();

		xml.append("NAME=\"");
		xml.append(def.getName());
		xml.append("\" TYPE=\"");
		// Host formats 3, 6 and 7 get no LENGTH attribute; any format not listed here is written
		// as type C with a LENGTH.
		switch (def.getHostFormat())
			{
			case 1:
				xml.append("N\" LENGTH=\"");
				xml.append(def.getLength());
				xml.append("\"");
				break;
			case 2:
				xml.append("P\" LENGTH=\"");
				xml.append(def.getLength());
				xml.append("\" DECIMALS=\"");
				xml.append(def.getPrecision());
				xml.append("\"");
				break;
			case 3:
				xml.append("I\"");
				break;
			case 6:
				xml.append("D\"");
				break;
			case 7:
				xml.append("T\"");
				break;
			case 8:
				xml.append("X\" LENGTH=\"");
				xml.append(def.getLength());
				xml.append("\"");
				break;
			default:
				xml.append("C\" LENGTH=\"");
				xml.append(def.getLength());
				xml.append("\"");
				break;
			}

		return xml.toString();
		}

	/**
	 * Generate XML for top-level SapRequest or SapResponse object.
	 * This method includes the standard XML preamble.<P>
	 *
	 * @param arg is either a SapRequest or a SapResponse object
	 * to be converted to XML.  This object is expected to be of one 
	 * of these types, no further checking is done to ensure validity.
	 *
	 * @return A string will contain XML, but no checks are made
	 * for valid contents.
	 */
	public static final String rfcToXml(Object arg)
		{
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		// If arg is neither type, the result holds only the XML preamble.
		if (arg instanceof SapRequest)
			{
			xml.append(((SapRequest) arg).toXml());
			}
		else if (arg instanceof SapResponse)
			{
			xml.append(((SapResponse) arg).toXml());
			}

		return xml.toString();
		}

	/**
	 * Generate an XML fragment for a SapRfcStructure
	 */
	public static final String rfcStructureToXml(
		SapRfcStructure struct, 
		int direction)
		{
		StringBuffer xml = new StringBuffer();

		xml.append("<STRUCT");
		xml.append(" NAME=\"");
		xml.append(struct.getName());
		xml.append("\"");
		xml.append(directionToXml(direction));
		xml.append(">\r\n");

		for (int i = 0; i < struct.getAttributeCount(); ++i)
			{
			SapRfcParameterDefinition def = struct.getAttributeDefinition(i);
			xml.append("<SVAL");
			xml.append(" ");
			xml.append(definitionToXml(def));
			xml.append(">");

			String value;
			// Numeric fields with precision 0 are written as whole numbers; otherwise the float
			// value is formatted with that many decimals.
			if (def.isNumeric())
				{
				if (def.getPrecision() == 0)
					{
					value = Converter.longToString(struct.getIntegerAttributeValue(i));
					}
				else
					{
					value = Converter.doubleToString(
						struct.getFloatAttributeValue(i), 
						def.getPrecision());
					}
				}
			else if (def.getHostFormat() == 8)
				{
				value = BackslashEscapeEncoder.staticEncode(struct.getByteArrayAttributeValue(i));
				}
			else
				{
				value = BackslashEscapeEncoder.staticEncode(StringUtil.stringTrimRight(struct.getStringAttributeValue(i)));
				}
			xml.append(value);
			xml.append("</SVAL>\r\n");
			}
		xml.append("</STRUCT>\r\n");

		return xml.toString();
		}

	private static final String directionToXml(int direction)
		{
		StringBuffer xml = new StringBuffer();

		// 0 means no direction attribute
		if (direction != 0)
			{
			xml.append(" DIRECTION=\"");
			// Only 1, 2 and 3 have names; any other non-zero value yields an empty DIRECTION
			// attribute.
			switch (direction)
				{
				case 1:
					xml.append("IN");
					break;
				case 2:
					xml.append("OUT");
					break;
				case 3:
					xml.append("BOTH");
					break;
				}
			xml.append("\"");
			}

		return xml.toString();
		}

	/**
	 * Convert an XML string to a SapRequest or SapResponse object.
	 */
	public static final Object xmlToRfc(String xmlString) throws XmlException
		{
		return xmlToRfc(new StringReader(xmlString));
		}

	/**
	 * Convert XML read from a reader to a SapRequest or SapResponse object.
	 */
	public static final Object xmlToRfc(Reader reader) throws XmlException
		{
		SapRfcXmlHandler handler = new SapRfcXmlHandler();
		SimpleXmlParser parser = new SimpleXmlParser(handler);
		// Attributes are reported ahead of the element start event, so the handler has NAME, TYPE
		// and similar values when an element opens.
		parser.setAttributesBeforeElementStart(true);
		handler.setParser(parser);
		try
			{
			parser.parse(reader);
			}
		catch (Exception e)
			{
			XmlException t;
			if (e instanceof XmlException)
				{
				t = (XmlException) e;
				}
			else
				{
				// Exceptions that are not XmlException are wrapped with the parser's current line
				// number, so callers only ever see XmlException; an XmlException is rethrown as is
				// to avoid wrapping it twice.
				t = new XmlException(e, parser.getLineNumber());
				}
			throw t;
			}
		return handler.getResult();
		}
	}
